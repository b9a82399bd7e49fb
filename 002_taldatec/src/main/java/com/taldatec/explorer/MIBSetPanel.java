/*
 * Shows named MIB sets, each a list of module names, as a two-level JTree under a hidden root,
 * with a right-click menu to create, edit, delete, export, load or add a set. The sets live in the
 * mibSets map, which setConfig fills from the user config and only saveMIBSets writes back. Each
 * change to the map is followed by a rebuild of the whole tree model that keeps the expanded set
 * nodes open. Menu actions work on the path remembered at the last popup trigger. Load and add
 * pass a set's module list to the registered MIBModuleListener objects as a MIBModuleEvent.
 */
package com.taldatec.explorer;

import com.taldatec.common.ExportPanel;
import com.taldatec.common.ExportThread;
import com.taldatec.common.ModulesSelectionDialog;
import com.taldatec.common.StandardDialog;
import com.taldatec.common.StringInputPanel;
import com.taldatec.commons.ui.ComboBoxPopupFindAction;
import com.taldatec.commons.ui.JCTablePopupFindAction;
import com.taldatec.commons.ui.PopupFindAction;
import com.taldatec.commons.ui.PopupSearchKeyListener;
import com.taldatec.mib.event.MIBModuleEvent;
import com.taldatec.mib.event.MIBModuleListener;
import com.taldatec.repository.RepositoryManager;
import com.taldatec.smi.event.RepositoryEvent;
import com.taldatec.smi.event.RepositoryListener;
import com.taldatec.smiparser.ModuleInfo;
import com.taldatec.util.UserConfigFile;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.InputEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.TreeMap;
import java.util.Vector;

import javax.swing.Action;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.JTree;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreeNode;
import javax.swing.tree.TreePath;

public class MIBSetPanel extends JPanel implements RepositoryListener {

  private BorderLayout layout = new BorderLayout();
  private JScrollPane scrollPane = new JScrollPane();
  private JTree tree = new JTree();
  private JPopupMenu popupMenu = new JPopupMenu();
  /**
   * Path under the mouse at the last popup trigger. It is null after a click on empty space, and
   * every menu action then returns at once.
   */
  private TreePath selectedPath = null;
  UserConfigFile config;

  /**
   * Maps a set name to its module names. Key order decides the order of set nodes in the tree. The
   * lists are sorted when read from config, after editing, and in putMIBSet.
   */
  private TreeMap<String, List<String>> mibSets = new TreeMap<>();

  private DefaultTreeModel treeModel;
  private DefaultMutableTreeNode rootNode;
  MIBExplorerFrame frame;
  RepositoryManager repositoryManager;
  private JMenuItem newItem = new JMenuItem();
  private JMenuItem editItem = new JMenuItem();
  private JMenuItem deleteItem = new JMenuItem();
  private JMenuItem loadItem = new JMenuItem();

  /**
   * Copy-on-write list: add and remove build a new ArrayList and swap it in under the lock, so
   * fireModuleEvent can iterate the current reference without locking. It stays null until the
   * first listener is added.
   */
  private transient ArrayList<MIBModuleListener> listeners;
  private JMenuItem addItem = new JMenuItem();
  private JMenuItem exportItem = new JMenuItem();

  public MIBSetPanel() {
    this(null);
  }

