package com.taldatec.smi.ext;

/**
 * A GROUP clause of a MODULE-COMPLIANCE: a group that is conditionally required.
 */
public interface SMIConditionalGroup {

  String getVariation();

  String getDescription();
}
