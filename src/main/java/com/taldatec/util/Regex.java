/*
 * Wraps a java.util.regex pattern compiled in DOTALL mode, so '.' also matches line breaks, and
 * reports syntax errors as ParseException. compile surrounds the expression with capturing groups
 * so that match tests containment, and allMatchPositions then trims those groups off to report
 * where the inner expression lies.
 */
package com.taldatec.util;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.regex.PatternSyntaxException;

public class Regex
{

  private Pattern pattern;

  private boolean wrapped;

  public Regex() {
    
  }

  public void compile(String s) throws ParseException {
    compileWithExactMatch("(.*)"+s+"(.*)");
    // wrapped must be set after compileWithExactMatch, because that method resets it to false.
    wrapped = true;
  }
  
  public void compileWithExactMatch(String s) throws ParseException {
    try {
      pattern = Pattern.compile("(?s)"+s);
      wrapped = false;
    }
    catch (PatternSyntaxException ex) {
      throw new ParseException(ex.getMessage(), ex.getIndex());
    }
  }
  
  public static String quote(String s) {
    return Pattern.quote(s);
  }

  public boolean match(String s) {
    if (pattern == null) {
      return false;
    }
    Matcher matcher = pattern.matcher(s);
    return matcher.matches();
  }
  
  public List<int[]> allMatchPositions(String s) {
    return allMatchPositions(s, 0);
  }
  
  public List<int[]> allMatchPositions(String s, int maxMatches) {
    ArrayList<int[]> matchList = new ArrayList<int[]>();
    Matcher matcher = pattern.matcher(s);
    int n = 0;
    // A maxMatches of zero or less means no limit; with maxMatches 2, n counts 0 and 1, and the
    // third match found ends the loop.
    while (matcher.find() && (maxMatches <= 0 || n++ < maxMatches)) {
      int suffixLength = 0;
      int prefixLength = 0;
      int groupCount = matcher.groupCount();
      // For a wrapped pattern, group 1 and the last group are the added prefix and suffix; for
      // example, compile("b") on "abc" matches 0..3, and minus prefix 1 and suffix 1 that gives
      // {1,2}.
      if (wrapped && groupCount > 1) {
        String prefixGroup = matcher.group(1);
        String suffixGroup = matcher.group(groupCount);
        suffixLength = (suffixGroup != null) ? suffixGroup.length() : 0;
        prefixLength = (prefixGroup != null) ? prefixGroup.length() : 0;
      }

      matchList.add(new int[]{matcher.start() + prefixLength,
                              matcher.end() - suffixLength});
    }
    return matchList;
  }

  public static boolean isRegex(String s) {
    try {
      Pattern.compile(s);
    }
    catch (PatternSyntaxException rex) {
      return false;
    }
    return true;
  }

  public Pattern getPattern()
  {
    return pattern;
  }
  
}
