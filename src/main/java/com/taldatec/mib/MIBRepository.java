package com.taldatec.mib;

import com.objectspace.jgl.OrderedMapIterator;
import com.objectspace.jgl.Pair;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.SortedMap;
import java.util.TreeMap;
import java.util.Vector;

/**
 * The MIB tree of all loaded modules. Objects are found by OID (the object
 * registered first for an OID is the one of the tree), by plain name, by
 * module-qualified name ("IF-MIB::ifIndex") or by name as seen from a
 * module (its own objects and its imports).
 * <p>
 * A compiler fills a repository with {@link #addModule(MIBModule)} (the
 * module with its objects) or object by object with
 * {@link #addObject(MIBObject)}, and calls {@link #structureChanged()} when
 * done.
 */
public class MIBRepository implements Serializable, Cloneable {

  public static final long serialVersionUID = 1000;

  /**
   * The names of the base types of ASN.1 and of SMIv1/SMIv2.
   */
  private static final Set<String> BASE_TYPES = new HashSet<String>();
  static {
    String[] base = {
        "INTEGER", "OCTET STRING", "OBJECT IDENTIFIER", "BITS", "Integer32",
        "Unsigned32", "Counter32", "Counter64", "Gauge32", "TimeTicks",
        "IpAddress", "Opaque", "NetworkAddress", "Counter", "Gauge",
        "UInteger32", "NsapAddress"
    };
    for (int i = 0; i < base.length; i++) {
      BASE_TYPES.add(base[i]);
    }
  }

  /** The modules by ID, in the order they were added. */
  protected Map<Integer, MIBModule> modules = new LinkedHashMap<Integer, MIBModule>();
  /** The tree: one object per OID. */
  protected TreeMap<ObjectID, MIBObject> tree = new TreeMap<ObjectID, MIBObject>();
  /** All objects with an OID, by OID. */
  protected Map<ObjectID, Vector<MIBObject>> objectsByOid = new HashMap<ObjectID, Vector<MIBObject>>();
  /** All objects (textual conventions included) by name. */
  protected TreeMap<String, Vector<MIBObject>> objectsByName = new TreeMap<String, Vector<MIBObject>>();

  public MIBRepository() {
    super();
  }

  /**
   * Creates a repository; with <code>withRoots</code> it holds the three
   * roots of the OID tree that no module defines: ccitt(0), iso(1) and
   * joint-iso-ccitt(2).
   * @param withRoots boolean
   */
  public MIBRepository(boolean withRoots) {
    if (withRoots) {
      addObject(new MIBObject("ccitt", new ObjectID("0"), null));
      addObject(new MIBObject("iso", new ObjectID("1"), null));
      addObject(new MIBObject("joint-iso-ccitt", new ObjectID("2"), null));
    }
  }

  /**
   * Creates a repository holding the given objects.
   * @param objects MIBObject[]
   */
  public MIBRepository(MIBObject[] objects) {
    for (int i = 0; i < objects.length; i++) {
      addObject(objects[i]);
    }
  }

  /**
   * Returns a repository with the same modules and objects (the objects
   * themselves are shared).
   */
  public Object clone() {
    MIBRepository r = new MIBRepository();
    r.modules.putAll(modules);
    r.tree.putAll(tree);
    for (Map.Entry<ObjectID, Vector<MIBObject>> e : objectsByOid.entrySet()) {
      r.objectsByOid.put(e.getKey(), new Vector<MIBObject>(e.getValue()));
    }
    for (Map.Entry<String, Vector<MIBObject>> e : objectsByName.entrySet()) {
      r.objectsByName.put(e.getKey(), new Vector<MIBObject>(e.getValue()));
    }
    return r;
  }

  // ------------------------------------------------------------------ filling