  public MIBSetPanel(MIBExplorerFrame frame) {
    this.frame = frame;
    tree.addMouseListener(new MouseAdapter() {
      @Override
      public final void mousePressed(MouseEvent e) {
        showPopupMenuNode(e);
      }

      @Override
      public final void mouseReleased(MouseEvent e) {
        showPopupMenuNode(e);
      }
    });

    try {
      // Captured so the anonymous menu listeners below call this panel's methods.
      var self = this;
      this.setLayout(layout);
      newItem.setToolTipText("Create a new MIB set");
      newItem.setText("New...");
      newItem.addActionListener(new ActionListener() {
        @Override
        public final void actionPerformed(ActionEvent e) {
          self.newMIBSet();
        }

      });
      editItem.setText("Edit...");
      editItem.addActionListener(new ActionListener() {
        @Override
        public final void actionPerformed(ActionEvent e) {
          self.editMIBSet();
        }

      });
      deleteItem.setText("Delete");
      deleteItem.addActionListener(new ActionListener() {
        @Override
        public final void actionPerformed(ActionEvent e) {
          self.deleteMIBSet();
        }

      });
      loadItem.setToolTipText("Load selected MIB set into MIB tree");
      loadItem.setText("Load");
      loadItem.addActionListener(new ActionListener() {
        @Override
        public final void actionPerformed(ActionEvent e) {
          self.loadMIBSet();
        }
      });
      addItem.setToolTipText("Add MIBs of selected MIB set to MIB tree");
      addItem.setText("Add");
      addItem.addActionListener(new ActionListener() {
        @Override
        public final void actionPerformed(ActionEvent e) {
          self.addMIBSet();
        }
      });
      exportItem.setText("Export...");
      exportItem.addActionListener(new ActionListener() {
        @Override
        public final void actionPerformed(ActionEvent e) {
          self.exportMIBSet();
        }
      });

      // The scroll pane sits in the NORTH region, so its height comes from the viewport preferred
      // size that setBounds sets.
      this.add(scrollPane, BorderLayout.NORTH);
      scrollPane.getViewport().add(tree, null);
      popupMenu.add(newItem);
      popupMenu.add(editItem);
      popupMenu.add(deleteItem);
      popupMenu.addSeparator();
      popupMenu.add(exportItem);
      popupMenu.addSeparator();
      popupMenu.add(loadItem);
      popupMenu.add(addItem);
      tree.setRootVisible(false);
      tree.setShowsRootHandles(true);
      tree.setExpandsSelectedPaths(true);
    } catch (Exception ex) {
      ex.printStackTrace();
    }
    // mibSets is still empty at this point, so this only installs an empty model. Content arrives
    // with setConfig.
    rebuildTree();
  }

  public void setRepositoryManager(RepositoryManager repositoryManager) {
    this.repositoryManager = repositoryManager;
  }

  /**
   * Must be called before saveMIBSets or exportMIBSet, because both use config without a null
   * check.
   */
  public void setConfig(UserConfigFile newConfig) {
    this.config = newConfig;
    loadMIBSets();
  }

  /**
   * Saves MIB sets into configuration file
   */
  public void saveMIBSets() {
    // The entry of every previously stored set name is first overwritten with null, so a deleted
    // set leaves no MIBSet_<name> key behind. Then the current name list and one array per set are
    // written.
    Vector array = config.getArray("mibexplorer.MIBSets");
    Iterator it = array.iterator();
    while (it.hasNext()) {
      config.put("mibexplorer.MIBSet_" + it.next(), null);
    }
    ArrayList list = new ArrayList<>(mibSets.keySet());
    config.putArray("mibexplorer.MIBSets", list);
    it = mibSets.keySet().iterator();
    while (it.hasNext()) {
      String key = (String) it.next();
      List modules = mibSets.get(key);
      config.putArray("mibexplorer.MIBSet_" + key, modules);
    }
  }

  /**
   * Reads the name list under mibexplorer.MIBSets, then for each name the array stored under
   * mibexplorer.MIBSet_ plus that name, and sorts that array in place. Because it is static, it
   * needs only a config and no panel. A name listed twice just overwrites its earlier map entry.
   */
  public static TreeMap<String, List<String>> loadMIBSets(UserConfigFile config) {
    List array = config.getArray("mibexplorer.MIBSets");
    TreeMap<String, List<String>> res = new TreeMap<>();
    for (String key : (List<String>) array) {
      Vector list = config.getArray("mibexplorer.MIBSet_" + key);
      Collections.sort(list);
      res.put(key, list);
    }
    return res;
  }

  /**
   * Loads MIB sets from configuration file
   */
  public void loadMIBSets() {
    mibSets = loadMIBSets(config);
    rebuildTree();
  }

