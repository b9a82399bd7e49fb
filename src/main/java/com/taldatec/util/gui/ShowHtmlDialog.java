package com.taldatec.util.gui;

/**
 * Helpers for showing preformatted text (SMI definitions) in HTML and text views.
 */
public class ShowHtmlDialog {

  /** Tab stops are every TAB_WIDTH columns. */
  public static final int TAB_WIDTH = 8;

  private ShowHtmlDialog() {
  }

  /**
   * Replaces every tab by the blanks up to the next tab stop, so the text keeps its columns in
   * views that do not expand tabs. A line break starts counting columns anew.
   */
  public static String replaceTabs(String text) {
    if ((text == null) || (text.indexOf('\t') < 0)) {
      return text;
    }
    StringBuilder sb = new StringBuilder(text.length() + 16);
    int column = 0;
    for (int i = 0; i < text.length(); i++) {
      char c = text.charAt(i);
      if (c == '\t') {
        do {
          sb.append(' ');
          column++;
        } while (column % TAB_WIDTH != 0);
      }
      else {
        sb.append(c);
        column = ((c == '\n') || (c == '\r')) ? 0 : column + 1;
      }
    }
    return sb.toString();
  }
}
