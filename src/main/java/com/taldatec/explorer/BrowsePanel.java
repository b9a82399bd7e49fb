/*
 * Shows SNMP variable bindings in a JClass table, one row per binding with OID, syntax and value,
 * plus two hidden columns holding the snmp4j Variable and its ValueConverter. browse() sends a
 * GETBULK through the RequestObserver, and onResponse builds rows with makeRow and hands them to a
 * RowLoader on the event dispatch thread. It keeps re-requesting from the last OID until the
 * subtree ends, an exception value arrives or the request limit is passed. cellDisplay changes
 * only what cells show, not the stored objects. When the panel is editable, each finished cell
 * edit is recorded as a CellEdit in the ChangeManager and sent as a SET; undo and redo write the
 * old or new value and send another SET.
 */
package com.taldatec.explorer;

import com.taldatec.common.ChangeManager;
import com.taldatec.common.table.ExtendedTable;
import com.taldatec.common.table.TableUtils;
import com.taldatec.explorer.log.SnmpLogger;
import com.taldatec.mib.IndexStruct;
import com.taldatec.mib.MIBEnum;
import com.taldatec.mib.MIBObject;
import com.taldatec.mib.MIBObjectType;
import com.taldatec.mib.MIBRepository;
import com.taldatec.mib.MIBTextualConvention;
import com.taldatec.mib.ObjectID;
import com.taldatec.mib.ObjectIDFormatException;
import com.taldatec.mib.event.MIBObjectEvent;
import com.taldatec.mib.event.MIBObjectListener;
import com.taldatec.smiparser.SMI;
import com.taldatec.snmp.GenTarget;
import com.taldatec.snmp.ValueConverter;
import com.taldatec.snmp.types.ComparableIpAddress;
import com.taldatec.util.Regex;
import com.taldatec.util.UserConfigFile;
import com.klg.jclass.table.JCCellDisplayEvent;
import com.klg.jclass.table.JCCellDisplayListener;
import com.klg.jclass.table.JCCellPosition;
import com.klg.jclass.table.JCCellRange;
import com.klg.jclass.table.JCCellStyle;
import com.klg.jclass.table.JCEditCellEvent;
import com.klg.jclass.table.JCEditCellListener;
import com.klg.jclass.table.JCTable;
import com.klg.jclass.table.JCTableCellInfo;
import com.klg.jclass.table.TablePopupMenu;
import com.klg.jclass.table.data.JCEditableVectorDataSource;
import com.objectspace.jgl.Pair;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Toolkit;
import java.awt.datatransfer.Clipboard;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.StringSelection;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Collection;
import java.util.Enumeration;
import java.util.Iterator;
import java.util.Vector;

import javax.swing.AbstractAction;
import javax.swing.JComponent;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JSeparator;
import javax.swing.KeyStroke;
import javax.swing.SwingUtilities;
import javax.swing.ToolTipManager;
import javax.swing.undo.AbstractUndoableEdit;
import javax.swing.undo.CannotRedoException;
import javax.swing.undo.CannotUndoException;

import org.snmp4j.PDU;
import org.snmp4j.Snmp;
import org.snmp4j.Target;
import org.snmp4j.event.ResponseEvent;
import org.snmp4j.event.ResponseListener;
import org.snmp4j.smi.AbstractVariable;
import org.snmp4j.smi.OID;
import org.snmp4j.smi.OctetString;
import org.snmp4j.smi.TimeTicks;
import org.snmp4j.smi.Variable;
import org.snmp4j.smi.VariableBinding;

