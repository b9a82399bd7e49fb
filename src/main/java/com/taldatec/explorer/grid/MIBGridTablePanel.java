/*
 * Shows hierarchical SNMP tables from a MIBTreeData model in a HiGrid, with a search and refresh
 * toolbar on top and the request observer panel at the bottom. The constructor builds the grid's
 * edit popup menu, attaches the data model, and then walks the grid's format tree: colorFormatTree
 * tints each header, and formatColumns picks a cell editor for each column and adds an Insert Row
 * entry. Regex search runs from find or findAgain through searchFrom into the recursive
 * searchTable, and moveToCell expands ancestor rows through expandPath before moving the current
 * cell. The last pattern searched and the header colour cycle are fields kept across calls.
 */
package com.taldatec.explorer.grid;

import com.taldatec.common.SearchReplacePanel;
import com.taldatec.common.SortLabelRenderer;
import com.taldatec.common.StandardDialog;
import com.taldatec.explorer.MIBExplorerFrame;
import com.taldatec.explorer.MIBTablePanel;
import com.taldatec.explorer.RequestObserverPanel;
import com.taldatec.explorer.editors.IndexDialog;
import com.taldatec.mib.MIBObject;
import com.taldatec.mib.MIBObjectType;
import com.taldatec.mib.MIBTextualConvention;
import com.taldatec.mib.ObjectID;
import com.taldatec.smiparser.SMI;
import com.taldatec.snmp.ValueConverter;
import com.taldatec.util.UserConfigFile;
import com.klg.jclass.datasource.BaseMetaData;
import com.klg.jclass.datasource.ColumnModel;
import com.klg.jclass.datasource.DataModelEvent;
import com.klg.jclass.datasource.DataModelException;
import com.klg.jclass.datasource.DataModelListener;
import com.klg.jclass.datasource.DataTableModel;
import com.klg.jclass.datasource.TreeIterator;
import com.klg.jclass.higrid.CellFormat;
import com.klg.jclass.higrid.CellPosition;
import com.klg.jclass.higrid.CellStyleModel;
import com.klg.jclass.higrid.Controller;
import com.klg.jclass.higrid.FormatNode;
import com.klg.jclass.higrid.FormatTree;
import com.klg.jclass.higrid.GridScrollbarCallback;
import com.klg.jclass.higrid.HeaderFormat;
import com.klg.jclass.higrid.HiGrid;
import com.klg.jclass.higrid.HiGridErrorEvent;
import com.klg.jclass.higrid.HiGridErrorListener;
import com.klg.jclass.higrid.HiGridFormatNodeAdapter;
import com.klg.jclass.higrid.HiGridFormatNodeEvent;
import com.klg.jclass.higrid.HiGridFormatNodeListener;
import com.klg.jclass.higrid.HiGridTraverseEvent;
import com.klg.jclass.higrid.HiGridTraverseListener;
import com.klg.jclass.higrid.HiGridUpdateAdapter;
import com.klg.jclass.higrid.HiGridUpdateEvent;
import com.klg.jclass.higrid.RecordFormat;
import com.klg.jclass.higrid.RowFormat;
import com.klg.jclass.higrid.RowNode;
import com.klg.jclass.higrid.SortLabelCellRenderer;

import java.awt.Adjustable;
import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Enumeration;
import java.util.Vector;

import javax.swing.AbstractAction;
import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JToolBar;
import javax.swing.tree.TreeNode;

import org.apache.oro.text.regex.MalformedPatternException;
import org.apache.oro.text.regex.Pattern;
import org.apache.oro.text.regex.PatternCompiler;
import org.apache.oro.text.regex.PatternMatcher;
import org.apache.oro.text.regex.PatternMatcherInput;
import org.apache.oro.text.regex.Perl5Compiler;
import org.apache.oro.text.regex.Perl5Matcher;
import org.snmp4j.smi.Variable;

/**
 * The DataModelListener callbacks are all empty. The GridScrollbarCallback methods supply the text
 * and position of the vertical scrollbar rowtip, the error listener reports grid errors in a
 * dialog, and the traverse listener clears the status line.
 */
