// Stand-in for the JClass class com.klg.jclass.util.formulae.OperandMismatchException, written from the project's calls.
package com.klg.jclass.util.formulae;

/**
 * Thrown while evaluating when an operand has a type or size the operation cannot work on.
 */
public class OperandMismatchException extends RuntimeException {

  public OperandMismatchException() {
    super();
  }

  public OperandMismatchException(String message) {
    super(message);
  }
}
