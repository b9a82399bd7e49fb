/*
 * Shows one SNMP table, fetched from one or more targets, in a JClass table window where cells are
 * edited, rows are created, copied or destroyed, and changes are written back with SET requests. A
 * refresh starts one table walk per target, and TableWalkListener feeds the rows into the
 * MIBTableModel; the last walk to finish ends the observed request. Edits are recorded in a
 * ChangeManager, grouped per row by groupPendingChanges, sent row by row by RowCommitter and
 * optionally read back by RowVerifier, with onResponse driving each next step. View positions pass
 * through modelRowOf and modelColumnOf because transposing swaps rows and columns.
 */
package com.taldatec.explorer;

import com.taldatec.common.ChangeManager;
import com.taldatec.common.SearchReplacePanel;
import com.taldatec.common.ShuffleDialog;
import com.taldatec.common.SortLabel;
import com.taldatec.common.StandardDialog;
import com.taldatec.common.TableSorter;
import com.taldatec.util.ExampleFileFilter;
import com.taldatec.common.images.ToolBarUtils;
import com.taldatec.common.table.ColumnFilter;
import com.taldatec.common.table.JTableColumnResizeEmulator;
import com.taldatec.common.table.PopupTable;
import com.taldatec.common.table.TableUtils;
import com.taldatec.common.table.TransposableDataSource;
import com.taldatec.common.table.filter.RegexColumnFilter;
import com.taldatec.common.table.filter.ValueColumnFilter;
import com.taldatec.common.table.print.JCTableView;
import com.taldatec.common.table.print.PrintActionPanel;
import com.taldatec.common.table.print.TableFlow;
import com.taldatec.common.xls.Table2XLS;
import com.taldatec.common.xml.Table2XML;
import com.taldatec.snmp.JCValueConverter;
import com.taldatec.commons.ui.JCTablePopupFindAction;
import com.taldatec.commons.ui.PopupFindAction;
import com.taldatec.commons.ui.PopupSearchKeyListener;
import com.taldatec.explorer.cfg.ViewSettings;
import com.taldatec.explorer.editors.IndexDialog;
import com.taldatec.explorer.editors.cell.IpAddressCellEditor;
import com.taldatec.explorer.editors.cell.ObjectIDCellEditor;
import com.taldatec.explorer.filter.IndexFilterPanel;
import com.taldatec.explorer.log.SnmpLogger;
import com.taldatec.mib.IndexStruct;
import com.taldatec.mib.MIBEnum;
import com.taldatec.mib.MIBObject;
import com.taldatec.mib.MIBRepository;
import com.taldatec.mib.MIBTextualConvention;
import com.taldatec.mib.ObjectID;
import com.taldatec.mib.ObjectIDFormatException;
import com.taldatec.smiparser.SMI;
import com.taldatec.snmp.GenTarget;
import com.taldatec.snmp.ValueConverter;
import com.taldatec.snmp.types.ComparableIpAddress;
import com.taldatec.util.Regex;
import com.taldatec.util.UserConfigFile;
import com.taldatec.util.gui.ShowHtmlDialog;
import com.klg.jclass.cell.JCCellEditor;
import com.klg.jclass.cell.editors.JCBigDecimalCellEditor;
import com.klg.jclass.cell.editors.JCComboBoxCellEditor;
import com.klg.jclass.cell.editors.JCIntegerCellEditor;
import com.klg.jclass.cell.editors.JCLongCellEditor;
import com.klg.jclass.cell.editors.JCMultilineCellEditor;
import com.klg.jclass.cell.editors.JCStringCellEditor;
import com.klg.jclass.field.DataProperties;
import com.klg.jclass.field.JCInvalidInfo;
import com.klg.jclass.field.JCSpinField;
import com.klg.jclass.field.validate.JCLongValidator;
import com.klg.jclass.table.CellArea;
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
import com.klg.jclass.table.JCTraverseCellEvent;
import com.klg.jclass.table.JCTraverseCellListener;
import com.klg.jclass.table.TablePopupMenu;
import com.klg.jclass.table.data.JCVectorDataSource;
import com.klg.jclass.util.swing.JCListModel;
import com.klg.jclass.util.value.JCValueEvent;
import com.klg.jclass.util.value.JCValueListener;
import com.klg.jclass.util.value.MutableValueModel;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Image;
import java.awt.Point;
import java.awt.Toolkit;
import java.awt.datatransfer.Clipboard;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.StringSelection;
import java.awt.datatransfer.Transferable;
import java.awt.datatransfer.UnsupportedFlavorException;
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
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.awt.event.WindowEvent;
import java.io.BufferedOutputStream;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Collection;
import java.util.Date;
import java.util.Enumeration;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Set;
import java.util.Timer;
import java.util.TimerTask;
import java.util.TreeMap;
import java.util.Vector;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JProgressBar;
import javax.swing.JScrollPane;
import javax.swing.JSeparator;
import javax.swing.JTextArea;
import javax.swing.JToggleButton;
import javax.swing.JToolBar;
import javax.swing.KeyStroke;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.ToolTipManager;
import javax.swing.border.Border;
import javax.swing.border.EtchedBorder;
import javax.swing.undo.AbstractUndoableEdit;
import javax.swing.undo.CannotRedoException;
import javax.swing.undo.CannotUndoException;
import javax.swing.undo.UndoableEdit;

import org.apache.oro.text.regex.MalformedPatternException;
import org.apache.oro.text.regex.Pattern;
import org.apache.oro.text.regex.PatternCompiler;
import org.apache.oro.text.regex.PatternMatcher;
import org.apache.oro.text.regex.PatternMatcherInput;
import org.apache.oro.text.regex.Perl5Compiler;
import org.apache.oro.text.regex.Perl5Matcher;
import org.apache.oro.text.regex.Perl5Substitution;
import org.apache.oro.text.regex.Util;
import org.snmp4j.PDU;
import org.snmp4j.Session;
import org.snmp4j.Snmp;
import org.snmp4j.Target;
import org.snmp4j.event.ResponseEvent;
import org.snmp4j.event.ResponseListener;
import org.snmp4j.smi.OID;
import org.snmp4j.smi.OctetString;
import org.snmp4j.smi.TimeTicks;
import org.snmp4j.smi.Variable;
import org.snmp4j.smi.VariableBinding;
import org.snmp4j.util.DefaultPDUFactory;
import org.snmp4j.util.TableEvent;
import org.snmp4j.util.TableListener;

/**
 * This class implements a table panel which is used to display and manipulate
 * a MIBTableModel in a JClass JCTable.
 *
 * @see MIBTableModel
 *
 */
