package com.taldatec.common;

import java.util.EventListener;

/**
 * Implemented by a wizard to follow the state of the panel of its current step.
 */
public interface WizardListener extends EventListener {

  /**
   * The step's panel changed whether Next and Finish may be pressed.
   */
  void updateWizardState(WizardEvent event);

  /**
   * The step's panel changed its size.
   */
  void pack();
}
