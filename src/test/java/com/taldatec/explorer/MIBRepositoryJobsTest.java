/*
 * Compiles the SNMPv2 and IF-MIB modules once into a shared repository manager and MIB repository.
 * It then drives the explorer's tree building, MIB set saving and reloading, repository search,
 * duplicate OID panel and SMI export against that data. Several helpers copy the frame's own glue
 * code so that the panels can be run without the frame. The tests only read the shared
 * mibRepository; the duplicate OID test works on a clone. Each test creates its own folders under
 * the class-wide temporary folder.
 */
package com.taldatec.explorer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.objectspace.jgl.OrderedMapIterator;
import com.objectspace.jgl.Pair;
import com.klg.jclass.table.JCTable;
import com.klg.jclass.table.data.JCVectorDataSource;
import com.taldatec.common.AliasMIBObjectsPanel;
import com.taldatec.common.ExportPanel;
import com.taldatec.common.ExportThread;
import com.taldatec.common.SearchMIBRepository;
import com.taldatec.common.SearchPanel;
import com.taldatec.mib.MIBObject;
import com.taldatec.mib.MIBRepository;
import com.taldatec.mib.ObjectID;
import com.taldatec.repository.DefaultRepositoryManager;
import com.taldatec.util.Regex;
import com.taldatec.util.UserConfigFile;
import com.talvador.smi.CompilationResult;
import com.talvador.smi.SmiCompiler;
import com.talvador.smibridge.SmiManagerBridge;
import com.talvador.smibridge.StandardMibs;

import java.awt.datatransfer.DataFlavor;
import java.io.File;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Enumeration;
import java.util.List;
import java.util.TreeMap;
import java.util.Vector;

import javax.swing.JLabel;
import javax.swing.JTree;
import javax.swing.SwingUtilities;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeModel;

import org.junit.BeforeClass;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * The MIB tree, MIB sets and the repository search, on SNMPv2-MIB and IF-MIB compiled and loaded
 * through the SmiManagerBridge as the frame compiles them. Where the frame joins the parts, its
 * lines are copied here.
 */
public class MIBRepositoryJobsTest {

  /**
   * One temporary folder serves the whole class. Each newFolder or newFile call therefore needs a
   * name not used before, which is why every test picks its own folder name.
   */
  @ClassRule
  public static TemporaryFolder folder = new TemporaryFolder();

  /**
   * Filled once by compileModules and read by every test; it holds the compiled modules that the
   * search and export tests look up by name.
   */
  private static DefaultRepositoryManager repositoryManager;
  /**
   * Loaded by the same compile call that stores the modules. Tests must not add modules to it,
   * because later tests expect only these six.
   */
  private static MIBRepository mibRepository;

  /**
   * Runs before any test. The modules are listed so that each one comes after the modules it
   * imports, and the directory comes from the mibs.dir system property, defaulting to target/mibs.
   * storeIntoRepositoryAndLoad both stores the modules in repositoryManager and loads them into
   * mibRepository.
   */
  @BeforeClass
  public static void compileModules() throws Exception {
    File mibs = new File(System.getProperty("mibs.dir", "target/mibs"));
    List<File> files = new ArrayList<File>();
    for (String name : new String[] { "SNMPv2-SMI", "SNMPv2-TC", "SNMPv2-CONF", "SNMPv2-MIB",
                                      "IANAifType-MIB", "IF-MIB" }) {
      files.add(new File(mibs, name + ".mib"));
    }
    repositoryManager = new DefaultRepositoryManager();
    repositoryManager.open(folder.newFolder("repository"));
    mibRepository = new MIBRepository(true);
    new SmiManagerBridge(repositoryManager, mibRepository)
        .compile(files.toArray(new File[0]), null, SmiCompiler.TargetMode.storeIntoRepositoryAndLoad,
                 SmiCompiler.OverwriteMode.overwriteAlways, SmiCompiler.Strictness.standard);
  }

  // MIBExplorerFrame.buildTree and addObjectNodes: the objects part of the tree
  private static DefaultTreeModel treeModel;

