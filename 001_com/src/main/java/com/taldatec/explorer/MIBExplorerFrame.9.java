package com.taldatec.explorer;
import com.taldatec.common.ExportPanel;
import com.taldatec.common.ExportThread;
import com.taldatec.common.MIBDeletionDialog;
import com.taldatec.common.MIBObjectInfoPanel;
import com.taldatec.common.ProgressWatcher;
import com.taldatec.common.ShuffleDialog;
import com.taldatec.common.StandardDialog;
import com.taldatec.common.StandardFrame;
import com.taldatec.commons.ui.InstantSearchListener;
import com.taldatec.commons.ui.JCTablePopupFindAction;
import com.taldatec.commons.ui.PopupFindAction;
import com.taldatec.commons.ui.PopupSearchKeyListener;
import com.taldatec.explorer.grid.MIBGridTablePanel;
import com.taldatec.explorer.grid.MIBTreeData;
import com.taldatec.mib.MIBModule;
import com.taldatec.mib.MIBObject;
import com.taldatec.mib.MIBObjectType;
import com.taldatec.mib.MIBRepository;
import com.taldatec.mib.MIBTextualConvention;
import com.taldatec.mib.ObjectID;
import com.taldatec.mib.event.MIBModuleListener;
import com.taldatec.mib.event.MIBObjectListener;
import com.taldatec.repository.DefaultRepositoryManager;
import com.taldatec.smiparser.ModuleInfo;
import com.taldatec.smiparser.SMIParseException;
import com.taldatec.snmp.GenTarget;
import com.taldatec.snmp.GenTargetListener;
import com.taldatec.util.UserConfigFile;
import com.klg.jclass.table.JCSelectEvent;
import com.klg.jclass.table.JCSelectListener;
import com.klg.jclass.table.data.JCVectorDataSource;
import com.talvador.smi.SmiCompiler;
import com.talvador.smibridge.CompilerProgressMonitor;
import com.talvador.smibridge.SmiManagerBridge;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Image;
import java.awt.Point;
import java.awt.Toolkit;
import java.awt.datatransfer.ClipboardOwner;
import java.awt.dnd.DragGestureListener;
import java.awt.dnd.DragSourceListener;
import java.awt.dnd.DropTargetListener;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.WindowListener;
import java.io.File;
import java.io.IOException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Enumeration;
import java.util.List;
import java.util.TreeMap;
import java.util.Vector;

import javax.swing.Action;
import javax.swing.JCheckBoxMenuItem;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JTabbedPane;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;
import javax.swing.event.ChangeListener;
import javax.swing.event.HyperlinkListener;
import javax.swing.event.TreeSelectionListener;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.TreePath;

import org.snmp4j.CommandResponder;
import org.snmp4j.Snmp;
import org.snmp4j.Target;
import org.snmp4j.smi.OID;

/**
 * The main MIB explorer frame for the MIB Explorer.
 */
