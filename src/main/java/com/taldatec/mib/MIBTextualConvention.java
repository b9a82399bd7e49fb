package com.taldatec.mib;

import com.taldatec.smi.ISyntax;
import com.taldatec.smi.ext.SMISyntax;
import com.taldatec.smi.ext.SMITextualConvention;
import com.taldatec.smiparser.SMI;

import java.io.Serializable;

/**
 * A MIB type assignment, written either as a plain "::=" type or as a TEXTUAL-CONVENTION with
 * optional DISPLAY-HINT.
 */
public class MIBTextualConvention extends MIBObject
    implements SMITextualConvention, Serializable {

	public static final long serialVersionUID = 1000;
	
  /**
   * Contains a reference to the syntax of the MIB type.
   */
  protected MIBSyntax syntax = null;

  /**
   * The DISPLAY-HINT for textual conventions.
   */
  protected String displayHint = null;

  /**
   * Creates an empty textual convention.
   */
  public MIBTextualConvention() {
    super();
  }

  /**
   * Creates a textual convention with a defined name.
   * @param n String
   */
  public MIBTextualConvention(String n) {
    super(n);
  }


  /**
   * Creates a textual convention with a defined name and
   * an identifier for the MIB module.
   * @param n String
   * @param moduleID Integer
   */
  public MIBTextualConvention(String n, Integer moduleID) {
    super(n, moduleID);
  }

  /**
   * Creates a copy of the supplied <code>MIBTextualConvention</code>.
   * @param other the MIBTextualConvention to copy
   */
  public MIBTextualConvention(MIBTextualConvention other) {
    super(other);
    // The copy gets its own MIBSyntax built from the other's syntax.
    syntax = new MIBSyntax(other.syntax);
    displayHint = other.displayHint;
  }

  /**
   * Creates a clone of this textual convention.
   * @return MIBObject
   */
  public MIBObject getClone() {
    return new MIBTextualConvention(this);
  }

  /**
   * Get the string representation of the actual MIB object type.
   * @return String
   */
  public String getTypeString() {
    // Must use the same index that getType() returns.
    return SMI.ENTRY_TYPES[TEXTUAL_CONVENTION];
  }

  /**
   * Returns the type of this MIBObject.
   * @return int One of the SMI.*_ENTRY types.
   */
  public int getType() {
    return TEXTUAL_CONVENTION;
  }

  /**
   * Sets the syntax definition of this textual convention.
   * @param _syntax Syntax
   */
  public void setSyntaxDef(SMISyntax _syntax) {
    // Accepts only MIBSyntax instances; any other SMISyntax throws ClassCastException.
    syntax = (MIBSyntax) _syntax;
  }

  /**
   * Set the syntax of this textual convention.
   * @param _syntax MIBSyntax
   */
  public void setSyntax(MIBSyntax _syntax) {
    syntax = _syntax;
  }

  /**
   * Returns a reference to the syntax of this textual convention.
   * @return Syntax
   */
  public MIBSyntax getSyntax() {
    return syntax;
  }

  /**
   * Returns the syntax or null if none
   * @return ISyntax
   */
  public ISyntax getSyntaxDef() {
    return syntax;
  }

  /**
   * Sets the display hint that is applied for this textual convention.
   * @param dh String
   */
  public void setDisplayHint(String dh) {
    displayHint = dh;
  }

  /**
   * Returns the display hint.
   * @return String
   */
  public String getDisplayHint() {
    return displayHint;
  }

  /**
   * Determines if there is a DISPLAY-HINT set.
   * @return boolean
   */
  public boolean hasDisplayHint() {
    // An empty hint counts as none, so no DISPLAY-HINT clause is written for it.
    return displayHint != null && (displayHint.length() > 0);
  }

  /**
   * Produces a SMI definition string of this MIB object.
   * @param mode int
   * @param smiVersion int
   * @param rep MIBRepository
   * @param eolString String
   * @return String
   */
  public String toSMI(int mode, int smiVersion, MIBRepository rep, String eolString) {
    // Null when there is nothing to compare against; output is then not marked.
    MIBTextualConvention compareTo = (MIBTextualConvention)comparable(mode);
    StringBuffer smiDef = new StringBuffer();
    if (hasComment()) {
      addComment(mode, smiDef, asn1Comment, eolString);
      smiDef.append(eolString);
    }
    addObjectRef(null, mode, smiDef, name, (compareTo == null? null: compareTo.name));
    if (!hasStatus() || (SMI.statusType(status) == 0)) {
      // no status or status type 0 -> plain type assignment
      smiDef.append(" ::= ");
      // Display hint and the other clauses are not written in this form even if they are set.
      // Syntax must not be null.
      smiDef.append(syntax.toSMI(mode, rep,(compareTo==null ? null : compareTo.syntax), eolString));
    }
    else {
      smiDef.append(" ::= ");
      addKeyWord(mode, smiDef, "TEXTUAL-CONVENTION");
      smiDef.append(eolString);
      if (hasDisplayHint()) {
        smiDef.append('\t');
        addKeyWord(mode, smiDef, "DISPLAY-HINT ");
        String compareToDH = null;
        if (compareTo != null) {
          if (compareTo.hasDisplayHint()) {
            compareToDH = compareTo.displayHint;
          } else {
            // A comparable without a hint compares as empty text, so the clause shows as
            // different.
            compareToDH = "";
          }
        }
        addString(mode, smiDef, displayHint, compareToDH);
        smiDef.append(eolString);
      }
      smiDef.append(getSMIDefBegin(mode, eolString));
      smiDef.append('\t');
      addKeyWord(mode, smiDef, "SYNTAX ");
      smiDef.append(syntax.toSMI(mode, rep,(compareTo==null ? null : compareTo.syntax), eolString));
    }
    smiDef.append(eolString);
    return smiDef.toString();
  }

  public boolean equals(Object obj) {
    if (obj instanceof MIBTextualConvention) {
      if (super.equals(obj)) {
        MIBTextualConvention tc = (MIBTextualConvention) obj;
        if (saveCompare(syntax, tc.syntax) &&
            saveCompare(displayHint, tc.displayHint)
            ) {
          return true;
        }
      }
    }
    return false;
  }

  /**
   * Returns the hash code of this object's name, which is constant and
   * unique in a single MIB module.
   * @return int
   */
  public int hashCode() {
    // The name must not be null.
    return name.hashCode();
  }

  /**
   * Free user objects from memory.
   */
  public void freeUserObjects() {
    super.freeUserObjects();
    if (syntax != null) {
      // The syntax's userObject is cleared too, not only this object's.
      syntax.userObject = null;
    }
  }



}