  /**
   * Adds a module and all its objects. A module of the same name is
   * replaced.
   * @param module MIBModule
   */
  public synchronized void addModule(MIBModule module) {
    MIBModule old = getModule(module.getModuleName());
    if (old != null) {
      removeModule(old.getModuleName());
    }
    modules.put(module.getModuleID(), module);
    for (Enumeration e = module.objects(); e.hasMoreElements(); ) {
      addObject((MIBObject) e.nextElement());
    }
  }

  /**
   * Adds an object. An object of the same name and module that is already
   * in the repository is replaced.
   * @param object MIBObject
   */
  public synchronized void addObject(MIBObject object) {
    MIBModule module = object.getMIBModule();
    if ((module != null) && (module.getModuleID() != null) &&
        !modules.containsKey(module.getModuleID())) {
      modules.put(module.getModuleID(), module);
    }
    Vector<MIBObject> sameName = objectsByName.get(object.getName());
    if (sameName != null) {
      for (MIBObject o : new ArrayList<MIBObject>(sameName)) {
        if (MIBObject.saveCompare(o.getModuleID(), object.getModuleID())) {
          removeObject(o);
        }
      }
    }
    Vector<MIBObject> v = objectsByName.get(object.getName());
    if (v == null) {
      v = new Vector<MIBObject>(1);
      objectsByName.put(object.getName(), v);
    }
    v.add(object);
    ObjectID oid = object.getOid();
    if ((oid != null) && (oid.size() > 0) && !(object instanceof MIBTextualConvention)) {
      Vector<MIBObject> same = objectsByOid.get(oid);
      if (same == null) {
        same = new Vector<MIBObject>(1);
        objectsByOid.put(oid, same);
        tree.put(oid, object);
      }
      same.add(object);
      updateColumnar(object);
    }
  }

  /**
   * Removes a single object.
   */
  public synchronized void removeObject(MIBObject object) {
    Vector<MIBObject> v = objectsByName.get(object.getName());
    if (v != null) {
      removeIdentical(v, object);
      if (v.isEmpty()) {
        objectsByName.remove(object.getName());
      }
    }
    ObjectID oid = object.getOid();
    if (oid != null) {
      Vector<MIBObject> same = objectsByOid.get(oid);
      if (same != null) {
        removeIdentical(same, object);
        if (same.isEmpty()) {
          objectsByOid.remove(oid);
          tree.remove(oid);
        }
        else {
          tree.put(oid, same.firstElement());
        }
      }
    }
  }

  private static void removeIdentical(Vector<MIBObject> v, MIBObject object) {
    for (Iterator<MIBObject> it = v.iterator(); it.hasNext(); ) {
      if (it.next() == object) {
        it.remove();
      }
    }
  }

  /**
   * Removes the named module and its objects.
   * @param moduleName String
   */
  public synchronized void removeModule(String moduleName) {
    if (moduleName == null) {
      return;
    }
    MIBModule module = getModule(moduleName);
    Integer id = (module != null) ? module.getModuleID() : MIBModule.getModuleID(moduleName);
    if (module != null) {
      modules.remove(id);
    }
    List<MIBObject> remove = new ArrayList<MIBObject>();
    for (Vector<MIBObject> v : objectsByName.values()) {
      for (MIBObject o : v) {
        if (MIBObject.saveCompare(o.getModuleID(), id)) {
          remove.add(o);
        }
      }
    }
    for (MIBObject o : remove) {
      removeObject(o);
    }
  }

  /**
   * Marks an object type as columnar when its parent is a conceptual row
   * and, for a row, its children.
   */
  private void updateColumnar(MIBObject object) {
    if (object instanceof MIBObjectType) {
      MIBObjectType ot = (MIBObjectType) object;
      MIBObject parent = getParent(ot);
      if ((parent instanceof MIBObjectType) && ((MIBObjectType) parent).isTable()) {
        ot.setColumnarObject(true);
      }
      if (ot.isTable()) {
        for (Object child : getChildren(ot)) {
          if (child instanceof MIBObjectType) {
            ((MIBObjectType) child).setColumnarObject(true);
          }
        }
      }
    }
  }

