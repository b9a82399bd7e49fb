// Stand-in for the JClass class com.klg.jclass.higrid.HiGrid, written from the project's calls.
package com.klg.jclass.higrid;

import com.klg.jclass.datasource.BaseDataTable;
import com.klg.jclass.datasource.DataModelAdapter;
import com.klg.jclass.datasource.DataModelEvent;
import com.klg.jclass.datasource.DataModelException;
import com.klg.jclass.datasource.DataModelListener;
import com.klg.jclass.datasource.DataTableModel;
import com.klg.jclass.datasource.MetaDataModel;
import com.klg.jclass.datasource.TreeData;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Font;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.swing.JComponent;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.ListSelectionModel;
import javax.swing.SwingUtilities;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.DefaultTableCellRenderer;

/**
 * A plain hierarchical grid over a TreeData: for each table a header row with the column labels,
 * then its rows; below an expanded row (double click on its first cell) the tables that belong to
 * it, indented. Cells show the data (by their text) in the colours of their formats; editable
 * cells are written to the table and the row is saved, and failures go to the error listeners.
 */
public class HiGrid extends JPanel {

  private TreeData dataModel;
  private FormatTree formatTree;
  private final CellStyleModel recordCellStyle = new CellStyleModel();
  private final Controller controller = new Controller(this);
  private final EditPopupMenu editPopupMenu = new EditPopupMenu();
  private final ErrorHandler errorHandler = new ErrorHandler();
  private final GridScrollbar horizontalScrollbar = new GridScrollbar();
  private final GridScrollbar verticalScrollbar = new GridScrollbar();
  private final List<HiGridErrorListener> errorListeners = new CopyOnWriteArrayList<HiGridErrorListener>();
  private final List<HiGridFormatNodeListener> formatNodeListeners = new CopyOnWriteArrayList<HiGridFormatNodeListener>();
  private final List<HiGridTraverseListener> traverseListeners = new CopyOnWriteArrayList<HiGridTraverseListener>();
  private final List<HiGridUpdateAdapter> updateListeners = new CopyOnWriteArrayList<HiGridUpdateAdapter>();
  private final Set<Long> expanded = new HashSet<Long>();
  private final List<Line> lines = new ArrayList<Line>();
  private final Map<Long, RowNode> rowNodes = new HashMap<Long, RowNode>();
  private final LineModel lineModel = new LineModel();
  private final JTable table = new JTable(lineModel);
  private TreeData.TableSorter sortable;
  private boolean batched;
  private boolean levelIndented = true;
  private boolean rowtipVisible;
  private boolean refreshing;
  private boolean refreshAgain;

  /** Shows the grid anew when the data model tells of requeried data. */
  private final DataModelListener dataModelListener = new DataModelAdapter() {
    public void afterRequeryTable(DataModelEvent e) {
      if (SwingUtilities.isEventDispatchThread()) {
        refresh();
      } else {
        SwingUtilities.invokeLater(new Runnable() {
          public void run() {
            refresh();
          }
        });
      }
    }
  };

  /** One row of the grid: a header or a record of a table. */
  private static final class Line {
    final RowNode node;
    final FormatNode format;
    final boolean header;
    final int level;

    Line(RowNode node, FormatNode format, boolean header, int level) {
      this.node = node;
      this.format = format;
      this.header = header;
      this.level = level;
    }
  }

  public HiGrid() {
    super(new BorderLayout());
    table.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
    table.setCellSelectionEnabled(true);
    table.setTableHeader(null);
    table.setDefaultRenderer(Object.class, new FormatRenderer());
    table.setComponentPopupMenu(editPopupMenu);
    table.getSelectionModel().addListSelectionListener(e -> {
      if (!e.getValueIsAdjusting()) {
        traversed();
      }
    });
    table.addMouseListener(new MouseAdapter() {
      public void mouseClicked(MouseEvent e) {
        int row = table.rowAtPoint(e.getPoint());
        if (e.getClickCount() == 2 && table.columnAtPoint(e.getPoint()) == 0 && row >= 0
            && !lines.get(row).header) {
          Long bookmark = Long.valueOf(lines.get(row).node.getBookmark());
          if (!expanded.remove(bookmark)) {
            expanded.add(bookmark);
          }
          refresh();
        }
      }
    });
    add(new JScrollPane(table), BorderLayout.CENTER);
  }

