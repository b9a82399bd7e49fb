/*
 * Records SNMP messages in a table, decodes a chosen one into a BER tree and a hex dump, and
 * searches, saves, loads and exports the log. Messages come from transport callbacks while capture
 * is on, from XML capture files, from hex dumps found in text logs, or from hex typed into a
 * dialog. Every one of these paths builds a five-column row labelled with a Date and hands it to
 * PendingRows, which appends it on the Swing event thread. Selecting a row asks BERTreeBuilder for
 * a tree model and fills the hex pane; selecting a tree node highlights that node's bytes and, for
 * OIDs, fires MIBObjectEvents to registered listeners. Cells are read by fixed column index
 * everywhere, so the column order is shared by display, saving, search and export.
 */
package com.taldatec.explorer.ber;

import com.taldatec.common.FilePanel;
import com.taldatec.common.StringInputPanel;
import com.taldatec.common.TableSorter;
import com.taldatec.util.ExampleFileFilter;
import com.taldatec.common.table.ExtendedListTable;
import com.taldatec.common.table.TableUtils;
import com.taldatec.common.tree.TreeUtils;
import com.taldatec.commons.mib.editor.SmiEditorPanel;
import com.taldatec.commons.ui.DepthFirstReverseEnumeration;
import com.taldatec.commons.ui.InstantSearchListener;
import com.taldatec.commons.ui.InstantSearchPanel;
import com.taldatec.explorer.MIBExplorerFrame;
import com.taldatec.explorer.ToolPanelPlugin;
import com.taldatec.explorer.editors.OctetTextField;
import com.taldatec.mib.MIBObject;
import com.taldatec.mib.ObjectID;
import com.taldatec.mib.event.MIBObjectEvent;
import com.taldatec.mib.event.MIBObjectListener;
import com.taldatec.smi.IObjectID;
import com.taldatec.snmp.GenTarget;
import com.taldatec.util.Regex;
import com.taldatec.util.UserConfigFile;
import com.taldatec.util.gui.VerticalFlowLayout;
import com.klg.jclass.table.JCCellDisplayEvent;
import com.klg.jclass.table.JCCellDisplayListener;
import com.klg.jclass.table.JCSelectEvent;
import com.klg.jclass.table.JCSelectListener;
import com.klg.jclass.table.data.JCVectorDataSource;

import java.awt.BorderLayout;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.datatransfer.Clipboard;
import java.awt.datatransfer.ClipboardOwner;
import java.awt.datatransfer.StringSelection;
import java.awt.datatransfer.Transferable;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.InputEvent;
import java.awt.event.ItemListener;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.io.BufferedInputStream;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;
import java.text.DateFormat;
import java.text.DecimalFormat;
import java.text.ParseException;
import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Enumeration;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.NoSuchElementException;
import java.util.Vector;

import javax.swing.AbstractAction;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JTextArea;
import javax.swing.JTextPane;
import javax.swing.JToggleButton;
import javax.swing.JTree;
import javax.swing.KeyStroke;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.event.TreeSelectionEvent;
import javax.swing.event.TreeSelectionListener;
import javax.swing.text.SimpleAttributeSet;
import javax.swing.text.StyleConstants;
import javax.swing.text.StyledDocument;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreeModel;
import javax.swing.tree.TreePath;

import org.dom4j.DocumentFactory;
import org.dom4j.QName;
import org.dom4j.dom.DOMAttribute;
import org.dom4j.dom.DOMDocument;
import org.dom4j.dom.DOMDocumentFactory;
import org.dom4j.dom.DOMElement;
import org.dom4j.io.OutputFormat;
import org.dom4j.io.SAXReader;
import org.dom4j.io.XMLWriter;
import org.snmp4j.TransportMapping;
import org.snmp4j.TransportStateReference;
import org.snmp4j.smi.Address;
import org.snmp4j.smi.DtlsAddress;
import org.snmp4j.smi.OID;
import org.snmp4j.smi.OctetString;
import org.snmp4j.smi.TcpAddress;
import org.snmp4j.smi.TlsAddress;
import org.snmp4j.smi.UdpAddress;
import org.snmp4j.transport.TransportListener;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

