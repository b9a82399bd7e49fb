package com.taldatec.explorer.snapshots;

import com.taldatec.explorer.BrowsePanel;
import com.taldatec.explorer.MIBInstance;
import com.taldatec.explorer.SMITableUtils;
import com.taldatec.mib.MIBObject;
import com.taldatec.mib.MIBObjectType;
import com.taldatec.mib.MIBRepository;
import com.taldatec.mib.ObjectID;
import com.taldatec.mib.ObjectIDFormatException;
import com.taldatec.snmp.ValueConverter;
import com.klg.jclass.table.data.JCEditableVectorDataSource;
import com.klg.jclass.util.treetable.JCTreeTableModel;
import com.objectspace.jgl.Pair;

import java.awt.Image;
import java.text.ParseException;
import java.util.Arrays;
import java.util.Enumeration;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.TreeMap;
import java.util.Vector;

import javax.swing.ImageIcon;
import javax.swing.event.TableModelEvent;
import javax.swing.event.TableModelListener;
import javax.swing.event.TreeModelEvent;
import javax.swing.event.TreeModelListener;
import javax.swing.table.TableModel;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.TreeModel;
import javax.swing.tree.TreePath;

import org.snmp4j.smi.OID;
import org.snmp4j.smi.Variable;
import org.snmp4j.smi.VariableBinding;

/**
 * Tree table model for MIB instance snapshots and their comparison.
 */