  /**
   * Recomputes what depends on the structure of the tree after objects have
   * been added or removed.
   */
  public synchronized void structureChanged() {
    for (MIBObject o : tree.values()) {
      updateColumnar(o);
    }
  }

  // ------------------------------------------------------------------ modules

  public synchronized MIBModule getModule(String moduleName) {
    if (moduleName == null) {
      return null;
    }
    for (MIBModule m : modules.values()) {
      if (moduleName.equals(m.getModuleName())) {
        return m;
      }
    }
    return null;
  }

  public synchronized MIBModule getModule(Integer moduleID) {
    return (moduleID == null) ? null : modules.get(moduleID);
  }

  /**
   * Returns the name of the module with the given ID, or null.
   */
  public synchronized String getModuleName(Integer moduleID) {
    MIBModule m = getModule(moduleID);
    return (m == null) ? null : m.getModuleName();
  }

  public synchronized Vector getModuleNames() {
    Vector<String> names = new Vector<String>(modules.size());
    for (MIBModule m : modules.values()) {
      names.add(m.getModuleName());
    }
    return names;
  }

  public synchronized int moduleCount() {
    return modules.size();
  }

  public synchronized Iterator modulesIterator() {
    return new ArrayList<MIBModule>(modules.values()).iterator();
  }

  public synchronized Enumeration modules() {
    return Collections.enumeration(new ArrayList<MIBModule>(modules.values()));
  }

  public synchronized Enumeration getModulesSortedByName() {
    TreeMap<String, MIBModule> sorted = new TreeMap<String, MIBModule>();
    for (MIBModule m : modules.values()) {
      sorted.put(m.getModuleName(), m);
    }
    return Collections.enumeration(sorted.values());
  }

  // ------------------------------------------------------------------ lookup

  /**
   * Returns the object registered for exactly this OID (a name as first
   * sub-identifier is resolved), or null.
   */
  public MIBObject getObject(ObjectID oid) {
    if (oid == null) {
      return null;
    }
    if (!oid.isValid()) {
      oid = resolveOID(oid);
      if (oid == null) {
        return null;
      }
    }
    return tree.get(oid);
  }

  /**
   * Returns the object with the given name: plain ("ifIndex"),
   * module-qualified ("IF-MIB::ifIndex") or a numeric OID.
   */
  public MIBObject getObject(String name) {
    if (name == null) {
      return null;
    }
    int m = name.indexOf("::");
    if (m > 0) {
      return getObject(name.substring(0, m), name.substring(m + 2));
    }
    Vector<MIBObject> v = objectsByName.get(name);
    if ((v != null) && !v.isEmpty()) {
      return v.firstElement();
    }
    if (!ObjectID.isIdentifier(name)) {
      ObjectID oid = new ObjectID(name);
      if (oid.isValid()) {
        return tree.get(oid);
      }
    }
    return null;
  }

  /**
   * Returns the object <code>name</code> defined in module <code>moduleName</code>, or null.
   */
  public MIBObject getObject(String moduleName, String name) {
    if (moduleName == null) {
      return null;
    }
    MIBModule module = getModule(moduleName);
    Integer id = (module != null) ? module.getModuleID() : MIBModule.getModuleID(moduleName);
    Vector<MIBObject> v = objectsByName.get(name);
    if (v != null) {
      for (MIBObject o : v) {
        if (MIBObject.saveCompare(o.getModuleID(), id)) {
          return o;
        }
      }
    }
    return null;
  }

  /**
   * Returns the object that <code>name</code> denotes within the module
   * <code>moduleName</code>: an object of the module, else the object it
   * imports under that name, else any object of that name.
   */
  public MIBObject getScopedObject(String moduleName, String name) {
    if (moduleName == null) {
      return getObject(name);
    }
    MIBObject o = getObject(moduleName, name);
    if (o != null) {
      return o;
    }
    MIBModule module = getModule(moduleName);
    if (module != null) {
      String source = module.getImportSource(name);
      if ((source != null) && ((o = getObject(source, name)) != null)) {
        return o;
      }
    }
    return getObject(name);
  }