public class BERLogPanel
	extends JPanel implements InstantSearchListener, ToolPanelPlugin,
		JCCellDisplayListener, JCSelectListener, ClipboardOwner,
		TreeSelectionListener, TransportListener {

  /**
   * Column order fixes the indices used everywhere: 0 is the transport name, 1 the source Address,
   * 2 the destination Address, 3 the size as an Integer and 4 the message as an OctetString. The
   * packet time is not a column; it is the row label, read back with getTableRowLabel.
   */
  private final static String[] COLUMN_LABELS = new String[] {"Transport", "Source", "Destination", "Size", "Message"};
  /**
   * Character widths for the first four columns only; the constructor loop applies one entry per
   * index, so the Message column gets no entry from this array.
   */
  private final static int[] COLUMN_WIDTHS = new int[] {6, 15, 15, 4};
  private static final String[] SUPPORTED_TRANSPORTS = new String[] {"TCP", "UDP", "TLS", "DTLS"};
  /**
   * Shown as the root of the empty tree; selectRowLater compares the root's text with this value
   * to tell whether any packet is being shown yet.
   */
  public static final String NO_PACKET_SELECTED = "No Packet Selected";

  private final SimpleDateFormat displayFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS");
  /**
   * Capture file timestamps carry no zone designator, so times are written and read in the JVM
   * default time zone.
   */
  private final SimpleDateFormat xmlTimeFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS");

  private BorderLayout mainLayout = new BorderLayout();
  private BorderLayout hexLayout = new BorderLayout();
  private BorderLayout tableLayout = new BorderLayout();
  private JSplitPane mainSplit = new JSplitPane();
  ExtendedListTable table = new ExtendedListTable();
  private JSplitPane detailSplit = new JSplitPane();
  private JTextPane hexPane = new JTextPane();
  private JScrollPane treeScroll = new JScrollPane();
  private JScrollPane hexScroll = new JScrollPane();
  JTree tree = new JTree();
  private JPanel hexPanel = new JPanel();
  private BERTreeCellRenderer treeRenderer = new BERTreeCellRenderer();
  /**
   * Replaced by setTargets; the decrypt flag must be applied to each new builder, as both the
   * public constructor and setTargets do.
   */
  private BERTreeBuilder treeBuilder;
  /**
   * Gate checked by both processMessage methods; set by the capture toggle, the public constructor
   * and setEnabled.
   */
  private boolean capturing;
  private UserConfigFile config;
  JCVectorDataSource dataSource = new JCVectorDataSource();
  private JPanel toolPanel = new JPanel();
  /**
   * Offsets in the hex dump are decimal byte counts padded to six digits, so the second line reads
   * 000016, not 000010.
   */
  private DecimalFormat offsetFormat =
      new DecimalFormat("000000");
  JToggleButton captureToggle = new JToggleButton();
  private JButton openButton = new JButton();
  private VerticalFlowLayout toolLayout = new VerticalFlowLayout();
  private JButton saveButton = new JButton();
  private JButton clearButton = new JButton();
  private JButton analyseButton = new JButton();
  private JButton analyseLogButton = new JButton();
  private JPanel tablePanel = new JPanel();
  private InstantSearchPanel searchPanel = new InstantSearchPanel(this, 30);
  /**
   * Replaced by compileSearch on every search call and then used by searchFrom, matchNode and
   * findMatchingNode.
   */
  private Regex searchRegex;
  private boolean decryptionEnabled = false;
  /**
   * Result of the last readLogStream run, read by analyseHexInput to decide whether to fall back
   * to a plain hex parse.
   */
  private boolean logStreamHadPackets;

  public static final String ACTION_COPY = "copy";
  private final PendingRows pendingRows = new PendingRows();
  private final List<MIBObjectListener> mibObjectListeners = new ArrayList<MIBObjectListener>(2);
  private Clipboard clipboard = getToolkit().getSystemClipboard();

  /**
   * Builds the UI and the table wiring only; config stays null here and is set by the public
   * constructor, which every outside caller goes through.
   */
  private BERLogPanel(Map<String, GenTarget> targets) {
    treeBuilder = new BERTreeBuilder(targets);
    try {
      // An exception from jbInit is printed and construction continues with whatever layout was
      // built so far.
      jbInit();
    }
    catch (Exception ex) {
      ex.printStackTrace();
    }

    // Five columns and no rows; rows are added only in PendingRows.run and removed by clearLog or
    // the popup action.
    dataSource.setNumColumns(COLUMN_LABELS.length);
    dataSource.setNumRows(0);
    dataSource.setColumnLabels(COLUMN_LABELS);
    table.setDataSource(dataSource);
    table.addCellDisplayListener(this);
    table.addSelectListener(this);
    table.setCharWidth(-1,14);
    table.setPopupMenuEnabled(true);
    // Popup entries act on the current table selection; both export entries write column 4 only.
    table.getPopupMenu().add(new RemoveRowsAction("Remove selected"));
    table.getPopupMenu().add(new ExportHexAction("Export selected as HEX..."));
    table.getPopupMenu().add(new ExportDecodedAction("Export selected decoded..."));
    tree.addTreeSelectionListener(this);
    tree.addMouseListener(new MouseAdapter() {
      public void mousePressed(MouseEvent e) {
      }

      // A double-click copies the clicked node's decoded value as text; a click outside any row,
      // on a node whose user object is not a BERNode (such as a PacketInfo root), or on a node
      // without data does nothing.
      public void mouseClicked(MouseEvent event) {
        if (event.getClickCount() == 2) {
          // copy data of the clicked node into clipboard
          TreePath selection = tree.getPathForLocation(event.getX(), event.getY());
          if (selection == null) {
            return;
          }
          DefaultMutableTreeNode selectedNode = (DefaultMutableTreeNode)selection.getLastPathComponent();
          if (!(selectedNode.getUserObject() instanceof BERNode)) {
            return;
          }
          BERNode node = (BERNode) selectedNode.getUserObject();
          if (node.getData() != null) {
            String str = node.getData().toString();
            StringSelection ss = new StringSelection(str);
            // With a SecurityManager installed, a denied clipboard access raises
            // SecurityException, which is swallowed so the click has no effect; without one the
            // call is made directly.
            SecurityManager security = System.getSecurityManager();
            if (security != null) {
              try {
                clipboard.setContents(ss, BERLogPanel.this);
              }
              catch (SecurityException e) {
              }
            }
            else {
              clipboard.setContents(ss, BERLogPanel.this);
            }
          }
        }
      }
    });
    resetTree();
    captureToggle.setSelected(false);
    new TableSorter(table, dataSource);
    for (int i=0; i<COLUMN_WIDTHS.length; i++) {
      table.setCharWidth(i,COLUMN_WIDTHS[i]);
    }

    // register copy action on table
    KeyStroke ks = KeyStroke.getKeyStroke(KeyEvent.VK_C,
                                          InputEvent.CTRL_DOWN_MASK, false);
    // Ctrl+C while the table has focus copies the selected rows' column 4, since both column
    // bounds passed are 4.
    table.registerKeyboardAction(
      new ActionListener() {
        public void actionPerformed(ActionEvent e) {
          String actionCommand = e.getActionCommand();
          if (actionCommand.equals(ACTION_COPY)) {
            TableUtils.copySelectionToClipBoard(
                table,4,4, false, null);
          }
        }
      }, ACTION_COPY,
      ks, JComponent.WHEN_FOCUSED);
  }

  /**
   * The capture.default entry in the user config decides whether capture starts on, and a
   * Shift-click on the toggle writes it back. Decryption is passed to the builder here and kept
   * for any builder that setTargets creates later.
   */
  public BERLogPanel(Map<String, GenTarget> targets, UserConfigFile config, boolean decrypt) {
    this(targets);
    this.config = config;
    decryptionEnabled = decrypt;
    treeBuilder.setDecryptPDUs(decryptionEnabled);
    this.capturing = config.getBoolean("capture.default", false);
    captureToggle.setSelected(capturing);
  }

  /**
   * Nothing is held after clipboard ownership is lost, so there is nothing to release.
   */
  public void lostOwnership(Clipboard clipboard, Transferable contents) {
  }

  /**
   * Component initialization.
   *
   * @throws Exception
   */
  private void jbInit() throws Exception {
    this.setLayout(mainLayout);
    tablePanel.setLayout(tableLayout);
    mainSplit.setOrientation(JSplitPane.VERTICAL_SPLIT);
    detailSplit.setLeftComponent(treeScroll);
    detailSplit.setOneTouchExpandable(true);
    hexPane.setFont(new Font("Monospaced", Font.PLAIN, 11));
    hexPane.setToolTipText(
        "Displays selected SNMP message in HEX format - Octets represented by selected ASN.1 tree node are highlighted");
    tree.setToolTipText("ASN.1 (BER) Tree");
    table.setToolTipText(
        "Select a message to show in ASN.1/BER tree panel");
    captureToggle.setToolTipText(
        "Capture SNMP packets sent/received in the packet log - use <Shift> to set default"
        );
    captureToggle.setHorizontalAlignment(SwingConstants.LEFT);
    captureToggle.setText("Capture Packets");
    // The capture state follows the toggle on every click; only when Shift is held is the new
    // state also stored as capture.default.
    captureToggle.addActionListener(new java.awt.event.ActionListener() {
      public void actionPerformed(ActionEvent e) {
        capturing = captureToggle.isSelected();
        if ((e.getModifiers() & ActionEvent.SHIFT_MASK) > 0) {
          config.putBoolean("capture.default", capturing);
        }
      }
    });
    openButton.setToolTipText("Open capture file and replace log contents with file contents");
    openButton.setHorizontalAlignment(SwingConstants.LEFT);
    openButton.setText("Open...");
    openButton.setIcon(MIBExplorerFrame.imageOpen16);
    openButton.addActionListener(new OpenCaptureFileListener(this));
    toolPanel.setLayout(toolLayout);
    saveButton.setToolTipText(
        "Save captured packets into a XML file");
    saveButton.setHorizontalAlignment(SwingConstants.LEFT);
    saveButton.setIcon(MIBExplorerFrame.imageSaveAs16);
    saveButton.setText("Save as...");
    saveButton.addActionListener(new SaveCaptureFileListener(this));
    clearButton.setHorizontalAlignment(SwingConstants.LEFT);
    clearButton.setText("Clear");
    clearButton.setIcon(MIBExplorerFrame.imageDelete16);
    clearButton.addActionListener(new ClearLogListener(this));
    analyseButton.setHorizontalAlignment(SwingConstants.LEFT);
    analyseButton.setText("Analyse...");
    analyseButton.setIcon(MIBExplorerFrame.imageInfo16);
    analyseButton.setToolTipText("Analyse a SNMP message by entering their bytes");
    analyseButton.addActionListener(new PanelCommandListener(this));
    analyseLogButton.setHorizontalAlignment(SwingConstants.LEFT);
    analyseLogButton.setText("Analyse Log...");
    analyseLogButton.setIcon(MIBExplorerFrame.imageInfo16);
    analyseLogButton.setToolTipText("Analyse all SNMP message found as hex string in a text (log) file");
    analyseLogButton.addActionListener(new AnalyzeTextFileListener(this));
    // mainSplit holds the table, with the search bar above it, over the detail split; the detail
    // split holds the BER tree above the hex dump, and the tool buttons run down the west side.
    this.add(mainSplit, BorderLayout.CENTER);
    tablePanel.add(table, BorderLayout.CENTER);
    tablePanel.add(searchPanel.getPanel(), BorderLayout.NORTH);
    mainSplit.add(tablePanel, JSplitPane.LEFT);
    mainSplit.add(detailSplit, JSplitPane.RIGHT);
    mainSplit.setOneTouchExpandable(true);
    detailSplit.add(hexScroll, JSplitPane.BOTTOM);
    detailSplit.add(treeScroll, JSplitPane.TOP);
    treeScroll.getViewport().add(tree, null);
    hexScroll.getViewport().add(hexPanel, null);
    hexPanel.setLayout(hexLayout);
    hexPanel.add(hexPane, BorderLayout.CENTER);
    this.add(toolPanel, BorderLayout.WEST);
    toolPanel.add(captureToggle, null);
    toolPanel.add(clearButton, null);
    toolPanel.add(openButton, null);
    toolPanel.add(saveButton, null);
    toolPanel.add(analyseButton, null);
    toolPanel.add(analyseLogButton, null);
    hexPane.setEditable(false);
    tree.setCellRenderer(treeRenderer);
  }

  /**
   * The placeholder root does not allow children; its text is what selectRowLater tests for.
   */
  private void resetTree() {
    tree.setModel(
        new DefaultTreeModel(
            new DefaultMutableTreeNode(NO_PACKET_SELECTED, false)));
  }

  public void addCapturingListener(ItemListener il) {
    captureToggle.addItemListener(il);
  }

  public void removeCapturingListener(ItemListener il) {
    captureToggle.removeItemListener(il);
  }

  public boolean isCapturing() {
    return capturing;
  }

  /**
   * Sets the divider locations of the split panes.
   */
  public void initDividerLocations() {
    // Proportional divider locations only take effect once the split panes have a size, so this is
    // meant to be called after the panel is laid out.
    detailSplit.setDividerLocation(0.4);
    mainSplit.setDividerLocation(0.5);
  }

  public void addMIBObjectListener(MIBObjectListener l) {
    mibObjectListeners.add(l);
  }

  public void removeMIBObjectListener(MIBObjectListener l) {
    mibObjectListeners.remove(l);
  }

  /**
   * Listeners are called in registration order on the caller's thread; any of them may mark the
   * event successful, which valueChanged checks after each dispatch.
   */
  public void fireMIBObjectEvent(MIBObjectEvent event) {
    for (MIBObjectListener l : mibObjectListeners) {
      l.changedMIBObject(event);
    }
  }

  /**
   * Derives the column 0 text from the address class: the simple name minus its trailing seven
   * letters "Address", upper-cased, so UdpAddress gives UDP and DtlsAddress gives DTLS. A class
   * whose name does not end in Address gives "?". The address must not be null.
   */
  public static String getTransportName(Address a) {
    if (a.getClass().getName().endsWith("Address")) {
      return a.getClass().getSimpleName().substring(0, a.getClass().getSimpleName().length()-7).toUpperCase();
    }
    return "?";
  }

  /**
   * Called from capture threads; the row is stamped with the current time rather than a time
   * supplied by the caller. Table insertion happens later on the event thread, and only the first
   * enqueue of a batch schedules it.
   */
  public synchronized void addEntry(Address fromAddress,
                       Address toAddress,
                       byte[] data)
  {
    Vector v = new Vector(COLUMN_LABELS.length);
    v.add(getTransportName(fromAddress));
    v.add(fromAddress);
    v.add(toAddress);
    v.add(Integer.valueOf(data.length));
    v.add(new OctetString(data));
    if (pendingRows.enqueue(new Date(), v)) {
      // schedule adding the rows on the event thread if the queue was empty
      SwingUtilities.invokeLater(pendingRows);
    }
  }

  /**
   * Same row layout as addEntry but with a caller-supplied time; used for rows read from capture
   * files and text logs.
   */
  private synchronized void addPacket(Date packetTime, Address srcAddr, Address dstAddr, OctetString msg) {
    Vector v = new Vector(COLUMN_LABELS.length);
    v.add(getTransportName(srcAddr));
    v.add(srcAddr);
    v.add(dstAddr);
    v.add(Integer.valueOf(msg.length()));
    v.add(msg);
    if (pendingRows.enqueue(packetTime, v)) {
      SwingUtilities.invokeLater(pendingRows);
    }
  }

  /**
   * Per-target updates are ignored; the builder changes only through setTargets.
   */
  @Override
  public void setTarget(GenTarget target) {

  }

  /**
   * Rows already shown are not decoded again; the new builder applies from the next selection,
   * search or export on.
   */
  public void setTargets(Map<String, GenTarget> targets) {
    this.treeBuilder = new BERTreeBuilder(targets);
    treeBuilder.setDecryptPDUs(decryptionEnabled);
  }

  @Override
  public void processMessage(TransportMapping sourceTransport,
                             Address incomingAddress, ByteBuffer wholeMessage,
                             TransportStateReference tmStateReference) {
    // Copies the remaining bytes, then rewinds so the buffer's position is back at 0 for later
    // readers. The sender is incomingAddress and the destination is the local listen address.
    if (capturing) {
      byte[] data = new byte[wholeMessage.remaining()];
      wholeMessage.get(data);
      wholeMessage.rewind();
      addEntry(incomingAddress, sourceTransport.getListenAddress(), data);
    }
  }

  public void processMessage(TransportMapping sourceTransport,
                             Address destAddress, byte[] wholeMessage,
                             TransportStateReference tmStateReference) {
    // Outgoing direction: the local listen address is the source and destAddress the destination.
    if (capturing) {
      addEntry(sourceTransport.getListenAddress(), destAddress,
               wholeMessage);
    }
  }

  public void beforeSelect(JCSelectEvent jcSelectEvent) {
  }

  public void select(JCSelectEvent jcSelectEvent) {
  }

  /**
   * showRow ignores negative row indices, so a selection change that yields no row leaves the tree
   * and hex pane unchanged.
   */
  public synchronized void afterSelect(JCSelectEvent jcSelectEvent) {
    showRow(TableUtils.getFirstSelectedRow(table));
  }

  /**
   * Changes BER tree and HexPane (HEX view) to show data for given row
   * @param selectedRow int
   */
  private void showRow(int selectedRow) {
    if (selectedRow >= 0) {
      Address source = (Address)dataSource.getTableDataItem(selectedRow, 1);
      Address destination = (Address)dataSource.getTableDataItem(selectedRow, 2);
      OctetString data = (OctetString)dataSource.getTableDataItem(selectedRow, 4);
      Date packetTime = (Date)dataSource.getTableRowLabel(selectedRow);
      // The packet is decoded again from its stored bytes on every selection; the tree is not
      // cached.
      TreeModel tm = treeBuilder.getTree(source, destination, data, packetTime);
      tree.setModel(tm);
      expandTree();
      hexPane.setText(formatHexDump(data).toString());
      hexPane.setCaretPosition(0);
      // setText replaces the content, and clearHighlight then removes any bold or underline left
      // from a previous node selection.
      clearHighlight(hexPane);
    }
  }

  /**
   * Expands the entire nodes of the BER tree.
   */
  private void expandTree() {
    // Expands every node in depth-first order so the whole decoded packet is visible, at one
    // expandPath call per node.
    DefaultMutableTreeNode root = (DefaultMutableTreeNode) tree.getModel().getRoot();
    Enumeration e = root.depthFirstEnumeration();
    while (e.hasMoreElements()) {
      DefaultMutableTreeNode node = (DefaultMutableTreeNode) e.nextElement();
      TreePath path = new TreePath(node.getPath());
      tree.expandPath(path);
    }
  }

  /**
   * Overrides JComponent without calling super: enabling or disabling the panel switches capture
   * instead of the Swing enabled state, and isEnabled reports the capture state.
   */
  public void setEnabled(boolean enabled) {
    capturing = enabled;
  }

  public boolean isEnabled() {
    return capturing;
  }

  /**
   * Only the display text changes; the stored cells stay Address, OctetString and Date objects,
   * which saving, searching and showRow rely on.
   */
  public void cellDisplay(JCCellDisplayEvent djcCellDisplayEvent) {
    if (djcCellDisplayEvent.getRow() >= 0) {
      if (djcCellDisplayEvent.getColumn() == 4) {
        // show message in hex format
        if (djcCellDisplayEvent.getCellData() != null) {
          djcCellDisplayEvent.setDisplayData(
              ((OctetString)djcCellDisplayEvent.getCellData()).toHexString()
              );
        }
      }
      else if (djcCellDisplayEvent.getCellData() instanceof Date) {
        djcCellDisplayEvent.setDisplayData(
            displayFormat.format((Date)djcCellDisplayEvent.getCellData()));
      }
    }
  }


  /**
   * Runs on every tree selection change, including those made by searchFrom. Only trees built for
   * a packet, with a PacketInfo root, are handled; the placeholder tree is skipped.
   */
  public void valueChanged(TreeSelectionEvent treeSelectionEvent) {
    TreePath selectedPath = treeSelectionEvent.getPath();
    DefaultMutableTreeNode selectedNode = (DefaultMutableTreeNode)
        selectedPath.getLastPathComponent();
    DefaultMutableTreeNode rootNode = (DefaultMutableTreeNode)
        tree.getModel().getRoot();

    if (rootNode.getUserObject() instanceof BERTreeBuilder.PacketInfo) {
      BERTreeBuilder.PacketInfo pi =
          (BERTreeBuilder.PacketInfo)rootNode.getUserObject();
      int selectionStart = -1;
      int length = 0;
      boolean decrypt = false;
      if ((selectedNode != null) &&
          (selectedNode.getUserObject() instanceof BERNode)) {
        // Find MIB object and show details in MIB Explorer:
        BERNode berNode = (BERNode) selectedNode.getUserObject();
        // getPos is the node's byte offset within the message; length here holds the end offset,
        // pos plus node length, which is the form highlightRange expects. Example: pos 10 with a
        // node length of 30 gives 40.
        selectionStart = berNode.getPos();
        length = selectionStart + berNode.getLength();
        decrypt = berNode.isDecrypted();

        // For an OID value the MIB listeners are asked to locate it. If no listener reports
        // success, the OID is replaced by oid.trim() and the event is fired again; the loop stops
        // on success or once the OID size reaches zero.
        if (berNode.getData() instanceof OID) {
          // show OID in MIB Explorer Tree
          IObjectID oid = new ObjectID(((OID)berNode.getData()).toDottedString());
          while (oid.size() > 0) {
            MIBObject obj = new MIBObject((ObjectID) oid, "");
            MIBObjectEvent event = new MIBObjectEvent(this, obj, 0);
            fireMIBObjectEvent(event);
            if (event.isSuccess()) {
              break;
            }
            else {
              oid = oid.trim();
            }
          }
        }
      }
      // The dump is rebuilt from either the decrypted or the raw bytes, as the node requires; with
      // no BER node selected, selectionStart stays -1 and nothing is highlighted.
      StringBuffer text =
          formatHexDump((decrypt) ? pi.getDecrypted() : pi.getMessage());
      hexPane.setText(text.toString());
      clearHighlight(hexPane);
      highlightRange(hexPane, selectionStart, length);
    }
  }

  /**
   * Each line holds a 6-digit offset and a space (7 chars), then two groups of up to 8 bytes. Each
   * group is 23 chars of two hex digits per byte with single spaces between them, followed by two
   * spaces. Then come up to 16 ASCII chars with '.' as the substitute passed to toASCII, and a
   * newline, so a full line is 7+50+16+1 = 74 chars; highlightRange depends on exactly this. Null
   * data gives an empty buffer.
   */
  private StringBuffer formatHexDump(OctetString data) {
    StringBuffer text;
    if (data != null) {
      text = new StringBuffer(data.length()<<2);
      for (int i=0; i<data.length(); i+=16) {
        text.append(offsetFormat.format(i));
        text.append(" ");
        for (int c=0; c<2; c++) {
          // A group is written only if it holds at least one byte. For a 20-byte message, the
          // second line has 4 bytes in group one (11 chars) padded by 4×3 spaces to 23, and group
          // two is the 23-space blank.
          if (i+(c<<3) < data.length()) {
            text.append(
                data.substring(
                    i+(c<<3),
                    Math.min(i+(c<<3)+8, data.length())
                    ).toHexString(' '));
            for (int b=0; b<i+(c<<3)+8-data.length(); b++) {
              text.append("   ");
            }
          }
          else {
            text.append("                       ");
          }
          text.append("  ");
        }
        text.append(data.substring(i,Math.min(data.length(),i+16)).toASCII('.'));
        text.append('\n');
      }
    }
    else {
      text = new StringBuffer();
    }
    return text;
  }

  /**
   * len is the exclusive end offset, not a count; a negative pos, or an end before pos, highlights
   * nothing. Positions map into the 74-char lines built by formatHexDump.
   */
  private void highlightRange(JTextPane text, int pos, int len) {

    if (pos >= 0 && len >= pos) {
      int c0 = pos / 16;
      int c1 = pos % 16;
      int l0 = len - pos;
      SimpleAttributeSet attrSet = new SimpleAttributeSet();
      StyleConstants.setBold(attrSet, true);
      StyleConstants.setUnderline(attrSet, true);
      int hexPos = 0;
      // One pass per dump line touched. Example: pos 10, len 40 gives c0 0, c1 10, l0 30 and
      // (10+30)/16+1 = 3 lines. That is 6 bytes on line 0, 16 on line 1 and 40 % 16 = 8 on line
      // 2.
      for (int i=0; i<((c1+l0)/16)+1; i++) {
        int cws = 0;
        int cl = 16;
        // The first line starts at the column of pos and is cut to the bytes that remain. The last
        // of several lines ends at len % 16, and lines in between cover 16 bytes. When len is a
        // multiple of 16, the extra final pass has cl 0 and styles nothing.
        if (i == 0) {
          cws = c1;
          cl = Math.min(16-cws,l0);
        }
        else if (i+1 >= ((c1+l0)/16)+1) {
          cl = len % 16;
        }
        int ccl = cl*3;
        int xpos = (c0<<4) + (i<<4) + cws;
        int xcol = xpos/16;
        int xrow = xpos%16;
        int hpos = xcol*74+7+xrow*3+(xrow/8);
        // The caret goes to the first highlighted hex byte so the pane scrolls to it; an offset
        // past the document end raises IllegalArgumentException, which is ignored.
        if (hexPos == 0) {
          hexPos = hpos;
        }
        text.getStyledDocument().setCharacterAttributes(hpos, ccl, attrSet,
            false);
        xpos = (c0<<4) + (i<<4) + cws;
        xcol = xpos/16;
        xrow = xpos%16;
        int apos = xcol*74+7+48+2+xrow;
        text.getStyledDocument().setCharacterAttributes(apos, cl, attrSet,
            false);
      }
      try {
        text.setCaretPosition(hexPos);
      }
      catch (IllegalArgumentException ex) {
        // ignore in error case
      }
    }
  }

  private static void clearHighlight(JTextPane text) {
    StyledDocument document = text.getStyledDocument();
    SimpleAttributeSet attrSet = new SimpleAttributeSet();
    // With replace set to true, an empty attribute set over the whole text removes every
    // highlight.
    document.setCharacterAttributes(0, text.getText().length(), attrSet, true);
  }

  public void clearLog_actionPerformed(ActionEvent e) {
    clearLog();
  }

  /**
   * Rows still queued in PendingRows are not affected and appear after the clear. The tree resets
   * only when rows existed, and the hex pane keeps its text.
   */
  private synchronized void clearLog() {
    if (dataSource.getNumRows() > 0) {
      dataSource.deleteRows(0, dataSource.getNumRows());
      resetTree();
    }
  }


  public void openCaptureFile_actionPerformed(ActionEvent e) {
    // The last directory is kept under mibexplorer.capture.dir, shared by open and save; loading
    // replaces the log contents.
    JFileChooser jfc = new JFileChooser(
        config.get("mibexplorer.capture.dir", ""));
    jfc.setDialogTitle("Open Capture File");
    jfc.setFileSelectionMode(JFileChooser.FILES_ONLY);
    jfc.setFileFilter(new ExampleFileFilter("xml", "XML Capture Files"));
    if (jfc.showOpenDialog(this) == JFileChooser.APPROVE_OPTION) {
      config.put("mibexplorer.capture.dir",
                 jfc.getSelectedFile().getParent());
      loadCaptureFile(jfc.getSelectedFile());
    }
  }

  public void saveCaptureFile_actionPerformed(ActionEvent e) {
    JFileChooser jfc = new JFileChooser(config.get("mibexplorer.capture.dir", ""));
    jfc.setDialogTitle("Save Capture File");
    jfc.setFileSelectionMode(JFileChooser.FILES_ONLY);
    jfc.setFileFilter(new ExampleFileFilter("xml", "XML Capture Files"));
    if (jfc.showSaveDialog(this) == JFileChooser.APPROVE_OPTION) {
      config.put("mibexplorer.capture.dir",
                 jfc.getSelectedFile().getParent());
      try {
        File f = jfc.getSelectedFile();
        // A name that does not end in .xml, in any letter case, gets .xml appended; the overwrite
        // prompt shows the path as chosen, which may lack that suffix.
        if (!f.getName().toUpperCase().endsWith(".XML")) {
          f = new File(f.getParentFile(), f.getName() + ".xml");
        }
        if (f.exists()) {
          if (JOptionPane.showConfirmDialog(
              this,
              "File '" +
              jfc.getSelectedFile().getPath() + "' already exists! Overwrite it?",
              "Confirm Overwrite",
              JOptionPane.OK_CANCEL_OPTION,
              JOptionPane.QUESTION_MESSAGE) != JOptionPane.OK_OPTION) {
            return;
          }
        }
        // The stream is closed in finally even when building or writing the document fails, and
        // IOExceptions from either step are reported in one dialog.
        FileOutputStream fos = new FileOutputStream(f);
        try {
          DOMDocument doc = buildCaptureDocument();
          XMLWriter writer = new XMLWriter(fos, new OutputFormat(" ", true));
          writer.write(doc);
          writer.flush();
        }
        finally {
          fos.close();
        }
      }
      catch (IOException ex) {
        JOptionPane.showMessageDialog(this,
                                      new String[] {
                                      "An error occurred while trying to write capture file: ",
                                      ex.getMessage()},
                                      "Capture File not Saved",
                                      JOptionPane.ERROR_MESSAGE);
      }
    }
  }

  /**
   * One Packet element per current row in table order, with time, source, destination and
   * transport attributes and the message as upper-case base-16 text; loadCaptureFile reads the
   * same attributes back. Times come from row labels, so every row must carry a Date label, as all
   * add paths give it.
   */
  private DOMDocument buildCaptureDocument() {
    DOMDocument doc = new DOMDocument();
    DOMElement root = new DOMElement("Capture");
    root.add(new DOMAttribute(new QName("xmlns:xsi"),
                             "http://www.w3.org/2001/XMLSchema-instance"));
    root.add(new DOMAttribute(new QName("xsi:noNamespaceSchemaLocation"),
                             "MIBExplorerCaptureFile.xsd"));

    for (int i = 0; i < dataSource.getNumRows(); i++) {
      DOMElement el = new DOMElement("Packet");
      el.addAttribute("time",
                      xmlTimeFormat.format((Date) dataSource.getTableRowLabel(i)));
      el.addAttribute("source", dataSource.getTableDataItem(i, 1).toString());
      el.addAttribute("destination",
                      dataSource.getTableDataItem(i, 2).toString());
      // A transport of "?", from an unknown address class, is saved as it is and loads back as
      // UDP.
      el.addAttribute("transport", (String) dataSource.getTableDataItem(i, 0));
      el.setText(((OctetString)dataSource.getTableDataItem(i, 4)).toString(16).toUpperCase());
      root.add(el);
    }
    doc.setRootElement(root);
    return doc;
  }

  /**
   * Adds log entries from given input stream to the BERLogPanel entries table.
   * @param is InputStream
   * @throws IOException
   */
  private void readLogStream(InputStream is, String timeFormat) throws IOException {
    // Every packet found in text gets this empty UdpAddress as both source and destination, since
    // a text log gives no addresses.
    UdpAddress defAddr = new UdpAddress();
    BufferedInputStream bis = new BufferedInputStream(is);
    ByteArrayOutputStream baos = new ByteArrayOutputStream();
    // The whole stream is read into memory and decoded with the platform default charset before
    // scanning.
    byte[] buffer = new byte[65535];
    int read;
    while ((read = bis.read(buffer, 0, buffer.length)) != -1) {
      baos.write(buffer, 0, read);
    }
    baos.flush();
    String logText = new String(baos.toByteArray());

    int p = 0; // pos
    // Starts from the locale's default date-time pattern, which stays in use when timeFormat is
    // null or empty; an invalid pattern shows a dialog and returns before any packet is added.
    SimpleDateFormat df = (SimpleDateFormat)DateFormat.getDateTimeInstance();
    if (timeFormat != null && timeFormat.length() > 0) {
      try {
        df.applyPattern(timeFormat);
      }
      catch (Exception ex) {
        JOptionPane.showMessageDialog(this,
                                      "Invalid Date&Time format: " +
                                      ex.getMessage(), "Pattern Error",
                                      JOptionPane.ERROR_MESSAGE);
        return;
      }
    }
    // Lenient parsing lets out-of-range field values roll over instead of failing.
    df.setLenient(true);
    // lastTimePos is never changed, so the numeric fallback below is read as milliseconds since
    // the epoch; previousTime carries the last packet's time forward.
    Date lastTimePos = new Date(0);
    Date previousTime = lastTimePos;
    // Rows are appended at the end, so this is the index the first new packet will get, used to
    // select it afterwards.
    int lastRow = table.getNumRows();
    boolean newMessage = false;
    OctetString msgBytes;
    while (p >= 0 && p < logText.length()) {
      p = logText.indexOf("30:", p);
      if (p >= 0) {
        int m = logText.indexOf(":02:01:", p);
        // A candidate is "30:" with ":02:01:" starting at most 11 characters later. "30:29:02:01:"
        // has it at p+5, and "30:82:01:2c:02:01:" has it at p+11, the limit, so up to three length
        // octets fit. Otherwise the scan resumes three characters on.
        if (p+11 < m || m < 0) {
          p += 3;
          continue; // no version field close behind the sequence start
        }
        // extract message as hex string
        int l = logText.length();
        // The message runs from p to the first character that is neither a digit, a ':' nor a hex
        // letter, or to the end of the text.
        for (int i=p; i<logText.length(); i++) {
          char c = logText.charAt(i);
          if (!Character.isDigit(c) && c != ':' &&
              (c < 'A' || c > 'F') && (c < 'a' || c > 'f')) {
            l = i;
            break;
          }
        }
        String message = logText.substring(p, l);

        // extract timestamp from the first digits of the message's line
        m = Math.max(0, logText.lastIndexOf("\n", p) + 1);
        while (m < logText.length() && !Character.isDigit(logText.charAt(m))) {
          m++;
        }
        // first try: use string parsing
        Date time = df.parse(logText, new ParsePosition(m));
        if (time == null) {
          // if that fails: try to extract a long from start of string
          int i = m;
          while (i < logText.length() && Character.isDigit(logText.charAt(i))) {i++;}
          if (i > m) {
            try {
              // Digits too long for a long raise NumberFormatException, which is swallowed so the
              // previous packet's time is used.
              long timeVal = lastTimePos.getTime();
              time = new Date(timeVal +
                              Long.parseLong(logText.substring(m, i)));
            }
            // silently ignore:
            catch (Exception ex) {}
          }
        }
        // A packet with no usable time gets the previous packet's time.
        if (time == null) {
          time = previousTime;
        }
        previousTime = time;

        // get hex string to bytes
        msgBytes = OctetString.fromHexString(message);
        addPacket(time, defAddr, defAddr, msgBytes);
        newMessage = true;
        // Scanning resumes one character past the end of the hex run just consumed.
        p = l+1;
      }
    }
    // Set even when no packet was found, so analyseHexInput sees false in that case.
    logStreamHadPackets = newMessage;
    if (newMessage) {
      selectRowLater(lastRow);
    }
  }

  private void selectRowLater(final int row) {
    // Deferred with invokeLater so it runs after the PendingRows task already queued by addPacket,
    // when the row exists. The row is shown only if the tree still holds the placeholder.
    SwingUtilities.invokeLater(new Runnable() {
      public void run() {
        table.setRowSelection(row, row);
        // show the packet if none is shown yet
        if (NO_PACKET_SELECTED.equals(((DefaultMutableTreeNode) tree.getModel().getRoot()).getUserObject().toString())) {
          showRow(row);
        }
      }
    });
  }

  private void loadCaptureFile(File file) {
    InputStream is;
    // The document is parsed with validation and external entities turned off, and clearLog runs
    // only after parsing succeeds, so an unreadable file leaves the log as it was. A failure while
    // reading packets, such as a bad time or a missing attribute, stops the loop with earlier rows
    // already queued and shows the error dialog.
    try {
      is = new FileInputStream(file);
      DocumentFactory df = DOMDocumentFactory.getInstance();
      SAXReader reader = new SAXReader(df, false);
      InputSource source = new InputSource(is);
      reader.setFeature("http://xml.org/sax/features/validation", false);
      reader.setFeature("http://xml.org/sax/features/external-general-entities", false);
      reader.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
      DOMDocument doc = (DOMDocument) reader.read(source);
      clearLog();
      // read packets:
      NodeList list = doc.getElementsByTagName("Packet");
      int lastRow = table.getNumRows();
      for (int i = 0; i < list.getLength(); i++) {
        DOMElement el = (DOMElement)list.item(i);
        Date packetTime = xmlTimeFormat.parse(el.attributeValue("time"));
        String transport = el.attributeValue("transport");
        String sourceText = el.attributeValue("source");
        String destination = el.attributeValue("destination");
        Address sourceAddr;
        Address destAddr;
        // The transport attribute chooses the address parser; any value other than TCP, TLS or
        // DTLS, including "?", is read as UDP.
        if (transport.equals("TCP")) {
          sourceAddr = TcpAddress.parse(sourceText);
          destAddr = TcpAddress.parse(destination);
        }
        else if (transport.equals("TLS")) {
          sourceAddr = new TlsAddress(sourceText);
          destAddr = new TlsAddress(destination);
        }
        else if (transport.equals("DTLS")) {
          sourceAddr = new DtlsAddress(sourceText);
          destAddr = new DtlsAddress(destination);
        }
        else {
          sourceAddr = UdpAddress.parse(sourceText);
          destAddr = UdpAddress.parse(destination);
        }
        addPacket(packetTime, sourceAddr, destAddr,
                  OctetString.fromString(el.getText(), 16));
      }
      if (list.getLength() > 0) {
        selectRowLater(lastRow);
      }
    }
    catch (Exception ex) {
      ex.printStackTrace();
      JOptionPane.showMessageDialog(this,
                                    new String[] {
                                    "File '" + file +
                                    "' is not a valid capture XML file.",
                                    "File cannot be loaded!"},
                                    "Invalid Capture File",
                                    JOptionPane.ERROR_MESSAGE);
    }
  }

  /**
   * readLogStream finds only colon-separated dumps; the OctetTextField parse below runs when it
   * throws or finds no packet.
   */
  final void analyseHexInput() {
    JTextArea packets = new JTextArea(5, 40);
    JScrollPane scroll = new JScrollPane();
    scroll.setVerticalScrollBarPolicy(
        JScrollPane.VERTICAL_SCROLLBAR_ALWAYS);
    scroll.setHorizontalScrollBarPolicy(
        JScrollPane.HORIZONTAL_SCROLLBAR_ALWAYS);
    scroll.setViewportView(packets);
    JPanel panel = new JPanel(new VerticalFlowLayout());
    panel.add(new JLabel(
        "Please enter packet(s) to analyse as colon/space separated HEX string or hex stream: "));
    panel.add(scroll);
    if (JOptionPane.showConfirmDialog(
        this,
        panel,
        "Analyze SNMP Packet",
        JOptionPane.OK_CANCEL_OPTION,
        JOptionPane.PLAIN_MESSAGE) == JOptionPane.OK_OPTION) {
      try {
        // The text is tried as a log first, with the locale default time pattern; finding no
        // packet is turned into an exception so both kinds of failure reach the same fallback.
        readLogStream(new ByteArrayInputStream(packets.getText().getBytes()), null);
        if (!logStreamHadPackets) {
          throw new IOException("No colon separated packet found");
        }
      }
      catch (Exception ex) {
        ex.printStackTrace();
        try {
          // The fallback reads the whole text as one hex value and adds it with empty UDP
          // addresses and the current time; if that also fails, a dialog explains the expected
          // input.
          OctetString os = OctetTextField.getOctetString(packets.getText());
          addEntry(new UdpAddress(), new UdpAddress(), os.getValue());
        }
        catch (Exception ex1) {
          JOptionPane.showMessageDialog(
              this,
              new String[] {
              "The entered value could not be interpreted",
              "as a hexadecimal string. Please use only '0'-'9' and 'a'-'f'",
              "and separate each byte with a ':' or space."
          },
              "Format Error",
              JOptionPane.ERROR_MESSAGE
              );
        }
      }
    }
  }

  public boolean onExit() {
    return false;
  }


  protected void analyzeTextFile_actionPerformed(ActionEvent e) {
    JPanel panel = new JPanel(new GridBagLayout());
    FilePanel filePanel = new FilePanel();
    filePanel.setLabelText("Log File Path:");
    // The log path defaults to the capture directory when none was stored, and the time pattern
    // defaults to a millisecond format. Both dialog values are saved to config before the file is
    // opened, even if reading then fails.
    filePanel.setPath(config.get("mibexplorer.capture.log.path",
                                 config.get("mibexplorer.capture.dir", "")));
    filePanel.setSelectionMode(JFileChooser.FILES_ONLY);
    filePanel.setMode(FilePanel.MODE_OPEN);
    panel.add(filePanel,
              new GridBagConstraints(0, 0, 1, 1, 1.0, 0.0,
                                     GridBagConstraints.NORTHWEST,
                                     GridBagConstraints.HORIZONTAL,
                                     new Insets(0, 0, 0, 0), 400, 0));
    StringInputPanel timePanel = new StringInputPanel("Time Format: ",
        config.get("mibexplorer.capture.log.time.format",
                   "yyyy-MM-dd HH:mm:ss.SSS"));
    timePanel.setToolTipText(
        "Specifies the date and time format of the log file's time information at the beginning of each line (optional)");
    panel.add(timePanel,
              new GridBagConstraints(0, 1, 1, 1, 1.0, 0.0,
                                     GridBagConstraints.NORTHWEST,
                                     GridBagConstraints.HORIZONTAL,
                                     new Insets(0, 0, 0, 0), 0, 0));
    if (JOptionPane.showConfirmDialog(this, panel, "Open Log File",
                                      JOptionPane.OK_CANCEL_OPTION) ==
        JOptionPane.OK_OPTION) {
      config.put("mibexplorer.capture.log.path", filePanel.getPath());
      config.put("mibexplorer.capture.log.time.format", timePanel.getTextValue());
      File logFile = new File(filePanel.getPath());
      String time = timePanel.getTextValue();
      FileInputStream in = null;
      try {
        in = new FileInputStream(logFile);
        readLogStream(in, time);
      }
      catch (FileNotFoundException ex) {
        JOptionPane.showMessageDialog(this,
                                      "Log file not found at " + logFile +
                                      ": " + ex.getMessage(),
                                      "File Not Found",
                                      JOptionPane.ERROR_MESSAGE);
      }
      catch (IOException ex) {
        JOptionPane.showMessageDialog(this,
                                      "Failed to load packets from " + logFile +
                                      ": " + ex.getMessage(), "IO Error",
                                      JOptionPane.ERROR_MESSAGE);
      }
      finally {
        if (in != null) {
          try {
            in.close();
          }
          catch (IOException ex1) {
          }
        }
      }
    }
  }

  /**
   * search starts afresh (-1) at the first or last row, while searchAgain continues from the
   * selected row; a pattern that does not compile returns false and selects nothing.
   */
  public boolean search(String searchFor, Direction direction, boolean matchCase) {
    if (!compileSearch(searchFor, matchCase)) {
      return false;
    }
    return searchFrom(direction, -1);
  }

  public boolean searchAgain(String searchFor, Direction direction, boolean matchCase) {
    if (!compileSearch(searchFor, matchCase)) {
      return false;
    }
    return searchFrom(direction, TableUtils.getFirstSelectedRow(table));
  }

  /**
   * A negative startRow starts afresh at the first row (down) or the last (up). wrapped then keeps
   * the tree search from resuming at the current tree selection. Each row is checked by addresses
   * first (except the start row of a repeated search), then by BER tree nodes, then by its hex
   * dump text.
   */
  private boolean searchFrom(Direction direction, int startRow) {
    boolean wrapped = false;
    if (startRow < 0) {
      wrapped = true;
      startRow = (direction == Direction.down) ?
          0 : table.getNumRows()-1;
    }
    int row = startRow;
    while (((direction == Direction.down) && (row < table.getNumRows())) ||
           ((direction == Direction.up) && (row >= 0)))
    {
      // Search row:
      Address sourceAddress = (Address)dataSource.getTableDataItem(row, 1);
      Address destinationAddress = (Address)dataSource.getTableDataItem(row,2);
      if ((wrapped || (row != startRow)) && (searchRegex.match(
          sourceAddress.toString()) ||
          searchRegex.match(destinationAddress.toString()))) {
        table.setRowSelection(row, row);
        return true; // select this row
      }
      // Search Tree
      OctetString packet = (OctetString)dataSource.getTableDataItem(row, 4);
      Date packetTime = (Date)dataSource.getTableRowLabel(row);
      // Every visited row is decoded again to search its tree, so a long search costs one decode
      // per row.
      TreeModel treeModel = treeBuilder.getTree(sourceAddress, destinationAddress, packet, packetTime);
      DefaultMutableTreeNode rootNode = (DefaultMutableTreeNode)treeModel.getRoot();
      if (direction == Direction.up) {
        // start at last leaf
        rootNode = TreeUtils.getLastNode(rootNode);
      }
      // continue search in selected tree?
      boolean continueInSelection = false;
      // On the selected row of a repeated search, the tree search resumes at the node selected in
      // the visible tree instead of the new model's root, and continueInSelection makes
      // findMatchingNode skip that node itself.
      if (!wrapped && ((row == startRow) || (row == TableUtils.getFirstSelectedRow(table))) &&
          (tree.getSelectionPath() != null)) {
        rootNode =
            (DefaultMutableTreeNode)tree.getSelectionPath().getLastPathComponent();
        continueInSelection = true;
      }
      // search tree:
      String binary = formatHexDump(packet).toString();
      DefaultMutableTreeNode node = findMatchingNode(
          rootNode, searchRegex,
          continueInSelection, direction == Direction.down);

      if (node != null) {
        TreePath selectedPath = new TreePath(node.getPath());
        table.setRowSelection(row,row);
        tree.setModel(treeModel);
        expandTree();
        hexPane.setText(binary);
        hexPane.setCaretPosition(0);
        clearHighlight(hexPane);
        tree.scrollPathToVisible(selectedPath);
        // Setting the selection path fires valueChanged, which highlights the node's bytes in the
        // dump just set.
        tree.getSelectionModel().setSelectionPath(selectedPath);
        return true; // node parent path selected
      }
      else {
        // A row whose dump matches is shown first unless it is the start row already shown;
        // selectNextMatch then works on the text in hexPane.
        List positions = searchRegex.allMatchPositions(binary);
        if ((positions != null) && (positions.size() > 0)) {
          if (wrapped || (row != startRow)) {
            table.setRowSelection(row, row);
            showRow(row);
            if (direction == Direction.up) {
              // Searching upward, the caret goes to the end of the dump so selectNextMatch finds
              // the last match first.
              hexPane.setCaretPosition(hexPane.getDocument().getLength());
            }
          }
          // On the start row this continues from the current caret; when it reports no further
          // match, the loop moves on to the next row.
          if (SmiEditorPanel.selectNextMatch(searchRegex, hexPane, direction)) {
            return true;
          }
        }
      }
      row += (direction == Direction.down) ? 1 : -1;
    }
    return false;
  }

  private boolean compileSearch(String searchFor, boolean matchCase) {
    // Case-insensitive search prepends the (?i) inline flag; a pattern that fails to compile makes
    // both search entry points return false.
    searchRegex = new Regex();
    if (!matchCase) {
      // add prefix for case insensitive search:
      searchFor = "(?i)" + searchFor;
    }
    try {
      searchRegex.compile(searchFor);
      return true;
    }
    catch (ParseException ex) {
      return false;
    }
  }

  private static DefaultMutableTreeNode matchNode(
    DefaultMutableTreeNode node, Regex searchRe) {
    // Only BERNode user objects are tested, against their toString text, so a PacketInfo root and
    // the placeholder never match.
    if ((node.getUserObject() instanceof BERNode) &&
        searchRe.match(((BERNode)node.getUserObject()).toString())) {
      return node;
    }
    else {
      return null;
    }
  }

  private DefaultMutableTreeNode findMatchingNode(
    DefaultMutableTreeNode start, Regex searchRe, boolean startAtSelection,
    boolean downward) {

    // Downward, the order is: the chain of first children below the start node, then a post-order
    // walk of its subtree, then the same for the next sibling of the start node or of its nearest
    // ancestor that has one. Each such sibling is first tested itself by the loop condition.
    // Upward, a single reverse walk of the subtree is made before returning. With startAtSelection
    // set, the start node is never returned in the first pass.
    DefaultMutableTreeNode rootNode = start;
    // When the current node itself matches and no selection is being skipped, the loop ends and
    // that node is returned.
    while (startAtSelection || (matchNode(rootNode, searchRe) == null)) { // search parents...
      Enumeration en = (downward) ?
                       rootNode.depthFirstEnumeration() :
                       new DepthFirstReverseEnumeration(rootNode, !startAtSelection);
      DefaultMutableTreeNode parent = rootNode;
      if (downward) {
        // search children nodes (until firstChild fails)
        try {
          // getFirstChild throws NoSuchElementException on a leaf, which ends the chain.
          DefaultMutableTreeNode child =
              (DefaultMutableTreeNode) parent.getFirstChild();
          while (child != null) {
            DefaultMutableTreeNode match = matchNode(child, searchRe);
            if (match != null) {
              return match;
            }
            child = (DefaultMutableTreeNode) child.getFirstChild();
          }
        }
        catch (NoSuchElementException ex) {
        }
      }
      // fallback: use enumeration:
      while (en.hasMoreElements()) {
        DefaultMutableTreeNode node =
            (DefaultMutableTreeNode) en.nextElement();
        if (!(startAtSelection && (node.equals(rootNode)))) {
          DefaultMutableTreeNode match = null;
          try {
            // Exceptions from matching a single node are ignored, and the walk continues with the
            // next node.
            match = matchNode(node, searchRe);
          }
          catch (Exception ex) {
          }
          if (match != null) {
            return match;
          }
        }
      }
      // Only the first pass skips the selected node; later passes test sibling subtrees in full.
      startAtSelection = false;
      if (downward) {
        // no match found, continue with next sibling of parents
        rootNode = parent;
        DefaultMutableTreeNode child = null;
        // Climbs until an ancestor has a child after the subtree just searched; reaching the root
        // without one means no match remains below the start.
        while ((child == null) &&
               ((parent = (DefaultMutableTreeNode) rootNode.getParent()) != null)) {
          child = (DefaultMutableTreeNode)parent.getChildAfter(rootNode);
          rootNode = parent;
        }
        if (child == null) {
          return null;
        }
        rootNode = child;
      }
      else {
        // Upward search does not move on to earlier siblings here; searchFrom moves to the
        // previous row instead.
        return null;
      }
    }
    return rootNode;
  }

  /**
   * Decodes a hex encoded packet into an indented text representation of its BER tree.
   */
  private String decodePacket(String hexString) {
    StringBuilder text = new StringBuilder();
    OctetString packet = OctetString.fromHexString(hexString);

    // Built without addresses or time, so only the message bytes shape the tree.
    TreeModel tm = treeBuilder.getTree(null, null, packet, null);
    DefaultMutableTreeNode root = (DefaultMutableTreeNode)tm.getRoot();
    Enumeration en = root.preorderEnumeration();
    while (en.hasMoreElements()) {
      DefaultMutableTreeNode node = (DefaultMutableTreeNode)en.nextElement();
      // The root at level 0 is skipped; level-1 nodes get no tab and each deeper level one more,
      // and a blank line ends each packet.
      if(node.getLevel() != 0) {
        for(int i = 1;i < node.getLevel();i++)
          text.append('\t');
        text.append(node.getUserObject().toString());
        text.append('\n');
      }
    }
    text.append('\n');
    return text.toString();
  }

  final class RemoveRowsAction extends AbstractAction {

    public RemoveRowsAction(String label) {
      super (label);
    }
    public void actionPerformed(ActionEvent event) {
      // Removes the table's selected rows from the data source.
      TableUtils.removeSelectedRows(table, dataSource);
    }

  }


  final class ExportHexAction extends AbstractAction {

    public ExportHexAction(String label) {
      super(label);
    }

    /**
     * Exports column 4 of the selected rows as text. The target directory is kept under
     * mibexplorer.ExportPathPackets, shared with the decoded export, and a cancelled dialog (null
     * path) stores nothing.
     */
    public void actionPerformed(ActionEvent e) {
      // select file for export
      String path = TableUtils.exportDataAsTextFile(
          BERLogPanel.this,
          table, 4, 4, false,
          config.get("mibexplorer.ExportPathPackets", ""), null);
      if (path != null) {
        config.put("mibexplorer.ExportPathPackets", new File(path).getParent());
      }
    }
  }


  final class ExportDecodedAction extends AbstractAction {

    public ExportDecodedAction(String label) {
      super(label);
    }

    /**
     * Same dialog and directory key, but each exported hex value goes through decodePacket, so the
     * file holds indented BER trees.
     */
    public void actionPerformed(ActionEvent e) {
      // select file for export
      String path = TableUtils.exportDataAsTextFile(
          BERLogPanel.this,
          table, 4, 4, false,
          config.get("mibexplorer.ExportPathPackets", ""),
          hexString -> decodePacket(hexString));
      if (path != null) {
        config.put("mibexplorer.ExportPathPackets", new File(path).getParent());
      }
    }
  }

  /**
   * Batches rows from any thread into one event-thread task. rows is non-null only from the
   * enqueue that created it until the start of the run that drains it; enqueue returns true only
   * when it creates the list. So one invokeLater covers a burst of captures, and an enqueue that
   * arrives while run holds the lock waits and then starts a new batch.
   */
  final class PendingRows implements Runnable {
    private LinkedList rows;

    public final synchronized boolean enqueue(Object label, Object row) {
      boolean r = false;
      if (rows == null) {
        rows = new LinkedList();
        r = true;
      }
      // Each entry pairs the Date row label with the row Vector.
      rows.add(new Object[] {label, row});
      return r;
    }

    public final synchronized void run() {
      LinkedList r = rows;
      rows = null;
      for (Object[] row : (LinkedList<Object[]>)r) {
        // Each queued row is appended at the end, via Integer.MAX_VALUE, with its Date label, in
        // the order it was enqueued.
        dataSource.addRow(Integer.MAX_VALUE, row[0], (Vector)row[1]);
      }
    }

  }


}