  public void setDataModel(TreeData model) {
    dataModel = model;
    model.addDataModelListener(dataModelListener);
    Object root = model.getMetaDataTree().getRoot();
    formatTree = new FormatTree((root instanceof MetaDataModel) ? new FormatNode((MetaDataModel)root) : null);
    resetRunTimeGrid();
  }

  public FormatTree getFormatTree() {
    return formatTree;
  }

  public DataModelListener getDataModelListener() {
    return dataModelListener;
  }

  public CellStyleModel getRecordCellStyle() {
    return recordCellStyle;
  }

  public Controller getController() {
    return controller;
  }

  public EditPopupMenu getEditPopupMenu() {
    return editPopupMenu;
  }

  public ErrorHandler getErrorHandler() {
    return errorHandler;
  }

  public GridScrollbar getHorizontalScrollbar() {
    return horizontalScrollbar;
  }

  public GridScrollbar getVerticalScrollbar() {
    return verticalScrollbar;
  }

  public void setSortable(TreeData.TableSorter sorter) {
    this.sortable = sorter;
  }

  public void setBatched(boolean batched) {
    this.batched = batched;
    if (!batched) {
      refresh();
    }
  }

  public void setLevelIndented(boolean levelIndented) {
    this.levelIndented = levelIndented;
  }

  /**
   * This stub only stores the flag and nothing reads it, so no row tip ever appears while
   * scrolling; the JClass grid shows a row tip beside the scroll bar when this is on.
   */
  public void setRowtipVisible(boolean rowtipVisible) {
    this.rowtipVisible = rowtipVisible;
  }

  public void addHiGridErrorListener(HiGridErrorListener l) {
    errorListeners.add(l);
  }

  public void addHiGridFormatNodeListener(HiGridFormatNodeListener l) {
    formatNodeListeners.add(l);
  }

  public void addHiGridTraverseListener(HiGridTraverseListener l) {
    traverseListeners.add(l);
  }

  public void addHiGridUpdateListener(HiGridUpdateAdapter l) {
    updateListeners.add(l);
  }

  /** Shows the tables below the row. */
  public void expandFolder(RowNode rowNode) {
    if (rowNode != null) {
      expanded.add(Long.valueOf(rowNode.getBookmark()));
      refresh();
    }
  }

  /** Forgets the rows made so far and makes them anew from the data. */
  public void resetRunTimeGrid() {
    rowNodes.clear();
    refresh();
  }

  /** The shown row of that bookmark, or null. */
  public RowNode getRowNode(long bookmark) {
    return rowNodes.get(Long.valueOf(bookmark));
  }

  /** The index-th data row shown, or null. */
  public RowNode getRowNode(int index) {
    int i = 0;
    for (Line line : lines) {
      if (!line.header && i++ == index) {
        return line.node;
      }
    }
    return null;
  }

  public RowNode getCurrentRowNode() {
    int row = table.getSelectedRow();
    return (row >= 0 && row < lines.size() && !lines.get(row).header) ? lines.get(row).node : null;
  }

  /** The current cell (column index within the row's format), or null. */
  public CellPosition getCurrentCellPosition() {
    RowNode node = getCurrentRowNode();
    return (node == null) ? null : new CellPosition(node, Math.max(0, table.getSelectedColumn() - 1));
  }

  void select(RowNode node, int column) {
    for (int i = 0; i < lines.size(); i++) {
      if (!lines.get(i).header && lines.get(i).node.getBookmark() == node.getBookmark()) {
        table.changeSelection(i, column + 1, false, false);
        return;
      }
    }
  }

  void editCurrentCell() {
    int row = table.getSelectedRow();
    int column = table.getSelectedColumn();
    if (row >= 0 && column >= 0) {
      table.editCellAt(row, column);
    }
  }

  private void traversed() {
    RowNode node = getCurrentRowNode();
    if (node != null && dataModel != null) {
      dataModel.setCurrentGlobal(node.getDataTableModel(), node.getBookmark());
    }
    HiGridTraverseEvent e = new HiGridTraverseEvent(this, getCurrentCellPosition());
    for (HiGridTraverseListener l : traverseListeners) {
      l.afterTraverse(e);
    }
  }