  /**
   * Rebuilds treeModel from scratch on every call, so the renderer test uses the model of the last
   * build. The iterator from find(ObjectID "0") is walked in OID order, and only objects whose OID
   * has one arc become top-level nodes. Each of those brings its whole subtree through
   * addObjectNodes.
   */
  private static DefaultMutableTreeNode buildObjectsNode(MIBRepository mibRepository) throws Exception {
    DefaultMutableTreeNode rootNode = new DefaultMutableTreeNode("root");
    treeModel = new DefaultTreeModel(rootNode, false);
    DefaultMutableTreeNode objectsNode = new DefaultMutableTreeNode(new String("Objects"));
    treeModel.insertNodeInto(objectsNode, rootNode, rootNode.getChildCount());
    OrderedMapIterator e = mibRepository.find(new ObjectID("0"));
    while (e.hasMoreElements()) {
      MIBObject mibObject = (MIBObject) ((Pair) e.nextElement()).second;
      if (mibObject.getOid().size() == 1) {
        DefaultMutableTreeNode node = new DefaultMutableTreeNode(mibObject);
        treeModel.insertNodeInto(node, objectsNode, objectsNode.getChildCount());
        addObjectNodes(mibRepository, node, mibRepository.getChildren(mibObject));
        // Restarts the iteration at nextPeer of the top-level OID. For iso (1) the walk continues
        // at 2, so the subtree just added is not visited entry by entry.
        e = mibRepository.find(mibObject.getOid().nextPeer());
      }
    }
    return objectsNode;
  }

  /**
   * Inserts the children at indexes 0, 1, 2… in the order getChildren returns them, then recurses
   * depth first. An empty vector ends the recursion, so leaves get no children.
   */
  private static void addObjectNodes(MIBRepository mibRepository, DefaultMutableTreeNode superNode, Vector v) {
    int i = 0;
    Enumeration e = v.elements();
    while (e.hasMoreElements()) {
      MIBObject mibObject = (MIBObject) e.nextElement();
      DefaultMutableTreeNode node = new DefaultMutableTreeNode(mibObject);
      treeModel.insertNodeInto(node, superNode, i);
      addObjectNodes(mibRepository, node, mibRepository.getChildren(mibObject));
      i++;
    }
  }

  /**
   * Linear search by object name that returns the first match. When no child has the name it
   * throws an AssertionError, so a missing node fails the test with both names in the message.
   */
  private static DefaultMutableTreeNode child(DefaultMutableTreeNode parent, String name) {
    for (Enumeration e = parent.children(); e.hasMoreElements(); ) {
      DefaultMutableTreeNode node = (DefaultMutableTreeNode) e.nextElement();
      if (((MIBObject) node.getUserObject()).getName().equals(name)) {
        return node;
      }
    }
    throw new AssertionError(name + " is not below " + parent);
  }

  /**
   * Follows the names one level at a time from the given node. Each step must exist, or child
   * throws.
   */
  private static DefaultMutableTreeNode path(DefaultMutableTreeNode node, String... names) {
    for (String name : names) {
      node = child(node, name);
    }
    return node;
  }