  public MIBObject[] getObjectsByName(String name) {
    Vector<MIBObject> v = objectsByName.get(name);
    if (v == null) {
      return null;
    }
    return v.toArray(new MIBObject[v.size()]);
  }

  /**
   * Returns all objects (of all modules) with this OID; an empty array if there is none.
   */
  public MIBObject[] getObjectsByOid(ObjectID oid) {
    Vector<MIBObject> v = (oid == null) ? null : objectsByOid.get(oid);
    if (v == null) {
      return new MIBObject[0];
    }
    return v.toArray(new MIBObject[v.size()]);
  }

  /**
   * Returns the OID of the named object or of a name with a numeric suffix
   * ("sysDescr.0"), or null if it cannot be resolved.
   */
  public ObjectID getObjectID(String name) {
    MIBObject o = getObject(name);
    if ((o != null) && (o.getOid() != null)) {
      return new ObjectID(o.getOid());
    }
    if (name == null) {
      return null;
    }
    return resolveOID(new ObjectID(name));
  }

  /**
   * Returns the name of the object with exactly this OID, or null.
   */
  public String getObjectName(ObjectID oid) {
    MIBObject o = getObject(oid);
    return (o == null) ? null : o.getName();
  }

  /**
   * Returns the object with the longest OID that is a prefix of (or equal
   * to) <code>oid</code>, or null.
   */
  protected MIBObject getLongestPrefixObject(ObjectID oid) {
    if (!oid.isValid()) {
      oid = resolveOID(oid);
      if (oid == null) {
        return null;
      }
    }
    for (int n = oid.size(); n > 0; n--) {
      MIBObject o = tree.get(oid.getPrefix(n));
      if (o != null) {
        return o;
      }
    }
    return null;
  }

  /**
   * Returns the OBJECT-TYPE an OID or instance OID belongs to (e.g.
   * sysDescr for sysDescr.0), or null if there is none.
   */
  public MIBObjectType getObjectType(ObjectID oid) {
    if (oid == null) {
      return null;
    }
    MIBObject o = getLongestPrefixObject(oid);
    return (o instanceof MIBObjectType) ? (MIBObjectType) o : null;
  }

  /**
   * Returns a numeric OID for an OID whose first sub-identifier may be a
   * (module-qualified) name, e.g. "ifDescr.1" or "IF-MIB::ifDescr.1"; null
   * if the name is unknown or the rest is not numeric.
   */
  public ObjectID resolveOID(ObjectID oid) {
    if (oid == null) {
      return null;
    }
    if (oid.isValid()) {
      return new ObjectID(oid);
    }
    if (oid.size() == 0) {
      return null;
    }
    MIBObject o = getObject(oid.getSubID(0));
    if ((o == null) || (o.getOid() == null)) {
      return null;
    }
    ObjectID resolved = new ObjectID(o.getOid()).append(oid.suffix(oid.size() - 1));
    return resolved.isValid() ? resolved : null;
  }

  /**
   * Returns the name of the object with the longest OID prefix followed by
   * the remaining sub-identifiers, e.g. "ifDescr.3"; the OID itself if no
   * prefix is known.
   */
  public String getPathSuffix(ObjectID oid) {
    if (oid == null) {
      return null;
    }
    MIBObject o = getLongestPrefixObject(oid);
    if (o == null) {
      return oid.toString();
    }
    ObjectID full = oid.isValid() ? oid : resolveOID(oid);
    ObjectID suffix = full.suffix(full.size() - o.getOid().size());
    if (suffix.size() == 0) {
      return o.getName();
    }
    return o.getName() + "." + suffix;
  }

