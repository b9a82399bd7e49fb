package com.taldatec.mib;

import com.taldatec.smi.ext.SMIImplementationSpec;

import java.io.Serializable;
import java.util.List;
import java.util.Vector;

/**
 * A SUPPORTS clause of an AGENT-CAPABILITIES: the supported module, the
 * groups of it that are implemented (INCLUDES) and the variations; or a
 * MODULE clause of a MODULE-COMPLIANCE with its MANDATORY-GROUPS and its
 * refinements.
 */
public class MIBSupportedModule implements SMIImplementationSpec, Serializable {

  public static final long serialVersionUID = 1000;

  protected String moduleName = null;
  protected Vector<String> groups = new Vector<String>();
  protected Vector<MIBVariation> variations = new Vector<MIBVariation>();

  /**
   * Creates a MODULE clause of a MODULE-COMPLIANCE; a name of null stands for
   * the module of the compliance.
   */
  public MIBSupportedModule(String moduleName) {
    this.moduleName = moduleName;
  }

  /**
   * Creates a supported module from any implementation spec; the variations
   * are copied when they are MIB variations.
   */
  public MIBSupportedModule(SMIImplementationSpec spec) {
    moduleName = spec.getModuleName();
    String[] g = spec.getGroups();
    if (g != null) {
      for (int i = 0; i < g.length; i++) {
        groups.add(g[i]);
      }
    }
    List v = spec.getVariations();
    if (v != null) {
      for (Object o : v) {
        if (o instanceof MIBCondGroup) {
          variations.add(new MIBCondGroup((MIBCondGroup) o));
        }
        else if (o instanceof MIBException) {
          variations.add(new MIBException((MIBException) o));
        }
      }
    }
  }

  public String getModuleName() {
    return moduleName;
  }

  public String[] getGroups() {
    return groups.toArray(new String[groups.size()]);
  }

  public List getVariations() {
    return variations;
  }

  public String toString() {
    return moduleName;
  }
}
