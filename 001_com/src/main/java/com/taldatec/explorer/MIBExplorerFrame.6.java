package com.taldatec.explorer;
import com.taldatec.common.ExportPanel;
import com.taldatec.common.ModulesSelectionDialog;
import com.taldatec.common.ProgressWatcher;
import com.taldatec.common.StatusBar;
import com.taldatec.common.TableSorter;
import com.taldatec.common.table.ExtendedTable;
import com.taldatec.commons.ui.ComboBoxPopupFindAction;
import com.taldatec.commons.ui.InstantSearchListener;
import com.taldatec.commons.ui.JCTablePopupFindAction;
import com.taldatec.commons.ui.PopupFindAction;
import com.taldatec.commons.ui.PopupSearchKeyListener;
import com.taldatec.mib.MIBModule;
import com.taldatec.mib.MIBObject;
import com.taldatec.mib.MIBRepository;
import com.taldatec.mib.MIBTextualConvention;
import com.taldatec.mib.ObjectID;
import com.taldatec.mib.ObjectIDFormatException;
import com.taldatec.mib.event.MIBModuleListener;
import com.taldatec.mib.event.MIBObjectListener;
import com.taldatec.repository.DefaultRepositoryManager;
import com.taldatec.smiparser.ModuleInfo;
import com.taldatec.snmp.GenTargetListener;
import com.taldatec.util.Regex;
import com.taldatec.util.UserConfigFile;
import com.taldatec.util.license.LicenseDialog;
import com.klg.jclass.table.JCSelectListener;
import com.klg.jclass.table.data.JCVectorDataSource;
import com.objectspace.jgl.OrderedMapIterator;
import com.objectspace.jgl.Pair;

import java.awt.AWTPermission;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Point;
import java.awt.datatransfer.Clipboard;
import java.awt.datatransfer.ClipboardOwner;
import java.awt.datatransfer.StringSelection;
import java.awt.dnd.DragGestureListener;
import java.awt.dnd.DragSource;
import java.awt.dnd.DragSourceListener;
import java.awt.dnd.DropTargetListener;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemListener;
import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;
import java.io.IOException;
import java.lang.reflect.InvocationTargetException;
import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Enumeration;
import java.util.GregorianCalendar;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.SortedMap;
import java.util.TreeMap;
import java.util.Vector;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.atomic.AtomicInteger;

import javax.swing.Action;
import javax.swing.JEditorPane;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;
import javax.swing.JTree;
import javax.swing.ProgressMonitor;
import javax.swing.SwingUtilities;
import javax.swing.event.ChangeListener;
import javax.swing.event.HyperlinkEvent;
import javax.swing.event.HyperlinkListener;
import javax.swing.event.TreeSelectionListener;
import javax.swing.text.html.HTMLDocument;
import javax.swing.text.html.HTMLFrameHyperlinkEvent;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreePath;

import org.snmp4j.CommandResponder;

