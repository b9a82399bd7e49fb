// Stand-in for the JClass interface com.klg.jclass.util.formulae.ExpressionReference, written from the project's calls.
package com.klg.jclass.util.formulae;

/**
 * An expression that stands for a value kept elsewhere (e.g. a table cell), read when evaluated.
 */
public interface ExpressionReference extends Expression {
}
