/*
 * Edits a table of trap priority rules, one row per OID subtree with a severity level, an optional
 * script path and a comment, persisted in the user configuration as four parallel arrays. Row 0 of
 * the data source is a hidden placeholder, so every loop over real data starts at row 1. load
 * replaces the rows from configuration and sorts them by subtree; save sorts, then reads the rows
 * through the table's data view and writes them back. cellDisplay turns stored OIDs and integer
 * levels into readable text, and the popup menu and the buttons share the add and remove logic.
 */
package com.taldatec.explorer.traps;

import com.taldatec.common.TableSorter;
import com.taldatec.util.ExampleFileFilter;
import com.taldatec.common.table.ExtendedListTable;
import com.taldatec.common.table.TableUtils;
import com.taldatec.explorer.editors.cell.LogLevelCellEditor;
import com.taldatec.explorer.editors.cell.ObjectIDCellEditor;
import com.taldatec.mib.MIBRepository;
import com.taldatec.mib.ObjectID;
import com.taldatec.util.UserConfigFile;
import com.klg.jclass.table.JCCellDisplayEvent;
import com.klg.jclass.table.JCCellDisplayListener;
import com.klg.jclass.table.JCCellPosition;
import com.klg.jclass.table.JCCellStyle;
import com.klg.jclass.table.JCTable;
import com.klg.jclass.table.TablePopupMenu;
import com.klg.jclass.table.data.JCEditableVectorDataSource;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import java.util.Vector;

import javax.swing.JButton;
import javax.swing.JFileChooser;
import javax.swing.JPanel;

import org.snmp4j.log.LogLevel;

