/*
 * Shows named MIB sets, each a sorted list of MIB module names, as a two-level tree of set nodes
 * and module nodes under a hidden root, and lets the user create, edit, delete, export, load and
 * add them from a right-click menu. The in-memory map mibSets is the one source of the tree: each
 * change updates the map first and then rebuilds the tree model from it, keeping expanded set
 * nodes expanded. setConfig must be called before saving or exporting, because those read config.
 * Load and Add leave the tree as it is and notify registered MIBModuleListeners with a SET or ADD
 * event carrying the set's module list.
 */
package com.taldatec.explorer;

import com.taldatec.common.ExportPanel;
import com.taldatec.common.ExportThread;
import com.taldatec.common.ModulesSelectionDialog;
import com.taldatec.common.StandardDialog;
import com.taldatec.common.StringInputPanel;
import com.taldatec.mib.event.MIBModuleEvent;
import com.taldatec.mib.event.MIBModuleListener;
import com.taldatec.repository.RepositoryManager;
import com.taldatec.smiparser.ModuleInfo;
import com.taldatec.util.UserConfigFile;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.InputEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.List;
import java.util.TreeMap;
import java.util.Vector;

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

@SuppressWarnings({"FieldAccessedSynchronizedAndUnsynchronized", "CallToThreadDumpStack"})
public class MIBSetPanel extends JPanel
{
    private BorderLayout layout = new BorderLayout();
    private JScrollPane       scrollPane = new JScrollPane();
    private JTree               tree = new JTree();
  private JPopupMenu popupMenu = new JPopupMenu();
  // Path under the mouse when the popup menu was last opened; the menu actions work on this path
  // rather than on the tree's selection, and it is null when the menu was opened over empty space.
  private TreePath selectedPath = null;
  UserConfigFile config;
  // Maps each set name to its module names; as a TreeMap it yields keys, and so set nodes, in
  // natural String order, e.g. sets "core" and "ATM" are rebuilt as "ATM" then "core".
  private TreeMap<String, List<String>> mibSets = new TreeMap<>();
  private DefaultTreeModel      treeModel;
  private DefaultMutableTreeNode rootNode;
  MIBExplorerFrame explorerFrame;
  RepositoryManager repositoryManager;
  private JMenuItem newItem = new JMenuItem();
  private JMenuItem editItem = new JMenuItem();
  private JMenuItem deleteItem = new JMenuItem();
  private JMenuItem loadItem = new JMenuItem();
  // Registered MIBModuleListeners, replaced by a fresh copy on each add or remove so
  // fireModuleEvent can iterate a snapshot without locking; stays null until the first listener is
  // added.
  private transient Vector      listeners;
  private JMenuItem addItem = new JMenuItem();
  private JMenuItem exportItem = new JMenuItem();

  public MIBSetPanel()
  {
    this(null);
  }

