package com.taldatec.common.formula;

/**
 * Token kinds of the formula grammar, as FormulaParser and FormulaParserTokenManager number them,
 * and their images for error messages. Kinds 3, 5, 17 and 18 are parts of other tokens and are
 * never returned; kind 1 (blank) is skipped.
 */
public interface FormulaParserConstants {

  int EOF = 0;
  int BLANK = 1;
  /** Decimal digits. */
  int INTEGER_LITERAL = 2;
  /** "e" or "E", an optional sign and digits (part of kind 4). */
  int EXPONENT = 3;
  /** Digits with a fraction and/or an exponent, or "." and digits. */
  int FLOATING_POINT_LITERAL = 4;
  /** A letter from A to Y (part of kind 15). */
  int LETTER = 5;
  /** A numeric OID in double quotes, e.g. "1.3.6.1.2.1.1.3.0". */
  int NUMERIC_OID = 6;
  /** A named OID in double quotes, e.g. "sysUpTime.0". */
  int NAMED_OID = 7;
  /** Any text in double quotes, with backslash escapes. */
  int STRING_LITERAL = 8;
  int VALUEOF = 9;
  int INDEXOF = 10;
  int IF = 11;
  int SUMWHEN = 12;
  int COUNTWHEN = 13;
  int FORMAT = 14;
  /** A function name: two letters, then letters or digits. */
  int FUNCTION_ID = 15;
  /** A cell reference: a column letter followed by a row offset or "?", or "Z" alone. */
  int REFERENCE = 16;
  /** The column letter of a reference (part of kind 16). */
  int COLUMN = 17;
  /** The row part of a reference (part of kind 16). */
  int ROW = 18;
  int AND = 19;
  int OR = 20;
  int NOT = 21;
  int LT = 22;
  int GT = 23;
  int LE = 24;
  int GE = 25;
  int LPAREN = 26;
  int RPAREN = 27;
  int NE = 28;
  int EQ = 29;
  int PLUS = 30;
  int MINUS = 31;
  int STAR = 32;
  int SLASH = 33;
  int PERCENT = 34;
  int CARET = 35;
  int COMMA = 36;
  int COLON = 37;

  /** The only lexical state. */
  int DEFAULT = 0;

  /** Images of the token kinds, indexed by kind. */
  String[] tokenImage = {
    "<EOF>",
    "\" \"",
    "<INTEGER_LITERAL>",
    "<EXPONENT>",
    "<FLOATING_POINT_LITERAL>",
    "<LETTER>",
    "<NUMERIC_OID>",
    "<NAMED_OID>",
    "<STRING_LITERAL>",
    "\"VALUEOF\"",
    "\"INDEXOF\"",
    "\"IF\"",
    "\"SUMWHEN\"",
    "\"COUNTWHEN\"",
    "\"FORMAT\"",
    "<FUNCTION_ID>",
    "<REFERENCE>",
    "<COLUMN>",
    "<ROW>",
    "\"&&\"",
    "\"||\"",
    "\"!\"",
    "\"<\"",
    "\">\"",
    "\"<=\"",
    "\">=\"",
    "\"(\"",
    "\")\"",
    "\"!=\"",
    "\"==\"",
    "\"+\"",
    "\"-\"",
    "\"*\"",
    "\"/\"",
    "\"%\"",
    "\"^\"",
    "\",\"",
    "\":\"",
  };
}
