/*
 * Edits a list of consolidation data sources in a table, one row per source, with the source
 * object itself stored as the row label and the cells holding its name, function index, sample
 * count and stepping. setConfiguration rebuilds the rows from a Vector. The Add and Remove buttons
 * change only the table model. getConfiguration writes the edits back to the sources, retires
 * sources whose rows are gone and activates sources for new named rows, so setPrimaryData must
 * have been called before it retires or adds anything. getObsoleteConfiguration returns the
 * sources retired by the latest getConfiguration call.
 */
package com.taldatec.explorer.monitor;

import com.taldatec.common.table.ConsolidationFunction;
import com.taldatec.common.table.ExtendedListTable;
import com.taldatec.common.table.RoundRobinDataSource;
import com.taldatec.common.table.TableUtils;
import com.taldatec.explorer.editors.cell.ValidatorValidationListener;
import com.klg.jclass.cell.editors.JCComboBoxCellEditor;
import com.klg.jclass.cell.editors.JCStringCellEditor;
import com.klg.jclass.field.validate.JCStringValidator;
import com.klg.jclass.table.JCCellDisplayEvent;
import com.klg.jclass.table.JCCellDisplayListener;
import com.klg.jclass.table.JCCellRange;
import com.klg.jclass.table.JCCellStyle;
import com.klg.jclass.table.JCSelectEvent;
import com.klg.jclass.table.JCSelectListener;
import com.klg.jclass.table.JCTable;
import com.klg.jclass.table.data.JCEditableVectorDataSource;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Collection;
import java.util.Enumeration;
import java.util.Locale;
import java.util.Vector;

import javax.swing.JButton;
import javax.swing.JPanel;

/**
 * Graphical central object for {@link com.taldatec.common.table.ExtendedListTable}
 * with edit support for multiple {@link com.taldatec.common.table.RoundRobinDataSource} objects.
 *
 */
