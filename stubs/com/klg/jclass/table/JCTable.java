// Stand-in for the JClass class com.klg.jclass.table.JCTable, written from the project's calls:
// a table on Swing's JTable that shows a data source through a (sortable) data view, edits cells
// with the editors of their cell styles and reports selections, edits, cell display and cell
// traversal to the registered listeners. Rows are those of the data view (the data source's rows
// in the order shown, see SortableDataViewModel); hidden rows stay in it but are not shown.
package com.klg.jclass.table;

import com.klg.jclass.cell.JCCellEditor;
import com.klg.jclass.cell.JCCellRenderer;
import com.klg.jclass.cell.JCComponentCellRenderer;
import com.klg.jclass.cell.JCLightCellRenderer;
import com.klg.jclass.cell.editors.BaseCellEditor;
import com.klg.jclass.cell.editors.JCCheckBoxCellEditor;
import com.klg.jclass.cell.editors.JCIntegerCellEditor;
import com.klg.jclass.cell.editors.JCLongCellEditor;
import com.klg.jclass.cell.editors.JCStringCellEditor;
import com.klg.jclass.table.data.JCEditableVectorDataSource;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.EventQueue;
import java.awt.Graphics;
import java.awt.Point;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.Collection;
import java.util.EventObject;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.Vector;

import javax.swing.AbstractCellEditor;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.ListSelectionModel;
import javax.swing.SwingUtilities;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.TableCellEditor;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableColumn;

public class JCTable extends JPanel implements JCTableDataListener {

  /** The label row or column. */
  public static final int LABEL = -1;
  /** Every row or column. */
  public static final int ALLCELLS = -997;
  /** Every row or column, labels too. */
  public static final int ALL = -998;
  /** No value: the default. */
  public static final int NOVALUE = -999;
  /** A width fitting every cell of the column. */
  public static final int VARIABLE = 33001;
  /** A width fitting the first cells of the column (see setVariableEstimateCount). */
  public static final int VARIABLE_ESTIMATE = 33002;

  public static final int SELECT_NONE = 0;
  public static final int SELECT_SINGLE = 1;
  public static final int SELECT_RANGE = 2;
  public static final int SELECT_MULTIRANGE = 3;

  private static final int DEFAULT_WIDTH = 75;

  private TableDataModel dataSource;
  private TableDataView dataView;
  /** The view row of each shown row. */
  private int[] visible = new int[0];
  private final Set<Integer> hiddenRows = new HashSet<Integer>();
  private final Set<Integer> hiddenColumns = new HashSet<Integer>();

  private final JCCellStyle defaultCellStyle = new JCCellStyle();
  private final Map<Long, StyleEntry> cellStyles = new HashMap<Long, StyleEntry>();
  private int styleCount;
  private final Map<Class, JCCellRenderer> classRenderers = new HashMap<Class, JCCellRenderer>();
  private final Map<Class, JCCellEditor> classEditors = new HashMap<Class, JCCellEditor>();
  private final Map<Long, Object> userData = new HashMap<Long, Object>();

  private final Map<Integer, Integer> pixelWidths = new HashMap<Integer, Integer>();
  private final Map<Integer, Integer> charWidths = new HashMap<Integer, Integer>();
  private int variableEstimateCount = 25;
  private int visibleRows = -1;
  private int visibleColumns = -1;
  private int frozenRows;
  private int frozenColumns;
  private int autoScroll;
  private boolean rowLabelDisplay = true;
  private boolean columnLabelDisplay = true;
  private boolean repaintEnabled = true;
  private boolean refreshPending;
  private int selectionPolicy = SELECT_RANGE;
  private int currentRow = -1;
  private int currentColumn = -1;
  private boolean firingSelection;
  private Object lastSelectCause;
  private String lastSelectSignature;
  private boolean popupMenuEnabled;
  private TablePopupMenu popupMenu;
  private JCCellPosition popupCellPosition = new JCCellPosition();
  private int focusIndicator;
  private int allowCellResize;
  private boolean ignoreContainerSize;
  private int horizSBDisplay;
  private int vertSBDisplay;
  private int vertSBTrack;
  private int vertSBTrackColumn;

  private final Vector selectListeners = new Vector();
  private final Vector editCellListeners = new Vector();
  private final Vector cellDisplayListeners = new Vector();
  private final Vector traverseCellListeners = new Vector();
  private final Vector resizeCellMotionListeners = new Vector();

  private final GridModel model = new GridModel();
  private final Grid grid;
  private final JTable rowHeader;
  private final JScrollPane scrollPane;
  private final CellAreaHandler cellAreaHandler;
  private final Renderer renderer = new Renderer();
  private final Editor editor = new Editor();

  private static final class StyleEntry {
    final CellStyleModel style;
    final int order;

    StyleEntry(CellStyleModel style, int order) {
      this.style = style;
      this.order = order;
    }
  }

  public JCTable() {
    this(null);
  }

