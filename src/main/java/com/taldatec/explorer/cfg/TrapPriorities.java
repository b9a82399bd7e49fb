/*
 * A preferences panel that edits a table mapping OID subtrees to log severities, each with an
 * optional script path and comment. Rows live in an editable vector data source whose row 0 is
 * hidden, so data rows begin at index 1. loadProperties rebuilds the rows from four parallel
 * config arrays and sorts them by subtree. saveProperties sorts again and writes the four arrays
 * back in the same order. cellDisplay shows OIDs as repository names and severity numbers as
 * LogLevel names. Buttons and a popup menu add and remove rows, and the popup's "Script..." item
 * fills the script column from a file chooser.
 */
package com.taldatec.explorer.cfg;

import com.taldatec.common.PreferencesItem;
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

public class TrapPriorities extends JPanel implements PreferencesItem,
                                                  JCCellDisplayListener,
                                                  ActionListener {

  /**
   * Column order; other code uses indices 0 to 3 to mean subtree, severity, script and comment.
   */
  private static final String[] columnNames = {
        "Subtree", "Severity", "Script", "Comment"
    };

  /**
   * Display widths in characters, in the same order as columnNames.
   */
  private static final int[] columnWidths = {
      20, 12, 25, 10
  };

  private BorderLayout layout = new BorderLayout();
  private MIBRepository repository;
  private ExtendedListTable table;
  private JCEditableVectorDataSource dataSource =
      new JCEditableVectorDataSource();
  private JCCellStyle baseStyle;
  private JCCellStyle levelStyle;
  private TableSorter sorter;
  private JPanel buttonPanel = new JPanel();
  private JButton addButton = new JButton();
  private JButton removeButton = new JButton();

  /**
   * Start directory of the script file chooser; loadProperties sets it, defaulting to ".".
   */
  private String scriptsPath = "";

  public TrapPriorities(final MIBRepository rep, boolean proMode) {
    this.repository = rep;
    table = new ExtendedListTable() {

          public final String getToolTipText(MouseEvent e) {
            // The tooltip is the cell content's toString. It stays null, so no tooltip shows,
            // outside cells or over empty cells.
            String tip = null;
            // get the current cell
            JCCellPosition pos = XYToCell(e.getX(), e.getY());
            if (pos.column >= 0 && pos.row >= 0) {
              int r = pos.row;
              int c = pos.column;

              // get the cell's content
              Object obj = getDataView().getTableDataItem(r, c);
              if (obj == null)
                return tip;

              // show the cell's content
              tip = obj.toString();
            }
            return tip;
          }

          public final boolean isPopupAllowed(int x, int y) {
            // Popup component 1 is enabled only while a row is selected. The popup itself is
            // always allowed.
            int selectedRow = TableUtils.getFirstSelectedRow(TrapPriorities.this.table);
            TablePopupMenu popup = super.getPopupMenu();
            if (selectedRow >= 0) {
              popup.getComponent(1).setEnabled(true);
            }
            else {
              popup.getComponent(1).setEnabled(false);
            }
            return true;
          }
    };
    // Starts with 10 rows; loadProperties later cuts this to the hidden row 0 plus loaded data.
    dataSource.setNumRows(10);
    dataSource.setNumColumns(columnNames.length);
    dataSource.setColumnLabels(columnNames);
    table.setDataSource(dataSource);
    // Row 0 is hidden and never saved; the loop in saveProperties starts at 1.
    table.setRowHidden(0, true);
    table.setRowLabelDisplay(false);
    table.setPopupMenuEnabled(true);

    // Outside pro mode the script column is only hidden. Its values are still loaded and saved.
    if (!proMode) {
      table.setColumnHidden(2, true);
    }

    sorter = new TableSorter(table, dataSource, false);
    // Sorting is by column 0, the subtree OID.
    sorter.addSortColumn(0);

    // Each popup item sends its label as the action command to actionPerformed.
    TablePopupMenu popup = table.getPopupMenu();
    popup.addItem("Add", this);
    popup.addItem("Remove", this);
    popup.addItem("Script...", this);


    try  {
      this.setLayout(layout);
      addButton.setToolTipText("Add a new row");
      addButton.setText("Add");
      addButton.addActionListener(new java.awt.event.ActionListener() {
        public void actionPerformed(ActionEvent e) {
          addRow();
        }
      });
      removeButton.setToolTipText("Remove selected rows");
      removeButton.setText("Remove");
      removeButton.addActionListener(new java.awt.event.ActionListener() {
        public void actionPerformed(ActionEvent e) {
          removeSelectedRows();
        }
      });
      this.add(table, BorderLayout.CENTER);
      this.add(buttonPanel, BorderLayout.SOUTH);
      buttonPanel.add(addButton, null);
      buttonPanel.add(removeButton, null);
    }
    catch(Exception ex) {
      ex.printStackTrace();
    }
    configureCells();
    // Registered last, so display conversion applies once styles and editors are set.
    table.addCellDisplayListener(this);
  }

  public TrapPriorities() {
    this(null, false);
  }


  public void actionPerformed(ActionEvent actionEvent) {
    // The first selected row, negative when none is selected. Only "Script..." needs a selection.
    int curRow = TableUtils.getFirstSelectedRow(table);
    if (actionEvent.getActionCommand().equals("Add")) {
      addRow();
    }  else
    if (actionEvent.getActionCommand().equals("Remove")) {
      removeSelectedRows();
    }
    else if (actionEvent.getActionCommand().equals("Script...") && curRow >= 0) {
      JFileChooser fileDialog = new JFileChooser(scriptsPath);
      fileDialog.setFileFilter(
          new ExampleFileFilter("vm", "MIB Explorer Script"));
      fileDialog.setFileSelectionMode(JFileChooser.FILES_ONLY);
      if (fileDialog.showOpenDialog(this) == JFileChooser.APPROVE_OPTION) {
        // The chosen file's path goes into column 2 of the selected row. Cancelling leaves the
        // cell unchanged.
        table.getDataView().setTableDataItem(fileDialog.getSelectedFile().getPath(),
                                             curRow, 2);
      }
    }
  }

  public void cellDisplay(JCCellDisplayEvent e) {
    // Rows with index -1 and cells without display data are left as they are.
    if (e.getRow() == -1) {
      return;
    }
    Object displayData = e.getDisplayData();
    if (displayData == null) {
      return;
    }
    switch (e.getColumn()) {
      case 0: {
        // Subtree cells show the repository's object name or, failing that, the path suffix. If
        // both are null, the default text is kept. This relies on the repository passed to the
        // constructor.
        if (e.getCellData() instanceof ObjectID) {
          ObjectID oid = (ObjectID)e.getCellData();
          String name;
          if (null == (name = repository.getObjectName(oid))) {
            name = repository.getPathSuffix(oid);
          }
          if (name != null) {
            e.setDisplayData(name);
          }
        }
        break;
      }
      case 1: {
        // Severity cells hold a Number, and the LogLevel built from it supplies the text shown.
        int severity = ((Number)e.getCellData()).intValue();
        e.setDisplayData(new LogLevel(severity).toString());
      }
    }
  }

  private void configureCells() {
    // Data cells are editable and shown white on blue. The severity column gets a copy of this
    // style with the log level editor, and ObjectID values get the OID editor by class.
    baseStyle = new JCCellStyle(table.getDefaultCellStyle());
    baseStyle.setEditable(true);
    baseStyle.setBackground(Color.blue);
    baseStyle.setForeground(Color.white);
    levelStyle = new JCCellStyle(baseStyle);
    levelStyle.setCellEditor(new LogLevelCellEditor());
    // severity column of all data rows uses the log level editor
    table.setCellStyle(JCTable.ALLCELLS, 1, levelStyle);
    for (int i=0; i<columnWidths.length; i++) {
      table.setCharWidth(i, columnWidths[i]);
    }
    ObjectIDCellEditor oidCellEditor = new ObjectIDCellEditor(repository);
    table.setCellEditor(ObjectID.class, oidCellEditor);
  }

  final void addRow() {
    // A new row has an empty ObjectID, severity INFO and empty script and comment. It is appended
    // at the end and only re-sorted at the next save or load.
    Vector data = new Vector(columnNames.length);
    data.add(new ObjectID());
    data.add(Integer.valueOf(LogLevel.INFO.getLevel()));
    data.add("");
    data.add("");
    dataSource.addRow(Integer.MAX_VALUE, null, data);
  }

  final void removeSelectedRows() {
    com.taldatec.common.table.TableUtils.removeSelectedRows(table, dataSource);
  }


  public JPanel getPanel() {
    return this;
  }

  public String getShortTitle() {
    return "Trap Priorities";
  }

  public String getTitle() {
    return "Trap and Alarm Priority Settings";
  }

  public String getDescription() {
    return "With the below table you can specify (logging) severities for " +
        "categories of incoming traps, notifications, and inform messages. " +
        "The severity is determined by analysis of the notification ID. " +
        "For each incoming trap/notification, the Trap Priorities table will " +
        "be searched for the entry (category) whose subtree OID is the " +
        "longest possible match. The severity for this message will then " +
        "be set to the severity specified for the matched category.\n" +
        "In the MIB Explorer Pro edition, you can also specify a script and a " +
        "comment for each category. The Velocity MIB Explorer script will " +
        "be executed when a new trap/notification matching the category has " +
        "been received.";
  }

  public String getTooltip() {
    return "";
  }

  /**
   * Saves properties from this object to the specified
   * <code>UserConfigFile</code>. This method is usually called, when the
   * user hits the OK button in the preferences dialog.
   *
   * @param cfg a <code>UserConfigFile</code>.
   */
  public void saveProperties(UserConfigFile cfg) {
    // Sorting first makes the saved arrays follow subtree order. Capacity numRows-1 equals the
    // count of data rows, since row 0 is hidden.
    sorter.sort();
    Vector oids = new Vector(dataSource.getNumRows()-1);
    Vector levels = new Vector(dataSource.getNumRows()-1);
    Vector scripts = new Vector(dataSource.getNumRows()-1);
    Vector comments = new Vector(dataSource.getNumRows()-1);

    for (int i=1; i<dataSource.getNumRows(); i++) {
      oids.add(table.getDataView().getTableDataItem(i, 0).toString());
      int lvl = ((Number)table.getDataView().getTableDataItem(i, 1)).intValue();
      // The severity is saved as its LogLevel name rather than the number; loadProperties converts
      // it back with LogLevel.toLevel.
      levels.add(new LogLevel(lvl).toString());
      scripts.add(table.getDataView().getTableDataItem(i, 2));
      comments.add(table.getDataView().getTableDataItem(i, 3));
    }
    // The four arrays are parallel: entry i of each describes the same row.
    cfg.putArray("mibexplorer.trap.priorities.OID", oids);
    cfg.putArray("mibexplorer.trap.priorities.level", levels);
    cfg.putArray("mibexplorer.trap.priorities.script", scripts);
    cfg.putArray("mibexplorer.trap.priorities.comment", comments);
  }

  /**
   * The <code>isOK()</code> method checks whether the current panel content
   * is well formed and valid. If it returns <code>true</code> then it is
   * OK to call <code>saveProperties()</code>, otherwise it is not OK to do so.
   *
   * @return <code>true</code> if the  <code>saveProperties()</code> method
   * can be called.
   */
  public boolean isOK() { return true;}

  /**
   * Loads properties from the specified <code>UserConfigFile</code>
   * to this object. This method is typically called prior to showing
   * the dialog.
   *
   * @param cfg a <code>UserConfigFile</code>.
   */
  public void loadProperties(UserConfigFile cfg) {
    scriptsPath = cfg.get("mibexplorer.scriptsPath", ".");
    // Drops all data rows and keeps only the hidden row 0.
    dataSource.setNumRows(1);
    Vector oids = cfg.getArray("mibexplorer.trap.priorities.OID");
    Vector levels = cfg.getArray("mibexplorer.trap.priorities.level",
                                 oids.size());
    Vector scripts = cfg.getArray("mibexplorer.trap.priorities.script",
                                  oids.size());
    Vector comments = cfg.getArray("mibexplorer.trap.priorities.comment",
                                  oids.size());
    // Rows are built only up to the shorter of the OID and level arrays; for example, 3 OIDs and 2
    // levels give 2 rows. Missing scripts or comments become "".
    for (int i=0; i<oids.size() && i < levels.size(); i++) {
      Vector row = new Vector(columnNames.length);
      String oid;
      // A null OID entry becomes an empty ObjectID.
      if (null == (oid = (String)oids.elementAt(i)))
        oid = "";
      row.add(new ObjectID(oid));
      // The stored level name is turned back into its numeric level for the severity column.
      row.add(Integer.valueOf(LogLevel.toLevel(levels.elementAt(i).toString()).
                              getLevel()));
      if (i < scripts.size())
        row.add(scripts.elementAt(i));
      else
        row.add("");
      if (i < comments.size())
        row.add(comments.elementAt(i));
      else
        row.add("");
      dataSource.addRow(Integer.MAX_VALUE, null, row);
    }
    // Rows are appended unsorted and sorted once at the end, by subtree.
    sorter.sort();
  }
}