public class BrowsePanel
	extends JPanel
	implements JCCellDisplayListener,
			   JCEditCellListener,
			   ActionListener,
			   MouseListener, ResponseListener {

  /**
   * Tabs and newlines inside cell text are replaced by spaces on copy, so that the tab and newline
   * separators stay the only ones in the clipboard grid.
   */
  public static final char NEW_LINE_DELIM = '\n';
  public static final char TAB_DELIM = '\t';
  public static final String EMPTY_STRING = "";
  public static final String NEWLINE = "\n";
  public static final String NULL = "null";
  public static final String TAB = "\t";
  public final static DataFlavor data_flavour =
	  new DataFlavor(String.class, "ExcelTokenizedString");
  private Clipboard clipboard;
  /**
   * End of the range being copied, after reversed ranges are swapped and the values are clamped to
   * the data source size; used as the loop bound and separator test in copySelectionToClipBoard.
   */
  private int lastSelectedRow;
  private int lastSelectedColumn;
  private StringSelection selection;
  private Collection selectedCells;

  /**
   * Indices into each row Vector; rows are built in this order by makeRow, and the last two
   * columns are hidden in the constructor.
   */
  public static final int COL_OID        = 0;
  public static final int COL_SYNTAX     = 1;
  public static final int COL_VALUE      = 2;
  public static final int COL_VARIABLE        = 3;
  public static final int COL_VALUECONVERTER     = 4;

  /**
   * Five headers; the two empty ones belong to the hidden columns. The length also serves in
   * RowLoader to recognise rows without a converter (length - 1 entries) and rows carrying an
   * error marker (length + 1 entries).
   */
  private static final String[] columnHeaders =
	  {"OID",
	  "Syntax",
	  "Value",
	  "",
	  ""};

  /**
   * Only four widths, because the constructor's header loop stops before COL_VALUECONVERTER.
   */
  private static final int[] columnWidths =
	  {25,
	  10,
	  25,
	  0};

  /**
   * Shared by every panel and created lazily by the first constructor call; highlight marks rows
   * without a MIB object type, error marks failed rows.
   */
  private static JCCellStyle highlightStyle = null;
  private static JCCellStyle errorStyle = null;

  /**
   * Copy-on-write: add and remove replace the Vector with a modified clone, so an enumeration
   * taken in fireMIBObjectEvent is not changed under it.
   */
  private transient Vector mibObjectListeners = new Vector(1);
  private JMenu       formatMenu  = new JMenu("String Format");
  private JMenuItem   undoItem    = new JMenuItem("Undo");
  private JMenuItem   redoItem    = new JMenuItem("Redo");
  private ChangeManager changeManager = new ChangeManager();
  /**
   * Created in beforeEditCell with the cell's old value and completed with the new value in
   * afterEditCell before it goes to the ChangeManager.
   */
  private CellEdit      currentEdit;
  private boolean       editable;
  /**
   * When set, RowLoader gives the editable style to every row that has a converter, whether or not
   * the converter reports the object as writable.
   */
  private boolean       allEditable;

  private BorderLayout layout = new BorderLayout();

  ExtendedTable table = new ExtendedTable() {

	// the popup menu is only shown for the value column; the string format menu is enabled for string values only
	public final boolean isPopupAllowed(int x, int y) {
	  JCCellPosition pos = table.XYToCell(x, y);
	  int row = pos.row;
	  int col = pos.column;
	  if (col != COL_VALUE) {
		return false;
	  }
	  // The hidden converter column decides whether the format menu applies; the last menu item is
	  // the MIB format, added last in the constructor, which is enabled only when the converter
	  // knows its object type, because FormatAction then reads that type's syntax.
	  ValueConverter vc = (ValueConverter)BrowsePanel.this.dataSource.getTableDataItem(row, COL_VALUECONVERTER);
	  if ((vc != null) && SMI.isString(vc.getEffectiveSyntax().getSyntax())) {
		if (vc.getObjectType() == null) { // disable the MIB format item
		  formatMenu.getMenuComponent(formatMenu.getMenuComponentCount() -
									  1).setEnabled(false);
		}
		else { // enable the MIB format item
		  formatMenu.getMenuComponent(formatMenu.getMenuComponentCount() -
									  1).setEnabled(true);
		}
		formatMenu.setEnabled(true);
	  }
	  else {
		formatMenu.setEnabled(false);
	  }
	  // Any value cell allows the popup even when the format menu is disabled, so Undo and Redo
	  // stay reachable.
	  return true;
	}

    public final String getToolTipText(MouseEvent e) {
      JCCellPosition pos;
      String text = null;

      pos = XYToCell(e.getX(), e.getY());
      // Negative positions are header or label cells; they get no tooltip.
      if (pos.column >= 0 && pos.row >= 0) {
		int row = pos.row;
        int column = pos.column;
        Object obj = BrowsePanel.this.dataSource.getTableDataItem(row, column);
        if (obj == null) {
            return null;
        }
		// Rows without a converter show every column's plain toString; rows with one show a hex
		// dump for OctetString values and the syntax name for the syntax column.
		ValueConverter vc = (ValueConverter)BrowsePanel.this.dataSource.getTableDataItem(row, COL_VALUECONVERTER);
		if (vc == null) {
          text = obj.toString();
        }
        else
		if (column == COL_VALUE) {
          Variable vb = (Variable)BrowsePanel.this.dataSource.getTableDataItem(row, COL_VARIABLE);
          if (vb instanceof OctetString) {
            text = ((OctetString) vb).toHexString();
          }
          else {
            text = obj.toString();
          }
        }
        else
		if (column == COL_SYNTAX) {
          // The syntax column stores the Integer SMI syntax code, so the tooltip shows its name
          // instead of the number.
          text = BrowsePanel.getSyntaxString( ( (Integer) obj).intValue());
        }
        else {
          text = obj.toString();
        }
      }
      return text;
    }

	// Only the value column can be edited, and only on a panel constructed as editable; RowLoader
	// still decides per row which value cells get the editable style.
	public final boolean isEditable(int modelRow, int modelColumn) {
      if (modelColumn == COL_VALUE) {
        return BrowsePanel.this.editable;
      }
      return false;
    }

  };
  /**
   * Each row is a Vector in column order. clear() and RowLoader synchronize on this object so that
   * deleting and appending rows do not interleave.
   */
  JCEditableVectorDataSource dataSource = new JCEditableVectorDataSource();
  private boolean      displayOid;
  private MIBRepository repository;
  private Snmp          snmp;
  private Target        target;
  private GenTarget          genTarget;
  /**
   * Number of bindings received during the current browse; it is compared with requestLimit, where
   * 0 means no limit because the check requires a positive limit.
   */
  private int           receivedCount = 0;
  private RequestObserver observer;
  private SnmpLogger    logger;
  private String        displayFormat;
  private JCCellStyle         editableStyle;
  private int requestLimit = 0;

  public BrowsePanel(RequestObserver observer, Snmp snmp, UserConfigFile config,
					 MIBRepository repository, String displayFormat, boolean editable) {


	this.observer = observer;
	this.displayFormat = displayFormat;
	this.snmp = snmp;
    this.repository = repository;
	logger = new SnmpLogger(repository);
    // The table starts empty with as many columns as headers, including the two that are hidden
    // below.
    dataSource.setNumRows(0);
    dataSource.setNumColumns(columnHeaders.length);
    table.getDefaultCellStyle().setEditable(false);
    table.setPopupMenuEnabled(true);
	table.setPixelHeight(JCTable.ALLCELLS,
						config.getInteger("table.rows.pixel.height",22));
    table.setResizeEven(false);
	TablePopupMenu popup = table.getPopupMenu();
    // Undo and Redo items exist only on editable panels; their labels double as the action
    // commands handled in actionPerformed.
    if (editable) {
      undoItem.setMnemonic('U');
      redoItem.setMnemonic('R');
      popup.add(undoItem);
      popup.add(redoItem);
      undoItem.addActionListener(this);
      redoItem.addActionListener(this);
      popup.add(new JSeparator());
    }
	popup.add(formatMenu);
	formatMenu.setMnemonic('F');
    JMenuItem item = formatMenu.add(new FormatAction("ASCII", "255a"));
    item.setToolTipText("Sets the display and input format for this string object to '255a', e.g. 'aBc' renders 'aBc'");
    item.setMnemonic('A');
    item = formatMenu.add(new FormatAction("Decimal", "1d."));
    item.setToolTipText("Sets the display and input format for this string object to '1d.', e.g. 'aBc' renders '97.66.99'");
    item.setMnemonic('D');
    item = formatMenu.add(new FormatAction("Hexadecimal", "1x:"));
    item.setToolTipText("Sets the display and input format for this string object to '1x:', e.g. 'aBc' renders '61:42:63'");
    item.setMnemonic('H');
    item = formatMenu.add(new FormatAction("Octal", "1o:"));
    item.setToolTipText("Sets the display and input format for this string object to '1o:', e.g. 'aBc' renders '141:102:143'");
    item.setMnemonic('O');
    item = formatMenu.add(new FormatAction("Binary", "1b:"));
    item.setToolTipText("Sets the display and input format for this string object to '1b:', e.g. 'aBc' renders '01100001:01000010:01100011'");
    item.setMnemonic('B');
    // Must stay the last menu item: isPopupAllowed enables or disables the last component of
    // formatMenu according to whether the row has a MIB object type. A null format means the hint
    // is taken from the MIB.
    item = formatMenu.add(new FormatAction("MIB", null));
    item.setToolTipText("Sets the default display and input format for this string object as defined in the corresponding MIB module");
    item.setMnemonic('M');
    ToolTipManager.sharedInstance().registerComponent(table);

    table.setDataSource(dataSource);
	// The Variable and converter columns hold objects used for display, tooltips and SET
	// conversion, but are not shown.
	table.setColumnHidden(COL_VALUECONVERTER, true);
	table.setColumnHidden(COL_VARIABLE, true);
    table.addCellDisplayListener(this);
    table.setSelectionPolicy(JCTable.SELECT_RANGE);
    table.setAllowCellResize(4);
    table.setIgnoreContainerSize(true);
    table.addMouseListener(this);
    // The editable style is per panel, while the highlight and error styles are static and created
    // once.
    editableStyle = new JCCellStyle(table.getDefaultCellStyle());
    editableStyle.setBackground(Color.blue);
    editableStyle.setForeground(Color.white);
    editableStyle.setEditable(true);
    if (highlightStyle == null) {
      highlightStyle = new JCCellStyle(table.getDefaultCellStyle());
      highlightStyle.setBackground(Color.orange);
    }
    if (errorStyle == null) {
      errorStyle = new JCCellStyle(table.getDefaultCellStyle());
      errorStyle.setBackground(Color.red);
    }
    // Stops one short of the header count, so the hidden converter column gets no label or width;
    // columnWidths has only four entries.
    for (int i = 0; i < columnHeaders.length - 1; i++) {
      dataSource.setColumnLabel(i, columnHeaders[i]);
      table.setCharWidth(i, columnWidths[i]);
    }
    table.setCharWidth(JCTable.LABEL, 6);
    try {
      this.setLayout(layout);
      this.add(table, java.awt.BorderLayout.CENTER);
    }
    catch (Exception ex) {
        ex.printStackTrace();
    }

    // Ctrl+C on the focused table reaches actionPerformed with the command "copy".
    KeyStroke key = KeyStroke.getKeyStroke(KeyEvent.VK_C,
                                           InputEvent.CTRL_DOWN_MASK,
                                           false);
    table.registerKeyboardAction(this, "copy", key, JComponent.WHEN_FOCUSED);

	// Removing first ensures the panel is registered as edit listener at most once, and only when
	// editable.
	table.removeEditCellListener(this);
	this.editable = editable;
	if (editable) {
	  table.addEditCellListener(this);
	}
	updateUndoRedo();

  }

  /**
   * Builds a panel with no observer, Snmp or display format that cannot be edited, suited to
   * showing rows passed to set(); browsing and SET requests need the observer and Snmp given to
   * the main constructor.
   */
  public BrowsePanel(MIBRepository repository, UserConfigFile config)
  {
    this(null, null, config, repository, null, false);
  }
  /**
   * Sets whether all values are editable regardless of their access.
   * @param allEditable boolean
   */
  public void setAllEditable(boolean allEditable) {
	this.allEditable = allEditable;
  }

  /**
   * Handles the Ctrl+C binding and the Undo/Redo menu items, whose action command defaults to
   * their label text; CellEdit.undo and redo refresh the menu state themselves.
   */
  public void actionPerformed(ActionEvent e) {
	String command = e.getActionCommand();
	if (command.equals("copy")) {
      copySelectionToClipBoard();
      return;
    }
	if (command.equals("Undo")) {
	  changeManager.undo();
	}
	else
	if (command.equals("Redo")) {
	  changeManager.redo();
	}
  }

  public JCEditableVectorDataSource getModel() {
	return dataSource;
  }



  /**
   * Builds tab-separated, newline-terminated text from every selected range. A start of -1 (whole
   * row or column selection) becomes 0, and reversed ranges are swapped, so dragging from row 5 up
   * to row 2 copies rows 2 to 5. A cell whose text is "null" is skipped together with its
   * separator.
   */
  public void copySelectionToClipBoard() {
    StringBuilder sb = new StringBuilder();
    try {
      selectedCells = table.getSelectedCells();
      Iterator itera = selectedCells.iterator();
      while (itera.hasNext()) {
        JCCellRange tmpCellRange = (JCCellRange) itera.next();
        if (tmpCellRange.start_row == -1) {
          tmpCellRange.start_row = 0;
        }
        if (tmpCellRange.start_column == -1) {
          tmpCellRange.start_column = 0;
        }
        if (tmpCellRange.start_row > tmpCellRange.end_row) {
          int tmp = tmpCellRange.start_row;
          tmpCellRange.start_row = tmpCellRange.end_row;
          tmpCellRange.end_row = tmp;
        }
        if (tmpCellRange.start_column > tmpCellRange.end_column) {
          int tmp = tmpCellRange.start_column;
          tmpCellRange.start_column = tmpCellRange.end_column;
          tmpCellRange.end_column = tmp;
        }
        lastSelectedRow = tmpCellRange.end_row;
        lastSelectedColumn = tmpCellRange.end_column;
        // Clamps end indices that lie beyond the data source size to its last row or column.
        if (lastSelectedRow > dataSource.getNumRows()) {
          lastSelectedRow = dataSource.getNumRows() - 1;
        }
        if (lastSelectedColumn > dataSource.getNumColumns()) {
          lastSelectedColumn = dataSource.getNumColumns() - 1;
        }
        for (int i = tmpCellRange.start_row; i <= lastSelectedRow; i++) {
          for (int j = tmpCellRange.start_column; j <= lastSelectedColumn;
               j++) {
            Object obj = table.getDataView().getObject(i, j);
            String item;
            if (obj != null) {
              String tmp = obj.toString();
              tmp = tmp.replace(TAB_DELIM, ' ');
              item = tmp.replace(NEW_LINE_DELIM, ' ');
            }
            else {
              item = EMPTY_STRING;
            }
            if (!NULL.equals(item)) {
              sb.append(item);
              if (j < lastSelectedColumn) {
                sb.append(TAB);
              }
              if (j == lastSelectedColumn) {
                sb.append(NEWLINE);
              }
            }
          }
        }
      }
      selection = new StringSelection(sb.toString());
      clipboard = Toolkit.getDefaultToolkit().getSystemClipboard();
      clipboard.setContents(selection, selection);
    }

    catch (NullPointerException ne) {
      Toolkit.getDefaultToolkit().beep();
    }
    selection = null;
  }


  /**
   * Renders an instance OID as the object name plus a decoded index. The OID is split into object
   * part and index part, the parent object supplies the INDEX clause (for an AUGMENTS entry, the
   * base entry named first in its index part), and IndexConverter turns the index sub-identifiers
   * into text using one converter per table column. Without an index, a parent or an index
   * structure, or on any exception, the repository's plain path suffix is returned.
   */
  public String getPathSuffixWithIndex(ObjectID oid) {
	try {
	Pair oidPair = repository.getSplittedObjectID(oid);
	if ((oidPair.second != null) && ((ObjectID)oidPair.second).size() > 0) {
	  ObjectID oidPrefix = (ObjectID)(oidPair.first);
	  ObjectID oidIndex = (ObjectID)(oidPair.second);
	  MIBObject mobt = repository.getObject(oidPrefix);
	  MIBObjectType mobtParent = (MIBObjectType)repository.getParent(mobt);
	  if (mobtParent == null) {
		return repository.getPathSuffix(oid);
	  }
	  if (mobtParent.getIndexPart().isAugment()) {
		// get base table
		String oidBase = mobtParent.getIndexPart().getIndexPart()[0];
		mobtParent = (MIBObjectType)repository.getObject(oidBase);
	  }
	  IndexStruct[] indexStruct = mobtParent.getIndexPart().getIndexStruct(repository);
	  if (indexStruct == null) {
		return repository.getPathSuffix(oid);
	  }
	  ObjectID[] rgIndexOids = repository.getIndexObjectIDs(oidIndex, indexStruct);
	  ValueConverter[] indexConverters = null;
	  // For a non-table parent the converters stay null and are passed to IndexConverter as null.
	  if (mobtParent.isTable()) {
		Vector columns = repository.getColumnarObjectsOfTable(mobtParent,
			true, false);
		// Converters are built once per parent and cached in its userObject, so later rows of the
		// same table reuse them.
		if (mobtParent.userObject instanceof ValueConverter[]) {
		  indexConverters = (ValueConverter[])mobtParent.userObject;
		}
		else {
		  indexConverters = new ValueConverter[columns.size()];
		  for (int i = 0; i < indexConverters.length; i++) {
			MIBObjectType mobti = (MIBObjectType)columns.elementAt(i);
			MIBTextualConvention mtc = repository.getEffectiveSyntax(mobti.
				getSyntax());
			indexConverters[i] = new ValueConverter( mobti,
				mtc.getSyntax(), mtc.getDisplayHint());
		  }
          mobtParent.userObject = indexConverters;
		}
	  }
      String index = IndexConverter.getIndexString(indexConverters, indexStruct, rgIndexOids);
	  return mobt.getName() + "." + index;
	}
	} catch (Exception ex) {}
	return repository.getPathSuffix(oid);
  }



  /**
   * Changes only the displayed text; the cell data stays an Integer, ObjectID or native value,
   * which is what copy, search and saveToFile read. Syntax codes become names, OID cells become
   * object names unless displayOid is set, and value cells are rendered according to their
   * converter.
   */
  public void cellDisplay(JCCellDisplayEvent e) {
    try {
		int modelRow = e.getRow();
		int modelColumn = e.getColumn();
		if ( (modelColumn == COL_SYNTAX) && (modelRow != -1) &&
			 (e.getDisplayData() != null)) {
		  e.setDisplayData(getSyntaxString( ( (Integer) e.getDisplayData()).
										   intValue()));
		}
		else if (
				((modelColumn == COL_VALUE) || (modelColumn == 0)) &&
				 (modelRow != -1) && (e.getDisplayData() != null)) {
		  if (modelColumn == 0) {
			if ((!displayOid) && (e.getDisplayData() instanceof ObjectID)) {
			  ObjectID oid = (ObjectID)e.getCellData();
			  // An exact object name is tried first; otherwise the name with the decoded instance
			  // index is used, e.g. a column name followed by "." and its index text.
			  String pathSuffix = repository.getObjectName(oid);
			  if (pathSuffix == null) {
				pathSuffix = getPathSuffixWithIndex(oid);
			  }
			  if (pathSuffix != null) {
				e.setDisplayData(pathSuffix);
			  }
			}
			return;
		  }
		  ValueConverter oc = (ValueConverter)dataSource.getTableDataItem(modelRow, COL_VALUECONVERTER);
		  // Enumerated syntaxes store the Integer value; it is shown by its enum label, or left as
		  // the number when the label is unknown.
		  if ((oc != null) && oc.getEffectiveSyntax().hasEnums()) {
			if (! (e.getDisplayData() instanceof Integer)) {
			  return;
			}
			Integer val = (Integer) e.getDisplayData();
			if (val == null) {
			  return;
			}
			MIBEnum ma = oc.getEffectiveSyntax().getEnum(val.intValue());
			if (ma != null) {
			  e.setDisplayData(ma.toString());
			}
		  }
		  else
		  if ((oc != null) && (oc.getSMISyntax() == 11) &&
			  (e.getCellData() instanceof Long)) {
			TimeTicks tt = new TimeTicks( ( (Long) e.getCellData()).longValue());
			e.setDisplayData(tt.toString());
		  }
		  else if (e.getDisplayData() instanceof ComparableIpAddress) {
			return; // IP addresses are displayed as they are
		  }
		  else
			if (!displayOid && (e.getDisplayData() instanceof ObjectID)) {
			  ObjectID oid = (ObjectID)e.getCellData();
			  String pathSuffix = repository.getObjectName(oid);
			  if (pathSuffix == null) {
				pathSuffix = repository.getPathSuffix(oid);
			  }
			  if (pathSuffix != null) {
				e.setDisplayData(pathSuffix);
			  }
			}
			else if (oc != null) {
			  // String values without a display hint are shown as hex when the effective syntax
			  // equals SMI.SMI_SYNTAX[1]; the native String is converted back to an OctetString
			  // first.
			  if ((oc.getDisplayHint() == null) &&
				  (e.getDisplayData() instanceof String)) {
				if (oc.getEffectiveSyntax().getSyntax().equals(SMI.SMI_SYNTAX[1])) {
				  OctetString os = (OctetString)oc.fromNative(e.getDisplayData());
				  e.setDisplayData(os.toHexString());
				}
			  }
			}
	  }
    }
	catch (Exception ex) {
	  ex.printStackTrace();
	}
  }

  public void setNumRows(int numrow) {
	dataSource.setNumRows(numrow);
	table.setVisibleRows(numrow);
  }


  /**
   * Undo history is reset together with the rows, because each CellEdit refers to a row and column
   * position that would no longer match. Repaint is off while the rows are deleted.
   */
  public void clear() {
	synchronized (dataSource) {
	  changeManager.reset();
	  table.setRepaintEnabled(false);
	  dataSource.deleteRows(0, dataSource.getNumRows());
	  table.setRepaintEnabled(true);
	  updateUndoRedo();
	}
  }


  /**
   * Loads the given rows into the table later on the event dispatch thread
   * and marks the row at errorIndex if errorStatus signals an error.
   * @param rows Vector
   */
  public void set(Vector rows, int errorStatus, int errorIndex) {
	table.setVisibleRows(rows.size());
	final RowLoader loader = new RowLoader(rows, false);
	SwingUtilities.invokeLater(new Runnable() {
	  public final void run() {
		loader.run();
		// errorIndex is 1-based, so errorIndex 3 marks table row 2; 0 or an index past the loaded
		// rows marks nothing. The rows are appended to the existing rows, which are not cleared.
		if ((errorStatus != PDU.noError) && (errorIndex - 1 >= 0) &&
			(errorIndex - 1 < dataSource.getNumRows())) {
		  table.setCellStyle(errorIndex - 1, JCTable.ALLCELLS, errorStyle);
		}
	  }
	});
  }


  /**
   * Starts a new browse: clears the table and undo history, reads the current request limit and
   * sends one empty binding at startOID as a GETBULK with maxrep repetitions. Repaint stays off
   * unless immediateRefresh is set, and is restored by display() when the browse ends.
   */
  public void browse(GenTarget t, OID startOID, boolean subtree, int maxrep, boolean immediateRefresh) {
	clear();
	requestLimit = observer.getRequestedValuesLimit();
	target = t.getTarget();
	// A null target is reported as a failed engine ID discovery, and no request is sent.
	if (target == null) {
	  observer.setMessage("Timeout on engine ID discovery!");
	  return;
	}
	genTarget = t;
	receivedCount = 0;
	table.setRepaintEnabled(immediateRefresh);
    try {
      PDU pdu = t.makePDU();
      VariableBinding[] vbs = new VariableBinding[1];
      vbs[0] = new VariableBinding();
      vbs[0].setOid(startOID);
      pdu.addAll(vbs);
      pdu.setMaxRepetitions(maxrep);
      // With subtree set, startOID travels as the request's user object and onResponse stops once
      // returned OIDs leave that subtree; without it the walk continues until an exception value
      // or the limit.
      if (subtree) {
    	  observer.request(PDU.GETBULK, pdu, t, target, startOID, this, null);
      } else {
    	  observer.request(PDU.GETBULK, pdu, t, target, null, this, null);
      }
    }
    catch (Exception ex2) {
      table.setRepaintEnabled(true);
      observer.requestFinishedWithError("Request failed: " + ex2.getMessage());
      if (SnmpLogger.cGetBulkReq.isDebugEnabled()) {
        ex2.printStackTrace();
      }
    }
  }

  /**
   * Cancels the GET/GETBULK requests this panel still has running: its observer's current
   * request is stopped, so further pages of a browse are no longer sent.
   */
  public void cancelGetThreads() {
    if (observer instanceof RequestObserverPanel) {
      ((RequestObserverPanel) observer).cancelCurrentRequest();
    }
  }

  /**
   * Handles the responses to both browse pages and SET requests. snmp.cancel is called first so
   * snmp4j drops its pending state for the request. Rows are built on this thread but loaded into
   * the table on the event dispatch thread.
   */
  public synchronized void onResponse(ResponseEvent re) {
    try {
		snmp.cancel(re.getRequest(), this);
		// A cancelled browse only restores repaint; rows already loaded stay.
		if (observer.isRequestCanceled()) {
		  table.setRepaintEnabled(true);
		  return;
		}
		// Paging happens only in the branch where logResponse returns true; the other branch just
		// ends the request with success or an error message.
		if (logger.logResponse(re, observer)) {
		  if (re.getRequest().getType() == PDU.SET) {
			return;
		  }
		  if (re.getResponse() != null && re.getRequest().getErrorStatus() == PDU.noError) {
			OID userOID = (OID) re.getUserObject();
				VariableBinding[] vbs = re.getResponse().toArray();
				receivedCount += vbs.length;
				final RowLoader loader =
					new RowLoader(makeRow(userOID == null ? null : new ObjectID(userOID.toString()),
										  vbs), false);
				SwingUtilities.invokeLater(loader);

				// Another page is requested when the last binding is not an exception value and,
				// for a subtree browse, still starts with the subtree OID; e.g. with user OID
				// 1.3.6.1.2.1.1, a last OID of 1.3.6.1.2.1.2.1.0 ends the browse.
				if (vbs.length > 0 && !vbs[vbs.length - 1].isException() &&
					(userOID == null ||
					 vbs[vbs.length - 1].getOid().leftMostCompare(userOID.size(),
					userOID) == 0)) {
				  // The request PDU is reused: cleared and given one binding at the last OID
				  // received, so the next GETBULK continues after it.
				  PDU request = re.getRequest();
				  request.clear();
				  VariableBinding[] remaining = new VariableBinding[1];
				  remaining[0] = new VariableBinding();
				  remaining[0].setOid(vbs[vbs.length - 1].getOid());
				  request.addAll(remaining);
				  // The limit is checked after the page has been queued for loading, so the table
				  // can exceed it; with limit 100 and pages of 50, the third page brings the count
				  // to 150 and stops the browse.
				  if ((requestLimit > 0) && (receivedCount > requestLimit)) {
					SwingUtilities.invokeLater(new Runnable() {
					  public final void run() {
						BrowsePanel.this.display();
						BrowsePanel.this.observer.requestFinished();
						BrowsePanel.this.observer.setMessage("Browse limit " + requestLimit +
								" reached. Browse stopped. Use Settings>General to change limit.");
					  }
					});
					return;
				  }

				  try {
					  observer.resendRequest(PDU.GETBULK, request, genTarget, target, userOID, this, "Received " +
									 receivedCount + " instances...");

				  }
				  catch (Exception ex) {
					ex.printStackTrace();
					return;
				  }
				}
				else {
				  SwingUtilities.invokeLater(new Runnable() {
					public final void run() {
					  observer.requestFinished();
					  BrowsePanel.this.display();
					}
				  });
				}
		  }
		  else if (re.getResponse() == null) {
			observer.requestFinishedWithError("SET request timed out.");
		  }
		  else {
			observer.requestFinishedWithError(PDU.toErrorStatusText(re.getResponse().getErrorStatus()));
		  }
		}
		else {
		  if (re.getResponse() != null && re.getResponse().getErrorStatus() == PDU.noError) {
			observer.requestFinished();
			SwingUtilities.invokeLater(
				new Runnable() {
				public final void run() {
				  BrowsePanel.this.display();
				}
			  });
			return;
		  }
		  table.setRepaintEnabled(true);
		  if (re.getResponse() == null) {
			observer.requestFinishedWithError("SET request timed out.");
		  }
		  else {
			observer.requestFinishedWithError(PDU.toErrorStatusText(re.getResponse().getErrorStatus()));
		  }
		}
	  }
	  catch (Exception ex) {
		ex.printStackTrace();
	  }
  }

  /**
   * Restores table painting after a browse; called on the event dispatch thread once the browse
   * finishes or stops at its limit.
   */
  public void display() {
    table.setRepaintEnabled(true);
  }

  /**
   * Turns bindings into row Vectors of ObjectID, Integer syntax, native value, Variable, then
   * optionally the converter and an error marker. Bindings outside userOID are skipped. A
   * converter is reused while consecutive bindings have the same object type, and a new one is
   * built when the type changes.
   */
  public Vector makeRow(ObjectID userOID, VariableBinding[] vbs) {
    Vector tmpTVector = new Vector(vbs.length + 1);
    ValueConverter oc = null;
    MIBObjectType mot = null;
    for (VariableBinding vb : vbs) {
      boolean showObject = false;
       boolean error = false;
       Variable vbvar = vb.getVariable();
	   Object obj = vbvar.toString();
       ObjectID varOid = new ObjectID(vb.getOid().toString());
       if ( (vbvar == null) || ( (userOID != null) && !userOID.isRootOf(varOid))) {
        continue;
      }
      MIBObjectType currentType = repository.getObjectType(varOid);
      // Exception values such as end of MIB view get their exception text and no converter, so
      // RowLoader highlights the row.
      if (vbvar.isException()) {
        obj = ValueConverter.getExceptionString(vbvar.getSyntax());
      }
      else if (currentType != null) {
        showObject = true;
        if ( (mot == null) || !currentType.equals(mot)) {
          // A known object type without syntax yields no row.
          if (currentType.getSyntax() == null) {
              continue;
          }
          mot = currentType;
		  MIBTextualConvention mtc = repository.getEffectiveSyntax(mot.getSyntax());
		  oc = new ValueConverter(mot,
								   mtc.getSyntax(), mtc.getDisplayHint());
		}
        // A value whose syntax does not fit the MIB definition keeps its raw text and gets error
        // marker 1, which RowLoader turns into the error style.
        if (!oc.isSyntaxCompatible(vbvar.getSyntax())) {
          obj = vbvar.toString();
          error = true;
        }
        else if ((obj = oc.toNative(vbvar)) == null) {
          obj = vbvar.toString();
        }
      }
      else {
          // Unknown objects: OID values become ObjectID so cellDisplay can name them, OctetStrings
          // get a class-based converter, and other values keep their raw text with no converter.
          if (vb.getVariable() instanceof OID) {
            obj = new ObjectID(((OID)vbvar).toString());
          }
          else if (vbvar instanceof OctetString) {
            oc = new ValueConverter(OctetString.class);
            obj = oc.toNative(vbvar);
            showObject = true;
          }
      }
      Vector rowEntry = new Vector(columnHeaders.length);
      rowEntry.add(varOid); //0
      rowEntry.add(new Integer(vbvar.getSyntax())); //1
      rowEntry.add(obj); //2
      rowEntry.add(vbvar); //3
      // Row length encodes the case: 4 entries without a converter, 5 with one, 6 with an error
      // marker.
      if (showObject) {
		rowEntry.add(oc); //4
      }
      if (error) {
        rowEntry.addElement(new Integer(1)); // error marker
      }
      tmpTVector.addElement(rowEntry);
    }
    return tmpTVector;
  }



  public void setDisplayOID(boolean displayOID) {
    this.displayOid = displayOID;
  }

  public boolean isDisplayOID() {
    return displayOid;
  }

  public void setRepository(MIBRepository repository) {
    this.repository = repository;
  }

  public MIBRepository getRepository() {
    return repository;
  }

  public static String getSyntaxString(int syntax) {
    return AbstractVariable.getSyntaxString(syntax);
  }

  public void setTarget(Target t) {
    this.target = t;
  }

  public Target getTarget() {
    return target;
  }

  /**
   * Saves the browse result to the specified file
   * @param f File
   * @return the number of rows written
   */
  public synchronized int saveToFile(File f) throws IOException {
	  BufferedOutputStream out = new BufferedOutputStream(new FileOutputStream(f));
	  try {
      for (int i = 0; i < dataSource.getNumRows(); i++) {
        StringBuffer line = new StringBuffer();
        line.append(dataSource.getTableRowLabel(i).toString());
        line.append(": ");
        line.append(dataSource.getTableDataItem(i, 0).toString());
        line.append(" {");
        line.append(getSyntaxString( ( (Integer) dataSource.getTableDataItem(i, 1)).intValue()));
        line.append("} = ");
        line.append(dataSource.getTableDataItem(i, 2).toString());
        line.append('\n');
		out.write(line.toString().getBytes());
	  }
	  out.flush();
	  }
	  finally {
		out.close();
	  }
	  return dataSource.getNumRows();
  }

  /**
   * A click on an OID cell whose OID splits into object and index selects the MIB object of the
   * object part and notifies the MIB object listeners.
   */
  public void mouseClicked(MouseEvent e) {
	if (e.getClickCount() > 0) {
	  JCCellPosition pos = table.XYToCell(e.getPoint().x, e.getPoint().y);
	  if (pos == null || pos.column != COL_OID || pos.row < 0) {
		return;
	  }
	  ObjectID oid = (ObjectID)dataSource.getTableDataItem(pos.row, COL_OID);
	  try {
		  Pair oidPair = repository.getSplittedObjectID(oid);
		if (oidPair.second == null) {
		  return;
		}
		MIBObject mot = repository.getObject((ObjectID)oidPair.first);
		if (mot == null) {
		  return;
		}
		fireMIBObjectEvent(new MIBObjectEvent(this, mot, MIBObjectEvent.SELECT));
	  }
	  catch (Exception ex) {
		ex.printStackTrace();
	  }
	}
  }

  public void mouseEntered(MouseEvent e) {
  }


  public void mouseExited(MouseEvent e) {
  }

  public void mousePressed(MouseEvent e) {
  }

  public void mouseReleased(MouseEvent e) {
  }

  public void changedMIBObject(MIBObjectEvent e) {
  }

  public synchronized void removeMIBObjectListener(MIBObjectListener l) {
	if (mibObjectListeners != null && mibObjectListeners.contains(l)) {
	  Vector v = (Vector) mibObjectListeners.clone();
	  v.removeElement(l);
	  mibObjectListeners = v;
	}
  }

  public synchronized void addMIBObjectListener(MIBObjectListener l) {
	// Duplicates are ignored; the field is replaced only when a listener is actually added.
	Vector v = mibObjectListeners == null ? new Vector(2) : (Vector) mibObjectListeners.clone();
	if (!v.contains(l)) {
	  v.addElement(l);
	  mibObjectListeners = v;
	}
  }

  public synchronized void fireMIBObjectEvent(MIBObjectEvent e) {
	Enumeration listeners = mibObjectListeners.elements();
	while (listeners.hasMoreElements()) {
	  MIBObjectListener l = (MIBObjectListener) listeners.nextElement();
	  l.changedMIBObject(e);
	}
  }

  /**
   * Captures the cell's value before the editor changes it, so the CellEdit can restore it. A
   * negative syntax code is replaced with 1 before editing.
   */
  public void beforeEditCell(JCEditCellEvent evt) {
    int modelRow = evt.getRow();
    int modelColumn = evt.getColumn();
    if (modelColumn == COL_SYNTAX) {
      int syntax = ((Integer)dataSource.getTableDataItem(modelRow, modelColumn)).intValue();
      if (syntax < 0) {
          dataSource.setTableDataItem(1, modelRow, modelColumn);
      }
    }
    JCTableCellInfo cellInfo = new JCTableCellInfo();
    cellInfo.initialize(table, dataSource.getTableDataItem(modelRow, modelColumn), modelRow, modelColumn, table.getCellStyle(modelRow, modelColumn));
    currentEdit = new CellEdit(cellInfo, dataSource.getTableDataItem(modelRow, modelColumn), null);
  }

  public void editCell(JCEditCellEvent evt) {
  }

  public void afterEditCell(JCEditCellEvent evt) {
    int modelRow = evt.getRow();
    int modelColumn = evt.getColumn();
    // only adjust the value type if editing the syntax column was not
    // cancelled (e.g. by pressing ESC)
    if (! (evt.isCancelled()) && (modelColumn == COL_SYNTAX)) {
      Integer smiSyntaxInteger = ((Integer)dataSource.getTableDataItem(modelRow, modelColumn));
      int smiSyntax = smiSyntaxInteger.intValue();
      ValueConverter vc = new ValueConverter(ValueConverter.getSmiSyntax(smiSyntax));
      dataSource.setTableDataItem(vc, modelRow, COL_VALUECONVERTER);
      dataSource.setTableDataItem(vc.getNativeExample(), modelRow, COL_VALUE);
      JCCellStyle cs = new JCCellStyle(table.getCellStyle(modelRow, COL_VALUE));
      cs.setCellEditor(MultiVariablePanel.getCellEditor(vc, repository));
      table.setCellStyle(modelRow, COL_VALUE, cs);
    }
    // The edit is recorded before the SET is sent, so a rejected value can be rolled back through
    // ChangeManager.undo, which writes the old value and sends a SET for it.
    Object newValue = dataSource.getTableDataItem(modelRow, modelColumn);
	currentEdit.newValue = newValue;
    changeManager.addEdit(currentEdit);
	boolean accepted = true;
	try {
	  accepted = currentEdit.sendSetRequest(newValue);
	  if (!accepted) {
		changeManager.undo();
		observer.setMessage("Invalid value '" +
							newValue + "' entered, restored previous value.");
	  }
	}
	catch (IOException ioex) {
	  changeManager.undo();
	  observer.setMessage("Failed to set value '" +
						  newValue + "': " + ioex.getMessage());
	}
	updateUndoRedo();
  }

  /**
   * Keeps the Undo and Redo items in step with what the ChangeManager can do.
   */
  private void updateUndoRedo() {
	undoItem.setEnabled(changeManager.canUndo());
    redoItem.setEnabled(changeManager.canRedo());
  }


  /**
   * Moves to the cell at the given model row and column.
   * @param modelRow The model row.
   * @param modelColumn The model column.
   * @param showEditor Whether to show the cell editor.
   * @param select Whether to select the cell.
   */
  public void traverse(int modelRow, int modelColumn, boolean showEditor, boolean select) {
    table.traverse(modelRow, modelColumn, showEditor, select);
  }

  /**
   * Returns the OID text of the first selected row, or null when nothing is selected.
   */
  public String getSelectedOID() {
	int selectedRow = TableUtils.getFirstSelectedRow(table);
	if (selectedRow >= 0) {
	  return dataSource.getTableDataItem(selectedRow, COL_OID).toString();
	}
	return null;
  }

  /**
   * Selects the first row whose OID, syntax or value matches the expression.
   * @param re Regex
   * @param forward whether to search from the first or from the last row
   * @return whether a matching row was found
   */
  public boolean search(Regex re, boolean forward) {
	if (forward) {
	  for (int row = 0; row < dataSource.getNumRows(); row++) {
		if (matchesRow(re, row)) {
		  table.setRowSelection(row, row);
		  table.traverse(row, COL_VALUE, false, false);
		  return true;
		}
	  }
	}
	else {
	  for (int row = (dataSource.getNumRows() - 1); row >= 0; row--) {
		if (matchesRow(re, row)) {
		  table.setRowSelection(row, row);
		  table.traverse(row, COL_VALUE, false, false);
		  return true;
		}
	  }
	}
	return false;
  }


  /**
   * Continues from one row past the first selected row, or one before it when searching backward;
   * with no selection it starts at the first or last row. It does not wrap around, so with row 4
   * selected a forward search checks rows 5 onward.
   */
  public boolean searchAgain(Regex re, boolean forward) {
	int row = TableUtils.getFirstSelectedRow(table);
	if (forward) {
	  int start = 0;
	  if (row >= 0) {
		start = row + 1;
	  }
	  for (int i = start; i < dataSource.getNumRows(); i++) {
      if (matchesRow(re, i)) {
		  table.setRowSelection(i, i);
		  table.traverse(i, COL_VALUE, false, false);
		  return true;
		}
	  }
	}
	else {
	  int start = dataSource.getNumRows() - 1;
	  if (row >= 0) {
		start = row - 1;
	  }
	  for (int i = start; i >= 0; i--) {
	  if (matchesRow(re, i)) {
		  table.setRowSelection(i, i);
		  table.traverse(i, COL_VALUE, false, false);
		  return true;
		}
	  }
	}
	return false;
  }

  /**
   * Tests the stored objects of the OID, syntax and value columns by their toString, not the text
   * cellDisplay shows; a syntax cell is therefore matched by its Integer code.
   */
  private boolean matchesRow(Regex re, int i) {
	for (int j = BrowsePanel.COL_OID;
		 j <= BrowsePanel.COL_VALUE; j++) {
	  Object o = table.getDataView().getTableDataItem(i, j);
	  if (o == null) {
		continue;
	  }
	  String s = o.toString();
	  if (re.match(s)) {
		return true;
	  }
	}
	return false;
  }


/**
 * Undoable record of one value-cell edit: its cell position plus old and new values. Undo and redo
 * write the value back into the data source, move to and select the cell, and send a SET with that
 * value, so the agent follows the table.
 */
final class CellEdit
	extends AbstractUndoableEdit {

  private JCTableCellInfo cellInfo = null;
  private Object oldValue;
  public Object newValue;

  public CellEdit(JCTableCellInfo cellInfo, Object oldValue, Object newValue) {
	super();
	this.cellInfo = cellInfo;
	this.oldValue = oldValue;
	this.newValue = newValue;
  }

  /**
   * Undo the effects of this EDIT.
   */
  public final void undo() {
	// super.undo() throws if this edit cannot be undone in its current state, before anything is
	// changed.
	super.undo();
	if (!dataSource.setTableDataItem(oldValue, cellInfo.getRow(),
									  cellInfo.getColumn())) {
	  throw new CannotUndoException();
	}
	traverse(cellInfo.getRow(), cellInfo.getColumn(), false, true);
	try {
	  sendSetRequest(oldValue);
	}
	catch (IOException ioex) {
	  throw new CannotUndoException();
	}
	updateUndoRedo();
  }


/**
 * Sends one binding as a SET through the observer; the response comes back to onResponse. Returns
 * false without sending when the value cannot be converted.
 */
private boolean sendSetRequest(Object value) throws IOException {
  PDU pdu = genTarget.makePDU();
  VariableBinding vb = toBinding(value);
  if (vb != null) {
	pdu.add(vb);
	observer.request(PDU.SET, pdu, genTarget, target, null,
		BrowsePanel.this, "Setting " + vb);
	return true;
  }
  return false;
}

  /**
   * Redo the effects of the EDIT - getting here implies undo has been executed.
   */
  public final void redo() {
	super.redo();
	if (!dataSource.setTableDataItem(newValue, cellInfo.getRow(),
									  cellInfo.getColumn())) {
	  throw new CannotRedoException();
	}
	traverse(cellInfo.getRow(), cellInfo.getColumn(), false, true);
	try {
	  sendSetRequest(newValue);
	}
	catch (IOException ioex) {
	  throw new CannotRedoException();
	}
	updateUndoRedo();
  }



  /**
   * Builds the binding from the row's OID and the hidden converter, or from a converter made from
   * the syntax code when the row has none. Returns null when conversion gives no Variable or the
   * OID cannot be turned into an int array.
   */
  private VariableBinding toBinding(Object value) {
  ObjectID oid = (ObjectID)dataSource.getTableDataItem(cellInfo.getRow(),
		COL_OID);
	try {
	VariableBinding vb = new VariableBinding(new OID(oid.asIntArray()));
	ValueConverter vc = (ValueConverter)dataSource.getTableDataItem(cellInfo.getRow(), COL_VALUECONVERTER);
	if (vc == null) {
		vc = new ValueConverter(ValueConverter.getSmiSyntax(((Integer)dataSource.getTableDataItem(cellInfo.getRow(), COL_SYNTAX)).intValue()));
	}
	Variable var = vc.fromNative(value);
	if (var == null) {
	  return null;
	}
	vb.setVariable(var);
	return vb;
	} catch (ObjectIDFormatException ex) {
	}
  	return null;
  }

}

/**
 * Appends prepared rows to the data source on the event dispatch thread, holding the dataSource
 * lock, and styles each row by its row Vector length and converter.
 */
final class RowLoader
	implements Runnable {
  private Vector rows;
  private boolean repaintWhenDone;

  public RowLoader(Vector rows, boolean repaint) {
	this.rows = rows;
	repaintWhenDone = false;
  }

  public final synchronized void run() {
	synchronized (dataSource) {
	  Enumeration entries = rows.elements();
	  while (entries.hasMoreElements()) {
		Vector rowEntry = (Vector) entries.nextElement();
		boolean addStyle = false;
		ValueConverter oc = null;
		if (rowEntry.size() > 4) {
		  oc = (ValueConverter)rowEntry.get(COL_VALUECONVERTER);
		}
		// Rows without a converter, or with a converter that has no MIB object type, are
		// highlighted; the length test comes first so a null converter is never dereferenced.
		if ( (rowEntry.size() ==
			  (columnHeaders.length - 1) || (oc.getObjectType() == null))) {
		  addStyle = true;
		}
        int error = 0;
		// The error marker is read and removed before the row is added, so stored rows keep only
		// the five columns.
		if (rowEntry.size() >= columnHeaders.length + 1) {
          error = ( (Integer) rowEntry.get(columnHeaders.length)).intValue();
          rowEntry.removeElementAt(columnHeaders.length);
        }
		dataSource.addRow(Integer.MAX_VALUE, dataSource.getNumRows() + 1, rowEntry);
		if (addStyle) {
		  // The row just added is addressed as getNumRows() - 1.
		  table.setCellStyle(dataSource.getNumRows() - 1, JCTable.ALLCELLS,
							  highlightStyle);
		  if (editable) {
			table.setCellStyle(dataSource.getNumRows() - 1, COL_VALUE,
									 editableStyle);
		  }
		}
		else
		if (editable && (oc != null) &&
			(allEditable || oc.isWritable())) {
		  table.setCellStyle(dataSource.getNumRows() - 1, COL_VALUE,
									 editableStyle);
		}
		if (error != 0) {
		  table.setCellStyle(dataSource.getNumRows() - 1, JCTable.ALLCELLS,
							  errorStyle);
		}
		// A panel display format applies only to OctetString rows whose converter has no display
		// hint and a string syntax.
		if (displayFormat != null &&
			rowEntry.get(COL_VARIABLE) instanceof OctetString) {
		  int[] rows = {dataSource.getNumRows()-1};
		  String formatName = displayFormat;
		  ValueConverter vc;
		  boolean overwriteExistingFormat = true;
		  for (int i = 0, s = rows.length; i < s; i++) {
			int row = rows[i];
			if ( (row < 0)) {
			  continue;
			}
			vc = (ValueConverter)dataSource.getTableDataItem(row,
				BrowsePanel.COL_VALUECONVERTER);
			if ( (vc != null) && (!overwriteExistingFormat ||
								  (vc.getDisplayHint() == null)) &&
				SMI.isString(vc.getEffectiveSyntax().getSyntax())) {
			  // Any open editor is committed first, and the converter is copied because makeRow
			  // shares one converter among consecutive rows of the same type. The value is parsed
			  // with the old hint before the new hint is set, then rendered with the new one.
			  table.commitEdit(true);
			  vc = new ValueConverter(vc);
			  dataSource.setTableDataItem(vc, row,
										   BrowsePanel.COL_VALUECONVERTER);
			  Variable var = vc.fromNative(dataSource.
				  getTableDataItem(row, BrowsePanel.COL_VALUE));
			  if (formatName == null) {
				MIBTextualConvention tc = repository.getEffectiveSyntax(vc.
					getObjectType().getSyntax());
				if (tc.getDisplayHint() != null) {
				  vc.setDisplayHint(MIBObject.getUnquotedString(tc.
					  getDisplayHint()));
				}
				else {
				  vc.setDisplayHint(null);
				}
			  }
			  else {
				vc.setDisplayHint(formatName);
			  }
			  Object newData = vc.toNative(var);
			  dataSource.setTableDataItem(newData, row,
										   BrowsePanel.COL_VALUE);
			}
		  }
		}
	  }
	}
	if (repaintWhenDone) {
	  table.setRepaintEnabled(true);
	}
  }
}

/**
 * Popup format action: applies its display hint to all selected rows, or to the row under the
 * popup when nothing is selected. Rows qualify when they hold a string-syntax converter; the MIB
 * item, whose format is null, needs a known object type and takes the hint from its textual
 * convention, or clears the hint when the convention has none.
 */
final class FormatAction
	extends AbstractAction {

  private String format;

  public FormatAction(String name, String format) {
	super(name);
	this.format = format;
  }

  public final void actionPerformed(ActionEvent e) {
	JCCellPosition pos = table.getPopupCellPosition();
	int[] rows = TableUtils.getSelectedRows(table);
	if (rows.length == 0) {
	  rows = new int[1];
	  rows[0] = pos.row;
	}

	int[] rowsToSet = rows;
	String formatName = format;
	boolean overwriteExistingFormat = false;
	ValueConverter vc;
	for (int i = 0, s = rowsToSet.length; i < s; i++) {
	  int row = rowsToSet[i];
	  if ( (row < 0)) {
		continue;
	  }
	  vc = (ValueConverter)dataSource.getTableDataItem(row,
		  BrowsePanel.COL_VALUECONVERTER);
	  // overwriteExistingFormat is false, so an existing hint does not block the change; only the
	  // syntax and object type tests decide.
	  if ( (vc != null) && (!overwriteExistingFormat ||
							(vc.getDisplayHint() == null)) &&
		  SMI.isString(vc.getEffectiveSyntax().getSyntax()) &&
		  ((formatName != null) || (vc.getObjectType() != null))) {
		// As in RowLoader, the converter is copied so rows sharing it are not reformatted, and the
		// value is parsed before the hint changes, then re-rendered with the new hint.
		table.commitEdit(true);
		vc = new ValueConverter(vc);
		dataSource.setTableDataItem(vc, row,
									 BrowsePanel.COL_VALUECONVERTER);
		Variable var = vc.fromNative(dataSource.
			getTableDataItem(row, BrowsePanel.COL_VALUE));
		if (formatName == null) {
		  MIBTextualConvention tc = repository.getEffectiveSyntax(vc.
			  getObjectType().getSyntax());
		  if (tc.getDisplayHint() != null) {
			vc.setDisplayHint(MIBObject.getUnquotedString(tc.
				getDisplayHint()));
		  }
		  else {
			vc.setDisplayHint(null);
		  }
		}
		else {
		  vc.setDisplayHint(formatName);
		}
		Object newData = vc.toNative(var);
		dataSource.setTableDataItem(newData, row, BrowsePanel.COL_VALUE);
	  }
	}
  }
}

}