public class ConsolidationProperties
    extends JPanel
    implements JCCellDisplayListener, JCSelectListener
{
  /**
   * Column order must match the COL_ indices below and the entries of COLUMN_WIDTHS, which
   * setStyle applies as character widths.
   */
  public static final String[] COLUMNS = {
          "Name", "Function", "Samples", "Stepping"};
  public static final int[] COLUMN_WIDTHS = {
          12, 9, 8, 8};
  public static final int COL_NAME = 0;
  public static final int COL_FUNC = 1;
  public static final int COL_SAMPLES = 2;
  public static final int COL_STEPPING = 3;
  BorderLayout borderLayout1 = new BorderLayout();
  /**
   * The caller's Vector is kept by reference, so updateConfiguration removes and appends sources
   * in the caller's list itself.
   */
  private Vector          configuration;
  /**
   * Null until getConfiguration has run once.
   */
  private Vector          obsoleteConfiguration;
  ExtendedListTable       table           = new ExtendedListTable();
  JPanel                  buttonPanel     = new JPanel();
  JButton                 jButtonAdd      = new JButton();
  JButton                 jButtonRemove   = new JButton();
  /**
   * Each row's label is the RoundRobinDataSource the row edits; the cells hold pending values that
   * reach the source only in updateConfiguration.
   */
  JCEditableVectorDataSource model           = new JCEditableVectorDataSource();
  /**
   * Retired sources are removed from this source's listeners, and new sources are added to them
   * and copy its column layout.
   */
  private RoundRobinDataSource primaryData;

  /**
   * The model is attached before jbInit adds the table, and the cell styles are applied after the
   * table is built.
   */
  public ConsolidationProperties()
  {
    model.setNumRows(0);
    model.setNumColumns(COLUMNS.length);
    model.setColumnLabels(COLUMNS);
    table.setDataSource(model);
    try
    {
      jbInit();
    }
    catch (Exception e)
    {
      e.printStackTrace();
    }
    table.addSelectListener(this);
    table.addCellDisplayListener(this);
    updateButtons();
    setStyle();
  }

  private void setStyle()
  {
    // The combo box stores the index i of NAMES[i], so the function column holds an int that
    // cellDisplay turns back into a name.
    String[] string_values = ConsolidationFunction.NAMES;
    int[] list_values = new int[string_values.length];
    for (int i = 0; i < list_values.length; i++)
    {
      list_values[i] = i;
    }
    JCCellStyle cs = new JCCellStyle(table.getDefaultCellStyle());
    JCComboBoxCellEditor cce = new JCComboBoxCellEditor(string_values, list_values);
    cs.setCellEditor(cce);
    table.setCellStyle(JCTable.ALLCELLS, COL_FUNC, cs);

    cs = new JCCellStyle(table.getDefaultCellStyle());
    // Name cells get a string editor whose input is checked by this validator through a
    // ValidatorValidationListener.
    JCStringCellEditor sce = new JCStringCellEditor();
    JCStringValidator validator =
        new JCStringValidator(Locale.getDefault(), null, 0, null, null, false, null,
                              "_./\\:", false, "");
    sce.addValidateListener(new ValidatorValidationListener(validator));
    cs.setCellEditor(sce);
    table.setCellStyle(JCTable.ALLCELLS, COL_NAME, cs);

    for (int i = 0; i < COLUMNS.length; i++)
    {
      table.setCharWidth(i, COLUMN_WIDTHS[i]);
    }
  }

  void jbInit() throws Exception
  {
    this.setLayout(borderLayout1);
    jButtonAdd.setToolTipText("Add a consolidation database");
    jButtonAdd.setText("Add");
    jButtonAdd.addActionListener(new ActionListener()
    {
      public void actionPerformed(ActionEvent e)
      {
        jButtonAdd_actionPerformed(e);
      }
    });
    jButtonRemove.setToolTipText("Removes the selected consolidation database(s) from the monitor. " +
        "All data in the selected DBs will get lost!");
    jButtonRemove.setText("Remove");
    jButtonRemove.addActionListener(new ActionListener()
    {
      public void actionPerformed(ActionEvent e)
      {
        jButtonRemove_actionPerformed(e);
      }
    });
    table.setRowLabelDisplay(false);
    this.add(table, BorderLayout.CENTER);
    this.add(buttonPanel, BorderLayout.SOUTH);
    buttonPanel.add(jButtonAdd, null);
    buttonPanel.add(jButtonRemove, null);
  }

  /**
   * A null argument gives an empty list, and the table is rebuilt from the new list.
   */
  public void setConfiguration(Vector configuration)
  {
    this.configuration = configuration;
    if (this.configuration == null)
    {
      this.configuration = new Vector(1);
    }
    initModel();
  }

  private void initModel()
  {
    model.setNumRows(0); // reset model
    for (Enumeration e = configuration.elements(); e.hasMoreElements(); )
    {
      // The source goes in as the row label so updateConfiguration can match rows back to sources
      // with equals.
      RoundRobinDataSource rrds = (RoundRobinDataSource)e.nextElement();
      Vector row_vector = new Vector(COLUMNS.length);
      row_vector.add(rrds.getName());
      row_vector.add(new Integer(rrds.getConsolidationFunction()));
      row_vector.add(new Integer(rrds.getNumSamples()));
      row_vector.add(new Integer(rrds.getSampleRate()));
      model.addRow(Integer.MAX_VALUE, rrds, row_vector);
    }
  }

  public Vector getConfiguration()
  {
    updateConfiguration();
    return configuration;
  }

  public Vector getObsoleteConfiguration()
  {
    return obsoleteConfiguration;
  }

  /**
   * Each configured source is looked up by row label. highest_modified_row records the last row
   * matched to an existing source, and only rows after it count as new. Example: sources A, B, C
   * fill rows 0 to 2; the user removes row 1 and adds D, giving rows A, C, D. A matches row 0, B
   * matches nothing and is retired, C matches row 1, so highest_modified_row is 1 and row 2 (D) is
   * added.
   */
  private void updateConfiguration()
  {
    obsoleteConfiguration = new Vector();
    int highest_modified_row = -1;
    // A copy is enumerated, because retired sources are removed from configuration below.
    for (Enumeration e = new Vector(configuration).elements(); e.hasMoreElements(); )
    {
      RoundRobinDataSource rrds = (RoundRobinDataSource)e.nextElement();
      int found_row = -1;
      for (int row = 0; row < model.getNumRows(); row++)
      {
        if (model.getTableRowLabel(row).equals(rrds))
        {
          found_row = row;
          if (row > highest_modified_row)
          {
            highest_modified_row = row;
          }
          break;
        }
      }

      // The retired source is deactivated, detached from primaryData, dropped from configuration
      // and reported through getObsoleteConfiguration.
      if (found_row < 0)
      {
        // not found
        rrds.deactivate();
        primaryData.removeRoundRobinListener(rrds);
        configuration.remove(rrds);
        obsoleteConfiguration.add(rrds);
      }
      else
      {
        // The casts expect a String name and Number values in the other three cells, as initModel
        // and the combo editor store them.
        rrds.setName((String)model.getTableDataItem(found_row, COL_NAME));
        rrds.setConsolidationFunction(((Number)model.getTableDataItem(found_row,
            COL_FUNC)).intValue());
        rrds.setNumSamples(((Number)model.getTableDataItem(found_row, COL_SAMPLES)).
                           intValue());
        rrds.setSampleRate(((Number)model.getTableDataItem(found_row,
            COL_STEPPING)).intValue());
      }
    }

    // now add all new ones
    for (int row = highest_modified_row+1; row < model.getNumRows(); row++)
    {
      // skip empty entries
      if ((model.getTableDataItem(row, COL_NAME) == null) ||
          (model.getTableDataItem(row, COL_NAME).toString().length() == 0))
      {
        // A row whose name is null or empty, such as one added but never named, stays in the table
        // but never becomes a source.
        continue;
      }
      // A new row's label is the source created by jButtonAdd_actionPerformed, so it is configured
      // from the cells, appended to configuration and then activated.
      RoundRobinDataSource rrds =
          (RoundRobinDataSource)model.getTableRowLabel(row);
      rrds.setName((String)model.getTableDataItem(row, COL_NAME));
      rrds.setConsolidationFunction(((Number)model.getTableDataItem(row, COL_FUNC)).
                                    intValue());
      rrds.setNumSamples(((Number)model.getTableDataItem(row, COL_SAMPLES)).intValue());
      rrds.setSampleRate(((Number)model.getTableDataItem(row, COL_STEPPING)).intValue());
      configuration.add(model.getTableRowLabel(row));
      rrds.activate();
      primaryData.addRoundRobinListener(rrds);
      // The new source takes the primary source's column count and labels; setNumRows(0) then
      // drops any rows so it starts empty with that layout.
      copyModel(primaryData, rrds);
      rrds.setNumRows(0); // clear rows, keep copied columns
    }
  }

  /**
   * Only the column count and labels are copied, never row data.
   */
  private static void copyModel(RoundRobinDataSource src, RoundRobinDataSource target)
  {
    target.setNumColumns(src.getNumColumns());
    for (int i = 0; i < src.getNumColumns(); i++)
    {
      target.setColumnLabel(i, src.getTableColumnLabel(i));
    }
  }

  /**
   * Deletes the selected rows from the model only; the matching sources are retired at the next
   * getConfiguration call.
   */
  void jButtonRemove_actionPerformed(ActionEvent e)
  {
    // Committing first stores any edit in progress in the model before rows are read or deleted.
    table.commitEdit(true);
    Collection c = table.getSelectedCells();
    if (c == null)
    {
      return;
    }
    JCCellRange[] ranges = new JCCellRange[c.size()];
    c.toArray(ranges);

    // adjust selected ranges
    for (int i = 0; i < ranges.length; i++)
    {
      // Each selected range is normalized by TableUtils.setRangeAfterCopy before its row bounds
      // are used.
      TableUtils.setRangeAfterCopy(ranges[i]);
    }

    // delete all
    for (int i = 0; i < ranges.length; i++)
    {
      int row = ranges[i].start_row;

      // A range whose first row lies past the model's last row is skipped.
      if (ranges[i].start_row < model.getNumRows())
      {
        Vector deletedData = new Vector();
        for (row = ranges[i].start_row; row <= ranges[i].end_row; row++)
        {
          Vector rowData = new Vector();
          rowData.addElement(row);
          for (int col = 0; col < model.getNumColumns(); col++)
          {
            rowData.addElement(model.getTableDataItem(row, col));
          }
          deletedData.addElement(rowData);
        } // end of for (row=ranges[i].start_row
        // The count is inclusive, e.g. rows 2 to 4 delete 3 rows.
        model.deleteRows(ranges[i].start_row,
                         ranges[i].end_row - ranges[i].start_row + 1);
      } // end of if (ranges[i].start_row
    } // end of for (int i=0; i < ranges.length
    updateButtons();
  }

  public void afterSelect(JCSelectEvent event)
  {
    updateButtons();
  }

  public void beforeSelect(JCSelectEvent event)
  {
  }

  public void select(JCSelectEvent event)
  {
  }

  /**
   * Remove is enabled only while at least one cell range is selected; called after every selection
   * and after each add or remove.
   */
  public void updateButtons()
  {
    Collection c = table.getSelectedCells();
    if ( (c == null) || (c.size() == 0))
    {
      jButtonRemove.setEnabled(false);
    }
    else
    {
      jButtonRemove.setEnabled(true);
    }
  }

  /**
   * Adds a row for a fresh source with an empty name, so updateConfiguration ignores it until a
   * name is typed; the cursor then moves to the name cell of the last row.
   */
  void jButtonAdd_actionPerformed(ActionEvent e)
  {
    table.commitEdit(true);
    RoundRobinDataSource rrds = new RoundRobinDataSource(0, 96, 6);
    Vector row_vector = new Vector(COLUMNS.length);
    row_vector.add("");
    row_vector.add(new Integer(rrds.getConsolidationFunction()));
    row_vector.add(new Integer(rrds.getNumSamples()));
    row_vector.add(new Integer(rrds.getSampleRate()));
    model.addRow(Integer.MAX_VALUE, rrds, row_vector);
    table.traverse(model.getNumRows()-1, COL_NAME, false, false);
  }

  /**
   * Shows the function name for the stored index in the function column, e.g. a stored 1 displays
   * NAMES[1]; other cells are left as they are.
   */
  public void cellDisplay(JCCellDisplayEvent event)
  {
    if ( (event.getColumn() == COL_FUNC) &&
        (event.getCellData() instanceof Number))
    {
      event.setDisplayData(ConsolidationFunction.NAMES[((Number)event.getCellData()).
                        intValue()]);
    }
  }

  public void setPrimaryData(RoundRobinDataSource primaryData) {
    this.primaryData = primaryData;
  }

  public RoundRobinDataSource getPrimaryData() {
    return primaryData;
  }
}
