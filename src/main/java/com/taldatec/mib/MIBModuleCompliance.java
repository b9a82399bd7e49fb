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

  /**
   * Returns the MODULE clauses, then the "::= { parent n }" value.
   */
  protected String getSMIDefEnd(int mode, MIBRepository rep, String eol) {
    StringBuffer smi = new StringBuffer();
    for (MIBSupportedModule m : modules) {
      smi.append('\t');
      addKeyWord(mode, smi, "MODULE");
      if (m.moduleName != null) {
        smi.append(' ');
        addString(mode, smi, m.moduleName);
      }
      if (m.groups.size() > 0) {
        smi.append(eol).append("\t\t");
        addKeyWord(mode, smi, "MANDATORY-GROUPS");
        smi.append(" {");
        smi.append(eol);
        smi.append(formatObjectRefs(mode, "\t\t\t", m.groups.iterator(), eol));
        smi.append(" }");
      }
      for (MIBVariation v : m.variations) {
        smi.append(v.toSMI(mode, rep, null, eol));
      }
      smi.append(eol);
    }
    smi.append(super.getSMIDefEnd(mode, rep, eol));
    return smi.toString();
  }
}
