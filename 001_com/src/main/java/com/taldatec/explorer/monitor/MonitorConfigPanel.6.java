package com.taldatec.explorer.monitor;

import com.taldatec.common.ChangeManager;
import com.taldatec.common.table.PopupTable;
import com.taldatec.common.table.RoundRobinDataSource;
import com.taldatec.common.table.RoundRobinEvent;
import com.taldatec.common.table.TableUtils;
import com.taldatec.explorer.DraggableTreeNode;
import com.taldatec.explorer.IndexConverter;
import com.taldatec.explorer.MIBInstance;
import com.taldatec.explorer.MultiRequestObserver;
import com.taldatec.explorer.TabbedControlledPanel;
import com.taldatec.explorer.ToolPanelPlugin;
import com.taldatec.explorer.monitor.db.Monitor2DB;
import com.taldatec.mib.IndexStruct;
import com.taldatec.mib.MIBObject;
import com.taldatec.mib.MIBObjectType;
import com.taldatec.mib.MIBRepository;
import com.taldatec.mib.MIBTextualConvention;
import com.taldatec.mib.ObjectID;
import com.taldatec.smiparser.SMI;
import com.taldatec.snmp.ValueConverter;
import com.klg.jclass.chart.ChartDataManageable;
import com.klg.jclass.chart.ChartDataModel;
import com.klg.jclass.chart.JCChart;
import com.klg.jclass.chart.LabelledChartDataModel;
import com.klg.jclass.chart3d.Chart3dGridDataModel;
import com.klg.jclass.chart3d.JCChart3d;
import com.klg.jclass.chart3d.LabelledChart3dGridDataModel;
import com.klg.jclass.chart3d.event.Chart3dDataManager;
import com.klg.jclass.table.CellArea;
import com.klg.jclass.table.JCCellDisplayListener;
import com.klg.jclass.table.JCCellPosition;
import com.klg.jclass.table.JCCellRange;
import com.klg.jclass.table.JCEditCellListener;
import com.klg.jclass.table.JCSelectListener;
import com.klg.jclass.table.JCTable;
import com.klg.jclass.table.JCTableCellInfo;
import com.klg.jclass.table.TableDataModel;
import com.klg.jclass.table.data.JCEditableVectorDataSource;
import com.objectspace.jgl.Pair;
import java.awt.Image;
import java.awt.Point;
import java.awt.Toolkit;
import java.awt.datatransfer.Transferable;
import java.awt.dnd.DropTargetDragEvent;
import java.awt.dnd.DropTargetDropEvent;
import java.awt.dnd.DropTargetEvent;
import java.awt.dnd.DropTargetListener;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.util.Collection;
import java.util.Enumeration;
import java.util.Vector;
import javax.swing.JOptionPane;
import javax.swing.JToggleButton;
import javax.swing.JTree;
import javax.swing.event.TreeSelectionListener;
import javax.swing.undo.AbstractUndoableEdit;
import javax.swing.undo.CannotRedoException;
import javax.swing.undo.CannotUndoException;
import org.apache.log4j.Logger;
import org.snmp4j.CommandResponder;
import org.snmp4j.event.ResponseListener;

