package com.taldatec.smi.event;

import java.util.EventObject;

/**
 * Tells a {@link RepositoryListener} that a module of a MIB repository on
 * disk has been written, read or deleted.
 */
public class RepositoryEvent extends EventObject {

  public static final long serialVersionUID = 1000;

  private String moduleName;

  public RepositoryEvent(Object source, String moduleName) {
    super(source);
    this.moduleName = moduleName;
  }

  public String getModuleName() {
    return moduleName;
  }
}
