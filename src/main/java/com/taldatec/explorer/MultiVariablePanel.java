/*
 * Keeps an editable table of SNMP variable bindings (OID, syntax id, native value and a hidden
 * per-row ValueConverter) and sends it as a GET-type, SET or trap PDU to the current target, on
 * demand or on a timer, with optional CSV logging, or to several targets at once. Rows come from
 * toolbar actions and from MIB objects or instances dropped on the table, and data rows start at
 * index 1. Requests go through the RequestObserverPanel with this panel as ResponseListener, and
 * onResponse writes results back into the rows as one undoable transaction. Row and cell changes
 * are recorded as RowEdit, CellEdit or RowMoveEdit objects in the ChangeManager for undo and redo.
 * The timer's RefreshTask waits on the panel's monitor after posting a refresh and is woken by the
 * notify at the end of onResponse.
 */
package com.taldatec.explorer;

import com.taldatec.common.ChangeManager;
import com.taldatec.common.ComponentLinkEvent;
import com.taldatec.common.ComponentLinkListener;
import com.taldatec.common.StandardDialog;
import com.taldatec.common.StandardFrame;
import com.taldatec.util.ExampleFileFilter;
import com.taldatec.common.images.ToolBarUtils;
import com.taldatec.common.table.ExtendedTable;
import com.taldatec.common.table.JTableColumnResizeEmulator;
import com.taldatec.common.table.PopupTable;
import com.taldatec.common.table.RowMove;
import com.taldatec.common.table.TableUtils;
import com.taldatec.snmp.JCValueConverter;
import com.taldatec.commons.ui.UndoableEditTransaction;
import com.taldatec.explorer.cfg.MIBExplorerConfig;
import com.taldatec.explorer.editors.cell.EnumCellEditor;
import com.taldatec.explorer.editors.cell.IpAddressCellEditor;
import com.taldatec.explorer.editors.cell.ObjectIDCellEditor;
import com.taldatec.explorer.log.SnmpLogger;
import com.taldatec.mib.MIBEnum;
import com.taldatec.mib.MIBNotifyType;
import com.taldatec.mib.MIBObject;
import com.taldatec.mib.MIBObjectType;
import com.taldatec.mib.MIBRepository;
import com.taldatec.mib.MIBSyntax;
import com.taldatec.mib.MIBTextualConvention;
import com.taldatec.mib.ObjectID;
import com.taldatec.mib.event.MIBObjectEvent;
import com.taldatec.mib.event.MIBObjectListener;
import com.taldatec.smiparser.SMI;
import com.taldatec.snmp.GenTarget;
import com.taldatec.snmp.ValueConverter;
import com.taldatec.snmp.types.ComparableIpAddress;
import com.taldatec.util.UserConfigFile;
import com.klg.jclass.cell.JCCellEditor;
import com.klg.jclass.cell.editors.JCBigDecimalCellEditor;
import com.klg.jclass.cell.editors.JCComboBoxCellEditor;
import com.klg.jclass.cell.editors.JCIntegerCellEditor;
import com.klg.jclass.cell.editors.JCLongCellEditor;
import com.klg.jclass.cell.editors.JCStringCellEditor;
import com.klg.jclass.field.JCSpinField;
import com.klg.jclass.table.CellArea;
import com.klg.jclass.table.CellAreaHandler;
import com.klg.jclass.table.JCCellDisplayEvent;
import com.klg.jclass.table.JCCellDisplayListener;
import com.klg.jclass.table.JCCellPosition;
import com.klg.jclass.table.JCCellRange;
import com.klg.jclass.table.JCCellStyle;
import com.klg.jclass.table.JCEditCellEvent;
import com.klg.jclass.table.JCEditCellListener;
import com.klg.jclass.table.JCSelectEvent;
import com.klg.jclass.table.JCSelectListener;
import com.klg.jclass.table.JCTable;
import com.klg.jclass.table.JCTableCellInfo;
import com.klg.jclass.table.JCTableDataEvent;
import com.klg.jclass.table.TablePopupMenu;
import com.klg.jclass.table.data.JCEditableVectorDataSource;
import com.klg.jclass.util.value.JCValueEvent;
import com.klg.jclass.util.value.JCValueListener;
import com.objectspace.jgl.Pair;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Point;
import java.awt.Toolkit;
import java.awt.datatransfer.Transferable;
import java.awt.dnd.DnDConstants;
import java.awt.dnd.DropTarget;
import java.awt.dnd.DropTargetDragEvent;
import java.awt.dnd.DropTargetDropEvent;
import java.awt.dnd.DropTargetEvent;
import java.awt.dnd.DropTargetListener;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.Enumeration;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;
import java.util.Vector;

import javax.swing.AbstractAction;
import javax.swing.BorderFactory;
import javax.swing.DefaultComboBoxModel;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JProgressBar;
import javax.swing.JSeparator;
import javax.swing.JToggleButton;
import javax.swing.JToolBar;
import javax.swing.SwingUtilities;
import javax.swing.ToolTipManager;
import javax.swing.border.Border;
import javax.swing.border.EtchedBorder;
import javax.swing.event.UndoableEditEvent;
import javax.swing.event.UndoableEditListener;
import javax.swing.undo.AbstractUndoableEdit;
import javax.swing.undo.CannotRedoException;
import javax.swing.undo.CannotUndoException;

import org.snmp4j.PDU;
import org.snmp4j.Snmp;
import org.snmp4j.Target;
import org.snmp4j.event.ResponseEvent;
import org.snmp4j.event.ResponseListener;
import org.snmp4j.mp.SnmpConstants;
import org.snmp4j.smi.Null;
import org.snmp4j.smi.OID;
import org.snmp4j.smi.OctetString;
import org.snmp4j.smi.TimeTicks;
import org.snmp4j.smi.Variable;
import org.snmp4j.smi.VariableBinding;

/**
 * The panel itself listens for table display, edit and select events, spinner changes, drops, the
 * popup Unlock item, row-label clicks and SNMP responses.
 */