  /**
   * Splits an (instance) OID into the OID of the object with the longest
   * matching prefix and the rest, e.g. ifDescr.3 into (ifDescr, 3). The
   * rest is empty for the OID of an object.
   * @return a Pair of two ObjectIDs.
   * @throws ObjectIDFormatException if no object is a prefix of the OID.
   */
  public Pair getSplittedObjectID(ObjectID oid) throws ObjectIDFormatException {
    if (oid == null) {
      throw new ObjectIDFormatException("No OID");
    }
    ObjectID full = oid.isValid() ? oid : resolveOID(oid);
    if (full == null) {
      throw new ObjectIDFormatException("Cannot resolve '" + oid + "'");
    }
    MIBObject o = getLongestPrefixObject(full);
    if (o == null) {
      throw new ObjectIDFormatException("No MIB object is a prefix of '" + oid + "'");
    }
    int n = o.getOid().size();
    return new Pair(full.getPrefix(n), full.suffix(full.size() - n));
  }

  // ------------------------------------------------------------------ tree

  /**
   * Returns the object nearest above the given one in the tree, or null.
   */
  public MIBObject getParent(MIBObject object) {
    if ((object == null) || (object.getOid() == null)) {
      return null;
    }
    ObjectID oid = object.getOid();
    for (int n = oid.size() - 1; n > 0; n--) {
      MIBObject o = tree.get(oid.getPrefix(n));
      if (o != null) {
        return o;
      }
    }
    return null;
  }

  /**
   * Returns the objects below <code>object</code> whose parent it is, in OID order.
   */
  public Vector getChildren(MIBObject object) {
    Vector<MIBObject> children = new Vector<MIBObject>();
    if ((object == null) || (object.getOid() == null)) {
      return children;
    }
    ObjectID oid = object.getOid();
    // the first object after a node within its subtree is a child; the
    // next child follows that child's subtree
    ObjectID key = tree.higherKey(oid);
    while ((key != null) && key.isChildOf(oid)) {
      children.add(tree.get(key));
      try {
        key = tree.ceilingKey(key.nextPeer());
      }
      catch (ObjectIDFormatException ex) {
        break;
      }
    }
    return children;
  }

  /**
   * Returns all objects below <code>object</code>, in OID order.
   */
  public Vector getDescendants(MIBObject object) {
    Vector<MIBObject> desc = new Vector<MIBObject>();
    if ((object != null) && (object.getOid() != null)) {
      desc.addAll(getSubtree(object.getOid()).values());
    }
    return desc;
  }

  public boolean hasDescendants(MIBObject object) {
    return (object != null) && (object.getOid() != null) &&
        !getSubtree(object.getOid()).isEmpty();
  }

  /**
   * Returns the objects strictly below <code>oid</code>.
   */
  private SortedMap<ObjectID, MIBObject> getSubtree(ObjectID oid) {
    try {
      return tree.subMap(oid, false, oid.nextPeer(), false);
    }
    catch (ObjectIDFormatException ex) {
      return tree.tailMap(oid, false);
    }
  }

  /**
   * Iterates the tree in OID order from the first object at or after
   * <code>oid</code>; the elements are Pairs of ObjectID and MIBObject.
   */
  public OrderedMapIterator find(ObjectID oid) {
    return new OrderedMapIterator(new ArrayList<Map.Entry<ObjectID, MIBObject>>(
        tree.tailMap(oid, true).entrySet()).iterator());
  }

  /**
   * Enumerates the objects of the tree in OID order.
   */
  public Enumeration objects() {
    return Collections.enumeration(new ArrayList<MIBObject>(tree.values()));
  }

  /**
   * Enumerates the objects with an OID in the order of their names.
   */
  public Enumeration objectsByName() {
    List<MIBObject> list = new ArrayList<MIBObject>();
    for (Vector<MIBObject> v : objectsByName.values()) {
      for (MIBObject o : v) {
        if (!(o instanceof MIBTextualConvention) && (o.getOid() != null)) {
          list.add(o);
        }
      }
    }
    return Collections.enumeration(list);
  }