  public JCTable(TableDataModel dataSource) {
    super(new BorderLayout());
    grid = new Grid();
    grid.setModel(model);
    grid.setAutoResizeMode(JTable.AUTO_RESIZE_OFF);
    grid.setCellSelectionEnabled(true);
    grid.setSurrendersFocusOnKeystroke(true);
    grid.getTableHeader().setReorderingAllowed(false);
    grid.putClientProperty("terminateEditOnFocusLost", Boolean.TRUE);
    grid.setDefaultRenderer(Object.class, renderer);
    grid.setDefaultEditor(Object.class, editor);
    rowHeader = new JTable(new RowLabelModel()) {
      public String getToolTipText(MouseEvent e) {
        return cellToolTip(this, e);
      }
    };
    rowHeader.setFocusable(false);
    rowHeader.setRowSelectionAllowed(false);
    rowHeader.setDefaultRenderer(Object.class, new RowLabelRenderer());
    scrollPane = new JScrollPane(grid);
    scrollPane.setRowHeaderView(rowHeader);
    add(scrollPane, BorderLayout.CENTER);
    cellAreaHandler = new CellAreaHandler(grid);

    ListSelectionListener selectionListener = new ListSelectionListener() {
      public void valueChanged(ListSelectionEvent e) {
        if (!e.getValueIsAdjusting() && !firingSelection) {
          fireAfterSelect();
        }
      }
    };
    grid.getSelectionModel().addListSelectionListener(selectionListener);
    grid.getColumnModel().getSelectionModel().addListSelectionListener(selectionListener);
    grid.getTableHeader().addMouseListener(new MouseAdapter() {
      public void mouseClicked(MouseEvent e) {
        int column = grid.columnAtPoint(e.getPoint());
        if (column >= 0 && selectionPolicy >= SELECT_RANGE && grid.getRowCount() > 0
            && grid.getColumnSelectionAllowed()) {
          selectWhole(LABEL, column);
        }
      }
    });
    rowHeader.addMouseListener(new MouseAdapter() {
      public void mouseClicked(MouseEvent e) {
        int row = rowHeader.rowAtPoint(e.getPoint());
        if (row >= 0 && selectionPolicy >= SELECT_RANGE) {
          selectWhole(visible[row], LABEL);
        }
      }
    });
    MouseAdapter forward = new MouseAdapter() {
      public void mousePressed(MouseEvent e) {
        popup(e);
        forward(e);
      }

      public void mouseReleased(MouseEvent e) {
        popup(e);
        forward(e);
      }

      public void mouseClicked(MouseEvent e) {
        forward(e);
      }
    };
    grid.addMouseListener(forward);
    grid.getColumnModel().addColumnModelListener(new javax.swing.event.TableColumnModelListener() {
      public void columnMarginChanged(javax.swing.event.ChangeEvent e) {
        TableColumn resized = grid.getTableHeader().getResizingColumn();
        if (resized != null) {
          JCResizeCellEvent event = new JCResizeCellEvent(JCTable.this, resized.getModelIndex(),
                                                          resized.getWidth());
          for (Object l : new Vector(resizeCellMotionListeners)) {
            if (l instanceof JCResizeCellMotionListener) {
              ((JCResizeCellMotionListener) l).resizeCellMotion(event);
            }
          }
        }
      }

      public void columnAdded(javax.swing.event.TableColumnModelEvent e) {
      }

      public void columnRemoved(javax.swing.event.TableColumnModelEvent e) {
      }

      public void columnMoved(javax.swing.event.TableColumnModelEvent e) {
      }

      public void columnSelectionChanged(ListSelectionEvent e) {
      }
    });
    setSelectionPolicy(selectionPolicy);
    if (dataSource != null) {
      setDataSource(dataSource);
    }
  }

  // ---------------------------------------------------------------- data

  public TableDataModel getDataSource() {
    return dataSource;
  }

  public void setDataSource(TableDataModel dataSource) {
    if (dataView != null) {
      dataView.removeTableDataListener(this);
      dataView.dispose();
    }
    this.dataSource = dataSource;
    dataView = (dataSource != null) ? new TableDataView(dataSource) : null;
    if (dataView != null) {
      dataView.setFrozenRows(frozenRows);
      dataView.addTableDataListener(this);
    }
    refresh(true);
  }

  /** The rows of the data source as the table shows them. */
  public DataViewModel getDataView() {
    return dataView;
  }

  public int getNumRows() {
    return (dataView != null) ? dataView.getNumRows() : 0;
  }

  public int getNumColumns() {
    return (dataView != null) ? dataView.getNumColumns() : 0;
  }

  /** Shows the rows in the data source's order again. */
  public void resetSortedRows() {
    if (dataView != null) {
      dataView.resetSortedRows();
    }
  }

  /**
   * A change of the data view: taken at once on the event thread or while the table is not shown,
   * else as soon as the event thread runs.
   */
  public void dataChanged(JCTableDataEvent event) {
    final boolean structure = event.getCommand() != JCTableDataEvent.CHANGE_VALUE
        && event.getCommand() != JCTableDataEvent.CHANGE_ROW_LABEL
        && event.getCommand() != JCTableDataEvent.CHANGE_ROW;
    // rows appended to an unsorted view leave the selected rows in place
    final boolean keepSelection = event.getCommand() == JCTableDataEvent.ADD_ROW
        && event.getSource() != dataView && !dataView.isSorted()
        && event.getRow() + event.getNumAffected() >= getNumRows();
    if (SwingUtilities.isEventDispatchThread() || !isDisplayable()) {
      refresh(structure, keepSelection);
    }
    else {
      SwingUtilities.invokeLater(new Runnable() {
        public void run() {
          refresh(structure, keepSelection);
        }
      });
    }
  }

  private void refresh(boolean structure) {
    refresh(structure, false);
  }

  private void refresh(boolean structure, boolean keepSelection) {
    if (!repaintEnabled) {
      refreshPending = true;
      return;
    }
    int[] old = visible;
    int[] selectedRows = grid.getSelectedRows();
    int[] selectedColumns = grid.getSelectedColumns();
    for (int i = 0; i < selectedRows.length; i++) {
      selectedRows[i] = toViewRow(selectedRows[i]);
    }
    computeVisible();
    int columns = getNumColumns();
    if (structure || old.length != visible.length
        || grid.getColumnCount() != columns) {
      if (grid.isEditing()) {
        grid.getCellEditor().cancelCellEditing();
      }
      if (grid.getColumnCount() != columns) {
        model.fireTableStructureChanged();
      }
      else {
        model.fireTableDataChanged();
        for (int c = 0; c < columns; c++) {
          TableColumn tc = grid.getColumnModel().getColumn(c);
          tc.setHeaderValue(model.getColumnName(tc.getModelIndex()));
        }
        grid.getTableHeader().repaint();
      }
      applyColumnWidths();
      if (keepSelection && selectedRows.length > 0 && grid.getColumnCount() > 0) {
        firingSelection = true;
        try {
          for (int row : selectedRows) {
            selectRows(row, row);
          }
          for (int column : selectedColumns) {
            if (column < grid.getColumnCount()) {
              grid.addColumnSelectionInterval(column, column);
            }
          }
        }
        finally {
          firingSelection = false;
        }
      }
    }
    else if (visible.length > 0) {
      model.fireTableRowsUpdated(0, visible.length - 1);
    }
    ((AbstractTableModel) rowHeader.getModel()).fireTableDataChanged();
    applyRowHeight();
    repaint();
  }

  private void computeVisible() {
    int n = getNumRows();
    int[] v = new int[n];
    int k = 0;
    for (int i = 0; i < n; i++) {
      if (!hiddenRows.contains(i)) {
        v[k++] = i;
      }
    }
    visible = java.util.Arrays.copyOf(v, k);
  }

  /** The shown row of a view row, or -1 if it is hidden. */
  private int toGridRow(int viewRow) {
    int i = java.util.Arrays.binarySearch(visible, viewRow);
    return (i >= 0) ? i : -1;
  }