public class SnapshotModel 
   implements JCTreeTableModel, TableModel {

  /**
   * Index 0 holds the comparison headers, index 1 the single snapshot headers. The last entry of
   * each is the status column, which is counted only while restored.
   */
  private static final String[][] columnNames = {
     { "MIB Tree", "Left Syntax", "Left Value", "Difference", "Right Syntax",
       "Right Value", "Status" },
     { "MIB Tree", "Syntax", "Value", "Status" }
  };
  
  /**
   * Indicates an undefined difference. 
   */
  public final static int DIFF_UNKNOWN = -1;
  
  /**
   * At least one of the instances store an incompatible value.
   */
  public final static int DIFF_ERROR = 0;
  /**
   * Indicates an exact match.
   */
  public final static int DIFF_NONE = 1;
  /**
   * Left instance value less than right instance value.
   */
  public final static int DIFF_LESS_THAN = -2;
  /**
   * Left instance value greater than right instance value.
   */
  public final static int DIFF_GREATER_THAN = 2;
  /**
   * Left instance is null.
   */
  public final static int DIFF_LEFT_NULL = -3;
  /**
   * Right instance is null.
   */
  public final static int DIFF_RIGHT_NULL = 3;
  

  private MIBRepository    repository;
  private List             instances;
  private List             instances2Compare;
  private TreeMap          nodesByOid = new TreeMap();
  private DefaultMutableTreeNode root;
  private ObjectNode[]     rows;
  private transient Vector treeListeners;
  private transient Vector tableListeners;
  /**
   * true adds the status column to getColumnCount.
   */
  private boolean          restored = true;

  private static Image  lessThanIcon =
      new ImageIcon(SnapshotModel.class.getResource("LessThan24.gif")).getImage();
  private static Image greaterThanIcon =
      new ImageIcon(SnapshotModel.class.getResource("GreaterThan24.gif")).getImage();
  static Image lessThanRedIcon =
      new ImageIcon(SnapshotModel.class.getResource("LessThanRed24.gif")).getImage();
  static Image greaterThanRedIcon =
      new ImageIcon(SnapshotModel.class.getResource("GreaterThanRed24.gif")).getImage();
  static Image equalsIcon =
      new ImageIcon(SnapshotModel.class.getResource("Equals24.gif")).getImage();
  private static Image differentIcon =
      new ImageIcon(SnapshotModel.class.getResource("Different24.gif")).getImage();

  private boolean compareTuplesOnly;
  /**
   * null compares every syntax. Otherwise the array must be sorted ascending for
   * Arrays.binarySearch.
   */
  private int[] syntaxes2Compare;

  final class ObjectNode implements Comparable {

    private ObjectID oid;
    private MIBObjectType objectType;
    private MIBInstance leftInstance;
    private MIBInstance rightInstance;
    private DefaultMutableTreeNode treeNode;
    private String status;
    private boolean marked = false;

    public ObjectNode(ObjectID oid, MIBObjectType objectType) {
      this.oid = oid;
      this.objectType = objectType;
    }

    public final void setStatus(String status) {
      this.status = status;
    }

    /**
     * Orders by OID only; o must be an ObjectNode.
     */
    public final int compareTo(Object o) {
      ObjectNode on = (ObjectNode) o;
      return oid.compareTo(on.oid);
    }

    public final ObjectID getOid() {
      return oid;
    }

    public final void setMarked(boolean marked) {
      this.marked = marked;
    }

    public final boolean isMarked() {
      return marked;
    }

    /**
     * 0 selects the left side; any other value selects the right.
     */
    public final void setInstance(MIBInstance instance, int compare) {
      if (compare == 0) {
        leftInstance = instance;
      }
      else {
        rightInstance = instance;
      }
    }

    public final MIBInstance getInstance(int compare) {
      if (compare == 0) {
        return leftInstance;
      }
      else {
        return rightInstance;
      }
    }

    public final DefaultMutableTreeNode getTreeNode() {
      return treeNode;
    }

    public final void setTreeNode(DefaultMutableTreeNode treeNode) {
      this.treeNode = treeNode;
    }
    
    /**
     * Returns one of the DIFF_ codes. A missing instance yields LEFT_NULL or RIGHT_NULL only when
     * the other side exists. Both missing, or an instance with a null value, count as DIFF_NONE.
     */
    public final int compareValues() {
      if ((leftInstance == null) || (rightInstance == null) ||
          (leftInstance.getValue() == null) ||
          (rightInstance.getValue() == null)) {
        if ((leftInstance == null) && (rightInstance != null)) {
          return DIFF_LEFT_NULL;
        }
        if ((leftInstance != null) && (rightInstance == null)) {
          return DIFF_RIGHT_NULL;
        }
        return DIFF_NONE;
      }
      // Values of different syntaxes cannot be ordered and give DIFF_ERROR.
      if (leftInstance.getValue().getSyntax() ==
          rightInstance.getValue().getSyntax()) {
        // syntaxes2Compare is searched with binarySearch, so it must be sorted ascending. A syntax
        // not listed gives DIFF_UNKNOWN instead of a comparison.
        if (syntaxes2Compare != null) {
          int i =
              Arrays.binarySearch(syntaxes2Compare,
                                  leftInstance.getValueConverter().
                                  getSMISyntax());
          if (i < 0) {
            return DIFF_UNKNOWN;
          }
        }
        // A converter error, a native value that is not Comparable, or compareTo rejecting the
        // other type all end in the catch with DIFF_ERROR.
        try {
          Comparable left =
              (Comparable) leftInstance.getValueConverter().toNative(leftInstance.
               getValue());
          Comparable right =
              (Comparable) rightInstance.getValueConverter().toNative(
               rightInstance.getValue());
          if ((left == null) && (right == null)) {
            return DIFF_NONE;
          }
          if ((left == null) && (right != null)) {
            return DIFF_LEFT_NULL;
          }
          if ((right == null) && (left != null)) {
            return DIFF_RIGHT_NULL;
          }
          int diff = left.compareTo(right);
          if (diff == 0) {
            return DIFF_NONE;
          }
          else if (diff < 0) {
            return DIFF_LESS_THAN;
          }
          else {
            return DIFF_GREATER_THAN;
          }
        }
        catch (Exception ex) {
          ex.printStackTrace();
          return DIFF_ERROR;
        }
      }
      else {
        return DIFF_ERROR;
      }
    }
    
    public final Object getColumnValue(int column) {
      switch (column) {
        case 0: {
          return SMITableUtils.getPathSuffixWithIndex(repository, oid);
        }
        // Falls back to the declared syntax from the repository when there is no left instance,
        // such as for nodes created as ancestors.
        case 1: {
          if ((leftInstance != null) && (leftInstance.getValueConverter() != null)) {
            return leftInstance.getValueConverter().getEffectiveSyntax().
                getSyntax();
          }
          else if (objectType != null) {
            return repository.getEffectiveSyntax(objectType.
                getSyntax()).
                getSyntax().getSyntax();
          }
          return null;
        }
        case 2: {
          if (leftInstance != null) {
            return leftInstance.getDisplayValue();
          }
          return null;
        }
        // In a plain snapshot column 3 is the status column. In a comparison it holds the
        // difference icon, matching getColumnClass.
        case 3: {
          if (!isComparison()) {
            return status;
          }
          else if ((leftInstance != null) && (rightInstance != null) &&
              (leftInstance.getValue() != null) &&
              (rightInstance.getValue() != null)) {
            return difference(leftInstance, rightInstance);
          }
          else if (compareTuplesOnly) {
            return null;
          }
          else {
            if ( (leftInstance == null) && (rightInstance != null)) {
              return SnapshotModel.lessThanRedIcon;
            }
            else {
              if ( (leftInstance != null) && (rightInstance == null)) {
                return SnapshotModel.greaterThanRedIcon;
              }
              else {
                return null;
              }
            }
          }
        }
        case 4: {
          if ((rightInstance != null) && (rightInstance.getValueConverter() != null)) {
            return rightInstance.getValueConverter().getEffectiveSyntax().
                getSyntax();
          }
          return null;
        }
        case 5: {
          if (rightInstance != null) {
            return rightInstance.getDisplayValue();
          }
          return null;
        }
        case 6: {
          return status;
        }
        default: {
          return null;
        }
      }
    }
  }

  /**
   * Returns an icon depending on the difference between the compared instances.
   *
   * @param left MIBInstance
   * @param right MIBInstance
   * @return Object
   */
  public Object difference(MIBInstance left, MIBInstance right) {
    if (left.getValue().getSyntax() ==
        right.getValue().getSyntax()) {
      if ((syntaxes2Compare != null) && (left.getValueConverter() != null)) {
        int i =
            Arrays.binarySearch(syntaxes2Compare,
                                left.getValueConverter().
                                getSMISyntax());
        if (i < 0) {
          return null;
        }
      }
      try {
        Comparable l =
            (Comparable) left.getValueConverter().toNative(left.getValue());
        Comparable r =
            (Comparable) right.getValueConverter().toNative(right.getValue());
        if ((l == null) && (r == null)) {
          return equalsIcon;
        }
        else if ((l == null) && (r != null)) {
          return lessThanRedIcon;
        }
        else if ((r == null) && (l != null)) {
          return greaterThanRedIcon;
        }
        int diff = l.compareTo(r);
        if (diff == 0) {
          return equalsIcon;
        }
        else if (diff < 0) {
          return lessThanIcon;
        }
        else {
          return greaterThanIcon;
        }
      }
      catch (Exception ex) {
        ex.printStackTrace();
        return differentIcon;
      }
    }
    else {
      return differentIcon;
    }
  }

  // JCTreeTableModel methods
  
  /**
   * Returns the root of the tree.
   *
   * @return - the root of the tree.
   */
  public Object getRoot() {
    return root;
  }

  /**
   * Indicates whether the value for tree node <b>node</b> in column <b>column</b>
   * is editable.
   *
   * @param node Object
   * @param column int
   * @return boolean
   */
  @Override
  public boolean isCellEditable(Object node, int column) {
    return false;
  }

  /**
   * Returns the value for the tree node <b>node</b> in column <b>column</b>.
   *
   * @param node Object
   * @param column int
   * @return Object
   */
  @Override
  public Object getValueAt(Object node, int column) {
    DefaultMutableTreeNode dmtn = (DefaultMutableTreeNode) node;
    ObjectNode on = (ObjectNode) dmtn.getUserObject();
    // Column -1 returns the ObjectNode itself for callers that need the row object. The root has
    // no user object and yields null.
    if (column == -1) {
      return on;
    }
    else if (on != null) {
    	return on.getColumnValue(column);
    }
    return null;
  }

  /**
   * Sets the value for the tree node <b>node</b> in column <b>column</b>. This
   * is not supported and always throws an UnsupportedOperationException.
   *
   * @param value Object
   * @param node Object
   * @param column int
   */
  @Override
  public void setValueAt(Object value, Object node, int column) {
    throw new UnsupportedOperationException("Methode setValueAt() noch nicht implementiert.");
  }

  /**
   * Returns the class of the column <b>columnElement</b>.
   *
   * @param column int
   * @return Class
   */
  @Override
  public Class getColumnClass(int column) {
    // Only the difference column of a comparison carries images. Every other column reports
    // String, even when its value is null.
    if (isComparison() && (column == 3)) {
      return Image.class;
    }
    return String.class;
  }
  
  /**
   * Is called to return the index of the child <b>child</b> to
   * the parent node <b>node</b>.
   *
   * @param node Object
   * @param child Object
   * @return int
   */
  public int getIndexOfChild(Object node, Object child) {
    DefaultMutableTreeNode parent = (DefaultMutableTreeNode) node;
    DefaultMutableTreeNode childNode = (DefaultMutableTreeNode) child;
    if ( (parent != null) && (childNode != null)) {
      return parent.getIndex(childNode);
    }
    return -1;
  }

  /**
   * Returns the number of columns.
   *
   * @return the number of columns
   */
  @Override
  public int getColumnCount() {
    // Gives 3 data columns for a snapshot and 6 when both lists are set, plus the status column
    // while restored is true.
    int count = 3;
    if ((instances != null) && (instances2Compare != null)) {
      count = 6;
    }
    if (restored) {
      return count + 1;
    }
    else {
      return count;
    }
  }

  /**
   * Returns the number of children of the tree node.
   *
   * @param node Object
   * @return int
   */
  public int getChildCount(Object node) {
    return ( (DefaultMutableTreeNode) node).getChildCount();
  }

  /**
   * Returns the name of the column <b>columnElement</b>.
   *
   * @param i int
   * @return String
   */
  @Override
  public String getColumnName(int i) {
    // i must be below getColumnCount.
    return columnNames[isComparison() ? 0 : 1][i];
  }
  
  /**
   * Returns true if the node has no children.
   *
   * @param node Object
   * @return boolean
   */
  public boolean isLeaf(Object node) {
    return ( (DefaultMutableTreeNode) node).isLeaf();
  }

  /**
   * Returns the child of parent at Index <b>index</b> in the parent's child array.
   *
   * @param parent Object
   * @param index int
   * @return Object
   */
  public Object getChild(Object parent, int index) {
    return ( (DefaultMutableTreeNode) parent).getChildAt(index);
  }
  
  /**
   * Does nothing as the tree is not editable.
   *
   * @param path TreePath
   * @param newValue Object
   */
  public void valueForPathChanged(TreePath path, Object newValue) {
    
  }

  public MIBRepository getRepository() {
    return repository;
  }

  public void setRepository(MIBRepository repository) {
    this.repository = repository;
  }

  public List getInstances() {
    return instances;
  }

  public void setInstances(List instances) {
    this.instances = instances;
  }

  // TableModel methods

  /**
   * Returns the number of rows in the table.
   *
   * @return int
   */
  @Override
  public int getRowCount() {
    // Counts every node, including ancestors created for the tree. rows matches this count only
    // after buildTree.
    return nodesByOid.size();
  }

  /**
   * Indicates whether the value for row <b>rowIndex</b> in column <b>columnIndex</b>
   * is editable.
   *
   * @param rowIndex int
   * @param columnIndex int
   * @return boolean
   */
  @Override
  public boolean isCellEditable(int rowIndex, int columnIndex) {
    return false;
  }

  /**
   * Returns the value for row <b>rowIndex</b> in column <b>columnIndex</b>.
   *
   * @param rowIndex int
   * @param columnIndex int
   * @return Object
   */
  @Override
  public Object getValueAt(int rowIndex, int columnIndex) {
    // rows is in ascending OID order, the TreeMap iteration order.
    return rows[rowIndex].getColumnValue(columnIndex);
  }

  /**
   * Sets the value for row <b>rowIndex</b> in column <b>columnIndex</b>.
   * NOTE: the method does nothing, because the rows are not editable.
   *
   * @param aValue Object
   * @param rowIndex int
   * @param columnIndex int
   */
  @Override
  public void setValueAt(Object aValue, int rowIndex, int columnIndex) {
  }

  public boolean isComparison() {
    if (instances2Compare != null) {
      return true;
    }
    else {
      return false;
    }
  }

  public List getInstances2Compare() {
    return instances2Compare;
  }

  public void setInstances2Compare(List instances2Compare) {
    this.instances2Compare = instances2Compare;
  }

  private void addInstances(List instances, int compare) {
    if (instances != null) {
      Iterator it = instances.iterator();
      ObjectID oid;
      ObjectNode on;
      MIBInstance instance;
      while (it.hasNext()) {
        instance = (MIBInstance) it.next();
        // The copied OID becomes the nodesByOid key.
        oid = new ObjectID(instance.getOid().getValue());
        on = findOrCreateNode(oid);
        on.setInstance(instance, compare);
      }
    }
  }
  
  /**
   * Keeps children in ascending OID order with a linear scan; a node with an equal OID goes before
   * the existing one.
   */
  private static void insertSorted(DefaultMutableTreeNode parent, ObjectNode on) {
    DefaultMutableTreeNode child;
    ObjectNode onChild;
    boolean inserted = false;
    for (int i=0; i<parent.getChildCount(); i++) {
      child = (DefaultMutableTreeNode) parent.getChildAt(i);
      onChild = (ObjectNode) child.getUserObject();
      if (on.compareTo(onChild) <= 0) {
        // Insert before the first child that is not less than on.
        parent.insert(on.getTreeNode(), i);
        inserted = true;
        break;
      }
    }
    if (!inserted) {
      parent.add(on.getTreeNode());
    }
  }

  /**
   * Returns the node for oid, creating it and any missing ancestors and linking new nodes into the
   * tree in OID order. For an instance OID, nodes are made for the instance, then for the first
   * part of the repository's split and its ancestors, up to the first node already present.
   */
  private ObjectNode findOrCreateNode(ObjectID oid) {
    ObjectNode last, on;
    ObjectNode previousNode = null;
    ObjectID splittedOID = new ObjectID(oid);
    last = null;
    while (splittedOID.size() > 0) {
      on = (ObjectNode) nodesByOid.get(splittedOID);
      if (on == null) {
        MIBObject object = repository.getObject(splittedOID);
        // An OID the repository does not know gets a node only on the first pass; unknown
        // ancestors are trimmed away, so the instance hangs under the nearest known ancestor.
        if (object == null) {
          if (last != null) {
            // try again trimming splittedOID
            splittedOID = ObjectID.trim(splittedOID);
            continue;
          }
        }
        on =
            new SnapshotModel.ObjectNode(splittedOID,
                          repository.getObjectType(splittedOID));
        DefaultMutableTreeNode dmtn =
            new DefaultMutableTreeNode(on);
        on.setTreeNode(dmtn);

        // nodesByOid keeps sorted list on what we process instances
        nodesByOid.put(splittedOID, on);
        // previousNode is the node created on the preceding pass and has no parent yet; it becomes
        // a child of the new node, which in turn waits for its own parent.
        if (previousNode != null) {
          insertSorted(dmtn, previousNode);
        }
        previousNode = on;
      }
      else {
        // Meeting an existing node ends the chain: the pending subtree is attached here and later
        // passes attach nothing.
        if (previousNode != null) {
          insertSorted(on.getTreeNode(), previousNode);
          previousNode = null;
        }
      }
      // The first pass records the node for the full OID as the result and jumps to the first part
      // of the repository's split, so no nodes are made for the prefixes in between. When the
      // second part is empty, one more component is trimmed. On ObjectIDFormatException it falls
      // through to a plain one-component trim.
      if ((splittedOID.size() == oid.size()) || (last == null)) {
        last = on;
        try {
          Pair splits = repository.getSplittedObjectID(splittedOID);
          splittedOID = (ObjectID) splits.first;
          if ( ( (ObjectID) splits.second).size() == 0) {
            splittedOID = ObjectID.trim(splittedOID);
          }
          continue;
        }
        catch (ObjectIDFormatException ex) {
        }
      }
      splittedOID = ObjectID.trim(splittedOID);
    }
    // If no existing ancestor was met, the topmost new node goes under the root.
    if (previousNode != null) {
      insertSorted(root, previousNode);
    }
    // An empty OID skips the loop and returns null.
    return last;
  }

  public void setRestored(boolean restored) {
    this.restored = restored;
  }

  /**
   * Rebuilds from scratch, and the repository must be set first. The left list is added before the
   * right one. When an OID appears twice in one list, the later instance replaces the earlier. No
   * listener is notified.
   */
  public void buildTree() {
    nodesByOid.clear();
    root = new DefaultMutableTreeNode();
    addInstances(instances, 0);
    addInstances(instances2Compare, 1);
    rows = new ObjectNode[nodesByOid.size()];
    int i = 0;
    for (Iterator it=nodesByOid.values().iterator(); it.hasNext();) {
    	rows[i] = (ObjectNode) it.next();
    	i++;
    }
  }

  public synchronized void removeTreeModelListener(TreeModelListener l) {
    if (treeListeners != null && treeListeners.contains(l)) {
      Vector v = (Vector) treeListeners.clone();
      v.removeElement(l);
      treeListeners = v;
    }
  }

  public synchronized void addTreeModelListener(TreeModelListener l) {
    // Copy-on-write: every change replaces the Vector, so the fire methods iterate a captured
    // reference without holding the lock. A duplicate listener is ignored.
    Vector v = treeListeners == null ? new Vector(2) : (Vector) treeListeners.clone();
    if (!v.contains(l)) {
      v.addElement(l);
      treeListeners = v;
    }
  }

  protected void fireTreeNodesChanged(TreeModelEvent e) {
    if (treeListeners != null) {
      // Reads the field once, so a listener added during delivery is not called for this event.
      Vector listeners = treeListeners;
      int count = listeners.size();
      for (int i = 0; i < count; i++) {
        ( (TreeModelListener) listeners.elementAt(i)).treeNodesChanged(e);
      }
    }
  }

  protected void fireTreeNodesInserted(TreeModelEvent e) {
    if (treeListeners != null) {
      Vector listeners = treeListeners;
      int count = listeners.size();
      for (int i = 0; i < count; i++) {
        ( (TreeModelListener) listeners.elementAt(i)).treeNodesInserted(e);
      }
    }
  }

  protected void fireTreeNodesRemoved(TreeModelEvent e) {
    if (treeListeners != null) {
      Vector listeners = treeListeners;
      int count = listeners.size();
      for (int i = 0; i < count; i++) {
        ( (TreeModelListener) listeners.elementAt(i)).treeNodesRemoved(e);
      }
    }
  }

  protected void fireTreeStructureChanged(TreeModelEvent e) {
    if (treeListeners != null) {
      Vector listeners = treeListeners;
      int count = listeners.size();
      for (int i = 0; i < count; i++) {
        ( (TreeModelListener) listeners.elementAt(i)).treeStructureChanged(e);
      }
    }
  }

  public synchronized void removeTableModelListener(TableModelListener l) {
    if (tableListeners != null && tableListeners.contains(l)) {
      Vector v = (Vector) tableListeners.clone();
      v.removeElement(l);
      tableListeners = v;
    }
  }

  public synchronized void addTableModelListener(TableModelListener l) {
    Vector v = tableListeners == null ? new Vector(2) : (Vector) tableListeners.clone();
    if (!v.contains(l)) {
      v.addElement(l);
      tableListeners = v;
    }
  }

  protected void fireTableChanged(TableModelEvent e) {
    if (tableListeners != null) {
      Vector listeners = tableListeners;
      int count = listeners.size();
      for (int i = 0; i < count; i++) {
        ( (TableModelListener) listeners.elementAt(i)).tableChanged(e);
      }
    }
  }

  /**
   * Reads column 0 as ObjectID, column 3 as Variable and column 4 as ValueConverter from each
   * panel row. A row whose OID fails conversion is skipped. A
   * row whose MIBInstance throws ParseException is dropped.
   */
  public static Vector getInstances(MIBRepository repository, BrowsePanel panel) {
    JCEditableVectorDataSource model = panel.getModel();
    Vector v = new Vector(model.getNumRows() + 1);
    for (int i = 0; i < model.getNumRows(); i++) {
      VariableBinding vb = new VariableBinding();
      try {
        vb.setOid(new OID( ( (ObjectID) model.getTableDataItem(i, 0)).asIntArray()));
      }
      catch (ObjectIDFormatException ex) {
        ex.printStackTrace();
        continue;
      }
      vb.setVariable( (Variable) model.getTableDataItem(i, 3));
      ValueConverter conv = (ValueConverter) model.getTableDataItem(i, 4);
      try {
        v.add(new MIBInstance(vb,
                              conv == null ? null : conv.getObjectType(),
                              conv));
      }
      catch (ParseException ex1) {
        ex1.printStackTrace();
      }
    }
    return v;
  }

  /**
   * The repository must be set before buildTree, which looks objects up in it. No comparison list
   * is set, so the model starts as a plain snapshot.
   */
  public static SnapshotModel createModel(MIBRepository repository, BrowsePanel panel) {
    SnapshotModel model = new SnapshotModel();
    model.setRepository(repository);
    model.setInstances(getInstances(repository, panel));
    model.buildTree();
    return model;
  }

  /**
   * depthFirstEnumeration is postorder, so children come before their parents. Only user objects
   * that are MIBInstance are collected.
   */
  public static List getInstances(TreeModel model) {
   	List instances = new LinkedList();
    DefaultMutableTreeNode dmtn = (DefaultMutableTreeNode) model.getRoot();
    Enumeration enumeration = dmtn.depthFirstEnumeration();
    while (enumeration.hasMoreElements()) {
      dmtn = (DefaultMutableTreeNode) enumeration.nextElement();
      if (dmtn.getUserObject() instanceof MIBInstance) {
      	instances.add(dmtn.getUserObject());
      }
    }
    return instances;
  }

  /**
   * If true objects not compatible or existing in only one of the compared
   * instances lists are without diff (table) or status (tree). This is
   * necessary if compared trees have different branches and diffs or status is
   * produced for the branch where instance is missing.
   *
   * @return boolean
   */
  public boolean isCompareTuplesOnly() {
    return compareTuplesOnly;
  }

  public void setCompareTuplesOnly(boolean compareTuplesOnly) {
    this.compareTuplesOnly = compareTuplesOnly;
  }

  public int[] getSyntaxes2Compare() {
    return syntaxes2Compare;
  }

  public void setSyntaxes2Compare(int[] syntaxes2Compare) {
    this.syntaxes2Compare = syntaxes2Compare;
  }
}
