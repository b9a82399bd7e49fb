package com.taldatec.mib;

import com.taldatec.smi.IModule;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.Serializable;
import java.util.Collections;
import java.util.Enumeration;
import java.util.Vector;

/**
 * A compiled MIB module: its name, SMI version, IMPORTS and the objects it
 * defines. The objects carry the module's ID ({@link #getModuleID()}); a
 * module created with a name gets an ID derived from that name, so that the
 * objects of a module stored on disk and loaded again still refer to it.
 * <p>
 * A compiler fills a module with {@link #addImport(MIBImport)} and
 * {@link #addObject(MIBObject)} and hands it to
 * {@link MIBRepository#addModule(MIBModule)}. An object of a module that is
 * added to a repository on its own brings its module along.
 */
public class MIBModule implements IModule, Serializable {

  public static final long serialVersionUID = 1000;

  protected String moduleName = null;
  protected Integer moduleID = null;
  protected int smiVersion = 2;
  protected Vector<MIBImport> imports = new Vector<MIBImport>();
  protected Vector<MIBObject> objects = new Vector<MIBObject>();
  protected String comment = null;

  public MIBModule() {
    super();
  }

  public MIBModule(String moduleName) {
    this(moduleName, getModuleID(moduleName));
  }

  public MIBModule(String moduleName, Integer moduleID) {
    this.moduleName = moduleName;
    this.moduleID = moduleID;
  }

  public MIBModule(String moduleName, int smiVersion) {
    this(moduleName);
    this.smiVersion = smiVersion;
  }

  /**
   * Returns the module ID that a module of the given name gets by default.
   * @param moduleName String
   * @return Integer
   */
  public static Integer getModuleID(String moduleName) {
    return Integer.valueOf(moduleName.hashCode());
  }

  public String getModuleName() {
    return moduleName;
  }

  public void setModuleName(String moduleName) {
    this.moduleName = moduleName;
  }

  public Integer getModuleID() {
    return moduleID;
  }

  public void setModuleID(Integer moduleID) {
    this.moduleID = moduleID;
  }

  public int getSMIVersion() {
    return smiVersion;
  }

  public String getComment() {
    return comment;
  }

  public void setComment(String comment) {
    this.comment = comment;
  }

  public void addImport(MIBImport mibImport) {
    imports.add(mibImport);
  }

  public Vector<MIBImport> getImportsVector() {
    return imports;
  }

  public MIBImport[] getImports() {
    return imports.toArray(new MIBImport[imports.size()]);
  }

  /**
   * Returns the names of the modules this module imports from.
   */
  public String[] getImportSources() {
    String[] s = new String[imports.size()];
    for (int i = 0; i < s.length; i++) {
      s[i] = imports.get(i).getSource();
    }
    return s;
  }

  /**
   * Returns whether this module imports anything from the named module.
   */
  public boolean importsFrom(String module) {
    for (MIBImport i : imports) {
      if (i.getSource().equals(module)) {
        return true;
      }
    }
    return false;
  }

  /**
   * Returns the module that <code>name</code> is imported from, or null.
   */
  public String getImportSource(String name) {
    for (MIBImport i : imports) {
      if ((i.getImportsVector() != null) && i.imports(name)) {
        return i.getSource();
      }
    }
    return null;
  }

  /**
   * Adds an object defined by this module; it is given this module's ID.
   */
  public void addObject(MIBObject object) {
    object.setModuleID(moduleID);
    object.setMIBModule(this);
    objects.add(object);
  }

  private void readObject(ObjectInputStream in) throws IOException, ClassNotFoundException {
    in.defaultReadObject();
    for (MIBObject o : objects) {
      o.setMIBModule(this);
    }
  }

  public void removeObject(MIBObject object) {
    objects.remove(object);
  }

  public MIBObject[] getObjects() {
    return objects.toArray(new MIBObject[objects.size()]);
  }

  public Enumeration objects() {
    return objects.elements();
  }

  /**
   * Produces the SMI text of the whole module. The objects are written in
   * the order of {@link MIBObjectOrderComparator} for the given mode, each
   * conceptual row followed by its SEQUENCE type.
   */
  public String toSMI(int mode, MIBRepository rep, String eol) {
    StringBuffer smi = new StringBuffer();
    if (comment != null) {
      MIBObject.addComment(mode, smi, comment, eol);
      smi.append(eol);
    }
    MIBObject.addString(mode, smi, moduleName);
    smi.append(' ');
    MIBObject.addKeyWord(mode, smi, "DEFINITIONS ::= BEGIN");
    smi.append(eol).append(eol);
    if (imports.size() > 0) {
      MIBObject.addKeyWord(mode, smi, "IMPORTS");
      smi.append(eol);
      for (int i = 0; i < imports.size(); i++) {
        smi.append(imports.get(i).toSMI(rep, mode, eol));
        smi.append(eol);
      }
      smi.append("\t;").append(eol).append(eol);
    }
    Vector<MIBObject> sorted = new Vector<MIBObject>(objects);
    Collections.sort(sorted, new MIBObjectOrderComparator(mode));
    for (MIBObject o : sorted) {
      smi.append(o.toSMI(mode, smiVersion, rep, eol));
      smi.append(eol);
      if ((o instanceof MIBObjectType) && ((MIBObjectType) o).isTable()) {
        smi.append(((MIBObjectType) o).toSequenceSMI(mode, rep, eol));
        smi.append(eol);
      }
    }
    MIBObject.addKeyWord(mode, smi, "END");
    smi.append(eol);
    return smi.toString();
  }

  public String toString() {
    return moduleName;
  }

  /**
   * Modules are equal when their names are equal.
   */
  public boolean equals(Object o) {
    return (o instanceof MIBModule) &&
        MIBObject.saveCompare(moduleName, ((MIBModule) o).moduleName);
  }

  public int hashCode() {
    return (moduleName == null) ? 0 : moduleName.hashCode();
  }
}