  private int toViewRow(int gridRow) {
    return (gridRow >= 0 && gridRow < visible.length) ? visible[gridRow] : -1;
  }

  /** Adds the shown rows among the view rows from..to to the selection. */
  private boolean selectRows(int from, int to) {
    int first = -1;
    int last = -1;
    for (int i = 0; i < visible.length; i++) {
      if (visible[i] >= Math.min(from, to) && visible[i] <= Math.max(from, to)) {
        first = (first < 0) ? i : first;
        last = i;
      }
    }
    if (first < 0) {
      return false;
    }
    grid.addRowSelectionInterval(first, last);
    return true;
  }

  public void setRepaintEnabled(boolean enabled) {
    repaintEnabled = enabled;
    if (enabled && refreshPending) {
      refreshPending = false;
      refresh(true);
    }
  }

  public boolean isRepaintEnabled() {
    return repaintEnabled;
  }

  // ---------------------------------------------------------------- rows and columns

  public void setRowHidden(int row, boolean hidden) {
    if (hidden ? hiddenRows.add(row) : hiddenRows.remove(row)) {
      refresh(true);
    }
  }

  public boolean isRowHidden(int row) {
    return hiddenRows.contains(row);
  }

  public void setColumnHidden(int column, boolean hidden) {
    if (hidden ? hiddenColumns.add(column) : hiddenColumns.remove(column)) {
      applyColumnWidths();
    }
  }

  public boolean isColumnHidden(int column) {
    return hiddenColumns.contains(column);
  }

  public void setRowLabelDisplay(boolean display) {
    rowLabelDisplay = display;
    scrollPane.setRowHeaderView(display ? rowHeader : null);
    applyColumnWidths();
  }

  public boolean isRowLabelDisplay() {
    return rowLabelDisplay;
  }

  public void setColumnLabelDisplay(boolean display) {
    columnLabelDisplay = display;
    grid.getTableHeader().setVisible(display);
    grid.getTableHeader().setPreferredSize(display ? null : new Dimension(0, 0));
    revalidate();
  }

  public boolean isColumnLabelDisplay() {
    return columnLabelDisplay;
  }

  /** The first rows stay on top; sorting leaves them in place. */
  public void setFrozenRows(int rows) {
    frozenRows = rows;
    if (dataView != null) {
      dataView.setFrozenRows(rows);
    }
  }

  public int getFrozenRows() {
    return frozenRows;
  }

  /**
   * The value is only stored, so no column stays fixed while scrolling in this stub, unlike
   * JClass, which keeps the first columns in place as the rest scroll sideways.
   */
  public void setFrozenColumns(int columns) {
    frozenColumns = columns;
  }

  public int getFrozenColumns() {
    return frozenColumns;
  }

  public void setAutoScroll(int autoScroll) {
    this.autoScroll = autoScroll;
    grid.setAutoscrolls(autoScroll != 0);
  }

  /** Spreads the width of the table evenly over the columns. */
  public void setResizeEven(boolean even) {
    grid.setAutoResizeMode(even ? JTable.AUTO_RESIZE_ALL_COLUMNS : JTable.AUTO_RESIZE_OFF);
  }

  public void setVisibleRows(int rows) {
    visibleRows = rows;
    updateViewportSize();
  }

  public void setVisibleColumns(int columns) {
    visibleColumns = columns;
    updateViewportSize();
  }

  public void setVariableEstimateCount(int count) {
    variableEstimateCount = count;
  }

  /** Sets the width of a column (or LABEL, ALLCELLS, ALL) in pixels, VARIABLE(_ESTIMATE) or NOVALUE. */
  public void setPixelWidth(int column, int width) {
    if (column == ALL) {
      pixelWidths.put(LABEL, width);
      column = ALLCELLS;
    }
    if (column == ALLCELLS) {
      clearColumnEntries(pixelWidths);
      clearColumnEntries(charWidths);
    }
    pixelWidths.put(column, width);
    charWidths.remove(column);
    applyColumnWidths();
  }

  /** Sets the width of a column (or LABEL, ALLCELLS, ALL) in characters. */
  public void setCharWidth(int column, int chars) {
    if (column == ALL) {
      charWidths.put(LABEL, chars);
      column = ALLCELLS;
    }
    if (column == ALLCELLS) {
      clearColumnEntries(pixelWidths);
      clearColumnEntries(charWidths);
    }
    charWidths.put(column, chars);
    pixelWidths.remove(column);
    applyColumnWidths();
  }

  private static void clearColumnEntries(Map<Integer, Integer> widths) {
    widths.keySet().removeIf(k -> k >= 0);
  }

  /** The width of a column in characters. */
  public int getCharWidth(int column) {
    int px;
    if (column == LABEL) {
      px = rowHeader.getPreferredScrollableViewportSize().width;
    }
    else if (column >= 0 && column < grid.getColumnCount()) {
      px = grid.getColumnModel().getColumn(column).getPreferredWidth();
    }
    else {
      return 0;
    }
    return Math.round(px / (float) charPixels());
  }

  private int charPixels() {
    return Math.max(1, grid.getFontMetrics(grid.getFont()).charWidth('n'));
  }

  private int widthOf(int column) {
    Integer chars = charWidths.containsKey(column) ? charWidths.get(column)
        : (pixelWidths.containsKey(column) ? null : charWidths.get(ALLCELLS));
    if (chars != null && chars >= 0 && chars != NOVALUE) {
      return chars * charPixels() + 6;
    }
    Integer px = pixelWidths.containsKey(column) ? pixelWidths.get(column)
        : pixelWidths.get(ALLCELLS);
    if (px == null || px < 0) {
      return (column == LABEL) ? 40 : DEFAULT_WIDTH;
    }
    if (px == VARIABLE || px == VARIABLE_ESTIMATE) {
      return fittingWidth(column, px == VARIABLE ? Integer.MAX_VALUE : variableEstimateCount);
    }
    return px;
  }

