package com.taldatec.smi.ext;

import java.util.List;

/**
 * A SUPPORTS clause of an AGENT-CAPABILITIES: a module, the groups of it that
 * are implemented and the variations from them.
 */
public interface SMIImplementationSpec {

  String getModuleName();

  String[] getGroups();

  /**
   * Returns the variations as {@link SMIException} instances.
   */
  List getVariations();
}