  /**
   * Checks that sysDescr sits at its standard OID below mib-2 and that ifEntry's columns appear in
   * definition order. It then checks the renderer label and tooltip and the drag text for that
   * node.
   */
  @Test
  public void treeHoldsObjectsInPlaceWithRendererAndDrag() throws Exception {
    DefaultMutableTreeNode objects = buildObjectsNode(mibRepository);
    DefaultMutableTreeNode mib2 = path(objects, "iso", "org", "dod", "internet", "mgmt", "mib-2");
    DefaultMutableTreeNode sysDescr = path(mib2, "system", "sysDescr");
    assertEquals("1.3.6.1.2.1.1.1", ((MIBObject) sysDescr.getUserObject()).getOid().toString());
    DefaultMutableTreeNode ifEntry = path(mib2, "interfaces", "ifTable", "ifEntry");
    List<String> columns = new ArrayList<String>();
    for (Enumeration e = ifEntry.children(); e.hasMoreElements(); ) {
      columns.add(((MIBObject) ((DefaultMutableTreeNode) e.nextElement()).getUserObject()).getName());
    }
    assertEquals(Arrays.asList("ifIndex", "ifDescr", "ifType"), columns.subList(0, 3));
    // ifEntry in IF-MIB defines 22 columns, from ifIndex to ifSpecific.
    assertEquals(22, columns.size());
    // the frame's renderer and drag source on that node
    ExplorerTreeCellRenderer renderer =
        new ExplorerTreeCellRenderer(mibRepository, new TreeMap<ObjectID, String>());
    // The flags are selected false, expanded false, leaf true, row 0 and hasFocus false, as in the
    // TreeCellRenderer signature.
    JLabel label = (JLabel) renderer.getTreeCellRendererComponent(new JTree(treeModel), sysDescr,
                                                                 false, false, true, 0, false);
    assertEquals("sysDescr", label.getText());
    assertEquals("1.3.6.1.2.1.1.1", label.getToolTipText());
    assertEquals("1.3.6.1.2.1.1.1",
                 new DraggableTreeNode(sysDescr).getTransferData(DataFlavor.stringFlavor));
  }

  /**
   * Saves the loaded modules as set "core" into a config file, then reads it back with new objects
   * as on a next start. The module listener stands in for the frame and fills an empty repository.
   */
  @Test
  public void savedMIBSetLoadsItsModulesBack() throws Exception {
    UserConfigFile config = new UserConfigFile();
    config.setConfigFile(folder.newFile("mxp.cf").getPath());
    MIBSetPanel setPanel = new MIBSetPanel(null);
    setPanel.setRepositoryManager(repositoryManager);
    setPanel.setConfig(config);
    // MIBExplorerFrame.saveMIBSet, then the frame's close saves the sets into the config file
    setPanel.putMIBSet("core", mibRepository.getModuleNames());
    // The sets must be put into the config before write, or the file written below lacks them.
    setPanel.saveMIBSets();
    config.write();

    // next start: a fresh config, set panel and an empty repository
    UserConfigFile config2 = new UserConfigFile();
    config2.setConfigFile(config.getConfigFile().getPath());
    config2.read(false);
    final MIBSetPanel setPanel2 = new MIBSetPanel(null);
    setPanel2.setRepositoryManager(repositoryManager);
    setPanel2.setConfig(config2);
    final MIBRepository repository = new MIBRepository(true);
    // Runs for the set chosen in setMIBSet. For the empty repository here, oldModuleNames is
    // empty, so nothing is removed, and all six modules of "core" are loaded.
    setPanel2.addMIBModuleListener(event -> {
      // MIBExplorerFrame.moduleEvent (case 3) and the ModuleReloadTask of its loadMIBs
      Vector changedModules = new Vector(event.getModules());
      Vector oldModuleNames = repository.getModuleNames();
      // Leaves only the loaded modules that the event does not name; those are removed.
      oldModuleNames.removeAll(changedModules);
      Enumeration en = oldModuleNames.elements();
      while (en.hasMoreElements()) {
        repository.removeModule((String) en.nextElement());
      }
      // Reduces changedModules to the modules not loaded yet, so already present modules are not
      // loaded twice.
      changedModules.removeAll(repository.getModuleNames());
      try {
        for (Object name : changedModules) {
          MIBObject[] mibObject = repositoryManager.getObjects((String) name);
          MIBObject[] importObjects = repositoryManager.getImportedObjects((String) name);
          if (repository.getModule((String) name) != null)
            repository.removeModule((String) name);
          for (int i = 0; i < mibObject.length; i++) {
            repository.addObject(mibObject[i]);
          }
          for (int i = 0; i < importObjects.length; i++) {
            // Imported objects are added as well, so that objects a module takes from other
            // modules are present in the repository.
            repository.addObject(importObjects[i]);
          }
        }
      }
      catch (Exception ex) {
        // The listener cannot throw checked exceptions, so any failure is turned into a test
        // failure.
        throw new AssertionError(ex);
      }
      // Called once after all modules are added, not per object.
      repository.structureChanged();
    });
    assertEquals(Arrays.asList("core"), setPanel2.getMIBSetNames());
    Vector<String> saved = new Vector<String>(mibRepository.getModuleNames());
    // getMIBSet is compared with the sorted module names, so the set must come back sorted.
    java.util.Collections.sort(saved);
    assertEquals(saved, setPanel2.getMIBSet("core"));
    // The assertions below need the listener to have finished by the time this call returns.
    setPanel2.setMIBSet("core");
    assertNotNull(repository.getObject("IF-MIB", "ifDescr"));
    assertNotNull(repository.getObject("SNMPv2-MIB", "sysDescr"));
    // Fails through child's AssertionError unless the reloaded repository yields the full path
    // down to ifDescr.
    path(buildObjectsNode(repository), "iso", "org", "dod", "internet", "mgmt", "mib-2",
         "interfaces", "ifTable", "ifEntry", "ifDescr");
  }