  /**
   * Clears the old root and builds a fresh root and model, so no node of the previous model
   * remains reachable from the tree.
   */
  private void resetTreeModel() {
    if (rootNode != null) {
      rootNode.removeAllChildren();
    }
    rootNode = new DefaultMutableTreeNode("root");
    treeModel = new DefaultTreeModel(rootNode, false);
    tree.setModel(treeModel);
    tree.treeDidChange();
  }

  private void rebuildTree() {
    resetTreeModel();
    Iterator it = mibSets.keySet().iterator();
    while (it.hasNext()) {
      String mibSet = (String) it.next();
      DefaultMutableTreeNode node = new DefaultMutableTreeNode(mibSet);
      treeModel.insertNodeInto(node, rootNode, rootNode.getChildCount());
      // Stores an empty list for a set whose value is null, so the module loop below never
      // iterates over null.
      var mods = mibSets.computeIfAbsent(mibSet, s -> new ArrayList<>(1));
      Iterator it2 = mods.iterator();
      while (it2.hasNext()) {
        String mod = (String) it2.next();
        DefaultMutableTreeNode modNode = new DefaultMutableTreeNode(mod);
        treeModel.insertNodeInto(modNode, node, node.getChildCount());
      }
    }
    // Expanding the hidden root shows the set nodes. The set nodes stay collapsed unless a caller
    // expands them again.
    tree.expandPath(new TreePath(rootNode.getPath()));
  }

  public UserConfigFile getConfig() {
    return config;
  }

  public void showPopupMenuNode(MouseEvent e) {
    TreePath path = tree.getPathForLocation(e.getX(), e.getY());
    // Runs on both press and release because platforms raise the popup trigger on different
    // events. The META_DOWN_MASK test also opens the menu when meta is the only modifier held.
    if (e.isPopupTrigger() || e.getModifiersEx() == InputEvent.META_DOWN_MASK) {
      selectedPath = path;
      MIBSetPanel nodePanel = this;
      if (selectedPath != null) {
        // Set nodes are children of rootNode and module leaves are children of a set, so edit,
        // delete and load are enabled only on set nodes. A click on empty space leaves the enable
        // states as they were.
        TreeNode parent =
            ((DefaultMutableTreeNode) nodePanel.selectedPath.getLastPathComponent()).getParent();
        // Only the root has no parent.
        if (parent == null) {
          nodePanel.editItem.setEnabled(false);
          nodePanel.deleteItem.setEnabled(false);
          nodePanel.loadItem.setEnabled(false);
        } else {
          nodePanel.editItem.setEnabled(parent.equals(nodePanel.rootNode));
          nodePanel.deleteItem.setEnabled(parent.equals(nodePanel.rootNode));
          nodePanel.loadItem.setEnabled(parent.equals(nodePanel.rootNode));
        }
      }
      popupMenu.show(e.getComponent(), e.getX(), e.getY());

    }
  }

  /**
   * Keeps asking until the name is non-empty and unused, or until the user cancels either dialog.
   * The last entry is shown again as the starting text. A dialog result of 0 counts as
   * confirmation. The new set starts as an empty Vector and is selected after the rebuild.
   */
  final void newMIBSet() {
    String mibSet = "";
    boolean retry = false;
    while (!retry) {
      StandardDialog dlg = new StandardDialog(frame, "New MIB Set", true);
      StringInputPanel panel = new StringInputPanel("MIB Set Name:", mibSet);
      dlg.setCenterPanel(panel);
      dlg.setLocationRelativeTo(frame);
      dlg.setVisible(true);
      if (dlg.getResult() == 0) {
        mibSet = panel.getTextValue();
        // test mibSet for valid name
        if (mibSet.isEmpty()) {
          String message[] = new String[2];
          message[0] = "The MIB set name entered is invalid.";
          message[1] = "Please enter different name or press <Cancel>!";
          int o = JOptionPane.showConfirmDialog(
              frame, message,
              "Invalid MIB Set Name",
              JOptionPane.OK_CANCEL_OPTION,
              JOptionPane.ERROR_MESSAGE);
          if (o == JOptionPane.CANCEL_OPTION) {
            return;
          }
          continue;
        }
        List<String> oldMibSet = mibSets.get(mibSet);
        if (oldMibSet != null) {
          String message[] = new String[2];
          message[0] = "The entered MIB set already exists.";
          message[1] = "Please enter different name or press <Cancel>!";
          int o = JOptionPane.showConfirmDialog(
              frame, message,
              "Duplicate MIB Set",
              JOptionPane.OK_CANCEL_OPTION,
              JOptionPane.ERROR_MESSAGE);
          if (o == JOptionPane.CANCEL_OPTION) {
            return;
          }
          continue;
        }
        mibSets.put(mibSet, new Vector<>(5));
        // Expansion must be read before rebuildTree replaces the model, because the old nodes are
        // gone afterwards.
        Vector<Object> expandedNodes = getExpandedUserObjects();
        rebuildTree();
        expandUserObjects(expandedNodes.elements());
        selectMIBSet(mibSet);
        break;
      } else {
        return;
      }
    }
  }

