package com.taldatec.mib;

import java.io.Serializable;

/**
 * The common part of a refinement of a MIB object or group within a
 * MODULE-COMPLIANCE or AGENT-CAPABILITIES: the name of the object or group
 * ({@link #getVariation()}), a description and, for objects, optional
 * SYNTAX, WRITE-SYNTAX and access refinements.
 */
public abstract class MIBVariation implements Serializable {

  public static final long serialVersionUID = 1000;

  protected String variation = null;
  protected String description = null;
  protected MIBSyntax syntax = null;
  protected MIBSyntax writeSyntax = null;
  protected String access = null;

  public MIBVariation() {
    super();
  }

  /**
   * Deep copy.
   * @param other MIBVariation
   */
  public MIBVariation(MIBVariation other) {
    variation = other.variation;
    description = other.description;
    syntax = (other.syntax == null) ? null : new MIBSyntax(other.syntax);
    writeSyntax = (other.writeSyntax == null) ? null : new MIBSyntax(other.writeSyntax);
    access = other.access;
  }

  public String getVariation() {
    return variation;
  }

  public void setVariation(String variation) {
    this.variation = variation;
  }

  public String getDescription() {
    return description;
  }

  public void setDescription(String description) {
    this.description = description;
  }

  public MIBSyntax getSyntax() {
    return syntax;
  }

  public void setSyntax(MIBSyntax syntax) {
    this.syntax = syntax;
  }

  public MIBSyntax getWriteSyntax() {
    return writeSyntax;
  }

  public String getAccess() {
    return access;
  }

  public void setAccess(String access) {
    this.access = access;
  }

  /**
   * Produces the SMI text of this refinement.
   */
  public abstract String toSMI(int mode, MIBRepository rep,
                               MIBVariation comparable, String eolString);

  public String toString() {
    return variation;
  }

  public boolean equals(Object o) {
    if ((o == null) || (o.getClass() != getClass())) {
      return false;
    }
    MIBVariation v = (MIBVariation) o;
    return MIBObject.saveCompare(variation, v.variation) &&
        MIBObject.saveCompare(description, v.description) &&
        MIBObject.saveCompare(syntax, v.syntax) &&
        MIBObject.saveCompare(writeSyntax, v.writeSyntax) &&
        MIBObject.saveCompare(access, v.access);
  }

  public int hashCode() {
    return (variation == null) ? 0 : variation.hashCode();
  }
}
