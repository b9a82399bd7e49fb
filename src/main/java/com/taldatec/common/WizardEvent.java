package com.taldatec.common;

import java.util.EventObject;

/**
 * Tells a wizard whether its current step is ready to go on (Next) and
 * whether it may be finished from this step.
 */
public class WizardEvent extends EventObject {

  private boolean nextEnabled;
  private boolean finishEnabled;

  public WizardEvent(Object source, boolean nextEnabled, boolean finishEnabled) {
    super(source);
    this.nextEnabled = nextEnabled;
    this.finishEnabled = finishEnabled;
  }

  public boolean isNextEnabled() {
    return nextEnabled;
  }

  public boolean isFinishEnabled() {
    return finishEnabled;
  }
}
