package com.taldatec.common.text;

import java.util.ArrayList;
import java.util.List;

/**
 * Breaks a list given as text into lines of limited length for messages.
 */
public class ListFormatter {

  private ListFormatter() {
  }

  /**
   * Splits <code>list</code> at <code>separator</code> and packs the elements into lines of at
   * most <code>maxLineLength</code> characters (an element longer than that gets a line of its
   * own). Every line but the last ends with the separator.
   *
   * @param list the elements joined by the separator, e.g. "IF-MIB, SNMPv2-MIB".
   * @param separator the separator between the elements, e.g. ", ".
   * @param maxLineLength the maximum length of a line.
   * @return the lines.
   */
  public static String[] formatList(String list, String separator, int maxLineLength) {
    List<String> lines = new ArrayList<String>();
    StringBuilder line = new StringBuilder();
    int start = 0;
    while (start <= list.length()) {
      int end = list.indexOf(separator, start);
      boolean last = (end < 0) || separator.isEmpty();
      if (last) {
        end = list.length();
      }
      String element = list.substring(start, end) + (last ? "" : separator);
      // trailing blanks of the separator do not count against the line length
      if ((line.length() > 0) &&
          (line.length() + element.trim().length() > maxLineLength)) {
        lines.add(line.toString().trim());
        line.setLength(0);
      }
      line.append(element);
      if (last) {
        break;
      }
      start = end + separator.length();
    }
    if (line.length() > 0) {
      lines.add(line.toString().trim());
    }
    return lines.toArray(new String[0]);
  }
}
