// Stand-in for the JClass interface com.klg.jclass.util.formulae.Expression, written from the project's calls.
package com.klg.jclass.util.formulae;

/**
 * A node of a formula tree. Evaluating it yields a Result (a scalar, a list or a text).
 */
public interface Expression extends Cloneable {

  Result evaluate();

  Object clone();
}
