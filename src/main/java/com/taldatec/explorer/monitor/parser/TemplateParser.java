package com.taldatec.explorer.monitor.parser;

import java.io.IOException;
import java.io.Reader;
import java.util.Vector;

/**
 * Splits a template text such as <code>Load of {VALUEOF("sysName.0")}: {Z*100}%</code> into its
 * parts: literal text as String elements, the contents of each pair of braces as StringBuffer
 * elements (formulas to evaluate). Braces inside double quoted strings of a formula belong to the
 * formula.
 */
public class TemplateParser {

  public TemplateParser() {
  }

  /**
   * Parses the template read from <code>in</code>.
   *
   * @return a Vector of String (text) and StringBuffer (formula) elements in the order of the
   *         template.
   * @throws java.text.ParseException if a brace is not closed.
   * @throws IOException if reading fails.
   */
  public Vector parseStream(Reader in) throws java.text.ParseException, IOException {
    Vector parts = new Vector();
    StringBuffer text = new StringBuffer();
    StringBuffer formula = null;
    boolean quoted = false;
    int offset = 0;
    int start = 0;
    int c;
    while ((c = in.read()) >= 0) {
      if (formula == null) {
        if (c == '{') {
          if (text.length() > 0) {
            parts.add(text.toString());
            text.setLength(0);
          }
          formula = new StringBuffer();
          start = offset;
        }
        else {
          text.append((char) c);
        }
      }
      else if (c == '}' && !quoted) {
        parts.add(formula);
        formula = null;
      }
      else {
        if (c == '"') {
          quoted = !quoted;
        }
        else if (c == '\\' && quoted) {
          formula.append((char) c);
          offset++;
          if ((c = in.read()) < 0) {
            break;
          }
        }
        formula.append((char) c);
      }
      offset++;
    }
    if (formula != null) {
      throw new java.text.ParseException("Missing '}' for '{' at position " + start, start);
    }
    if (text.length() > 0) {
      parts.add(text.toString());
    }
    return parts;
  }
}
