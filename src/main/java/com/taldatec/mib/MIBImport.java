package com.taldatec.mib;

import com.taldatec.smi.ext.SMIImport;

import java.io.Serializable;
import java.util.Enumeration;
import java.util.Vector;

/**
 * One IMPORTS entry: the symbol names taken from a single source module.
 */
public class MIBImport implements SMIImport, Serializable {

  public static final long serialVersionUID = 1000;

  protected Vector<String> imports = null;
  protected String source = null;
  protected String comment = null;

  /**
   * A transient clients can use to associate any kind of
   * data. The MIB parser does not use this variable in any way.
   */
  protected transient Object userObject;

  public MIBImport() {
    super();
  }

  public MIBImport(String _source) {
    super();
    source = _source;
  }

  /**
   * Stores the given vector itself, so later changes by the caller show up here.
   */
  public MIBImport(String _source, Vector aImports) {
    super();
    source = _source;
    imports = aImports;
  }

  public MIBImport(String _source, Vector aImports, String comment) {
    this(_source, aImports);
    this.comment = comment;
  }

  /**
   * Copy constructor.
   * @param other MIBImport
   */
  public MIBImport(MIBImport other) {
    // Copies the names into a new vector so the copies do not share it; userObject is not copied.
    super();
    this.source = other.source;
    this.comment = other.comment;
    if (other.imports != null) {
      Enumeration e = other.imports.elements();
      while (e.hasMoreElements()) {
        this.addImport( (String) e.nextElement());
      }
    }
  }

  /**
   * Sets the MIB module from where the symbols are imported.
   * @param s String
   */
  public void setSource(String s) {
    source = s;
  }

  /**
   * Returns whether this MIBImport has a comment or not.
   * @return boolean
   */
  public boolean hasComment() {
    if (comment != null) {
      return true;
    }
    return false;
  }

  /**
   * Sets the comment.
   * @param s String
   */
  public void setComment(String s) {
    comment = s;
  }

  /**
   * Returns the MIB module name from where the symbols of
   * this MIBImport a imported.
   * @return String
   */
  public String getSource() {
    return source;
  }

  /**
   * Returns the comment.
   * @return String
   */
  public String getComment() {
    return comment;
  }

  /**
   * Gets the userObject attribute of the Object object
   *
   * @return  The userObject value
   */
  public Object getUserObject() {
    return userObject;
  }

  /**
   * Sets the userObject attribute of the Object object
   *
   * @param v  The new userObject value
   */
  public void setUserObject(Object v) {
    this.userObject = v;
  }

  /**
   * Sets the imports that are imported form the
   * MIB module <a href="#getSource">source</a>.
   * @param Is String[]
   */
  public void setImports(String[] Is) {
    imports = MIBRepository.buildVector(Is);
  }

  /**
   * Returns all names that are imported form
   * the <a href="#getSource">source</a> MIB module.
   * @return String[]
   */
  public String[] getImports() {
    if (imports == null) {
      return null;
    }
    // Returns a new array on each call; returns null, not an empty array, when no imports are set.
    String[] i = new String[imports.size()];
    imports.copyInto(i);
    return i;
  }

  /**
   * Adds a new import.
   * @param i String
   */
  public void addImport(String i) {
    // The vector is created on the first add.
    if (imports == null) {
      imports = new Vector<String>(5);
    }
    imports.addElement(i);
  }

  public void setImportsVector(Vector<String> aImports) {
    imports = aImports;
  }

  public Vector<String> getImportsVector() {
    return imports;
  }

  /**
   * Determines whether this import imports an IMPORT
   * @param iString String
   * @return boolean
   */
  public boolean imports(String iString) {
    // Throws NullPointerException when no imports are set.
    return imports.contains(iString);
  }

  public String toSMI(MIBRepository rep, int mode, String eol) {
    StringBuffer smiDef = new StringBuffer();
    // Requires imports to be set, as imports() does.
    Enumeration e = imports.elements();
    while (e.hasMoreElements()) {
      smiDef.append("\t");
      String objectName = e.nextElement().toString();

      MIBObject[] sameNames = rep.getObjectsByName(objectName);
      // A name is qualified with its source module only when the repository holds more than one
      // object with that name.
      if ( (sameNames != null) && (sameNames.length > 1)) {
        MIBObject.addObjectRef(source, mode, smiDef, objectName);
      }
      else {
        MIBObject.addObjectRef(null, mode, smiDef, objectName);
      }
      // Comma and line end go between names, never after the last one.
      if (e.hasMoreElements()) {
        smiDef.append(",");
        smiDef.append(eol);
      }
    }
    smiDef.append(eol);
    smiDef.append("\t\t");
    MIBObject.addKeyWord(mode, smiDef, "FROM ");
    smiDef.append(source);
    if (hasComment()) {
      smiDef.append("\t\t");
      MIBObject.addComment(mode, smiDef, getComment(), eol);
    }

    return smiDef.toString();
  }

  /**
   * Returns the source MIB module.
   * @return String
   */
  public String toString() {
    return source;
  }

  /**
   * Compares source, the imports in order, and the comment; userObject is ignored.
   */
  public boolean equals(Object other) {
    if (other instanceof MIBImport) {
      MIBImport otherImport = (MIBImport) other;
      if ( ( (this.source == null) ? otherImport.getSource() == null :
            this.source.equals(otherImport.getSource())) &&
          ( (this.getImportsVector() == null) ? otherImport.getImportsVector() == null :
           this.getImportsVector().equals(otherImport.getImportsVector()))
          && ( (! this.hasComment()) ? ! otherImport.hasComment() :
               this.getComment().equals(otherImport.getComment()))
          ) {
        return true;
      }
      else {
        return false;
      }
    }
    return false;
  }

  /**
   * Delegates to source hashCode.
   * @return int
   */
  public int hashCode() {
    // Uses only source, which equals also compares.
    if (source != null) {
      return source.hashCode();
    }
    return 0;
  }

}
