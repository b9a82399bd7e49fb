package com.taldatec.smi.ext;

import com.taldatec.smi.ISyntax;

/**
 * A SYNTAX clause as built by a MIB parser.
 */
public interface SMISyntax extends ISyntax {

  void setSyntax(String syntax);

  int getType();
}