public final class MIBExplorerFrame extends JFrame implements
        InstantSearchListener, MIBModuleListener, MIBObjectListener,
        GenTargetListener, JCSelectListener, ClipboardOwner,
        DragGestureListener, DragSourceListener, DropTargetListener,
        ActionListener, ItemListener, WindowListener, ChangeListener,
        HyperlinkListener, TreeSelectionListener, CommandResponder {
    
    JFileChooser fileChooser = new JFileChooser("");
    
    private JPanel contentPanel;
    private JMenuBar menuBar = new JMenuBar();
    private JMenu fileMenu2 = new JMenu();
    private JMenuItem editMenuItem = new JMenuItem();
    private JMenuItem installItem = new JMenuItem();
    private JMenu helpMenu2 = new JMenu();
    private JMenuItem aboutItem = new JMenuItem();
    JPopupMenu popupMenu = new JPopupMenu();
    
    TreePath selectedPath = null;
    
    UserConfigFile config = new UserConfigFile();
    DefaultRepositoryManager repositoryManager = new DefaultRepositoryManager();
    MIBRepository mibRepository = new MIBRepository(true);
    
    /**
     * Sorted by ObjectID; the value is the string written out by saveTreeState.
     */
    TreeMap<ObjectID, String> bookmarks = new TreeMap<>();
    
    private DefaultMutableTreeNode lastMatchNode = null;
    ExportPanel exportPanel;
    
    public static Image explorerIcon;

    private static String titlePrefix = "MIB Explorer "; //$NON-NLS-1$
    
    private JMenuItem deleteMenuItem = new JMenuItem();
    private JMenuItem aboutMenuItem = new JMenuItem();
    private JMenuItem compileMenuItem = new JMenuItem();
    private JMenuItem exportMenuItem2 = new JMenuItem();

    JTabbedPane tabbedPane = new JTabbedPane();
    
    private JMenu usmNonLocalizedMenu;
    private JMenuItem exitMenuItem;
    
    MIBSetPanel setPanel;
    private boolean gridViewEnabled;
    
    BrowsePanel browsePanel;
    Snmp snmp;
    
    TargetConfiguration targetConfiguration;
    
    GenTarget genTarget;
    private JMenuItem cutMenuItem;
    private JMenuItem clearMenuItem;
    private JMenuItem graphMenuItem;
    private JMenuItem filterMenuItem;
    private JMenuItem usmUserMenuItem;
    private JMenuItem fontMenuItem;
    private MultiTabbedPanel mainTabs;
    private MultiTabbedPanel monitorPanel;
    JCheckBoxMenuItem bookmarkMenuItem2;
    private JMenuItem checkUpdateItem;
    private JMenuItem discoverMenuItem;
    private JMenuItem editTargetMenuItem2;
    private JMenuItem mibSetMenuItem;
    RequestObserverPanel requestObserverPanel;
    /**
     * Only 0x30 and 0x50 make hasValidMode true.
     */
    private byte defaultFlag;
    private JMenuItem gridViewMenuItem;

   final void showGridTableView() 
    {
      // The look-and-feel check comes before the selection checks, so Nimbus always gets the
      // message.
      if(UIManager.getLookAndFeel().getID().equals("Nimbus")) 
      {
         JOptionPane.showMessageDialog(this, 
            "The Grid Table View is not support with the Nimbus Look&Feel.", 
            "Not Supported", JOptionPane.INFORMATION_MESSAGE);
         return;
      }
      
      // Returns silently when nothing is selected or the grid view is unavailable.
      if ((selectedPath == null) || (!isGridViewAvailable())) { return; }
      
      DefaultMutableTreeNode node =
            (DefaultMutableTreeNode)selectedPath.getLastPathComponent();
      
      
      // A missing target shows the engine ID error and aborts. Any exception from the target
      // lookup is only printed, and the grid view is still built.
      try {
         Target target;
         if((target = genTarget.getTarget()) == null) {
            showEngineIdError();
            return;
         }
         if(target.getAddress() == null) {
            showAddressError();
         }
      } 
      catch (Exception e) {
    	  e.printStackTrace();
      } 
      if (node.getUserObject() != null) {
         if (node.getUserObject() instanceof MIBObjectType) {
           // Only MIBObjectType nodes that resolve to a table entry open a grid window; other
           // nodes do nothing.
           if (mibRepository.getTableEntry((MIBObjectType) node.getUserObject()) != null)
           {
              MIBObjectType tableEntry = mibRepository.getTableEntry((MIBObjectType) node.getUserObject());
              
              if (tableEntry == null) {
                return;
              }

              Vector list = mibRepository.getParentTables(tableEntry);
              Vector objs = new Vector();
              // The selected table entry is always first in objs; parent or augmenting tables
              // chosen in the dialog follow it.
              objs.add(tableEntry);
              // The shuffle dialog appears only when parent tables exist. All of them start on the
              // hide side and the show side starts empty, so by default none are added.
              if (list.size() > 0) {
                JCVectorDataSource leftData = new JCVectorDataSource();
                leftData.setNumColumns(1);
                leftData.setNumRows(0);
                leftData.setColumnLabel(0, "Tables         ");
                for (int i=0; i<list.size(); i++) {
                  Vector v1 = new Vector(1);
                  v1.add(list.get(i));
                  leftData.addRow(Integer.MAX_VALUE, null, v1);
                }
                JCVectorDataSource rightData = new JCVectorDataSource();
                rightData.setNumColumns(1);
                rightData.setNumRows(0);
                rightData.setColumnLabel(0, "Tables");
                ShuffleDialog sd = new ShuffleDialog(this, "Select Augmenting/Parent Tables of "+tableEntry.getName()+
                                                     " to Show", true, leftData, rightData);
                sd.setLeftTitle("Tables to hide");
                sd.setRightTitle("Tables to show");
                sd.setLocationRelativeTo(this);
                sd.pack();
                sd.repaint();
                sd.setVisible(true);
                // Only a result of 0 adds the tables moved to the show side; any other result
                // keeps just the entry itself.
                if (sd.getResult() == 0) {
                  JCVectorDataSource ds = sd.getRightData();
                  for (int i=0; i<ds.getNumRows(); i++) {
                    objs.add((MIBObjectType)ds.getTableDataItem(i, 0));
                  }
                }
              }
              // Each grid window gets its own observer panel with multi-request enabled, separate
              // from the frame's requestObserverPanel.
              RequestObserverPanel rop = new RequestObserverPanel(snmp);
              rop.setMultiRequestEnabled(true);
              MIBTreeData treeData = new MIBTreeData(snmp, genTarget, mibRepository, objs, rop);
              StandardFrame f = new StandardFrame(false);
              f.addWindowListener(this);
              f.setDefaultButton(true);
              MIBGridTablePanel panel = new MIBGridTablePanel(f, treeData, config, rop);
              f.setTitle(tableEntry.getName()+" ("+genTarget.toString()+")");
              f.setPanel(panel);
              f.setIconImage(explorerIcon);
              f.setSize(800, 500);
              try {
                // setLocationRelativeTo is looked up by reflection. If that throws, the window is
                // placed 50 pixels right of and below this frame instead, e.g. a frame at (100,
                // 200) puts it at (150, 250).
                Method m = f.getClass().getMethod("setLocationRelativeTo", new Class[] {Component.class});
                m.invoke(f, new Object[] {this});
              }
              catch (Exception e) {
            	  e.printStackTrace();
                Point p = this.getLocation();
                p.setLocation(p.getX()+50, p.getY()+50);
                f.setLocation(p);
              }
              f.setVisible(true);
              // Data is first requested after the window is visible.
              treeData.refresh(null, null);
            }
         }
      }
   }
    
    /**
     * Saves the tree state (expanded paths).
     */
    public final void saveTreeState() {
      // Only MIBObject entries are kept, stored by OID; any other expanded user object is dropped.
      List list = getExpandedUserObjects();
      List list2 = new ArrayList(list.size());
      for(Object o : list) {
         if(o instanceof MIBObject) {
            list2.add(((MIBObject)o).getOid());
         }
      }
      
      config.putArray("mibexplorer.Tree", list2);
      // Bookmarks are stored by their map values. loadTreeState parses each stored string back
      // into an ObjectID, so the values must be OID strings.
      config.putArray("mibexplorer.Bookmarks", new ArrayList(bookmarks.values()));
    }
    
    /**
     * Load the tree state.
     */
    public final void loadTreeState() {
      // Stored OIDs no longer present in the repository are skipped without notice.
      Vector values = config.getArray("mibexplorer.Tree");
      Enumeration elements = values.elements();
      while (elements.hasMoreElements()) {
        String entry = (String)elements.nextElement();
        MIBObject root;
        if ((root = mibRepository.getObject(new ObjectID(entry))) != null) {
          expandUserObject(root);
        }
      }
      Vector bookmarkEntries = config.getArray("mibexplorer.Bookmarks");
      Enumeration elements2 = bookmarkEntries.elements();
      while (elements2.hasMoreElements()) {
        ObjectID oid = new ObjectID((String)elements2.nextElement());
        // Entries are keyed by ObjectID in a TreeMap, so loading the same OID twice leaves one
        // bookmark.
        bookmarks.put(oid, oid.toString());
      }
    }
    
    final void expandSelectedNode() {
        if (selectedPath != null) {
          browseChildren((DefaultMutableTreeNode)selectedPath.getLastPathComponent());
        }
    }
    
    final void browseSelectedSubtree() {
        if (selectedPath != null) {
          browseNode((DefaultMutableTreeNode)selectedPath.getLastPathComponent());
        }
    }

    /**
     * Same as browseNode, except the third browse argument is false.
     */
    final void browseSelectedNodeWithStep()
    {
       if (selectedPath != null) {
        DefaultMutableTreeNode node =
        (DefaultMutableTreeNode)selectedPath.getLastPathComponent();
        { 
           if((node != null) && (node.getUserObject() instanceof MIBObject)) 
           {
              this.tabbedPane.setSelectedIndex(0);
              ObjectID objId = ((MIBObject)node.getUserObject()).getOid();
              this.browsePanel.browse(this.genTarget, 
                  new OID(objId.toString()), false, 
                  this.getMaxRepetitions(),
                  this.isImmediateRefresh());
           }
        }
     } 
     
    }

    /**
     * Switches to the first tab before browsing; nodes without a MIBObject are ignored.
     */
    private void browseNode(DefaultMutableTreeNode node) {
      if((node != null) && (node.getUserObject() instanceof MIBObject)) {
        this.tabbedPane.setSelectedIndex(0);
        ObjectID objId = ((MIBObject)node.getUserObject()).getOid();
        
        browsePanel.browse(genTarget, 
            new OID(objId.toString()), true, 
            getMaxRepetitions(),
            isImmediateRefresh());
      }
    }    

    /**
     * The size used for centering is clamped to the screen, so an oversized frame lands at the
     * screen edge. Example: a 1920x1080 screen and an 800x500 frame give (560, 290); a
     * 2000-pixel-wide frame gets x = 0.
     */
    public static void centerFrame(JFrame f) {
        // Center this frame or dialog.
        Dimension ds = Toolkit.getDefaultToolkit().getScreenSize();
        Dimension dc = f.getSize();
        if (dc.height > ds.height) dc.height = ds.height;
        if (dc.width > ds.width) dc.width = ds.width;
        f.setLocation((ds.width - dc.width) / 2, (ds.height - dc.height) / 2);
    }
    
    /**
     * Without a target, the listed items are disabled and the MIB set, non-localized USM and exit
     * items keep their current state. With a target, setPanel must be non-null.
     */
    private void updateMenuState() {
      if(genTarget == null) {
        discoverMenuItem.setEnabled(false);
        editTargetMenuItem2.setEnabled(false);
        clearMenuItem.setEnabled(false);
        checkUpdateItem.setEnabled(false);
        graphMenuItem.setEnabled(false);
        filterMenuItem.setEnabled(false);
        cutMenuItem.setEnabled(false);
        fontMenuItem.setEnabled(false);
        usmUserMenuItem.setEnabled(false);
      }
      else {
        discoverMenuItem.setEnabled(true);
        mibSetMenuItem.setEnabled(setPanel.getNumSets() > 0);
        // A MIB set counts as specified only when its name is non-null and non-empty.
        boolean mibSetSpecified = ((genTarget.getMIBSet() != null) &&
                                   (genTarget.getMIBSet().length() != 0));
        editTargetMenuItem2.setEnabled(mibSetSpecified);
        boolean hasUser = genTarget.isUsmUser();
        fontMenuItem.setEnabled(hasUser);
        usmUserMenuItem.setEnabled(hasUser);
        boolean enable = genTarget.isUsmNonLocalized();
        usmNonLocalizedMenu.setEnabled(enable);
        exitMenuItem.setEnabled(enable);
      }
    }
    
    public final void expandUserObjects(Enumeration objects) {
      while (objects.hasMoreElements()) {
        expandUserObject(objects.nextElement());
      }
    }
    
    public final void collapseUserObjects(Enumeration objects) {
      while (objects.hasMoreElements()) {
        collapseUserObject(objects.nextElement());
      }
    }
    
    @Override
    public final void afterSelect(JCSelectEvent e) { }
    
    @Override
    public final void beforeSelect(JCSelectEvent e) { }
    
    @Override
    public final void select(JCSelectEvent e) { }
    
    /**
     * Exactly two values of defaultFlag count as a valid mode; every other value makes the grid
     * view unavailable.
     */
    private boolean hasValidMode() {
      if ((defaultFlag == 0x30) ||
          (defaultFlag == 0x50)) return true;
        return false;
    }
    
    private boolean isGridViewAvailable() {
      return (hasValidMode() && gridViewEnabled);
    }
    
    // collapse objects of module only
      public final void collapseObjects(MIBObject pivot, Object moduleID) {
        Vector children = mibRepository.getChildren(pivot);
        Enumeration objects = children.elements();
        MIBObject object;
        while (objects.hasMoreElements()) {
          object = (MIBObject)objects.nextElement();
          if (object.getModuleID().equals(moduleID)) {
            collapseObjects(object, moduleID);
          }
        }
        if (pivot.getModuleID().equals(moduleID)) {
           collapseUserObject(pivot);
        }
      }
    
    // view the first object of the module below pivot
    public final void viewFirstObject(MIBObject pivot, Object moduleID) 
    {
        Vector children = mibRepository.getChildren(pivot);
        Enumeration objects = children.elements();
        MIBObject object;
        while (objects.hasMoreElements()) {
          object = (MIBObject)objects.nextElement();
          if (object.getModuleID().equals(moduleID)) {
            viewUserObject(object);
            return;
          }
          this.viewFirstObject(object, moduleID);
        }
    }
    
    /**
     * Returns without a dialog when nothing is selected, the node has no user object, or it is not
     * a MIBObject or is a textual convention.
     */
    final void showInfoDialog() {
      if ((selectedPath == null) ||
           ((DefaultMutableTreeNode)selectedPath.getLastPathComponent()  == null) ||
           ((DefaultMutableTreeNode)selectedPath.getLastPathComponent()).getUserObject() == null) { 
         return;
      }
      
      DefaultMutableTreeNode node =
            (DefaultMutableTreeNode)selectedPath.getLastPathComponent();
      
      if ((!(node.getUserObject() instanceof MIBObject)) ||
          (node.getUserObject() instanceof MIBTextualConvention)) { 
        return;
      }
      
      ObjectID oid = ((MIBObject)node.getUserObject()).getOid();
      
      MIBObject[] objs = mibRepository.getObjectsByOid(oid);
      // No dialog appears when no object has this OID. The title uses the first object's printable
      // OID.
      if (objs.length == 0) {
        return;
      }
      StandardDialog d = new StandardDialog(this, "Info on "+objs[0].getPrintableOid(), true, false);
      JTabbedPane tp = new JTabbedPane();
      JPanel centerPanel = new JPanel();
      for (int i=0; i<objs.length; i++) {
        MIBModule module;
        // One tab per module defining this OID; objects whose module cannot be found get no tab.
        if ((module = mibRepository.getModule(objs[i].getModuleID())) != null) {
          MIBObjectInfoPanel mip = new MIBObjectInfoPanel(mibRepository, objs[i]); 
          showNodeDetails(mip.getEditorPane(), mip.getScrollPane(), objs[i]);
          tp.addTab(module.getModuleName(), mip);
        }
      }
      centerPanel.add(tp);

      d.setCenterPanel(centerPanel);
      d.setLocationRelativeTo(this);
      d.setVisible(true);
    }

    @Override
    public final void itemStateChanged(ItemEvent e) {
      // Deselection events are ignored.
      if (e.getStateChange() == ItemEvent.SELECTED) {
        if(e.getItem() != null) {
          // The target is reloaded from the configuration by name instead of using the combo item
          // itself.
          this.selectTarget(targetConfiguration.loadTarget(((GenTarget)e.getItem()).getName()), false);
          mainTabs.setTarget(genTarget);
          if(monitorPanel != null) {
        	  ((ToolPanelPlugin)monitorPanel).setTarget(genTarget);
          }
        }
      }
    }
    
    public final void setMessage(String msg) {
        requestObserverPanel.setMessage(msg);
    }
    
    public final String getMessage() {
        return requestObserverPanel.getMessage();
    }

    public final void updateTimerButtons() {
        requestObserverPanel.updateTimerButtons();
    }
    
    /**
     * Imports the requested MIB file into the internal repository.
     * @param parent the calling object
     * @param importFile File
     * @param importMode int, 2 adds the modules leniently
     * @return ModuleInfo[]
     * @throws SMIParseException
     * @throws IOException
     */
    public final ModuleInfo[] importMIB(Object parent,
                                  File importFile, int importMode) throws
        SMIParseException, IOException
    {
       ModuleInfo[] moduleInfos;
       // Mode 2 adds leniently; any other value uses strict addModules.
       if (importMode == 2) {
          
          moduleInfos = repositoryManager.addModulesLeniently(importFile);
       }
       else {
          moduleInfos = repositoryManager.addModules(importFile);
       }
       // Modules are loaded one at a time, each in a single-element list, with a status message
       // per module. An empty result loads nothing.
       for (int i=0; i<moduleInfos.length; i++) {
          String moduleID = moduleInfos[i].moduleName;
         List modules = new ArrayList();
          modules.add(moduleID);
          this.loadMIBs(modules, true);
          setMessage("Loaded " + moduleID); 
       }
       return moduleInfos;
    }
    
    /**
     * Export MIB modules into various formats.
     */
    final void exportMIBs()
    {
       String[] fileList;
       // If the module names cannot be read, the error goes to the status line and no dialog
       // opens.
       try {
          fileList = repositoryManager.getModuleNames();
       }
       catch (IOException e) {
          this.setMessage(e.getMessage());
          return;
       }
       Vector files = new Vector(Arrays.asList(fileList));
       exportPanel = new ExportPanel(files, 1 | 2 | 4, 
             this.config.get("mibexplorer.compile.storeFilenameSeparator", "_"));
       StandardDialog dialog = new StandardDialog(this, "Export MIBs", true, true, true) {
          @Override
       public final void ok() {
             super.ok();
             // The export path is saved when OK is pressed inside the dialog.
             MIBExplorerFrame.this.config.put("mibexplorer.ExportPath", 
                  exportPanel.getExportPath());
          }
       };
       exportPanel.setDialog(dialog);
       exportPanel.setExportPath(config.get("mibexplorer.ExportPath", ""));
       // One find action serves both the popup and key input on the selection table.
       JCTablePopupFindAction actionF = new JCTablePopupFindAction(false);
       PopupFindAction.installActions(exportPanel.getSelectionTable(), 
                                      new Action[] { actionF });
       exportPanel.getSelectionTable().addKeyListener(new PopupSearchKeyListener(actionF));
       dialog.setCenterPanel(exportPanel);
       dialog.setLocationRelativeTo(this);
       dialog.setVisible(true);

       // The export runs on a separate ExportThread and starts only for result 0.
       if (dialog.getResult() == 0) {
          config.put("mibexplorer.ExportPath", exportPanel.getExportPath());
          ExportThread ce;
          (
              ce = new ExportThread(MIBExplorerFrame.this, MIBExplorerFrame.this.requestObserverPanel, 
                                    MIBExplorerFrame.this.config, repositoryManager, exportPanel, 
                                    MIBExplorerFrame.this.getLicenseTitle(), "https://mibtools.example/DTD/SMI-XML-DTD.txt")
             ).start();
       }
    }
    
    final void showPasswordWizard(){
      PasswordWizard wizard = new PasswordWizard(this, snmp, targetConfiguration);
      // init returns false when no USM user with authentication exists; the wizard is then not
      // shown.
      if(!wizard.init()) {
        JOptionPane.showMessageDialog(this, 
            new String[]{"There are no USM users configured with at least",
                         "authentication enabled. Please configure a target",
                         "with such an user with the 'Edit/Targets' menu!"}, 
            "No Appropriate User Configured",
            JOptionPane.ERROR_MESSAGE);
        return;
      }
      wizard.show();
      // The configuration is reloaded after show() returns, so the user list reflects changes made
      // in the wizard.
      targetConfiguration.load();
      updateUsers(targetConfiguration.getUsers());
    }
    
    final void onExportMIBs(ActionEvent e)
    {
       this.exportMIBs();
    }
    
   final void deleteMIBs() 
   {
      // The module scan runs on its own thread so the frame is not blocked while the repository is
      // read. The dialogs are therefore created from this thread.
      Thread queryThread = new Thread(new Runnable() {
         @Override
         public final void run() {
            try {
               ProgressWatcher pw =
                     new ProgressWatcher(MIBExplorerFrame.this,
                                         "Scanning available MIB modules...");
               ModuleInfo[] modules = repositoryManager.
                     getModuleInfos(pw);
               pw.close();
               // A null module list ends the deletion quietly, after the progress watcher is
               // closed.
               if (modules == null) {
                  return;
               }
               MIBDeletionDialog dialog =
                     new MIBDeletionDialog(null, requestObserverPanel,
                                           modules, repositoryManager, MIBExplorerFrame.this,
                                           "Delete MIBs");
               com.taldatec.commons.ui.JCTablePopupFindAction actionF = new com.taldatec.commons.ui.JCTablePopupFindAction(false);
               PopupFindAction.installActions(dialog.getLeftTable(),
                                              new Action[] { actionF });
               dialog.getLeftTable().addKeyListener(new PopupSearchKeyListener(actionF));
               dialog.setLocationRelativeTo(MIBExplorerFrame.this);
               dialog.setVisible(true);
               List deleteModules = dialog.getModules();

               // A null selection removes nothing. Otherwise modules are removed one at a time and
               // the view is refreshed once, after the last removal.
               if (deleteModules != null) {
                  for(Object next : deleteModules) {
                     mibRepository.removeModule((String) next);
                  }
                  refresh();
               }
            }
            catch (IOException ex) {
               JOptionPane.showMessageDialog(MIBExplorerFrame.this,
                     "Invalid MIB Repository: " + ex.getMessage(),
                     "MIB Repository Error",
                     JOptionPane.ERROR_MESSAGE);
            }
         }
      });
      queryThread.start();
    }
   
   final void browseSelectedMIBObject() 
   { 
      this.browseNode(this.getSelectedNode());
   }
    
    final void reBrowseSelectedNode()
    {
      this.browseNode(this.getSelectedNode());
    }
    
      /**
       * Called from the compiler thread, so the dialog is posted to the event dispatch thread
       * instead of being shown directly.
       */
      private void showCompileError(final IOException iox) 
      {
      SwingUtilities.invokeLater(new Runnable() {
         @Override
      public final void run() {
            JOptionPane.showMessageDialog(MIBExplorerFrame.this,
                                          "MIB Compilation failed due to an IO error: "+iox.getMessage(),
                                          "IO Error",
                                          JOptionPane.ERROR_MESSAGE);
         }
      });
   }

      /**
       * Must not be called on the event dispatch thread, because SwingUtilities.invokeAndWait
       * throws an Error there. That Error would only reach the Throwable handler and be printed.
       * Strictness is always standard here.
       */
      private void compileMIBFiles(final JFrame frame, final SmiCompiler.OverwriteMode overwriteMode,
			File[] sourceFiles) {
		
		try {
			SmiCompiler.Strictness strictness = SmiCompiler.Strictness.standard;
			final SmiManagerBridge manager = new SmiManagerBridge(repositoryManager, mibRepository);
			final CompilerProgressMonitor monitor = new CompilerProgressMonitor(frame);
			final List compilerLogMessages = manager.compile(sourceFiles, monitor,
					SmiCompiler.TargetMode.storeIntoRepositoryAndLoad, overwriteMode, strictness);
			// The progress monitor is closed synchronously on the event thread before the log task
			// is queued, so the log appears only after the monitor is gone.
			SwingUtilities.invokeAndWait(new Runnable() {
				@Override
				public final void run() {
					monitor.close();
				}
			});
			SwingUtilities.invokeLater(new CompilerLogTask(frame, manager, overwriteMode, sourceFiles,
					compilerLogMessages));
		} catch (IOException e) {
			showCompileError(e);
		} catch (Throwable e) {
			e.printStackTrace();
		}
	}
}
