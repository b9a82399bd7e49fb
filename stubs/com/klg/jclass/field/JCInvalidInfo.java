// Stand-in for the JClass class com.klg.jclass.field.JCInvalidInfo, written from the project's calls.
package com.klg.jclass.field;

import java.awt.Color;

/**
 * What a field does with invalid input: beep or not, and either restore the last valid value
 * (RESTORE_PREVIOUS) or keep the text and show it in the invalid colours.
 */
public class JCInvalidInfo {

  public static final int SHOW_INVALID = 0;
  public static final int RESTORE_PREVIOUS = 1;

  private boolean beep;
  private int invalidPolicy;
  private Color invalidForeground;
  private Color invalidBackground;

  public JCInvalidInfo(boolean beep, int invalidPolicy, Color invalidForeground,
                       Color invalidBackground) {
    this.beep = beep;
    this.invalidPolicy = invalidPolicy;
    this.invalidForeground = invalidForeground;
    this.invalidBackground = invalidBackground;
  }

  public boolean isBeepOnInvalid() {
    return beep;
  }

  public int getInvalidPolicy() {
    return invalidPolicy;
  }

  public Color getInvalidForeground() {
    return invalidForeground;
  }

  public Color getInvalidBackground() {
    return invalidBackground;
  }
}
