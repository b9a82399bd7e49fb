package com.taldatec.common.formula;

import com.klg.jclass.util.formulae.Expression;

import java.io.Reader;

/**
 * Parses formula text into an expression tree. The mode selects the grammar entry (see the MODE_
 * constants of FormulaParser).
 */
public interface IFormulaParser {

  Expression parseStream(Reader in, int mode) throws ParseException;
}