  /**
   * Construct the panel
   */
  public MIBSetPanel(MIBExplorerFrame explorerFrame)
  {
    this.explorerFrame = explorerFrame;
    // Popup requests are checked on both press and release because platforms differ on which mouse
    // event is the popup trigger.
    tree.addMouseListener(new MouseAdapter()
    {
      @Override
      public final void mousePressed(MouseEvent e)
      {
        showPopupMenuNode(e);
      }


      @Override
      public final void mouseReleased(MouseEvent e)
      {
        showPopupMenuNode(e);
      }

    });
    // Setup errors are only printed, so construction continues and the tree is still initialised
    // below.
    try
    {
      this.setLayout(layout);
      newItem.setToolTipText("Create a new MIB set");
      newItem.setText("New...");
      newItem.addActionListener(new ActionListener()
      {

        @Override
        public final void actionPerformed(ActionEvent e)
        {
          newMIBSet();
        }

      });
      editItem.setText("Edit...");
      editItem.addActionListener(new ActionListener()
      {

        @Override
        public final void actionPerformed(ActionEvent e)
        {
          editMIBSet();
        }

      });
      deleteItem.setText("Delete");
      deleteItem.addActionListener(new ActionListener()
      {

        @Override
        public final void actionPerformed(ActionEvent e)
        {
          deleteMIBSet();
        }

      });
      loadItem.setToolTipText("Load selected MIB set into MIB tree");
      loadItem.setText("Load");
      loadItem.addActionListener(new ActionListener()
      {

        @Override
        public final void actionPerformed(ActionEvent e)
        {
          loadMIBSet();
        }

      });
      addItem.setToolTipText("Add MIBs of selected MIB set to MIB tree");
      addItem.setText("Add");
      addItem.addActionListener(new ActionListener()
      {

        @Override
        public final void actionPerformed(ActionEvent e)
        {
          addModulesToTree();
        }

      });
      exportItem.setText("Export...");
      exportItem.addActionListener(new ActionListener()
      {

        @Override
        public final void actionPerformed(ActionEvent e)
        {
          exportMIBSet();
        }

      });
      add(scrollPane, BorderLayout.NORTH);
      scrollPane.getViewport().add(tree, null);
      popupMenu.add(newItem);
      popupMenu.add(editItem);
      popupMenu.add(deleteItem);
      popupMenu.addSeparator();
      popupMenu.add(exportItem);
      popupMenu.addSeparator();
      popupMenu.add(loadItem);
      popupMenu.add(addItem);
      // Hiding the root makes the set nodes appear as the top-level entries, and root handles keep
      // them expandable.
      tree.setRootVisible(false);
      tree.setShowsRootHandles(true);
      tree.setExpandsSelectedPaths(true);
    }
    catch (Exception ex)
    {
      ex.printStackTrace();
    }
    // Builds an empty tree at first, since mibSets has no entries until setConfig loads them.
    this.rebuildTree();
  }

  public void setRepositoryManager(RepositoryManager repMan)
  {
    repositoryManager = repMan;
  }

  public void setConfig(UserConfigFile newConfig)
  {
    // Replacing the configuration reloads all sets from it at once, discarding unsaved in-memory
    // changes.
    config = newConfig;
    loadMIBSets();
  }

  /**
   * Stores the current list of MIB sets in the configuration file.
   */
  public void saveMIBSets()
  {
    // Before writing, the module key of every set name stored last time is overwritten with null,
    // so a set deleted since then does not keep its old module list beside the new name list.
    Vector array = config.getArray("mibexplorer.MIBSets");
    for (String o : (Iterable<String>) array)
    {
      config.put("mibexplorer.MIBSet_" + o, null);
    }
    // The name list is written in the map's sorted order, then one module array per set under
    // mibexplorer.MIBSet_ followed by the set name.
    ArrayList<String> l = new ArrayList<>(mibSets.keySet());
    config.putArray("mibexplorer.MIBSets", l);
    for (String key : mibSets.keySet())
    {
      List modules = mibSets.get(key);
      config.putArray("mibexplorer.MIBSet_" + key, modules);
    }
  }

  /**
   * Loads and returns the MIB sets in a config file.
   * @param config the config file
   * @return a map of MIB set name keys associated with a (sorted) list of MIB modules.
   */
  public static TreeMap<String, List<String>> loadMIBSets(UserConfigFile config)
  {
    // Reads the name list, then for each name its module array, sorted in place; e.g. names [B, A]
    // with A's modules [Y, X] give {A=[X, Y], B=...}. A name listed twice ends up as one map
    // entry.
    List<String> array = config.getArray("mibexplorer.MIBSets");
    TreeMap<String, List<String>> map = new TreeMap<>();
    for (String s : array)
    {
      Vector modules = config.getArray("mibexplorer.MIBSet_" + s);
      Collections.sort(modules);
      map.put(s, modules);
    }
    return map;
  }

  /**
  * Loads the MIB sets.
  */
  public void loadMIBSets()
  {
    // Replaces the whole map, so earlier in-memory edits are dropped, and redraws the tree.
    mibSets = loadMIBSets(config);
    rebuildTree();
  }


  private void resetTreeModel()
  {
    // Detaches the old children and installs a new root and model, so the tree starts from
    // nothing; replacing the model loses all expansion state, which is why callers record expanded
    // sets first.
    if (rootNode != null)
    {
      rootNode.removeAllChildren();
    }
    rootNode = new DefaultMutableTreeNode("root");
    treeModel = new DefaultTreeModel(rootNode, false);
    tree.setModel(treeModel);
    tree.treeDidChange();
  }

