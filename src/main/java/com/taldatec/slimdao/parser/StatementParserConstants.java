/*
 * Numbers the token kinds and lexical states used by the statement parser. tokenImage gives a
 * printable form for each kind, indexed by kind number, so kinds 0 to 14 match its 15 entries.
 */
package com.taldatec.slimdao.parser;

public interface StatementParserConstants {
  int EOF = 0;
  int WHITESPACE = 1;
  int BEGINARGS = 2;
  int TEXT = 3;
  int TAGPREFIX = 4;
  int USE = 5;
  int FOREACH = 6;
  int IF = 7;
  int IFELSE = 8;
  int VALUE = 9;
  int INSERT = 10;
  int _WHITESPACE = 11;
  int DELIM = 12;
  int ENDARGS = 13;
  int ARG = 14;
  /**
   * Lexical states, numbered apart from token kinds, so DEFAULT sharing 0 with EOF is no clash.
   */
  int DEFAULT = 0;
  int TAG = 1;

  String[] tokenImage = {
    "<EOF>",
    "<WHITESPACE>",
    "\"[\"",
    "<TEXT>",
    "\"@\"",
    "<USE>",
    "<FOREACH>",
    "<IF>",
    "<IFELSE>",
    "<VALUE>",
    "<INSERT>",
    "<_WHITESPACE>",
    "\",\"",
    "\"]\"",
    "<ARG>",
  };
}
