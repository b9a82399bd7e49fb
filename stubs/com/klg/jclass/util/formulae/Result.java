// Stand-in for the JClass interface com.klg.jclass.util.formulae.Result, written from the project's calls.
package com.klg.jclass.util.formulae;

/**
 * The outcome of evaluating an expression. A result is itself an expression that evaluates to
 * itself.
 */
public interface Result extends Expression {
}
