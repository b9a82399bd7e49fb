package com.taldatec.common.formula;

import com.taldatec.mib.MIBRepository;
import com.taldatec.mib.ObjectID;
import com.klg.jclass.util.formulae.Result;

/**
 * An OID constant that can be resolved through a MIB repository.
 */
public class OidConstant extends ObjectID implements Result {

  private MIBRepository repository;

  /**
   * Creates a new OidConstant from the given OID string.
   */
  public OidConstant(String oid) {
    super(oid);
  }

  public OidConstant(MIBRepository rep, String oid) {
    super(oid);
    this.repository = rep;
  }

  @Override
  public Object clone() {
    // The copy keeps the same repository reference.
    return new OidConstant(repository, toString());
  }

  /**
   * Without a repository, or when the OID cannot be resolved, the constant evaluates to itself;
   * otherwise it evaluates to the resolved OID's text.
   */
  @Override
  public Result evaluate() {
    if (repository != null) {
      ObjectID oid;
      if ((oid = this.repository.resolveOID(new ObjectID(this.toString()))) == null) {
        return this;
      }
      return new StringConstant(oid.toString());
    }
    return this;
  }

}