  /** Builds the shown rows anew from the data and the formats. */
  public void refresh() {
    if (batched || dataModel == null || formatTree == null || formatTree.getRoot() == null) {
      return;
    }
    if (refreshing) {
      refreshAgain = true;
      return;
    }
    refreshing = true;
    try {
      do {
        refreshAgain = false;
        lines.clear();
        Object root = dataModel.getDataTableTree().getRoot();
        if (root instanceof DataTableModel) {
          addTable((DataTableModel)root, formatTree.getRoot(), 0);
        }
      } while (refreshAgain);
    }
    finally {
      refreshing = false;
    }
    lineModel.fireTableStructureChanged();
    for (int c = 1; c < table.getColumnCount(); c++) {
      table.getColumnModel().getColumn(c).setPreferredWidth(columnWidth(formatTree.getRoot(), c - 1));
    }
    table.getColumnModel().getColumn(0).setPreferredWidth(30);
  }

  private void addTable(DataTableModel data, FormatNode format, int level) {
    HiGridFormatNodeEvent fe = new HiGridFormatNodeEvent(this, format);
    for (HiGridFormatNodeListener l : formatNodeListeners) {
      l.beforeCreateFormatNodeContents(fe);
    }
    RowNode header = new RowNode(data, -1, format.getHeaderFormat());
    lines.add(new Line(header, format, true, level));
    created(header);
    for (int r = 0; r < data.getRowCount(); r++) {
      long bookmark = data.getRowIdentifier(r);
      RowNode node = new RowNode(data, bookmark, format.getRecordFormat());
      rowNodes.put(Long.valueOf(bookmark), node);
      lines.add(new Line(node, format, false, level));
      created(node);
      if (expanded.contains(Long.valueOf(bookmark)) && data instanceof BaseDataTable) {
        for (int i = 0; i < format.getChildCount(); i++) {
          FormatNode child = (FormatNode)format.getChildAt(i);
          DataTableModel sub = ((BaseDataTable)data).getTable(bookmark, child.getMetaData());
          if (sub != null) {
            addTable(sub, child, level + 1);
          }
        }
      }
    }
  }

  private void created(RowNode node) {
    HiGridUpdateEvent e = new HiGridUpdateEvent(this, node);
    for (HiGridUpdateAdapter l : updateListeners) {
      l.afterCreateRow(e);
    }
  }

  private static int columnWidth(FormatNode node, int column) {
    int width = 0;
    if (column < node.getRecordFormat().getDataFormats().size()) {
      width = ((CellFormat)node.getRecordFormat().getDataFormats().get(column)).getWidth();
    }
    for (int i = 0; i < node.getChildCount(); i++) {
      width = Math.max(width, columnWidth((FormatNode)node.getChildAt(i), column));
    }
    return width;
  }

  private static int maxColumns(FormatNode node) {
    int n = node.getRecordFormat().getDataFormats().size();
    for (int i = 0; i < node.getChildCount(); i++) {
      n = Math.max(n, maxColumns((FormatNode)node.getChildAt(i)));
    }
    return n;
  }

  private CellFormat cellFormat(int row, int column) {
    Line line = lines.get(row);
    List<?> formats = line.node.getRowFormat().getDataFormats();
    return (column >= 1 && column - 1 < formats.size()) ? (CellFormat)formats.get(column - 1) : null;
  }

  /** Reports a failure to the error listeners, or in a dialog when there are none. */
  private void error(Exception ex) {
    HiGridErrorEvent e = new HiGridErrorEvent(this, ex);
    for (HiGridErrorListener l : errorListeners) {
      l.processError(e);
    }
    if (errorListeners.isEmpty() && errorHandler.showErrorDialog) {
      JOptionPane.showMessageDialog(this, ex.getMessage(), "Error", JOptionPane.ERROR_MESSAGE);
    }
  }

  /** The grid rows as a table model: column 0 marks the row, then one column per cell format. */
  private final class LineModel extends AbstractTableModel {

    public int getRowCount() {
      return lines.size();
    }

    public int getColumnCount() {
      return 1 + ((formatTree == null || formatTree.getRoot() == null) ? 0 : maxColumns(formatTree.getRoot()));
    }