  private void rebuildTree()
  {
    resetTreeModel();
    for (String mibSetName : mibSets.keySet())
    {
      DefaultMutableTreeNode setNode = new DefaultMutableTreeNode(mibSetName);
      treeModel.insertNodeInto(setNode, rootNode, rootNode.getChildCount());
      // A set whose list is missing gets an empty list stored in the map, so later getMIBSet calls
      // see an empty list instead of null.
      List modules = mibSets.computeIfAbsent(mibSetName, k -> new ArrayList<>(1));
      for (Object module : modules)
      {
        String moduleName = (String) module;
        DefaultMutableTreeNode mibNode = new DefaultMutableTreeNode(moduleName);
        treeModel.insertNodeInto(mibNode, setNode, setNode.getChildCount());
      }
    }
    // The hidden root must be expanded, or none of the set nodes would be shown.
    tree.expandPath(new TreePath(rootNode.getPath()));
  }

  public UserConfigFile getConfig()
  {
    return config;
  }

  public void showPopupMenuNode(MouseEvent e)
  {
    TreePath selPath = tree.getPathForLocation(e.getX(), e.getY());
    // Only a platform popup trigger, or a click with the meta modifier alone, opens the menu; any
    // other click leaves selectedPath unchanged.
    if ((e.isPopupTrigger())||(e.getModifiersEx() == InputEvent.META_DOWN_MASK))
    {
      selectedPath = selPath;
      // With no node under the mouse the menu still opens so New is usable, and the item states
      // from the previous popup are kept.
      if (selectedPath != null)
      {
        DefaultMutableTreeNode selectedNode =
          (DefaultMutableTreeNode) selectedPath.getLastPathComponent();
        // Only a node whose parent is the hidden root is a set node; module nodes and the root
        // itself get Edit, Delete and Load disabled. Add and Export are not toggled here and check
        // the selection in their own handlers.
        TreeNode pn = selectedNode.getParent();
        if (pn == null)
        {
          editItem.setEnabled(false);
          deleteItem.setEnabled(false);
          loadItem.setEnabled(false);
        }
        else
        {
          editItem.setEnabled(pn.equals(rootNode));
          deleteItem.setEnabled(pn.equals(rootNode));
          loadItem.setEnabled(pn.equals(rootNode));
        }
      }
      popupMenu.show(e.getComponent(), e.getX(), e.getY());
    }
  }

  final void newMIBSet()
  {
    // Loops until a unique non-empty name is added or the user cancels, prefilling the name
    // entered in the previous round.
    final boolean[] done = {false};
    String name = "";
    while (!done[0])
    {
      StandardDialog dlg = new StandardDialog(explorerFrame, "New MIB Set", true);
      StringInputPanel sip = new StringInputPanel("MIB Set Name:", name);
      dlg.setCenterPanel(sip);
      dlg.setLocationRelativeTo(explorerFrame);
      dlg.setVisible(true);
      // Cancelling or closing the name dialog leaves the sets unchanged.
      if (dlg.getResult() != StandardDialog.BUTTON_OK)
      {
        return;
      }
      name = sip.getTextValue();
      if (name.length() == 0)
      {
        String[] msg = new String[2];
        msg[0] = "The MIB set name entered is invalid.";
        msg[1] = "Please enter different name or press <Cancel>!";
        // Only the Cancel button ends the loop; OK, or closing the message box (CLOSED_OPTION),
        // asks for a name again.
        done[0] = (JOptionPane.showConfirmDialog(explorerFrame, msg,
                                              "Invalid MIB Set Name",
                                              JOptionPane.OK_CANCEL_OPTION,
                                              JOptionPane.ERROR_MESSAGE) ==
          JOptionPane.CANCEL_OPTION);
      }
      else if (mibSets.get(name) != null)
      {
        String[] msg = new String[2];
        msg[0] = "The entered MIB set already exists.";
        msg[1] = "Please enter different name or press <Cancel>!";
        done[0] = (JOptionPane.showConfirmDialog(explorerFrame, msg,
                                              "Duplicate MIB Set",
                                              JOptionPane.OK_CANCEL_OPTION,
                                              JOptionPane.ERROR_MESSAGE) ==
          JOptionPane.CANCEL_OPTION);
      }
      else
      {
        // The new set starts empty; expanded sets are recorded before the rebuild and re-expanded
        // after it, then the new set node is selected.
        mibSets.put(name, new Vector<>(5));
        Vector expanded = this.getExpandedMIBSets();
        rebuildTree();
        this.expandUserObjects(expanded.elements());
        this.selectMIBSet(name);
        done[0] = true;
      }
    }
  }