public class MultiVariablePanel
    extends TabbedControlledPanel
    implements JCCellDisplayListener, JCEditCellListener, JCSelectListener,
    JCValueListener, DropTargetListener, ActionListener, MouseListener,
    ResponseListener
{
  /**
   * Timestamp pattern for the first column of each CSV line written by saveTableToFile.
   */
  public static final String DATE_FORMAT = "yyyy-MM-dd HH:mm:ss";

  /**
   * Column labels; their count sets the data source width, and the unlabeled fourth column holds
   * each row's ValueConverter and is hidden in the constructor.
   */
  public static final String[] TITLES = new String[] {
      "Object ID", "Syntax", "Value", ""};

  /**
   * Character widths applied by column index in initCellStyles; the hidden converter column gets
   * 0.
   */
  private final static int[] columnWidths = {
      25, 15, 20, 0};

  /**
   * Column indices into each data row; COL_VALUE_CONVERTER holds the converter that turns the
   * native COL_VALUE object into an SNMP Variable and back.
   */
  public static final int COL_OID = 0;

  public static final int COL_SYNTAX = 1;

  public static final int COL_VALUE = 2;

  public static final int COL_VALUE_CONVERTER = 3;

  /**
   * Popup item label, also the action command matched in actionPerformed.
   */
  public static final String ACTION_UNLOCK = "Unlock";

  /**
   * Labels offered by the syntax combo editor; entry k is the SMI.SMI_SYNTAX label for
   * WIRE_SYNTAX_IDS[k], so both arrays must keep the same order and length.
   */
  public static final String[] WIRE_SYNTAXES = new String[] {
      SMI.SMI_SYNTAX[0],
      SMI.SMI_SYNTAX[1],
      SMI.SMI_SYNTAX[2],
      SMI.SMI_SYNTAX[4],
      SMI.SMI_SYNTAX[11],
      SMI.SMI_SYNTAX[3],
      SMI.SMI_SYNTAX[6],
      SMI.SMI_SYNTAX[12],
      SMI.SMI_SYNTAX[9],
      SMI.SMI_SYNTAX[10],
      SMI.SMI_SYNTAX[14]
  };

  /**
   * Values the combo editor stores in the syntax cell for the matching label, e.g. choosing the
   * fifth label stores 11; afterEditCell builds the row's new ValueConverter from this id.
   */
  public static final int[]    WIRE_SYNTAX_IDS = new int[] {
      0, 1, 2, 4, 11, 3, 6, 12, 9, 10, 14};

  private BorderLayout mainLayout  = new BorderLayout();
  private JPanel      topPanel    = new JPanel();
  private JPanel      centerPanel = new JPanel();
  private JToolBar    mainToolBar = new JToolBar();
  private JButton     addRowButton  = new JButton();
  private JButton     duplicateRowButton  = new JButton();
  private JButton     refreshButton = new JButton();

  /**
   * CSV file that onResponse writes to after each response; null while export is off.
   */
  private File logFile;

  /**
   * When false, the next saveTableToFile call truncates the file and writes the header first;
   * onResponse sets it back to true once periodic refresh is running, so later lines are appended.
   */
  private boolean appendLog = true;
  JFrame              ownerFrame;
  /**
   * Backing data for the table: initTable adds row 0, and each data row holds ObjectID, syntax id,
   * native value and ValueConverter in column order. setData replaces the whole object.
   */
  private JCEditableVectorDataSource dataSource = new JCEditableVectorDataSource();
  private Snmp        snmpSession;
  /**
   * Snapshot of genTarget's target taken by refresh and commitChanges; resendRequest sends to the
   * most recent snapshot.
   */
  private Target      target = null;
  private GenTarget   genTarget;
  private MIBRepository mibRepository;
  private PopupTable  table;
  private PDU         pdu;
  private JCCellStyle valueStyle;
  private JButton     undoButton = new JButton();
  private ChangeManager    changeManager = new ChangeManager();
  /**
   * Opened in beforeEditCell with the cell's old value, completed and recorded in afterEditCell.
   */
  private CellEdit pendingEdit = null;
  private JButton     redoButton = new JButton();
  private JCSpinField refreshSpinner = new JCSpinField();
  private JComboBox   pduTypeCombo = new JComboBox();
  private DefaultComboBoxModel pduTypeModel = new DefaultComboBoxModel();
  /**
   * Recreated by each runTimer call; stopTimer and valueChanged cancel it.
   */
  private Timer       refreshTimer;
  private BorderLayout refreshLayout = new BorderLayout();
  JProgressBar        refreshProgress = new JProgressBar();
  private JButton     startButton = new JButton();
  private JButton     stopButton = new JButton();
  /**
   * Percentage added to the progress bar per timer tick; also scales the tick delay in runTimer.
   */
  private int         refreshStepping = 5;
  /**
   * True only while a RefreshTask is scheduled with a positive delay.
   */
  private boolean     periodicRefreshEnabled = false;
  private Border      emptyBorder;
  /**
   * When true, ObjectID values in the value column are shown as raw OIDs instead of being resolved
   * to MIB names in cellDisplay.
   */
  private boolean     displayOid = false;
  private JLabel      refreshLabel = new JLabel();
  private JToolBar    refreshToolBar = new JToolBar();
  private FlowLayout  flowLayout = new FlowLayout();
  private JButton     sendSetButton = new JButton();
  private JCCellStyle wireSyntaxStyle;
  /**
   * Drop target attached to the table's cell area, created once by initDropTarget.
   */
  private DropTarget  dropTarget;
  private Map<String, GenTarget> targets;
  private UserConfigFile       userConfig;
  private JButton     deleteRowButton = new JButton();
  private JButton     sendButton = new JButton();
  private JToggleButton exportToggle = new JToggleButton();
  private JButton     moveUpButton = new JButton();
  private JButton     moveDownButton = new JButton();
  private RequestObserverPanel requestObserver;
  String              title;
  private JButton     detachButton = new JButton();
  private JButton     attachButton = new JButton();
  /**
   * Popup submenu of FormatAction items; isPopupAllowed enables it only on rows whose converter
   * has a string syntax.
   */
  JMenu formatMenu = new JMenu("String Format");
  /**
   * Copy-on-write listener list: add and remove replace the Vector with a modified clone under the
   * panel lock, so the fire methods iterate the current Vector without locking. mibObjectListeners
   * and actionListeners use the same scheme.
   */
  private transient Vector componentLinkListeners;
  private SnmpLogger  snmpLogger;
  /**
   * Frame holding the panel while it is detached; null while attached.
   */
  StandardFrame detachedFrame = null;
  private File        file;
  public static ImageIcon imageZoomIn16 = new ImageIcon(Thread.currentThread().getContextClassLoader().getResource("toolbarButtonGraphics/general/ZoomIn16.gif"));
  public static ImageIcon imageZoomOut16 = new ImageIcon(Thread.currentThread().getContextClassLoader().getResource("toolbarButtonGraphics/general/ZoomOut16.gif"));

  public static ImageIcon imageSaveAs16 = new ImageIcon(Thread.currentThread().getContextClassLoader().getResource("toolbarButtonGraphics/general/SaveAs16.gif"));

  public static ImageIcon imageNew16 = new ImageIcon(Thread.currentThread().getContextClassLoader().getResource("toolbarButtonGraphics/general/New16.gif"));

  public static ImageIcon imagePause16 = new ImageIcon(Thread.currentThread().getContextClassLoader().getResource("toolbarButtonGraphics/media/Pause16.gif"));

  public static ImageIcon imagePlay16 = new ImageIcon(Thread.currentThread().getContextClassLoader().getResource("toolbarButtonGraphics/media/Play16.gif"));
  public static ImageIcon imageExport16 = new ImageIcon(Thread.currentThread().getContextClassLoader().getResource("toolbarButtonGraphics/general/Export16.gif"));
  public static ImageIcon imagePreferences16 = new ImageIcon(Thread.currentThread().getContextClassLoader().getResource("toolbarButtonGraphics/general/Preferences16.gif"));
  public static ImageIcon imageEdit16 = new ImageIcon(Thread.currentThread().getContextClassLoader().getResource("toolbarButtonGraphics/general/Edit16.gif"));
  public static ImageIcon imageHelp16 = new ImageIcon(Thread.currentThread().getContextClassLoader().getResource("toolbarButtonGraphics/general/Help16.gif"));
  public static ImageIcon imageSendMail16 = new ImageIcon(Thread.currentThread().getContextClassLoader().getResource("toolbarButtonGraphics/general/SendMail16.gif"));
  public static ImageIcon imageDeleteRow16 = new ImageIcon(Thread.currentThread().getContextClassLoader().getResource("toolbarButtonGraphics/table/RowDelete16.gif"));
  public static ImageIcon imageUndo16 = new ImageIcon(Thread.currentThread().getContextClassLoader().getResource("toolbarButtonGraphics/general/Undo16.gif"));
  public static ImageIcon imageRedo16 = new ImageIcon(Thread.currentThread().getContextClassLoader().getResource("toolbarButtonGraphics/general/Redo16.gif"));
  public static ImageIcon imageRefresh16 = new ImageIcon(Thread.currentThread().getContextClassLoader().getResource("toolbarButtonGraphics/general/Refresh16.gif"));
  public static ImageIcon imageUp16 = new ImageIcon(Thread.currentThread().getContextClassLoader().getResource("toolbarButtonGraphics/navigation/Up16.gif"));
  public static ImageIcon imageDown16 = new ImageIcon(Thread.currentThread().getContextClassLoader().getResource("toolbarButtonGraphics/navigation/Down16.gif"));
  private transient Vector mibObjectListeners;
  private transient Vector actionListeners;
  /**
   * Created on the first addUndoableEditListener call; fireUndoableEditEvent iterates it.
   */
  private transient List<UndoableEditListener> undoableEditListeners;

  /**
   * Builds only the toolbars and layout around an empty PopupTable; no session, repository, data
   * source or listeners are wired.
   */
  public MultiVariablePanel()
  {
    table = new PopupTable();
    try {
      initComponents();
    }
    catch (Exception e) {
      e.printStackTrace();
    }
  }

  /**
   * Order matters: initTable fills the data source before the table is bound to it, initCellStyles
   * needs the created table's default style, and initComponents places the table in the layout
   * before the listeners are attached.
   */
  public MultiVariablePanel(JFrame      frame,
                            Snmp        session,
                            MIBRepository rep,
                            Map<String, GenTarget> targets,
                            UserConfigFile config)
  {
    this.ownerFrame = frame;
    this.snmpSession = session;
    this.requestObserver = new RequestObserverPanel(session);
    this.mibRepository = rep;
    this.snmpLogger = new SnmpLogger(rep);
    this.userConfig = config;
    this.targets = targets;
    initTable();
    updatePduTypes(MultiPDUDialog.NON_TRAP_PDU_TYPES);
    table = new ExtendedTable() {
      // enables the string format menu only for string values
      @Override
	public final boolean isPopupAllowed(int x, int y) {
          TablePopupMenu popup = super.getPopupMenu();
          JCCellPosition pos = table.XYToCell(x,y);
          int row;
          // A press outside any row opens no popup.
          if ((row = pos.row) < 0) {
            return false;
          }
          ValueConverter vc = (ValueConverter)dataSource.
              getTableDataItem(row, COL_VALUE_CONVERTER);
          if ((vc == null) || (!SMI.isString(vc.getEffectiveSyntax().getSyntax())))
          {
            formatMenu.setEnabled(false);
          }
          else {
            formatMenu.setEnabled(true);

          }
          return true;
        }

        // tool tip shows the printable form of string values
        public final String getToolTipText(MouseEvent p_event)
        {
            JCCellPosition cell_pos=XYToCell(p_event.getX(),p_event.getY());
            if (cell_pos.column<0 || cell_pos.row<0) return null;
            int row=cell_pos.row,col=cell_pos.column;
            Object o_data=dataSource.getTableDataItem(row,col);
            if (o_data==null) return null;
            ValueConverter vc;
            // Only string cells of the value column go through the converter: the native string is
            // turned back into an OctetString and shown in printable form; every other cell shows
            // its toString.
            if ((col == COL_VALUE) && (o_data instanceof String) &&
                ((vc = (ValueConverter)dataSource.getTableDataItem(row, COL_VALUE_CONVERTER))
                 != null)) {
                return ValueConverter.getPrintableString((OctetString)vc.fromNative(o_data));
            }
            return o_data.toString();
        }

    };
    // Swing calls the overridden getToolTipText only for registered components.
    ToolTipManager.sharedInstance().registerComponent(table);
    // Hides the row initTable added, so the first visible row is data row 1.
    table.setRowHidden(0,true);
    table.setColumnLabelDisplay(true);
    table.setRowLabelDisplay(true);
    table.setResizeEven(false);
    table.setDataSource(dataSource);
    table.setVisibleColumns(dataSource.getNumColumns());
    table.setVisibleRows(20);
    // The converter column carries data for the other columns and is never shown.
    table.setColumnHidden(COL_VALUE_CONVERTER, true);
    // The popup stays disabled while its items are added and is enabled again once the format menu
    // is complete.
    table.setPopupMenuEnabled(false);
    table.setAllowCellResize(2);
    table.setCharWidth(JCTable.LABEL, 2);
    table.setVertSBTrackColumn( -1);
    table.setAutoScroll(1);
    table.setCharHeight(JCTable.LABEL, 1);
    TablePopupMenu popup = table.getPopupMenu();
    // The panel handles the Unlock item itself in actionPerformed.
    popup.addItem(ACTION_UNLOCK, this);
    popup.add(new JSeparator());
    popup.add(formatMenu);
    formatMenu.setMnemonic('F');
    JMenuItem item;
    item = formatMenu.add(new FormatAction("ASCII", "255a"));
    item.setToolTipText(
        "Sets the display and input format for this string " +
        "object to '255a', e.g. 'aBc' renders 'aBc'");
    item.setMnemonic('A');
    item = formatMenu.add(new FormatAction("Decimal", "1d."));
    item.setToolTipText(
        "Sets the display and input format for this string object to '1d.', e.g. " +
        "'aBc' renders '97.66.99'");
    item.setMnemonic('D');
    item = formatMenu.add(new FormatAction("Hexadecimal", "1x:"));
    item.setToolTipText(
        "Sets the display and input format for this string object to '1x:', e.g. " +
        "'aBc' renders '61:42:63'");
    item.setMnemonic('H');
    item = formatMenu.add(new FormatAction("Octal", "1o:"));
    item.setToolTipText(
        "Sets the display and input format for this string object to '1o:', e.g. " +
        "'aBc' renders '141:102:143'");
    item.setMnemonic('O');
    item = formatMenu.add(new FormatAction("Binary", "1b:"));
    item.setToolTipText(
        "Sets the display and input format for this string object to '1b:', e.g. " +
        "'aBc' renders '01100001:01000010:01100011'");
    item.setMnemonic('B');
    // A null hint makes FormatAction take the display hint from the MIB object's textual
    // convention.
    item = formatMenu.add(new FormatAction("MIB", null));
    item.setToolTipText(
        "Sets the default display and input format for this string object as " +
        "defined in the corresponding MIB module");
    item.setMnemonic('M');

    table.setPopupMenuEnabled(true);

    initCellStyles();
    try {
      initComponents();
    }
    catch (Exception e) {
      e.printStackTrace();
    }
    table.addCellDisplayListener(this);
    table.addSelectListener(this);
    table.addEditCellListener(this);
    table.addResizeCellMotionListener(new JTableColumnResizeEmulator(2));
    table.addMouseListener(this);
    refreshSpinner.addValueListener(this);
    // Range selection is what deleteSelectedRows, moveRowsUp, moveRowsDown and updateButtons read
    // back as JCCellRange objects.
    table.setSelectionPolicy(JCTable.SELECT_RANGE);
    updateButtons();
    DropTarget dt = new DropTarget(table, DnDConstants.ACTION_COPY_OR_MOVE,
                                   this);
  }

  /**
   * Target map offered in the multi-target dialog.
   */
  public void setTargets(Map<String, GenTarget> h) {
    targets = h;
  }

  /**
   * Target used by refresh and commitChanges and preselected in sendToMultipleTargets.
   */
  public void setTarget(GenTarget target) {
    genTarget = target;
  }

  /**
   * Creates the table's cell areas if needed and attaches a DropTarget to the cell area component;
   * repeated calls create no second target. Called from setData, addTrapObjects and each inserting
   * RowEdit.
   */
  private void initDropTarget()
  {
    table.getCellAreaHandler().createRequiredCellAreas();
    if (dropTarget == null) {
      dropTarget = new DropTarget(table.getCellAreaHandler().
                                  findByType(CellAreaHandler.CELL_AREA),
                                  DnDConstants.ACTION_COPY_OR_MOVE, this);
    }
  }

  /**
   * Discards the edit history that undo, redo and isChanged read.
   */
  public void resetChangeManager()
  {
    changeManager.reset();
  }

  /**
   * Resets the data source to the header labels plus one row added at the end with label 0 and
   * null values; that is the row the constructor hides, and why every array built from the model
   * has getNumRows()-1 entries.
   */
  private void initTable()
  {
    dataSource.setNumRows(0);
    dataSource.setNumColumns(TITLES.length);
    for (int i=0; i<TITLES.length; i++) {
      dataSource.setColumnLabel(i, TITLES[i]);
    }
    dataSource.addRow(Integer.MAX_VALUE, 0, null);
  }

  /**
   * Replaces the combo's choices, e.g. with MultiPDUDialog.PDU_TYPES once addTrapObjects has run.
   */
  private void updatePduTypes(String[] types)
  {
    pduTypeModel.removeAllElements();
    for (String type : types) {
      pduTypeModel.addElement(type);
    }
    pduTypeCombo.setModel(pduTypeModel);
  }

  private void setCellStyleAt(int row, int col, JCCellStyle style)
  {
    table.setCellStyle(row, col, style);
  }

  /**
   * Column 1 gets a copy of the editable blue value style with a combo editor over WIRE_SYNTAXES;
   * every other column gets valueStyle. ObjectID cells use the editor getCellEditor picks for a
   * converter built with syntax id 2. Per-row value editors are set later by refreshRow and
   * afterEditCell.
   */
  private void initCellStyles()
  {
    valueStyle = new JCCellStyle(table.getDefaultCellStyle());
    valueStyle.setEditable(true);
    valueStyle.setBackground(Color.blue);
    valueStyle.setForeground(Color.white);
    wireSyntaxStyle = new JCCellStyle(valueStyle);
    wireSyntaxStyle.setCellEditor(new JCComboBoxCellEditor(WIRE_SYNTAXES,
        WIRE_SYNTAX_IDS));
    for (int i=0; i<table.getNumColumns(); i++) {
      if (i != 1)      {
        table.setCellStyle(JCTable.ALLCELLS, i, valueStyle);
      }
      else {
        setCellStyleAt(JCTable.ALLCELLS, i, wireSyntaxStyle);
      }
      table.setCharWidth(i, columnWidths[i]);
    }
    table.setCellEditor(ObjectID.class,
                        getCellEditor(new ValueConverter(2),
                                      mibRepository));
  }

  /**
   * Reapplies the value style to column 2 with the same JCTable.ALLCELLS row argument used in initCellStyles.
   * It is called before every refresh and SET.
   */
  public void updateStyle() {
    table.setCellStyle(JCTable.ALLCELLS, 2, valueStyle);
  }

  /**
   * Maps the converter's effective syntax, through SMI.smiSyntax, to a cell editor. The integer,
   * long, big-decimal and string editors validate input through a JCValueConverter wrapping the
   * same converter; ids not listed fall to the string editor.
   */
  public static JCCellEditor getCellEditor(ValueConverter vc,
                                               MIBRepository _mibRep)
  {
    JCCellEditor editor = null;
    switch (SMI.smiSyntax(vc.getEffectiveSyntax().getSyntax()))
    {
        case 0:
        case 8:
        {
          // Enumerated syntaxes pick from named values instead of typing a number.
          if (vc.getEffectiveSyntax().hasEnums()) {
            editor = new EnumCellEditor(vc.getEffectiveSyntax().getEnumsVector());
          }
          else {
            JCIntegerCellEditor intEditor = new JCIntegerCellEditor();
            intEditor.addValidateListener(new JCValueConverter(vc));
            editor = intEditor;
          }
          break;
        }
        case 3:
        case 4:
        case 5:
        case 7:
        case 11:
        case 13: {
          JCLongCellEditor intEditor = new JCLongCellEditor();
          intEditor.addValidateListener(new JCValueConverter(vc));
          editor = intEditor;
          break;
        }

        case 6:
        {
          JCBigDecimalCellEditor stringEditor = new JCBigDecimalCellEditor();
          stringEditor.addValidateListener(new JCValueConverter(vc));
          editor = stringEditor;
          break;
        }

        case 2:
        {
          editor = new ObjectIDCellEditor(_mibRep);
          break;
        }

        case 9:
        {
          editor = new IpAddressCellEditor();
          break;
        }

        default:
        {
          JCStringCellEditor stringEditor = new JCStringCellEditor();
          stringEditor.addValidateListener(new JCValueConverter(vc));
          editor = stringEditor;
        }
    }
    return editor;
  }

  /**
   * Wires each toolbar button to its handler and builds the layout: both toolbars at the top, the
   * table in the center, the request observer at the bottom. Buttons that need a selection start
   * disabled; updateButtons sets them later.
   */
  private void initComponents() throws Exception
  {

    emptyBorder = BorderFactory.createEmptyBorder(2, 2, 2, 2);
    refreshButton.setToolTipText(
        "Send this PDU as type specified on the left to current target");
    refreshButton.setIcon(imageRefresh16);
    refreshButton.addActionListener(new ActionListener() {
      public final void actionPerformed(ActionEvent event)      {
        getPanel().refresh();
      }
    });
    addRowButton.setToolTipText("Add a row (variable) to the PDU table");
    addRowButton.setIcon(imageNew16);
    addRowButton.addActionListener(new ActionListener() {
      public final void actionPerformed(ActionEvent event)      {
        addRow();
      }
    });
    duplicateRowButton.setToolTipText("Duplicate the selected row");
    duplicateRowButton.setIcon(MIBExplorerFrame.imageCopy16);
    duplicateRowButton.addActionListener(new ActionListener() {
      public final void actionPerformed(ActionEvent event)      {
        duplicateRow();
      }
    });
    EtchedBorder etchedBorder = new EtchedBorder(EtchedBorder.RAISED,new Color(255, 255, 255),new Color(148,145,140));
    this.setLayout(mainLayout);
    topPanel.setLayout(flowLayout);
    centerPanel.setLayout(refreshLayout);
    undoButton.setToolTipText("Undo last change made to the table");
    undoButton.setIcon(imageUndo16);
    undoButton.addActionListener(new ActionListener() {
      public final void actionPerformed(ActionEvent e) {
        undo();
      }
    });
    redoButton.setIcon(imageRedo16);
    redoButton.setToolTipText("Redo last change");
    redoButton.addActionListener(new ActionListener() {
      public final void actionPerformed(ActionEvent e) {
        redo();
      }
    });

    refreshSpinner.setBorder(emptyBorder);
    refreshSpinner.setToolTipText("Periodical refresh in seconds");
    refreshSpinner.setDataProperties(MIBTablePanel.getRefreshDataProperties());
    pduTypeCombo.setBorder(emptyBorder);
    pduTypeCombo.setToolTipText("PDU Type");
    // The combo is replaced by a new instance listing NON_TRAP_PDU_TYPES with the first entry
    // selected; this instance is the one placed on the toolbar.
    pduTypeCombo = new JComboBox(MultiPDUDialog.NON_TRAP_PDU_TYPES);
    pduTypeCombo.setSelectedIndex(0);
    stopButton.setToolTipText("Suspends periodic refresh");
    stopButton.setIcon(imagePause16);
    stopButton.addActionListener(new ActionListener()
    {
      public final void actionPerformed(ActionEvent e) {
        getPanel().stopTimer();
      }
    });
    startButton.setToolTipText("Start periodic refresh");
    startButton.setIcon(imagePlay16);
    startButton.addActionListener(new ActionListener()
    {
      public final void actionPerformed(ActionEvent e) {
        MultiVariablePanel panel = getPanel();
        // Stopping first cancels any scheduled timer, so a restart leaves only one timer running.
        panel.stopTimer();
        panel.runTimer();
      }
    });
    refreshProgress.setPreferredSize(new Dimension(50, 16));
    refreshProgress.setToolTipText("Time to next periodic update in %");
    refreshLabel.setText("Refresh:");
    flowLayout.setAlignment(FlowLayout.LEFT);
    sendSetButton.setIcon(imageEdit16);
    sendSetButton.setToolTipText("Send PDU as SET request to current target");
    sendSetButton.addActionListener(new ActionListener() {
      public final void actionPerformed(ActionEvent event)      {
        MultiVariablePanel panel = getPanel();
        panel.updateStyle();
        panel.commitChanges();
      }
    });
    deleteRowButton.setIcon(imageDeleteRow16);
    deleteRowButton.setEnabled(false);
    deleteRowButton.setToolTipText(
        "Remove selected rows (variables) from PDU");
    deleteRowButton.addActionListener(new ActionListener()
    {
      public final void actionPerformed(ActionEvent e) {
        deleteSelectedRows();
      }
    });
    sendButton.setIcon(imageSendMail16);
    sendButton.setToolTipText(
        "Send PDU as GET, GETNEXT, GETBULK, SET, TRAP, or INFORM " +
        "request to a set of targets");
    sendButton.addActionListener(new ActionListener() {
      public final void actionPerformed(ActionEvent e) {
        sendToMultipleTargets();
      }
    });
    exportToggle.setIcon(imageExport16);
    exportToggle.setToolTipText(
        "Export PDU contents to a text file (and append new values"
        + " when periodically refreshed)");
    exportToggle.addItemListener(new ItemListener()
    {
      public final void itemStateChanged(ItemEvent event) {
        onExportToggled(event);
      }
    });
    moveUpButton.setIcon(imageUp16);
    moveUpButton.setEnabled(false);
    moveUpButton.setToolTipText("Move selected rows up by one");
    moveUpButton.addActionListener(new ActionListener() {
      public final void actionPerformed(ActionEvent event) {
        moveRowsUp();
      }
    });
    moveDownButton.setIcon(imageDown16);
    moveDownButton.setEnabled(false);
    moveDownButton.setToolTipText("Move selected rows down by one");
    moveDownButton.addActionListener(new ActionListener() {
      public final void actionPerformed(ActionEvent event) {
        moveRowsDown();
      }
    });
    detachButton.setIcon(imageZoomIn16);
    detachButton.setToolTipText(
        "Detach PDU from PDUs tab and show it in its own frame");
    detachButton.addActionListener(new ActionListener()
    {
      public final void actionPerformed(ActionEvent e) {
        detachPdu();
      }
    });
    attachButton.setIcon(imageZoomOut16);
    attachButton.setToolTipText("Attach PDU frame to PDUs tab");
    attachButton.addActionListener(new ActionListener()
    {
      public final void actionPerformed(ActionEvent e) {
        attachPdu();
      }
    });
    attachButton.setEnabled(false);
    this.add(topPanel, java.awt.BorderLayout.NORTH);
    topPanel.add(mainToolBar, null);
    topPanel.add(refreshToolBar, null);
    mainToolBar.add(addRowButton, null);
    mainToolBar.add(duplicateRowButton, null);
    mainToolBar.add(deleteRowButton, null);
    mainToolBar.add(moveUpButton, null);
    mainToolBar.add(moveDownButton, null);
    mainToolBar.addSeparator();
    mainToolBar.add(sendSetButton, null);
    mainToolBar.add(sendButton, null);
    mainToolBar.add(pduTypeCombo, null);
    mainToolBar.add(refreshButton, null);
    mainToolBar.addSeparator();
    mainToolBar.add(redoButton, null);
    mainToolBar.add(undoButton, null);
    mainToolBar.add(detachButton, null);
    mainToolBar.add(attachButton, null);
    mainToolBar.addSeparator();
    ToolBarUtils.setMinimumButtonSize(mainToolBar);
    refreshToolBar.add(refreshLabel, null);
    refreshToolBar.addSeparator();
    refreshToolBar.add(refreshSpinner, null);
    refreshToolBar.addSeparator();
    refreshToolBar.add(startButton, null);
    refreshToolBar.add(stopButton, null);
    refreshToolBar.addSeparator();
    refreshToolBar.add(refreshProgress, null);
    refreshToolBar.addSeparator();
    refreshToolBar.add(exportToggle, null);
    refreshToolBar.addSeparator();
    ToolBarUtils.setMinimumButtonSize(refreshToolBar);
    centerPanel.add(table,  BorderLayout.CENTER);
    this.add(requestObserver,  BorderLayout.SOUTH);
    this.add(centerPanel, java.awt.BorderLayout.CENTER);
  }

  /**
   * Fires Stopped to action listeners, cancels the timer, clears the flag and resets the progress
   * bar to 0. A RefreshTask already waiting for a response keeps waiting until onResponse
   * notifies.
   */
  public synchronized void stopTimer()
  {
    fireActionPerformed(new ActionEvent(this, ActionEvent.ACTION_FIRST, "Stopped"));
    if (refreshTimer != null) {
      refreshTimer.cancel();
    }
    periodicRefreshEnabled = false;
    refreshProgress.setValue(0);
    updateRefreshButtons();
  }

  /**
   * Runs with the panel lock held. The request is cancelled on the session first so it drops the
   * pending request. If snmpLogger.logResponse reports failure, an SNMP error status is shown, and
   * for SET the error index, which counts bindings from 1 like data rows, picks the cell to mark
   * red: index 2 marks row 2. Otherwise all rows are updated from the response in one
   * UndoableEditTransaction, so one undo reverts the whole response.
   */
  public synchronized void onResponse (ResponseEvent event) {
    try {
      snmpSession.cancel(event.getRequest(), this);
      if (!snmpLogger.logResponse(event, requestObserver)) {
        // REPORT PDUs and responses with success status are not shown as errors.
        if ((event.getResponse() != null) &&
            (event.getResponse().getType() != PDU.REPORT) &&
            (event.getResponse().getErrorStatus() != SnmpConstants.SNMP_ERROR_SUCCESS))
        {
          requestObserver.requestFinishedWithError(
              "SNMP error " +
              event.getResponse().getErrorStatusText() +
              " at index " + event.getResponse().getErrorIndex());
          PDU response = event.getResponse();
          int errorIndex;
          // The index must lie within 1..size, since SNMP uses 0 when no binding is to blame.
          if ((event.getRequest().getType() == PDU.SET) &&
              ((errorIndex = response.getErrorIndex()) > 0) &&
              (errorIndex <= response.size()))
          {
            for (int col = COL_VALUE; col <= COL_VALUE; col++) {
              JCCellStyle style = new JCCellStyle(table.getCellStyle(errorIndex, COL_VALUE));
              style.setBackground(Color.red);
              style.setForeground(Color.black);
              table.setCellStyle(errorIndex, COL_VALUE, style);
            }
            // Moves the current cell to the failing value so it is in view.
            table.traverse(errorIndex, COL_VALUE, true, true);
          }
        }
      } else {
        requestObserver.requestFinished();
        VariableBinding vb[] =
            event.getResponse().toArray();
        UndoableEditTransaction edit = new UndoableEditTransaction() {

		private static final long serialVersionUID = -3820991560419770497L;

		public final void undo() throws CannotUndoException
		{
			super.undo();
			// notify the table view of the changed data
			table.getDataView().dataChanged(new JCTableDataEvent(this,
					0, 0, 0, 0, JCTableDataEvent.RESET));
		}

		public final void redo() throws CannotRedoException
		{
			super.redo();
			// notify the table view of the changed data
			table.getDataView().dataChanged(new JCTableDataEvent(this,
					0, 0, 0, 0, JCTableDataEvent.RESET));
		}
        };

        // Binding i belongs to row i+1 because row 0 is the hidden placeholder. This holds only
        // while the response has the same binding order as the request. The row takes the OID of
        // its binding, which differs from the requested one for GETNEXT and GETBULK.
        for (int i=0; i<vb.length; i++) {
          // Each CellEdit is built before the matching setTableDataItem, so it captures what the
          // cell held before this response.
          ObjectID oid = new ObjectID(vb[i].getOid().toString());
          edit.add(new CellEdit(createCellInfo(i+1, COL_OID),
                                dataSource.getTableDataItem(i+1, COL_OID), oid, false));
          dataSource.setTableDataItem(oid, i+1, COL_OID);
          if (!vb[i].isException() && (vb[i].getVariable() != null)) {
            ValueConverter vc = (ValueConverter)dataSource.getTableDataItem(i+1, COL_VALUE_CONVERTER);
            // When the row's converter cannot hold the returned syntax, a converter derived from
            // the variable's class replaces it, e.g. a row the user typed with one syntax
            // receiving another from the agent.
            if (!vc.isSyntaxCompatible(vb[i].getVariable().getSyntax())) {
              vc = new ValueConverter(vb[i].getVariable().getClass());
            }
            CellEdit value = new  CellEdit(createCellInfo(i+1, COL_VALUE),
                                              dataSource.getTableDataItem(i+1, COL_VALUE),
                                              vb[i].getVariable(), false);
            CellEdit syntax = new CellEdit(createCellInfo(i+1, COL_SYNTAX),
                                              dataSource.getTableDataItem(i+1, COL_SYNTAX),
                                              new Integer(vc.getSMISyntax()), false);
            CellEdit converter = new CellEdit(createCellInfo(i+1, COL_VALUE_CONVERTER),
                                              dataSource.getTableDataItem(i+1, COL_VALUE_CONVERTER),
                                              vc, false);
            // Syntax, value and converter change together, so the native value matches the
            // converter that makeVBsFromModel and cellDisplay later read it with.
            dataSource.setTableDataItem(vc.getSMISyntax(), i+1, COL_SYNTAX);
            dataSource.setTableDataItem(vc.toNative(vb[i].getVariable()), i+1, COL_VALUE);
            dataSource.setTableDataItem(vc, i+1, COL_VALUE_CONVERTER);

            edit.add(syntax);
            edit.add(value);
            edit.add(converter);
          } else {
            // Exceptions and missing variables clear the value, color it orange and store the
            // syntax id derived from the binding, which cellDisplay labels via
            // ValueConverter.getExceptionString; the converter is left as it was.
            CellEdit value = new  CellEdit(createCellInfo(i+1, COL_VALUE),
                                              dataSource.getTableDataItem(i+1, COL_VALUE), null, false);
            CellEdit syntax = new CellEdit(createCellInfo(i+1, COL_SYNTAX),
                                              dataSource.getTableDataItem(i+1, COL_SYNTAX),
                                              new Integer(ValueConverter.getSmiSyntax(vb[i].getSyntax())), false);
            dataSource.setTableDataItem(null, i+1, COL_VALUE);
            for (int col = COL_VALUE; col <= COL_VALUE; col++) {
              JCCellStyle style = new JCCellStyle(table.getCellStyle(i+1, col));
              style.setBackground(Color.orange);
              style.setForeground(Color.black);
              table.setCellStyle(i+1, col, style);
            }
            dataSource.setTableDataItem(null, i+1, COL_VALUE);
            dataSource.setTableDataItem(ValueConverter.getSmiSyntax(vb[i].getSyntax()),
                                        i+1, COL_SYNTAX);
            edit.add(value);
            edit.add(syntax);
          }
        }
        // The transaction is recorded once, after all rows are filled.
        changeManager.addEdit(edit);
      }

    } catch (Exception ex) {
      ex.printStackTrace();
    }
    // Logging runs after both branches, so error responses also add a CSV line while export is on.
    if (logFile != null) {
      try {
        saveTableToFile(logFile, appendLog);
        // During periodic refresh only the first write overwrites; without it appendLog stays
        // false and each manual refresh overwrites the file again.
        if (! appendLog && isPeriodicRefreshEnabled()) {
          appendLog = true;
        }
      } catch (IOException ex1) {
        final String[] details = {"Could not write log file:", ex1.getMessage()};
        Runnable showError = new Runnable()
        {
          public final void run() {
            JOptionPane.showMessageDialog(ownerFrame, details, "Error", JOptionPane.ERROR_MESSAGE);
          }
        };
        // onResponse may run off the event thread, so the dialog is posted there when needed.
        if (!SwingUtilities.isEventDispatchThread()) {
          SwingUtilities.invokeLater(showError);
        }
        else {
          showError.run();
        }
      }
    }
    // Wakes a RefreshTask blocked in wait() on this panel so the timer continues with the next
    // cycle.
    notify();
  }

  /**
   * Commits any open cell edit so the typed value is in the model, then sends the table as one PDU
   * of the combo's type to genTarget. GET, GETNEXT and GETBULK carry only OIDs; other types, SET
   * and traps included, carry values converted by makeVBsFromModel.
   */
  public synchronized void refresh() {
    table.commitEdit(true);
    target = genTarget.getTarget();
    updateStyle();
    updateButtons();
    pdu = genTarget.makePDU();
    String pduTypeStr = (String)pduTypeCombo.getSelectedItem();
    int pduType;
    // "TRAP" is a label in the combo rather than a PDU type name, so it is mapped to the SNMPv2
    // trap type (PDU.TRAP) explicitly.
    if ("TRAP".equals(pduTypeStr)) {
      pduType = PDU.TRAP;
    }
    else {
      pduType = PDU.getTypeFromString(pduTypeStr);
    }
    // One binding per data row: a data source with 4 rows yields 3 bindings.
    VariableBinding vb[] =
        new VariableBinding[dataSource.getNumRows()-1];
    switch (pduType) {
      case PDU.GET:
      case PDU.GETNEXT:
      case PDU.GETBULK: {
        for (int i=0; i<vb.length; i++) {
          OID oid;
          Object o = dataSource.getTableDataItem(i+1, COL_OID);
          if (o != null) {
            oid = new OID(o.toString());
          }
          else {
            // A row without an OID still gets an empty OID, so binding i keeps belonging to row
            // i+1.
            oid = new OID();
          }
          vb[i] = new VariableBinding();
          vb[i].setOid(oid);
        }
        break;
      }
      default: {
        vb = makeVBsFromModel(dataSource);
        break;
      }
    }
    pdu.addAll(vb);
    if (pduType == PDU.GETBULK) {
      // One repetition asks for one successor per binding, keeping binding i aligned with row i+1
      // when onResponse writes back.
      pdu.setMaxRepetitions(1);
    }
    // The panel is the response listener, so the result arrives in onResponse.
    requestObserver.request(pduType, pdu, genTarget, target, null, this, null);
  }

  /**
   * Changes only the shown text, never the cell data. Column 0 shows the MIB object name or else
   * the repository's path suffix; column 1 the exception label or else the SMI_SYNTAX name for the
   * stored id; column 2 resolves enum names, renders Long values of syntax id 11 through
   * TimeTicks, and names ObjectID values unless displayOid is set. Label cells (row -1) and empty
   * cells keep the default text.
   */
  public void cellDisplay(JCCellDisplayEvent event)
  {
    try {
      int r = event.getRow();
      int c = event.getColumn();
      if ((r == -1) || (event.getDisplayData() == null)) return;

      String s;
      int index;
      switch (c) {
        case 0: {
          ObjectID oid = (ObjectID) event.getCellData();
          s = mibRepository.getObjectName(oid);

          if (s == null) {
            s = mibRepository.getPathSuffix(oid);
          }

          if (s != null) {
            event.setDisplayData(s);
          }
          break;
        }
        case 1: {
          index = (Integer) event.getDisplayData();
          s = ValueConverter.getExceptionString(index);
          if (s == null) {
            s = SMI.SMI_SYNTAX[index];
          }
          event.setDisplayData(s);
          break;
        }
        case 2: {
          // resolve mib enums
          ValueConverter vc = (ValueConverter)dataSource.
              getTableDataItem(r, COL_VALUE_CONVERTER);
          if ((vc != null) && (vc.getEffectiveSyntax() != null) &&
              (vc.getEffectiveSyntax().hasEnums())) {
            if (event.getDisplayData() instanceof Integer) {
              Integer val = (Integer)event.getDisplayData();
              if (val == null) break;
              MIBEnum e = vc.getEffectiveSyntax().getEnum(val);
              if (e != null) {
                event.setDisplayData(e.toString());
              }
            }
          }
          else if ((vc != null) && (vc.getSMISyntax() == 11) &&
                   (event.getCellData() instanceof Long)) {
            TimeTicks tt = new TimeTicks(((Long)event.getCellData()).longValue());
            event.setDisplayData(tt.toString());
          }
          else if (!(event.getDisplayData() instanceof ComparableIpAddress) &&
                   !displayOid &&
                   (event.getDisplayData() instanceof ObjectID) &&
                   (vc != null) && (vc.getSMISyntax() == 2)) {
            ObjectID oid = (ObjectID) event.getCellData();
            s = mibRepository.getObjectName(oid);
            if (s == null) {
              s = mibRepository.getPathSuffix(oid);
            }
            if (s != null) {
              event.setDisplayData(s);
            }
          }
          break;
        }
      }
    }
    catch (Exception ex) {
      ex.printStackTrace();
    }
  }

  /**
   * Snapshots the cell's value and style into a JCTableCellInfo; CellEdit reads only its row and
   * column back.
   */
  private JCTableCellInfo createCellInfo(int row, int col)
  {
    JCTableCellInfo ci = new JCTableCellInfo();
    ci.initialize(table, dataSource.getTableDataItem(row, col),
                  row, col, table.getCellStyle(row, col));
    return ci;
  }

  /**
   * Opens pendingEdit with the cell's value before the editor changes it, and stops periodic
   * refresh so a response cannot overwrite the cell being edited.
   */
  public void beforeEditCell(JCEditCellEvent editCellEvent)
  {
    int r = editCellEvent.getRow();
    int c = editCellEvent.getColumn();
    // No WIRE_SYNTAX_IDS entry is negative, so a negative syntax id is replaced by 1 before the
    // combo editor opens.
    if ((c == COL_SYNTAX) && (((Integer)dataSource.getTableDataItem(r, c)) < 0)) {
      dataSource.setTableDataItem(1, r, c);
    }
    pendingEdit = new CellEdit( createCellInfo(r,c),
                                dataSource.getTableDataItem(r,c), null);
    if (isPeriodicRefreshEnabled()) {
      stopTimer();
    }
  }

  public void editCell(JCEditCellEvent editCellEvent)
  {
  }

  /**
   * Completes pendingEdit with the cell's current content, records it and fires it to undoable
   * edit listeners, also for a cancelled edit. A committed syntax change also resets the row: a
   * converter for the chosen id, that converter's example value, and a value-cell editor matching
   * the syntax.
   */
  public void afterEditCell(JCEditCellEvent event)
  {
    int r = event.getRow();
    int c = event.getColumn();
    if ((!event.isCancelled()) && (c == COL_SYNTAX)) {
      int syntax = ((Integer)dataSource.getTableDataItem(r, c)).intValue();
      ValueConverter vc = new ValueConverter(syntax);
      dataSource.setTableDataItem(vc, r, COL_VALUE_CONVERTER);
      dataSource.setTableDataItem(vc.getNativeExample(), r, COL_VALUE);
      JCCellStyle style = new JCCellStyle(valueStyle);
      style.setCellEditor(MultiVariablePanel.getCellEditor(vc, mibRepository));
      setCellStyleAt(r, COL_VALUE, style);
    }
    pendingEdit.newValue = dataSource.getTableDataItem(r, c);
    changeManager.addEdit(pendingEdit);
    fireUndoableEditEvent(new UndoableEditEvent(this, pendingEdit));
    updateButtons();
  }

  protected void fireUndoableEditEvent(UndoableEditEvent event)
  {
    for (Iterator<UndoableEditListener> it = undoableEditListeners.iterator(); it.hasNext(); ) {
      UndoableEditListener listener = it.next();
      listener.undoableEditHappened(event);
    }
  }

  /**
   * Returns each data row's converter, index i holding row i+1; entries are null for rows without
   * one.
   */
  public static ValueConverter[] makeVCsFromModel(JCEditableVectorDataSource  _dataSource)
  {
    ValueConverter vc[] =
        new ValueConverter[_dataSource.getNumRows() - 1];
    for (int i=0; i<vc.length; i++) {
      vc[i] = (ValueConverter) _dataSource.getTableDataItem(i+1, COL_VALUE_CONVERTER);
    }
    return vc;
  }

  /**
   * Builds one binding per data row from the OID's string form and the value converted by the
   * row's converter, e.g. rows 1..3 give bindings 0..2. A row with no converter, or a value that
   * converts to null, sends a Null variable.
   */
  public static VariableBinding[] makeVBsFromModel(JCEditableVectorDataSource
                                                 _dataSource)
  {
    VariableBinding[] vb =
        new VariableBinding[_dataSource.getNumRows()-1];
    for (int i=0; i<vb.length; i++) {
      vb[i] = new VariableBinding();
      vb[i].setOid(new OID(_dataSource.getTableDataItem(i+1, COL_OID).toString()));
      ValueConverter vc = (ValueConverter)_dataSource.
          getTableDataItem(i+1, COL_VALUE_CONVERTER);
      Variable var = null;
      if (vc != null) {
        var = vc.fromNative(_dataSource.getTableDataItem(i+1, COL_VALUE));
      }
      if (var == null) {
        vb[i].setVariable(new Null());
      }
      else {
        vb[i].setVariable(var);
      }
    }
    return vb;
  }

  /**
   * Commits any open edit and sends the whole table as a SET to the current target; the response
   * arrives in onResponse, where an error index marks the failing row.
   */
  public void commitChanges()
  {
    table.commitEdit(true);
    target = genTarget.getTarget();
    pdu = genTarget.makePDU();
    pdu.addAll(makeVBsFromModel(dataSource));
    requestObserver.request(PDU.SET, pdu, genTarget, target, null, this, null);
  }

  /**
   * Default row: empty OID, syntax id 1, empty string and a converter for syntax id 1, so syntax
   * and converter agree from the start.
   */
  private static Vector createNewRowVector()
  {
    Vector row = new Vector(TITLES.length);
    row.addElement(new ObjectID());
    row.addElement(1);
    row.addElement(new String());
    row.addElement(new ValueConverter(1));
    return row;
  }

  /**
   * Beeps and stops if the open edit cannot be committed. Otherwise inserts a default row before
   * the first selected row, or appends when nothing is selected, renumbers labels from there and
   * records a RowEdit at the row's final index.
   */
  final void addRow() {
    if (!table.commitEdit(true)) {
      Toolkit.getDefaultToolkit().beep();
      return;
    }

    Vector newRow = createNewRowVector();
    int selRow = TableUtils.getFirstSelectedRow(table);
    if (selRow == -1) {
      selRow = Integer.MAX_VALUE;
    }
    // The label passed here is provisional; renumberRowLabels overwrites it.
    dataSource.addRow(selRow, dataSource.getNumRows(), newRow);
    if (selRow == Integer.MAX_VALUE) {
      // Resolves the append marker to the real index, e.g. with rows 0..3 present the new row
      // lands at 4 and selRow becomes 4, which RowEdit needs to undo the right row.
      selRow = dataSource.getNumRows()-1;
    }
    renumberRowLabels(selRow);
    changeManager.addEdit(new RowEdit(selRow, true, newRow));
    updateButtons();
  }

  /**
   * Inserts a copy of the first selected row right after it and selects the copy's value cell;
   * does nothing without a selection.
   */
  final void duplicateRow() {
    if (!table.commitEdit(true)) {
      Toolkit.getDefaultToolkit().beep();
      return;
    }

    Vector rowData = createNewRowVector();
    int selRow = TableUtils.getFirstSelectedRow(table);
    if (selRow == -1) return;
    // The copy gets newly constructed OID and converter objects, and its value is re-derived
    // through the new converter's fromNative and toNative.
    ObjectID oid = new ObjectID((ObjectID)dataSource.getTableDataItem(selRow, COL_OID));
    Integer synt = (Integer)dataSource.getTableDataItem(selRow, COL_SYNTAX);
    ValueConverter vc = new ValueConverter((ValueConverter)dataSource.
        getTableDataItem(selRow, COL_VALUE_CONVERTER));
    Object value = vc.toNative(vc.fromNative(dataSource.getTableDataItem(selRow, COL_VALUE)));
    rowData.set(COL_OID, oid);
    rowData.set(COL_SYNTAX, synt);
    rowData.set(COL_VALUE, value);
    rowData.set(COL_VALUE_CONVERTER, vc);
    // e.g. with rows 0..3 and row 3 selected, the copy's index 4 is past the end, so it is
    // appended instead.
    if (++selRow >= dataSource.getNumRows()) {
      selRow = Integer.MAX_VALUE;
    }
    dataSource.addRow(selRow, dataSource.getNumRows(), rowData);
    if (selRow == Integer.MAX_VALUE) {
      selRow = dataSource.getNumRows()-1;
    }
    renumberRowLabels(selRow);
    changeManager.addEdit(new RowEdit(selRow, true, rowData));
    updateButtons();
    table.setRowSelection(selRow, selRow);
    table.setCurrentCell(selRow, COL_VALUE);
  }

  /**
   * Sets each row's label to its index from startRow to the end, so labels equal indices after
   * inserts, deletes and moves.
   */
  private void renumberRowLabels(int startRow)
  {
    for (int i=startRow; i<dataSource.getNumRows(); i++) {
      dataSource.setRowLabel(i, i);
    }
  }

  public void traverse(int row, int column,
                       boolean showEditor, boolean animateCell)
  {
    table.traverse(row, column, showEditor, animateCell);
  }


  /**
   * Splits the request's bindings into two halves and sends each with the same PDU object to the
   * last target, e.g. 5 bindings give halves of 2 and 3. A Vector user object is split at the same
   * point for GETBULK; both SET halves carry the original user object. Types other than SET and
   * GETBULK send nothing.
   */
  public void resendRequest(ResponseEvent event, ResponseListener listener) {
    VariableBinding[] vb = event.getRequest().getVariableBindings().toArray(new VariableBinding[0]);
    int splitter = vb.length / 2;
    VariableBinding[][] vbs = new VariableBinding[2][];
    Vector[] userObjects = new Vector[2];
    if (event.getUserObject() instanceof Vector) {
      userObjects[0] = new Vector(splitter+1);
      userObjects[1] = new Vector(splitter+1);
      Vector uo = (Vector)event.getUserObject();
      for (int i=0; i<uo.size(); i++) {
        if (i < splitter) {
          userObjects[0].add(uo.elementAt(i));
        }
        else {
          userObjects[1].add(uo.elementAt(i));
        }
      }
    }
    vbs[0] = new VariableBinding[splitter];
    vbs[1] = new VariableBinding[vb.length - splitter];
    System.arraycopy(vb, 0, vbs[0], 0, splitter);
    System.arraycopy(vb, splitter, vbs[1], 0, vb.length-splitter);

    try {
      for (int i=0; i<2; i++) {
        // The request PDU is cleared and refilled before each half is sent.
        event.getRequest().clear();
        event.getRequest().addAll(vbs[i]);
        switch (event.getRequest().getType()) {
          case PDU.SET: {
            snmpSession.set(event.getRequest(), target,
                            event.getUserObject(), listener);
            break;
          }
          case PDU.GETBULK: {
            snmpSession.getBulk(event.getRequest(), target,
                            userObjects[i], listener);
            break;
          }
        }
      }
    }
    catch (IOException ex) {
      ex.printStackTrace();
    }
  }

  /**
   * Any open cell editor is cancelled first so it cannot commit over the restored value.
   */
  public void undo() {
    table.cancelEdit(true);
    changeManager.undo();
    updateButtons();
  }

  public void redo() {
    table.cancelEdit(true);
    changeManager.redo();
    updateButtons();
  }

  /**
   * SET needs at least one data row; delete and move need a selection; up needs the first selected
   * range to start below row 1, down needs it to end before the last row. e.g. with rows 1..4 and
   * range 2..4 selected, up is enabled and down is not.
   */
  public void updateButtons()
  {
    addRowButton.setEnabled(true);
    duplicateRowButton.setEnabled(TableUtils.getFirstSelectedRow(table) != -1);
    undoButton.setEnabled(changeManager.canUndo());
    redoButton.setEnabled(changeManager.canRedo());
    sendSetButton.setEnabled(dataSource.getNumRows() > 1);
    Collection cells = table.getSelectedCells();
    if ((cells == null) || (cells.size() == 0)) {
      deleteRowButton.setEnabled(false);
      moveUpButton.setEnabled(false);
      moveDownButton.setEnabled(false);
    }
    else {
      deleteRowButton.setEnabled(true);
      JCCellRange range = (JCCellRange)cells.iterator().next();
      TableUtils.setRangeAfterCopy(range);
      moveUpButton.setEnabled(range.start_row > 1);
      moveDownButton.setEnabled(range.end_row < dataSource.getNumRows()-1);
    }
  }

  /**
   * A spinner change cancels the timer and calls runTimer, which starts periodic refresh with the
   * new interval even if it was stopped.
   */
  public void valueChanged(JCValueEvent e)
  {
    if (e.getSource() == refreshSpinner) {
      if (refreshTimer != null) {
        refreshTimer.cancel();
      }
      runTimer();
    }
  }

  public boolean isRunning()
  {
    return isPeriodicRefreshEnabled();
  }

  /**
   * Fires Running, creates a timer and schedules a RefreshTask every interval*10*refreshStepping
   * ms. With interval 10 and stepping 5, ticks come every 500 ms and the 20th tick refreshes, one
   * refresh per 10 s. A zero interval schedules nothing and leaves periodic refresh off.
   */
  public synchronized void runTimer()
  {
    fireActionPerformed(new ActionEvent(this, ActionEvent.ACTION_FIRST, "Running"));
    refreshTimer = new Timer();
    Long interval = (Long)refreshSpinner.getValue();
    long delay = interval*10*refreshStepping;
    if (delay > 0) {
      periodicRefreshEnabled = true;
      refreshTimer.schedule(new RefreshTask(refreshStepping),
                            delay, delay);
    }
    updateRefreshButtons();
  }

  private void updateRefreshButtons()
  {
    startButton.setEnabled(!periodicRefreshEnabled);
    stopButton.setEnabled(periodicRefreshEnabled);
  }

  public void valueChanging(JCValueEvent e)
  {
  }

  /**
   * Changes the display hint of the row under the popup. The value is turned back into a Variable
   * under the old hint before the hint changes, then rendered under the new one, so the same
   * octets show in the new format.
   */
  final class FormatAction extends AbstractAction {

    private String hint;
    private MultiVariablePanel panel;

    public  FormatAction(String name, String hint) {
      super(name);
      panel = MultiVariablePanel.this;
      this.hint = hint;
    }

    public final void actionPerformed(ActionEvent p_event) {
      JCCellPosition pos = panel.table.getPopupCellPosition();
      int row = pos.row;
      ValueConverter vc = (ValueConverter)panel.dataSource.
          getTableDataItem(row, COL_VALUE_CONVERTER);
      if (vc != null) {
        // Commits any open edit so the value read next is the one being shown.
        panel.table.commitEdit(true);
        Variable v = vc.fromNative(panel.dataSource.
                              getTableDataItem(row, COL_VALUE));
        if (hint != null) {
          vc.setDisplayHint(hint);
        }
        else {
          // MIB
          MIBObjectType obj = vc.getObjectType();
          if (obj != null) {
            MIBTextualConvention tc = panel.mibRepository.getEffectiveSyntax(obj.getSyntax());
            if (tc.getDisplayHint() != null) {
              vc.setDisplayHint(MIBObject.getUnquotedString(tc.getDisplayHint()));
            }
            else {
              vc.setDisplayHint(null);
            }
          }
          else {
            vc.setDisplayHint(null);
          }
        }
        panel.dataSource.setTableDataItem(vc.toNative(v), row,
                                          MultiVariablePanel.COL_VALUE);
      }
    }
  }

  /**
   * Lets anonymous listeners and RefreshTask reach the panel; it is also the monitor RefreshTask
   * waits on.
   */
  protected MultiVariablePanel getPanel() {
    return this;
  }

  public void addUndoableEditListener(UndoableEditListener listener)
  {
    if (undoableEditListeners == null) {
      undoableEditListeners = new ArrayList<>();
    }
    undoableEditListeners.add(listener);
  }

  /**
   * Takes effect at the next runTimer, e.g. stepping 10 gives ticks of interval*100 ms and a
   * refresh every 10th tick.
   */
  public void setPeriodicRefreshStepping(int periodicRefreshStepping) {
    this.refreshStepping = periodicRefreshStepping;
  }

  public int getPeriodicRefreshStepping() {
    return this.refreshStepping;
  }

  public boolean isPeriodicRefreshEnabled() {
    return this.periodicRefreshEnabled;
  }

  public void setDisplayOID(boolean displayOID) {
    this.displayOid = displayOID;
  }

  public boolean isDisplayOID() {
    return this.displayOid;
  }

  /**
   * Accepts a MIBObject or MIBInstance from the tree. Depending on the cell hit, it either
   * replaces that cell with the dropped OID or appends a row; a notification type rebuilds the
   * table as a trap PDU. Changes are recorded in the change manager; any exception beeps and
   * rejects the drop.
   */
  public void drop(DropTargetDropEvent p_event)
  {
    try {
      p_event.acceptDrop(p_event.getDropAction());
      Point location = p_event.getLocation();
      Transferable tr = p_event.getTransferable();
      Object droppedObject;
      if (((droppedObject = tr.getTransferData(
          DraggableTreeNode.supported[0])) == null) ||
          ((droppedObject instanceof MIBObject == false) &&
           (droppedObject instanceof MIBInstance == false)))
      {
        requestObserver.setMessage("Invalid drag source!");
        p_event.dropComplete(false);
        return;
      }
      table.cancelEdit(true);

      ObjectID oid = null;
      MIBObject obj;
      ValueConverter vc = null;

      boolean isScalar = false;

      // An instance brings its own OID, converter and value, and its row is locked like a
      // scalar's.
      if (droppedObject instanceof MIBInstance) {
        MIBInstance instance = (MIBInstance)droppedObject;
        obj = instance.getObjectClass();
        oid = new ObjectID(instance.getOid().toString());
        vc = ((MIBInstance)droppedObject).getValueConverter();
        isScalar = true;
      }
      else {
        obj = (MIBObject) droppedObject;
        oid = obj.getOid();
        if (obj instanceof MIBObjectType) {
          MIBObjectType atomicObj = (MIBObjectType) obj;
          // Only columnar and scalar object types get a converter; others are added with syntax id
          // 1 and an empty value.
          if ((atomicObj.isColumnarObject() || atomicObj.isScalar())) {
            isScalar = !atomicObj.isColumnarObject();
            MIBTextualConvention tc = mibRepository.getEffectiveSyntax(atomicObj.getSyntax());
            vc = new ValueConverter(atomicObj, tc.getSyntax(), tc.getDisplayHint());
          }
        }
      }

      // Shifts the drop location by the cell area's standard offsets before XYToCell resolves the
      // cell.
      CellArea ca = table.getCellAreaHandler().findByType(CellAreaHandler.CELL_AREA);
      JCCellPosition cellPos =
          table.XYToCell(location.x + ca.getStandardOffsetX(),
                         location.y + ca.getStandardOffsetY());
      ValueConverter tableVC = (ValueConverter)table.getDataView().getTableDataItem(
          cellPos.row, MultiVariablePanel.COL_VALUE_CONVERTER);
      // Appends a row unless the drop hits a data row's OID cell whose converter has no object
      // type, or a value cell holding an ObjectID; those cases replace the cell with the dropped
      // OID. Dropping on row 0 or below the last row always appends.
      if ((cellPos.row <= 0) || (cellPos.row >= dataSource.getNumRows()) ||
          ((cellPos.column != MultiVariablePanel.COL_OID) || (tableVC.getObjectType() != null)) &&
          ((cellPos.column != MultiVariablePanel.COL_VALUE) || ((table.getDataView().getTableDataItem(cellPos.row, MultiVariablePanel.COL_VALUE) instanceof ObjectID) == false)))
      {
        Vector newRow = new Vector(TITLES.length);
        if (droppedObject instanceof MIBInstance) {
          newRow.addElement(new ObjectID(((MIBInstance)droppedObject).getOid().toString()));
          if (vc == null) {
            // Falls back to a converter derived from the instance value's class.
            vc = new ValueConverter(((MIBInstance)droppedObject).getValue().getClass());
          }
          newRow.addElement(new Integer(vc.getSMISyntax()));
          newRow.addElement(vc.toNative(((MIBInstance)droppedObject).getValue()));
          newRow.addElement(vc);
        }
        else {
          if (droppedObject instanceof MIBNotifyType) {
            // replace the rows with the SNMPv2 trap objects and set the trap OID
            dataSource.deleteRows(1, dataSource.getNumRows()-1);
            addTrapObjects(System.currentTimeMillis() - PDUTabbedPanel.applicationStart);
            MIBNotifyType notify = (MIBNotifyType) droppedObject;
            dataSource.setTableDataItem(new ObjectID(notify.getOid()),
                                        2, MultiVariablePanel.COL_VALUE);
            if (notify.hasVariables()) {
              Enumeration en = notify.getVariablesVector().elements();
              while (en.hasMoreElements()) {
                Vector varRow = new Vector(TITLES.length);
                String varName = (String)en.nextElement();
                // Variables are looked up in the notification's own module; names that do not
                // resolve to an object type are skipped.
                String moduleName = mibRepository.getModuleName(notify.getModuleID());
                MIBObject o = mibRepository.getScopedObject(moduleName, varName);
                if ((o != null) && (o instanceof MIBObjectType)) {
                  MIBObjectType ot = (MIBObjectType) o;
                  varRow.add(new ObjectID(ot.getOid()));
                  MIBTextualConvention tc = mibRepository.getEffectiveSyntax(ot.getSyntax());
                  ValueConverter varConverter = new ValueConverter(ot, tc.getSyntax(),
                                                          tc.getDisplayHint());
                  varRow.add(new Integer(varConverter.getSMISyntax()));
                  Variable var;
                  // Prefers the MIB default value, otherwise the converter's example value.
                  if ((var = ValueConverter.getDefaultValue(mibRepository,
                      varConverter.getObjectType(), varConverter.getEffectiveSyntax())) != null) {
                    varRow.addElement(varConverter.toNative(var));
                  }
                  else {
                    varRow.addElement(varConverter.getNativeExample());
                  }
                  varRow.add(varConverter);

                  dataSource.addRow(Integer.MAX_VALUE, new Integer(dataSource.getNumRows()), varRow);
                  setReadOnly(dataSource.getNumRows()-1, true);
                  refreshRow(dataSource.getNumRows()-1, false);
                  changeManager.addEdit(new RowEdit(dataSource.getNumRows()-1, true, varRow));
                }
              }
            }
            p_event.dropComplete(true);
            updateButtons();
            return;
          }
          if (isScalar) {
            // Scalars are addressed as their single instance, the object OID plus .0.
            newRow.addElement(new ObjectID(obj.getPrintableOid() + ".0"));
          }
          else {
            newRow.addElement(obj.getOid());
          }
          if (vc == null) {
            // Without a converter the row gets three cells and no converter entry;
            // makeVBsFromModel, refreshRow, cellDisplay and FormatAction handle that null.
            newRow.addElement(1);
            newRow.addElement(new String());
          }
          else {
            newRow.addElement(new Integer(vc.getSMISyntax()));
            Variable var;
            if ((var = ValueConverter.getDefaultValue(mibRepository,
                vc.getObjectType(), vc.getEffectiveSyntax())) != null) {
              newRow.addElement(vc.toNative(var));
            }
            else {
              newRow.addElement(vc.getNativeExample());
            }
            newRow.addElement(vc);
          }
        }
        dataSource.addRow(Integer.MAX_VALUE, new Integer(dataSource.getNumRows()), newRow);
        if (isScalar) {
          setReadOnly(dataSource.getNumRows()-1, true);
        }
        refreshRow(dataSource.getNumRows()-1, false);
        changeManager.addEdit(new RowEdit(dataSource.getNumRows()-1, true, newRow));
      }
      else {
        // Records a CellEdit with the previous value before writing the OID through the table's
        // data view.
        Object oldValue = table.getDataView().getTableDataItem(
            cellPos.row, cellPos.column);
        CellEdit edit = new CellEdit(createCellInfo(cellPos.row, cellPos.column),
                                     oldValue, oid);
        changeManager.addEdit(edit);
        table.getDataView().setTableDataItem(oid, cellPos.row, cellPos.column);
      }

      p_event.dropComplete(true);
      updateButtons();

    }
    catch (Exception ex) {
      Toolkit.getDefaultToolkit().beep();
      ex.printStackTrace();
      p_event.dropComplete(false);
    }
  }

  public JCTable getTable()
  {
    return table;
  }

  /**
   * Only the tree node flavor with a copy or move action is accepted; anything else is rejected on
   * entry.
   */
  public void dragEnter(DropTargetDragEvent p_event)
  {
    boolean supportedFlavor =
        p_event.isDataFlavorSupported(DraggableTreeNode.supported[0]);
    int sourceActions = p_event.getDropAction();
    if (supportedFlavor && ((sourceActions & DnDConstants.ACTION_COPY_OR_MOVE) > 0))  {
      p_event.acceptDrag(sourceActions);
    } else {
      p_event.rejectDrag();
    }
  }

  public void dragOver(DropTargetDragEvent p_event)
  {
  }

  public void dragExit(DropTargetEvent p_event)
  {
  }

  public void dropActionChanged(DropTargetDragEvent p_event)
  {
  }

  /**
   * For each selected range that starts inside the table, snapshots its rows, deletes them in one
   * call, then records one deleting RowEdit per row, lowest index first, holding its index and
   * values. Labels are renumbered from row 1 at the end.
   */
  final void deleteSelectedRows() {
    Collection cells = table.getSelectedCells();
    if (cells == null) return;
    JCCellRange[] ranges = new JCCellRange[cells.size()];
    cells.toArray(ranges);
    for (int i=0; i<ranges.length; i++) {
      TableUtils.setRangeAfterCopy(ranges[i]);
    }
    for (int i=0; i<ranges.length; i++) {
      if (ranges[i].start_row < dataSource.getNumRows()) {
        Vector rowValues = new Vector();
        for (int r=ranges[i].start_row; r <= ranges[i].end_row; r++) {
          Vector values;
          (values = new Vector()).addElement(r);
          for (int c=0; c<dataSource.getNumColumns(); c++) {
            values.addElement(dataSource.getTableDataItem(r,c));
          }
          rowValues.addElement(values);
        }
        dataSource.deleteRows(ranges[i].start_row, ranges[i].end_row-ranges[i].start_row+1);
        for (Enumeration e = rowValues.elements(); e.hasMoreElements(); ) {
          Vector values = (Vector) e.nextElement();
          Integer rowIndex = (Integer) values.firstElement();
          values.removeElementAt(0);
          changeManager.addEdit(new RowEdit(rowIndex.intValue(), false, values));
        }
      }
    }
    renumberRowLabels(1);
    updateButtons();
  }

  /**
   * Returns the live data source; setData accepts the same object.
   */
  public Object getData() {
    return dataSource;
  }

  /**
   * Installs another data source, e.g. one taken from getData: labels are reset, each data row
   * gets its value editor and rows with an object type are locked, then buttons and the drop
   * target are refreshed.
   */
  public void setData(Object data) {
    dataSource = (JCEditableVectorDataSource)data;
    dataSource.setColumnLabels(TITLES);
    table.setDataSource(dataSource);
    for (int i=1; i<dataSource.getNumRows(); i++) {
      refreshRow(i, true);
    }
    updateButtons();
    initDropTarget();
  }

  /**
   * Locks or unlocks only the OID and syntax cells; the value cell stays editable. Unlocking
   * restores the column defaults, valueStyle for the OID and wireSyntaxStyle for the syntax.
   */
  public void setReadOnly(int row, boolean readOnly) {
    for (int col = COL_OID; col <= COL_SYNTAX; col++) {
      if (readOnly) {
        JCCellStyle style = new JCCellStyle(table.getCellStyle(row, col));
        style.setEditable(false);
        style.setBackground(Color.lightGray);
        style.setForeground(Color.black);
        table.setCellStyle(row, col, style);
      }
      else {
        if (col != 1)        {
          setCellStyleAt(row, col, valueStyle);
        }
        else {
          setCellStyleAt(row, col, wireSyntaxStyle);
        }
      }
    }
  }

  /**
   * Installs a value editor matching the row's converter; with colorize, rows whose converter has
   * an object type are also locked. Rows without a converter are left as they are.
   */
  private void refreshRow(int row, boolean colorize) {
    ValueConverter vc = (ValueConverter)dataSource.getTableDataItem(row, COL_VALUE_CONVERTER);
    if (colorize) {
      if ((vc != null) && (vc.getObjectType() != null)) {
        setReadOnly(row, true);
      }
    }
    if (vc != null) {
      JCCellStyle style = new JCCellStyle(valueStyle);
      style.setCellEditor(MultiVariablePanel.getCellEditor(vc, mibRepository));
      setCellStyleAt(row, COL_VALUE, style);
    }
  }

  /**
   * Returns at once for an empty table. Otherwise a modal dialog picks targets, the current one
   * preselected, and a PDU type; a table that forms a valid trap PDU puts the type panel in trap
   * mode, otherwise the combo's type is preselected. On OK with at least one target, a non-modal
   * MultiPDUDialog sends the bindings.
   */
  final void sendToMultipleTargets() {
    VariableBinding vbs[] = makeVBsFromModel(dataSource);
    if (vbs.length == 0) return;
    SelectTargetsPanel selectPanel;
    selectPanel = new SelectTargetsPanel(targets);
    selectPanel.moveTargetL2R(genTarget);
    StandardDialog dialog;
    dialog = new StandardDialog(ownerFrame, "Send PDU To Multiple Targets", true);
    JPanel centerPanel = new JPanel(new BorderLayout());
    centerPanel.add(selectPanel, "Center");
    boolean isTrap = MultiPDUDialog.isValidTrapPDU(vbs);
    PDUTypePanel pduTypePanel = new PDUTypePanel(isTrap);
    pduTypePanel.setMaxVbs(vbs.length);
    if (!isTrap) {
      pduTypePanel.setSelectedItem(pduTypeCombo.getSelectedItem());
    }
    centerPanel.add(pduTypePanel, "South");
    dialog.setCenterPanel(centerPanel);
    dialog.setLocationRelativeTo(ownerFrame);
    dialog.setPreferredSize(com.taldatec.explorer.cfg.MIBExplorerConfig.
        getStandardDialogDimension(userConfig));
    dialog.pack();
    dialog.setVisible(true);
    if (dialog.getResult() == StandardDialog.BUTTON_OK) {
      List<GenTarget> selTargets = selectPanel.getSelectedTargets();
      if (selTargets.size() == 0) {
        JOptionPane.showMessageDialog(ownerFrame, "No targets have been selected!", "Nothing To Do", JOptionPane.ERROR_MESSAGE);
        return;
      }
      String pduTypeStr = pduTypePanel.getSelectedType();

      MultiPDUDialog resultDialog =
          new MultiPDUDialog(ownerFrame, pduTypeStr + " PDU Results", false,
                             selTargets, snmpSession, vbs,
                             MultiPDUDialog.PDU_IDS[pduTypePanel.getSelectedIndex()],
                             mibRepository, pduTypePanel.getNonRepeaters(),
                             pduTypePanel.getMaxRepetitions(),
                             userConfig);
      resultDialog.setSize(com.taldatec.explorer.cfg.MIBExplorerConfig.getStandardDialogDimension(userConfig));
      resultDialog.setLocationRelativeTo(ownerFrame);
      resultDialog.setVisible(true);
    }
  }

  /**
   * Turning export on asks for a file, adds .csv when missing and remembers its folder. For an
   * existing file, Overwrite clears appendLog, Cancel switches the toggle back off, and Append or
   * closing the dialog (answer -1) appends. A refresh then writes the first line at once, or the
   * running timer is restarted. Turning export off only clears logFile.
   */
  final void onExportToggled(ItemEvent event) {
    if (event.getStateChange() == ItemEvent.SELECTED) {
      JFileChooser fd = new JFileChooser(new File(userConfig.get("mibexplorer.LogPath", "")));
      ExampleFileFilter filter = new ExampleFileFilter();
      filter.addExtension("csv");
      filter.setDescription("Comma Separated Values");
      fd.setFileFilter(filter);
      fd.setFileSelectionMode(JFileChooser.FILES_ONLY);
      if (fd.showSaveDialog(ownerFrame) == JFileChooser.APPROVE_OPTION) {
        File f = fd.getSelectedFile();
        if (!f.getName().toUpperCase().endsWith(".CSV")) {
          f = new File(f.getParentFile(), f.getName() + ".csv");
        }
        userConfig.put("mibexplorer.LogPath", fd.getSelectedFile().getParent());
        if (f.exists()) {
          Object[] buttons = {"Overwrite", "Append", "Cancel"};
          int answer = JOptionPane.showOptionDialog(ownerFrame,
              "File already exists. Overwrite it?",
              "Log File", JOptionPane.YES_NO_CANCEL_OPTION, JOptionPane.QUESTION_MESSAGE, null, buttons, buttons[1]);
          if (answer == 2) {
            logFile = null;
            exportToggle.setSelected(false);
            return;
          }
          else if (answer == 0) {
            appendLog = false;
          }
          else {
            appendLog = true;
          }
        }
        logFile = f;
        if (!isPeriodicRefreshEnabled()) {
          refresh();
        }
        else {
          stopTimer();
          runTimer();
        }
      }
      else {
        logFile = null;
        exportToggle.setSelected(false);
      }
    }
    else {
      logFile = null;
    }
  }

  /**
   * Header line: "Time" followed by each data row's OID, all in double quotes, e.g.
   * "Time","<oid1>","<oid2>". Columns line up with later value lines only while the rows stay the
   * same.
   */
  private String buildCsvHeader() {
    StringBuffer buffer = new StringBuffer();
    buffer.append("\"Time\"");
    for (int i=1; i<dataSource.getNumRows(); i++) {
      buffer.append(",\"");
      buffer.append(dataSource.getTableDataItem(i, COL_OID));
      buffer.append('"');
    }
    buffer.append('\n');
    return buffer.toString();
  }

  /**
   * Writes the header only when truncating, then one line with the current time and each data
   * row's value in double quotes; a null value is written as null. The stream is closed in finally
   * even if a write fails.
   */
  public synchronized void saveTableToFile(File f, boolean append) throws IOException
  {
    BufferedOutputStream out = new BufferedOutputStream(new FileOutputStream(f.getPath(), append));
    try {
    if (!append) {
      out.write(buildCsvHeader().getBytes());
    }
    SimpleDateFormat timeFormat = new SimpleDateFormat(DATE_FORMAT);
    String date = timeFormat.format(new Date());
    StringBuffer buffer = new StringBuffer();
    buffer.append('"');
    buffer.append(date);
    buffer.append('"');
    for (int i=1; i<dataSource.getNumRows(); i++) {
      buffer.append(",\"");
      buffer.append(dataSource.getTableDataItem(i, COL_VALUE));
      buffer.append('"');
    }
    buffer.append('\n');
    out.write(buffer.toString().getBytes());
    out.flush();
    }
    finally {
      out.close();
    }
  }

  // inserts the SNMPv2 trap objects sysUpTime.0 (TimeTicks)
  // and snmpTrapOID.0 (OBJECT IDENTIFIER) at the top of the table
  public void addTrapObjects(long upTime) {
    {
      // Each row goes to a fixed index and is locked, so after drop has cleared the data rows the
      // trap rows are exactly rows 1 and 2.
      Vector sysUpTimeRow = new Vector(3);
      ObjectID oid = new ObjectID(SnmpConstants.sysUpTime.toString());
      sysUpTimeRow.addElement(oid);
      sysUpTimeRow.addElement(11);
      sysUpTimeRow.addElement(new Long(upTime));
      sysUpTimeRow.addElement(new ValueConverter(new MIBObjectType(oid, "sysUpTime",
          Integer.valueOf(-1)),
                                                 new MIBSyntax(SMI.SMI_SYNTAX[11], 0),
                                                 null));
      dataSource.addRow(1, 1, sysUpTimeRow);
      setReadOnly(1, true);
      renumberRowLabels(1);
    }
    {
      Vector snmpTrapOIDRow = new Vector(3);
      ObjectID oid = new ObjectID(SnmpConstants.snmpTrapOID.toString());
      snmpTrapOIDRow.addElement(oid);
      snmpTrapOIDRow.addElement(2);
      snmpTrapOIDRow.addElement(new ObjectID());
      snmpTrapOIDRow.addElement(new ValueConverter(new MIBObjectType(oid, "snmpTrapOid",
          Integer.valueOf(-1)),
                                                 new MIBSyntax(SMI.SMI_SYNTAX[2], 0),
                                                 null));
      dataSource.addRow(2, 2, snmpTrapOIDRow);
      setReadOnly(2, true);
      renumberRowLabels(2);
    }
    // The PDU type choices switch to MultiPDUDialog.PDU_TYPES once trap rows exist.
    initDropTarget();
    updatePduTypes(MultiPDUDialog.PDU_TYPES);
  }

  /**
   * Records a RowMoveEdit with moveBy -1 for each selected range not starting at row 1, so nothing
   * moves into row 0.
   */
  final void moveRowsUp() {
    Collection cells = table.getSelectedCells();
    if (cells == null) return;
    JCCellRange[] ranges = new JCCellRange[cells.size()];
    cells.toArray(ranges);
    for (int i=0; i<ranges.length; i++) {
      TableUtils.setRangeAfterCopy(ranges[i]);
    }
    for (int i=0; i<ranges.length; i++) {
      if (ranges[i].start_row > 1) {
        changeManager.addEdit(new RowMoveEdit(ranges[i].start_row, ranges[i].end_row-ranges[i].start_row+1, -1));
      }
    }
    updateButtons();
  }

  /**
   * Records a RowMoveEdit with moveBy +1 for each range not already ending at the last row.
   */
  final void moveRowsDown() {
    Collection cells = table.getSelectedCells();
    if (cells == null) return;
    JCCellRange[] ranges = new JCCellRange[cells.size()];
    cells.toArray(ranges);
    for (int i=0; i<ranges.length; i++) {
      TableUtils.setRangeAfterCopy(ranges[i]);
    }
    for (int i=0; i<ranges.length; i++) {
      if (ranges[i].end_row != dataSource.getNumRows()-1) {
        changeManager.addEdit(new RowMoveEdit(ranges[i].start_row, ranges[i].end_row-ranges[i].start_row+1, +1));
      }
    }
    updateButtons();
  }

  /**
   * A row-label click (start column -1) moves the current cell to column 0 of that row, a
   * column-label click (start row -1) to row 0 of that column; buttons then follow the new
   * selection.
   */
  public void afterSelect(JCSelectEvent event) {
    if (event.getStartColumn() == -1) {
      traverse(event.getStartRow(), 0, false, false);
    }
    if (event.getStartRow() == -1) {
      traverse(0, event.getStartColumn(), false, false);
    }
    updateButtons();
  }

  public void beforeSelect(JCSelectEvent event) {
  }

  public void select(JCSelectEvent event) {
  }

  /**
   * Binds RowMove to this table and data source and routes its renumberRows callback to
   * renumberRowLabels.
   */
  final class RowMoveEdit extends RowMove {

    private MultiVariablePanel panel;

    public RowMoveEdit(int pStartRow, int pRows, int pMoveBy) {
      super(MultiVariablePanel.this.table, dataSource, pStartRow, pRows, pMoveBy);
      panel = MultiVariablePanel.this;
    }

    protected final void renumberRows(int startRow) {
      panel.renumberRowLabels(startRow);
    }
  }

  /**
   * Advances the progress bar by step per tick; once another step would reach 100 it posts refresh
   * to the event thread and waits on the panel until onResponse notifies, then restarts from 0.
   * While it waits, the timer thread runs no further ticks.
   */
  final class RefreshTask extends TimerTask {
    private int elapsed = 0;
    private int step;
    public RefreshTask(int step) {
      this.step = step;
    }
    public final void run() {
      // e.g. step 5: elapsed climbs 5..95, and on the next tick 95+5 = 100 triggers the refresh.
      if ((elapsed + step) < 100) {
        elapsed += step;
      }
      else {
        SwingUtilities.invokeLater(new Runnable() {
          public final void run() {
            getPanel().refresh();
          }
        });
        synchronized (getPanel()) {
          try {
            getPanel().wait();
          }
          catch (InterruptedException ex) {
          }
        }
        elapsed = 0;
      }
      refreshProgress.setValue(elapsed);
    }
  }

  public void setMessage(String m) {
    requestObserver.setMessage(m);
  }

  /**
   * Any undoable change counts, including response updates recorded by onResponse.
   */
  public boolean isChanged()
  {
    return changeManager.canUndo();
  }

  /**
   * Also names both toolbars after the title; detachPdu uses it as the frame title.
   */
  public void setTitle(String title)
  {
    this.title = title;
    mainToolBar.setName("PDU Main Tool Bar of " + title);
    refreshToolBar.setName("PDU Refresh Tool Bar of " + title);
  }

  public String getTitle()
  {
    return title;
  }

  /**
   * Fires linkComponent so listeners take the panel back, then disposes the detached frame and
   * clears the reference; also runs when that frame is closed.
   */
  final void attachPdu() {
    detachButton.setEnabled(true);
    attachButton.setEnabled(false);
    fireLinkComponent(new ComponentLinkEvent(this, getPanel(), title));
    getPanel().updateButtons();
    detachedFrame.dispose();
    detachedFrame = null;
  }

  /**
   * Fires unlinkComponent so listeners release the panel, then on the event thread builds a
   * centered, non-resizable frame and moves the panel into it; closing the frame calls attachPdu.
   */
  final void detachPdu() {
    detachButton.setEnabled(false);
    attachButton.setEnabled(true);
    fireUnlinkComponent(new ComponentLinkEvent(this, this, getTitle()));
    SwingUtilities.invokeLater(new Runnable() {
      public final void run() {
        MultiVariablePanel panel = getPanel();
        StandardFrame frame = new StandardFrame();
        frame.setPreferredSize(MIBExplorerConfig.getStandardDialogDimension(userConfig));
        frame.pack();
        frame.setTitle(getTitle());
        frame.setUserConfig(userConfig);
        frame.setConfigId("multivariable.attached");
        frame.toCenter();
        panel.detachedFrame = frame;
        frame.setResizable(false);
        frame.getContentPane().add(panel, BorderLayout.CENTER);
        frame.setVisible(true);
        frame.addWindowListener(new WindowAdapter() {
          public void windowClosing(WindowEvent e) {
            attachPdu();
          }
        });
      }
    });
  }

  public synchronized void removeComponentLinkListener(ComponentLinkListener l) {
    if ((componentLinkListeners != null) && componentLinkListeners.contains(l)) {
      Vector v = (Vector) componentLinkListeners.clone();
      v.removeElement(l);
      componentLinkListeners = v;
    }
  }

  public synchronized void addComponentLinkListener(ComponentLinkListener l) {
    Vector v = componentLinkListeners == null ? new Vector(2) : (Vector) componentLinkListeners.
        clone();
    if (!v.contains(l)) {
      v.addElement(l);
      componentLinkListeners = v;
    }
  }

  protected void fireUnlinkComponent(ComponentLinkEvent e) {
    if (componentLinkListeners != null) {
      Vector listeners = componentLinkListeners;
      int count = listeners.size();
      for (int i = 0; i < count; i++) {
        ((ComponentLinkListener) listeners.elementAt(i)).unlinkComponent(e);
      }
    }
  }

  protected void fireLinkComponent(ComponentLinkEvent e) {
    if (componentLinkListeners != null) {
      Vector listeners = componentLinkListeners;
      int count = listeners.size();
      for (int i = 0; i < count; i++) {
        ((ComponentLinkListener) listeners.elementAt(i)).linkComponent(e);
      }
    }
  }

  /**
   * A click on a row label splits the row's OID into object and index through the repository and
   * fires a SELECT event for that object. Nothing is fired without an index part or for an unknown
   * object; a missing OID is treated as empty.
   */
  public void mouseClicked(MouseEvent p_event)
  {
    if (p_event.getClickCount() > 0) {
      JCCellPosition pos;
      if ((pos = table.XYToCell(p_event.getPoint().x, p_event.getPoint().y)) != null) {
        if (pos.column == -1) {
          ObjectID oid = (ObjectID)dataSource.getTableDataItem(pos.row,
              COL_OID);
          if (oid == null) oid = new ObjectID();
          try {
            Pair nameAndIndex = mibRepository.getSplittedObjectID(oid);
            if (nameAndIndex.second == null) return;
            MIBObject o = mibRepository.getObject((ObjectID)nameAndIndex.first);
            if (o == null) return;

            fireChangedMIBObject(new MIBObjectEvent(this, o, MIBObjectEvent.SELECT));
          }
          catch (Exception ex) {
            ex.printStackTrace();
          }
        }
      }
    }
  }

  public void mousePressed(MouseEvent e) {
  }

  public void mouseReleased(MouseEvent e) {
  }

  public void mouseEntered(MouseEvent e) {
  }

  public void mouseExited(MouseEvent e) {
  }

  public synchronized void removeMIBObjectListener(MIBObjectListener l) {
    if ((mibObjectListeners != null) && mibObjectListeners.contains(l)) {
      Vector v = (Vector) mibObjectListeners.clone();
      v.removeElement(l);
      mibObjectListeners = v;
    }
  }

  public synchronized void addMIBObjectListener(MIBObjectListener l) {
    Vector v = mibObjectListeners == null ? new Vector(2) : (Vector) mibObjectListeners.
        clone();
    if (!v.contains(l)) {
      v.addElement(l);
      mibObjectListeners = v;
    }
  }

  protected void fireChangedMIBObject(MIBObjectEvent e) {
    if (mibObjectListeners != null) {
      Vector listeners = mibObjectListeners;
      int count = listeners.size();
      for (int i = 0; i < count; i++) {
        ((MIBObjectListener) listeners.elementAt(i)).changedMIBObject(e);
      }
    }
  }

  public synchronized void removeActionListener(ActionListener l) {
    if ((actionListeners != null) && actionListeners.contains(l)) {
      Vector v = (Vector) actionListeners.clone();
      v.removeElement(l);
      actionListeners = v;
    }
  }

  public synchronized void addActionListener(ActionListener l) {
    Vector v = actionListeners == null ? new Vector(2) : (Vector) actionListeners.
        clone();
    if (!v.contains(l)) {
      v.addElement(l);
      actionListeners = v;
    }
  }

  protected void fireActionPerformed(ActionEvent e) {
    if (actionListeners != null) {
      Vector listeners = actionListeners;
      int count = listeners.size();
      for (int i = 0; i < count; i++) {
        ((ActionListener) listeners.elementAt(i)).actionPerformed(e);
      }
    }
  }

  /**
   * The popup's Unlock item unlocks the OID and syntax cells of every selected row.
   */
  public void actionPerformed(ActionEvent e) {
    int[] rows = TableUtils.getSelectedRows(table);
    if (e.getActionCommand().equals(ACTION_UNLOCK)) {
      for (int i = 0; i < rows.length; i++) {
        setReadOnly(rows[i], false);
      }
    }
  }

  /**
   * Only stored here for getFile.
   */
  public void setFile(File f) {
    this.file = f;
  }

  public File getFile() {
    return file;
  }

  /**
   * Undoable insert or delete of one row at rowIndex with its values. Insert edits undo by
   * deleting and redo by re-adding; delete edits do the reverse. A false return from the data
   * source becomes CannotUndoException or CannotRedoException, and re-added rows get their value
   * editor and lock back through refreshRow.
   */
  final class RowEdit extends AbstractUndoableEdit {

    private int  rowIndex;
    private boolean insert = true;
    private Vector rowValues;
    private MultiVariablePanel panel;

    public RowEdit(int index, boolean pInsert, Vector values) {
      super();
      panel = MultiVariablePanel.this;
      rowIndex = index;
      insert = pInsert;
      rowValues = values;
      // Building an insert edit also calls initDropTarget, so the drop target exists once rows are
      // added.
      if (pInsert) {
        initDropTarget();
      }
    }

    public final void undo() {
      super.undo();
      if (insert) {
        if (!dataSource.deleteRows(rowIndex, 1)) {
          throw new javax.swing.undo.CannotUndoException();
        }
        renumberRowLabels(rowIndex);
      }
      else {
        if (!dataSource.addRow(rowIndex, rowIndex, rowValues)) {
          throw new javax.swing.undo.CannotUndoException();
        }
        refreshRow(rowIndex, true);
        renumberRowLabels(rowIndex);
      }
    }

    public final void redo() {
      super.redo();
      if (insert) {
        if (!dataSource.addRow(rowIndex, rowIndex, rowValues)) {
          throw new javax.swing.undo.CannotRedoException();
        }
        refreshRow(rowIndex, true);
      }
      else {
        if (!dataSource.deleteRows(rowIndex, 1)) {
          throw new javax.swing.undo.CannotRedoException();
        }
      }
      renumberRowLabels(rowIndex);
    }
  }

  /**
   * Undoable change of one cell. For syntax-column edits built with the three-argument
   * constructor, undo and redo also rebuild the row's converter and value editor; previousSyntax
   * holds the row's value cell as it was when the edit was built, and undo puts it back.
   */
  final class CellEdit extends AbstractUndoableEdit
  {
    private JCTableCellInfo cellInfo;
    private Object oldValue;
    public  Object newValue;
    private Object previousSyntax;
    private boolean syntaxChange = true;
    private MultiVariablePanel panel;

    public CellEdit(JCTableCellInfo ci, Object oldValue, Object newValue)
    {
      super();
      panel = MultiVariablePanel.this;
      cellInfo = ci;
      this.oldValue = oldValue;
      if (ci.getColumn() == MultiVariablePanel.COL_SYNTAX)  {
        previousSyntax = dataSource.getTableDataItem(ci.getRow(), COL_VALUE);
      }
      this.newValue = newValue;
    }

    /**
     * Sets syntaxChange to false whatever is passed, so these edits restore only their own cell;
     * onResponse uses this form because it records syntax, value and converter as separate edits.
     */
    public CellEdit(JCTableCellInfo ci, Object oldValue, Object newValue, boolean syntaxChange) {
      this(ci, oldValue, newValue);
      this.syntaxChange = false;
    }
    public final void undo()
    {
      super.undo();
      if (!dataSource.setTableDataItem(oldValue, cellInfo.getRow(), cellInfo.getColumn())) {
        throw new javax.swing.undo.CannotUndoException();
      }
      if ((syntaxChange == true) && (cellInfo.getColumn() == MultiVariablePanel.COL_SYNTAX)) {
        int syntax = ((Integer)dataSource.getTableDataItem(cellInfo.getRow(),
                                                       cellInfo.getColumn())).intValue();
        ValueConverter vc = new ValueConverter(syntax);
        dataSource.setTableDataItem(vc, cellInfo.getRow(), COL_VALUE_CONVERTER);
        dataSource.setTableDataItem(previousSyntax, cellInfo.getRow(), COL_VALUE);
        JCCellStyle style = new JCCellStyle(valueStyle);
        style.setCellEditor(getCellEditor(vc, mibRepository));
        setCellStyleAt(cellInfo.getRow(), COL_VALUE, style);
      }
      // Moves the current cell to the changed cell with animation so the restored value is in
      // view.
      panel.traverse(cellInfo.getRow(), cellInfo.getColumn(), false, true);
    }

    public final void redo()
    {
      super.redo();
      if (!dataSource.setTableDataItem(newValue, cellInfo.getRow(), cellInfo.getColumn()))      {
        throw new javax.swing.undo.CannotRedoException();
      }
      if ((syntaxChange == true) && (cellInfo.getColumn() == MultiVariablePanel.COL_SYNTAX)) {
        int syntax = ((Integer)dataSource.getTableDataItem(cellInfo.getRow(),
                                                       cellInfo.getColumn())).intValue();
        ValueConverter vc = new ValueConverter(syntax);
        dataSource.setTableDataItem(vc, cellInfo.getRow(), COL_VALUE_CONVERTER);
        // Redo puts back the converter's example value; value edits made after the syntax change
        // are separate CellEdits.
        dataSource.setTableDataItem(vc.getNativeExample(), cellInfo.getRow(),
                                  MultiVariablePanel.COL_VALUE);
        JCCellStyle style = new JCCellStyle(valueStyle);
        style.setCellEditor(getCellEditor(vc, mibRepository));
        setCellStyleAt(cellInfo.getRow(), MultiVariablePanel.COL_VALUE, style);
      }
      panel.traverse(cellInfo.getRow(), cellInfo.getColumn(), false, true);
    }
  }
}
