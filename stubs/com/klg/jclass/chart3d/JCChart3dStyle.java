// Stand-in for the JClass class com.klg.jclass.chart3d.JCChart3dStyle, written from the project's calls.
package com.klg.jclass.chart3d;

import java.awt.Color;

/**
 * The style of a series (or of grid lines) of a 3D chart: its line and its symbols.
 */
public class JCChart3dStyle {

  private static final Color[] PALETTE = {
    Color.red, Color.blue, new Color(0, 150, 0), Color.magenta, Color.orange, Color.cyan,
    Color.darkGray, Color.pink, new Color(128, 0, 128), new Color(128, 128, 0)
  };

  private final JCLineStyle lineStyle = new JCLineStyle();
  private final JCSymbolStyle symbolStyle = new JCSymbolStyle();

  public JCLineStyle getLineStyle() {
    return lineStyle;
  }

  public JCSymbolStyle getSymbolStyle() {
    return symbolStyle;
  }

  /** A new style with the next colour of the chart's palette, for a new series. */
  public static JCChart3dStyle makeDefault(JCChart3d chart) {
    JCChart3dStyle style = new JCChart3dStyle();
    Color c = PALETTE[(chart == null) ? 0 : chart.nextStyleIndex() % PALETTE.length];
    style.lineStyle.setColor(c);
    style.symbolStyle.setColor(c);
    return style;
  }
}