  private int fittingWidth(int column, int rows) {
    int width = 20;
    int n = Math.min(rows, visible.length);
    if (column == LABEL) {
      for (int r = 0; r < n; r++) {
        Component c = rowHeader.prepareRenderer(rowHeader.getCellRenderer(r, 0), r, 0);
        width = Math.max(width, c.getPreferredSize().width + 6);
      }
      return width;
    }
    TableColumn tc = grid.getColumnModel().getColumn(column);
    TableCellRenderer hr = grid.getTableHeader().getDefaultRenderer();
    width = Math.max(width, hr.getTableCellRendererComponent(grid, tc.getHeaderValue(), false,
                                                             false, -1, column)
        .getPreferredSize().width + 6);
    for (int r = 0; r < n; r++) {
      Component c = grid.prepareRenderer(grid.getCellRenderer(r, column), r, column);
      width = Math.max(width, c.getPreferredSize().width + 6);
    }
    return width;
  }

  private void applyColumnWidths() {
    for (int c = 0; c < grid.getColumnCount(); c++) {
      TableColumn tc = grid.getColumnModel().getColumn(c);
      if (hiddenColumns.contains(c)) {
        tc.setMinWidth(0);
        tc.setMaxWidth(0);
        tc.setPreferredWidth(0);
        tc.setWidth(0);
      }
      else {
        int w = widthOf(c);
        tc.setMaxWidth(Integer.MAX_VALUE);
        tc.setMinWidth(Math.min(15, w));
        tc.setPreferredWidth(w);
        tc.setWidth(w);
      }
    }
    if (rowLabelDisplay) {
      int w = widthOf(LABEL);
      rowHeader.setPreferredScrollableViewportSize(new Dimension(w, 0));
      if (rowHeader.getColumnCount() > 0) {
        rowHeader.getColumnModel().getColumn(0).setPreferredWidth(w);
      }
    }
    updateViewportSize();
    revalidate();
  }

  private void applyRowHeight() {
    rowHeader.setRowHeight(grid.getRowHeight());
  }

  private void updateViewportSize() {
    Dimension d = new Dimension(grid.getPreferredScrollableViewportSize());
    if (visibleRows > 0) {
      d.height = visibleRows * grid.getRowHeight();
    }
    if (visibleColumns > 0) {
      int w = 0;
      for (int c = 0; c < Math.min(visibleColumns, grid.getColumnCount()); c++) {
        w += grid.getColumnModel().getColumn(c).getPreferredWidth();
      }
      d.width = w;
    }
    grid.setPreferredScrollableViewportSize(d);
  }

  // ---------------------------------------------------------------- styles, renderers, data

  private static long key(int row, int column) {
    return (((long) row) << 32) ^ (column & 0xffffffffL);
  }

  public JCCellStyle getDefaultCellStyle() {
    return defaultCellStyle;
  }

  /**
   * Sets the style of a cell; ALLCELLS (or ALL) as row or column applies it to a whole column or
   * row. The style set last wins where settings overlap.
   */
  public void setCellStyle(int row, int column, CellStyleModel style) {
    row = (row == ALL) ? ALLCELLS : row;
    column = (column == ALL) ? ALLCELLS : column;
    if (row == ALLCELLS && column == ALLCELLS) {
      cellStyles.clear();
    }
    cellStyles.put(key(row, column), new StyleEntry(style, ++styleCount));
    grid.repaint();
  }

  public CellStyleModel getCellStyle(int row, int column) {
    StyleEntry best = null;
    long[] keys = {key(row, column), key(row, ALLCELLS), key(ALLCELLS, column),
        key(ALLCELLS, ALLCELLS)};
    for (long k : keys) {
      StyleEntry e = cellStyles.get(k);
      if (e != null && (best == null || e.order > best.order)) {
        best = e;
      }
    }
    return (best != null) ? best.style : defaultCellStyle;
  }

  /** Every style the table uses. */
  public Collection getCellStyles() {
    Set<CellStyleModel> styles = new LinkedHashSet<CellStyleModel>();
    styles.add(defaultCellStyle);
    for (StyleEntry e : cellStyles.values()) {
      styles.add(e.style);
    }
    return styles;
  }

  /** The renderer for cells holding values of the given class (unless their style names one). */
  public void setCellRenderer(Class type, JCCellRenderer renderer) {
    classRenderers.put(type, renderer);
    grid.repaint();
  }

  /** The editor for cells holding values of the given class (unless their style names one). */
  public void setCellEditor(Class type, JCCellEditor editor) {
    classEditors.put(type, editor);
  }

  public Object getUserData(int row, int column) {
    return userData.get(key(row, column));
  }

  public void setUserData(int row, int column, Object data) {
    userData.put(key(row, column), data);
  }

  // ---------------------------------------------------------------- selection

  /** NONE, SINGLE, RANGE or MULTIRANGE. */
  public void setSelectionPolicy(int policy) {
    selectionPolicy = policy;
    int mode = (policy == SELECT_MULTIRANGE) ? ListSelectionModel.MULTIPLE_INTERVAL_SELECTION
        : (policy == SELECT_RANGE) ? ListSelectionModel.SINGLE_INTERVAL_SELECTION
        : ListSelectionModel.SINGLE_SELECTION;
    grid.getSelectionModel().setSelectionMode(mode);
    grid.getColumnModel().getSelectionModel().setSelectionMode(mode);
  }

  public int getSelectionPolicy() {
    return selectionPolicy;
  }

  /** Whether a selection covers whole rows (list tables) or ranges of cells. */
  protected void setRowSelectionOnly(boolean rowsOnly) {
    grid.setColumnSelectionAllowed(!rowsOnly);
    grid.setRowSelectionAllowed(true);
  }

  /**
   * The selected cells as ranges of view rows and columns, or null when nothing is selected.
   */
  public Collection getSelectedCells() {
    int[] rows = grid.getSelectedRows();
    if (rows.length == 0 || grid.getColumnCount() == 0) {
      return null;
    }
    int[] columns;
    if (!grid.getColumnSelectionAllowed()) {
      columns = new int[grid.getColumnCount()];
      for (int i = 0; i < columns.length; i++) {
        columns[i] = i;
      }
    }
    else {
      columns = grid.getSelectedColumns();
      if (columns.length == 0) {
        return null;
      }
    }
    List<JCCellRange> ranges = new ArrayList<JCCellRange>();
    for (int[] r : runs(rows, true)) {
      for (int[] c : runs(columns, false)) {
        ranges.add(new JCCellRange(r[0], c[0], r[1], c[1]));
      }
    }
    return ranges;
  }

  /** Consecutive runs of view rows (from grid rows) or of columns. */
  private List<int[]> runs(int[] indexes, boolean gridRows) {
    List<int[]> runs = new ArrayList<int[]>();
    int[] run = null;
    for (int i : indexes) {
      int v = gridRows ? toViewRow(i) : i;
      if (run != null && v == run[1] + 1) {
        run[1] = v;
      }
      else {
        run = new int[] {v, v};
        runs.add(run);
      }
    }
    return runs;
  }