  // MIBExplorerFrame.searchRepository: the search panel as the frame sets it up, its expression
  // turned into the regex, the search run, and the frame's "Load Selected" reading the results
  private static List<String> search(String expr, int searchConfig, boolean ignoreCase) throws Exception {
    // The config holds the keys the frame stores, so the panel is set up from them exactly as in
    // the frame.
    UserConfigFile config = new UserConfigFile();
    config.put("mibexplorer.SearchOptions", "" + searchConfig);
    config.put("mibexplorer.SearchModifier", "" + ignoreCase);
    config.putArray("mibexplorer.SearchExpression", Arrays.asList(expr));
    SearchPanel searchPanel = new SearchPanel();
    searchPanel.setSearchCategories(new String[] { "Object IDs", "Object Names", "Descriptions", "Instances"});
    searchPanel.setSearchConfig(Integer.parseInt(config.get("mibexplorer.SearchOptions", "0")));
    searchPanel.setIgnoreCase(Boolean.parseBoolean(config.get("mibexplorer.SearchModifier", "false")));
    searchPanel.setSearchExpressions(config.getArray("mibexplorer.SearchExpression"));
    Regex regex = new Regex();
    expr = searchPanel.getSearchExpression();
    String moduleName = null;
    // The test is > 0 rather than >= 0, so a leading colon is not taken as an empty module name.
    // For example, "IF-MIB:Descr$" gives the module "IF-MIB" and the expression "Descr$".
    if (expr.indexOf(':') > 0) {
      moduleName = expr.substring(0, expr.indexOf(':'));
      expr = expr.substring(expr.indexOf(':') + 1);
    }
    if (searchPanel.isIgnoreCase()) {
      // Case is ignored through an inline flag at the front of the expression rather than through
      // a compile option.
      expr = "(?i)" + expr;
    }
    // A malformed expression makes compile throw the ParseException that
    // malformedExpressionIsReportedAsTheFrameCatchesIt expects.
    regex.compile(expr);
    SearchMIBRepository search = new SearchMIBRepository(null, repositoryManager, regex, searchPanel, moduleName);
    // run is called on the test thread and returns when the search is done. The empty
    // invokeAndWait then lets any work run queued on the event thread finish before the table is
    // read.
    search.run();
    SwingUtilities.invokeAndWait(() -> { });
    JCTable table = null;
    // Keeps the last JCTable among the direct children; if there is none, table stays null.
    for (java.awt.Component c : search.getComponents()) {
      if (c instanceof JCTable) {
        table = (JCTable) c;
      }
    }
    // Selects rows 0 to getNumRows() - 1, so getSelectedObjects returns every hit.
    table.setRowSelection(0, table.getNumRows() - 1);
    List<String> found = new ArrayList<String>();
    TreeMap selected = search.getSelectedObjects();
    for (Object o : selected.keySet()) {
      // Each hit becomes name@module, for example "ifDescr@IF-MIB", using the map value stored for
      // the object.
      found.add(((MIBObject) o).getName() + "@" + selected.get(o));
    }
    return found;
  }

