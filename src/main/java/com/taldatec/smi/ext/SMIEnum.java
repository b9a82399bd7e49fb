package com.taldatec.smi.ext;

/**
 * A named number of an enumerated INTEGER or BITS syntax.
 */
public interface SMIEnum {

  String getLabel();

  String getValue();

  String getComment();
}
