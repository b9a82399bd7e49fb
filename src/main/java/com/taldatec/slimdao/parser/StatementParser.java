package com.taldatec.slimdao.parser;

import java.util.ArrayList;
import java.util.List;

/**
 * Expands the tags of a statement template through a {@link TagHandler}. Text outside tags is
 * copied as it stands. A tag is "@" followed by its name and its arguments in brackets, separated
 * by commas:
 * <pre>
 *   @use[stmt]   @value[param]   @insert[param]   @foreach[stmt, param, ...]
 *   @if[stmt, condition, param, ...]   @ifelse[stmt-true, stmt-false, condition, param, ...]
 * </pre>
 * Tag names ignore case. Arguments are trimmed; a comma or "]" inside single quotes belongs to the
 * argument. The statement text that use, if, ifelse and foreach insert is expanded in turn.
 */
public class StatementParser implements StatementParserConstants {

  private static final String[] TAGS = {
      "use", "foreach", "ifelse", "if", "value", "insert" };
  private static final int[] TAG_KINDS = { USE, FOREACH, IFELSE, IF, VALUE, INSERT };

  private final String text;
  private final TagHandler handler;
  private int pos;

  private StatementParser(String text, TagHandler handler) {
    this.text = text;
    this.handler = handler;
  }

  /**
   * Returns the statement text with every tag replaced by what the handler gives for it. Values
   * rendered as parameters are collected by the handler (see {@link TagHandler#getParameters()}).
   */
  public static String parse(String statement, TagHandler handler) throws ParseException {
    return new StatementParser(statement, handler).expand();
  }

  private String expand() throws ParseException {
    StringBuffer out = new StringBuffer(text.length());
    while (pos < text.length()) {
      int at = text.indexOf('@', pos);
      if (at < 0) {
        out.append(text.substring(pos));
        break;
      }
      out.append(text, pos, at);
      pos = at + 1;
      out.append(tag());
    }
    return out.toString();
  }

  private String tag() throws ParseException {
    int kind = -1;
    for (int i = 0; i < TAGS.length; i++) {
      if (text.regionMatches(true, pos, TAGS[i], 0, TAGS[i].length())) {
        kind = TAG_KINDS[i];
        pos += TAGS[i].length();
        break;
      }
    }
    if (kind < 0) {
      throw error("a tag name after " + tokenImage[TAGPREFIX]);
    }
    skipWhitespace();
    if (pos >= text.length() || text.charAt(pos) != '[') {
      throw error(tokenImage[BEGINARGS]);
    }
    pos++;
    List<String> args = arguments();
    switch (kind) {
      case USE:
        check(args, 1, 1, "use");
        return parse(handler.use(args.get(0)), handler);
      case VALUE:
        check(args, 1, 1, "value");
        return handler.value(args.get(0));
      case INSERT:
        check(args, 1, 1, "insert");
        return handler.insert(args.get(0));
      case FOREACH:
        check(args, 2, Integer.MAX_VALUE, "foreach");
        return parse(handler.foreach(args.get(0), args.subList(1, args.size())), handler);
      case IF:
        check(args, 3, Integer.MAX_VALUE, "if");
        return parse(handler.cond(args.get(0), args.get(1), args.get(2),
                                  args.subList(3, args.size())), handler);
      default:
        check(args, 4, Integer.MAX_VALUE, "ifelse");
        return parse(handler.ifelse(args.get(0), args.get(1), args.get(2), args.get(3),
                                    args.subList(4, args.size())), handler);
    }
  }

  /**
   * Reads the comma separated arguments up to and including the closing bracket.
   */
  private List<String> arguments() throws ParseException {
    List<String> args = new ArrayList<String>();
    StringBuffer arg = new StringBuffer();
    boolean quoted = false;
    while (pos < text.length()) {
      char c = text.charAt(pos++);
      if (c == '\'') {
        quoted = !quoted;
      }
      else if (!quoted && (c == ',' || c == ']')) {
        String a = arg.toString().trim();
        if (a.length() == 0) {
          pos--;
          throw error(tokenImage[ARG]);
        }
        args.add(a);
        if (c == ']') {
          return args;
        }
        arg.setLength(0);
        continue;
      }
      arg.append(c);
    }
    throw error(tokenImage[ENDARGS]);
  }

  private void skipWhitespace() {
    while (pos < text.length() && Character.isWhitespace(text.charAt(pos))) {
      pos++;
    }
  }

  private void check(List<String> args, int min, int max, String tag) throws ParseException {
    if (args.size() < min || args.size() > max) {
      throw new ParseException("Wrong number of arguments (" + args.size() + ") for @" + tag +
                               " in \"" + text + "\"");
    }
  }

  private ParseException error(String expected) {
    return new ParseException("Expected " + expected + " at position " + pos + " of \"" +
                              text + "\"");
  }
}