public class MIBGridTablePanel extends JPanel implements
        DataModelListener, GridScrollbarCallback, HiGridErrorListener,
        HiGridTraverseListener {
    private BorderLayout layout = new BorderLayout();
    /**
     * Package-visible because the inner listener and action classes work on this grid directly.
     */
    HiGrid grid = new HiGrid();
    /**
     * Filled by formatColumns, one entry per record format, so it must be created before
     * createFormats runs.
     */
    private JMenu insertMenu;
    MIBTreeData treeData;
    private JPanel toolPanel = new JPanel();
    private JButton refreshButton = new JButton();
    private JScrollPane scrollPane = new JScrollPane();
    private JFrame frame;
    private RequestObserverPanel requestObserver;
    /**
     * Before the contents of each format node are created, this resets the grid's record cell
     * style background to white.
     */
    private HiGridFormatNodeListener formatNodeListener = new RecordStyleListener();
    private JToolBar toolBar = new JToolBar();
    private FlowLayout flowLayout = new FlowLayout();
    /**
     * Position in the header colour cycle, between 0 and 5. Together with the two shifts it is
     * never reset, so a second createFormats call continues the colour sequence instead of
     * starting over.
     */
    private int formatCounter = 0;
    private int greenShift = 0;
    private int redShift = 0;
    private PatternMatcher matcher = new Perl5Matcher();
    private PatternCompiler patternCompiler = new Perl5Compiler();
    /**
     * Pattern of the last search that compiled, set in searchFrom and reused by findAgain. It is
     * null until the first search.
     */
    private Pattern searchPattern;
    /**
     * Rebuilt for every cell checked in searchTable.
     */
    private PatternMatcherInput matcherInput;
    private UserConfigFile userConfig;
    private JButton searchButton = new JButton();
    private JButton searchAgainButton = new JButton();
    /**
     * When true, columns whose MIB object is read-only still get a writable CellValueEditor. It is
     * read from the user config in the constructor.
     */
    private boolean disableReadOnly;

    static Color evenRowBackground =  new Color(200, 215, 250);

    /**
     * Applied through formatNodeListener, so every format node starts from a white record
     * background.
     */
    final class RecordStyleListener extends HiGridFormatNodeAdapter {
        public final void beforeCreateFormatNodeContents(
                HiGridFormatNodeEvent event) {
            CellStyleModel recordCellStyle = grid.getRecordCellStyle();
            recordCellStyle.setBackground(Color.white);
        }
    }

    /**
     * After each row is created, widens its cell formats so the widest text seen so far fits.
     * Widths only grow. Record rows measure the data model value found by bookmark and cell format
     * name, and header rows measure the header text.
     */
    final class ColumnWidthUpdater extends HiGridUpdateAdapter {
        public final void afterCreateRow(HiGridUpdateEvent ev) {
            RowNode rowNode = ev.getRowNode();
            DataTableModel dataTableModel = rowNode.getDataTableModel();

            RowFormat rowFormat = rowNode.getRowFormat();
            boolean changed = false;
            if ((rowFormat != null) && (dataTableModel != null)) {
                Enumeration en = rowFormat.getDataFormats().elements();

                while (en.hasMoreElements()) {
                    CellFormat cf = (CellFormat) en.nextElement();
                    String cfName = cf.getName();

                    Object value = null;

                    if (rowFormat instanceof RecordFormat) {
                        try {
                            // If the lookup throws, value stays null and this column is skipped
                            // for this row.
                            value = dataTableModel.getResultData(rowNode.getBookmark(),
                                    cfName);
                        } catch (Exception e) {
                        }
                    } else if (rowFormat instanceof HeaderFormat) {
                        value = cf.getText();
                    }

                    if (value != null) {

                        Font f = cf.getFont();
                        // Italic text gets extra room of size/3+1 pixels. For example, a 12-point
                        // italic font adds 12/3+1 = 5 pixels to the measured width.
                        int width = grid.getFontMetrics(f).stringWidth(value.toString()) +
                                (f.isItalic() ? f.getSize() / 3 + 1 : 0);
                        if (cf.getWidth() < width) {
                            cf.setWidth(width);
                            changed = true;
                        }
                    }
                }
                // Refreshes once per row, and only when at least one width grew.
                if (changed) {
                    grid.refresh();
                }
            }
        }
    }

    public MIBGridTablePanel() {
        this(null, null, null, null);
    }

    /**
     * The order matters: the popup menu and insertMenu exist before setDataModel and
     * createFormats, and createFormats runs after the data model is attached, because it walks the
     * grid's format tree and reads each record format's metadata.
     */
    public MIBGridTablePanel(JFrame myFrame, MIBTreeData _treeData, UserConfigFile _userConfig,
                             RequestObserverPanel requestObserver) {
        super();
        frame = myFrame;
        treeData = _treeData;
        userConfig = _userConfig;
        this.requestObserver = requestObserver;
        // Read before createFormats, because formatColumns consults this flag for every column.
        disableReadOnly = _userConfig.getBoolean("mibexplorer.SetReadonly", false);
        try {
            setLayout(layout);
            refreshButton.setIcon(MIBExplorerFrame.imageRefresh24);
            refreshButton.setToolTipText("Refresh all");
            refreshButton.addActionListener(new RefreshButtonListener(this));
            toolPanel.setLayout(flowLayout);
            flowLayout.setAlignment(FlowLayout.LEFT);
            searchButton.setToolTipText("Search the grid by a regular expression");
            searchButton.setIcon(MIBExplorerFrame.imageFind24);
            searchButton.addActionListener(new SearchButtonListener(this));
            searchAgainButton.setToolTipText("Search again from the current position with the last search expression");
            searchAgainButton.setIcon(MIBExplorerFrame.imageFindAgain24);
            searchAgainButton.addActionListener(new SearchAgainButtonListener(this));
            add(toolPanel, "North");
            toolPanel.add(toolBar, null);
            toolBar.add(searchButton, null);
            toolBar.add(searchAgainButton, null);
            toolBar.add(new JToolBar.Separator());
            toolBar.add(refreshButton, null);
            add(grid, "Center");
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        // Added outside the try block, so the observer panel is placed even if the toolbar setup
        // throws.
        add(requestObserver, "South");
        grid.getHorizontalScrollbar().setDisplay(0);
        grid.addHiGridFormatNodeListener(formatNodeListener);
        // adjust column widths on new content
        grid.addHiGridUpdateListener(new ColumnWidthUpdater());
        // Batching is on while the grid is configured and the data model attached, and is switched
        // off at the setBatched(false) call that follows setDataModel.
        grid.setBatched(true);

        grid.setRowtipVisible(true);
        // Starts from the default edit menu list and drops its first three entries. Insert Row and
        // String Format are then put at positions 0 and 1, and Expand Current at position 6.
        grid.getEditPopupMenu().setDefaultMenuList(0);
        grid.getEditPopupMenu().remove(0);
        grid.getEditPopupMenu().remove(0);
        grid.getEditPopupMenu().remove(0);
        insertMenu = new JMenu("Insert Row");
        JMenu stringFormat = new JMenu("String Format");
        // Each DisplayFormatAction carries a display hint that replaces the current string
        // column's hint. The MIB entry passes null, which restores the hint from the MIB
        // definition.
        JMenuItem asciiItem = stringFormat.add(new DisplayFormatAction("ASCII", "255a"));
        asciiItem.setToolTipText("Sets the display and input format for this string object to '255a', " +
                "e.g. 'aBc' renders 'aBc'");
        asciiItem.setMnemonic('A');
        JMenuItem decItem = stringFormat.add(new DisplayFormatAction("Decimal", "1d."));
        decItem.setToolTipText("Sets the display and input format for this string object to '1d.', " +
                "e.g. 'aBc' renders '97.66.99'");
        decItem.setMnemonic('D');
        JMenuItem hexItem = stringFormat.add(new DisplayFormatAction("Hexadecimal", "1x:"));
        hexItem.setToolTipText("Sets the display and input format for this string object to '1x:', " +
                "e.g. 'aBc' renders '61:42:63'");
        hexItem.setMnemonic('H');
        JMenuItem octItem = stringFormat.add(new DisplayFormatAction("Octal", "1o:"));
        octItem.setToolTipText("Sets the display and input format for this string object to '1o:', " +
                "e.g. 'aBc' renders '141:102:143'");
        octItem.setMnemonic('O');
        JMenuItem binItem = stringFormat.add(new DisplayFormatAction("Binary", "1b:"));
        binItem.setToolTipText("Sets the display and input format for this string object to '1b:', " +
                "e.g. 'aBc' renders '01100001:01000010:01100011'");
        binItem.setMnemonic('B');
        JMenuItem mibItem = stringFormat.add(new DisplayFormatAction("MIB", null));
        mibItem.setToolTipText("Sets the default display and input format for this string object " +
                "as defined in the corresponding MIB module");
        mibItem.setMnemonic('M');

        grid.getEditPopupMenu().add(insertMenu, 0);
        grid.getEditPopupMenu().add(stringFormat, 1);
        grid.getEditPopupMenu().add(new JMenuItem(new ExpandAllAction("Expand Current")), 6);
        grid.setDataModel(_treeData);
        grid.setBatched(false);
        // The built-in error dialog is off, so grid errors reach processError instead.
        grid.getErrorHandler().setShowErrorDialog(false);
        grid.addHiGridErrorListener(this);
        grid.setLevelIndented(false);
        grid.getVerticalScrollbar().setRowtipCallback(this);
        // These images are set through static methods, so they apply to every
        // SortLabelCellRenderer in the application.
        SortLabelCellRenderer.setAscendingImage(SortLabelRenderer.ascendingIcon.getImage());
        SortLabelCellRenderer.setDescendingImage(SortLabelRenderer.descendingIcon.getImage());
        createFormats();
        // Border style 1 goes to the indicator and data cells of every row format in the whole
        // format tree. The grid is only refreshed when the tree has a root.
        Integer borderStyle = new Integer(1);
        FormatTree formatTree = grid.getFormatTree();
        if (formatTree != null && formatTree.getRoot() != null) {
            applyBorderStyle((FormatNode) formatTree.getRoot(), borderStyle);
            grid.refresh();
        }
        // register the grid mouse wheel listener by reflection, if available
        try {
            // Loaded by reflection, so the panel still builds when either class is missing. Every
            // listed exception is swallowed and leaves the grid without wheel scrolling. The first
            // declared constructor of the listener is expected to take the grid as its only
            // argument.
            ClassLoader cl = ClassLoader.getSystemClassLoader();
            Class wheelListener = cl.loadClass("java.awt.event.MouseWheelListener");
            Class gridWheelListener = cl.loadClass("com.taldatec.common.grid.GridMouseWheelListener");
            Constructor gridWheelListenerConstructor = gridWheelListener.getDeclaredConstructors()[0];
            Object eventListener = gridWheelListenerConstructor.newInstance(new Object[]{grid});
            Method mwl = grid.getClass().getMethod("addMouseWheelListener", new Class[]{wheelListener});
            mwl.invoke(grid, new Object[]{eventListener});
        } catch (ClassNotFoundException e1) {
            ;
        } catch (InvocationTargetException e1) {
            ;
        } catch (IllegalArgumentException e1) {
            ;
        } catch (IllegalAccessException e1) {
            ;
        } catch (InstantiationException e1) {
            ;
        } catch (SecurityException e1) {
            ;
        } catch (NoSuchMethodException e1) {
            ;
        }
        // The sorter is an inner class of the tree data, so it is bound to this particular model
        // instance.
        grid.setSortable(_treeData.new TableSorter());
        grid.addHiGridTraverseListener(this);
    }

    /**
     * Each cell traversal clears the status line, for example the "Search complete!" left by an
     * unsuccessful search.
     */
    public void afterTraverse(HiGridTraverseEvent hiGridTraverseEvent) {
        showStatus("");
    }

    /**
     * Colours and configures the whole format tree, starting at the root.
     */
    protected void createFormats() {
        FormatTree formatTree = grid.getFormatTree();
        colorFormatTree((FormatNode) formatTree.getRoot());
    }

    /**
     * Visits nodes in pre-order and gives each header a colour from a cycle of six shades that
     * darken by 20 per step. The first node is (220,235,250), the second (200,215,250), and the
     * sixth (120,135,250). The counter then resets, red shifts by -10 and green by +5, so the
     * seventh node is (210,240,250). Red shift runs down to -60 before returning to 0, and green
     * shift runs up to 20 before returning to 0.
     */
    private void colorFormatTree(FormatNode node) {
        RecordFormat rf = node.getRecordFormat();
        node.getHeaderFormat().setBackground(
                new Color(220 - formatCounter * 20 + redShift,
                235 - formatCounter * 20 +
                greenShift, 250));
        formatCounter++;
        if (formatCounter > 5) {
            formatCounter = 0;
            // shift color
            if (redShift > -60) {
                redShift = redShift - 10;
            } else {
                redShift = 0;
            }
            if (greenShift < 20) {
                greenShift = greenShift + 5;
            } else {
                greenShift = 0;
            }
        }
        // Runs once per node, so insertMenu gets one entry per table in the tree.
        formatColumns(rf);
        for (int i = 0; i < node.getChildCount(); i++) {
            colorFormatTree((FormatNode) node.getChildAt(i));
        }
    }

    /**
     * Adds an Insert Row entry named after the table description. A column whose name ends in "i"
     * is treated as an immutable index and gets the index background and a disabled editor. A
     * column writable in the MIB, or any column when disableReadOnly is set, gets blue and white
     * colours and a CellValueEditor chosen by SMI syntax. Any other column gets the disabled
     * editor.
     */
    private void formatColumns(RecordFormat rf) {
        Vector formats = rf.getDataFormats();
        // The Index stored as the metadata's user object supplies the MIB object for each column.
        // Its column list is read with the same position i as the data formats.
        Index idx = (Index) ((BaseMetaData) rf.getMetaData()).getUserObject();
        insertMenu.add(new InsertRowAction(rf.getMetaData().getDescription()));
        for (int i = 0; i < formats.size(); i++) {
            CellFormat dataFormat = (CellFormat) formats.elementAt(i);
            try {
                // Data formats past the metadata's column count are left unconfigured.
                if (i < rf.getMetaData().getColumnCount()) {
                    String colId = rf.getMetaData().getColumnIdentifier(i);
                    ColumnModel cm = rf.getMetaData().getColumnObject(colId);
                    if (cm != null) {
                        if (cm.getColumnName().endsWith("i")) {
                            // immutable index
                            dataFormat.setBackground(MIBTablePanel.INDEX_BACKGROUND);
                            dataFormat.setCellEditorName(DisabledCellValueEditor.class.getName());
                        } else if (!cm.isReadOnly()) {
                            MIBObjectType objectType =
                                    (MIBObjectType) idx.getColumns().get(i);
                            boolean readWrite =
                                    !MIBTreeData.isReadOnly(objectType);
                            if (disableReadOnly || readWrite) {
                                MIBTextualConvention effectiveSyntax =
                                        treeData.getRepository().getEffectiveSyntax(objectType.
                                        getSyntax());
                                // The editor is named by string: the CellValueEditor class name
                                // plus a suffix derived from the column's effective SMI syntax. A
                                // class with the resulting name must exist for the grid to load
                                // it.
                                String suffix = CellValueEditor.getCellEditorSuffix(
                                        SMI.smiSyntax(effectiveSyntax.getSyntax().getSyntax()), false);
                                dataFormat.setBackground(Color.blue);
                                dataFormat.setForeground(Color.white);
                                dataFormat.setCellEditorName("com.taldatec.explorer.grid.CellValueEditor" + suffix);
                            } else {
                                dataFormat.setCellEditorName(DisabledCellValueEditor.class.getName());
                            }
                        }
                        // Set for every column with a model, including those with the disabled
                        // editor, so the grid always routes edits through the assigned editor.
                        dataFormat.setEditable(true);
                    }
                }
            }
            catch (DataModelException ex) {
                ex.printStackTrace();
            }
        }
    }

    /**
     * For a DataModelException, the message shown is taken from the exception wrapped two levels
     * deep. Other exceptions show their own message.
     */
    public void processError(HiGridErrorEvent hiGridErrorEvent) {
        String msg = hiGridErrorEvent.getException().getMessage();
        if (hiGridErrorEvent.getException() instanceof DataModelException) {
            DataModelException dex = (DataModelException) hiGridErrorEvent.
                    getException();
            Exception ex = dex.getWrappedException();
            msg = ((DataModelException) ex).getWrappedException().getMessage();
        }
        JOptionPane.showMessageDialog(this,
                msg,
                "SNMP Error",
                JOptionPane.ERROR_MESSAGE);
    }

    /**
     * Asks for the new row's index in a modal IndexDialog, then gets the grid table for that index
     * and adds a row to it. A row index that already exists is rejected. The grid is then rebuilt,
     * the path to the new row is expanded, and editing starts in its first writable column.
     */
    public void newRow(String tableDescription) {
        BaseMetaData md = (BaseMetaData) treeData.getMetaData(tableDescription);
        Index idx = (Index) md.getUserObject();
        IndexDialog dlg =
                new IndexDialog(treeData.getRepository(), idx.getIndexValueConverter(),
                        idx.getIndexStructure(), frame, "Index of New Row for " +
                        tableDescription,
                        true, userConfig.get("mibexplorer.vb.display.mode",
                        null));
        dlg.setLocationRelativeTo(this);
        dlg.setVisible(true);
        if (dlg.getResult() == JOptionPane.OK_OPTION) {
            // The dialog's ObjectID is the new row's index and is used both to locate the table
            // and to check for duplicates.
            ObjectID indexOID = dlg.getObjectID();
            MIBTreeData.GridTable table;
            try {
                table = treeData.getTable(grid.getDataModelListener(), indexOID, idx,
                        tableDescription);
            } catch (DataModelException ex) {
                JOptionPane.showMessageDialog(this,
                        "Row cannot be inserted: " + ex.getMessage(),
                        "Row Insertion Failed",
                        JOptionPane.ERROR_MESSAGE);
                return;
            }
            // A non-negative result means a row with this index already exists, so nothing is
            // added.
            int rowIdx = table.findRowIndex(indexOID);
            if (rowIdx >= 0) {
                JOptionPane.showMessageDialog(this, new String[] {
                        "The row with index " + indexOID.
                        toString() + " already exists."},
                        "Invalid Index",
                        JOptionPane.ERROR_MESSAGE);
                return;
            }
            long bookmark = table.addRow(dlg.getObjectID());
            // Rebuilds the runtime grid before getRowNode, so a row node exists for the new
            // bookmark.
            grid.resetRunTimeGrid();
            grid.refresh();
            expandPath(table.getPath());
            Controller controller = grid.getController();
            RowNode rowNode = grid.getRowNode(bookmark);
            int firstWritableColumn = table.getFirstWritableColumn();
            try { // Start editing active cell
                CellPosition cellPosition =
                        new CellPosition(rowNode, firstWritableColumn);
                controller.moveCurrentCell(cellPosition,
                        firstWritableColumn);
                // The cell editor is only opened when the target column index is above 0.
                if (cellPosition.getColumnIndex() > 0) {
                    controller.makeCellEditorVisible();
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    }


    /**
     * Starts at index 1 and skips the path's root. For each table below the root, it expands the
     * row in the parent table that owns it. Working top down opens outer rows before inner ones.
     */
    private void expandPath(TreeNode[] path) {
        for (int i = 1; i < path.length; i++) {
            MIBTreeData.GridTable table = (MIBTreeData.GridTable) path[i];
            // expand the parent row of each descendant table
            long parentBookmark = table.getParentBookmark();
            RowNode parent = grid.getRowNode(parentBookmark);
            grid.expandFolder(parent);
        }
    }

    /**
     * The menu label is the table description. No action command is set, so the menu item reports
     * its label as the command, and newRow gets the description from it.
     */
    final class InsertRowAction extends AbstractAction {
        public InsertRowAction(String name) {
            super(name);
        }

        public final void actionPerformed(ActionEvent e) {
            newRow(e.getActionCommand());
        }
    }

    /**
     * value must be an Integer. The style goes to both the indicator cells and the data cells of
     * the row format.
     */
    private static void setRowFormatBorderStyle(RowFormat rowFormat, Object value) {
        int borderStyle = ((Integer) value).intValue();
        Enumeration en = rowFormat.getIndicatorFormats().elements();
        CellFormat cellFormat;

        while (en.hasMoreElements()) {
            cellFormat = (CellFormat) en.nextElement();
            cellFormat.setBorderStyle(borderStyle);
        }
        en = rowFormat.getDataFormats().elements();
        while (en.hasMoreElements()) {
            cellFormat = (CellFormat) en.nextElement();
            cellFormat.setBorderStyle(borderStyle);
        }
    }

    /**
     * Applies the style to all five row formats of the node, then recurses into each child. The
     * iterator is read with get() before it is advanced with nextElement().
     */
    private void applyBorderStyle(FormatNode node, Object value) {
        if (node == null) {
            return; // nothing to do
        }
        setRowFormatBorderStyle(node.getRecordFormat(), value);
        setRowFormatBorderStyle(node.getHeaderFormat(), value);
        setRowFormatBorderStyle(node.getFooterFormat(), value);
        setRowFormatBorderStyle(node.getBeforeDetailsFormat(), value);
        setRowFormatBorderStyle(node.getAfterDetailsFormat(), value);

        TreeIterator it = node.getIterator();
        while (it.hasMoreElements()) {
            applyBorderStyle((FormatNode) it.get(), value);
            it.nextElement();
        }
    }

    /**
     * Expands the table's ancestor rows before looking up the target row node and moving the
     * current cell there. Both searchTable and findAgain rely on this placement.
     */
    private void moveToCell(MIBTreeData.GridTable table, long bookmark, int formatIdx) {
        expandPath(table.getPath());
        Controller controller = grid.getController();
        RowNode rowNode = grid.getRowNode(bookmark);
        CellPosition cellPosition = new CellPosition(rowNode, formatIdx);
        controller.moveCurrentCell(cellPosition, formatIdx);
    }

    /**
     * Status text goes to the request observer panel shown at the bottom of this panel.
     */
    private void showStatus(String msg) {
        requestObserver.setMessage(msg);
    }

    /**
     * Returns null after showing the compiler's message in a dialog when the expression is
     * malformed. find treats null as a request to ask again.
     */
    private Pattern compilePattern(String searchExpression, boolean caseSensitive) {
        Pattern pattern = null;
        try {
            pattern = patternCompiler.compile(searchExpression);
        }
        catch (MalformedPatternException ex1) {
            JOptionPane.showMessageDialog(this,
                    ex1.getMessage(),
                    "Malformed Search Expression",
                    JOptionPane.ERROR_MESSAGE);
        }
        return pattern;
    }

    /**
     * val is the row position reported by the scrollbar, shown as, for example, "Row index: 42".
     */
    public String setRowtipText(RowNode rn, int val, Adjustable adjustable) {
        return "Row index: " + Integer.toString(val);
    }

    /**
     * Gives the rowtip a fixed 200x24 size at the left edge, centred vertically. For a container
     * 300 pixels high, y = (300 - 24) / 2 = 138.
     */
    public void positionRowtip(Container container, Component component) {
        if (container != null) {
            component.setSize(200, 24);
            Dimension parentSize = container.getSize();
            Dimension rowtipSize = component.getSize();
            int y = (parentSize.height - rowtipSize.height) / 2;
            component.setLocation(0, y);
        }
    }

    /**
     * Remembers q for findAgain, then searches the tree data's current global table, starting at
     * the row of its current global bookmark and the current cell's column. If no cell is current,
     * the column comes from a position at row 0, column 0. When nothing matches, it reports
     * "Search complete!" and returns false.
     */
    private boolean searchFrom(Pattern q) {
        showStatus("");
        CellPosition cp =
                grid.getCurrentCellPosition();
        searchPattern = q;
        if (cp == null) {
            cp = new CellPosition(grid.getRowNode(0), 0);
        }
        // search in current table from current cell
        MIBTreeData.GridTable table = (MIBTreeData.GridTable) treeData.
                getCurrentGlobalTable();
        int rowIdx = table.getRowIndex(treeData.getCurrentGlobalBookmark());
        boolean found =
                searchTable(q, cp.getColumnIndex(), table, rowIdx);
        if (!found) {
            showStatus("Search complete!");
            return false;
        }
        return true;
    }

    /**
     * Depth-first search. Rows run from startRow to the table's known row count. After each row's
     * columns, every child table is searched from its row 0 with startColumn -1, so column 0 of a
     * child is included. The first cell whose text contains a match becomes the current cell, and
     * the search stops.
     */
    private boolean searchTable(Pattern q, int startColumn,
                                MIBTreeData.GridTable table, int startRow) {
        for (int row = startRow; row < table.getKnownRowCount();
             row++) {
            long bm = table.getRowIdentifier(row);
            // The start row begins after the start cell, so the current match is skipped. For
            // example, startColumn 2 begins at column 3, and later rows begin at column 0.
            int column = (row == startRow ? startColumn + 1 : 0);
            for (int c = column; c < table.getColumns().size(); c++) {
                Object cv;
                cv = null;
                try {
                    // A cell that fails to load is printed and treated as empty, so it never
                    // matches.
                    cv = table.getCell(bm, table.getMetaData().getColumnIdentifier(c));
                }
                catch (DataModelException ex) {
                    ex.printStackTrace();
                }
                if (cv != null) {
                    matcherInput = new PatternMatcherInput(cv.toString());
                    // contains matches anywhere in the cell text, not just the whole value.
                    if (matcher.contains(matcherInput, q)) {
                        moveToCell(table, bm, c);
                        return true;
                    }
                }
            }
            for (int i = 0; i < table.getChildCount(); i++) {
                MIBTreeData.GridTable subTable = (MIBTreeData.GridTable) table.getChildAt(i);
                if (searchTable(q, -1, subTable, 0)) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Shows the modal search dialog again after a malformed expression, and exits on anything but
     * OK. The expression history goes back to the user config only after the pattern compiles.
     */
    final void find() {
        SearchReplacePanel searchPanel = new SearchReplacePanel();
        searchPanel.setReplaceEnabled(false);
        searchPanel.setSearchExpressions(userConfig.getArray("mibexplorer.SearchExpression"));
        StandardDialog dlg = new StandardDialog(frame, "Find", true, true);
        dlg.setCenterPanel(searchPanel);
        dlg.setLocationRelativeTo(this);
        while (true) {
            dlg.setVisible(true);
            if (dlg.getResult() == StandardDialog.BUTTON_OK) {
                Pattern q = compilePattern(searchPanel.getSearchExpression(),
                        false);
                if (q != null) {
                    userConfig.putArray("mibexplorer.SearchExpression",
                            searchPanel.getSearchExpressions());
                    searchFrom(q);
                    break;
                }
            } else {
                break;
            }
        }
    }

    /**
     * Does nothing before the first search. Otherwise it searches from the current cell, which the
     * previous match became, so the search continues after that match.
     */
    final void findAgain() {
        if (searchPattern == null) {
            return;
        }
        searchFrom(searchPattern);
    }

    /**
     * These DataModelListener callbacks are all empty, so the panel takes no action on data model
     * events.
     */
    public void beforeInsertRow(DataModelEvent dataModelEvent) {
    }

    public void beforeReset(DataModelEvent dataModelEvent) {
    }

    public void beforeRequery(DataModelEvent dataModelEvent) {
    }

    public void beforeEditCell(DataModelEvent dataModelEvent) {
    }

    public void beforeDeleteRow(DataModelEvent dataModelEvent) {
    }

    public void beforeCommitAll(DataModelEvent dataModelEvent) {
    }

    public void beforeCancelAll(DataModelEvent dataModelEvent) {
    }

    public void beforeCancelRowChanges(DataModelEvent dataModelEvent) {
    }

    public void beforeCommitConditional(DataModelEvent dataModelEvent) {
    }

    public void beforeCommitRow(DataModelEvent dataModelEvent) {
    }

    public void beforeMoveToCurrentRow(DataModelEvent dataModelEvent) {
    }

    public void beforeDeleteTable(DataModelEvent dataModelEvent) {
    }

    public void originatorNavigateRow(DataModelEvent dataModelEvent) {
    }

    public void afterReset(DataModelEvent dataModelEvent) {
    }

    public void afterMoveToCurrentRow(DataModelEvent dataModelEvent) {
    }

    public void afterRequeryRowAndDetails(DataModelEvent dataModelEvent) {
    }

    public void afterRequeryTable(DataModelEvent dataModelEvent) {
    }

    public void afterChangeOfRowData(DataModelEvent dataModelEvent) {
    }

    public void afterInsertRow(DataModelEvent dataModelEvent) {
    }

    public void afterDeleteRow(DataModelEvent dataModelEvent) {
    }

    public void beginEvents(DataModelEvent dataModelEvent) {
    }

    public void endEvents(DataModelEvent dataModelEvent) {
    }

    public void initialize(DataModelEvent dataModelEvent) {
    }

    /**
     * The flag is only consulted while formats are built, so a change affects columns formatted
     * afterwards, not editors already assigned.
     */
    public boolean isDisableReadOnly() {
        return disableReadOnly;
    }

    public void setDisableReadOnly(boolean disableReadOnly) {
        this.disableReadOnly = disableReadOnly;
    }

    /**
     * Expands the folder of every known row in the table that holds the current row. This needs a
     * current row node.
     */
    final class ExpandAllAction extends AbstractAction {
        public ExpandAllAction(String s) {
            super(s);
        }

        public final void actionPerformed(ActionEvent e) {
            MIBTreeData.GridTable table = (MIBTreeData.GridTable) grid.getCurrentRowNode().getDataTableModel();
            for (int i = 0; i < table.getKnownRowCount(); i++) {
                long bookmark = table.getRowIdentifier(i);
                grid.expandFolder(grid.getRowNode(bookmark));
            }
        }
    }

    /**
     * Changes the display hint of the current column's value converter. Each cell is converted to
     * a Variable under the old hint, the hint is replaced, and each Variable is converted back, so
     * the cells show the new format. For example, "aBc" under ASCII becomes "61:42:63" after
     * choosing Hexadecimal.
     */
    final class DisplayFormatAction extends AbstractAction {
        private String formatHint;

        public DisplayFormatAction(String name, String newFormatHint) {
            super(name);
            this.formatHint = newFormatHint;
        }

        public final void actionPerformed(ActionEvent e) {
            CellPosition cp = grid.getCurrentCellPosition();
            if (cp == null) {
                JOptionPane.showMessageDialog(MIBGridTablePanel.this,
                        "Please select a cell in a string column to change the columns display format!",
                        "Display Format",
                        JOptionPane.ERROR_MESSAGE);
                return;
            }
            int col = cp.getColumnIndex();
            MIBTreeData.GridTable table = (MIBTreeData.GridTable)
                    grid.getCurrentRowNode().getDataTableModel();
            // The converter list is read with the grid's column index, the same position used for
            // the metadata column identifier.
            ValueConverter vc = (ValueConverter) table.getIndex().getValueConverter().get(col);
            if (SMI.isString(vc.getEffectiveSyntax().getSyntax())) {
                // One slot per known row. A cell that fails to load leaves its slot null.
                Variable[] var = new Variable[table.getKnownRowCount()];
                for (int i = 0; i < table.getKnownRowCount(); i++) {
                    long bookmark = table.getRowIdentifier(i);
                    try {
                        MIBTreeData.CellValue cellValue =
                                (MIBTreeData.CellValue) table.getCell(bookmark,
                                        table.getMetaData().getColumnIdentifier(col));
                        var[i] = vc.fromNative(cellValue.value);
                    } catch (DataModelException ex) {
                        ex.printStackTrace();
                    }
                }
                // A null hint means reverting to the MIB definition: the textual convention's
                // DISPLAY-HINT without its quotes, or no hint when it has none.
                if (formatHint != null) {
                    vc.setDisplayHint(formatHint);
                } else {
                    MIBObjectType objectType =
                            (MIBObjectType) table.getIndex().getColumns().get(col);
                    MIBTextualConvention textualConvention = treeData.getRepository().getEffectiveSyntax(objectType.getSyntax());
                    if (textualConvention.getDisplayHint() != null) {
                        vc.setDisplayHint(MIBObject.getUnquotedString(textualConvention.getDisplayHint()));
                    } else {
                        vc.setDisplayHint(null);
                    }
                }
                // Reads the same column again and writes each converted value back into the
                // CellValue, which is changed in place.
                for (int i = 0; i < table.getKnownRowCount(); i++) {
                    long bookmark = table.getRowIdentifier(i);
                    try {
                        MIBTreeData.CellValue cellValue =
                                (MIBTreeData.CellValue)
                                table.getCell(bookmark,
                                        table.getMetaData().getColumnIdentifier(col));
                        cellValue.value = vc.toNative(var[i]);
                    } catch (DataModelException ex) {
                        ex.printStackTrace();
                    }
                }
                grid.refresh();
            } else {
                // Columns whose effective syntax is not a string are rejected, and no values
                // change.
                JOptionPane.showMessageDialog(MIBGridTablePanel.this,
                        "The display format can only be changed for OCTET STRING columns!",
                        "Display Format",
                        JOptionPane.ERROR_MESSAGE);
            }
        }
    }


}