  public void clearSelection() {
    firingSelection = true;
    try {
      grid.clearSelection();
    }
    finally {
      firingSelection = false;
    }
  }

  /** Selects the cells from (startRow, startColumn) to (endRow, endColumn). */
  public void setSelection(int startRow, int startColumn, int endRow, int endColumn) {
    int columns = grid.getColumnCount();
    int c1 = Math.max(0, Math.min(startColumn, endColumn));
    int c2 = Math.min(columns - 1, Math.max(startColumn, endColumn));
    if (c1 > c2) {
      return;
    }
    firingSelection = true;
    try {
      grid.clearSelection();
      if (!selectRows(startRow, endRow)) {
        return;
      }
      grid.setColumnSelectionInterval(c1, c2);
    }
    finally {
      firingSelection = false;
    }
    fireSelect(new JCSelectEvent(this, startRow, startColumn, endRow, endColumn,
                                 JCSelectEvent.END), true);
  }

  /** Selects the whole rows startRow..endRow. */
  public void setRowSelection(int startRow, int endRow) {
    if (grid.getColumnCount() == 0) {
      return;
    }
    firingSelection = true;
    try {
      grid.clearSelection();
      if (!selectRows(startRow, endRow)) {
        return;
      }
      grid.setColumnSelectionInterval(0, grid.getColumnCount() - 1);
    }
    finally {
      firingSelection = false;
    }
    fireSelect(new JCSelectEvent(this, startRow, LABEL, endRow, LABEL, JCSelectEvent.END), true);
  }

  /** A click on a row or column label selects the whole row or column. */
  private void selectWhole(int row, int column) {
    JCSelectEvent before = new JCSelectEvent(this, row, column, row, column,
                                             JCSelectEvent.INITIAL);
    if (!fireSelect(before, false)) {
      return;
    }
    firingSelection = true;
    try {
      if (row == LABEL) {
        grid.setRowSelectionInterval(0, grid.getRowCount() - 1);
        grid.setColumnSelectionInterval(column, column);
      }
      else {
        int r = toGridRow(row);
        grid.setRowSelectionInterval(r, r);
        grid.setColumnSelectionInterval(0, grid.getColumnCount() - 1);
      }
    }
    finally {
      firingSelection = false;
    }
    JCSelectEvent after = new JCSelectEvent(this, row, column, row, column, JCSelectEvent.END);
    for (Object l : new Vector(selectListeners)) {
      ((JCSelectListener) l).select(after);
    }
    for (Object l : new Vector(selectListeners)) {
      ((JCSelectListener) l).afterSelect(after);
    }
  }

  /** Asks beforeSelect, then (if not cancelled) tells select and, if asked, afterSelect. */
  private boolean fireSelect(JCSelectEvent event, boolean after) {
    for (Object l : new Vector(selectListeners)) {
      ((JCSelectListener) l).beforeSelect(event);
    }
    if (event.isCancelled()) {
      return false;
    }
    for (Object l : new Vector(selectListeners)) {
      ((JCSelectListener) l).select(event);
    }
    if (after) {
      for (Object l : new Vector(selectListeners)) {
        ((JCSelectListener) l).afterSelect(event);
      }
    }
    return true;
  }

  private void fireAfterSelect() {
    int r = grid.getSelectionModel().getMinSelectionIndex();
    int c = grid.getColumnSelectionAllowed()
        ? grid.getColumnModel().getSelectionModel().getMinSelectionIndex() : LABEL;
    int r2 = grid.getSelectionModel().getMaxSelectionIndex();
    int c2 = grid.getColumnSelectionAllowed()
        ? grid.getColumnModel().getSelectionModel().getMaxSelectionIndex() : LABEL;
    // the row and the column selection both end a click: tell the listeners once
    String signature = r + "," + c + "," + r2 + "," + c2;
    Object cause = EventQueue.getCurrentEvent();
    if (cause != null && cause == lastSelectCause && signature.equals(lastSelectSignature)) {
      return;
    }
    lastSelectCause = cause;
    lastSelectSignature = signature;
    JCSelectEvent event = new JCSelectEvent(this, toViewRow(r), c, toViewRow(r2), c2,
                                            JCSelectEvent.END);
    for (Object l : new Vector(selectListeners)) {
      ((JCSelectListener) l).afterSelect(event);
    }
  }

  public int getCurrentRow() {
    return currentRow;
  }

  public int getCurrentColumn() {
    return currentColumn;
  }

  /** Makes a cell the current one, and scrolls it into sight. */
  public void setCurrentCell(int row, int column) {
    currentRow = row;
    currentColumn = column;
    int r = toGridRow(row);
    if (r >= 0 && column >= 0 && column < grid.getColumnCount()) {
      grid.scrollRectToVisible(grid.getCellRect(r, column, true));
    }
  }

  /** The cell at a point of this table; -1 for a label or no cell. */
  public JCCellPosition XYToCell(int x, int y) {
    Point p = SwingUtilities.convertPoint(this, x, y, grid);
    return new JCCellPosition(toViewRow(grid.rowAtPoint(p)), grid.columnAtPoint(p));
  }

  // ---------------------------------------------------------------- editing

  public boolean isEditing() {
    return grid.isEditing();
  }

  /** Ends editing: cancel drops the edited value, else it is taken if valid. */
  public void cancelEdit(boolean cancel) {
    if (grid.isEditing()) {
      if (cancel) {
        grid.getCellEditor().cancelCellEditing();
      }
      else {
        grid.getCellEditor().stopCellEditing();
      }
    }
  }

  /**
   * Whether a cell may be edited: its style and the data source must allow it; subclasses narrow
   * this.
   */
  public boolean isEditable(int row, int column) {
    if (!(dataSource instanceof EditableTableDataModel) || !getCellStyle(row, column).isEditable()) {
      return false;
    }
    if (dataSource instanceof JCEditableVectorDataSource) {
      return ((JCEditableVectorDataSource) dataSource)
          .isCellEditable(dataView.getDataRow(row), column);
    }
    return true;
  }

