package com.taldatec.smi;

import com.taldatec.mib.MIBModule;
import com.taldatec.mib.MIBRepository;

/**
 * A view on a {@link MIBRepository} for the SMI API and for a MIB parser,
 * which sets the module it is working on as the scope.
 */
public class SMIRepository implements IRepository {

  /**
   * The MIB repository all methods work on.
   */
  protected MIBRepository rep;
  protected String scope = null;
  protected MIBModule scopeModule = null;

  public SMIRepository() {
    rep = new MIBRepository();
  }

  public SMIRepository(MIBRepository rep) {
    this.rep = rep;
  }

  public MIBRepository getRepository() {
    return rep;
  }

  /**
   * Sets the module within which names are resolved.
   * @param moduleName the name of the module.
   * @param module the module if it is not (yet) in the repository, or null.
   */
  public void setScope(String moduleName, MIBModule module) {
    this.scope = moduleName;
    this.scopeModule = module;
  }

  public String getScope() {
    return scope;
  }

  public IModule getModule(String moduleName) {
    return rep.getModule(moduleName);
  }
}
