/*
 * Supplies the Swing Metal theme's fonts from the user configuration while keeping the colours
 * inherited from DefaultMetalTheme. The constructor calls propertiesChanged once, which rebuilds
 * the three font fields. The getters then return those shared instances, with the control font
 * also serving menu, system and window-title text.
 */
package com.taldatec.common.lf;

import com.taldatec.util.UserConfigFile;

import java.awt.Font;

import javax.swing.plaf.FontUIResource;
import javax.swing.plaf.metal.DefaultMetalTheme;

/**
 * The Metal theme of the program: the default Metal colours with the fonts set in the
 * configuration (see {@link LookAndFeelConfigPanel}). Call {@link #propertiesChanged()} after the
 * configuration has changed.
 */
public class MetalTheme extends DefaultMetalTheme {

  public static final String CFG_FONT_NAME = "mibexplorer.lf.fontName";
  public static final String CFG_FONT_SIZE = "mibexplorer.lf.fontSize";
  public static final String DEFAULT_FONT_NAME = Font.DIALOG;
  public static final int DEFAULT_FONT_SIZE = 12;

  private UserConfigFile config;
  private FontUIResource controlFont;
  private FontUIResource userFont;
  private FontUIResource smallFont;

  public MetalTheme(UserConfigFile config) {
    this.config = config;
    // This call must come before any getter is used; until it runs, every font field is null.
    propertiesChanged();
  }

  public String getName() {
    return "MIB Explorer";
  }

  /**
   * Reads the fonts from the configuration again.
   */
  public void propertiesChanged() {
    String name = config.get(CFG_FONT_NAME, DEFAULT_FONT_NAME);
    int size = config.getInteger(CFG_FONT_SIZE, DEFAULT_FONT_SIZE);
    // A zero or negative configured size falls back to 12, so no font is built with a size that
    // cannot be shown.
    if (size <= 0) {
      size = DEFAULT_FONT_SIZE;
    }
    controlFont = new FontUIResource(name, Font.PLAIN, size);
    userFont = new FontUIResource(name, Font.PLAIN, size);
    // The small font is two points below the main size but at least 1: size 12 gives 10, and size
    // 2 gives 1.
    smallFont = new FontUIResource(name, Font.PLAIN, Math.max(1, size - 2));
  }

  public FontUIResource getControlTextFont() {
    return controlFont;
  }

  public FontUIResource getMenuTextFont() {
    return controlFont;
  }

  public FontUIResource getSystemTextFont() {
    return controlFont;
  }

  public FontUIResource getWindowTitleFont() {
    return controlFont;
  }

  public FontUIResource getUserTextFont() {
    return userFont;
  }

  public FontUIResource getSubTextFont() {
    return smallFont;
  }
}