public class MonitorConfigPanel extends TabbedControlledPanel
        implements ToolPanelPlugin, Monitor, MonitorObserver,
                   MonitorServer, ChartDataManageable,
                   ChartDataModel, LabelledChartDataModel,
                   Chart3dGridDataModel, LabelledChart3dGridDataModel,
                   Chart3dDataManager,
                   JCCellDisplayListener,
                   JCEditCellListener, JCSelectListener,
                   DropTargetListener, ActionListener,
                   TreeSelectionListener, CommandResponder, ResponseListener {

  class CellEdit extends AbstractUndoableEdit {

    public Object oldValue;
    public Object newValue;
    public Object oldValueValue;
    public JCTableCellInfo info;

    public CellEdit(JCTableCellInfo info, Object oldValue, Object newValue) {
      this.info = info;
      this.oldValue = oldValue;
      this.newValue = newValue;
    }

    public void undo() {
      super.undo();
      if (!model.setTableDataItem(oldValue, info.getRow(),
          info.getColumn())) {

        throw new CannotUndoException();
      }
      // The selection moves to the changed cell after the value is restored, so undo and redo show
      // what changed.
      traverse(info.getRow(), info.getColumn(), false, true);
    }

    public void redo() {
      super.redo();
      if (!model.setTableDataItem(newValue,
          info.getRow(), info.getColumn())) {

        throw new CannotRedoException();
      }
      traverse(info.getRow(), info.getColumn(), false, true);
    }

    public void setNewValue(Object newValue) {
      this.newValue = newValue;
    }

  }

  /**
   * This edit represents the addition or removal of a row.
   */
  class RowAddEdit extends AbstractUndoableEdit {

    private int row;
    private boolean added = true;
    private Vector rowValues;

    public RowAddEdit(int row, boolean added, Vector rowValues) {
      this.row = row;
      this.added = added;
      this.rowValues = rowValues;
      // Only additions set up cell drag and drop, and only when the edit is created, not on redo.
      if (added) {
        initCellDnD();
      }
    }

    public void undo() {
      super.undo();
      if (added) {
        if (!model.deleteRows(row, 1)) {
          throw new CannotUndoException();
        }
        renumberRows(row);
      }
      else {
        // Re-inserts the saved values at their original index. The row label is the index, so the
        // following rows must be renumbered afterwards.
        if (!model.addRow(row, new Integer(row), rowValues)) {
          throw new CannotUndoException();
        }
        renumberRows(row);
      }
    }

    public void redo() {
      super.redo();
      if (added) {
        if (!model.addRow(row, new Integer(row), rowValues)) {
          throw new CannotRedoException();
        }
        renumberRows(row);
      }
      else {
        if (!model.deleteRows(row, 1)) {
          throw new CannotRedoException();
        }
        renumberRows(row);
      }
    }
  }

  /**
   * This edit represents the row move up/down operation.
   */
  class RowMove extends AbstractUndoableEdit {

    private int start_row;
    private int num_rows;
    private int direction;

    public RowMove(int start_row, int num_rows, int direction) {
      this.start_row = start_row;
      this.num_rows = num_rows;
      this.direction = direction;
      doit();
    }

    public void undo() {
      super.undo();
      if (direction > 0) {
        // Reverses a downward move by shifting the block, now starting one row later, back to
        // start_row. With start_row 3 and num_rows 2, the block at 4..5 returns to 3..4.
        if (!model.moveRows(start_row + 1, num_rows, start_row)) {
          throw new CannotUndoException();
        }
        table.setSelection(start_row, 0, start_row + num_rows - 1, model.getNumColumns());
        renumberRows(start_row);
      }
      else {
        // Reverses an upward move. The block now starts at start_row - 1 and is moved back after
        // its original end. With start_row 3 and num_rows 2, rows 2..3 return to 3..4.
        if (!model.moveRows(start_row - 1, num_rows, start_row + num_rows)) {
          throw new CannotUndoException();
        }
        table.setSelection(start_row, 0, start_row + num_rows - 1, model.getNumColumns());
        renumberRows(start_row - 1);
      }
    }

    private void doit() {
      if (direction > 0) {
        // Moving down shifts the block one row later: with start_row 3 and num_rows 2, rows 3 and
        // 4 end up at 4 and 5, and the selection follows to 4..5. The constructor calls this, so
        // creating the edit already performs the move.
        if (!model.moveRows(start_row, num_rows, start_row + 1 + num_rows)) {
          throw new CannotUndoException();
        }
        table.setSelection(start_row + 1, 0, start_row + num_rows, model.getNumColumns());
        renumberRows(start_row);
      }
      else {
        // Moving up shifts the block one row earlier: with start_row 3 and num_rows 2, the
        // selection becomes 2..3, so renumbering starts at start_row - 1.
        if (!model.moveRows(start_row, num_rows, start_row - 1)) {
          throw new CannotUndoException();
        }
        table.setSelection(start_row - 1, 0, start_row + num_rows - 2, model.getNumColumns());
        renumberRows(start_row - 1);
      }
    }

    public void redo() {
      super.redo();
      doit();
    }
  }


  public static final String[] TITLES;

  private JTree navigator = new JTree();
  private PopupTable table;
  private JCTable values = new JCTable();
  private MonitorChartPanel chartPanel;

  private int periodicRefreshStepping = 1;
  private boolean periodicRefreshEnabled = false;

  JToggleButton jToggleButtonExport = new JToggleButton();
  private boolean exportEnabled = false;

  private JCEditableVectorDataSource model = new JCEditableVectorDataSource();
  protected RoundRobinDataSource valuesModel = new RoundRobinDataSource(20);
  /**
   * At first the view shows the same object as the values model. setData resets it to valuesModel.
   */
  protected RoundRobinDataSource viewModel = valuesModel;
  private MonitorProperties properties;
  protected MonitorProperty props;
  private static final Logger l;
  private MIBRepository rep;
  private transient Monitor2DB dbMonitor;
  private ChangeManager changeManager = new ChangeManager();
  MultiRequestObserver observer;

  void jButtonPause_actionPerformed(ActionEvent e) {
    stopTimer();
  }

  void jButtonPlay_actionPerformed(ActionEvent e) {
    // Stopping first means play always starts the timer from a stopped state.
    stopTimer();
    runTimer();
  }

  public void setPeriodicRefreshStepping(int newPeriodicRefreshStepping) {
    periodicRefreshStepping = newPeriodicRefreshStepping;
  }

  public int getPeriodicRefreshStepping() {
    return periodicRefreshStepping;
  }

  public boolean isPeriodicRefreshEnabled() {
    return periodicRefreshEnabled;
  }

  /**
   * A monitor counts as running exactly when periodic refresh is enabled.
   */
  public boolean isRunning() {
    return isPeriodicRefreshEnabled();
  }

  public void drop(DropTargetDropEvent dtde) {
    try {
      dtde.acceptDrop(dtde.getDropAction());
      Point location = dtde.getLocation();
      Transferable transferable = dtde.getTransferable();
      Object transferData =
          transferable.getTransferData(DraggableTreeNode.supported[0]);
      // The drop was accepted first, so a rejected source still has to be reported through
      // dropComplete(false).
      if ((transferData == null) ||
          (!(transferData instanceof MIBObject) &&
           !(transferData instanceof MIBInstance))) {
        observer.setMessage("Invalid drag source!");
        dtde.dropComplete(false);
        return;
      }
      // Any active cell edit is cancelled before the model changes, so the editor cannot write
      // back into a row that is being replaced or shifted.
      table.cancelEdit(true);
      boolean numeric = true;
      MIBObject objectClass;
      ObjectID oid;
      if (transferData instanceof MIBInstance) {
        objectClass = ((MIBInstance) transferData).getObjectClass();
        oid = new ObjectID(((MIBInstance) transferData).getOid().toString());
      }
      else {
        objectClass = (MIBObject) transferData;
        oid = objectClass.getOid();
      }
      if (objectClass instanceof MIBObjectType) {
        MIBTextualConvention effectiveSyntax =
            rep.getEffectiveSyntax(((MIBObjectType) objectClass).getSyntax());
        // Objects that are not object types keep numeric = true.
        numeric = SMI.isNumeric(effectiveSyntax.getSyntax().getSyntax());
      }
      // split the OID into object OID and instance index
      Pair splittedOID = rep.getSplittedObjectID(oid);
      ObjectID index;
      // Only an instance OID has a non-null second part. In that case the row stores the object
      // OID and the instance suffix separately. Otherwise the index stays empty, and the name
      // column gets no index suffix.
      if (splittedOID.second != null) {
        oid = (ObjectID) splittedOID.first;
        index = (ObjectID) splittedOID.second;
      }
      else {
        index = new ObjectID();
      }
      CellArea area = table.getCellAreaHandler().findByType(0);
      // The drop location is shifted by the standard offsets of cell area 0 before it is converted
      // to a cell position.
      JCCellPosition position =
          table.XYToCell(location.x + area.getStandardOffsetX(),
                         location.y + area.getStandardOffsetY());
      // Only rows 1 to getNumRows() - 1 in column 2 (OID) or column 3 (index) update an existing
      // cell. A drop anywhere else appends a new row.
      if ((position.row > 0) && (position.row < model.getNumRows()) &&
          ((position.column == 2) || (position.column == 3))) {
        // dropped onto the OID or index cell of an existing row
        Object oldValue =
            table.getDataView().getTableDataItem(position.row, position.column);
        Object newValue = (position.column == 2) ? oid : index;
        CellEdit edit = new CellEdit(getCellInfo(position.row, position.column),
                                     oldValue, newValue);
        // The edit is recorded with the value read before the change, so undo restores exactly
        // what the cell showed.
        changeManager.addEdit(edit);
        table.getDataView().setTableDataItem(newValue,
                                             position.row, position.column);
      }
      else {
        Vector row = createRow();
        if ((index.size() > 0) && (objectClass instanceof MIBObjectType)) {
          String indexString = index.toString();
          MIBObjectType objectType = (MIBObjectType) objectClass;
          MIBObject parent;
          if (objectType.isColumnarObject() &&
              ((parent = rep.getParent(objectType)) instanceof MIBObjectType)) {
            MIBObjectType parentType = (MIBObjectType) parent;
            // An augmenting table has no index of its own. The index structure comes from the
            // first object named in its index part.
            if (parentType.isTable() && parentType.getIndexPart().isAugment()) {
              parentType = (MIBObjectType)
                  rep.getObject(parentType.getIndexPart().getIndexPart()[0]);
            }
            IndexStruct[] indexStruct =
                parentType.getIndexPart().getIndexStruct(rep);
            if (indexStruct != null) {
              try {
                ObjectID[] indexObjectIDs =
                    rep.getIndexObjectIDs(index, indexStruct);
                ValueConverter[] indexValueConverter =
                    IndexConverter.getIndexValueConverter(rep, parentType);
                indexString = IndexConverter.getIndexString(indexValueConverter,
                    indexStruct, indexObjectIDs);
              }
              catch (NullPointerException ex) {
                // keep the raw index string
              }
            }
          }
          row.set(0, objectClass.getName() + " " + indexString);
        }
        else {
          row.set(0, objectClass.getName());
        }
        row.set(2, oid);
        row.set(3, index);
        row.set(4, new Boolean(numeric));
        // Integer.MAX_VALUE appends the row. Its label is the row count before insertion, which
        // equals the new row's index, and the edit below records the same index as getNumRows() -
        // 1.
        model.addRow(Integer.MAX_VALUE, new Integer(model.getNumRows()), row);
        changeManager.addEdit(new RowAddEdit(model.getNumRows() - 1, true, row));
      }
      dtde.dropComplete(true);
      updateButtons();
    }
    catch (Exception ex) {
      Toolkit.getDefaultToolkit().beep();
      ex.printStackTrace();
      dtde.dropComplete(false);
    }
  }

  public void dragEnter(DropTargetDragEvent dtde) {
    boolean supported =
        dtde.isDataFlavorSupported(DraggableTreeNode.supported[0]);
    int dropAction = dtde.getDropAction();
    // accept copy or move
    if (supported && ((dropAction & 3) > 0)) {
      dtde.acceptDrag(dropAction);
      return;
    }
    dtde.rejectDrag();
  }

  public void dragOver(DropTargetDragEvent dtde) {
  }

  public void dropActionChanged(DropTargetDragEvent dtde) {
  }

  public void dragExit(DropTargetEvent dte) {
  }

  private void removeSelectedConfigRows() {
    Collection selectedCells = table.getSelectedCells();
    if (selectedCells == null) {
      return;
    }
    JCCellRange[] cells = new JCCellRange[selectedCells.size()];
    selectedCells.toArray(cells);
    for (int i = 0; i < cells.length; i++) {
      TableUtils.setRangeAfterCopy(cells[i]);
    }
    // Ranges that start past the last row are skipped. Each row's values are captured before
    // deletion, so every removed row gets its own undoable edit at its original index.
    for (int i = 0; i < cells.length; i++) {
      if (cells[i].start_row >= model.getNumRows()) {
        continue;
      }
      Vector affectedRows = new Vector();
      for (int row = cells[i].start_row; row <= cells[i].end_row; row++) {
        Vector r = new Vector();
        r.addElement(new Integer(row));
        for (int col = 0; col <= model.getNumColumns(); col++) {
          r.addElement(model.getTableDataItem(row, col));
        }
        affectedRows.addElement(r);
      }
      model.deleteRows(cells[i].start_row, (cells[i].end_row - cells[i].start_row + 1));
      for (Enumeration en = affectedRows.elements(); en.hasMoreElements(); ) {
        Vector r = (Vector) en.nextElement();
        Integer row = (Integer) r.firstElement();
        r.removeElementAt(0);
        changeManager.addEdit(new RowAddEdit(row.intValue(), false, r));
      }
    }
    // Rows are renumbered once, after all ranges have been deleted.
    renumberRows(1);
    updateButtons();
    navigator.setSelectionRow(0);
  }

  private void removeSelectedValueRows() {
    int[] sel = TableUtils.getSelectedRows(values);
    // Iterating from the end of the array keeps deletions from shifting the indices of selected
    // rows still waiting to be deleted, as long as the array is in ascending order.
    for (int i = sel.length - 1; i >= 0; i--) {
      Object timeStamp;
      // The database record is removed only when a database monitor exists, the monitor is not
      // remote, and the row has a time stamp label. None of this goes through the change manager,
      // so it cannot be undone.
      if (dbMonitor != null && !isRemote() &&
        (timeStamp = viewModel.getTableRowLabel(sel[i])) != null) {
        // remove record from database too
        viewModel.fireRemoveDataPoint(
            new RoundRobinEvent(viewModel, timeStamp, new Vector()));
      }
      viewModel.deleteRows(sel[i], 1);
    }
    initChartModel();
  }

  void jButtonDeleteRow_actionPerformed(ActionEvent e) {
    int viewType = getViewType();
    switch (viewType) {
      // View 1 is the values table, where deletion is final, hence the confirmation. View 2
      // ignores deletion. Any other view deletes configuration rows, which can be undone.
      case 1: {
        int res = JOptionPane.showConfirmDialog(this,
            new String[]{
                "Deleting rows from primary or consolidation tables",
                "cannot be undone! Do you want to delete the selected",
                "rows anyway?"},
            "Confirm Row Deletion", JOptionPane.OK_CANCEL_OPTION,
            JOptionPane.WARNING_MESSAGE
        );
        if (res == JOptionPane.CANCEL_OPTION) {
          return;
        }
        removeSelectedValueRows();
        return;
      }
      case 2: {
        return;
      }
      default: {
        removeSelectedConfigRows();
      }
    }
  }


  public JCTable getTable() {
    return table;
  }

  public JCChart getChart() {
    return chartPanel.getChart();
  }

  public JCChart3d getChart3d() {
    return chartPanel.getChart3d();
  }

  public Image getServerSnapshot() {
    return chartPanel.getChart().serverSnapshot();
  }



  /**
   * Returns the data from this panel.
   *
   * @return a vector containing the table data model and the monitor properties
   */
  public Object getData() {
    Vector v = new Vector(2);
    v.add(model);
    v.add(props);
    return v;
  }

  /**
   * Sets the internal data according to the data given by the parameter
   *
   * @param data the vector representing the table data (Vector)
   */
  public void setData(Object data) {
    setData(data, false);
  }

  /**
   * Sets the internal data according to the data given by the parameter.
   *
   * @param data the vector representing the table data (Vector)
   * @param convert if true the chart type is switched between 2D and 3D
   */
  public void setData(Object data, boolean convert) {
    // A bare data source replaces only the configuration table. The properties, values and chart
    // are left as they are.
    if (data instanceof JCEditableVectorDataSource) {
      model = (JCEditableVectorDataSource) data;
    }
    else if (data != null) {
      // The layout mirrors getData: element 0 is the configuration model, element 1 the
      // properties.
      model = (JCEditableVectorDataSource) ((Vector) data).get(0);
      props = (MonitorProperty) ((Vector) data).get(1);
      valuesModel = props.getData();
      // Models with fewer columns than TITLES are padded with columns of nulls, one entry per row,
      // so every column index up to TITLES.length - 1 exists.
      if (model.getNumColumns() < TITLES.length) {
        for (int i = model.getNumColumns(); i < TITLES.length; i++) {
          Vector pre = new Vector(model.getNumRows() + 1);
          for (int j = 0; j < model.getNumRows(); j++) {
            pre.add(null);
          }
          model.addColumn(Integer.MAX_VALUE, TITLES[i], pre);
        }
      }
      // With convert set, the stored chart type flips between 2D and 3D before the chart is
      // initialised.
      if (convert) {
        props.setUseChart3d(!props.isUseChart3d());
      }
      if (props.isUseChart3d()) {
        chartPanel.init3D();
        props.setChart(chartPanel.getChart3d());
      }
      else {
        chartPanel.init2D();
        props.setChart(chartPanel.getChart());
      }
      properties = new MonitorProperties(props.isUseChart3d());
      properties.setRepository(rep);
      props.activate();
    }
    table.setDataSource(model);
    viewModel = valuesModel;
    values.setDataSource(viewModel);

    initCellDnD();
    initView();
    showChart();

    if (convert && !isChart3d()) {
      defaultLineStyles();
    }

    // In this class isServer returns false. If it returns true, loading always ends in an
    // exception after the view has been set up.
    if (!isServer()) {
      checkStartTime(true);
    }
    else {
      throw new RuntimeException(
          "Unable to load monitoring data: no data provided");
    }
  }

  public boolean isHeaderDynamic() {
    try {
      String header = props.getHeader().getText();
      // Text containing '{' counts as dynamic. A missing properties object, header or text yields
      // false.
      if (header.indexOf('{') < 0) {
        return false;
      }
    }
    catch (NullPointerException ex) {
      if (l.isDebugEnabled()) {
        ex.printStackTrace();
      }
      return false;
    }
    return true;
  }

  public boolean isFooterDynamic() {
    try {
      String footer = props.getFooter().getText();
      // Same rule as the header: '{' means dynamic, and a missing footer yields false.
      if (footer.indexOf('{') < 0) {
        return false;
      }
    }
    catch (NullPointerException ex) {
      if (l.isDebugEnabled()) {
        ex.printStackTrace();
      }
      return false;
    }
    return true;
  }

  public boolean isServer() {
    return false;
  }

  public MonitorProperty getMonitorProperties() {
    return props;
  }

  public void setMonitorProperties(MonitorProperty mp) {
    this.props = mp;
    initView();
  }

  void jToggleButtonExport_itemStateChanged(ItemEvent e) {
    if (!isServer() && e.getStateChange() == ItemEvent.SELECTED) {
      // Only switching export on is validated. An invalid configuration resets the toggle and
      // leaves export off.
      if (!props.getExportConfig().isValid()) {
        JOptionPane.showMessageDialog(this,
            new String[]{
            "Please specify a valid export directory in the Data/Export",
            "section of the properties dialog before enabling export of",
            "monitor data and charts respectively!"}, "Invalid Export Configuration",
            JOptionPane.ERROR_MESSAGE);
        setExportEnabled(false);
        return;
      }
      exportEnabled = true;
    }
  }

  public boolean enableExportIfPossible() {
    // The return value is the current state, so export that is already on stays reported as on
    // even when the configuration is invalid.
    if (!isServer() && props.getExportConfig().isValid()) {
      setExportEnabled(true);
    }
    return exportEnabled;
  }

  public void setExportEnabled(boolean enabled) {
    exportEnabled = enabled;
    jToggleButtonExport.setSelected(enabled);
  }

  public boolean isExportEnabled() {
    return exportEnabled;
  }

  /**
   * Builds a CSV header line, "Time" first and then each quoted column label. Labels a and b give
   * "Time","a","b" followed by a newline.
   */
  private static String headerToString(TableDataModel model) {
    StringBuffer headed = new StringBuffer();
    headed.append("\"Time\"");
    for (int cols = 0; cols < model.getNumColumns(); cols++) {
      headed.append(",\"");
      headed.append(model.getTableColumnLabel(cols));
      headed.append('"');
    }
    headed.append('\n');
    return headed.toString();
  }

}