public class MIBTablePanel
        extends JFrame
        implements MIBTableModelChangeListener, RequestObserver, JCCellDisplayListener, JCEditCellListener,
        JCSelectListener, JCTraverseCellListener, JCValueListener, DropTargetListener, ActionListener,
        ResponseListener {

    /**
     * Values for toolTipType: the value tooltip shows the cell content formatted through the
     * column's converter, and the object type tooltip shows the column's effective syntax name.
     */
    public static final int TOOLTIP_OBJECTTYPE = 0;
    public static final int TOOLTIP_VALUE = 1;

    /**
     * Timestamp used in each CSV export line; the XLS variant below names the worksheet and is
     * also formatted at the start of every export.
     */
    public static final String DATE_FORMAT = "yyyy-MM-dd HH:mm:ss";
    public static final String DATE_FORMAT_XLS = "yyyy-MM-dd HHmmss";
    public static final String SUFFIX_XLS = ".XLS";
    public static final String SUFFIX_CSV = ".CSV";
    public static final String SUFFIX_XML = ".XML";

    /**
     * Copy and paste turn cells into tab-separated fields and newline-separated lines, so these
     * characters may not survive inside a copied value.
     */
    public static final char NEW_LINE_DELIM = '\n';
    public static final char TAB_DELIM = '\t';
    public static final String EMPTY_STRING = "";
    public static final String NEWLINE  = "\n";
    public static final String NULL     = "null";
    public static final String TAB      = "\t";

    /**
     * Light grey background of the non-editable index columns, set on normalStyles[0] in
     * refreshCellStyles.
     */
    public static final Color INDEX_BACKGROUND = new Color(220, 220, 220);

    /**
     * Flavor that pasteSelectionFromClipBoard asks the system clipboard for; the clipboard
     * contents must offer it or the paste only beeps.
     */
    public static final DataFlavor data_flavour = new DataFlavor(String.class, "ExcelTokenizedString");

    /**
     * Fetched again from the toolkit for every copy and paste, so this field keeps only the last
     * clipboard used.
     */
    private Clipboard            clipboard;        // used for cell selection copy and paste
    /**
     * View position of the current cell, updated by afterTraverseCell; paste writes its first
     * field here and spreads the rest right and down.
     */
    private int                  currentRow;
    private int                  currentColumn;
    /**
     * Clamped end of the selection range being copied, recalculated for every range in
     * copySelectionToClipBoard.
     */
    private int                  lastRow;
    private int                  lastColumn;
    private StringSelection      clipboardSelection; // supports Transferable

    /**
     * Ranges returned by the table's selection, normalised in place by copySelectionToClipBoard
     * before copying.
     */
    private Collection             selectedCells;
    /**
     * When true, buildGui adds the By Row check box, whose state buildBindings reads to decide
     * whether a changed row sends all writable columns.
     */
    private boolean                commitByRow;

    private BorderLayout         borderLayout = new BorderLayout();
    private JPanel               northPanel = new JPanel();
    private JPanel               southPanel = new JPanel();
    private JPanel               centerPanel = new JPanel();
    private JToolBar             tableToolBar = new JToolBar();
    private JButton              addRowButton = new JButton();
    private JButton              refreshButton = new JButton();
    private BorderLayout         southLayout = new BorderLayout();
    private JPanel               separatorPanel = new JPanel();
    private Border etchedBorder;
    private JPanel               commitPanel = new JPanel();
    private FlowLayout           commitLayout = new FlowLayout();
    private JButton              commitButton = new JButton();
    private JButton             closeButton = new JButton();
    private JCheckBox              byRowCheckBox = new JCheckBox("By Row",  false);

    /**
     * A non-null file makes every refreshFinished call export the whole table to it;
     * onExportToggled sets and clears it.
     */
    private File                 exportFile;
    private JFrame               dialogParent;
    /**
     * Holds the cell values, index columns and value converters; all reads and writes in this
     * panel use model coordinates.
     */
    private MIBTableModel        tableModel;
    private Snmp                snmpSession;
    private List<GenTarget> targets;
    private MIBRepository         repository;
    private boolean columnFilterActive;

    /**
     * One entry per index column. The column right after the index columns, at position
     * indexStructs.length, holds the target of each row.
     */
    private IndexStruct[]         indexStructs;
    private PopupTable            table;
    private TableSorter               tableSorter;
    private TransposableDataSource dataSource;
    private int maxRepetitions = 50;
    /**
     * Reset by commitChanges and raised once for every successful row SET response.
     */
    private int       committedCount = 0;
    /**
     * Sum of variable bindings in logged responses since the last refresh, shown in the observer's
     * status message.
     */
    private int       responseRowCount = 0;
    /**
     * Makes initializeTable run its first-time setup only once, although every walk end and
     * response calls it.
     */
    private boolean initialized = false;
    /**
     * First data column that receives a cell editor in refreshCellStyles; stays -1 until the
     * styles are built. New and duplicated rows place the cursor here.
     */
    private int firstEditableColumn = -1;
    /**
     * Starts true; onExportToggled sets it false when the user picks Overwrite, and
     * refreshFinished sets it back to true after the first write while periodic refresh runs.
     */
    private boolean appendToExport = true;
    /**
     * Unapplied edits keyed by row and then by OID. groupPendingChanges rebuilds it, and
     * RowCommitter receives this very map and removes each row from it once answered, so its size
     * counts rows still to go.
     */
    private TreeMap<MIBTableModelRowKey, TreeMap<ObjectID, CellEdit>> pendingByRow =
            new TreeMap<MIBTableModelRowKey, TreeMap<ObjectID, CellEdit>>();
    private JButton              undoButton = new JButton();
    /**
     * Chooses the branch taken in the table's getToolTipText; changed through the preferences
     * dialog.
     */
    private int toolTipType = TOOLTIP_VALUE;

    private boolean              showRowLabels;
    private boolean              transposed;
    private UserConfigFile       config;
    private JButton              transposeButton = new JButton();
    JToggleButton cellDeltaToggle = new JToggleButton();

    /**
     * Undo history of CellEdit and RowAddEdit objects; unapplied CellEdits in it are what a commit
     * sends.
     */
    private ChangeManager        changeManager = new ChangeManager();
    /**
     * Edit being built while a cell editor is open: beforeEditCell stores the old value and
     * afterEditCell fills in the new one.
     */
    private CellEdit             currentEdit = null;
    private JButton redoButton = new JButton();
    /**
     * Refresh period in seconds, where 0 means disabled; valueChanged restarts the timer whenever
     * its value changes.
     */
    private JCSpinField          refreshSpinner = new JCSpinField();

    /**
     * Replaced with a new Timer on every runTimer call; stopTimer only cancels it.
     */
    private Timer refreshTimer;

    private BorderLayout          refreshLayout = new BorderLayout();
    private JPanel                refreshPanel = new JPanel();
    JProgressBar                progressBar = new JProgressBar();
    private JButton               playButton = new JButton();
    private JButton copyRowButton = new JButton();
    private JButton               pauseButton = new JButton();
    /**
     * Percentage added to the progress bar per timer tick; runTimer derives the tick period from
     * it.
     */
    private int                   refreshStepping = 5;
    /**
     * Table walks of the current refresh that have not finished, one per target. Only the last
     * one ends the observed request, which would otherwise withdraw the other walks' requests.
     */
    private int walksRunning;
    /**
     * True only while a timer is scheduled with a nonzero period; editing and row status changes
     * stop the timer.
     */
    private boolean periodicRefreshEnabled = false;
    private Border buttonBorder;
    private JButton               filterButton = new JButton();
    /**
     * Index bounds passed to each table walk; null means unbounded. showFilterDialog sets them and
     * clears invalid values.
     */
    private ObjectID       indexFrom;
    private ObjectID       indexTo;
    private JLabel                filterLabel = new JLabel();
    /**
     * One converter per index column, taken from the first model columns and handed to the index
     * and filter dialogs.
     */
    private ValueConverter[]      valueConverters;
    private FlowLayout statusLayout = new FlowLayout();
    /**
     * When false, cellDisplay shows ObjectID cells as object names or path suffixes instead of
     * dotted numbers.
     */
    private boolean               displayOID = false;
    private JLabel                refreshLabel = new JLabel();
    private JButton               preferencesButton = new JButton();
    /**
     * A non-sortable table gets no TableSorter, starts transposed and cannot be switched back.
     */
    private boolean               sortable = true;
    /**
     * Kept on the panel and passed to each RowCommitter.
     */
    private int                   maxVBS;

    private JToolBar              exportToolBar = new JToolBar();
    private JButton               commitVerifyButton = new JButton();
    private JToggleButton         exportToggle = new JToggleButton();
    /**
     * Decides in onResponse whether a response counts as a success; its result chooses the error
     * branch or the data branch.
     */
    private SnmpLogger            snmpLogger;

    private BorderLayout         exportLayout = new BorderLayout();

    JMenu         formatMenu = new JMenu("String Format");
    private JMenu filterMenu = new JMenu("Filter");
    private JMenu columnWidthMenu = new JMenu("Column Widths");
    private ColumnWidthAction
                  restoreAction = new ColumnWidthAction("Restore");
    private JPanel observerPanelHolder = new JPanel();

    private RequestObserverPanel requestObserverPanel;
    /**
     * Guards onResponse, the end of each walk and saveTableToFile. RefreshTask waits on it after
     * scheduling a refresh, and the notify calls at the end of responses and walks release it.
     */
    private Object        syncLock = new Object();
    private JButton findButton = new JButton();
    private JButton findAgainButton = new JButton();
    private JButton replaceButton = new JButton();
    private PatternMatcher patternMatcher = new Perl5Matcher();
    private PatternCompiler patternCompiler = new Perl5Compiler();
    /**
     * Pattern of the last search, reused by findAgain.
     */
    private Pattern lastPattern;
    private PatternMatcherInput matcherInput;
    private JButton printButton = new JButton();
    private String  shortTitle;
    private JFrame  parentFrame;

    /**
     * Read from config: makes read-only columns editable and makes hasWritableColumns report true.
     */
    private boolean disableReadOnly;

    private MIBObject    tableObject;
    private boolean      multiLineStrings;
    /**
     * Display hint from the view settings, given to unhinted integer columns and to string columns
     * set to MIB format when the MIB defines no hint.
     */
    private String defaultDisplayFormat;

    /**
     * Each array holds a plain style at 0 and a highlighted variant at 1; refreshCellStyles
     * creates them once, lazily.
     */
    private JCCellStyle[]  normalStyles;
    private JCCellStyle[]  changedStyles;
    private JCCellStyle[]  rightAlignedStyles;
    private JCCellStyle[]  editableStyles;
    /**
     * Per model column, the plain and the highlighted style used for delta highlighting; entries
     * for index and target columns stay null.
     */
    private JCCellStyle[][] cellStyleTable;
    private boolean cellDeltaHighlighting = true;
    /**
     * False until the first refreshFinished; the model change callbacks paint no highlights before
     * that.
     */
    private boolean tableReady;

    /**
     * Builds only the widgets; no model or table exists here, so any exception from buildGui is
     * printed and the frame stays empty.
     */
    public MIBTablePanel() {
        try {
            buildGui();
        }
        catch (Exception x) {
            x.printStackTrace();
        }
    }

    public MIBTablePanel(final JFrame parent, MIBObject tableObject,
                         String title, Image icon, Snmp snmpSession,
                         List<GenTarget> targets,
            final MIBTableModel model, final MIBRepository repository,
                         int maxRepetitions, int maxVBS, boolean sortable,
                         boolean commitByRow, UserConfigFile config) {
        // The order of the steps below matters: converters and display hints are set up before the
        // table exists, the table must exist before buildGui lays it out, and the model listener
        // is attached last.
        this.tableObject = tableObject;
        this.setTitle(title);
        this.setIconImage(icon);
        this.dialogParent = this;
        this.parentFrame = parent;

        this.snmpSession = snmpSession;
        this.shortTitle = tableObject.getName();
        this.targets = targets;

        this.repository = repository;
        snmpLogger = new SnmpLogger(repository);
        this.config = config;
        indexStructs = model.getIndexStruct();
        this.tableModel = model;
        this.maxRepetitions = maxRepetitions;
        this.maxVBS = maxVBS;
        this.commitByRow = commitByRow;
        this.sortable = sortable;

        defaultDisplayFormat = ViewSettings.getDisplayFormat(config);
        // Cancelling from the observer panel ends in refreshFinished, so repainting is enabled
        // again and the export still runs after a stopped request.
        requestObserverPanel =
                new RequestObserverPanel(snmpSession) {
                    public final void stopped() {
                        MIBTablePanel.this.refreshFinished();
                    }
                };

        // Only the index columns need converters here; they are the first indexStructs.length
        // model columns.
        valueConverters = new JCValueConverter[indexStructs.length];
        for (int i = 0; i<indexStructs.length; i++) {
            valueConverters[i] = tableModel.getValueConverter(i);
        }

        // Must run before the table is built so that unhinted integer columns are shown with the
        // configured format from the first paint.
        applyDisplayFormat(defaultDisplayFormat);

        table = new PopupTable() {
            @Override
            public void processKeyEvent(KeyEvent event) {
                // Delete destroys and Insert creates the selected rows through their RowStatus
                // column. Ctrl+Insert is tested before plain Insert, because the plain test would
                // also catch it.
                if (event.getKeyCode() == KeyEvent.VK_DELETE) {
                    MIBTablePanel.this.destroySelectedRows();
                }
                else if ((event.isControlDown()) &&
                        (event.getKeyCode() == KeyEvent.VK_INSERT)) {
                    MIBTablePanel.this.createWaitSelectedRows();
                }
                else if (event.getKeyCode() == KeyEvent.VK_INSERT) {
                    MIBTablePanel.this.createSelectedRows();
                }
                else {
                    super.processKeyEvent(event);
                }
            }

            // Refuses the popup outside any model column, and enables the String Format menu only
            // for columns whose effective syntax SMI.isString accepts.
            @Override
            public boolean isPopupAllowed(int x, int y) {
                super.getPopupMenu();
                JCCellPosition pos = MIBTablePanel.this.table.XYToCell(x, y);
                int modelCol = modelColumnOf(pos.row, pos.column);
                if (modelCol < 0) {
                    return false;
                }
                ValueConverter valueConverter = tableModel.getValueConverter(modelCol);
                if ((valueConverter != null) &&
                        SMI.isString(valueConverter.getEffectiveSyntax().getSyntax())) {
                    MIBTablePanel.this.formatMenu.setEnabled(true);
                }
                else {
                    MIBTablePanel.this.formatMenu.setEnabled(false);
                }
                return true;
            }

            @Override
            public String getToolTipText(MouseEvent event) {
                // Row -1 is the column label row: a filtered column label shows its filter. Other
                // negative positions get no tooltip.
                JCCellPosition pos = XYToCell(event.getX(), event.getY());
                if (pos.row == -1) {
                    Object label = tableModel.getTableColumnLabel(pos.column);
                    if ((label instanceof SortLabel) && (((SortLabel) label).getFilter() != null) ) {
                        return "Filtered by: " + ((SortLabel) label).getFilter().toString();
                    }
                }
                else if (pos.column < 0 || pos.row < 0) {
                    return null;
                }
                int row = modelRowOf(pos.row, pos.column);
                int col = modelColumnOf(pos.row, pos.column);
                switch (MIBTablePanel.this.getToolTipType()) {
                    case MIBTablePanel.TOOLTIP_VALUE :
                        Object value = tableModel.getTableDataItem(row,
                                col);
                        if (value == null) {
                            return null;
                        }
                        ValueConverter valueConverter =
                                tableModel.getValueConverter(col);
                        if (valueConverter != null) {
                            // Unhinted integer values are converted back to an SNMP variable; an
                            // OctetString result is shown in printable form.
                            if (isUnhintedInteger(valueConverter)) {
                                Variable var = valueConverter.fromNative(value);
                                if ((var != null) && (var instanceof OctetString)) {
                                    return ValueConverter.
                                            getPrintableString((OctetString) var);
                                }
                                else {
                                    return value.toString();
                                }
                            }
                            else if (valueConverter.
                                    getEffectiveSyntax().getSyntax().equals(SMI.SMI_SYNTAX[12])) {
                                Variable var = valueConverter.fromNative(value);
                                if (var == null) {
                                    return value.toString();
                                }
                                if (var instanceof OctetString) {
                                    String bitString =
                                            valueConverter.getEffectiveSyntax().getBitsEnum(
                                                    ((OctetString)var).getValue());
                                    if (bitString != null) {
                                        return bitString;
                                    }
                                }
                            }
                        }
                        return value.toString();
                    case MIBTablePanel.TOOLTIP_OBJECTTYPE :
                        // Shows the effective syntax name of the column instead of its value.
                        valueConverter = tableModel.getValueConverter(col);
                        if (valueConverter == null) {
                            return null;
                        }
                        return valueConverter.getEffectiveSyntax().getSyntax();
                }
                return null;
            }
        };


        // Read before the styles are built, because refreshCellStyles and hasWritableColumns
        // depend on it.
        disableReadOnly = config.getBoolean("mibexplorer.SetReadonly", false);

        table.setPopupMenuEnabled(true);
        // Popup items added with addItem send their label as action command to actionPerformed;
        // the submenus use their own Action classes.
        TablePopupMenu popup = table.getPopupMenu();
        popup.add(filterMenu);
        filterMenu.setMnemonic('F');
        popup.addItem("Description", this);
        popup.addItem("Syntax", this);
        popup.add(columnWidthMenu);
        columnWidthMenu.setMnemonic('C');
        popup.add(new JSeparator());
        popup.addItem("Copy...", this);

        popup.add(new JSeparator());
        popup.add(formatMenu);
        formatMenu.setMnemonic('S');

        JMenuItem mi = filterMenu.add(new FilterAction("Auto-Filter..."));
        mi.setToolTipText("Filter rows by a single value of this column");
        mi.setMnemonic('A');
        mi = filterMenu.add(new FilterAction("Regex-Filter..."));
        mi.setToolTipText("Filter rows by a regular expression on this columns values");
        mi.setMnemonic('R');
        mi = filterMenu.add(new FilterAction("Disable"));
        mi.setToolTipText("Disable this column filter");
        mi.setMnemonic('D');
        filterMenu.add(new JSeparator());
        mi = filterMenu.add(new FilterAction("No Filters"));
        mi.setToolTipText("Disable any column filters");
        mi.setMnemonic('N');

        // Each entry is a display hint applied to the whole column by FormatAction; the MIB entry
        // passes null so the hint comes from the MIB definition.
        mi = formatMenu.add(new FormatAction("ASCII", "255a"));
        mi.setToolTipText("Sets the display and input format for this string object to " +
                "'255a', e.g. 'aBc' renders 'aBc'");
        mi.setMnemonic('A');
        mi = formatMenu.add(new FormatAction("Decimal", "1d."));
        mi.setToolTipText("Sets the display and input format for this string object to " +
                "'1d.', e.g. 'aBc' renders '97.66.99'");
        mi.setMnemonic('D');
        mi = formatMenu.add(new FormatAction("Hexadecimal", "1x:"));
        mi.setToolTipText("Sets the display and input format for this string object to " +
                "'1x:', e.g. 'aBc' renders '61:42:63'");
        mi.setMnemonic('H');
        mi = formatMenu.add(new FormatAction("Octal", "1o:"));
        mi.setToolTipText("Sets the display and input format for this string object to " +
                "'1o:', e.g. 'aBc' renders '141:102:143'");
        mi.setMnemonic('O');
        mi = formatMenu.add(new FormatAction("Binary", "1b:"));
        mi.setToolTipText("Sets the display and input format for this string object to " +
                "'1b:', e.g. 'aBc' renders '01100001:01000010:01100011'");
        mi.setMnemonic('B');
        mi = formatMenu.add(new FormatAction("MIB",
                null));
        mi.setToolTipText("Sets the default display and input format for this string object as " +
                "defined in the corresponding MIB module");
        mi.setMnemonic('M');
        formatMenu.add(new JSeparator());
        mi = formatMenu.add(new MultiLineToggleAction("Multi-Line"));
        mi.setToolTipText("Toggles between the default single line cell editors and a multi-line cell editors");
        mi.setMnemonic('L');

        mi = columnWidthMenu.add(new ColumnWidthAction("Save"));
        mi.setToolTipText("Save current column withs for this table MIB object");
        mi.setMnemonic('S');
        mi = columnWidthMenu.add(restoreAction);
        mi.setToolTipText("Restore last saved column withs for this table MIB object");
        mi.setMnemonic('R');
        filterMenu.add(new JSeparator());
        mi = columnWidthMenu.add(new ColumnWidthAction("Reset"));
        mi.setToolTipText("Reset stored column withs for this table MIB object to defaults");
        mi.setMnemonic('t');

        // Swing only asks getToolTipText for components registered with the shared ToolTipManager.
        ToolTipManager.sharedInstance().registerComponent(table);
        table.setColumnLabelDisplay(true);
        table.setRowLabelDisplay(false);

        // The data source lets the same model be shown transposed; the frozen columns keep the
        // index columns in view while scrolling sideways.
        dataSource = new TransposableDataSource(tableModel);
        table.setDataSource(dataSource);
        table.setFrozenColumns(model.getIndexColumnCount());
        table.setVisibleColumns(
                tableModel.getNumColumns());
        table.setVisibleRows(20);
        table.setAllowCellResize(4);
        table.setVariableEstimateCount(15);
        table.setPixelHeight(JCTable.ALLCELLS,
                config.getInteger("table.rows.pixel.height", 22));

        table.setIgnoreContainerSize(true);
        table.setResizeEven(false);

        table.setAutoScroll(3);

        // Variable estimates let the table size each column from its content until saved widths
        // are restored.
        for (int i = 0; i<model.getNumColumns(); i++) {
            table.setPixelWidth(i, JCTable.VARIABLE_ESTIMATE);
        }
        cellDeltaHighlighting = config.getBoolean("mibexplorer.table.cellDeltaHighlighting",
                true);

        try {
            buildGui();
        }
        catch (Exception x) {
            x.printStackTrace();
        }

        // Listeners
        table.addCellDisplayListener(this);
        table.addSelectListener(this);
        table.addEditCellListener(this);
        table.addTraverseCellListener(this);
        table.addResizeCellMotionListener(
                new JTableColumnResizeEmulator(0));
        refreshSpinner.addValueListener(this);
        if (!sortable) {
            transposeButton.setEnabled(false);
        }

        updateButtons();
        commitButton.setEnabled(false);
        commitVerifyButton.setEnabled(false);
        // initializeTable runs while the model holds rows, and because of the initialized flag its
        // one-time setup (sorter, styles, packing, timer, drop target) is not repeated by the
        // later calls after each refresh.
        tableModel.setNumRows(11);
        initializeTable();

        tableModel.setNumRows(0);

        // Rows added at Integer.MAX_VALUE are appended; rowUpdated maps that position to the last
        // model row.
        tableModel.addExpressionRow(Integer.MAX_VALUE, null);

        // copy and paste shortcuts
        KeyStroke copy = KeyStroke.getKeyStroke(KeyEvent.VK_C, KeyEvent.CTRL_MASK,
                false);
        KeyStroke paste = KeyStroke.getKeyStroke(KeyEvent.VK_V, KeyEvent.CTRL_MASK,
                false);
        table.registerKeyboardAction(this, "copy", copy, JComponent.WHEN_FOCUSED);
        table.registerKeyboardAction(this, "paste", paste, JComponent.WHEN_FOCUSED);

        // Saved widths are detected by a stored value for column 0, see hasSavedColumnWidths.
        if (hasSavedColumnWidths()) {
            restoreColumnWidths();
        }
        updateRestoreState();
        // Attached last, so model callbacks such as cellChanged reach a fully built panel.
        tableModel.setChangeListener(this);
    }

    /**
     * True when the effective syntax is SMI.SMI_SYNTAX[1] and the converter has no display hint; a
     * null converter or syntax gives false.
     */
    private static boolean isUnhintedInteger(ValueConverter valueConverter) {
        if (valueConverter != null && valueConverter.getEffectiveSyntax() != null) {
            String syntax = valueConverter.getEffectiveSyntax().getSyntax();
            if (SMI.SMI_SYNTAX[1].equals(syntax) && valueConverter.getDisplayHint() == null) {
                return true;
            }
        }
        return false;
    }

    /**
     * Gives every unhinted integer column the given hint; columns with a hint or without a
     * converter are left alone.
     */
    private void applyDisplayFormat(String defaultDisplayFormat) {
        for (int i = 0; i < tableModel.getNumColumns(); i++) {
            ValueConverter valueConverter = tableModel.getValueConverter(i);
            if (valueConverter != null && isUnhintedInteger(valueConverter)) {
                valueConverter.setDisplayHint(defaultDisplayFormat);
            }
        }
    }

    /**
     * Keys are the table object's name under the column width prefix; columns without a stored
     * value fall back to a variable estimate.
     */
    private void restoreColumnWidths() {
        table.restoreColumnWidths(config, "mibexplorer.table.colWidth." + this.tableObject.getName() +
                ".", JCTable.VARIABLE_ESTIMATE);
    }

    /**
     * A nonzero integer under prefix plus "0", e.g. "mibexplorer.table.colWidth.ifTable.0" for a
     * table named ifTable, counts as proof that widths were saved.
     */
    private boolean hasSavedColumnWidths() {
        return (config.getInteger("mibexplorer.table.colWidth." + this.tableObject.getName() +
                ".0", 0) != 0);
    }

    /**
     * The numeric value is written to the RowStatus column only if that column's enum for it
     * carries the label given here.
     */
    public void createSelectedRows() {
        applyRowStatus("createAndGo", 4);
    }

    public void createWaitSelectedRows() {
        applyRowStatus("createAndWait", 5);
    }

    /**
     * Finds the first column whose object type syntax is "RowStatus", has enums, has SMI syntax 0
     * and names the value with stateName. With no such column nothing changes. Otherwise every
     * selected row gets the value as a pending CellEdit that a commit sends.
     */
    private void applyRowStatus(final String stateName, final int value) {
        int rowStatusColumn = -1;
        String valueString = "" + value;
        for (int i = 0; i < tableModel.getNumColumns(); i++) {
            ValueConverter valueConverter = tableModel.getValueConverter(i);
            if ((valueConverter != null) && ("RowStatus".equals(valueConverter.
                    getObjectType().getSyntax().getSyntax())) &&
                    valueConverter.getEffectiveSyntax().hasEnums()) {
                if (valueConverter.getSMISyntax() == 0) {
                    MIBEnum e = valueConverter.getEffectiveSyntax().getEnum(value);
                    if ((e != null) && stateName.equals(e.getLabel())) {
                        rowStatusColumn = i;
                        break;
                    }
                }
            }
        }
        if (rowStatusColumn < 0) {
            return;
        }
        // Periodic refresh is stopped because refresh resets the change manager and would drop
        // these edits.
        int[] rows = TableUtils.getSelectedRows(table);
        if (isPeriodicRefreshEnabled()) {
            stopTimer();
        }
        for (int i = 0; i < rows.length; i++) {
            OID objectID = tableModel.getOidOf(rows[i], rowStatusColumn);
            Integer newValue = value;
            JCTableCellInfo cellInfo = getCellInfo(objectID, tableModel.getTarget(rows[i]));
            currentEdit = new CellEdit(cellInfo,
                    tableModel.getTableDataItem(rows[i], rowStatusColumn),
                    newValue, objectID);
            // Rows already holding the value get no edit, so no SET is queued for them.
            if (currentEdit.oldValue == null ||
                    !currentEdit.oldValue.equals(currentEdit.newValue)) {
                tableModel.setTableDataItem(newValue, rows[i], rowStatusColumn);
                changeManager.addEdit(currentEdit);
            }
        }

        updateButtons();
    }

    public void destroySelectedRows() {
        applyRowStatus("destroy", 6);
    }

    /**
     * Builds the spinner model: seconds between 0 and 31536000, a pick list from disabled to
     * hourly with labels, a starting value of 0, and invalid input restored to the previous value.
     */
    public static DataProperties getRefreshDataProperties() {
        return new DataProperties(
                new JCLongValidator(
                        null,
                        new Long("0"),
                        new Long("31536000"),
                        new JCListModel(new Long[]{
                                new Long("0"),
                                new Long("15"),
                                new Long("30"),
                                new Long("60"),
                                new Long("900"),
                                new Long("3600")}),
                        false,
                        new String[]{"disabled", "every 15s", "every 30s",
                                                 "every min", "every 15min", "every hour"},
                        new Long("10"),
                        "#,##0.###;-#,##0.###",
                        false,
                        false,
                        false,
                        null,
                        new Long("0")),
                new MutableValueModel(Long.class, new Long("0")),
                        new JCInvalidInfo(true,
                                JCInvalidInfo.RESTORE_PREVIOUS,
                                new Color(0, 0, 0, 255),
                                new Color(255, 255, 255, 255)));
    }

    /**
     * Dispatches the keyboard shortcuts and the popup items by their action command; popup
     * commands work on the model column under the popup position.
     */
    public void actionPerformed(ActionEvent actionEvent) {
        String action = actionEvent.getActionCommand();
        if (action.equals("copy")) {
            copySelectionToClipBoard();
        }
        else if (action.equals("paste")) {
            pasteSelectionFromClipBoard();
        }
        else if (action.equals("Description")) {
            // Beeps and returns when the column has no converter, as the index-less target column
            // may not have one.
            JCCellPosition cell = table.getPopupCellPosition();
            int col = modelColumnOf(cell.row, cell.column);
            ValueConverter valueConverter = tableModel.getValueConverter(col);
            if (valueConverter == null) {
                Toolkit.getDefaultToolkit().beep();
                return;
            }
            JOptionPane.showMessageDialog(this,
                    valueConverter.getObjectType().getDescription(),
                    "Description of " + valueConverter.getObjectType().getName(),
                    JOptionPane.INFORMATION_MESSAGE);
        }
        else if (action.equals("Syntax")) {
            JCCellPosition cell = table.getPopupCellPosition();
            int col = modelColumnOf(cell.row, cell.column);
            ValueConverter valueConverter = tableModel.getValueConverter(col);
            if (valueConverter == null) {
                Toolkit.getDefaultToolkit().beep();
                return;
            }
            // Renders the effective syntax as plain SMI text with tabs replaced, inside a
            // read-only scrolled text area.
            String desc = ShowHtmlDialog.replaceTabs(
                    valueConverter.getEffectiveSyntax().
                            toSMI(MIBObject.SMI_PLAIN, repository, null, NEWLINE));
            JTextArea textArea = new JTextArea(desc);
            textArea.setEditable(false);
            textArea.setCaretPosition(0);
            JScrollPane scrollPane = new JScrollPane();
            scrollPane.getViewport().add(textArea);
            JOptionPane.showMessageDialog(this,
                    scrollPane,
                    "Syntax of " + valueConverter.getObjectType().getName(),
                    JOptionPane.INFORMATION_MESSAGE);
        }
        else if (action.equals("Copy...")) {
            // Copies the writable values of the popup row onto rows the user picks in a shuffle
            // dialog; row -1 means the popup was opened outside any row.
            JCCellPosition cell = table.getPopupCellPosition();
            int row = modelRowOf(cell.row, cell.column);
            if (row < 0) {
                JOptionPane.showMessageDialog(this, "Please select a row to copy",
                        "No Row Selection", JOptionPane.INFORMATION_MESSAGE);
                return;
            }
            MIBTableModelRowKey rowKey = tableModel.getIndexOf(row);
            JCVectorDataSource leftData = new JCVectorDataSource();
            leftData.setNumColumns(
                    tableModel.getIndexColumnCount());
            leftData.setNumRows(0);
            for (int i = 0; i < tableModel.getIndexColumnCount(); i++) {
                leftData.setColumnLabel(i, tableModel.getColumnLabels().get(i));
            }
            // The left list shows every other row by its index columns; the model row number i
            // travels with each entry as its row label and is read back after the dialog.
            for (int i=0; i < tableModel.getNumDataRows(); i++) {
                if (row != i) {
                    Vector rowVector =
                            new Vector(tableModel.getIndexColumnCount());
                    for (int j = 0; j < tableModel.getIndexColumnCount(); j++) {
                        rowVector.add(tableModel.getTableDataItem(i, j));
                    }
                    leftData.addRow(Integer.MAX_VALUE, i, rowVector);
                }
            }

            // The right list starts empty with the same index column labels; the dialog moves
            // chosen rows into it.
            JCVectorDataSource rightData = new JCVectorDataSource();
            rightData.setNumColumns(
                    tableModel.getIndexColumnCount());
            rightData.setNumRows(0);
            for (int i = 0; i < tableModel.getIndexColumnCount(); i++) {
                rightData.setColumnLabel(i, tableModel.getColumnLabels().get(i));
            }

            ShuffleDialog shuffleDialog =
                    new ShuffleDialog(dialogParent,
                                      "Choose Target(s) for " + rowKey,
                                      true, leftData, rightData);
            // Typing in the left list searches it through the popup find action.
            JCTablePopupFindAction findAction = new JCTablePopupFindAction(false);
            PopupFindAction.installActions(
                    shuffleDialog.getLeftTable(),
                    new Action[] { findAction });
            shuffleDialog.getLeftTable().addKeyListener(
                    new PopupSearchKeyListener(findAction));

            shuffleDialog.setLeftTitle("Available Targets");
            shuffleDialog.setRightTitle("Selected Targets");
            shuffleDialog.setLocationRelativeTo(this);
            shuffleDialog.setVisible(true);
            // Each chosen row gets the source row's value in every writable column, recorded as a
            // CellEdit, so a later commit sends it and undo can revert it.
            if (shuffleDialog.getResult() == StandardDialog.BUTTON_OK) {
                rightData = shuffleDialog.getRightData();
                for (int i=0; i<rightData.getNumRows(); i++) {
                    int rowIndex = ((Integer) rightData.getTableRowLabel(i)).intValue();
                    for (int col = tableModel.getIndexColumnCount(); col < tableModel.getNumColumns(); col++) {
                        MIBObject columnObject = tableModel.getColumnObject(col);
                        if (SMI.isWritable(columnObject.getAccess())) {
                            JCTableCellInfo cellInfo = cellInfoAt(rowIndex, col);
                            OID objectID = tableModel.getOidOf(rowIndex, col);
                            CellEdit edit = new CellEdit(cellInfo,
                                    tableModel.getTableDataItem(
                                            rowIndex, col),
                                    tableModel.getTableDataItem(row,
                                            col), objectID);
                            tableModel.setTableDataItem(edit.newValue,
                                    rowIndex, col);
                            changeManager.addEdit(edit);
                        }
                    }
                }
                updateButtons();
            }
        }
    }

    /**
     * Builds tab-separated text from every selected range and puts it on the system clipboard. A
     * NullPointerException during copying only beeps.
     */
    public void copySelectionToClipBoard() {
        StringBuffer tabbedText = new StringBuffer();
        try {
            selectedCells = table.getSelectedCells();
            for (Iterator it = selectedCells.iterator(); it.hasNext();) {
                JCCellRange element = (JCCellRange) it.next();

                // A start of -1 comes from clicking a label, which selects a whole row or column;
                // copying starts at 0 then.
                if (element.start_row == -1) {
                    element.start_row = 0;
                }
                if (element.start_column == -1) {
                    element.start_column = 0;
                }
                // Dragging up or left gives reversed ranges; swapping makes the loops run forward.
                if (element.start_row > element.end_row) {
                    int tmp = element.start_row;
                    element.start_row = element.end_row;
                    element.end_row = tmp;
                }
                if (element.start_column > element.end_column) {
                    int tmp = element.start_column;
                    element.start_column = element.end_column;
                    element.end_column = tmp;
                }
                lastRow = element.end_row;
                lastColumn = element.end_column;
                // Clamps ranges reaching past the table, e.g. end row 500 in a 20-row model
                // becomes row 19.
                if (lastRow > tableModel.getNumRows()) {
                    lastRow = tableModel.getNumRows() - 1;
                }
                if (lastColumn > tableModel.getNumColumns()) {
                    lastColumn = tableModel.getNumColumns() - 1;
                }
                for (int row = element.start_row; row <= lastRow; row++) {
                    for (int col = element.start_column; col <= lastColumn; col++) {
                        // Reads through the data view, so a transposed table is copied as it is
                        // displayed.
                        Object obj = table.getDataView().getObject(row, col);
                        String rv;
                        if (obj == null) {
                            rv = EMPTY_STRING;
                        }
                        else {
                            // replace tabs and new lines
                            String s = obj.toString().replace(TAB_DELIM, ' ');
                            rv = s.replace(NEW_LINE_DELIM, ' ');
                        }
                        if (rv != NULL) {
                            tabbedText.append(rv);
                            // Tab
                            if (col < lastColumn) {
                                tabbedText.append(TAB);
                            }
                            // New Line
                            if (col == lastColumn) {
                                tabbedText.append(NEWLINE);
                            }
                        }
                    } // for column
                }// for row
            }// for element

            clipboardSelection = new StringSelection(tabbedText.toString());
            clipboard = Toolkit.getDefaultToolkit().getSystemClipboard();
            clipboard.setContents(clipboardSelection, clipboardSelection);
        }
        catch (NullPointerException npe) {
            Toolkit.getDefaultToolkit().beep();
        }
        clipboardSelection = null;  // releasing reference;
    }

    public void pasteSelectionFromClipBoard() {
        // Pastes tab-separated lines starting at the current cell. Fields landing outside the
        // model, in an index column or on a non-editable cell are skipped.
        clipboard = Toolkit.getDefaultToolkit().getSystemClipboard();
        String s = null;
        Transferable contents = clipboard.getContents(this);
        if (contents == null) {
            Toolkit.getDefaultToolkit().beep();
            return;
        }
        try {
            // Only the special string flavor is accepted; any other content beeps and pastes
            // nothing.
            s = (String) contents.getTransferData(data_flavour);
        }
        catch (UnsupportedFlavorException ufe) {
            Toolkit.getDefaultToolkit().beep();
            return;
        }
        catch (IOException ioe) {
        }

        // A trailing newline gives no empty last line, e.g. "1\t2\n3\t4\n" gives two lines.
        Vector lines = splitDelimited(s, NEW_LINE_DELIM);
        for (int i = 0; i < lines.size(); i++) {
            // The extra tab keeps a trailing empty field: "a\t" plus a tab splits into "a" and "",
            // while "a\t" alone would give only "a".
            Vector fields = splitDelimited( (String) lines.elementAt(i) + TAB, TAB_DELIM);
            for (int j = 0; j < fields.size(); j++) {
                // Targets are computed from the current cell plus the field offset, e.g. pasting
                // "1\t2\n3\t4" at (5,3) fills (5,3), (5,4), (6,3) and (6,4).
                if (modelRowOf(currentRow + i, currentColumn + j) <=
                        tableModel.getNumDataRows() - 1 &&
                        modelColumnOf(currentRow + i, currentColumn + j) <=
                        tableModel.getNumColumns() - 1 &&
                        currentColumn + j >= tableModel.getIndexColumnCount() &&
                        table.getCellStyle(currentRow + i, currentColumn + j).
                        isEditable()) {
                    ValueConverter valueConverter =
                            tableModel.getValueConverter(modelColumnOf(currentRow + i,
                            currentColumn + j));
                    // A field the column converter cannot parse yields null and is skipped without
                    // a message.
                    Variable value = valueConverter.fromString((String) fields.elementAt(j));
                    if (value != null) {
                        Object obj = valueConverter.toNative(value);
                        int row = modelRowOf(currentRow + i, currentColumn + j);
                        int col = modelColumnOf(currentRow + i, currentColumn + j);
                        OID objectID = tableModel.getOidOf(row, col);
                        JCTableCellInfo cellInfo = cellInfoAt(row, col);
                        CellEdit edit = new CellEdit(cellInfo,
                                                     tableModel.getTableDataItem(row, col),
                                                     obj, objectID);
                        changeManager.addEdit(edit);
                        // The CellEdit is recorded before the value is written through the data
                        // view, which takes view coordinates.
                        table.getDataView().setTableDataItem(obj, currentRow + i, currentColumn + j);
                    }
                }
            }
        }
        // Clearing the selection and repainting show the pasted values in place of the highlighted
        // area.
        table.clearSelectedCells();
        table.repaint();
    }

    /**
     * Splits at each delimiter; neighbouring delimiters give empty fields and a trailing delimiter
     * adds none. For example "a\t\tb" gives "a", "" and "b", and an empty line gives nothing.
     */
    private static Vector splitDelimited(String line, char c) {
        Vector v = new Vector();
        int ix;
        for (int pos = 0; pos < line.length(); pos += (ix + 1)) {
            String tmp = line.substring(pos, line.length());
            if ( (ix = tmp.indexOf(c)) == -1) {
                ix = tmp.length();
            }
            v.addElement(tmp.substring(0, ix));
        }
        return v;
    }

    /**
     * Styles are addressed in view coordinates, so a model column becomes a view row when
     * transposed; ALLCELLS passes through unchanged.
     */
    private void setViewCellStyle(int row, int col, JCCellStyle style) {
        if (transposed) {
            table.setCellStyle(col, row, style);
        }
        else {
            table.setCellStyle(row, col, style);
        }
    }

    /**
     * Assigns a style and cell editor to every column from its access and syntax, and fills
     * cellStyleTable with the plain and highlighted pair used by delta highlighting. With
     * updateOnly true the index columns keep their current styles.
     */
    private void refreshCellStyles(boolean updateOnly) {
        // The style arrays are built once, on first call, from the table's default style.
        if (normalStyles == null) {
            normalStyles = new JCCellStyle[2];
            normalStyles[0] =
                    new JCCellStyle(table.getDefaultCellStyle());
            normalStyles[0].setEditable(false);
            normalStyles[0].setBackground(INDEX_BACKGROUND);
            normalStyles[1] = new JCCellStyle(normalStyles[0]);
            // Red variant of the index style; rowUpdated uses it to mark rows whose update came
            // with an error status.
            normalStyles[1].setBackground(Color.red);
        }
        if (changedStyles == null) {
            changedStyles = new JCCellStyle[2];
            changedStyles[0] =
                    new JCCellStyle(table.getDefaultCellStyle());
            changedStyles[0].setEditable(false);
            // Style of non-editable data columns; its orange variant marks changed values.
            changedStyles[1] = makeOrangeStyle(changedStyles[0]);
        }
        if (editableStyles == null) {
            editableStyles = new JCCellStyle[2];
            editableStyles[0] =
                    new JCCellStyle(table.getDefaultCellStyle());
            // Blue cells with white text mark editable columns; makeOrangeStyle turns the text
            // blue in the highlighted variant.
            editableStyles[0].setEditable(true);
            editableStyles[0].setBackground(Color.blue);
            editableStyles[0].setForeground(Color.white);
            editableStyles[1] = makeOrangeStyle(editableStyles[0]);
        }
        if (rightAlignedStyles == null) {
            rightAlignedStyles = new JCCellStyle[2];
            // Right alignment
            rightAlignedStyles[0] = new JCCellStyle(changedStyles[0]);
            rightAlignedStyles[0].setHorizontalAlignment(SwingConstants.RIGHT);
            rightAlignedStyles[1] = makeOrangeStyle(rightAlignedStyles[0]);
        }
        // Rebuilt on every call, so highlight pairs always match the current editors and the
        // multi-line setting.
        cellStyleTable = new JCCellStyle[tableModel.getNumColumns()][2];

        // Restored widths take precedence; colWidthsRestored stops the enum sizing below from
        // overriding them.
        boolean colWidthsRestored = false;
        if (hasSavedColumnWidths()) {
            restoreColumnWidths();
            colWidthsRestored = true;
        }
        else {
            for (int i=0; i<table.getNumColumns(); i++) {
                table.setPixelWidth(i, JCTable.VARIABLE_ESTIMATE);
            }
        }
        if (!updateOnly) {
            for (int col=0; col<indexStructs.length; col++) {
                setViewCellStyle(JCTable.ALLCELLS, col, normalStyles[0]);
            }
        }
        GenTarget[] sortedTargets = new GenTarget[targets.size()];
        int ix = 0;
        for (Iterator it = targets.iterator(); it.hasNext();) {
            GenTarget element = (GenTarget) it.next();
            sortedTargets[ix] = element;
            ix++;
        }
        Arrays.sort(sortedTargets);

        // The target column is non-editable like the index columns; with a single target it is
        // hidden, since every row would show the same target.
        JCCellStyle targetCellStyle = new JCCellStyle(normalStyles[0]);
        if (targets.size() == 1) {
            if (transposed) {
                table.setRowHidden(indexStructs.length, true);
            }
            else {
                table.setColumnHidden(indexStructs.length, true);
            }
        }
        setViewCellStyle(JCTable.ALLCELLS, indexStructs.length,
                targetCellStyle);

        // Data columns start after the target column.
        for (int col=indexStructs.length+1; col<tableModel.getNumColumns(); col++) {
            ValueConverter valueConverter = tableModel.getValueConverter(col);
            boolean hasEnums = valueConverter.getEffectiveSyntax().hasEnums();
            // Unless read-only handling is disabled, columns whose access equals SMI.ACCESS[1] get
            // non-editable styles; every other access gets an editor.
            if (!disableReadOnly && tableModel.getColumnObject(col).getAccess().equals(SMI.ACCESS[1])) {
                if (valueConverter.isNumber() && !hasEnums) {
                    setViewCellStyle(JCTable.ALLCELLS, col,
                            rightAlignedStyles[0]);
                    cellStyleTable[col][0] = rightAlignedStyles[0];
                    cellStyleTable[col][1] = rightAlignedStyles[1];
                }
                else {
                    setViewCellStyle(JCTable.ALLCELLS, col, changedStyles[0]);
                    cellStyleTable[col][0] = changedStyles[0];
                    cellStyleTable[col][1] = changedStyles[1];
                }
            }
            else {
                // Only the first data column reaching the editable branch is kept.
                if (firstEditableColumn < 0) {
                    firstEditableColumn = col;
                }
                // Enum columns edit through a combo box of labels mapped to their integer values;
                // the SMI.SMI_SYNTAX[12] syntax is excluded and falls to the editors below.
                if (hasEnums &&
                        !valueConverter.getEffectiveSyntax().getSyntax().equals(SMI.SMI_SYNTAX[12])) {
                    String[] labels = new String[valueConverter.getEffectiveSyntax().getEnumsVector().size()];
                    int[] values = new int[labels.length];
                    for (int i = 0; i < labels.length; i++) {
                        MIBEnum element = valueConverter.getEffectiveSyntax().getEnumsVector().elementAt(i);
                        labels[i] = element.toString();
                        values[i] = (int) element.getLongValue();
                    }
                    JCCellStyle enumStyle = new JCCellStyle(editableStyles[0]);
                    enumStyle.setCellEditor(new JCComboBoxCellEditor(labels, values));
                    setViewCellStyle(JCTable.ALLCELLS,  col, enumStyle);
                    cellStyleTable[col][0] = enumStyle;
                    cellStyleTable[col][1] = makeOrangeStyle(enumStyle);
                }
                else {
                    JCCellEditor cellEditor;
                    // The SMI syntax number chooses the editor, and each editor except the
                    // ObjectID one validates input through a converter wrapping the column's
                    // ValueConverter.
                    switch (SMI.smiSyntax(valueConverter.getEffectiveSyntax().getSyntax())) {
                        case 0:
                        case 8: {
                            JCIntegerCellEditor intEditor = new JCIntegerCellEditor();
                            intEditor.addValidateListener(new JCValueConverter(valueConverter));
                            cellEditor = intEditor;
                            break;
                        }
                        case 2:
                            cellEditor = new ObjectIDCellEditor(repository);
                            break;
                        case 3:
                        case 4:
                        case 5:
                        case 7:
                        case 11:
                        case 13: {
                            JCLongCellEditor longEditor = new JCLongCellEditor();
                            longEditor.addValidateListener(new JCValueConverter(valueConverter));
                            cellEditor = longEditor;
                            break;
                        }
                        case 6: {
                            JCBigDecimalCellEditor bigDecimalEditor = new JCBigDecimalCellEditor();
                            bigDecimalEditor.addValidateListener(new JCValueConverter(valueConverter));
                            cellEditor = bigDecimalEditor;
                            break;
                        }
                        case 9: {
                            IpAddressCellEditor ipAddressCellEditor = new IpAddressCellEditor();
                            ipAddressCellEditor.addValidateListener(new JCValueConverter(valueConverter));
                            cellEditor = ipAddressCellEditor;
                            break;
                        }
                        default: {
                            // The multi-line setting, toggled from the String Format menu, applies
                            // to every column reaching the default branch.
                            if (isMultiLineStrings()) {
                                JCMultilineCellEditor ce = new JCMultilineCellEditor();
                                ce.addValidateListener(new JCValueConverter(valueConverter));
                                cellEditor = ce;
                                break;
                            }
                            JCStringCellEditor sce = new JCStringCellEditor();
                            sce.addValidateListener(new JCValueConverter(valueConverter));
                            cellEditor = sce;
                            break;
                        }
                    } // switch syntax
                    JCCellStyle editorStyle = new JCCellStyle(editableStyles[0]);
                    editorStyle.setCellEditor(cellEditor);
                    // Numbers are right-aligned whatever editor the column got.
                    if (valueConverter.isNumber()) {
                        editorStyle.setHorizontalAlignment(SwingConstants.RIGHT);
                    }
                    setViewCellStyle(JCTable.ALLCELLS, col, editorStyle);
                    cellStyleTable[col][0] = editorStyle;
                    cellStyleTable[col][1] = makeOrangeStyle(editorStyle);
                }
            }
            // Enum columns, in normal orientation and without saved widths, get a width in
            // characters: the larger of the label length and the longest enum text minus 4. A
            // label of 8 characters and enum texts up to 14 characters give 10.
            if (hasEnums && !transposed && !colWidthsRestored) {
                table.setPixelWidth(col, JCTable.NOVALUE);
                int tableColumnLabelLength = tableModel.getColumnLabels().get(col).toString().length();
                Vector enums = valueConverter.getEffectiveSyntax().getEnumsVector();
                table.setCharWidth(col, Math.max(tableColumnLabelLength, maxEnumLength(enums) - 4));
            }
        }
    }

    /**
     * Copies the style with an orange background; white text would be hard to read on orange, so
     * it turns blue.
     */
    private static JCCellStyle makeOrangeStyle(JCCellStyle style) {
        JCCellStyle orangeStyle = new JCCellStyle(style);
        orangeStyle.setBackground(Color.orange);
        if (orangeStyle.getForeground().equals(Color.white)) {
            orangeStyle.setForeground(Color.blue);
        }
        return orangeStyle;
    }

    /**
     * Longest toString length among the elements; an empty vector gives -1.
     */
    private static int maxEnumLength(Vector value) {
        int result = -1;

        for (Enumeration e = value.elements(); e.hasMoreElements();) {
            Object label = e.nextElement();
            int len = label.toString().length();
            if (len > result) {
                result = len;
            }
        }
        return result;
    }

    /**
     * Creates the toolbar buttons with icons loaded through the context class loader and lays out
     * the frame: toolbars on top, the table with the filter label in the centre, the commit
     * buttons and the request observer below. Exceptions reach the constructor, which prints them.
     */
    private void buildGui() throws Exception {
        URL iconUrl = Thread.currentThread().getContextClassLoader().getResource(
                "toolbarButtonGraphics/general/Refresh16.gif");

        buttonBorder = BorderFactory.createEmptyBorder(2, 2, 2, 2);

        refreshButton.setToolTipText("Refresh table data");
        refreshButton.setIcon(new ImageIcon(iconUrl));
        refreshButton.addActionListener(
                new ActionListener() {
                    public void actionPerformed(ActionEvent actionEvent) {
                        refresh();
                    }
                });
        iconUrl = Thread.currentThread().getContextClassLoader().getResource(
                "toolbarButtonGraphics/general/New16.gif");
        addRowButton.setToolTipText("Add a row to the table");
        addRowButton.setIcon(new ImageIcon(iconUrl));
        addRowButton.addActionListener(
                new ActionListener() {
                    public void actionPerformed(ActionEvent actionEvent) {
                        addRow();
                    }
                });

        copyRowButton.setToolTipText("Create a copy of this row");
        copyRowButton.setIcon(MIBExplorerFrame.imageCopy16);
        copyRowButton.setEnabled(false);
        copyRowButton.addActionListener(
                new ActionListener() {
                    public void actionPerformed(ActionEvent actionEvent) {
                        duplicateRow();
                    }
                });

        etchedBorder = new EtchedBorder(EtchedBorder.RAISED,Color.white,new Color(148, 145, 140));
        this.getContentPane().setLayout(borderLayout);
        northPanel.setLayout(exportLayout);
        southPanel.setLayout(southLayout);

        separatorPanel.setBorder(etchedBorder);
        separatorPanel.setPreferredSize(new Dimension(14, 2));
        commitPanel.setLayout(commitLayout);
        commitLayout.setAlignment(FlowLayout.RIGHT);
        commitLayout.setHgap(10);
        commitLayout.setVgap(10);
        byRowCheckBox.setToolTipText("Commit all writable columns of a " +
                "changed row (even if column is unchanged)");
        commitButton.setToolTipText("Commit changes made (send changes to " +
                "agent)");
        commitButton.setText("Commit");
        commitButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent actionEvent) {
                commitChanges(false);
            }
        });
        closeButton.setToolTipText(
                "Close Table window and discard any changes");
        closeButton.setText("Close");
        closeButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent actionEvent) {
                closeWindow();
            }
        });
        centerPanel.setLayout(refreshLayout);

        iconUrl = Thread.currentThread().getContextClassLoader().
                        getResource("toolbarButtonGraphics/general/Undo16.gif");
        undoButton.setToolTipText("Undo last change made to the table");
        undoButton.setIcon(new ImageIcon(iconUrl));
        undoButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent actionEvent) {
                undo();
            }
        });

        iconUrl = Thread.currentThread().getContextClassLoader().getResource(
                "com/taldatec/common/table/TransposeTable16.gif");
        transposeButton.setToolTipText("Transpose the table");
        transposeButton.setIcon(new ImageIcon(iconUrl));
        transposeButton.addActionListener(
                new ActionListener() {
                    public void actionPerformed(ActionEvent actionEvent) {
                        setTransposed(!isTransposed());
                    }
                });
        iconUrl = Thread.currentThread().getContextClassLoader().getResource(
                "com/taldatec/explorer/cell_delta16.png");
        cellDeltaToggle.setToolTipText("Toggle cell delta highlighting");
        cellDeltaToggle.setIcon(new ImageIcon(iconUrl));
        cellDeltaToggle.setSelected(cellDeltaHighlighting);
        cellDeltaToggle.addActionListener(
                new ActionListener() {
                    // Turning highlighting off or on rebuilds all styles, which also removes
                    // orange marks from earlier updates.
                    public void actionPerformed(ActionEvent actionEvent) {
                        cellDeltaHighlighting = cellDeltaToggle.isSelected();
                        refreshCellStyles(false);
                    }
                });

        iconUrl = Thread.currentThread().getContextClassLoader().getResource(
                "toolbarButtonGraphics/general/Redo16.gif");
        redoButton.setIcon(new ImageIcon(iconUrl));
        redoButton.setToolTipText("Redo last change");
        redoButton.addActionListener(
                new ActionListener() {
                    public void actionPerformed(ActionEvent actionEvent) {
                        redo();
                    }
                });

        refreshSpinner.setBorder(buttonBorder);
        refreshSpinner.setToolTipText("Periodical refresh in seconds");
        refreshSpinner.setDataProperties(getRefreshDataProperties());
        refreshPanel.setLayout(statusLayout);
        iconUrl = Thread.currentThread().getContextClassLoader().getResource(
                "toolbarButtonGraphics/media/Pause16.gif");
        pauseButton.setToolTipText("Suspends periodic refresh");
        pauseButton.setIcon(new ImageIcon(iconUrl));
        pauseButton.addActionListener(
                new ActionListener() {
                    public void actionPerformed(ActionEvent actionEvent) {
                        stopTimer();
                    }
                });
        iconUrl = Thread.currentThread().getContextClassLoader().getResource(
                "toolbarButtonGraphics/media/Play16.gif");
        playButton.setToolTipText("Starts periodic refresh");
        playButton.setIcon(new ImageIcon(iconUrl));
        playButton.addActionListener(
                new ActionListener() {
                    public void actionPerformed(ActionEvent actionEvent) {
                        // Stopping first cancels any scheduled timer, so at most one refresh timer
                        // runs.
                        stopTimer();
                        runTimer();
                    }
                });
        iconUrl = Thread.currentThread().getContextClassLoader().getResource(
                "toolbarButtonGraphics/table/RowDelete16.gif");
        filterButton.setIcon(new ImageIcon(iconUrl));
        filterButton.setToolTipText("Filter rows to view");
        filterButton.addActionListener(
                new ActionListener() {
                    public void actionPerformed(ActionEvent actionEvent) {
                        showFilterDialog();
                    }
                });
        progressBar.setPreferredSize(new Dimension(50, 16));
        progressBar.setToolTipText("Time to next periodic update in %");
        filterLabel.setToolTipText("The row index filter currently active");
        filterLabel.setText(" ");
        statusLayout.setAlignment(FlowLayout.LEFT);
        statusLayout.setHgap(10);
        statusLayout.setVgap(10);
        refreshLabel.setText("Refresh:");
        iconUrl = Thread.currentThread().getContextClassLoader().getResource(
                "toolbarButtonGraphics/general/Preferences16.gif");
        preferencesButton.setIcon(new ImageIcon(iconUrl));
        preferencesButton.setToolTipText("Edit table preferences");
        preferencesButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent actionEvent) {
                showPreferences();
            }
        });
        commitVerifyButton.setToolTipText(
                "Commit changes made and verify set values afterwards");
        commitVerifyButton.setText("Commit & Verify");
        commitVerifyButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent actionEvent) {
                commitChanges(true);
            }
        });
        iconUrl = Thread.currentThread().getContextClassLoader().getResource(
                "toolbarButtonGraphics/general/Export16.gif");
        exportToggle.setIcon(new ImageIcon(iconUrl));
        exportToggle.setToolTipText("Export table contents to a " +
                "text file (and append new values when periodically refreshed)");
        // Reacts to item state changes, so unselecting the toggle inside onExportToggled sends a
        // second event that clears the export file.
        exportToggle.addItemListener(
                new ItemListener() {
                    public void itemStateChanged(ItemEvent itemEvent) {
                        onExportToggled(itemEvent);
                    }
                });

        iconUrl = Thread.currentThread().getContextClassLoader().getResource(
                "toolbarButtonGraphics/general/Find16.gif");
        findButton.setIcon(new ImageIcon(iconUrl));
        findButton.setToolTipText("Find a cell in the table that matches " +
                "a given search expression");
        findButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent actionEvent) {
                showFindDialog();
            }
        });

        iconUrl = Thread.currentThread().getContextClassLoader().getResource(
                "toolbarButtonGraphics/general/FindAgain16.gif");
        findAgainButton.setIcon(new ImageIcon(iconUrl));
        findAgainButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent actionEvent) {
                findAgain();
            }
        });
        findAgainButton.setToolTipText("Find last search expression again");

        iconUrl = Thread.currentThread().getContextClassLoader().getResource(
                "toolbarButtonGraphics/general/Replace16.gif");
        replaceButton.setIcon(new ImageIcon(iconUrl));
        replaceButton.setToolTipText("Replace occurrances of a " +
                "search expression by a given value");
        replaceButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent actionEvent) {
                showReplaceDialog();
            }
        });

        printButton.setToolTipText("Print table as PDF, PS or PCL");
        printButton.setIcon(MIBExplorerFrame.imagePrint24);
        printButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent actionEvent) {
                printTable();
            }
        });

        this.getContentPane().add(northPanel, BorderLayout.NORTH);

        tableToolBar.setName("Table Tool Bar: " + getTitle());
        exportToolBar.setName("Refresh Tool Bar: " + getTitle());

        // The table toolbar sits on the left and the refresh and export toolbar on the right of
        // the top panel.
        northPanel.add(tableToolBar, BorderLayout.WEST);
        northPanel.add(exportToolBar, BorderLayout.EAST);
        tableToolBar.add(addRowButton, null);
        tableToolBar.add(copyRowButton, null);
        tableToolBar.add(filterButton, null);
        tableToolBar.add(cellDeltaToggle, null);
        tableToolBar.addSeparator();
        tableToolBar.add(refreshButton, null);
        tableToolBar.add(redoButton, null);
        tableToolBar.add(undoButton, null);
        tableToolBar.addSeparator();
        tableToolBar.add(transposeButton, null);
        tableToolBar.addSeparator();
        tableToolBar.add(findButton, null);
        tableToolBar.add(findAgainButton, null);
        tableToolBar.add(replaceButton, null);
        tableToolBar.addSeparator();
        tableToolBar.add(preferencesButton, null);
        tableToolBar.add(printButton, null);
        tableToolBar.addSeparator();

        ToolBarUtils.setMinimumButtonSize(tableToolBar);

        exportToolBar.add(refreshLabel, null);
        exportToolBar.addSeparator();
        exportToolBar.add(refreshSpinner, null);
        exportToolBar.addSeparator();
        exportToolBar.add(playButton, null);
        exportToolBar.add(pauseButton, null);
        exportToolBar.addSeparator();
        exportToolBar.add(progressBar, null);
        exportToolBar.addSeparator();
        exportToolBar.add(exportToggle, null);
        exportToolBar.addSeparator();
        exportToolBar.add(Box.createHorizontalStrut(100));
        ToolBarUtils.setMinimumButtonSize(exportToolBar);

        this.getContentPane().add(southPanel, BorderLayout.SOUTH);
        southPanel.add(separatorPanel, BorderLayout.NORTH);
        southPanel.add(commitPanel, BorderLayout.EAST);
        commitPanel.add(commitButton, null);
        commitPanel.add(commitVerifyButton, null);
        // The By Row check box appears only for panels created with commitByRow.
        if (commitByRow) {
            commitPanel.add(byRowCheckBox, null);
        }
        commitPanel.add(closeButton, null);

        observerPanelHolder.setLayout(new BorderLayout(10, 10));

        southPanel.add(observerPanelHolder, BorderLayout.WEST);
        centerPanel.add(table, BorderLayout.CENTER);
        centerPanel.add(refreshPanel, BorderLayout.SOUTH);
        refreshPanel.add(filterLabel, null);
        this.getContentPane().add(centerPanel, BorderLayout.CENTER);
        observerPanelHolder.add(requestObserverPanel, BorderLayout.WEST);
    }

    /**
     * Closes the window after asking when uncommitted edits remain; a closing window also stops
     * the timer and may save column widths.
     */
    final void closeWindow() {
        boolean close = true;
        if (changeManager.canUndo()) {
            // Grouping is used here only to find out whether any unapplied edit remains.
            groupPendingChanges();
            if (pendingByRow.size() > 0) {
                close = (JOptionPane.showConfirmDialog(this, "There are uncommitted changes! Close window anyway?", "Confirm Close", JOptionPane.YES_NO_OPTION,
                                             JOptionPane.QUESTION_MESSAGE) != JOptionPane.NO_OPTION);
            }
            // Grouping marked the edits applied; staying open leaves them to be committed.
            if (!close) {
                for (TreeMap<ObjectID, CellEdit> rowEdits : pendingByRow.values()) {
                    for (CellEdit edit : rowEdits.values()) {
                        edit.applied = false;
                    }
                }
            }
        }
        if (close) {
            stopTimer();
            // Autosaving widths is on unless the config turns it off.
            if (config.getBoolean("mibexplorer.table.colWidth.autosave", true)) {
                saveColumnWidths();
            }
            // A NullPointerException from dispose is swallowed so closing still completes.
            try {
                this.dispose();
            }
            catch (NullPointerException ex) {
            }

        }
    }

    /**
     * Stores each column width under the prefix built from the table object's name;
     * hasSavedColumnWidths looks for column 0.
     */
    public void saveColumnWidths() {
        table.saveColumnWidths(config,
                "mibexplorer.table.colWidth." + tableObject.getName() +
                ".");
    }

    /**
     * Cancels the timer and resets the progress bar; the play and pause buttons are then updated
     * from the flag.
     */
    public void stopTimer() {
        if (refreshTimer != null) {
            refreshTimer.cancel();
        }
        periodicRefreshEnabled = false;
        progressBar.setValue(0);
        updateTimerButtons();
    }

    /**
     * Only replaces the field; the data source, sorter and styles keep working on the model they
     * were built with.
     */
    public void setModel(MIBTableModel model) {
        this.tableModel = model;
    }

    public MIBTableModel getModel() {
        return tableModel;
    }

    private String getStatusMessage() {
        return "Received " + responseRowCount + " instances...";
    }

    /**
     * Handles every response to SET and GET requests issued by RowCommitter and RowVerifier.
     * Failures mark cells red and may ask whether to continue; successes update the model and send
     * the next row. When the sequence ends, the table is sorted and reinitialised on the event
     * thread. The body runs under syncLock.
     */
    public void onResponse(ResponseEvent pe) {
        synchronized (syncLock) {
        try {
            // Cancelling removes the request from the session so no retry answers it again.
            snmpSession.cancel(pe.getRequest(), this);
            syncLock.notifyAll();

            boolean finished = true;
            // Commit buttons follow the undo history here; updateButtons may narrow this later.
            commitButton.setEnabled(changeManager.canUndo());
            commitVerifyButton.setEnabled(changeManager.canUndo());
            // A cancelled request ends at once, writing the export and enabling repainting.
            if (requestObserverPanel.isRequestCanceled()) {
                refreshFinished();
                return;
            }
            // A false result sends the response through the error handling below.
            boolean logged = snmpLogger.logResponse(pe, requestObserverPanel);
            if (!logged) {
                if ((pe.getResponse() != null) &&
                        (pe.getResponse().getType() != PDU.REPORT) &&
                        (pe.getResponse().getErrorStatus() != PDU.noError)) {
                    // A noSuchName error for a request without user object is ignored.
                    if ((pe.getUserObject() == null) &&
                            (pe.getResponse().getErrorStatus() == PDU.noSuchName)) {
                        return;
                    }
                    // A tooBig error is not split up; resendRequest ends the observed request with
                    // the error text.
                    if (pe.getResponse().getErrorStatus() == PDU.tooBig) {
                        resendRequest(pe, this);
                        return;
                    }
                    PDU response = pe.getResponse();
                    OID oid = null;
                    if (pe.getRequest().getType() == PDU.SET) {
                        // The SNMP error index counts from 1, so error index 3 points at binding
                        // 2. A valid index marks only that cell red and moves the cursor there.
                        int ix = response.getErrorIndex() - 1;
                        if (ix >= 0 && ix < response.size()) {
                            VariableBinding varBind = response.get(ix);
                            oid = varBind.getOid();
                            JCTableCellInfo cellInfo = getCellInfo(oid, ((RowCommitter)
                                    pe.getUserObject()).getCurrentTarget());
                            if (cellInfo != null) {
                                JCCellStyle cellStyle = new JCCellStyle(
                                        cellInfo.getCellStyle());
                                cellStyle.setBackground(Color.red);
                                setViewCellStyle(cellInfo.getRow(), cellInfo.getColumn(),
                                        cellStyle);
                                traverse(cellInfo.getRow(), cellInfo.getColumn(), true, true);
                            }
                        }
                        else if (response.size() > 0) {
                            for (int i=0; i<response.size(); i++) {
                                VariableBinding varBind = response.get(i);
                                oid = varBind.getOid();
                                JCTableCellInfo cellInfo = getCellInfo(oid, ((RowCommitter)
                                        pe.getUserObject()).getCurrentTarget());
                                if (cellInfo != null) {
                                    JCCellStyle cellStyle = new JCCellStyle(
                                            cellInfo.getCellStyle());
                                    cellStyle.setBackground(Color.red);
                                    setViewCellStyle(cellInfo.getRow(), cellInfo.getColumn(),
                                            cellStyle);
                                    if (i == 0) {
                                        traverse(cellInfo.getRow(), cellInfo.getColumn(), true, true);
                                    }
                                }
                            }
                        }
                    }
                    updateButtons();
                    final String rowTitle =
                            tableModel.getIndexString(tableModel.getIndex(oid));
                    final String[] errorMessage =
                            new String[] { "SNMP Error: " +
                            pe.getResponse().getErrorStatusText() };
                    final String[] cancelErrorMessage =
                            new String[] { "SNMP Error: " +
                            pe.getResponse().getErrorStatusText(),
                                           "Continue committing other rows?" };
                    // The first remaining row's first edit becomes unapplied again, so a later
                    // commit includes it.
                    if (pendingByRow.size() > 0) {
                        TreeMap firstRow = (TreeMap) pendingByRow.values().iterator().next();
                        ((CellEdit)firstRow.values().iterator().next()).applied = false;
                    }

                    if (pe.getRequest().getType() == PDU.SET) {
                        final RowCommitter rowCommitter = (RowCommitter) pe.
                                getUserObject();
                        // pendingByRow is the map the RowCommitter shrinks, so more than one entry
                        // means other rows are still waiting; the user is asked on the event
                        // thread whether to go on, and the table stays busy until then.
                        if (pendingByRow.size() > 1) {
                            Runnable dialogRunner =
                                    new CommitFailureHandler(cancelErrorMessage,
                                    rowTitle, rowCommitter);
                            SwingUtilities.invokeLater(dialogRunner);
                            finished = false;
                        }
                        else {
                            // The only remaining row failed: its edits become unapplied for a
                            // later commit, and the error is shown on the event thread.
                            resetFirstRowEdits(pendingByRow);
                            Runnable errorMsg =
                                    new Runnable() {
                                        public void run() {
                                            JOptionPane.showMessageDialog(getPanel(),
                                                    errorMessage,
                                                    "Row Commit Failed: " +
                                                    rowTitle,
                                                    JOptionPane.ERROR_MESSAGE);
                                        }
                                    };
                            SwingUtilities.invokeLater(errorMsg);
                            // Commit & Verify still reads back every row from the start of the
                            // commit, including the failed one, to show what the agent holds.
                            if (rowCommitter.refreshAfter) {
                                final RowVerifier verifier =
                                        new RowVerifier(rowCommitter.getRemainingChanges(),
                                        rowCommitter.
                                        maxVBS, rowCommitter.getCurrentTarget(),
                                        rowCommitter.getCurrentTarget().getTarget());
                                verifier.sendNextVerify();
                                finished = false;
                            }
                            else {
                                requestObserverPanel.requestFinishedWithError(
                                        errorMessage[0]);
                            }
                        }
                    }
                }
                else if (pe.getUserObject() instanceof RowCommitter) {
                    RowCommitter rowCommitter = (RowCommitter) pe.getUserObject();
                    resetFirstRowEdits(rowCommitter.pendingChanges);
                }
            }
            if (logged) {
                // Logged responses carry the values to show; their count feeds the status message.
                final VariableBinding[] bindings = pe.getResponse().toArray();
                responseRowCount += bindings.length;
                if (pe.getUserObject() instanceof ResponseMarker) {
                    // responses for marker requests are not supported
                    throw new NullPointerException();
                }
                // A successful SET writes the returned values into the model on the event thread,
                // then sends the next row.
                if (pe.getUserObject() instanceof RowCommitter) {
                    committedCount++;
                    final RowCommitter rowCommitter = (RowCommitter) pe.getUserObject();
                    Runnable setRow =
                            new Runnable() {
                                public void run() {
                                    tableModel.setSparseRow(bindings, false,
                                            rowCommitter.getCurrentTarget());
                                }
                            };
                    SwingUtilities.invokeLater(setRow);
                    finished = false;
                    // keepFailing is true so the sent row's edits stay applied when it is dropped
                    // from the pending map.
                    if (!rowCommitter.sendNextRow(false, true)) {
                        if (((RowCommitter) pe.getUserObject()).refreshAfter) {
                            final RowVerifier verifier =
                                    new RowVerifier(rowCommitter.getRemainingChanges(),
                                                    rowCommitter.maxVBS,
                                                    rowCommitter.getCurrentTarget(),
                                                    rowCommitter.getCurrentTarget().getTarget());
                            verifier.sendNextVerify();
                        }
                        else {
                            finished = true;
                            updateButtons();
                        }

                    }
                }
                else if (pe.getUserObject() instanceof RowVerifier) {
                    // The answered row's target is read before sendNextVerify removes that row.
                    final RowVerifier rowVerifier = (RowVerifier) pe.getUserObject();
                    // The answered row is still first; sendNextVerify drops it.
                    final GenTarget verifiedTarget = rowVerifier.pendingChanges.firstKey().getTarget();
                    finished = (!rowVerifier.sendNextVerify());
                    if (bindings.length > 0) {
                        // A row whose bindings are all exceptions no longer exists on the agent
                        // and is removed from the model; any real value updates the row instead.
                        boolean destroyed = true;
                        for (int i = 0; i < bindings.length; i++) {
                            if (!bindings[i].isException()) {
                                destroyed = false;
                                break;
                            }
                        }
                        if (destroyed) {
                            Runnable removeRow =
                                    new Runnable() {
                                        public void run() {
                                            tableModel.removeRow(bindings[0].
                                                    getOid(), verifiedTarget);
                                        }
                                    };
                            SwingUtilities.invokeLater(removeRow);
                        }
                        else {
                            Runnable setRow =
                                    new Runnable() {
                                        public void run() {
                                            tableModel.setSparseRow(bindings, false,
                                                    verifiedTarget);
                                        }
                                    };
                            SwingUtilities.invokeLater(setRow);
                        }
                    }
                    if (finished) {
                        updateButtons();
                    }
                }
            } // logged
            // Only the end of a whole sequence ends the observed request, restores the cursor,
            // releases a waiting RefreshTask and sorts.
            if (finished) {
                if (logged) {
                    requestObserverPanel.requestFinished();
                }
                table.setCursor(Cursor.getDefaultCursor());
                syncLock.notify();
                if (tableSorter != null) {
                    tableSorter.sort();
                }

                if ((pe.getUserObject() instanceof ResponseMarker)) {
                    // Both branches reinitialise and repaint on the event thread; the marker
                    // branch also closes the model's refresh for all targets.
                    Runnable tableManipulator = new Runnable() {
                        public void run() {
                            tableModel.refreshEnd(null);
                            initializeTable();
                            refreshFinished();
                            table.repaint();
                        }
                    };
                    SwingUtilities.invokeLater(tableManipulator);
                }
                else {
                    Runnable tableManipulator = new Runnable() {
                        public void run() {
                            initializeTable();
                            refreshFinished();
                            table.repaint();
                        }
                    };
                    SwingUtilities.invokeLater(tableManipulator);
                }
            }
        }
        catch (Exception e) {
            // Any exception resets the cursor and runs refreshFinished, so the window does not
            // stay busy.
            e.printStackTrace();
            table.setCursor(Cursor.getDefaultCursor());
            refreshFinished();
        }
        }
    }

    /**
     * One-time setup on first call: sorter and styles for sortable tables, or transposed display
     * otherwise, then packing, centring, starting the timer, showing the window and registering
     * the cell area as drop target.
     */
    private void initializeTable() {
        if (!initialized) {
            initialized = true;
            table.setSelectionPolicy(JCTable.SELECT_RANGE);
            if (sortable) {
                tableSorter = new TableSorter(table, tableModel,
                        tableModel.getValueConverter(0));
                refreshCellStyles(false);
            }
            else {
                setTransposed(true);
            }
            pack();
            MIBExplorerFrame.centerFrame(this);
            runTimer();
            this.setVisible(true);
            // Drops onto the cell area reach drop, which sets ObjectID cells from dragged OID
            // strings.
            new DropTarget(table.getCellAreaHandler().getCellArea(),
                           DnDConstants.ACTION_COPY_OR_MOVE, this);
        }
    }

    /**
     * Runs after each walk or request sequence ends: marks the table ready for highlighting,
     * exports if a file is chosen, enables repainting again and sorts.
     */
    protected void refreshFinished() {
        tableReady = true;
        if (exportFile != null) {
            try {
                saveTableToFile(exportFile, appendToExport);
                if ((!appendToExport) && isPeriodicRefreshEnabled()) {
                    // the first file written will be the full table,
                    // then we append only if repeatedly refreshed
                    appendToExport = true;
                }
            }
            catch (final IOException ex) {
                final String[] message = new String[] { "Could not write log file:",
                                                   ex.getMessage() };
                Runnable loggerRunner = new Runnable() {
                    public void run() {
                        JOptionPane.showMessageDialog(dialogParent,
                                message, "Export Failed",
                                JOptionPane.ERROR_MESSAGE);
                    }
                };
                // The export failure dialog is always shown on the event thread, even when this
                // runs on a network thread.
                if (!SwingUtilities.isEventDispatchThread()) {
                    SwingUtilities.invokeLater(loggerRunner);
                }
                else {
                    loggerRunner.run();
                }
            }
        }
        // Pairs with refresh, which disables repainting while rows arrive.
        table.setRepaintEnabled(true);
        if (tableSorter != null) {
            tableSorter.sort();
        }
    }

    // Calculates the predecessor of a given ObjectID:
    // 1.1 - 1.0
    // 1.1.1.0 - 1.1.1
    public static ObjectID predecessor(ObjectID objectID) {
        // An empty ObjectID is returned unchanged. A last sub-ID above 0 is decremented on the
        // given object itself, so the caller's ObjectID changes too; a last sub-ID of 0 is dropped
        // through ObjectID.trim.
        if (objectID.size() == 0) {
            return objectID;
        }
        try {
            long nextOID = objectID.getSubIDAsLong(objectID.size() - 1);
            if (nextOID == 0) {
                objectID = ObjectID.trim(objectID);
            }
            else {
                objectID.setSubID(objectID.size() - 1, nextOID - 1);
            }
        }
        catch (ObjectIDFormatException ex) {}

        return objectID;
    }

    /**
     * Empties the model; showFilterDialog and FilterAction call it before refreshing so rows
     * outside a new filter disappear.
     */
    public void clear() {
        tableModel.clear();
    }

    /**
     * Reloads the table from every target. Open edits are cancelled and the change history is
     * reset, so uncommitted changes are dropped. Repainting stays off until refreshFinished.
     */
    public  void     refresh() {
        // Saving first keeps widths changed since the last save, since they are restored after
        // each walk starts.
        if (hasSavedColumnWidths()) {
            saveColumnWidths();
        }
        table.cancelEdit(true);
        refreshCellStyles(true);
        changeManager.reset();
        updateButtons();
        table.setRepaintEnabled(false);
        tableModel.refreshStart();
        responseRowCount = 0;
        table.setCursor(Cursor.getPredefinedCursor(Cursor.
                WAIT_CURSOR));

        // The columns walked are the model's column OIDs; more of them than data columns is only
        // reported.
        List columnIDs = tableModel.getColumnIDs();
        if (columnIDs.size() + tableModel.getIndexColumnCount() >
                tableModel.getNumColumns()) {
            System.out.println("Error: wrong column count " +
                    tableModel.getNumColumns() + "!=" +
                    columnIDs.size() + "+" + tableModel.getIndexColumnCount());
        }
        // Each TableWalkListener counts this down; the last walk to finish ends the observed
        // request.
        walksRunning = targets.size();
        for (Iterator it = targets.iterator(); it.hasNext();) {
            final GenTarget gentarget = (GenTarget) it.next();
            Target target = gentarget.getTarget();
            final TableWalker tw = new TableWalker(snmpSession, gentarget );
            // Only the first target's walk starts the observed request; the others join it
            // through resendRequest, as a new request would abort the one before.
            tw.initialRequestSent = (gentarget != targets.get(0));
            // Walk settings come from config: columns per PDU default to all columns, rows per PDU
            // to 10, and up to 5 lexicographic ordering errors are tolerated by default.
            tw.setSendColumnPDUsMultiThreaded(
                    config.getBoolean("mibexplorer.table.columns.retrieval.multi-threaded",
                            true));
            tw.setMaxNumColumnsPerPDU(config.getInteger("mibexplorer.MaxVBS",
                    columnIDs.size()));
            tw.setMaxNumRowsPerPDU(config.getInteger("mibexplorer.MaxRepetitions", 10));
            tw.setCheckLexicographicOrdering(config.getBoolean("mibexplorer.table.lexicographic-order.check", true));
            tw.setIgnoreMaxLexicographicRowOrderingErrors(config.getInteger("mibexplorer.table.lexicographic-order.maxErrors", 5));
            try {
                // Index bounds from the filter limit the walk; sendNextChunk sends the first
                // requests, and the listener receives rows as they arrive.
                tw.createTableRequest(target, (OID[]) columnIDs.toArray(new OID[columnIDs.size()]), new TableWalkListener(gentarget),
                        columnIDs, indexFrom != null ? new OID(indexFrom.asIntArray()) : null,
                        indexTo != null ? new OID(indexTo.asIntArray()) : null,
                        org.snmp4j.util.TableUtils.SparseTableMode.sparseTable).sendNextChunk();
                if (hasSavedColumnWidths()) {
                    restoreColumnWidths();
                }
            }
            catch (ObjectIDFormatException ex) {
                ex.printStackTrace();
            }
        }
    }

    /**
     * Swaps coordinates when transposed. The swap is its own inverse, so the model callbacks also
     * use it to turn model positions into view positions; e.g. view (2,5) is model row 5, column 2
     * when transposed.
     */
    private int modelRowOf(int viewRow, int viewColumn) {
        if (transposed) {
            return viewColumn;
        }
        return viewRow;
    }

    private int modelColumnOf(int viewRow, int viewColumn) {
        if (transposed) {
            return viewRow;
        }
        return viewColumn;
    }

    // JCCellDisplayListener
    public void cellDisplay(JCCellDisplayEvent jCCellDisplayEvent) {
        int row = modelRowOf(jCCellDisplayEvent.getRow(),
                             jCCellDisplayEvent.getColumn());
        int column =
                modelColumnOf(jCCellDisplayEvent.getRow(),
                              jCCellDisplayEvent.getColumn());
        if ( (row == -1) || (column == -1) ||
                (jCCellDisplayEvent.getDisplayData() == null)) {
            return;
        }
        ValueConverter valueConverter = tableModel.getValueConverter(column);
        if ( (valueConverter != null) &&
             (valueConverter.getEffectiveSyntax().hasEnums())) {
            // Only Integer data gets an enum label; a number without a matching enum stays as it
            // is.
            if (!(jCCellDisplayEvent.getDisplayData() instanceof Integer)) {
                return;
            }
            Integer obj = (Integer) jCCellDisplayEvent.getDisplayData();
            if (obj == null) {
                return;
            }
            MIBEnum element = valueConverter.getEffectiveSyntax().getEnum(obj.intValue());
            if (element != null) {
                jCCellDisplayEvent.setDisplayData(element.toString());
            }
        }
        else if ( (valueConverter != null) &&
                  (valueConverter.getSMISyntax() == 11) &&
                  (jCCellDisplayEvent.getCellData() instanceof Long)) {
            TimeTicks timeticks = new TimeTicks(((Long) jCCellDisplayEvent.getCellData()).longValue());
            jCCellDisplayEvent.setDisplayData(timeticks.toString());
        }
        else if (!(jCCellDisplayEvent.getDisplayData() instanceof ComparableIpAddress) &&
                 !displayOID && jCCellDisplayEvent.getDisplayData() instanceof ObjectID) {
            // The repository name wins; the path suffix is a fallback, and with neither the dotted
            // form stays.
            ObjectID objectID = (ObjectID) jCCellDisplayEvent.getCellData();
            String suffix = repository.getObjectName(objectID);
            if (suffix == null) {
                suffix = repository.getPathSuffix(objectID);
            }
            if (suffix != null) {
                jCCellDisplayEvent.setDisplayData(suffix);
            }
        }

    }

    /**
     * Captures the old value before the editor opens, and stops periodic refresh, since a refresh
     * cancels the edit and resets the change history.
     */
    public void beforeEditCell(JCEditCellEvent jCEditCellEvent) {
        int row = modelRowOf(jCEditCellEvent.getRow(),
                             jCEditCellEvent.getColumn());
        int col = modelColumnOf(jCEditCellEvent.getRow(),
                                jCEditCellEvent.getColumn());
        final OID objectID = tableModel.getOidOf(row, col);
        currentEdit =
                new CellEdit(cellInfoAt(row, col),
                             tableModel.getTableDataItem(row, col), null,
                             objectID);
        if (isPeriodicRefreshEnabled()) {
            stopTimer();
        }
    }

    public void editCell(JCEditCellEvent jCEditCellEvent) {

    }

    /**
     * Reads the value the editor stored in the model; cancelled or unchanged edits are not
     * recorded.
     */
    public void afterEditCell(JCEditCellEvent jCEditCellEvent) {
        int row = modelRowOf(jCEditCellEvent.getRow(),
                             jCEditCellEvent.getColumn());
        int col = modelColumnOf(jCEditCellEvent.getRow(),
                                jCEditCellEvent.getColumn());
        currentEdit.newValue = tableModel.getTableDataItem(row, col);
        if (!jCEditCellEvent.isCancelled() &&
                (currentEdit.oldValue == null ||
                 !currentEdit.oldValue.equals(currentEdit.newValue))) {
            changeManager.addEdit(currentEdit);
        }
        updateButtons();
    }

    /**
     * Collects every unapplied CellEdit from the change history into pendingByRow, keyed by row
     * index and target, and marks each one applied. A later edit of the same OID replaces an
     * earlier one in its row's map, so the last value is sent.
     */
    private void groupPendingChanges() {
        pendingByRow =
                new TreeMap<MIBTableModelRowKey, TreeMap<ObjectID, CellEdit>>();
        Vector changes = changeManager.getChanges();
        for (Enumeration enumeration = changes.elements();
             enumeration.hasMoreElements(); ) {
            UndoableEdit edit = (UndoableEdit) enumeration.nextElement();
            if (edit instanceof CellEdit) {
                CellEdit cellEdit = (CellEdit) edit;
                if (!cellEdit.applied) {
                    VariableBinding vb = cellEdit.toBinding(true);
                    ObjectID reservedOID = null;
                    // a GenTarget value marks a new row, it is stored under the empty ObjectID
                    if (vb == null && cellEdit.newValue instanceof GenTarget) {
                        reservedOID = new ObjectID();
                    }
                    else if (vb == null || vb.getVariable() == null) {
                        continue;
                    }
                    cellEdit.applied = true;
                    MIBTableModelRowKey modelRowKey =
                            tableModel.getIndexOf(cellEdit.cellInfo.getRow());
                    GenTarget target =
                            tableModel.getTarget(cellEdit.cellInfo.getRow());
                    MIBTableModelRowKey rowKey =
                            new MIBTableModelRowKey(modelRowKey.getIndex(),
                                                    target);
                    ObjectID oid =
                            reservedOID != null ? reservedOID : new ObjectID(cellEdit.oid.toString());
                    TreeMap<ObjectID, CellEdit> editsByOID = pendingByRow.get(modelRowKey);
                    if (editsByOID == null) {
                        editsByOID = new TreeMap<ObjectID, CellEdit>();
                        pendingByRow.put(rowKey, editsByOID);
                    }
                    editsByOID.put(oid, cellEdit);
                }
            }
        }
    }

    /**
     * Marks every edit of the first row unapplied so the next grouping picks them up again; an
     * empty map is left alone.
     */
    private static void resetFirstRowEdits(TreeMap<MIBTableModelRowKey,
                                           TreeMap<ObjectID, CellEdit>> edits) {
        if (edits.size() == 0) {
            return;
        }
        TreeMap<ObjectID, CellEdit> firstRow = edits.get(edits.firstKey());
        if (firstRow != null) {
            CellEdit[] cellEdits = new CellEdit[firstRow.values().size()];
            firstRow.values().toArray(cellEdits);
            for (int i=0; i<cellEdits.length; i++) {
                cellEdits[i].applied = false;
            }
        }
    }

    /**
     * Finds the model cell of an OID on a target; an unknown row or column gives null, which
     * callers use to skip marking.
     */
    public JCTableCellInfo getCellInfo(OID objectID, GenTarget target) {
        int row = tableModel.getRow(objectID, target);
        if (row < 0) {
            return null;
        }
        int col = tableModel.getColumn(objectID);
        if (col < 0) {
            return null;
        }
        JCTableCellInfo result = new JCTableCellInfo();
        result.initialize(table,
                          tableModel.getTableDataItem(row, col),
                          row, col, table.getCellStyle(row, col));
        return result;
    }

    /**
     * Wraps a model position with its current value and style for CellEdit; no bounds are checked.
     */
    private JCTableCellInfo cellInfoAt(int modelRow, int modelCol) {
        JCTableCellInfo result = new JCTableCellInfo();
        result.initialize(table,
                          tableModel.getTableDataItem(modelRow, modelCol),
                          modelRow, modelCol, table.getCellStyle(modelRow, modelCol));
        return result;
    }

    /**
     * Commits an open editor so its value is recorded, clears red marks from earlier failures,
     * groups unapplied edits per row and sends the first row. With refreshAfter true, the rows are
     * read back once all are sent.
     */
    public void commitChanges(boolean refreshAfter) {
        table.commitEdit(true);
        commitButton.setEnabled(false);
        commitVerifyButton.setEnabled(false);
        table.setCursor(Cursor.getPredefinedCursor(Cursor.
                WAIT_CURSOR));

        refreshCellStyles(true);
        groupPendingChanges();
        // The buttons stay disabled and the wait cursor stays set when nothing is left to commit.
        if (pendingByRow.size() == 0) {
            JOptionPane.showMessageDialog(this,
                    new String[] { "There are no recent modifications left to commit!",
                    "Operation aborted." }, "No Recent Modifications",
                    JOptionPane.INFORMATION_MESSAGE);
            return;
        }
        committedCount = 0;
        RowCommitter committer =
                new RowCommitter(pendingByRow, maxVBS, refreshAfter);
        committer.sendNextRow(false, false);
    }

    public void undoChanges() {

    }

    /**
     * Adds a new row locally under an index chosen in a dialog, on one or more targets; the row
     * exists on the agent only after a commit.
     */
    final void addRow() {
        if (!table.commitEdit(true)) {
            Toolkit.getDefaultToolkit().beep();
            return;
        }
        IndexDialog indexDialog = new IndexDialog(repository,
                valueConverters, indexStructs,
                this, "Index of New Row", true, config.get("mibexplorer.vb.display.mode", null));
        indexDialog.setLocationRelativeTo(this);
        indexDialog.setVisible(true);

        if (indexDialog.getResult() == JOptionPane.OK_OPTION) {
            final MIBTableModel mibTableModel = tableModel;
            List<GenTarget> targets = this.targets;
            ObjectID objectID =
                    indexDialog.getObjectID();
            // With several targets the user picks the targets; cancelling adds nothing.
            if (this.targets.size() > 1) {
                SelectTargetsDialog selectTargetsDialog =
                        new SelectTargetsDialog(dialogParent,
                        "Target Selection for New Row", true, this.targets);
                selectTargetsDialog.setLocationRelativeTo(this);
                selectTargetsDialog.showIt();
                if (selectTargetsDialog.getResult() == StandardDialog.BUTTON_OK) {
                    targets = selectTargetsDialog.getSelectedTargets();
                }
                else {
                    return;
                }
            }
            // check uniqueness
            for (Iterator<GenTarget> tt = targets.iterator(); tt.hasNext(); ) {
                // Every chosen target is checked before any row is added, so a clash on one target
                // adds the row nowhere.
                GenTarget genTarget = tt.next();
                int row = mibTableModel.getRow(objectID, genTarget);
                if (row >= 0) {
                    JOptionPane.showMessageDialog(this,
                            new String[] { "The row with index " +
                            objectID.toString() + " already exists on target '" +
                            genTarget + "'."}, "Invalid Index",
                            JOptionPane.ERROR_MESSAGE);
                    traverse(row, getFirstEditableColumn(), true, true);
                    return;
                }
            }
            for (Iterator<GenTarget> tt = targets.iterator(); tt.hasNext(); ) {
                GenTarget genTarget = tt.next();
                // Each target gets its own row and its own RowAddEdit, so undo removes them one at
                // a time.
                int row = mibTableModel.addNewRow(indexDialog.getObjectID(), genTarget);
                changeManager.addEdit(new RowAddEdit(row,
                        indexDialog.getObjectID(), genTarget));
                updateButtons();
                traverse(row, getFirstEditableColumn(), true, true);
            }

        }
    }

    /**
     * Copies the first selected row under a new index on the same target. Every column from the
     * first editable one on is recorded as a CellEdit, so a commit writes the copied values.
     */
    final void duplicateRow() {
        if (!table.commitEdit(true)) {
            Toolkit.getDefaultToolkit().beep();
            return;
        }

        int row = TableUtils.getFirstSelectedRow(table);
        if (row < 0) {
            return;
        }
        MIBTableModelRowKey rowKey = tableModel.getIndexOf(row);
        IndexDialog indexDialog =
                new IndexDialog(repository,
                valueConverters, indexStructs,
                this, "Index for New Row", true,
                    rowKey.getIndex(), config.get("mibexplorer.vb.display.mode", null));
        indexDialog.setLocationRelativeTo(this);
        indexDialog.setVisible(true);

        if (indexDialog.getResult() == JOptionPane.OK_OPTION) {
            ObjectID objectID =
                    indexDialog.getObjectID();
            GenTarget target = tableModel.getTarget(row);
            // check uniqueness
            int exists = tableModel.getRow(objectID, target);
            // Only the source row's target is checked for the new index.
            if (exists >= 0) {
                JOptionPane.showMessageDialog(this,
                        new String[] { "The row with index " +
                        objectID.toString() + " already exists."},
                        "Invalid Index", JOptionPane.ERROR_MESSAGE);
                traverse(exists, getFirstEditableColumn(), true, true);
                return;
            }

            int newRow = tableModel.duplicateRow(indexDialog.getObjectID(), row);
            changeManager.addEdit(new RowAddEdit(newRow,
                    indexDialog.getObjectID(), target));
            for (int col = getFirstEditableColumn(); col < tableModel.getNumColumns(); col++) {
                OID oid = tableModel.getOidOf(newRow, col);
                JCTableCellInfo cellInfo = cellInfoAt(newRow, col);
                CellEdit edit = new CellEdit(cellInfo, tableModel.getTableDataItem(row,
                        col), tableModel.getTableDataItem(newRow, col), oid);
                changeManager.addEdit(edit);
            }
            updateButtons();
            traverse(newRow, getFirstEditableColumn(), true, true);
        }
    }

    /**
     * Takes model coordinates and swaps them for the view when transposed; only the normal
     * orientation scrolls the row into view.
     */
    public void traverse(int row, int column, boolean edit, boolean flush) {
        if (transposed) {
            table.traverse(column, row, edit, flush);
        }
        else {
            table.traverse(row, column, edit, flush);
            table.makeRowVisible(row);
        }
    }

    public int getFirstEditableColumn() {
        return firstEditableColumn;
    }


    /**
     * Ends the observed request with the response's error text instead of sending the request
     * again.
     */
    public void resendRequest(ResponseEvent pe, ResponseListener responseListener) {
        if (pe.getUserObject() instanceof ResponseMarker) {
            // marker requests cannot be resent
            throw new NullPointerException();
        }
        requestObserverPanel.requestFinishedWithError("SNMP Error: " +
                pe.getResponse().getErrorStatusText());
    }

    /**
     * Cancels an open editor first so its half-entered value does not overwrite the undone cell.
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
     * Commit is enabled only while the current changes hold an unapplied CellEdit, so a sequence
     * of only RowAddEdits leaves it off. Row buttons need index columns and a writable column.
     */
    public void updateButtons() {
        boolean resetEnabled = false;
        if (changeManager.canUndo()) {
            resetEnabled = false;
            for (Iterator it = changeManager.getCurrentChanges().iterator();
                 it.hasNext(); ) {
                UndoableEdit element = (UndoableEdit) it.next();
                if (element instanceof CellEdit) {
                    CellEdit edit = (CellEdit) element;
                    if (!edit.applied) {
                        resetEnabled = true;
                    }

                }
            }
        }
        filterButton.setEnabled(indexStructs.length > 0);
        addRowButton.setEnabled(indexStructs.length > 0 && hasWritableColumns());
        copyRowButton.setEnabled(indexStructs.length > 0 && hasWritableColumns() &&
                TableUtils.getFirstSelectedRow(table) >= 0);
        undoButton.setEnabled(changeManager.canUndo());
        redoButton.setEnabled(changeManager.canRedo());
        commitButton.setEnabled(resetEnabled);
        commitVerifyButton.setEnabled(resetEnabled);
    }

    /**
     * True when read-only handling is off, or when a data column's SMI.accessType is 3.
     */
    private boolean hasWritableColumns() {
        if (disableReadOnly) {
            return true;
        }
        for (int i = tableModel.getIndexColumnCount(); i < tableModel.getNumColumns(); i++) {
            if (SMI.accessType(tableModel.getColumnObject(i).getAccess()) == 3) {
                return true;
            }
        }
        return false;
    }

    public void setToolTipType(int toolTipType) {
        this.toolTipType = toolTipType;
    }

    public int getToolTipType() {
        return toolTipType;
    }

    /**
     * Row labels only show in normal orientation; when transposed the flag controls the column
     * labels instead.
     */
    public void setShowRowLabels(boolean showRowLabels) {
        this.showRowLabels = showRowLabels;
        table.setRowLabelDisplay(showRowLabels);
    }

    public boolean isShowRowLabels() {
        return showRowLabels;
    }

    /**
     * Switching orientation unsorts first, flips the data source, rebuilds styles for the new
     * axis, moves the hidden single-target line, and turns frozen columns into frozen rows or
     * back. The display listener is detached during the switch.
     */
    public void setTransposed(boolean transposed) {
        table.commitEdit(true);
        table.removeCellDisplayListener(this);
        if (!this.transposed && transposed) {
            if (tableSorter != null) {
                tableSorter.unsort();
            }
            dataSource.setTransposed(transposed);
            this.transposed = transposed;
            refreshCellStyles(false);
            if (targets.size() == 1) {
                table.setRowHidden(indexStructs.length, true);
                table.setColumnHidden(indexStructs.length, false);
            }
            int frozenColumns = table.getFrozenColumns();
            table.setFrozenColumns(0);
            table.setFrozenRows(frozenColumns);
        }
        else if (this.transposed && !transposed) {
            this.transposed = transposed;
            dataSource.setTransposed(transposed);
            refreshCellStyles(false);
            if (targets.size() == 1) {
                table.setRowHidden(indexStructs.length, false);
                table.setColumnHidden(indexStructs.length, true);
            }
            int frozenRows = table.getFrozenRows();
            table.setFrozenRows(0);
            table.setFrozenColumns(frozenRows);
        }
        if (this.transposed) {
            table.setRowLabelDisplay(true);
            table.setColumnLabelDisplay(this.showRowLabels);
        }
        else {
            table.setColumnLabelDisplay(true);
            table.setRowLabelDisplay(this.showRowLabels);
        }
        table.addCellDisplayListener(this);
    }

    public boolean isTransposed() {
        return transposed;
    }

    /**
     * Any spinner change cancels the timer and schedules a new one with the new period; 0 leaves
     * it off.
     */
    public void valueChanged(JCValueEvent jCValueEvent) {
        if (jCValueEvent.getSource().equals(refreshSpinner)) {
            if (refreshTimer != null) {
                refreshTimer.cancel();
            }
            // runTimer sets the flag again unless the new value is "disabled"
            periodicRefreshEnabled = false;
            runTimer();
        }
    }

    /**
     * The tick period is seconds times 10 times the stepping, so one full bar of 100 percent takes
     * the chosen period. For 30 seconds and stepping 5 a tick comes every 1500 ms, and the 20th
     * tick triggers the refresh.
     */
    public synchronized void runTimer() {
        refreshTimer = new Timer();
        Long seconds = (Long)refreshSpinner.getValue();
        long millis = seconds.longValue() * 10 * refreshStepping;
        if (millis > 0) {
            periodicRefreshEnabled = true;
            refreshTimer.schedule(new RefreshTask(refreshStepping), millis, millis);
        }
        updateTimerButtons();
    }

    /**
     * Exactly one of play and pause is enabled, depending on whether a timer is scheduled.
     */
    private void updateTimerButtons() {
        playButton.setEnabled(!periodicRefreshEnabled);
        pauseButton.setEnabled(periodicRefreshEnabled);
    }

    public void valueChanging(JCValueEvent jCValueEvent) {
    }

    protected MIBTablePanel getPanel() {
        return this;
    }

    public void setPeriodicRefreshStepping(int periodicRefreshStepping) {
        this.refreshStepping = periodicRefreshStepping;
    }

    public int getPeriodicRefreshStepping() {
        return refreshStepping;
    }

    public boolean isPeriodicRefreshEnabled() {
        return periodicRefreshEnabled;
    }

    /**
     * True when an index part has a variable length without an implied length; a range filter on
     * such indexes works only for exact values.
     */
    private static boolean hasVariableLengthIndex(IndexStruct[] indexStructs) {
        for (int i=0; i<indexStructs.length; i++) {
            IndexStruct indexStruct = indexStructs[i];
            if ((indexStruct.minLength != indexStruct.maxLength) &&
                    ((indexStruct.impliedLength == false))) {
                return true;
            }
        }
        return false;
    }

    /**
     * Edits the index range of the walk. With OK the bounds are taken over, invalid ones dropped,
     * and the table is cleared and refreshed; the status label then shows the active range.
     */
    final void showFilterDialog() {
        StandardDialog filterDialog = new StandardDialog(this, "Set Filter", true);
        JPanel filterPanel = new JPanel(new BorderLayout(5, 5));

        boolean hasVarLengthIndices = hasVariableLengthIndex(indexStructs);
        final IndexFilterPanel indexFilterPanel = new IndexFilterPanel(config.get("mibexplorer.vb.display.mode",
                        null));
        ObjectID[] index = null;
        if (indexFrom != null) {
            index = repository.getIndexObjectIDs(indexFrom, indexStructs);
        }
        indexFilterPanel.getIndexPanelFrom().setIndexStruct(repository,
                valueConverters, indexStructs, index);
        index = null;
        if (indexTo != null) {
            index = repository.getIndexObjectIDs(indexTo, indexStructs);
        }
        indexFilterPanel.getIndexPanelTo().setIndexStruct(repository,
                valueConverters, indexStructs, index);
        // With no filter set, both bounds start enabled; otherwise only the bounds that are set.
        indexFilterPanel.setLowerBound((indexFrom != null) ||
                (indexFrom == null && indexTo == null));
        indexFilterPanel.setUpperBound((indexTo != null) ||
                (indexFrom == null && indexTo == null));
        if (hasVarLengthIndices) {
            filterPanel.add(indexFilterPanel, BorderLayout.CENTER);
            JTextArea warning = new JTextArea(
"Due to explicit length sub-IDs in this index, only filtering for exactly " +
"specified values for these sub-index(es) will return the expected " +
"results. For prefix filtering, use the column filter from the " +
"column context menu instead.", 3,
                    40);
            warning.setForeground(Color.red);
            warning.setEditable(false);
            warning.setBackground(new JLabel().getBackground());
            warning.setWrapStyleWord(true);
            warning.setLineWrap(true);
            filterPanel.add(warning, BorderLayout.SOUTH);
            filterDialog.setCenterPanel(filterPanel);
        }
        else {
            filterDialog.setCenterPanel(indexFilterPanel);
        }
        filterDialog.setLocationRelativeTo(this);
        filterDialog.setVisible(true);
        if (filterDialog.getResult() == StandardDialog.BUTTON_OK) {
            this.indexFrom = indexFilterPanel.getIndexPanelFrom().getObjectID();
            if (indexFilterPanel.isLowerBound()) {
                if ((indexFrom != null) && (!indexFrom.isValid())) {
                    this.indexFrom = null;
                }
            }
            else {
                indexFrom =null;
            }
            this.indexTo = indexFilterPanel.getIndexPanelTo().getObjectID();
            if (indexFilterPanel.isUpperBound()) {
                if ((indexTo != null) && (!indexTo.isValid())) {
                    indexTo = null;
                }
            }
            else {
                indexTo =null;
            }
            clear();
            this.refresh();
        }
        // The label is rebuilt even after Cancel, from whatever bounds are active.
        if ((indexFrom == null) && (indexTo == null)) {
            filterLabel.setText("");
        }
        else {
            String text = "Filter: ";

            if (indexFrom != null) {
                text += "From ";
                ObjectID[] indexObjects = repository.getIndexObjectIDs(indexFrom, indexStructs);
                text += "[" + IndexConverter.getIndexString(valueConverters, indexStructs,
                        indexObjects) + "]";
            }
            if (indexTo != null) {
                text += " To ";
                ObjectID[] indexObjects = repository.getIndexObjectIDs(indexTo, indexStructs);
                text += "[" + IndexConverter.getIndexString(valueConverters, indexStructs,
                        indexObjects) + "]";
            }
            filterLabel.setText(text);
        }

    }

    public void setIndexFrom(ObjectID indexFrom) {
        this.indexFrom = indexFrom;
    }

    public ObjectID getIndexFrom() {
        return indexFrom;
    }

    public void setIndexTo(ObjectID indexTo) {
        this.indexTo = indexTo;
    }

    public ObjectID getIndexTo() {
        return indexTo;
    }

    private void updateRestoreState() {
        restoreAction.setEnabled(hasSavedColumnWidths());
    }

    public void setDisplayOID(boolean displayOID) {
        this.displayOID = displayOID;
    }

    public boolean isDisplayOID() {
        return displayOID;
    }

    /**
     * Only the OID display and tooltip kind change; cells show the new OID display at the next
     * repaint.
     */
    final void showPreferences() {
        MIBTablePreferences panel = new MIBTablePreferences();
        panel.setTooltipDisplay(toolTipType);
        panel.setDisplayOID(this.displayOID);
        StandardDialog dialog = new StandardDialog(this, "Preferences", true);
        dialog.setCenterPanel(panel);
        dialog.setLocationRelativeTo(this);
        dialog.setVisible(true);
        if (dialog.getResult() == StandardDialog.BUTTON_OK) {
            this.displayOID = panel.isDisplayOID();
            this.toolTipType = panel.getTooltipDisplay();
        }
    }

    public boolean isSortable() {
        return sortable;
    }

    public void setMaxRepetitions(int maxRepetitions) {
        this.maxRepetitions = maxRepetitions;
    }

    public void setMaxVBS(int maxVBS) {
        this.maxVBS = maxVBS;
    }

    public int getMaxVBS() {
        return maxVBS;
    }

    /**
     * Called when the drag is dropped over the component.
     *
     * @param dtde the <code>DropTargetDropEvent</code>
     */
    public void drop(final DropTargetDropEvent dtde) {
        // Accepts an OID string dragged onto an editable cell holding an ObjectID, and records the
        // change as a CellEdit. Invalid OIDs, other cells and any exception reject the drop.
        try {

            String line;

            dtde.acceptDrop(dtde.getDropAction());
            Point dropPoint = dtde.getLocation();
            Transferable trans = dtde.getTransferable();
            // The second supported flavor of the tree nodes may arrive as a byte stream or as a
            // String.
            Object o = trans.getTransferData(DraggableTreeNode.supported[1]);

            if (o instanceof ByteArrayInputStream) {
                int len = ( (ByteArrayInputStream) o).available();
                byte[] bt = new byte[len];
                ( (ByteArrayInputStream) o).read(bt);
                line = new String(bt);
            }
            else {
                line = (String) o;
            }
            ObjectID newId = new ObjectID(line);

            if (!newId.isValid()) {
                dtde.dropComplete(false);
                return;
            }

            table.cancelEdit(true);
            CellArea area = table.getCellAreaHandler().getCellArea();
            // The drop point is shifted by the cell area's standard offset before looking up the
            // cell.
            JCCellPosition cell = table.XYToCell(dropPoint.x +
                    area.getStandardOffsetX(),
                    dropPoint.y + area.getStandardOffsetY());
            Object oldValue = table.getDataView().getTableDataItem(cell.row,
                    cell.column);
            final int modelRow = modelRowOf(cell.row, cell.column);
            final int modelCol = modelColumnOf(cell.row, cell.column);
            final OID objectID = tableModel.getOidOf(modelRow, modelCol);
            if (oldValue instanceof ObjectID) {
                if (table.getCellStyle(cell.row, cell.column).isEditable()) {
                    currentEdit = new CellEdit(cellInfoAt(modelRow, modelCol),
                            oldValue,
                            newId,
                            objectID);

                    changeManager.addEdit(currentEdit);
                    table.getDataView().setTableDataItem(newId, cell.row,
                            cell.column);
                    dtde.dropComplete(true);
                }
                else {
                    dtde.dropComplete(false);
                }
            }
            else {
                dtde.dropComplete(false);
            }
        }
        catch (Exception e) {
            dtde.dropComplete(false);
            e.printStackTrace();
        }
        updateButtons();
    }

    /**
     * Called when the drag enters the area of the component.
     *
     * @param dtde the <code>DropTargetDragEvent</code>
     */
    public void dragEnter(DropTargetDragEvent dtde) {
        // A drag is accepted only if it offers the second tree node flavor and a copy or move
        // action.
        try {
            if (DraggableTreeNode.supported.length > 0) {
                DataFlavor flavor = DraggableTreeNode.supported[1];
                boolean flavorSupported = dtde.isDataFlavorSupported(flavor);
                int action = dtde.getDropAction();
                if (flavorSupported && (action & DnDConstants.ACTION_COPY_OR_MOVE) > 0) {
                    dtde.acceptDrag(action);
                }
                else {
                    dtde.rejectDrag();
                }
            }
            else {
                dtde.rejectDrag(); // Does not support any flavors
            }
        }
        catch (Exception e) {
            e.printStackTrace();
            dtde.rejectDrag();
        }
    }

    /**
     * Called when the drag is over the component.
     *
     * @param dtde the <code>DropTargetDragEvent</code>
     */
    public void dragOver(DropTargetDragEvent dtde) {
    }

    /**
     * Called if the user has modified
     * the current drop gesture.
     *
     * @param dtde the <code>DropTargetDragEvent</code>
     */
    public void dropActionChanged(DropTargetDragEvent dtde) {
    }

    /**
     * Called when the drag operation has
     * terminated with a drop on or leaving the item.
     *
     * @param dte the <code>DropTargetEvent</code>
     */
    public void dragExit(DropTargetEvent dte) {
    }

    public void afterSelect(JCSelectEvent event) {
        // Clicking a row or column label selects with -1 as start; moving the current cell into
        // that row or column keeps paste anchored there.
        if (event.getStartColumn() == -1) {
            traverse(event.getStartRow(), 0, false, false);
        }

        if (event.getStartRow() == -1) {
            traverse(0, event.getStartColumn(), false, false);
        }
        int row = TableUtils.getFirstSelectedRow(table);
        copyRowButton.setEnabled(indexStructs.length > 0 && hasWritableColumns() &&
                row >= 0);
    }

    public void beforeSelect(JCSelectEvent event) {
    }

    /**
     * Any new selection clears the observer's message, such as "Search complete!".
     */
    public void select(JCSelectEvent event) {
        setMessage(null);
    }


    /**
     * Keeps the paste anchor in view coordinates.
     */
    public void afterTraverseCell(JCTraverseCellEvent event) {
        currentRow = event.getNextRow();
        currentColumn = event.getNextColumn();
        if (event.getTraverseType() == JCTraverseCellEvent.MOUSE) {
            this.repaint();
        }
    }


    public void traverseCell(JCTraverseCellEvent event) {
    }

    /**
     * Selecting the toggle asks for an export file; cancelling unselects it again. Unselecting
     * stops exporting. An existing file may be overwritten or, except for XML, appended to.
     */
    final void onExportToggled(ItemEvent itemEvent) {
        if (itemEvent.getStateChange() == ItemEvent.SELECTED) {
            JFileChooser fileChooser = new JFileChooser(new File(config.get(
                    "mibexplorer.LogPath", "")));
            ExampleFileFilter filter = new ExampleFileFilter();
            filter.addExtension("csv");
            filter.addExtension("xls");
            filter.addExtension("xml");
            fileChooser.setFileFilter(filter);
            fileChooser.setFileSelectionMode(JFileChooser.FILES_ONLY);
            if (fileChooser.showSaveDialog(dialogParent) == JFileChooser.
                APPROVE_OPTION) {
                File selFile = fileChooser.getSelectedFile();
                // Names without a known extension get ".csv" added, e.g. "stats" becomes
                // "stats.csv".
                if (!selFile.getName().toUpperCase().endsWith(SUFFIX_CSV)
                        && !selFile.getName().toUpperCase().endsWith(SUFFIX_XLS) && !selFile.getName().toUpperCase().endsWith(SUFFIX_XML)) {
                    selFile = new File(selFile.getParentFile(), selFile.getName() + SUFFIX_CSV.toLowerCase());
                }
                // The directory of the chosen file is remembered as the starting directory for the
                // next export.
                config.put("mibexplorer.LogPath",
                                 fileChooser.getSelectedFile().getParent());
                if (selFile.exists()) {
                    int optionType = JOptionPane.YES_NO_CANCEL_OPTION;
                    String[] buttonText;
                    if (selFile.getPath().toUpperCase().endsWith(SUFFIX_XML)) {
                        buttonText = new String[] { "Overwrite", "Cancel" };
                        optionType = JOptionPane.YES_NO_OPTION;
                    }
                    else {
                        buttonText = new String[] { "Overwrite", "Append",
                                                    "Cancel" };
                    }
                    // The last button is always Cancel; 0 means Overwrite, and any other answer,
                    // including closing the dialog, means append.
                    int choice = JOptionPane.showOptionDialog(dialogParent,
                            "File already exists. Overwrite it?", "Log File",
                            optionType,
                            JOptionPane.QUESTION_MESSAGE, null,
                            buttonText, buttonText[1]);
                    // the last button is always "Cancel"
                    if (choice == buttonText.length - 1) {
                        exportFile = null;
                        exportToggle.setSelected(false);
                        return;
                    }
                    else if (choice == 0) { // Overwrite
                        appendToExport = false;
                    }
                    else {
                        appendToExport = true;
                    }
                }
                exportFile = selFile;
                // Without periodic refresh the table is written at once; otherwise the timer
                // restarts and each refresh writes.
                if (!isPeriodicRefreshEnabled()) {
                    refreshFinished();
                }
                else {
                    stopTimer();
                    runTimer();
                }

            } // if not cancelled
            else {
                exportFile = null;
                exportToggle.setSelected(false);
            }
        }
        else {
            exportFile = null;
        }
    }

    /**
     * One quoted label per column after a quoted Time column, e.g. "Time","ifIndex","ifDescr" for
     * two columns.
     */
    private String buildCsvHeader() {
        StringBuffer result = new StringBuffer();
        result.append("\"Time\"");
        for (int i = 0; i < tableModel.getNumColumns(); i++) {
            result.append(",\"");
            result.append(tableModel.getTableColumnLabel(i));
            result.append('\"');
        }
        result.append('\n');
        return result.toString();
    }

    /**
     * Writes the model to a file chosen by its extension: XLS sheets named by a timestamp, an XML
     * document, or CSV lines with a timestamp per row. Runs under syncLock.
     */
    public void saveTableToFile(File selFile, boolean append)
            throws IOException {
        synchronized (syncLock) {
            boolean isNew = true;
            if (selFile.exists()) {
                isNew = false;
            }

            final SimpleDateFormat dateFormat =
                    new SimpleDateFormat(DATE_FORMAT_XLS);
            String time = dateFormat.format(new Date());

            if (selFile.getPath().toUpperCase().endsWith(SUFFIX_XLS)) {
                Table2XLS export = new Table2XLS();
                export.setSheedTitle(time);
                export.setTable(table);
                // An existing file with append gets a new sheet; otherwise the file is written
                // from scratch.
                if (!isNew && append) {
                    export.appendXLSFile(selFile);
                }
                else {
                    export.writeXLSFile(selFile);
                }
            }
            else if (selFile.getPath().toUpperCase().endsWith(SUFFIX_XML)) {
                // The XML export always replaces the file, and only the first target is passed to
                // it. It takes one converter per table column: null for the target column.
                List<JCValueConverter> converters = new Vector<JCValueConverter>();
                for (int col = 0; col < tableModel.getNumColumns(); col++) {
                    converters.add(tableModel.getValueConverter(col));
                }
                Table2XML export =
                        new Table2XML(targets.get(0), tableModel,
                            tableModel.getIndexColumnCount(), repository,
                                      converters, tableObject);
                FileOutputStream output = new FileOutputStream(selFile);
                export.write(output);
                output.close();
            }
            else {
                // Each row becomes one line: the export time, then every model column quoted, as
                // text from getBytes with the platform default charset.
                SimpleDateFormat csvDateFormat =
                        new SimpleDateFormat(MIBTablePanel.DATE_FORMAT);
                String date = csvDateFormat.format(new Date());
                BufferedOutputStream out =
                        new BufferedOutputStream(new FileOutputStream(selFile.
                        getPath(), append));
                // The header is written only to a new file or when overwriting, so appended runs
                // keep a single header.
                if (isNew || !append) {
                    out.write(buildCsvHeader().getBytes());
                }
                for (int row = 0; row < tableModel.getNumDataRows(); row++) {
                    StringBuffer logLine = new StringBuffer();
                    logLine.append('\"');
                    logLine.append(date);
                    logLine.append('\"');
                    for (int col = 0; col < tableModel.getNumColumns(); col++) {
                        logLine.append(",\"");
                        logLine.append(tableModel.getTableDataItem(row, col));
                        logLine.append('\"');
                    }
                    logLine.append('\n');
                    out.write(logLine.toString().getBytes());
                }
                out.flush();
                out.close();
            }

        } // synchronized
    }

    /**
     * These observer methods do nothing; requests always go through requestObserverPanel directly.
     */
    public void setCurrentRequest(PDU pdu, ResponseListener responseListener,
                                  String message) {
    }

    public void requestFinishedWithError(String message) {
        requestObserverPanel.requestFinishedWithError(message);
    }

    public void requestFinished() {
        requestObserverPanel.requestFinished();
    }

    public void request(int requestType, PDU pdu, GenTarget target,
                        Target t, Object userObject,
                        ResponseListener responseListener,
                        String message) {
    }

    public void resendRequest(int requestType, PDU pdu, GenTarget target,
                              Target t, Object userObject,
                              ResponseListener responseListener,
                              String message) {
    }

    public boolean isRequestCanceled() {
        return false;
    }

    public void setMessage(String message) {
        requestObserverPanel.setMessage(message);
    }

    public String getMessage() {
        return requestObserverPanel.getMessage();
    }

    public String toString() {
        return this.getTitle();
    }

    /**
     * Closing the window stops the observer panel as well as disposing it.
     */
    protected void processWindowEvent(WindowEvent windowEvent) {
        super.processWindowEvent(windowEvent);
        if (windowEvent.getID() == WindowEvent.WINDOW_CLOSING) {
            requestObserverPanel.stop();
        }
    }

    /**
     * Returns null after showing the error when the expression is not a valid Perl5 pattern;
     * callers then keep the dialog open.
     */
    private Pattern compilePattern(String expression, boolean ignoreCase) {
        Pattern pattern = null;
        try {
            pattern = patternCompiler.compile(expression);
        }
        catch (MalformedPatternException ex) {
            JOptionPane.showMessageDialog(this, ex.getMessage(),
                    "Malformed Search Expression", JOptionPane.ERROR_MESSAGE);
        }
        return pattern;
    }


    /**
     * Searches the model row by row, starting right after the current cell, and moves to the first
     * cell whose text contains the pattern. With formatted true, the displayed text such as enum
     * labels is searched. The search does not wrap.
     */
    private boolean searchCells(Pattern pattern, boolean formatted) {
        setMessage("");
        JCCellPosition currentCell = table.getCurrentCell();
        int modelRow = modelRowOf(currentCell.row, currentCell.column);
        currentCell.column = modelColumnOf(currentCell.row, currentCell.column);
        currentCell.row = modelRow;
        lastPattern = pattern;
        if (currentCell == null) {
            currentCell = new JCCellPosition(0, 0);
        }
        if (currentCell.row <= 0) {
            currentCell.row = 0;
        }
        if (currentCell.column < 0) {
            currentCell.column = 0;
        }
        for (int row = currentCell.row; row < tableModel.getNumDataRows(); row++) {
            // Only the starting row begins after the current column, e.g. from cell (2,3) the
            // search checks row 2 from column 4, then row 3 from column 0.
            int col = (row == currentCell.row) ? currentCell.column + 1 : 0;
            for (; col < tableModel.getNumColumns(); col++) {
                Object obj = tableModel.getTableDataItem(row, col);
                if (obj == null) {
                    continue;
                }
                if (formatted) {
                    JCCellDisplayEvent displayEvent = new JCCellDisplayEvent(this,
                            row, col, obj);
                    this.cellDisplay(displayEvent);
                    if (displayEvent.getDisplayData() != null) {
                        obj = displayEvent.getDisplayData();
                    }
                }
                matcherInput = new PatternMatcherInput(obj.toString());
                if (patternMatcher.contains(matcherInput, pattern)) {
                    table.traverse(row, col, false, false);
                    return true;
                }
            }
        }
        setMessage("Search complete!");
        return false;
    }


    /**
     * Repeats searchCells over raw values and replaces the first match in each found cell, asking
     * per cell unless Yes to All was chosen. Each replacement is converted through the column's
     * converter and recorded as a CellEdit.
     */
    public boolean replace(Pattern pattern, final String replacement) {
        Perl5Substitution substitution = new Perl5Substitution(replacement);
        int option = -1;
        while (searchCells(pattern, false)) {
            JCCellPosition currentCell = table.getCurrentCell();
            int column = modelColumnOf(currentCell.row, currentCell.column);
            int row = modelRowOf(currentCell.row, currentCell.column);
            // Non-editable data cells are skipped; the next search starts after them.
            if ((column >= tableModel.getIndexColumnCount()) &&
                    (!tableModel.isCellEditable(row, column))) {
                continue;
            }
            StringBuffer result = new StringBuffer();
            // option 1 is "Yes to All"
            if (option != 1) {
                option = JOptionPane.showOptionDialog(this,
                        new String[] {"Replace?" },"Confirm Substitution",
                        JOptionPane.YES_NO_CANCEL_OPTION,
                        JOptionPane.QUESTION_MESSAGE,
                        null,
                        new String[] {"Yes", "Yes to All", "No", "Cancel" },
                        "Yes");
            }
            // No continues with the next match, since the search starts after the current cell;
            // Cancel stops and returns false.
            switch (option) {
                case 2: // No
                    continue;
                case 3: // Cancel
                    updateButtons();
                    return false;
                default:
                    Object obj = tableModel.getTableDataItem(modelRowOf(currentCell.row, currentCell.column),
                                            modelColumnOf(currentCell.row, currentCell.column));
                    if (obj != null) {
                        matcherInput = new PatternMatcherInput(obj.toString());
                        // Only the first match inside the cell text is substituted.
                        Util.substitute(result, patternMatcher, pattern,
                                substitution, matcherInput, 1);
                        ValueConverter valueConverter =
                            tableModel.getValueConverter(modelColumnOf(currentCell.
                                row, currentCell.column));
                        Variable variable = valueConverter.fromString(result.toString());
                        // A result the converter cannot parse leaves the cell unchanged; the user
                        // decides whether to go on.
                        if (variable == null) {
                            int answer = JOptionPane.showConfirmDialog(this, "Cell value '" +
                                    result.toString() +
                                    "' cannot be converted! Continue replace?",
                                    "Conversion Failed: " + currentCell.row + "," +
                                    currentCell.column,
                                    JOptionPane.YES_NO_OPTION);
                            if (answer == JOptionPane.YES_OPTION) {
                                continue;
                            }
                            updateButtons();
                            return false;
                        }
                        int modelRow =
                                modelRowOf(currentCell.row, currentCell.column);
                        int modelCol =
                                modelColumnOf(currentCell.row, currentCell.column);
                        Object newValue = valueConverter.toNative(variable);
                        final OID objectID = tableModel.getOidOf(modelRow, modelCol);
                        JCTableCellInfo cellInfo = cellInfoAt(modelRow, modelCol);
                        CellEdit edit =
                                new CellEdit(cellInfo,
                                             tableModel.getTableDataItem(modelRow, modelCol),
                                             newValue, objectID);
                        changeManager.addEdit(edit);
                        tableModel.setTableDataItem(newValue, modelRow, modelCol);
                    }
                    continue;
            }
        }
        updateButtons();
        return true;
    }

    /**
     * Reopens the dialog while OK is pressed with an invalid pattern; a valid one is stored in the
     * search history and searched once.
     */
    final void showFindDialog() {
        SearchReplacePanel panel = new SearchReplacePanel();
        panel.setReplaceEnabled(false);
        panel.setSearchExpressions(config.getArray("mibexplorer.SearchExpression"));
        StandardDialog dialog = new StandardDialog(dialogParent, "Find", true, true);
        dialog.setCenterPanel(panel);
        dialog.setLocationRelativeTo(this);
        do {
            dialog.setVisible(true);
            if (dialog.getResult() == StandardDialog.BUTTON_OK) {
                Pattern pattern = compilePattern(panel.getSearchExpression(), false);
                if (pattern != null) {
                    config.putArray("mibexplorer.SearchExpression",
                                    panel.getSearchExpressions());
                    searchCells(pattern, true);
                    return;
                }
            }
        }
        while (dialog.getResult() == StandardDialog.BUTTON_OK);
    }


    /**
     * Searches again from the current cell with the last pattern; nothing happens before a first
     * search.
     */
    final void findAgain() {
        if (lastPattern == null) {
            return;
        }
        searchCells(lastPattern, true);
    }


    /**
     * Same loop as the find dialog, also storing the replacement history before replacing.
     */
    final void showReplaceDialog() {
        SearchReplacePanel panel =
                new SearchReplacePanel();
        panel.setReplaceEnabled(true);
        panel.setSearchExpressions(config.getArray("mibexplorer.SearchExpression"));
        panel.setSubstitutionStrings(config.getArray("mibexplorer.SearchReplace"));
        StandardDialog dialog = new StandardDialog(dialogParent, "Replace", true, true);
        dialog.setCenterPanel(panel);
        dialog.setLocationRelativeTo(dialogParent);
        do {
            dialog.setVisible(true);
            if (dialog.getResult() == StandardDialog.BUTTON_OK) {
                Pattern pattern = compilePattern(panel.getSearchExpression(), false);
                if (pattern != null) {
                    config.putArray("mibexplorer.SearchExpression",
                                    panel.getSearchExpressions());
                    config.putArray("mibexplorer.SearchReplace",
                                    panel.getSubstitutionStrings());
                    replace(pattern, panel.getSubstitutionString());
                    return;
                }
            }
        }
        while (dialog.getResult() == StandardDialog.BUTTON_OK);
    }


    /**
     * Wraps the table in a printable view; printing runs only if the dialog is confirmed.
     */
    final void printTable() {
        TableFlow documentFlow = new TableFlow();
        JCTableView tableView = new JCTableView();
        tableView.setTable(table);
        documentFlow.setCurrentTable(tableView);
        PrintActionPanel printDialog =
                new PrintActionPanel(this.getParentFrame(),
                                     "TableView_" + getShortTitle());
        printDialog.setDocumentFlow(documentFlow);
        if (JOptionPane.showConfirmDialog(this, printDialog, "Print " + getTitle(),
                                            JOptionPane.OK_CANCEL_OPTION, JOptionPane.
                                            PLAIN_MESSAGE) ==
                JOptionPane.OK_OPTION) {
            printDialog.getActionPanel().actionPerformed(new ActionEvent(this,
                    0, "Print"));
        }

    }

    public void setShortTitle(String shortTitle) {
        this.shortTitle = shortTitle;
    }

    public String getShortTitle() {
        return shortTitle;
    }

    public JFrame getParentFrame() {
        return parentFrame;
    }

    public boolean isDisableReadOnly() {
        return disableReadOnly;
    }

    public boolean isMultiLineStrings() {
        return multiLineStrings;
    }

    public void setMultiLineStrings(boolean multiLineStrings) {
        this.multiLineStrings = multiLineStrings;
    }

    /**
     * A changed value gets the orange style of its column. Columns without a highlight pair, such
     * as index columns, are left as they are.
     */
    @Override
    public void cellChanged(int modelRow, int modelColumn) {
        if (tableReady && cellDeltaHighlighting) {
            int row = modelRowOf(modelRow, modelColumn);
            int col = modelColumnOf(modelRow, modelColumn);
            if (cellStyleTable[modelColumn][1] != null) {
                table.setCellStyle(row, col, cellStyleTable[modelColumn][1]);
            }
        }
    }

    /**
     * An update with an equal value returns the cell to its plain style, removing an earlier
     * highlight.
     */
    @Override
    public void cellUpdatedWithoutChange(int modelRow, int modelColumn) {
        if (tableReady && cellDeltaHighlighting) {
            int row = modelRowOf(modelRow, modelColumn);
            int col = modelColumnOf(modelRow, modelColumn);
            if (cellStyleTable[modelColumn][0] != null) {
                table.setCellStyle(row, col, cellStyleTable[modelColumn][0]);
            }
        }
    }

    /**
     * A new row is highlighted across all data columns, then its index cells are checked for an
     * error status.
     */
    @Override
    public void rowAdded(int modelRow, int errorStatus) {
        if (tableReady && cellDeltaHighlighting) {
            for (int i = tableModel.getIndexColumnCount(); i < tableModel.getNumColumns(); i++) {
                int row = modelRowOf(modelRow, i);
                int col = modelColumnOf(modelRow, i);
                if (cellStyleTable[i][1] != null) {
                    table.setCellStyle(row, col, cellStyleTable[i][1]);
                }
            }
        }
        rowUpdated(modelRow, errorStatus);
    }

    /**
     * A nonzero error status paints the row's index cells red; a row given as Integer.MAX_VALUE
     * means the last row.
     */
    @Override
    public void rowUpdated(int modelRow, int errorStatus) {
        if (errorStatus != 0) {
            if (modelRow == Integer.MAX_VALUE) {
                modelRow = tableModel.getNumRows() - 1;
            }
            for (int i = 0; i < tableModel.getIndexColumnCount(); i++) {
                int row = modelRowOf(modelRow, i);
                int col = modelColumnOf(modelRow, i);
                if (normalStyles[1] != null) {
                    table.setCellStyle(row, col, normalStyles[1]);
                }
            }
        }
    }

    /**
     * A removed row's data cells get their plain styles back.
     */
    @Override
    public void rowRemoved(int modelRow) {
        if (tableReady && cellDeltaHighlighting) {
            for (int i = tableModel.getIndexColumnCount(); i < tableModel.getNumColumns(); i++) {
                int row = modelRowOf(modelRow, i);
                int col = modelColumnOf(modelRow, i);
                if (cellStyleTable[i][0] != null) {
                    table.setCellStyle(row, col, cellStyleTable[i][0]);
                }
            }
        }
    }

    @Override
    public int getRequestedValuesLimit() {
        return 0;
    }

    /**
     * One cell change in model coordinates. applied is set when the edit is grouped for a commit
     * and cleared again when that row fails or the edit is redone.
     */
    final class CellEdit extends AbstractUndoableEdit {

        public JCTableCellInfo cellInfo;
        public Object oldValue;
        public Object newValue;
        public OID oid;
        public boolean applied = false;

        public CellEdit(JCTableCellInfo cellInfo, Object oldValue,
                        Object newValue, OID oid) {
            this.cellInfo = cellInfo;
            this.oldValue = oldValue;
            this.newValue = newValue;
            this.oid = oid;
        }

        /**
         * The old value is written back through the model; a refused write fails the undo.
         */
        @Override
        public void undo() throws CannotUndoException {
            super.undo();
            if (!tableModel.setTableDataItem(oldValue, cellInfo.getRow(),
                                               cellInfo.getColumn())) {
                throw new CannotUndoException();
            }
            traverse(cellInfo.getRow(), cellInfo.getColumn(), false, true);
        }


        /**
         * A redone edit is marked unapplied, so the next commit sends it again.
         */
        @Override
        public void redo() throws CannotRedoException {
            super.redo();
            if (!tableModel.setTableDataItem(newValue,
                    cellInfo.getRow(), cellInfo.getColumn())) {
                throw new CannotRedoException();
            }
            applied = false;
            traverse(cellInfo.getRow(), cellInfo.getColumn(), false, true);
        }

        /**
         * Builds a binding from the cell's current model value, not from newValue. With getValue
         * false only the OID is set, as RowVerifier needs for a GET. A GenTarget value marks a new
         * row and gives null.
         */
        public VariableBinding toBinding(boolean getValue) {
            Object value = tableModel.getTableDataItem(cellInfo.getRow(),
                                             cellInfo.getColumn());
            if (value instanceof GenTarget) {
                // a new row marker has no value
                return null;
            }
            ValueConverter cvc = tableModel.getValueConverter(cellInfo.getColumn());
            VariableBinding vb = new VariableBinding();
            vb.setOid(oid);
            if (getValue) {
                Variable v = cvc.fromNative(value);
                if (v != null) {
                    vb.setVariable(v);
                }
            }
            return vb;
        }

    }

    /**
     * Walks a table for one target, taking context engine ID and context name from that target,
     * and sends every request through the panel's request observer.
     */
    class TableWalker extends org.snmp4j.util.TableUtils {

        private boolean initialRequestSent = false;
        private GenTarget genTarget;

        public TableWalker(Session session, GenTarget genTarget) {
            super(session, new DefaultPDUFactory());
            this.genTarget = genTarget ;
            ((DefaultPDUFactory) pduFactory).setContextEngineID(genTarget.getContextEngineID());
            ((DefaultPDUFactory) pduFactory).setContextName(genTarget.getContext());
        }

        /**
         * Always creates a sparse table request, whatever mode is passed.
         */
        protected org.snmp4j.util.TableUtils.TableRequest createTableRequest(Target snmpTarget, OID[] columns,
                                                  TableListener tableListener,
                                                  Object userObject,
                                                  OID walkIndexFrom,
                                                  OID walkIndexTo,
                                                  org.snmp4j.util.TableUtils.SparseTableMode sparseTableMode) {
            return new ExtTableRequest(genTarget, snmpTarget, columns, tableListener, userObject, walkIndexFrom, walkIndexTo);
        }

        public class ExtTableRequest extends org.snmp4j.util.TableUtils.TableRequest {

            private GenTarget genTarget;
            private TableWalker walker;

            public ExtTableRequest(GenTarget genTarget, Target snmpTarget, OID[] columns, TableListener tableListener,
                        Object userObject, OID walkIndexFrom, OID walkIndexTo) {
                super(snmpTarget, columns, tableListener, userObject, walkIndexFrom, walkIndexTo,
                        org.snmp4j.util.TableUtils.SparseTableMode.sparseTable);
                walker = TableWalker.this;
                this.genTarget = genTarget;
            }

            /**
             * The first request of the walk starts the observed request, and every later one joins
             * it through resendRequest.
             */
            @Override
            protected void sendRequest(PDU request, Target snmpTarget,
                                       org.snmp4j.util.TableUtils.ColumnsOfRequest userObject) throws IOException {
                if (walker.initialRequestSent) {
                    walker.outerPanel().requestObserverPanel.resendRequest(PDU.GETBULK, request, genTarget,
                            snmpTarget, userObject, this, walker.outerPanel().getStatusMessage());
                }
                else {
                    walker.initialRequestSent = true;
                    walker.outerPanel().requestObserverPanel.request(PDU.GETBULK, request, genTarget,
                            snmpTarget, userObject, this, walker.outerPanel().getStatusMessage());
                }
            }

        }

        final MIBTablePanel outerPanel() {
            return MIBTablePanel.this;
        }
    }

    /**
     * Receives the rows of one target's walk and writes those passing the column filters into the
     * model; the walk's end updates the shared walk count.
     */
    final class TableWalkListener implements TableListener {

        private GenTarget genTarget;
        private boolean finished = false;

        public TableWalkListener(GenTarget genTarget) {
            this.genTarget = genTarget;
        }

        public boolean isFinished() {
            return finished;
        }

        /**
         * Rows in wrong order are kept too; other statuses are ignored. Returning false stops the
         * walk once the user cancels.
         */
        public boolean next(TableEvent event) {
            if (event.getColumns() != null && event.getColumns().length > 0) {
                switch (event.getStatus()) {
                    case TableEvent.STATUS_WRONG_ORDER:
                    case TableEvent.STATUS_OK: {
                        if (passesFilters(MIBTablePanel.this, event)) {
                            tableModel.addOrUpdateRow(genTarget, toObjectID(event), event.getColumns());
                        }
                    } break;
                    default:
                        break;
                }

            }
            return !requestObserverPanel.isRequestCanceled();
        }

        /**
         * Rows reported out of order keep that mark through their IndexObjectID type.
         */
        private ObjectID toObjectID(TableEvent event) {
            if (event.getStatus() == TableEvent.STATUS_WRONG_ORDER) {
                return new IndexObjectID(event.getIndex().getValue());
            }
            return new ObjectID(event.getIndex().getValue());
        }

        /**
         * Earlier walks only count down; the last one ends the observed request with success or
         * the event's error. Every walk adds its final row, releases a waiting RefreshTask, and on
         * the event thread ends the model refresh for its target and runs refreshFinished, so an
         * export is written once per target.
         */
        public void finished(TableEvent event) {
            finished = true;
            synchronized (syncLock) {
                if (walksRunning > 1) {
                    walksRunning--;
                }
                else if (event.getStatus() != TableEvent.STATUS_OK) {
                    requestFinishedWithError(event.getErrorMessage());
                }
                else {
                    requestFinished();
                }
                if (event.getColumns() != null && event.getColumns().length > 0 && passesFilters(MIBTablePanel.this, event)) {
                    tableModel.addOrUpdateRow(genTarget, toObjectID(event), event.getColumns());
                }
                table.setCursor(Cursor.getDefaultCursor());
                syncLock.notify();
                SwingUtilities.invokeLater(new Runnable() {
                    public void run() {
                        tableModel.refreshEnd(genTarget);
                        initializeTable();
                        refreshFinished();
                        table.repaint();
                    }
                });
            }
        }
    }

    /**
     * Marks an index that arrived out of lexicographic order; it behaves like a plain ObjectID.
     */
    final class IndexObjectID extends ObjectID {

        public IndexObjectID(int[] subIds) {
            super(subIds);
        }
    }

    /**
     * Toggles multi-line editors for string columns and rebuilds the styles without touching index
     * columns.
     */
    final class MultiLineToggleAction extends AbstractAction {

        public MultiLineToggleAction(String label) {
            super(label);
        }

        public final void actionPerformed(ActionEvent actionEvent) {
            setMultiLineStrings(!isMultiLineStrings());
            refreshCellStyles(true);
        }

    }

    /**
     * Save, Restore and Reset are told apart by the action command, which is the item label, and
     * then the Restore item's state is updated.
     */
    final class ColumnWidthAction extends AbstractAction {

        public ColumnWidthAction(String label) {
            super(label);
        }

        public final void actionPerformed(ActionEvent actionEvent) {
            String prefix = "mibexplorer.table.colWidth." + tableObject.getName() +
                    ".";
            if ("Save".equals(actionEvent.getActionCommand())) {
                table.saveColumnWidths(config, prefix);
            }
            else if ("Restore".equals(actionEvent.getActionCommand())) {
                table.restoreColumnWidths(config, prefix);
            }
            else if ("Reset".equals(actionEvent.getActionCommand())) {
                table.resetColumnWidths(config, prefix);
            }
            updateRestoreState();
        }
    }

    /**
     * Changes the display hint of the popup column. Values are converted to SNMP variables with
     * the old hint first and back with the new hint, so the same octets are only shown and edited
     * differently.
     */
    final class FormatAction extends AbstractAction {

        private String formatString;

        public FormatAction(String label, String formatString) {
            super(label);
            this.formatString = formatString;
        }

        public final void actionPerformed(ActionEvent actionEvent) {
            JCCellPosition cell = table.getPopupCellPosition();
            int col = modelColumnOf(cell.row, cell.column);
            ValueConverter valueConverter = tableModel.getValueConverter(col);
            if (valueConverter != null) {
                table.commitEdit(true);
                Variable[] values = new Variable[tableModel.getNumDataRows()];
                for (int row=0; row<tableModel.getNumDataRows(); row++) {
                    values[row] = valueConverter.fromNative(tableModel.getTableDataItem(row, col));
                }
                // The MIB choice uses the MIB's display hint without quotes, or the default format
                // when the MIB gives none.
                if (formatString == null) {
                    MIBTextualConvention textualConvention = repository.
                            getEffectiveSyntax(valueConverter.getObjectType().getSyntax());
                    if (textualConvention.getDisplayHint() != null) {
                        valueConverter.setDisplayHint(MIBObject.getUnquotedString(
                                textualConvention.getDisplayHint()));
                    }
                    else {
                        valueConverter.setDisplayHint(defaultDisplayFormat);
                    }
                }
                else {
                    valueConverter.setDisplayHint(formatString);
                }
                for (int row=0; row<tableModel.getNumDataRows(); row++) {
                    tableModel.setTableDataItem(valueConverter.toNative(values[row]), row, col);
                }
            }
        }
    }

    /**
     * Sets, clears or drops column filters, then clears and refreshes the table, because filters
     * act only on rows arriving during a walk in passesFilters.
     */
    final class FilterAction extends AbstractAction {

        public FilterAction(String label) {
            super(label);
        }

        public final void actionPerformed(ActionEvent actionEvent) {
            JCCellPosition cell = table.getPopupCellPosition();
            int col = modelColumnOf(cell.row, cell.column);
            if ("Auto-Filter...".equals(actionEvent.getActionCommand())) {
                // Auto-Filter offers the column's distinct values sorted; picking one keeps only
                // rows with that value.
                Set<Object> values = new HashSet<Object>();
                for (int row=0; row<tableModel.getNumDataRows(); row++) {
                    values.add(tableModel.getTableDataItem(row, col));
                }
                if (values.size() > 0) {
                    Object[] possibleValues = values.toArray(new Object[values.size()]);
                    Arrays.sort(possibleValues);
                    Object selection = JOptionPane.showInputDialog(MIBTablePanel.this,
                            "Filter by: ", "Filter", JOptionPane.PLAIN_MESSAGE,
                            null, possibleValues, possibleValues[0]);
                    if (selection == null) {
                        return;
                    }
                    ColumnFilter filter = new ValueColumnFilter(selection);
                    applyColumnFilter(MIBTablePanel.this, col, filter);
                }
            }
            else if ("Regex-Filter...".equals(actionEvent.getActionCommand())) {
                String expr = null;
                Object label = tableModel.getTableColumnLabel(col);
                if ((label instanceof SortLabel) && ((SortLabel) label).getFilter() != null) {
                    expr = ((SortLabel) label).getFilter().toString();
                }
                boolean valid = true;
                // Asks again until the expression is a valid regex or the user cancels.
                do {
                    if (!valid) {
                        JOptionPane.showMessageDialog(MIBTablePanel.this, "Expression is not a valid regular expression!",
                                "Invalid Filter Expression", JOptionPane.ERROR_MESSAGE);
                    }
                    expr = (String) JOptionPane.showInputDialog(MIBTablePanel.this,
                            "Regular expression: ", "Filter", JOptionPane.PLAIN_MESSAGE,
                            null, null, expr);
                    if (expr == null) {
                        break;
                    }
                    valid = Regex.isRegex(expr);
                } while (!valid);
                if ((expr != null) && (Regex.isRegex(expr))) {
                    ColumnFilter filter = new RegexColumnFilter(expr);
                    applyColumnFilter(MIBTablePanel.this, col, filter);
                }
            }
            else if ("No Filters".equals(actionEvent.getActionCommand())) {
                for (int i=0; i<tableModel.getNumColumns(); i++) {
                    Object label = tableModel.getTableColumnLabel(i);
                    if (label instanceof SortLabel) {
                        ((SortLabel) label).setFilter(null);
                    }
                }
            }
            else {
                applyColumnFilter(MIBTablePanel.this, col, null);
            }
            clear();
            refresh();
        }
    }

    /**
     * Records a row added locally; undo removes it from the model, and redo adds it again under
     * the same index and target.
     */
    final class RowAddEdit extends AbstractUndoableEdit {

        private int row;
        private ObjectID index;
        private GenTarget target;

        public RowAddEdit(int row, ObjectID index, GenTarget target) {
            this.row = row;
            this.index = index;
            this.target = target;
        }

        @Override
        public void undo() throws CannotUndoException {
            super.undo();
            if (!tableModel.removeRow(row, target)) {
                throw new CannotUndoException();
            }
        }


        @Override
        public void redo() throws CannotRedoException {
            super.redo();
            int row = tableModel.addNewRow(index, target);
            if (row < 0) {
                throw new CannotRedoException();
            }
            // The redone row may land at another position, so the stored row is updated for the
            // next undo.
            this.row = row;
        }
    }

    /**
     * Runs on the event thread after a failed row when other rows remain: Commit sends the next
     * row as a new observed request with the failed row marked unapplied, and Cancel sends nothing
     * more, only verifying if asked to.
     */
    final class CommitFailureHandler implements Runnable {

        private String[] messages;
        private String title;
        private RowCommitter committer;

        public CommitFailureHandler(String[] messages, String title, RowCommitter committer) {
            this.messages = messages;
            this.title = title;
            this.committer = committer;
        }

        public void run() {
            final String[] buttonText = new String[] { "Commit",
                                                 "Cancel" };
            if (JOptionPane.showOptionDialog(getPanel(),
                                             messages, "Row Commit Failed: " + title,
                                             JOptionPane.YES_NO_OPTION,
                                             JOptionPane.ERROR_MESSAGE,
                                             null,
                                             buttonText,
                                             buttonText[0]) == JOptionPane.YES_OPTION) {
                committer.sendNextRow(true, false);
            }
            else {
                if (committer.refreshAfter) {
                    final RowVerifier verifier =
                            new RowVerifier(committer.getRemainingChanges(),
                            committer.maxVBS,
                            committer.getCurrentTarget(),
                                    committer.getCurrentTarget().getTarget());
                    verifier.sendNextVerify();
                }
            }
        }
    }

    /**
     * Sends pending rows one SET at a time, from the first key on. pendingChanges is the panel's
     * pendingByRow and shrinks as rows are answered; remainingChanges is a copy taken at the
     * start, read back by RowVerifier.
     */
    final class RowCommitter  {
        private int sentCount = 0;
        boolean refreshAfter = false;
        private int maxVBS;
        private TreeMap pendingChanges;
        private int totalChanges = 0;
        private TreeMap remainingChanges;
        private GenTarget currentTarget;

        public RowCommitter(TreeMap pendingChanges, int maxVBS, boolean refreshAfter) {
            this.pendingChanges = pendingChanges;
            this.remainingChanges = (TreeMap) pendingChanges.clone();
            this.maxVBS = maxVBS;
            this.refreshAfter = refreshAfter;
            totalChanges = pendingChanges.size();
        }

        public final TreeMap getRemainingChanges() {
            return remainingChanges;
        }

        /**
         * Share of rows sent so far, e.g. 1 of 4 rows gives "25% committed".
         */
        private String progressText() {
            int percentage = (int)(((double)sentCount)/totalChanges*100);
            return percentage + "% committed";
        }

        /**
         * Drops the row answered last, except on the first call, and sends the next one. With
         * keepFailing false that row's edits become unapplied first. The first send or a retry
         * starts a new observed request, others join it. Returns false when no row or no binding
         * is left.
         */
        public synchronized final boolean sendNextRow(boolean retrySet,
                                                      boolean keepFailing) {
            if (sentCount > 0) {
                if (!keepFailing && !pendingChanges.isEmpty()) {
                    resetFirstRowEdits(pendingChanges);
                }
                if (pendingChanges.size() != 0) {
                    Object key = pendingChanges.firstKey();
                    pendingChanges.remove(key);
                }
            }
            if (pendingChanges.size() == 0) {
                return false;
            }
            String title = pendingChanges.firstKey().toString();
            currentTarget =
                    ((MIBTableModelRowKey) pendingChanges.firstKey()).getTarget();
            Target target = currentTarget.getTarget();
            PDU pdu = currentTarget.makePDU();
            VariableBinding[] bindings = buildBindings(MIBTablePanel.this,
                    pendingChanges, true);
            if ((bindings == null) || (bindings.length == 0)) {
                return false;
            }
            pdu.addAll(bindings);

            if (retrySet || sentCount <= 0) {
                requestObserverPanel.request(PDU.SET, pdu,
                                             currentTarget, target, this,
                                             MIBTablePanel.this,
                                             progressText() + ", writing row " +
                        title);
            }
            else {
                requestObserverPanel.resendRequest(PDU.SET, pdu,
                                             currentTarget, target, this,
                                             MIBTablePanel.this,
                                             progressText() + ", writing row " +
                        title);
            }
            sentCount++;
            return true;
        }

        public final GenTarget getCurrentTarget() {
            return currentTarget;
        }
    }

    /**
     * Reads back rows with GET requests, one row at a time, dropping the answered row on each call
     * after the first; every GET joins the current observed request.
     */
    final class RowVerifier  {
        private int sentCount = 0;
        private TreeMap<MIBTableModelRowKey, TreeMap<ObjectID, CellEdit>> pendingChanges;
        private int totalChanges = 0;
        private GenTarget genTarget;
        private Target snmpTarget;

        public RowVerifier(TreeMap<MIBTableModelRowKey, TreeMap<ObjectID, CellEdit>> pendingChanges, int maxVBS, GenTarget genTarget, Target snmpTarget) {
            this.pendingChanges = pendingChanges;
            this.totalChanges = pendingChanges.size();
            this.genTarget = genTarget;
            this.snmpTarget = snmpTarget;
        }

        public synchronized final boolean sendNextVerify() {
            if (sentCount > 0) {
                if (pendingChanges.size() != 0) {
                    Object key = pendingChanges.firstKey();
                    pendingChanges.remove(key);
                }
            }
            if (pendingChanges.size() == 0) {
                return false;
            }
            String title = pendingChanges.firstKey().toString();
            GenTarget currentTarget =
                    pendingChanges.firstKey().getTarget();
            PDU pdu = currentTarget.makePDU();
            VariableBinding[] bindings =
                buildBindings(MIBTablePanel.this, pendingChanges, false);
            if ((bindings == null) || (bindings.length == 0)) {
                return false;
            }
            pdu.addAll(bindings);
            requestObserverPanel.resendRequest(PDU.GET, pdu,
                                         currentTarget, currentTarget.getTarget(), this,
                                         MIBTablePanel.this,
                                         getProgressText() + ", verifying row " +
                    title);
            sentCount++;
            return true;
        }

        private String getProgressText() {
            int percentage = (int)(((double)sentCount)/totalChanges*100);
            return percentage + "% verified";
        }
    }

    /**
     * Type of user object for marker requests, which onResponse and resendRequest reject.
     */
    final class ResponseMarker {
    }

    /**
     * Runs on the timer thread, advancing the progress bar by step percent per tick. When the next
     * step would reach 100, it schedules a refresh on the event thread and waits on syncLock until
     * a walk or response sequence ends, so refreshes never overlap.
     */
    final class RefreshTask extends TimerTask {
        private int tick = 0;
        private int step;

        public RefreshTask(int step) {
            this.step = step;
        }

        public final void run() {
            if (tick + step < 100) {
                tick += step;
            }
            else {
                SwingUtilities.invokeLater(new Runnable() {
                    public void run() {
                        refresh();
                    }
                });
                synchronized (syncLock) {
                    try {
                        syncLock.wait();
                    }
                    catch (InterruptedException ex) {
                    }
                }
                tick = 0;
            }
            progressBar.setValue(tick);
        }
    }

    /**
     * Sets or clears the filter on the column label, then recomputes whether any column has a
     * filter; passesFilters skips all checks when none does.
     */
    private static void applyColumnFilter(MIBTablePanel panel, int col, ColumnFilter filter) {
        Object label = panel.tableModel.getTableColumnLabel(col);
        if (label instanceof SortLabel) {
            ((SortLabel) label).setFilter(filter);
        }
        boolean filterActive = false;
        for (int i=0; i<panel.tableModel.getNumColumns(); i++) {
            label = panel.tableModel.getTableColumnLabel(i);
            if ((label instanceof SortLabel) && (((SortLabel) label).getFilter() != null)) {
                filterActive = true;
                break;
            }
        }
        panel.columnFilterActive = filterActive;
    }

    /**
     * Checks each index value and each returned column value against the filter of its column
     * label. A missing column value is tested as null, and any failure drops the row.
     */
    private static boolean passesFilters(MIBTablePanel panel, TableEvent tableEvent) {
        if (panel.columnFilterActive) {
            Vector indexValues = panel.tableModel.getIndexObjects(
                    new ObjectID(tableEvent.getIndex().getValue()));
            VariableBinding[] columns = tableEvent.getColumns();
            Object label;
            for (int i=0; i<panel.tableModel.getIndexColumnCount(); i++) {
                label = panel.tableModel.getTableColumnLabel(i);
                if ((label instanceof SortLabel) && (((SortLabel) label).getFilter() != null)) {
                    if (!((SortLabel) label).getFilter().passesFilter(indexValues.get(i))) {
                        return false;
                    }
                }
            }
            for (int i=0; i<columns.length; i++) {
                int col = i+panel.tableModel.getIndexColumnCount();
                label = panel.tableModel.getTableColumnLabel(col);
                if (columns[i] == null) {
                    if ((label instanceof SortLabel) && (((SortLabel) label).getFilter() != null)) {
                        if (!((SortLabel) label).getFilter().passesFilter(null)) {
                            return false;
                        }
                    }
                }
                else {
                    if ((label instanceof SortLabel) && (((SortLabel) label).getFilter() != null)) {
                        ValueConverter valueConverter = panel.tableModel.getValueConverter(col);
                        Object value =  valueConverter.toNative(columns[i].getVariable());
                        if (!((SortLabel) label).getFilter().passesFilter(value)) {
                            return false;
                        }
                    }
                }
            }
        }
        return true;
    }

    /**
     * Builds the bindings for the first pending row: its edits in OID order, then, when By Row is
     * checked or the row is new, every other writable column with its current model value. With
     * setValues false only OIDs are set, for verification.
     */
    private static VariableBinding[] buildBindings(MIBTablePanel panel,
            TreeMap pending, boolean setValues) {
        if (pending.size() == 0) {
            return null;
        }
        boolean commitAllColumns = panel.byRowCheckBox.isSelected();
        MIBTableModelRowKey rowKey = (MIBTableModelRowKey) pending.firstKey();
        TreeMap<ObjectID, CellEdit> rowValues = (TreeMap<ObjectID, CellEdit>) pending.get(rowKey);
        LinkedList<VariableBinding> bindings= new LinkedList<VariableBinding>();
        if (rowValues != null) {
            int targetRow = -1;
            for (Iterator<CellEdit> vit = rowValues.values().iterator(); vit.hasNext(); ) {
                CellEdit cellEdit = vit.next();
                // A GenTarget value marks a new row; its row number tells which model row supplies
                // the other column values.
                if (cellEdit.newValue instanceof GenTarget) {
                    // a new row: all writable columns are committed
                    commitAllColumns = true;
                    targetRow = cellEdit.cellInfo.getRow();
                }
                else {
                    bindings.addLast(cellEdit.toBinding(setValues));
                }
            }
            if (commitAllColumns) {
                if (targetRow == -1) {
                    targetRow =
                            panel.tableModel.getRow(rowKey.getIndex(),
                                                    rowKey.getTarget());
                }
                for (int i = panel.tableModel.getIndexColumnCount(); i< panel.tableModel.getNumColumns(); i++) {
                    MIBObject column = panel.tableModel.getColumnObject(i);
                    if (SMI.isWritable(column.getAccess())) {
                        OID oid = panel.tableModel.getOidOf(targetRow, i);
                        if (rowValues.get(new ObjectID(oid.toString())) == null) {
                            ValueConverter vc = panel.tableModel.getValueConverter(i);
                            VariableBinding vb = new VariableBinding();
                            vb.setOid(oid);
                            if (setValues) {
                                vb.setVariable(vc.fromNative(panel.tableModel.getTableDataItem(targetRow, i)));
                            }
                            bindings.add(vb);
                        }
                    }
                }
            }
        }
        return bindings.toArray(new VariableBinding[0]);
    }


}