  /**
   * Matches only direct children of the root, that is, set names. Nothing is selected if no set
   * has that name.
   */
  public void selectMIBSet(String mibSet) {
    Enumeration<TreeNode> it = rootNode.children();
    while (it.hasMoreElements()) {
      DefaultMutableTreeNode node = (DefaultMutableTreeNode) it.nextElement();
      if (node.getUserObject().equals(mibSet)) {
        TreePath newPath = new TreePath(node.getPath());
        tree.setSelectionPath(newPath);
        tree.scrollPathToVisible(newPath);
        break;
      }
    }
  }

  /**
   * Finds the set node by name, then the module leaf under it, and stops at the first match. If
   * either name is missing, the selection is unchanged.
   */
  public void selectMIB(String mibSet, String mib) {
    Enumeration<TreeNode> it = rootNode.children();
    while (it.hasMoreElements()) {
      DefaultMutableTreeNode node = (DefaultMutableTreeNode) it.nextElement();
      if (node.getUserObject().equals(mibSet)) {
        Enumeration<TreeNode> modIt = node.children();
        while (modIt.hasMoreElements()) {
          DefaultMutableTreeNode modNode = (DefaultMutableTreeNode) modIt.nextElement();
          if (modNode.getUserObject().equals(mib)) {
            TreePath newPath = new TreePath(modNode.getPath());
            tree.setSelectionPath(newPath);
            tree.scrollPathToVisible(newPath);
            return;
          }
        }
      }
    }
  }

  /**
   * Returns the user objects of the root node's children that are expanded.
   *
   * @return a Vector of expanded user objects
   */
  private Vector<Object> getExpandedUserObjects() {
    Vector<Object> res = new Vector<>(10, 10);
    Enumeration<TreeNode> it = rootNode.children();
    while (it.hasMoreElements()) {
      DefaultMutableTreeNode node = (DefaultMutableTreeNode) it.nextElement();
      if (tree.isExpanded(new TreePath(node.getPath()))) {
        res.add(node.getUserObject());
      }
    }
    return res;
  }

  public void expandUserObjects(Enumeration enumeration) {
    while (enumeration.hasMoreElements()) {
      Object userObject = enumeration.nextElement();
      expandUserObject(userObject);
    }
  }

  /**
   * Matches by equals on user objects, so set names identify nodes across rebuilds. Every root
   * child with an equal name is expanded.
   */
  public void expandUserObject(Object userObject) {
    Enumeration<TreeNode> it = rootNode.children();
    while (it.hasMoreElements()) {
      DefaultMutableTreeNode node = (DefaultMutableTreeNode) it.nextElement();
      Object uo = node.getUserObject();
      if (uo.equals(userObject)) {
        tree.expandPath(new TreePath(node.getPath()));
      }
    }
  }

