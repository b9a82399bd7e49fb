package com.taldatec.smi;

/**
 * A MIB module as seen by scripts and other users of the SMI API.
 */
public interface IModule {

  /**
   * Returns the name of the module, e.g. "IF-MIB".
   */
  String getModuleName();

  /**
   * Returns the SMI version (1 or 2) of the module.
   */
  int getSMIVersion();

  /**
   * Returns the names of the modules this module imports from.
   */
  String[] getImportSources();
}
