// Stand-in for the JClass interface com.klg.jclass.cell.JCLightCellRenderer, written from the
// project's calls: a renderer that paints a cell itself.
package com.klg.jclass.cell;

import java.awt.Graphics;

public interface JCLightCellRenderer extends JCCellRenderer {
  void draw(Graphics graphics, JCCellInfo cellInfo, Object value, boolean isSelected);
}