  /**
   * Opens the module selection dialog with all modules the repository reports and the set's
   * current members preselected. The set is then replaced by the sorted result. A null result
   * leaves the set unchanged. An IOException is printed and also leaves the set as it was.
   */
  final void editMIBSet() {
    if (selectedPath == null) {
      return;
    }
    DefaultMutableTreeNode node = (DefaultMutableTreeNode) selectedPath.getLastPathComponent();
    if (!node.getParent().equals(rootNode)) // user object selected is mib module - ignore
    {
      return;
    }
    String mibSet = (String) node.getUserObject();

    Vector list = (Vector) mibSets.get(mibSet);
    if (list == null) {
      return;
    }
    try {
      ModuleInfo modules[] = repositoryManager.getModuleInfos();
      // modules already in the set are preselected
      Hashtable syms = new Hashtable();
      for (var en = list.elements(); en.hasMoreElements();) {
        String name = (String) en.nextElement();
        syms.put(name, name);
      }
      // One find action instance is shared by the installed actions and the key listener on the
      // left table.
      JCTablePopupFindAction findAction = new JCTablePopupFindAction(false);
      Action[] actions = new Action[] {
          new ComboBoxPopupFindAction(false),
          findAction
      };
      ModulesSelectionDialog msd = new ModulesSelectionDialog(modules, syms, frame, "Select MIBs", true);
      PopupFindAction.installActions(msd.getShufflePanel().getLeftTable(), actions);
      msd.getShufflePanel().getLeftTable().addKeyListener(new PopupSearchKeyListener(findAction));
      msd.setModuleTitle("MIB Set");
      msd.setLocationRelativeTo(frame);
      msd.setVisible(true);
      list = msd.getModules();
      if (list == null) {
        return;
      }
      // Sorting here keeps the order of module leaves in the rebuilt tree alphabetical.
      Collections.sort(list);
      mibSets.put(mibSet, list);
      refreshTree();
    } catch (IOException e) {
      e.printStackTrace();
    }
  }

  /**
   * Rebuilds the tree, then re-expands the set nodes that were open before, matched by name. A set
   * that no longer exists is simply not found.
   */
  private void refreshTree() {
    Vector expandedNodes = getExpandedUserObjects();
    rebuildTree();
    expandUserObjects(expandedNodes.elements());
  }

  final void deleteMIBSet() {
    if (selectedPath == null) {
      return;
    }
    DefaultMutableTreeNode node = (DefaultMutableTreeNode) selectedPath.getLastPathComponent();
    if (!node.getParent().equals(rootNode)) // user object selected is mib module - ignore
    {
      return;
    }
    String mibSet = (String) node.getUserObject();
    // Removes the set from memory only. The config keeps it until saveMIBSets runs, which then
    // clears its key.
    mibSets.remove(mibSet);
    refreshTree();
  }

  final void loadMIBSet() {
    if (selectedPath == null) {
      return;
    }
    DefaultMutableTreeNode node = (DefaultMutableTreeNode) selectedPath.getLastPathComponent();
    if (node.getParent().equals(rootNode)) // user object selected is a MIB set
    {
      String mibSet = (String) node.getUserObject();
      Vector mods = (Vector) mibSets.get(mibSet);
      // Sends the set's list with event code 3. addMIBSet sends the same list with code 1.
      fireModuleEvent(new MIBModuleEvent(this, mods, 3));
    }
  }

  /**
   * Fires the same event as loadMIBSet, but selects the set by name and needs no tree selection.
   * An unknown name sends nothing.
   */
  public void setMIBSet (String name) {
    Vector mods = (Vector) mibSets.get(name);
    if (mods != null) {
      fireModuleEvent(new MIBModuleEvent(this, mods, 3));
    }
  }

  /**
   * Returns the stored list itself, so a caller's change alters the set without a tree refresh.
   */
  public List<String> getMIBSet(String setName) {
    return mibSets.get(setName);
  }

  public List<String> getMIBSetNames() {
    return new ArrayList<>(mibSets.keySet());
  }

  /**
   * Sorts the caller's list in place before storing it, so the list must be mutable. A set with
   * the same name is replaced.
   */
  public void putMIBSet(String name, List<String> modules) {
    Collections.sort(modules);
    mibSets.put(name, modules);
    refreshTree();
  }

