package com.taldatec.smi.ext;

/**
 * An OBJECT refinement of a MODULE-COMPLIANCE or a VARIATION of an
 * AGENT-CAPABILITIES: an object with optional SYNTAX, WRITE-SYNTAX and
 * access clauses.
 */
public interface SMIException {

  String getVariation();

  String getDescription();

  String getAccess();
}
