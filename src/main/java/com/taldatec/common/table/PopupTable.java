package com.taldatec.common.table;

import com.klg.jclass.table.JCTable;
import com.taldatec.util.UserConfigFile;

/**
 * A table used with a popup menu on its cells (see
 * {@link JCTable#getPopupMenu()}), whose column widths can be kept in the
 * user configuration: one key per column, <code>prefix + column</code>, with
 * the width in characters.
 */
public class PopupTable extends JCTable {

  public PopupTable() {
  }

  /**
   * Stores the width of each column.
   */
  public void saveColumnWidths(UserConfigFile config, String prefix) {
    for (int i = 0; i < getNumColumns(); i++) {
      config.put(prefix + i, "" + Math.max(1, getCharWidth(i)));
    }
  }

  /**
   * Sets the column widths stored by {@link #saveColumnWidths}.
   */
  public void restoreColumnWidths(UserConfigFile config, String prefix) {
    restoreColumnWidths(config, prefix, -1);
  }

  /**
   * Sets the column widths stored by {@link #saveColumnWidths}, and the
   * others to the given pixel width (like {@link #VARIABLE_ESTIMATE}) unless
   * it is negative.
   */
  public void restoreColumnWidths(UserConfigFile config, String prefix, int defaultWidth) {
    for (int i = 0; i < getNumColumns(); i++) {
      int width = config.getInteger(prefix + i, 0);
      if (width > 0) {
        setCharWidth(i, width);
      }
      else if (defaultWidth >= 0) {
        setPixelWidth(i, defaultWidth);
      }
    }
  }

  /**
   * Drops the stored column widths and sizes the columns by their contents.
   */
  public void resetColumnWidths(UserConfigFile config, String prefix) {
    for (int i = 0; i < getNumColumns(); i++) {
      config.remove(prefix + i);
    }
    setPixelWidth(ALLCELLS, VARIABLE_ESTIMATE);
  }
}