  private JCCellEditor editorFor(int row, int column) {
    JCCellEditor e = getCellStyle(row, column).getCellEditor();
    if (e != null) {
      return e;
    }
    Object value = dataView.getTableDataItem(row, column);
    if (value != null && classEditors.containsKey(value.getClass())) {
      return classEditors.get(value.getClass());
    }
    if (value instanceof Boolean) {
      return new JCCheckBoxCellEditor();
    }
    if (value instanceof Integer) {
      return new JCIntegerCellEditor();
    }
    if (value instanceof Long) {
      return new JCLongCellEditor();
    }
    return new JCStringCellEditor();
  }

  private JCTableCellInfo cellInfo(int row, int column) {
    JCTableCellInfo info = new JCTableCellInfo();
    info.initialize(this, dataView.getTableDataItem(row, column), row, column,
                    getCellStyle(row, column));
    return info;
  }

  // ---------------------------------------------------------------- listeners

  public void addSelectListener(JCSelectListener l) {
    selectListeners.addElement(l);
  }

  public void removeSelectListener(JCSelectListener l) {
    selectListeners.removeElement(l);
  }

  public void addEditCellListener(JCEditCellListener l) {
    editCellListeners.addElement(l);
  }

  public void removeEditCellListener(JCEditCellListener l) {
    editCellListeners.removeElement(l);
  }

  public void addCellDisplayListener(JCCellDisplayListener l) {
    cellDisplayListeners.addElement(l);
  }

  public void removeCellDisplayListener(JCCellDisplayListener l) {
    cellDisplayListeners.removeElement(l);
  }

  public void addTraverseCellListener(JCTraverseCellListener l) {
    traverseCellListeners.addElement(l);
  }

  public void removeTraverseCellListener(JCTraverseCellListener l) {
    traverseCellListeners.removeElement(l);
  }

  /**
   * Adds a listener told while the user drags the width of a column; only a
   * JCResizeCellMotionListener is told.
   */
  public void addResizeCellMotionListener(java.util.EventListener l) {
    resizeCellMotionListeners.addElement(l);
  }

  public void removeResizeCellMotionListener(java.util.EventListener l) {
    resizeCellMotionListeners.removeElement(l);
  }

  /** What to show for a cell: its data, as the cell display listeners change it. */
  protected Object getDisplayData(int row, int column, Object data) {
    if (cellDisplayListeners.isEmpty()) {
      return data;
    }
    JCCellDisplayEvent event = new JCCellDisplayEvent(this, row, column, data);
    for (Object l : new Vector(cellDisplayListeners)) {
      ((JCCellDisplayListener) l).cellDisplay(event);
    }
    return event.getDisplayData();
  }

  // ---------------------------------------------------------------- popup menu, mouse, keys

  public void setPopupMenuEnabled(boolean enabled) {
    popupMenuEnabled = enabled;
  }

  public boolean isPopupMenuEnabled() {
    return popupMenuEnabled;
  }

  /** The table's popup menu, to which items may be added. */
  public TablePopupMenu getPopupMenu() {
    if (popupMenu == null) {
      popupMenu = new TablePopupMenu(this);
    }
    return popupMenu;
  }

  /** Whether the popup menu may open at a point of this table; subclasses narrow this. */
  public boolean isPopupAllowed(int x, int y) {
    return true;
  }

  /** The cell on which the popup menu was opened last. */
  public JCCellPosition getPopupCellPosition() {
    return popupCellPosition;
  }

  private void popup(MouseEvent e) {
    if (!e.isPopupTrigger() || !popupMenuEnabled) {
      return;
    }
    Point p = SwingUtilities.convertPoint(grid, e.getPoint(), this);
    popupCellPosition = XYToCell(p.x, p.y);
    if (isPopupAllowed(p.x, p.y) && getPopupMenu().getComponentCount() > 0) {
      getPopupMenu().show(grid, e.getX(), e.getY());
    }
  }

  /** Mouse events on the cells reach this table's mouse listeners, in its coordinates. */
  private void forward(MouseEvent e) {
    MouseEvent converted = SwingUtilities.convertMouseEvent(grid, e, this);
    for (java.awt.event.MouseListener l : getMouseListeners()) {
      switch (e.getID()) {
        case MouseEvent.MOUSE_PRESSED:
          l.mousePressed(converted);
          break;
        case MouseEvent.MOUSE_RELEASED:
          l.mouseReleased(converted);
          break;
        case MouseEvent.MOUSE_CLICKED:
          l.mouseClicked(converted);
          break;
        default:
          break;
      }
    }
  }

  /** Tool tips over the cells and row labels come from this table, in its coordinates. */
  private String cellToolTip(JTable part, MouseEvent e) {
    String tip = getToolTipText(SwingUtilities.convertMouseEvent(part, e, this));
    return (tip != null) ? tip : part.getToolTipText();
  }

  public void setToolTipText(String text) {
    super.setToolTipText(text);
    if (grid != null) {
      grid.setToolTipText(text);
    }
  }

  /** Keyboard actions of the table work while its cells have the focus. */
  public void registerKeyboardAction(java.awt.event.ActionListener action, String command,
                                     javax.swing.KeyStroke key, int condition) {
    super.registerKeyboardAction(action, command, key, condition);
    if (grid != null) {
      grid.registerKeyboardAction(action, command, key, condition);
    }
  }

  public ListSelectionModel getSelectionModel() {
    return grid.getSelectionModel();
  }

  public JCCellPosition getCurrentCell() {
    return new JCCellPosition(currentRow, currentColumn);
  }

  public void clearSelectedCells() {
    clearSelection();
  }

  /** Selects the given JCCellRanges. */
  public void setSelectedCells(Collection ranges) {
    firingSelection = true;
    try {
      grid.clearSelection();
      for (Object o : ranges) {
        JCCellRange r = (JCCellRange) o;
        if (!selectRows(r.start_row, r.end_row)) {
          continue;
        }
        int c1 = Math.max(0, Math.min(r.start_column, r.end_column));
        int c2 = Math.min(grid.getColumnCount() - 1, Math.max(r.start_column, r.end_column));
        if (c1 <= c2) {
          grid.addColumnSelectionInterval(c1, c2);
        }
      }
    }
    finally {
      firingSelection = false;
    }
    fireAfterSelect();
  }

  /** Scrolls a row into sight; false if it is not shown. */
  public boolean makeRowVisible(int row) {
    int r = toGridRow(row);
    if (r < 0) {
      return false;
    }
    grid.scrollRectToVisible(grid.getCellRect(r, 0, true));
    return true;
  }