  @Test
  public void searchFindsObjectByNameAndByDescription() throws Exception {
    // The anchors keep names that only contain ifDescr, or end in it, out of the result.
    assertEquals(Arrays.asList("ifDescr@IF-MIB"), search("^ifDescr$", 2, false));
    // descriptions only, case ignored: ifDescr's description speaks of "the name of the manufacturer"
    List<String> found = search("NAME OF THE\\s+MANUFACTURER", 3, true);
    assertTrue(found.toString(), found.contains("ifDescr@IF-MIB"));
    assertFalse(found.toString(), found.contains("ifIndex@IF-MIB"));
    // The same expression without ignoring case finds nothing, because the description text is in
    // lower case.
    assertTrue(search("NAME OF THE\\s+MANUFACTURER", 3, false).isEmpty());
  }

  @Test
  public void moduleQualifiedSearchKeepsToThatModule() throws Exception {
    // "Descr$" alone would also match sysDescr of SNMPv2-MIB; the module prefix limits the hits to
    // IF-MIB.
    assertEquals(Arrays.asList("ifDescr@IF-MIB"), search("IF-MIB:Descr$", 2, false));
  }

  @Test(expected = ParseException.class)
  public void malformedExpressionIsReportedAsTheFrameCatchesIt() throws Exception {
    // The unclosed parenthesis makes the expression fail to compile.
    search("ifDescr(", 2, false);
  }

  @Test
  public void duplicateOidsListsObjectsOfBothModules() throws Exception {
    // RFC1213-MIB loaded besides IF-MIB, then the frame's "Duplicate OIDs..." panel
    MIBRepository repository = (MIBRepository) mibRepository.clone();
    DefaultRepositoryManager rfc = new DefaultRepositoryManager();
    rfc.open(folder.newFolder("rfc1213"));
    StandardMibs.compile(rfc, repository, "RFC1155-SMI", "RFC-1212", "RFC1213-MIB");
    // Component 1 of the panel is taken as its table.
    JCTable table = (JCTable) new AliasMIBObjectsPanel(repository).getComponent(1);
    Vector rows = ((JCVectorDataSource) table.getDataSource()).getCells();
    // Each expected row is OID, name and module. Each duplicated OID appears once for every module
    // that defines it, and each row must equal the list of those three strings.
    for (String[] row : new String[][] { { "1.3.6.1.2.1.2.2.1.2", "ifDescr", "IF-MIB" },
        { "1.3.6.1.2.1.2.2.1.2", "ifDescr", "RFC1213-MIB" }, { "1.3.6.1.2.1", "mib-2", "SNMPv2-SMI" },
        { "1.3.6.1.2.1", "mib-2", "RFC1213-MIB" } }) {
      assertTrue(Arrays.toString(row), rows.contains(Arrays.asList(row)));
    }
  }

  @Test
  public void moduleExportedAsSmiTextCompilesAgain() throws Exception {
    // MIBExplorerFrame.exportMIBs with "SMI text" chosen, then the file compiled again; IF-MIB holds
    // DISPLAY-HINTs, a MODULE-IDENTITY, groups, compliances and the SEQUENCE types of its rows
    File dir = folder.newFolder("export");
    // The single module IF-MIB is exported in FORMAT_SMI into the export folder set on the next
    // line.
    ExportPanel panel = new ExportPanel(new Vector(Arrays.asList("IF-MIB")), ExportPanel.FORMAT_SMI, "_");
    panel.setExportPath(dir.getPath());
    // run is called directly, so the file exists when it returns.
    new ExportThread(null, null, null, repositoryManager, panel, "MIB Explorer Test", null).run();
    // checkOnly compiles without storing into the repository; get(0) is the result for the one
    // exported file.
    CompilationResult result = new SmiManagerBridge(repositoryManager, new MIBRepository(true))
        .compile(new File[] { new File(dir, "IF-MIB.txt") }, null, SmiCompiler.TargetMode.checkOnly,
                 SmiCompiler.OverwriteMode.overwriteAlways, SmiCompiler.Strictness.standard).get(0);
    assertFalse(result.toString(), result.hasErrors());
  }
}