    public Object getValueAt(int row, int column) {
      Line line = lines.get(row);
      if (column == 0) {
        String indent = levelIndented ? "  ".repeat(line.level) : "";
        if (line.header || line.format.getChildCount() == 0) {
          return indent;
        }
        return indent + (expanded.contains(Long.valueOf(line.node.getBookmark())) ? "-" : "+");
      }
      CellFormat cf = cellFormat(row, column);
      if (cf == null) {
        return null;
      }
      if (line.header) {
        return cf.getText();
      }
      try {
        return line.node.getDataTableModel().getResultData(line.node.getBookmark(), cf.getName());
      }
      catch (DataModelException ex) {
        return null;
      }
    }

    public boolean isCellEditable(int row, int column) {
      CellFormat cf = cellFormat(row, column);
      return !lines.get(row).header && cf != null && cf.isEditable()
          && (cf.getCellEditorName() == null || !cf.getCellEditorName().endsWith("DisabledCellValueEditor"));
    }

    /** Writes the cell and saves its row; a failure is wrapped and reported. */
    public void setValueAt(Object value, int row, int column) {
      Line line = lines.get(row);
      CellFormat cf = cellFormat(row, column);
      DataTableModel data = line.node.getDataTableModel();
      long bookmark = line.node.getBookmark();
      try {
        data.setValueAt(bookmark, cf.getName(), value);
        data.saveRow(bookmark);
      }
      catch (DataModelException ex) {
        error(new DataModelException(bookmark, cf.getName(), data, 0, ex));
      }
      catch (RuntimeException ex) {
        error(ex);
      }
      fireTableRowsUpdated(row, row);
    }
  }

  /** Shows cells in the colours of their formats; headers bold. */
  private final class FormatRenderer extends DefaultTableCellRenderer {

    public Component getTableCellRendererComponent(JTable t, Object value, boolean selected,
                                                   boolean focus, int row, int column) {
      super.getTableCellRendererComponent(t, value, selected, focus, row, column);
      Line line = lines.get(row);
      CellFormat cf = cellFormat(row, column);
      Color background = (cf != null && cf.getBackground() != null) ? cf.getBackground()
          : (line.header ? line.node.getRowFormat().getBackground() : recordCellStyle.getBackground());
      if (!selected) {
        setBackground((background != null) ? background : Color.white);
        setForeground((cf != null && cf.getForeground() != null) ? cf.getForeground() : Color.black);
      }
      setFont(line.header ? getFont().deriveFont(Font.BOLD) : getFont());
      return this;
    }
  }

  /**
   * The popup menu of the grid's cells; its default entries (row insertion first, then deleting
   * and the clipboard) are inactive in this stand-in.
   */
  public static class EditPopupMenu extends JPopupMenu {

    private int defaultMenuList;

    /**
     * The list argument is stored but never read here, and each call appends all seven entries
     * again, disabled, whatever list was asked for; the JClass menu builds the chosen default
     * entries as working menu items.
     */
    public void setDefaultMenuList(int list) {
      this.defaultMenuList = list;
      for (String name : new String[] {"Insert Before", "Insert After", "Append", "Delete", "Cut",
                                       "Copy", "Paste"}) {
        add(name).setEnabled(false);
      }
    }
  }

  /** Whether failures without error listeners are shown in a dialog. */
  public static class ErrorHandler {

    private boolean showErrorDialog = true;

    public void setShowErrorDialog(boolean show) {
      this.showErrorDialog = show;
    }
  }

  /** Settings of a scroll bar of the grid: when it is shown, and who makes its row tips. */
  public static class GridScrollbar {

    private int display;
    private GridScrollbarCallback rowtipCallback;

    /**
     * The display mode is only stored in this stub, and the grid's own JScrollPane decides when
     * its scroll bars show; in JClass this setting controls when the grid's scroll bar is
     * displayed.
     */
    public void setDisplay(int display) {
      this.display = display;
    }

    /**
     * The callback is kept but never called here, so setRowtipText and positionRowtip are never
     * reached; the JClass grid asks this callback for the tip text and its place while the user
     * scrolls.
     */
    public void setRowtipCallback(GridScrollbarCallback callback) {
      this.rowtipCallback = callback;
    }
  }
}