  public void selectMIBSet(String setName)
  {
    // Searches only the set nodes directly under the root and selects and scrolls to the first
    // whose name equals setName; an unknown name does nothing.
    Enumeration enumeration = rootNode.children();
    while (enumeration.hasMoreElements())
    {
      DefaultMutableTreeNode node = (DefaultMutableTreeNode) enumeration.nextElement();
      if (node.getUserObject().equals(setName))
      {
        TreePath path = new TreePath(node.getPath());
        tree.setSelectionPath(path);
        tree.scrollPathToVisible(path);
        return;
      }
    }
  }

  public void selectMIB(String mibSet, String module)
  {
    // Finds the set node named mibSet, then its module child; the selection changes only when both
    // match.
    Enumeration enumeration = rootNode.children();
    while (enumeration.hasMoreElements())
    {
      DefaultMutableTreeNode node = (DefaultMutableTreeNode) enumeration.nextElement();
      if (node.getUserObject().equals(mibSet))
      {
        Enumeration children = node.children();
        while (children.hasMoreElements())
        {
          DefaultMutableTreeNode childNode = (DefaultMutableTreeNode) children.nextElement();
          if (childNode.getUserObject().equals(module))
          {
            TreePath path = new TreePath(childNode.getPath());
            tree.setSelectionPath(path);
            tree.scrollPathToVisible(path);
            return;
          }
        }

      }
    }
  }

  // Collects the names of expanded set nodes rather than the nodes, since a rebuild discards the
  // nodes and expandUserObject matches names in the new model.
  private Vector getExpandedMIBSets()
  {
    Vector expanded = new Vector<>(10, 10);
    Enumeration enumeration = rootNode.children();
    while (enumeration.hasMoreElements())
    {
      DefaultMutableTreeNode node = (DefaultMutableTreeNode) enumeration.nextElement();
      if (tree.isExpanded(new TreePath(node.getPath())))
      {
        expanded.addElement(node.getUserObject());
      }
    }
    return expanded;
  }

  public void expandUserObjects(Enumeration e)
  {
    while (e.hasMoreElements())
    {
      expandUserObject(e.nextElement());
    }
  }

  // Expands every set node whose user object equals obj; module nodes are not searched.
  public void expandUserObject(Object obj)
  {
    Enumeration enumeration = rootNode.children();
    while (enumeration.hasMoreElements())
    {
      DefaultMutableTreeNode node = (DefaultMutableTreeNode) enumeration.nextElement();
      Object o = node.getUserObject();
      if (o.equals(obj))
      {
        tree.expandPath(new TreePath(node.getPath()));
      }
    }
  }