  /**
   * Returns the textual conventions and type assignments, sorted by name.
   */
  public Vector getTextualConventions() {
    Vector<MIBObject> tcs = new Vector<MIBObject>();
    for (Vector<MIBObject> v : objectsByName.values()) {
      for (MIBObject o : v) {
        if (o instanceof MIBTextualConvention) {
          tcs.add(o);
        }
      }
    }
    return tcs;
  }

  // ------------------------------------------------------------------ syntax

  /**
   * Returns whether the syntax names a base type rather than a defined type.
   */
  private static boolean isBaseType(MIBSyntax syntax) {
    return (syntax.getType() != MIBSyntax.DEFINED_TYPE) ||
        BASE_TYPES.contains(syntax.getSyntax());
  }

  private MIBTextualConvention findTC(MIBSyntax syntax) {
    MIBObject o = null;
    if (syntax.getModule() != null) {
      o = getScopedObject(syntax.getModule(), syntax.getSyntax());
      if (!(o instanceof MIBTextualConvention)) {
        o = null;
      }
    }
    if (o == null) {
      Vector<MIBObject> v = objectsByName.get(syntax.getSyntax());
      if (v != null) {
        for (MIBObject c : v) {
          if (c instanceof MIBTextualConvention) {
            o = c;
            break;
          }
        }
      }
    }
    return (MIBTextualConvention) o;
  }

  /**
   * Returns the effective syntax of a syntax: the textual conventions it
   * refers to are followed down to the base type. The result is a textual
   * convention named after the first convention followed (null for a base
   * type) whose syntax is the base type with the enums or ranges of the
   * outermost level that has some, and whose display hint is the first one
   * found on the way. A convention that is not in the repository ends the
   * way: its name is then the syntax of the result.
   * @param syntax MIBSyntax
   * @return MIBTextualConvention, never null.
   */
  public MIBTextualConvention getEffectiveSyntax(MIBSyntax syntax) {
    MIBTextualConvention result = new MIBTextualConvention();
    if (syntax == null) {
      return result;
    }
    List<MIBSyntax> levels = new ArrayList<MIBSyntax>();
    levels.add(syntax);
    MIBSyntax current = syntax;
    String hint = null;
    Set<MIBTextualConvention> seen = new HashSet<MIBTextualConvention>();
    while ((current.getSyntax() != null) && !isBaseType(current)) {
      MIBTextualConvention tc = findTC(current);
      if ((tc == null) || (tc.getSyntax() == null) || !seen.add(tc)) {
        break;
      }
      if (result.getName() == null) {
        result.setName(tc.getName());
        result.setModuleID(tc.getModuleID());
        result.setStatus(tc.getStatus());
        result.setDescription(tc.getDescription());
      }
      if ((hint == null) && tc.hasDisplayHint()) {
        hint = tc.getDisplayHint();
      }
      current = tc.getSyntax();
      levels.add(current);
    }
    MIBSyntax effective = new MIBSyntax(current);
    if (current != syntax) {
      effective.setEnumsVector(null);
      effective.setRangesVector(null);
      for (MIBSyntax level : levels) {
        if (level.hasEnums() || level.hasRanges()) {
          MIBSyntax copy = new MIBSyntax(level);
          effective.setEnumsVector(copy.getEnumsVector());
          effective.setRangesVector(copy.getRangesVector());
          effective.setSizeRestriction(copy.isSizeRestriction() ||
                                       current.isSizeRestriction());
          break;
        }
      }
    }
    result.setSyntax(effective);
    result.setDisplayHint(hint);
    return result;
  }

  /**
   * Returns the base syntax of the named textual convention (see
   * {@link #getEffectiveSyntax(MIBSyntax)}), or null if it cannot be
   * followed down to a base type.
   * @param name String
   * @return MIBSyntax
   */
  public MIBSyntax resolveTC(String name) {
    MIBSyntax s = getEffectiveSyntax(new MIBSyntax(name, MIBSyntax.DEFINED_TYPE)).getSyntax();
    if ((s == null) || !isBaseType(s)) {
      return null;
    }
    return s;
  }

  // ------------------------------------------------------------------ tables

