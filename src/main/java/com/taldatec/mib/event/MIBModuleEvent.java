package com.taldatec.mib.event;

import java.util.Collection;
import java.util.EventObject;

/**
 * Asks to add, remove or set the modules of the MIB repository shown, e.g.
 * when a MIB set is chosen.
 */
public class MIBModuleEvent extends EventObject {

  public static final long serialVersionUID = 1000;

  /** Load the given modules in addition to the loaded ones. */
  public static final int ADD = 1;
  /** Unload the given modules. */
  public static final int REMOVE = 2;
  /** Load exactly the given modules. */
  public static final int SET = 3;

  private Collection modules;
  private int action;

  /**
   * @param source the sender.
   * @param modules the module names.
   * @param action {@link #ADD}, {@link #REMOVE} or {@link #SET}.
   */
  public MIBModuleEvent(Object source, Collection modules, int action) {
    super(source);
    this.modules = modules;
    this.action = action;
  }

  public Collection getModules() {
    return modules;
  }

  public int getAction() {
    return action;
  }
}