  final void editMIBSet()
  {
    if (selectedPath != null)
    {
      DefaultMutableTreeNode selectedNode =
        (DefaultMutableTreeNode) selectedPath.getLastPathComponent();
      TreeNode pn = selectedNode.getParent();
      // Editing applies only to set nodes; for a module node nothing happens.
      if (pn.equals(rootNode))
      {
        String mibSetName = (String) selectedNode.getUserObject();
        Vector modules = (Vector) mibSets.get(mibSetName);
        if (modules == null)
        {
          return;
        }
        try
        {
          // All modules known to the repository are offered, with the set's current modules passed
          // as a name-to-name table that marks them as preselected; this requires
          // setRepositoryManager to have been called.
          ModuleInfo[] modArray = repositoryManager.getModuleInfos();
          Hashtable selectedModules = new Hashtable();
          for (Object module : modules)
          {
            String name = (String) module;
            selectedModules.put(name, name);
          }
          ModulesSelectionDialog msd =
            new ModulesSelectionDialog(modArray, selectedModules, explorerFrame,
                                       "Select MIBs", true);
          msd.setModuleTitle("MIB Set");
          msd.setLocationRelativeTo(explorerFrame);
          msd.setVisible(true);
          modules = msd.getModules();
          // A null result means the dialog produced no selection, and the set stays unchanged.
          if (modules == null)
          {
            return;
          }
          // The chosen list is sorted, replaces the old one, and the tree is redrawn with
          // expansion kept.
          Collections.sort(modules);
          mibSets.put(mibSetName, modules);
          refreshTree();
        }
        catch (IOException ex)
        {
          // A failure to read the module infos is only printed and leaves the set unchanged.
          ex.printStackTrace();
        }
      }
    }
  }

  private void refreshTree()
  {
    // Rebuilds the tree from mibSets while keeping the same set nodes expanded, matched by name.
    Vector expanded = getExpandedMIBSets();
    rebuildTree();
    expandUserObjects(expanded.elements());
  }

  final void deleteMIBSet()
  {
    if (selectedPath != null)
    {
      DefaultMutableTreeNode selectedNode =
        (DefaultMutableTreeNode) selectedPath.getLastPathComponent();
      TreeNode pn = selectedNode.getParent();
      if (pn.equals(rootNode))
      {
        String key = (String) selectedNode.getUserObject();
        // Only the in-memory map changes; the configuration keeps the set until saveMIBSets runs.
        mibSets.remove(key);
        refreshTree();
      }
    }
  }

  final void loadMIBSet()
  {
    if (selectedPath != null)
    {
      DefaultMutableTreeNode selectedNode =
        (DefaultMutableTreeNode) selectedPath.getLastPathComponent();
      TreeNode pn = selectedNode.getParent();
      if (pn.equals(rootNode))
      {
        String key = (String) selectedNode.getUserObject();
        Vector modules = (Vector) mibSets.get(key);
        // Sends the set's module list with the SET event type, whereas addModulesToTree sends the
        // same list with ADD.
        fireModuleEvent(new MIBModuleEvent(this, modules, MIBModuleEvent.SET));
      }
    }
  }

  public void setMIBSet(String name)
  {
    // Fires the same SET event by name without needing a tree selection; an unknown name fires
    // nothing.
    Vector modules = (Vector) mibSets.get(name);
    if (modules != null)
    {
      fireModuleEvent(new MIBModuleEvent(this, modules, MIBModuleEvent.SET));
    }
  }

  public List<String> getMIBSet(String setName)
  {
    // Returns the stored list itself, so caller changes reach the map but not the tree until it is
    // rebuilt; null for an unknown name.
    return mibSets.get(setName);
  }

  public List<String> getMIBSetNames()
  {
    // A copy of the names in sorted order, which callers may change freely.
    return new ArrayList<>(mibSets.keySet());
  }

  public void putMIBSet(String name, List<String> modules)
  {
    // Sorts the caller's list in place before storing it, replacing any set of the same name.
    Collections.sort(modules);
    mibSets.put(name, modules);
    refreshTree();
  }

  public int getNumSets()
  {
    return mibSets.size();
  }

  public synchronized void removeMIBModuleListener(MIBModuleListener l)
  {
    // Removal works on a clone so a dispatch already iterating the old Vector is undisturbed; an
    // unregistered listener leaves the list as is.
    if (listeners != null && listeners.contains(l))
    {
      Vector v = (Vector) listeners.clone();
      v.removeElement(l);
      listeners = v;
    }
  }

  public synchronized void addMIBModuleListener(MIBModuleListener l)
  {
    // Duplicates are ignored; the field is swapped to the enlarged copy only when the listener is
    // new.
    Vector v = listeners == null ? new Vector(2) : (Vector) listeners.clone();
    if (!v.contains(l))
    {
      v.addElement(l);
      listeners = v;
    }
  }