  /**
   * Returns the conceptual row an object belongs to: the row itself, the
   * row of a column, or the row below a table ("SEQUENCE OF") object; null
   * if the object is no part of a table.
   */
  public MIBObjectType getTableEntry(MIBObject object) {
    if (!(object instanceof MIBObjectType)) {
      return null;
    }
    MIBObjectType ot = (MIBObjectType) object;
    if (ot.isTable()) {
      return ot;
    }
    if (ot.isSequenceOf()) {
      for (Object child : getChildren(ot)) {
        if ((child instanceof MIBObjectType) && ((MIBObjectType) child).isTable()) {
          return (MIBObjectType) child;
        }
      }
      return null;
    }
    MIBObject parent = getParent(ot);
    if ((parent instanceof MIBObjectType) && ((MIBObjectType) parent).isTable()) {
      return (MIBObjectType) parent;
    }
    return null;
  }

  /**
   * Returns the names of the objects in the INDEX of a row; for an
   * AUGMENTS row those of the augmented row.
   */
  private String[] getIndexObjectNames(MIBObjectType entry) {
    Set<MIBObjectType> seen = new HashSet<MIBObjectType>();
    while ((entry != null) && entry.hasIndexPart() && seen.add(entry)) {
      MIBIndexPart ip = entry.getIndexPart();
      if (!ip.isAugment()) {
        return ip.getIndexPart();
      }
      MIBObject base = getScopedObject(getModuleName(entry.getModuleID()),
                                       ip.getIndexPart()[0]);
      entry = (base instanceof MIBObjectType) ? (MIBObjectType) base : null;
    }
    return new String[0];
  }

  /**
   * Returns the columns of a conceptual row.
   * @param entry the row.
   * @param index whether to include the objects of the INDEX (first, in INDEX order,
   *        also when they are columns of another table).
   * @param nonIndex whether to include the row's other columns (in OID order).
   * @return Vector of MIBObjectType.
   */
  public Vector getColumnarObjectsOfTable(MIBObjectType entry, boolean index,
                                         boolean nonIndex) {
    Vector<MIBObjectType> columns = new Vector<MIBObjectType>();
    String[] indexNames = getIndexObjectNames(entry);
    String module = getModuleName(entry.getModuleID());
    Set<MIBObject> indexObjects = new HashSet<MIBObject>();
    for (int i = 0; i < indexNames.length; i++) {
      MIBObject o = (module != null) ? getScopedObject(module, indexNames[i]) : getObject(indexNames[i]);
      if (o instanceof MIBObjectType) {
        indexObjects.add(o);
        if (index) {
          columns.add((MIBObjectType) o);
        }
      }
    }
    if (nonIndex) {
      for (Object child : getChildren(entry)) {
        if ((child instanceof MIBObjectType) && !indexObjects.contains(child)) {
          columns.add((MIBObjectType) child);
        }
      }
    }
    return columns;
  }

  /**
   * Returns the rows related to the given row: rows whose INDEX is a
   * leading part of this row's INDEX (e.g. ifEntry for a row indexed by
   * ifIndex and another object), and rows that AUGMENT this row or are
   * augmented by it.
   * @param entry MIBObjectType
   * @return Vector of MIBObjectType.
   */
  public Vector getParentTables(MIBObjectType entry) {
    Vector<MIBObjectType> tables = new Vector<MIBObjectType>();
    List<String> ownIndex = indexKeys(entry);
    for (MIBObject o : tree.values()) {
      if ((o == entry) || !(o instanceof MIBObjectType) || !((MIBObjectType) o).isTable()) {
        continue;
      }
      MIBObjectType other = (MIBObjectType) o;
      List<String> otherIndex = indexKeys(other);
      if (otherIndex.isEmpty() || (otherIndex.size() > ownIndex.size())) {
        continue;
      }
      if (ownIndex.subList(0, otherIndex.size()).equals(otherIndex)) {
        tables.add(other);
      }
    }
    return tables;
  }

