/*
 * Holds the identity clauses of a module and renders them as SMI text. The setters and addRevision
 * fill the fields, and the inherited toSMI then calls getSMIDefBegin. That method writes
 * LAST-UPDATED, ORGANIZATION and CONTACT-INFO, then the inherited STATUS, DESCRIPTION and
 * REFERENCE clauses, and finally each revision in the order it was added.
 */
package com.taldatec.mib;

import java.io.Serializable;
import java.util.Vector;

/**
 * A MODULE-IDENTITY: the LAST-UPDATED, ORGANIZATION, CONTACT-INFO and
 * DESCRIPTION of its module and its REVISIONs.
 */
public class MIBModuleIdentity extends MIBObject implements Serializable {

  public static final long serialVersionUID = 1000;

  protected String lastUpdated = null;
  protected String organization = null;
  protected String contactInfo = null;
  /**
   * The REVISION clauses, each its date and its description.
   */
  protected Vector<String[]> revisions = new Vector<String[]>();

  public MIBModuleIdentity(String name, ObjectID oid, Integer moduleID) {
    super(name, oid, moduleID);
    // Setting the type makes getType report MODULE_IDENTITY, which the inherited toSMI uses when
    // it picks the keyword after the name.
    type = MODULE_IDENTITY;
  }

  public void setLastUpdated(String lastUpdated) {
    this.lastUpdated = lastUpdated;
  }

  public void setOrganization(String organization) {
    this.organization = organization;
  }

  public void setContactInfo(String contactInfo) {
    this.contactInfo = contactInfo;
  }

  public void addRevision(String date, String description) {
    // Each entry is a two-element array, with the date at index 0 and the description at index 1,
    // and getSMIDefBegin reads it back that way.
    revisions.add(new String[] { date, description });
  }

  private static void addTextClause(int mode, StringBuffer smi, String keyword,
                                    String text, String eol) {
    smi.append('\t');
    addKeyWord(mode, smi, keyword);
    smi.append(eol);
    // formatLines returns null for null text, and addText then appends nothing, so an unset clause
    // still yields its keyword line and two line ends.
    addText(eol, mode, smi, formatLines("\t\t", text));
    smi.append(eol);
  }

  /**
   * Returns the LAST-UPDATED, ORGANIZATION, CONTACT-INFO and DESCRIPTION
   * clauses, then the REVISIONs.
   */
  protected String getSMIDefBegin(int mode, String eol) {
    StringBuffer smi = new StringBuffer("\t");
    addKeyWord(mode, smi, "LAST-UPDATED ");
    addString(mode, smi, "\"" + lastUpdated + "\"");
    smi.append(eol);
    addTextClause(mode, smi, "ORGANIZATION", organization, eol);
    addTextClause(mode, smi, "CONTACT-INFO", contactInfo, eol);
    // The inherited clauses go here so that the module's DESCRIPTION comes after CONTACT-INFO and
    // before any REVISION.
    smi.append(super.getSMIDefBegin(mode, eol));
    for (String[] revision : revisions) {
      smi.append('\t');
      addKeyWord(mode, smi, "REVISION ");
      addString(mode, smi, "\"" + revision[0] + "\"");
      smi.append(eol);
      addTextClause(mode, smi, "DESCRIPTION", revision[1], eol);
    }
    return smi.toString();
  }
}