  @SuppressWarnings({"ForLoopReplaceableByForEach"})
  protected void fireModuleEvent(MIBModuleEvent evt)
  {
    if (listeners == null)
    {
      return;
    }
    else
    {
      // Reads the field once, so listeners added or removed during dispatch do not affect this
      // round; listeners are called in registration order.
      Vector currentListeners = listeners;
      for (int i = 0; i < currentListeners.size(); i++)
      {
          MIBModuleListener l = (MIBModuleListener) currentListeners.elementAt(i);
          l.moduleEvent(evt);
      }
    }
  }

  final void addModulesToTree()
  {
    if (selectedPath != null)
    {
      DefaultMutableTreeNode selectedNode =
        (DefaultMutableTreeNode) selectedPath.getLastPathComponent();
      TreeNode pn = selectedNode.getParent();
      if (pn.equals(rootNode))
      {
        String key = (String) selectedNode.getUserObject();
        Vector modules = (Vector) mibSets.get(key);
        // Acts only when the popup was opened over a set node, like loadMIBSet, but sends ADD.
        fireModuleEvent(new MIBModuleEvent(this, modules, MIBModuleEvent.ADD));
      }
    }
  }

  @Override
  public void setBounds(int x, int y, int width, int height)
  {
    // The scroll pane sits in the NORTH region, which uses its preferred height, so setting the
    // viewport's preferred size to the panel's size lets the tree fill the panel.
    scrollPane.getViewport().setPreferredSize(new Dimension(width, height));
    super.setBounds(x, y, width, height);
  }

  /**
   * Exports the selected MIB set.
   */
  final void exportMIBSet()
  {
    if (selectedPath != null)
    {
      DefaultMutableTreeNode selectedNode =
        (DefaultMutableTreeNode) selectedPath.getLastPathComponent();
      TreeNode pn = selectedNode.getParent();
      if (pn.equals(rootNode))
      {
        String mibSetName = (String) selectedNode.getUserObject();
        Vector modules = (Vector) mibSets.get(mibSetName);
        ExportPanel ep = new ExportPanel(modules, 7);
        StandardDialog dlg =
          new StandardDialog(explorerFrame, "Export From MIB Set", true, true, true)
        {
          @Override
          public final boolean apply()
          {
            // Apply exports at once when the path is a directory, calling run() directly so the
            // export runs on the calling thread, and returns false in every case.
            if (ok())
            {
              ExportThread et =
                      new ExportThread(explorerFrame, explorerFrame.getStatusBar(),
                                       config, repositoryManager, ep,
                                       explorerFrame.getLicenseTitle(),
                                       "https://schemas.example/DTD/SMI-XML-DTD.txt");
              et.run();
            }
            return false;
          }


          @Override
          public final boolean ok()
          {
            // Accepts the entry only if it names an existing directory; otherwise shows an error
            // and returns false.
            File exportPath = new File(ep.getExportPath());
            if (exportPath.isDirectory())
            {
              return true;
            }
            else
            {
              String[] msg = new String[2];
              msg[0] = "The specified path '"+ep.getExportPath()+"'";
              msg[1] = "is not a directory!";
              JOptionPane.showMessageDialog(explorerFrame, msg, "Invalid Export Directory",
                                            JOptionPane.ERROR_MESSAGE);
              return false;
            }
          }

        };
        ep.setDialog(dlg);
        // The last used export directory is prefilled from the configuration, empty if none was
        // saved.
        ep.setExportPath(config.get("mibexplorer.ExportPath", ""));
        dlg.setCenterPanel(ep);
        dlg.setLocationRelativeTo(this);
        dlg.setVisible(true);
        // Only on OK is the directory saved back to the configuration and the export launched,
        // here with start() rather than run().
        if (dlg.getResult() == StandardDialog.BUTTON_OK)
        {
          config.put("mibexplorer.ExportPath", ep.getExportPath());

          ExportThread et =
            new ExportThread(explorerFrame, explorerFrame.getStatusBar(),
                             config, repositoryManager, ep,
                             explorerFrame.getLicenseTitle(),
                             "http://www.smi-schemas.example/DTD/SMI.DTD");
          et.start();
        }
      }
    }
  }

}
