// Stand-in for the JClass interface com.klg.jclass.util.formulae.MathValue, written from the project's calls.
package com.klg.jclass.util.formulae;

/**
 * A numeric result.
 */
public interface MathValue extends Result {

  Number numberValue();
}
