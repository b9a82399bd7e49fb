package com.taldatec.smi;

/**
 * A set of MIB modules as seen by scripts and other users of the SMI API.
 */
public interface IRepository {

  /**
   * Returns the module with the given name or null if it is not in the repository.
   * @param moduleName String
   * @return IModule
   */
  IModule getModule(String moduleName);
}