  /**
   * Makes a cell the current one (telling the traverse listeners) and scrolls it into
   * sight; showEditor opens its editor, select selects it.
   */
  public boolean traverse(int row, int column, boolean showEditor, boolean select) {
    if (!commitEdit(true)) {
      return false;
    }
    grid.traverse(row, column);
    makeRowVisible(currentRow);
    int r = toGridRow(currentRow);
    if (r < 0 || currentColumn < 0 || currentColumn >= grid.getColumnCount()) {
      return true;
    }
    if (select) {
      setSelection(currentRow, currentColumn, currentRow, currentColumn);
    }
    if (showEditor && grid.editCellAt(r, currentColumn)) {
      grid.getEditorComponent().requestFocusInWindow();
    }
    return true;
  }

  /** Ends editing, taking the edited value if it is valid; false if it is not. */
  public boolean commitEdit(boolean removeEditor) {
    // removeEditor is ignored: a taken value always closes the editor in this stub, whereas JClass
    // keeps the editor open when removeEditor is false.
    if (!grid.isEditing()) {
      return true;
    }
    return grid.getCellEditor().stopCellEditing();
  }

  public void setFocusIndicator(int indicator) {
    focusIndicator = indicator;
  }

  public void setAllowCellResize(int allow) {
    allowCellResize = allow;
    // Any nonzero value only turns on dragging column widths in the header, and rows can't be
    // resized in this stub, unlike JClass, whose setting can also allow resizing rows.
    grid.getTableHeader().setResizingAllowed(allow != 0);
  }

  public void setIgnoreContainerSize(boolean ignore) {
    ignoreContainerSize = ignore;
  }

  /** Sets the height of a row in characters (LABEL: the column label row; ALLCELLS: every row). */
  public void setCharHeight(int row, int chars) {
    setPixelHeight(row, Math.max(1, chars) * grid.getFontMetrics(grid.getFont()).getHeight() + 4);
  }

  /** Sets the height of a row in pixels (LABEL: the column label row; ALLCELLS: every row). */
  public void setPixelHeight(int row, int height) {
    // Only LABEL, ALLCELLS and ALL change a height here, so a single row's height is ignored in
    // this stub, unlike JClass, which gives that row its own height.
    if (row == LABEL) {
      Dimension d = grid.getTableHeader().getPreferredSize();
      grid.getTableHeader().setPreferredSize(new Dimension(d.width, height));
    }
    else if ((row == ALLCELLS || row == ALL) && height > 0) {
      grid.setRowHeight(height);
      applyRowHeight();
    }
  }

  public void setHorizSBDisplay(int display) {
    // The value is only stored, and the scroll pane keeps its default of showing the horizontal
    // scroll bar as needed, unlike JClass, which uses this setting to choose when that scroll bar
    // shows.
    horizSBDisplay = display;
  }

  public void setVertSBDisplay(int display) {
    // The value is only stored, and the scroll pane keeps its default of showing the vertical
    // scroll bar as needed, unlike JClass, which uses this setting to choose when that scroll bar
    // shows.
    vertSBDisplay = display;
  }

  public void setVertSBTrack(int track) {
    vertSBTrack = track;
  }

  public void setVertSBTrackColumn(int column) {
    vertSBTrackColumn = column;
  }

  // ---------------------------------------------------------------- cell area

  public CellAreaHandler getCellAreaHandler() {
    return cellAreaHandler;
  }

  /** Key events of the cells come here first, so that subclasses may take them. */
  public void processKeyEvent(KeyEvent event) {
    if (event.getSource() == grid) {
      grid.defaultKeyEvent(event);
    }
    else {
      super.processKeyEvent(event);
    }
  }

  /** The JTable showing the cells. */
  class Grid extends CellArea {

    Grid() {
      super(JCTable.this);
    }

    public String getToolTipText(MouseEvent e) {
      return cellToolTip(this, e);
    }

    void defaultKeyEvent(KeyEvent event) {
      super.processKeyEvent(event);
    }

    protected void processKeyEvent(KeyEvent event) {
      JCTable.this.processKeyEvent(event);
    }

    public void changeSelection(int rowIndex, int columnIndex, boolean toggle, boolean extend) {
      int row = toViewRow(rowIndex);
      if (selectionPolicy == SELECT_NONE) {
        traverse(row, columnIndex);
        return;
      }
      int action = toggle ? JCSelectEvent.ADD : extend ? JCSelectEvent.EXTEND
          : JCSelectEvent.INITIAL;
      JCSelectEvent event = new JCSelectEvent(JCTable.this, row, columnIndex, row, columnIndex,
                                              action);
      for (Object l : new Vector(selectListeners)) {
        ((JCSelectListener) l).beforeSelect(event);
      }
      if (event.isCancelled()) {
        return;
      }
      if (!extend) {
        traverse(row, columnIndex);
      }
      super.changeSelection(rowIndex, columnIndex, toggle, extend);
      for (Object l : new Vector(selectListeners)) {
        ((JCSelectListener) l).select(event);
      }
    }

    void traverse(int row, int column) {
      if (row == currentRow && column == currentColumn) {
        return;
      }
      int type = (EventQueue.getCurrentEvent() instanceof MouseEvent)
          ? JCTraverseCellEvent.MOUSE : JCTraverseCellEvent.KEY;
      JCTraverseCellEvent event = new JCTraverseCellEvent(JCTable.this, currentRow,
                                                          currentColumn, row, column, type);
      for (Object l : new Vector(traverseCellListeners)) {
        ((JCTraverseCellListener) l).traverseCell(event);
      }
      currentRow = event.getNextRow();
      currentColumn = event.getNextColumn();
      for (Object l : new Vector(traverseCellListeners)) {
        ((JCTraverseCellListener) l).afterTraverseCell(event);
      }
    }

    public boolean editCellAt(int rowIndex, int column, EventObject e) {
      if (isEditing() && !getCellEditor().stopCellEditing()) {
        return false;
      }
      int row = toViewRow(rowIndex);
      if (row < 0 || !isEditable(row, column)) {
        return false;
      }
      if (e instanceof MouseEvent) {
        int clicks = (editorFor(row, column) instanceof BaseCellEditor) ? 2 : 1;
        if (((MouseEvent) e).getClickCount() < clicks) {
          return false;
        }
      }
      JCEditCellEvent event = new JCEditCellEvent(JCTable.this, row, column,
                                                  dataView.getTableDataItem(row, column));
      for (Object l : new Vector(editCellListeners)) {
        ((JCEditCellListener) l).beforeEditCell(event);
      }
      if (event.isCancelled()) {
        return false;
      }
      return super.editCellAt(rowIndex, column, e);
    }