public class PrioritiesPanel
    extends JPanel
    implements JCCellDisplayListener, ActionListener {

  private final static String[] columnNames = {
                                  "Subtree", "Severity", "Script", "Comment"
  };
  private final static int[] columnWidths = {20, 12, 25, 10};

  private BorderLayout layout = new BorderLayout();
  private MIBRepository repository;
  private UserConfigFile config;
  private ExtendedListTable table;
  private JCEditableVectorDataSource dataSource =
      new JCEditableVectorDataSource();

  private JCCellStyle baseStyle;
  private JCCellStyle levelStyle;
  private TableSorter sorter;
  private JPanel buttonPanel = new JPanel();
  private JButton addButton = new JButton();
  private JButton removeButton = new JButton();

  public PrioritiesPanel(UserConfigFile config, MIBRepository rep) {
    repository = rep;
    this.config = config;
    table = new ExtendedListTable()
    {
      // Shows the full text of the cell under the pointer as a tooltip, so values cut off by the
      // column width stay readable. Positions outside any cell, and empty cells, give no tooltip.
      public final String getToolTipText(MouseEvent evt) {
        JCCellPosition pos;
        if (((pos = XYToCell(evt.getX(), evt.getY())).column >= 0) &&
            (pos.row >= 0)) {
          Object data =
              getDataView().getTableDataItem(pos.row,
                                             pos.column);
          if (data == null) {
            return null;
          }
          return data.toString();
        }
        return null;
      }

      // Always lets the popup open, but enables its second entry only when at least one row is
      // selected.
      public final boolean isPopupAllowed(int x, int y) {
        int row = TableUtils.getFirstSelectedRow(PrioritiesPanel.this.table);
        TablePopupMenu menu = super.getPopupMenu();
        if (row >= 0) {
          menu.getComponent(1).setEnabled(true);
        } else {
          menu.getComponent(1).setEnabled(false);
        }
        return true;
      }

    };

    // This initial row count does not last: load resets the source to just the hidden row 0 before
    // adding the configured rows.
    dataSource.setNumRows(10);
    dataSource.setNumColumns(columnNames.length);
    dataSource.setColumnLabels(columnNames);

    table.setDataSource(dataSource);
    table.setRowHidden(0, true);
    table.setRowLabelDisplay(false);
    table.setPopupMenuEnabled(true);

    sorter = new TableSorter(table, dataSource, false);
    sorter.addSortColumn(0);

    TablePopupMenu popup = table.getPopupMenu();
    popup.addItem("Add", this);
    popup.addItem("Remove", this);
    popup.addItem("Script...", this);

    try {
      jbInit();
    } catch (Exception ex) {
      ex.printStackTrace();
    }
    configureTable();
    table.addCellDisplayListener(this);
  }

  public PrioritiesPanel() {
    this(null, null);
  }

  private void jbInit() throws Exception {
    this.setLayout(layout);
    addButton.setToolTipText("Add a new row");
    addButton.setText("Add");
    addButton.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        addRow();
      }
    });
    removeButton.setToolTipText("Remove selected rows");
    removeButton.setText("Remove");
    removeButton.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        removeSelectedRows();
      }
    });
    this.add(table, BorderLayout.CENTER);
    this.add(buttonPanel, BorderLayout.SOUTH);
    buttonPanel.add(addButton, null);
    buttonPanel.add(removeButton, null);
  }

  public void actionPerformed(ActionEvent e) {
    // The first selected row is looked up once; only the Script... command uses it, and that
    // command is ignored when nothing is selected.
    int row = TableUtils.getFirstSelectedRow(table);
    if (e.getActionCommand().equals("Add")) {
      addRow();
    } else if (e.getActionCommand().equals("Remove")) {
      removeSelectedRows();
    } else if (e.getActionCommand().equals("Script...") && (row >= 0)) {
      // Needs a non-null config. The chooser opens in the configured scripts directory, defaulting
      // to the working directory, and shows only files with the vm extension.
      JFileChooser dialog = new JFileChooser(config.get(
          "mibexplorer.scriptsPath",
          "."));
      dialog.setFileFilter(new ExampleFileFilter("vm",
                          "MIB Explorer Script"));
      dialog.setFileSelectionMode(JFileChooser.FILES_ONLY);
      if (dialog.showOpenDialog(this) ==
          JFileChooser.APPROVE_OPTION) {
        // The path goes into column 2 of the selected row through the data view, so the row index
        // is taken as the table shows it.
        table.getDataView().setTableDataItem(dialog.getSelectedFile().getPath(),
                                             row, 2);
      }

    }
  }

  /**
   * Replaces only the displayed text, never the stored values, so save still sees ObjectID and
   * Number objects. Label cells and cells without display data are skipped.
   */
  public void cellDisplay(JCCellDisplayEvent e) {
    if (e.getRow() == JCTable.LABEL) {
      return;
    }
    if (e.getDisplayData() == null) {
      return;
    }
    switch (e.getColumn()) {
      case 0: {
        if (e.getCellData() instanceof ObjectID) {
          ObjectID oid = (ObjectID) e.getCellData();
          String text = null;
          // Prefers the object name from the MIB repository and falls back to the path suffix; if
          // both are null, the default text is kept. Requires a non-null repository.
          if ((text = repository.getObjectName(oid)) == null) {
            text = repository.getPathSuffix(oid);
          }
          if (text != null) {
            e.setDisplayData(text);
          }
        }
        break;
      }
      case 1: {
        // Column 1 stores the level as a Number, which is shown wrapped in a LogLevel.
        int l = ( (Number) e.getCellData()).intValue();
        e.setDisplayData(new LogLevel(l));
        break;
      }
    }
  }

  private void configureTable() {
    // levelStyle is copied from baseStyle, so the severity column inherits the editable
    // white-on-blue style and adds a LogLevel editor. ObjectID cells get an ObjectIDCellEditor by
    // class.
    baseStyle = new JCCellStyle(table.getDefaultCellStyle());
    baseStyle.setEditable(true);
    baseStyle.setBackground(Color.blue);
    baseStyle.setForeground(Color.white);

    levelStyle = new JCCellStyle(baseStyle);
    levelStyle.setCellEditor(new LogLevelCellEditor());
    table.setCellStyle(JCTable.ALLCELLS, 1, levelStyle);

    for (int c = 0; c < columnWidths.length; c++) {
      table.setCharWidth(c, columnWidths[c]);
    }
    table.setCellEditor(ObjectID.class, new ObjectIDCellEditor(repository));

  }

  public void setConfig(UserConfigFile config) {
    this.config = config;
  }

  public UserConfigFile getConfig() {
    return config;
  }

  /**
   * New rows get an empty ObjectID, the INFO level as an Integer, and empty script and comment
   * strings, matching the types cellDisplay and save expect. Integer.MAX_VALUE appends the row at
   * the end.
   */
  final void addRow() {
    // add a row
    Vector row = new Vector(columnNames.length);
    row.add(new ObjectID());
    row.add(Integer.valueOf(LogLevel.INFO.getLevel()));
    row.add("");
    row.add("");
    dataSource.addRow(Integer.MAX_VALUE, null, row);
  }

  final void removeSelectedRows() {
    TableUtils.removeSelectedRows(table, dataSource);
  }

  public void load() {
    // Keeps only the hidden row 0, discarding earlier rows before the configured ones are
    // appended.
    dataSource.setNumRows(1);
    Vector oids =
        config.getArray("mibexplorer.trap.priorities.OID");
    Vector levels =
        config.getArray("mibexplorer.trap.priorities.level",
                        oids.size());
    Vector scripts =
        config.getArray("mibexplorer.trap.priorities.script",
                        oids.size());
    Vector comments =
        config.getArray("mibexplorer.trap.priorities.comment",
                        oids.size());
    // The arrays are parallel by index. Loading stops at the first index without a level, and
    // missing scripts or comments become empty strings; for example, three OIDs with two levels
    // load as two rows.
    for (int i = 0; i < oids.size(); i++) {
      if (i >= levels.size()) {
        break;
      }
      Vector row = new Vector(columnNames.length);
      String oid = (String) oids.elementAt(i);
      if (oid == null) {
        oid = "";
      }
      row.add(new ObjectID(oid));
      // The stored level name is parsed with LogLevel.toLevel and kept as its integer value, the
      // reverse of what save writes.
      row.add(Integer.valueOf(LogLevel.toLevel(levels.get(i).toString()).getLevel()));
      if (i < scripts.size()) {
        row.add(scripts.elementAt(i));
      } else {
        row.add("");
      }
      if (i < comments.size()) {
        row.add(comments.elementAt(i));
      } else {
        row.add("");
      }
      dataSource.addRow(Integer.MAX_VALUE, null, row);
    }
    sorter.sort();
  }

  public void save() {
    // Sorting first makes the saved order match the sorted view that the loop below reads from.
    sorter.sort();
    Vector oids = new Vector(dataSource.getNumRows() - 1);
    Vector levels = new Vector(dataSource.getNumRows() - 1);
    Vector scripts = new Vector(dataSource.getNumRows() - 1);
    Vector comments = new Vector(dataSource.getNumRows() -
                                    1);
    // Visible row i becomes entry i-1 in all four arrays, which keeps them aligned for load; the
    // level is written in its LogLevel string form.
    for (int i = 1; i < dataSource.getNumRows(); i++) {
      oids.add(table.getDataView().getTableDataItem(i, 0).
               toString());
      int l = ( (Number) table.getDataView().
               getTableDataItem(i, 1)).intValue();
      levels.add(new LogLevel(l).toString());
      scripts.add(table.getDataView().getTableDataItem(i, 2));
      comments.add(table.getDataView().getTableDataItem(i, 3));
    }
    config.putArray("mibexplorer.trap.priorities.OID", oids);
    config.putArray("mibexplorer.trap.priorities.level", levels);
    config.putArray("mibexplorer.trap.priorities.script", scripts);
    config.putArray("mibexplorer.trap.priorities.comment", comments);
  }


}