  private List<String> indexKeys(MIBObjectType entry) {
    String[] names = getIndexObjectNames(entry);
    String module = getModuleName(entry.getModuleID());
    List<String> keys = new ArrayList<String>(names.length);
    for (int i = 0; i < names.length; i++) {
      MIBObject o = (module != null) ? getScopedObject(module, names[i]) : getObject(names[i]);
      keys.add(((o != null) && (o.getOid() != null)) ? o.getOid().toString() : names[i]);
    }
    return keys;
  }

  /**
   * Decodes the index of an instance OID of a columnar object, e.g. the
   * parts of ifDescr.3, by the INDEX of its row.
   * @return one ObjectID per index object, or null if the OID is no instance
   *         of a columnar object or its index does not fit.
   */
  public ObjectID[] getIndexObjectIDs(ObjectID instanceOID) {
    try {
      Pair p = getSplittedObjectID(instanceOID);
      MIBObjectType entry = getTableEntry(getObject((ObjectID) p.first));
      if ((entry == null) || (entry == getObject((ObjectID) p.first))) {
        return null;
      }
      IndexStruct[] structs = entry.getIndexPart().getIndexStruct(this);
      if (structs == null) {
        return null;
      }
      return getIndexObjectIDs((ObjectID) p.second, structs);
    }
    catch (ObjectIDFormatException ex) {
      return null;
    }
  }

  /**
   * Splits an index into its parts (RFC 2578, 7.7): an integer takes one
   * sub-identifier, an IpAddress four, a NetworkAddress five; a string or
   * OID of fixed size takes that many, an IMPLIED one takes the rest, any
   * other is preceded by its length (which stays part of the result).
   * @param index the index part of an instance OID.
   * @param structs the structure of the index.
   * @return one ObjectID per index part, or null if the index does not fit.
   */
  public ObjectID[] getIndexObjectIDs(ObjectID index, IndexStruct[] structs) {
    if ((index == null) || (structs == null)) {
      return null;
    }
    ObjectID[] parts = new ObjectID[structs.length];
    int pos = 0;
    int size = index.size();
    try {
      for (int i = 0; i < structs.length; i++) {
        IndexStruct s = structs[i];
        if (s == null) {
          return null;
        }
        int len;
        switch (s.baseType) {
          case IndexStruct.INTEGER:
            len = 1;
            break;
          case IndexStruct.IP_ADDRESS:
            len = 4;
            break;
          case IndexStruct.NETWORK_ADDRESS:
            len = 5;
            break;
          default:
            if (s.impliedLength) {
              len = size - pos;
            }
            else if ((s.minLength == s.maxLength) && (s.baseType != IndexStruct.OBJECT_IDENTIFIER)) {
              len = s.minLength;
            }
            else {
              if (pos >= size) {
                return null;
              }
              len = 1 + (int) index.getSubIDAsLong(pos);
            }
        }
        if ((len < 0) || (pos + len > size)) {
          return null;
        }
        parts[i] = index.getPrefix(pos + len).suffix(len);
        pos += len;
      }
    }
    catch (ObjectIDFormatException ex) {
      return null;
    }
    if (pos != size) {
      return null;
    }
    return parts;
  }

  // ------------------------------------------------------------------ helpers

  /**
   * Returns a Vector holding the given strings (null for null).
   */
  public static Vector buildVector(String[] strings) {
    if (strings == null) {
      return null;
    }
    Vector<String> v = new Vector<String>(strings.length);
    for (int i = 0; i < strings.length; i++) {
      v.add(strings[i]);
    }
    return v;
  }

  /**
   * Returns the elements, one per line, each preceded by <code>prefix</code>.
   */
  public static String buildStringEnumeration(Enumeration elements, String prefix) {
    StringBuffer b = new StringBuffer();
    String eol = MIBObject.getLineSeparator();
    while (elements.hasMoreElements()) {
      b.append(prefix).append(elements.nextElement()).append(eol);
    }
    return b.toString();
  }
}
