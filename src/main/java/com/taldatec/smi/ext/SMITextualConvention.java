/*
 * Describes a type assignment or textual convention as an SMI object whose syntax and display hint
 * a parser can set and read back.
 */
package com.taldatec.smi.ext;

import com.taldatec.smi.IObject;
import com.taldatec.smi.ISyntax;

/**
 * A type assignment or TEXTUAL-CONVENTION.
 */
public interface SMITextualConvention extends IObject {

  void setSyntaxDef(SMISyntax syntax);

  ISyntax getSyntaxDef();

  String getDisplayHint();

  void setDisplayHint(String displayHint);
}