  public int getNumSets() {
    return mibSets.size();
  }

  public synchronized void removeMIBModuleListener(MIBModuleListener l) {
    if ((listeners != null) && listeners.contains(l)) {
      ArrayList v = new ArrayList(listeners);
      v.remove(l);
      listeners = v;
    }
  }

  public synchronized void addMIBModuleListener(MIBModuleListener l) {
    ArrayList v = (listeners == null) ? new ArrayList() : new ArrayList(listeners);
    if (!v.contains(l)) {
      v.add(l);
      listeners = v;
    }
  }

  /**
   * The field is read once, so a listener added or removed during dispatch only affects later
   * events.
   */
  protected void fireModuleEvent(MIBModuleEvent event) {
    if (listeners != null) {
      List list = listeners;
      int cnt = list.size();
      for (Object o : list) {
        MIBModuleListener l = (MIBModuleListener) o;
        l.moduleEvent(event);
      }
    }
  }

  final void addMIBSet() {
    if (selectedPath == null) {
      return;
    }
    DefaultMutableTreeNode node = (DefaultMutableTreeNode) selectedPath.getLastPathComponent();
    if (node.getParent().equals(rootNode)) // user object selected is a MIB set
    {
      String mibSet = (String) node.getUserObject();
      Vector mods = (Vector) mibSets.get(mibSet);
      fireModuleEvent(new MIBModuleEvent(this, mods, 1));
    }
  }

  /**
   * Gives the viewport the panel's full new size, so the tree in the NORTH region fills the panel
   * instead of keeping its own preferred height.
   */
  public void setBounds(int x, int y, int width, int height) {
    scrollPane.getViewport().setPreferredSize(new Dimension(width, height));
    super.setBounds(x, y, width, height);
  }

  /**
   * This RepositoryListener callback, like readModule and deleteModule below, leaves the sets and
   * the tree unchanged; listModuleNames reports no names.
   */
  public void writeModule(RepositoryEvent event) {
    // ignore
  }

  public void readModule(RepositoryEvent event) {
    // ignore
  }

  public void deleteModule(RepositoryEvent event) {
    // ignore
  }

  public String[] listModuleNames() {
    return new String[0];
  }

  /**
   * Shows the export dialog for the selected set's modules, filled with the last export path from
   * config. On confirmation it stores the chosen path and starts a new ExportThread, so the export
   * does not run in this method.
   */
  final void exportMIBSet()
  {
    if (selectedPath == null) return;
    DefaultMutableTreeNode node = (DefaultMutableTreeNode)selectedPath.getLastPathComponent();
    if (!node.getParent().equals(rootNode)) // user object selected is mib module - ignore
    {
      return;
    }

    String mibSet = (String)node.getUserObject();
    Vector mods = (Vector) mibSets.get(mibSet);

    final ExportPanel expPanel = new ExportPanel(mods, 7);
    final StandardDialog dialog = new StandardDialog(frame, "Export From MIB Set", true,
                                                     true, true, expPanel)
    {
      protected void defaultAction(int btnIdx)
      {
        if (btnIdx == StandardDialog.BUTTON_OK)
        {
          // On OK only, the dialog's current height is written to CHECK_BOX_DIALOG_HEIGTH. Other
          // buttons change nothing here.
          CHECK_BOX_DIALOG_HEIGTH = this.getSize().height;
        }
      }

    };

    expPanel.setDialog(dialog);
    expPanel.setExportPath(config.get("mibexplorer.ExportPath", ""));
    dialog.setCenterPanel(expPanel);
    dialog.setLocationRelativeTo(this);
    dialog.setVisible(true);
    // Any result other than 0 counts as cancel and leaves the stored export path as it was.
    if (dialog.getResult() != 0)
    {
      return;
    }
    config.put("mibexplorer.ExportPath", expPanel.getExportPath());
    ExportThread thread = new ExportThread(frame, frame.getStatusBar(), config, this.repositoryManager,
                                           expPanel, frame.g(), "https://www.smidocs.example/DTD/SMI.DTD");
    thread.start();
  }

}