public final 
class MIBExplorerFrame
    extends JFrame
	implements 
	    InstantSearchListener,
		MIBModuleListener, 
		MIBObjectListener, 
		GenTargetListener, 
		JCSelectListener,
		ClipboardOwner, 
		DragGestureListener, 
		DragSourceListener, 
		DropTargetListener,
		ActionListener,
		ItemListener,
		WindowListener,
		ChangeListener,
		HyperlinkListener,
		TreeSelectionListener,		
		CommandResponder
		 {
    JFileChooser    fileChooser = new JFileChooser("");
    
    private JMenuBar       menuBar = new JMenuBar();
    
    private DefaultTreeModel 
	treeModel  	  = null;
    private DefaultMutableTreeNode 
	rootNode   	  = null;
    private DefaultMutableTreeNode 
	objectsNode   = null;
    private DefaultMutableTreeNode 
	currentNode   = null;
    
    JPopupMenu 
	popupMenu  	  = new JPopupMenu();
    TreePath 
	selectedPath  = null; 
    
    private DragSource
	dragSource    = DragSource.getDefaultDragSource();
    
    UserConfigFile
	config = new UserConfigFile();
    DefaultRepositoryManager 
	repositoryManager = new DefaultRepositoryManager();
    MIBRepository
	mibRepository    = new MIBRepository(true);
    TreeMap<ObjectID, String> 
	bookmarks        = new TreeMap<ObjectID, String>();
    private ExplorerTreeCellRenderer 
	treeCellRenderer = new ExplorerTreeCellRenderer(mibRepository, bookmarks);
    private Clipboard 
	clipboard        = getToolkit().getSystemClipboard(); 
    Regex 
	searchRegex      = null;
    ExportPanel
	exportPanel;

	public final boolean compareWithLoadedMIBs( 
			List<String> mibSet)
	{
		// Order-insensitive check against column 0 of the modules table. The sizes must match and
		// every table entry must appear in mibSet.
		if (dataSource.getNumRows() != mibSet.size()) {
			return false;
		}
		for (int i=0; i<dataSource.getNumRows(); i++) {
			if (!mibSet.contains(
				dataSource.getTableDataItem(i, 0).toString())) {
				return false;
			}
		}
		return true;
	}
    private static String 
	titlePrefix = "MIB Explorer ";
        
    private JMenuItem 
	compileMenuItem            = new JMenuItem();
    
    JTree 
	tree                       = new JTree();	
    JTabbedPane 
	tabbedPane                 = new JTabbedPane();
    
    JScrollPane 
	detailScrollPane           = new JScrollPane();
    JEditorPane 
	detailPane                 = new JEditorPane("text/html","");
    
    private byte 
	licenseType;
    private GregorianCalendar 
	licenseExpiry      = null;
    
    ExtendedTable 
	table    	           = null;
    private JCVectorDataSource 
	dataSource 	           = null;
    private TableSorter 
	tableSorter 	       = null;
    RequestObserverPanel 
	requestObserverPanel;

    final void selectPredecessor()
	{
	Enumeration  e;
	MIBObject mibObject = null;
	// With nothing selected, the start is the first object by name. A selected instance is mapped
	// to its object class. Other node types, such as textual conventions, do nothing.
	Object userObject = getSelectedUserObject();
	if (userObject == null) {
	    e = mibRepository.objectsByName();
	    if (e.hasMoreElements()) {
		mibObject = (MIBObject)e.nextElement();
	    }
	}
	else {
	    if (userObject instanceof MIBObject) {
		mibObject = (MIBObject) userObject;
	    }
	    else if (userObject instanceof MIBInstance) {
		mibObject = ((MIBInstance)userObject).getObjectClass();
	    }
	}
	
	if (mibObject != null) {
	    selectAdjacent(mibObject, false);
	}
    }
    
    public final Object getSelectedUserObject()
	{
	TreePath selPath = tree.getSelectionPath();
	if (selPath == null) {
	    return null;
	}
	DefaultMutableTreeNode 
	    node = (DefaultMutableTreeNode) selPath.getLastPathComponent();
	return node.getUserObject();
    }
    
    public final DefaultMutableTreeNode getSelectedNode()
	{
	TreePath selPath = tree.getSelectionPath();
	if (selPath == null) {
	    return null;
	}
	DefaultMutableTreeNode 
	    node = (DefaultMutableTreeNode) selPath.getLastPathComponent();
	return node;
    }
    
    final void selectSuccessor()
	{
	Enumeration  e;
	MIBObject mibObject = null;
	Object userObject = getSelectedUserObject();
	if (userObject == null) {
	    e = mibRepository.objects();
	    if (e.hasMoreElements()) {
		mibObject = (MIBObject)e.nextElement();
	    }
	}
	else {
	    if (userObject instanceof MIBObject) {
		mibObject = (MIBObject) userObject;
	    }
	    else if (userObject instanceof MIBInstance) {
		mibObject = ((MIBInstance)userObject).getObjectClass();
	    }
	}
	
	if (mibObject != null) {
	    selectAdjacent(mibObject, true);
	}
    }
    
    final void selectSuccessorAtContext()
	{
	// This uses the popup's context path, not the tree selection. Only MIBObject nodes move.
	if (selectedPath != null) {
	    DefaultMutableTreeNode node = 
		(DefaultMutableTreeNode)selectedPath.getLastPathComponent();
	    if ((node.getUserObject() != null) &&
		(node.getUserObject() instanceof MIBObject)) {
		selectAdjacent((MIBObject)node.getUserObject(), true);
	    }
	}
    }
    
    // Selects the next (successor == true) or previous bookmarked object
    // relative to the given object.
    private void selectAdjacent(MIBObject mibObject, boolean successor)
	{
	if (successor) {
	    String objectID = mibObject.getPrintableOid();
	    // tailMap includes the object's own OID. The loop below skips the bookmark equal to the
	    // current object and any bookmark whose object is not in the repository, until one
	    // resolves.
	    SortedMap<ObjectID, String> tail = 
		bookmarks.tailMap(mibObject.getOid());
	    if (tail.size() > 0) {
		Iterator<String> it = tail.values().iterator();
		MIBObject nextObject = null;
		while (it.hasNext() && (nextObject == null)) {
		    String oid = it.next();
		    if (oid.equals(objectID)) {
			if (it.hasNext()) {
			    Object nextOid = it.next();
			    nextObject = mibRepository.getObject(
					new ObjectID(nextOid.toString()));
			}
			else {
			    setMessage("Successor bookmark not found!");
			    return;
			}
		    } else {
		    	nextObject = mibRepository.getObject(new ObjectID(oid));
		    }
		}
	    	if (nextObject == null) {
	    		setMessage("Successor bookmark not found!");
	    	}
		else {
		    selectObjectID(nextObject.getOid());
		}
	    }
	else {
	    	setMessage("Successor bookmark not found!");
	    }
	}
	else {
	    // headMap excludes the given OID. The loop walks backwards one bookmark at a time and
	    // skips bookmarks whose object is not loaded. It stops at the first bookmark that resolves
	    // or when none are left.
	    ObjectID oid = mibObject.getOid();
	    boolean foundPred = false;
	    while (!foundPred) {
		SortedMap<ObjectID, String> head = 
		    bookmarks.headMap(oid);
		if (head.size() == 0) {
		    break;
		}
		oid = head.lastKey();
		mibObject = mibRepository.getObject(oid);
		foundPred = (mibObject != null);
	    }
	    if (foundPred) {
	    	selectObjectID(mibObject.getOid());
	    }
    	else {
    		setMessage("Predecessor bookmark not found!");
	    }
	}
    }
    
    @Override
    protected final void processWindowEvent(WindowEvent e)
	{
	// Closing goes through the exit action before default processing, so exit handling runs first.
	if (e.getID() == WindowEvent.WINDOW_CLOSING) {
	    fileExit_actionPerformed(null);
	}
	super.processWindowEvent(e);
    }
    
    protected final Vector getConfiguredModules()
	{
	return getConfiguredModules(config);
    }
    
    // Reads the numbered module entries until the first missing or empty one.
    public static Vector getConfiguredModules(UserConfigFile ucf)
	{
	Vector v = new Vector();
	int i = 0;
	String moduleName;
	// Keys are read as mibexplorer.MIB0, mibexplorer.MIB1, and so on. A missing or empty entry
	// ends the list. If MIB2 is absent, MIB3 and later are ignored.
	moduleName = ucf.get("mibexplorer.MIB"+i++, null);
	while ((moduleName != null) && (moduleName.length() > 0)) {
	    v.addElement(moduleName);
	    moduleName = ucf.get("mibexplorer.MIB"+i++, null);
	}
	return v;
    }
    
    protected final void reload()
	{
	final ProgressWatcher progressWatcher = 
	    new ProgressWatcher(this,"Verifying MIB modules...");
	// Verification runs off the event dispatch thread. If it throws, the repository directory path
	// is copied to the clipboard instead of a result being shown.
	Thread t = new Thread (new Runnable() {     
		public void run () {
		    try {
			String[] lines = repositoryManager.verifyRepository(
			    progressWatcher);
			if ((lines == null) || (lines.length <= 0)) {
			    setMessage("MIB repository '" +
				       repositoryManager.getRepositoryDirectory() +
				       "' is valid");
			}
			else {
			    showHelp(lines);
			}
		    }
		    catch (Exception ex) {
			copyToClipboard(
			    repositoryManager.getRepositoryDirectory().
			    getAbsolutePath());
		    }
		    progressWatcher.close();
		}
	    });
	t.start();
    }
    
    /**
     * Depth-first insertion. i keeps each child in the order getChildren returns.
     */
    private void addObjectNodes(DefaultMutableTreeNode superNode, Vector v)
	{
	int i = 0;
	Enumeration e = v.elements();
	while (e.hasMoreElements()) {
	    MIBObject mibObject = (MIBObject)e.nextElement();
	    DefaultMutableTreeNode node = 
		new DefaultMutableTreeNode(mibObject);
	    treeModel.insertNodeInto(node, superNode, i);
	    addObjectNodes(node, mibRepository.getChildren(mibObject));
	    i++;
	}
    }
    
    private void addTextualConventionNodes()
	{
	Enumeration e = mibRepository.getTextualConventions().elements();
	while (e.hasMoreElements()) {
	    MIBTextualConvention textualConvention = (MIBTextualConvention)
		e.nextElement();
	    DefaultMutableTreeNode node = 
		new DefaultMutableTreeNode(textualConvention);
	    treeModel.insertNodeInto(node, currentNode, currentNode.getChildCount());
	}
    }
    
    public final void updateModulesTable()
	{
	// The sort mapping is reset before rows are deleted, so it never refers to removed rows. The
	// final sort sets display order regardless of where rows were appended.
	table.resetSortedRows();
	dataSource.deleteRows(0, dataSource.getNumRows());
	Iterator it = mibRepository.modulesIterator();
	while (it.hasNext()) {
	    Vector row = new Vector(1);
	    row.addElement(it.next());
	    dataSource.addRow(Integer.MAX_VALUE, null, row);
	}
	tableSorter.sort();
    }
    
    public final void buildTree() 
	{
	updateModulesTable();
	updateSelectionActions((Object)null);
	if (rootNode != null) {
	    rootNode.removeAllChildren();
	}
	rootNode = new DefaultMutableTreeNode("root");
	treeModel = new DefaultTreeModel(rootNode, false);
	tree.setModel(treeModel);
	tree.treeDidChange();
	// currentNode must point at the Textual-Conventions node before addTextualConventionNodes
	// runs, because that method appends to currentNode. Objects are inserted first, so they are
	// the root's first child.
	currentNode = new DefaultMutableTreeNode(new String("Textual-Conventions"));
	objectsNode = new DefaultMutableTreeNode(new String("Objects"));
	treeModel.insertNodeInto(objectsNode, rootNode, rootNode.getChildCount());
	treeModel.insertNodeInto(currentNode, rootNode, rootNode.getChildCount());
	
	// Walk the top-level subtrees, jumping to the next peer after each one.
	OrderedMapIterator e = mibRepository.find(new ObjectID("0"));
	while (e.hasMoreElements()) {
	    MIBObject mibObject = (MIBObject)((Pair) e.nextElement()).second;
	    // Only single-arc OIDs become top-level nodes. Their descendants are added recursively,
	    // and nextPeer then jumps past that whole subtree, so no object is inserted twice.
	    if (mibObject.getOid().size() == 1) {
		DefaultMutableTreeNode node = 
		    new DefaultMutableTreeNode(mibObject);
		treeModel.insertNodeInto(node, objectsNode, objectsNode.getChildCount());
		addObjectNodes(node, mibRepository.getChildren(mibObject));
		
		try {
		    e = mibRepository.find(mibObject.getOid().nextPeer());
		}
		catch (ObjectIDFormatException ex) {
		    ex.printStackTrace();
		    break;
		}
	    }
	}
	
	addTextualConventionNodes();
	treeModel.reload();
    }
    
    private void runTask()
	{
	RepositoryChooser repositoryChooser;
	repositoryChooser = new RepositoryChooser(this);
	repositoryChooser.run();
    }
	
    protected final int myCenterX(Dimension d)
	{
	Dimension size = getSize();
	Point         location = getLocation ();
	// For example, a frame 800 wide at x=100 and a dialog 200 wide give (800-200)/2+100 = 400.
	return (size.width - d.width) / 2 + location.x;
    }
    
    protected final int myCenterY(Dimension d)
	{
	Dimension size = getSize();
	Point         location = getLocation ();
	return (size.height - d.height) / 2 + location.y;
    }
    
    public final JFrame getFrame()
	{
	return this;
    }
    
    private void compileModules()
	{
	// The status and detail pane are cleared first. The importer then runs later on the event
	// dispatch thread.
	setMessage(" ");
	showNodeDetails(detailPane, detailScrollPane, null);
	SwingUtilities.invokeLater(
			 new MibFileImporter(this, 
			        config.getBoolean("mibexplorer.compile.leniently", false)));
    }
   
	public final void loadMIBs(List<String> mibs) {
		loadMIBs(mibs, true);
	}

	public final void loadMIBs(final List<String> mibs, final boolean withTreeRefresh) {
		// An empty list still refreshes the view, so clearing all modules updates the display.
		if (mibs.size() == 0) {
			setMessage("No MIB modules loaded");
			refresh();
			return;
    }
		// Loading blocks on worker futures and on invokeAndWait. From the event dispatch thread it
		// moves to a new thread and returns at once. From any other thread it runs in the caller
		// and returns only when loading is done.
		if (SwingUtilities.isEventDispatchThread()) {
      Thread t = new Thread(new Runnable() {
        public void run() {
					loadMibList(mibs, withTreeRefresh);
        }
      });
      t.start();
    } else {
			loadMibList(mibs, withTreeRefresh);
    }
  }

	private void loadMibList(final List<String> modules, final boolean refreshTree) {
    setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
		new ConcurrentHashMap<>();

		// Split the module list into one partition per CPU and load them in parallel.
		int cpuCount = Runtime.getRuntime().availableProcessors();
		// Partitioning, for example: 10 modules on 4 CPUs gives listSize 2 and partitions of 2, 2,
		// 2 and 4, so the last partition takes the remainder. With fewer modules than CPUs,
		// listSize is 0 and the last partition holds every module. The partitions are subList
		// views of modules, so the caller must not change that list until loading ends.
		ExecutorService executorService = Executors.newFixedThreadPool(cpuCount);
    List<List> partitionedQueue = new ArrayList<>(cpuCount);
		int startIndex = 0;
		int listSize = modules.size() / cpuCount;
		for (int i = 0; i < cpuCount - 1; i++) {
			partitionedQueue.add(modules.subList(startIndex, startIndex + listSize));
			startIndex += listSize;
		}
		partitionedQueue.add(modules.subList(startIndex, modules.size()));
		final ProgressMonitor pm = new ProgressMonitor(this, "Loading...", "", 0, modules.size());
		final AtomicInteger modulesLoaded = new AtomicInteger(0);
		final Collection<Future<?>> futures = new LinkedList<>();
		for (final List<String> modulesPartition : partitionedQueue) {
			Future<?> f = executorService.submit(new ModuleReloadTask(modulesPartition, modulesLoaded, pm));
			futures.add(f);
		}
		// Waits for every partition before going on. A failed partition is printed and skipped, so
		// the status message below still counts all requested modules.
		for (Future future : futures) {
			try {
				future.get();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
    if (modules.size() > 1) {
			setMessage("Loaded " + modules.size() + " MIB modules");
    } else {
			setMessage("Loaded " + modules.size() + " MIB module");
    }
  	// The repository structure is marked changed only after all partitions are done, so the tree
  	// refresh below sees the complete set.
  	mibRepository.structureChanged();
		try {
			// Closing the monitor and refreshing touch Swing, so they run on the event dispatch
			// thread. This method waits for them. It must therefore never run on that thread
			// itself, or invokeAndWait would throw.
			SwingUtilities.invokeAndWait(new Runnable() {
				public void run() {
					pm.close();
					if (refreshTree) {
						refreshAfterLoad();
					}
				}
			});
		} catch (InvocationTargetException ex) {
		} catch (InterruptedException ex) {
		}
	}

	public final void hyperlinkUpdate(HyperlinkEvent e) {
		if (e.getEventType() == HyperlinkEvent.EventType.ACTIVATED) {
		    JEditorPane pane = (JEditorPane) e.getSource();
		    if (e instanceof HTMLFrameHyperlinkEvent) {
				HTMLFrameHyperlinkEvent evt = (HTMLFrameHyperlinkEvent) e;
				HTMLDocument doc = (HTMLDocument) pane.getDocument();
				doc.processHTMLFrameHyperlinkEvent(evt);
		    } else {
				try {
		            String desc = e.getDescription();
		            if ((desc != null) && (desc.length() > 1)) {
						// A description of "#sysDescr" yields "sysDescr". Without '#', indexOf
						// returns -1, so the whole description is used. Length 1 (a lone "#") is
						// ignored.
						String name = desc.substring(desc.indexOf('#')+1);
						MIBObject mibObject = mibRepository.getObject(name);
						if (mibObject != null) {
							selectObjectName(mibObject.getName());
						}
						else {
							selectObjectName(name);
						}
					}
				} catch (Throwable t) {
					t.printStackTrace();
				}
		    }
		}
	}
    
    public final StatusBar getStatusBar()
	{
	return requestObserverPanel;
    }
    
    final String getLicenseTitle()
	{
	String licenseDescription = "";
	// Codes not listed leave the description empty. A type of -1 counts as temporary only when an
	// expiry date is set. Example title: "MIB Explorer Pro 5.x - Site License, no expiration".
	switch (licenseType) {
	case 0:
	    licenseDescription = "Beta Test License";
	    break;
	case 16:
	    licenseDescription = "Evaluation License";
	    break;
	case -1:
	    if (licenseExpiry != null) {
		licenseDescription = "Temporary License";
	    }
	    else {
		licenseDescription = "User License";
	    }
	    break;
	case -2:
	    licenseDescription = "Site License";
	    break;
	case -3:
	    licenseDescription = "Personal License";
	    break;
	default:
	}
	
	String expiryDescription;
	if (licenseExpiry == null) {
	    expiryDescription = "no expiration";
	}
	else {
	    expiryDescription = "expires " + DateFormat.getDateInstance(
		DateFormat.MEDIUM).format(licenseExpiry.getTime());
	}
	return titlePrefix + ((hasValidMode()) ? "Pro " : "Lite ") + 
	    "5.x - " + licenseDescription + ", " + expiryDescription;
    }
    
    final void showLicenseDialog()
	{
	LicenseDialog dlg = new LicenseDialog(getLicenseTitle(), 
					      this, 
					      "License Information", 
					      true);
	dlg.setLocationRelativeTo(this);
	dlg.setVisible(true);
	
	if (!dlg.isApproved()) {
	    return;
	}
	// A result of zero or less is treated as invalid.
	if (validateLicense(dlg.getLicense(), dlg.getLicenseKey(), null) <= 0) {
	    JOptionPane.showMessageDialog(this, 
					  new String[]{
			"The entered License information is invalid!",
			  }, 
					  "Invalid License", 
					  JOptionPane.ERROR_MESSAGE);
	}
    }
    
    final void showModulesDialog()
	{
	try {
	    ModuleInfo[] moduleInfos = 
		repositoryManager.getModuleInfos();
	    Hashtable<String, ModuleInfo[]> loadedModules = 
		new Hashtable<String, ModuleInfo[]>();
	    
	    Iterator loadedIt = mibRepository.modulesIterator();
	    // Each loaded module name maps to the full moduleInfos array. The dialog gets one entry
	    // per loaded module.
	    while (loadedIt.hasNext()) {
		loadedModules.put(((MIBModule)loadedIt.next()).getModuleName(),
		    moduleInfos);
	    }
	    ModulesSelectionDialog dlg =
		new ModulesSelectionDialog(
		    moduleInfos,
		    loadedModules,
		    this,
		    "Load MIBs",
		    true);
	    JCTablePopupFindAction tableFindAction = new JCTablePopupFindAction(false);
	    PopupFindAction.installActions(dlg.getShufflePanel().getLeftTable(), 
					   new Action[]{
		new ComboBoxPopupFindAction(false),
		tableFindAction });
	    dlg.getShufflePanel().getLeftTable().addKeyListener(
		new PopupSearchKeyListener(tableFindAction));
	    dlg.setLocationRelativeTo(this);
	    dlg.setVisible(true);
	    Vector v = dlg.getModules();
	    // A null result leaves the repository unchanged. Otherwise obsolete modules are removed
	    // before the chosen list is loaded.
	    if (v != null) {
		Vector obsolete = dlg.getObsoleteModules();
		Enumeration it = obsolete.elements();
		while (it.hasMoreElements()) {
		    String module = it.nextElement().toString();
		    mibRepository.removeModule(module);
		}
		loadMIBs(v);
	    }
	}
	catch (IOException ex) {
	}
    }
    
    final void onCompileAction(ActionEvent e)
	{
	compileModules();
    }
    
    final void onEditPreferencesAction(ActionEvent e)
	{
	editPreferences();
    }
    
    final void onSearchAction(ActionEvent e)
	{
	openSearchDialog();
    }
    
    final void onFindNextAction(ActionEvent e)
	{
	findNext(e);
    }
    
    private void copyToClipboard(String s)
	{
	StringSelection ss = new StringSelection(s);
	SecurityManager sm = System.getSecurityManager();
	// When a security manager is installed, clipboard permission is checked first. On denial
	// nothing is copied. This frame is the owner and gets lostOwnership callbacks.
	if (sm != null) {
	    try {
		sm.checkPermission(new AWTPermission("accessClipboard"));
		clipboard.setContents(ss, this);
	    }
	    catch (SecurityException se) {
	    }
	} else {
	    clipboard.setContents(ss, this);
	}
    }
    

	}
