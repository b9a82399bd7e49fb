// Stand-in for the JClass interface com.klg.jclass.cell.validate.JCValidateListener, written from
// the project's calls.
package com.klg.jclass.cell.validate;

import java.util.EventListener;

public interface JCValidateListener extends EventListener {
  /** Before an edited value is taken; a listener may reject or replace it. */
  void valueChangedBegin(JCValidateEvent event);

  /** After the value was accepted. */
  void valueChangedEnd(JCValidateEvent event);

  /** The value was rejected. */
  void stateIsInvalid(JCValidateEvent event);
}