    public void editingStopped(javax.swing.event.ChangeEvent e) {
      removeEditor();
    }
  }

  /** The Swing model of the shown (not hidden) rows. */
  class GridModel extends AbstractTableModel {

    public int getRowCount() {
      return visible.length;
    }

    public int getColumnCount() {
      return getNumColumns();
    }

    public String getColumnName(int column) {
      Object label = (dataView != null) ? dataView.getTableColumnLabel(column) : null;
      return (label == null) ? "" : label.toString();
    }

    public Object getValueAt(int row, int column) {
      int r = toViewRow(row);
      return (r < 0) ? null : dataView.getTableDataItem(r, column);
    }

    public boolean isCellEditable(int row, int column) {
      int r = toViewRow(row);
      return r >= 0 && isEditable(r, column);
    }
  }

  class RowLabelModel extends AbstractTableModel {

    public int getRowCount() {
      return visible.length;
    }

    public int getColumnCount() {
      return 1;
    }

    public Object getValueAt(int row, int column) {
      int r = toViewRow(row);
      return (r < 0) ? null : dataView.getTableRowLabel(r);
    }
  }

  static class RowLabelRenderer extends DefaultTableCellRenderer {
    public Component getTableCellRendererComponent(JTable table, Object value,
                                                   boolean isSelected, boolean hasFocus,
                                                   int row, int column) {
      super.getTableCellRendererComponent(table, value, false, false, row, column);
      setBackground(new Color(0xe0e0e0));
      return this;
    }
  }

  /** Paints a cell with the renderer of its style (or its value's class), in its colours. */
  class Renderer implements TableCellRenderer {

    private final DefaultTableCellRenderer plain = new DefaultTableCellRenderer();
    private final LightCell lightCell = new LightCell();

    public Component getTableCellRendererComponent(JTable table, Object value,
                                                   boolean isSelected, boolean hasFocus,
                                                   int gridRow, int column) {
      int row = toViewRow(gridRow);
      CellStyleModel style = getCellStyle(row, column);
      JCTableCellInfo info = new JCTableCellInfo();
      info.initialize(JCTable.this, value, row, column, style);
      Object display = getDisplayData(row, column, value);
      JCCellRenderer r = style.getCellRenderer();
      if (r == null && value != null) {
        r = classRenderers.get(value.getClass());
      }
      Color bg = isSelected ? table.getSelectionBackground() : style.getBackground();
      Component c;
      if (r == null) {
        // plain cells show their display data as a label's text
        plain.getTableCellRendererComponent(table, display, isSelected, hasFocus, gridRow,
                                            column);
        plain.setText((display == null) ? "" : display.toString().replace('\n', ' '));
        plain.setHorizontalAlignment(style.getHorizontalAlignment());
        plain.setFont(style.getFont() != null ? style.getFont() : table.getFont());
        plain.setForeground(isSelected ? table.getSelectionForeground() : style.getForeground());
        c = plain;
      }
      else if (r instanceof JCComponentCellRenderer) {
        c = ((JCComponentCellRenderer) r).getRendererComponent(info, display, isSelected);
        if (c instanceof JComponent) {
          ((JComponent) c).setOpaque(true);
        }
        c.setForeground(isSelected ? table.getSelectionForeground() : style.getForeground());
      }
      else {
        lightCell.set((JCLightCellRenderer) r, info, display, isSelected);
        c = lightCell;
      }
      c.setBackground(bg != null ? bg : table.getBackground());
      return c;
    }
  }

  static class LightCell extends JComponent {
    private JCLightCellRenderer renderer;
    private JCTableCellInfo info;
    private Object value;
    private boolean selected;

    void set(JCLightCellRenderer renderer, JCTableCellInfo info, Object value, boolean selected) {
      this.renderer = renderer;
      this.info = info;
      this.value = value;
      this.selected = selected;
    }

    public Dimension getPreferredSize() {
      String text = (value == null) ? "" : value.toString();
      return new Dimension(getFontMetrics(getFont()).stringWidth(text) + 4,
                           getFontMetrics(getFont()).getHeight());
    }

    protected void paintComponent(Graphics g) {
      g.setColor(getBackground());
      g.fillRect(0, 0, getWidth(), getHeight());
      g.setFont(getFont());
      Graphics cell = g.create(0, 0, getWidth(), getHeight());
      try {
        cell.setClip(0, 0, getWidth(), getHeight());
        renderer.draw(cell, info, value, selected);
      }
      finally {
        cell.dispose();
      }
    }
  }

  /**
   * Edits a cell with the editor of its style (or one for its value's class). A changed value is
   * taken when the editor validates it and no editCell listener cancels it; it is written through
   * the data view, and afterEditCell tells whether it was.
   */
  class Editor extends AbstractCellEditor implements TableCellEditor {

    private JCCellEditor current;
    private int row;
    private int column;

    public Component getTableCellEditorComponent(JTable table, Object value, boolean isSelected,
                                                 int gridRow, int column) {
      this.row = toViewRow(gridRow);
      this.column = column;
      current = editorFor(row, column);
      current.initialize(EventQueue.getCurrentEvent(), cellInfo(row, column), value);
      Component c = current.getComponent();
      c.setFont(table.getFont());
      return c;
    }

    public Object getCellEditorValue() {
      return (current != null) ? current.getCellEditorValue() : null;
    }

    public boolean stopCellEditing() {
      if (current == null) {
        return true;
      }
      if (!current.stopCellEditing()) {
        return false;
      }
      JCCellEditor done = current;
      current = null;
      if (done.isModified()) {
        Object value = done.getCellEditorValue();
        JCEditCellEvent event = new JCEditCellEvent(JCTable.this, row, column, value);
        for (Object l : new Vector(editCellListeners)) {
          ((JCEditCellListener) l).editCell(event);
        }
        fireEditingStopped();
        if (!event.isCancelled()) {
          dataView.setTableDataItem(value, row, column);
        }
        for (Object l : new Vector(editCellListeners)) {
          ((JCEditCellListener) l).afterEditCell(event);
        }
        return true;
      }
      fireEditingStopped();
      return true;
    }

    public void cancelCellEditing() {
      current = null;
      super.cancelCellEditing();
    }
  }
}
