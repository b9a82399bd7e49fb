package com.taldatec.mib;

import java.io.Serializable;
import java.util.Vector;

/**
 * A MODULE-COMPLIANCE: its STATUS, DESCRIPTION and REFERENCE and its MODULE
 * clauses, each with its MANDATORY-GROUPS and its GROUP and OBJECT
 * refinements ({@link MIBCondGroup}, {@link MIBException}).
 */
public class MIBModuleCompliance extends MIBObject implements Serializable {

  public static final long serialVersionUID = 1000;

  protected Vector<MIBSupportedModule> modules = new Vector<MIBSupportedModule>();

  public MIBModuleCompliance(String name, ObjectID oid, Integer moduleID) {
    super(name, oid, moduleID);
    type = MODULE_COMPLIANCE;
  }

  /**
   * Starts a MODULE clause; a name of null stands for this module.
   */
  public void addModule(String moduleName) {
    modules.add(new MIBSupportedModule(moduleName));
  }

  /**
   * Adds a group to the MANDATORY-GROUPS of the last MODULE clause.
   */
  public void addMandatoryGroup(String group) {
    modules.lastElement().groups.add(group);
  }

  /**
   * Adds a GROUP or OBJECT refinement to the last MODULE clause.
   */
  public void addVariation(MIBVariation variation) {
    modules.lastElement().variations.add(variation);
  }

  public String toSMI(int mode, int smiVersion, MIBRepository rep,
                      String eolString) {
    MIBObject cmp = comparable(mode);
    StringBuffer smi = new StringBuffer();
    if (hasComment()) {
      addComment(mode, smi, asn1Comment, eolString);
      smi.append(eolString);
    }
    addObjectRef(null, mode, smi, name, (cmp == null) ? null : cmp.name);
    smi.append(' ');
    addKeyWord(mode, smi, "MODULE-COMPLIANCE");
    smi.append(eolString);
    smi.append(getSMIDefBegin(mode, eolString));
    for (MIBSupportedModule m : modules) {
      smi.append('\t');
      addKeyWord(mode, smi, "MODULE");
      if (m.moduleName != null) {
        smi.append(' ');
        addString(mode, smi, m.moduleName);
      }
      if (m.groups.size() > 0) {
        smi.append(eolString).append("\t\t");
        addKeyWord(mode, smi, "MANDATORY-GROUPS");
        smi.append(" {");
        smi.append(eolString);
        smi.append(formatObjectRefs(mode, "\t\t\t", m.groups.iterator(), eolString));
        smi.append(" }");
      }
      for (MIBVariation v : m.variations) {
        smi.append(v.toSMI(mode, rep, null, eolString));
      }
      smi.append(eolString);
    }
    smi.append(getSMIDefEnd(mode, rep, eolString));
    return smi.toString();
  }
}
