// Stand-in for the JClass class com.klg.jclass.chart.JCChartStyle, written from the project's calls.
package com.klg.jclass.chart;

import java.awt.Color;

/**
 * The style of a series: its line, its symbols and its fill colour.
 */
public class JCChartStyle {

  /** The colours that default styles take in turn. */
  static final Color[] PALETTE = {
    Color.red, Color.blue, new Color(0, 150, 0), Color.magenta, Color.orange, Color.cyan,
    Color.darkGray, Color.pink, new Color(128, 0, 128), new Color(128, 128, 0)
  };

  private JCLineStyle lineStyle = new JCLineStyle();
  private JCSymbolStyle symbolStyle = new JCSymbolStyle();
  private Color fillColor;

  public JCLineStyle getLineStyle() {
    return lineStyle;
  }

  public JCSymbolStyle getSymbolStyle() {
    return symbolStyle;
  }

  public void setFillColor(Color fillColor) {
    this.fillColor = fillColor;
  }

  /** A new style with the next colour of the chart's palette, for a new series. */
  public static JCChartStyle makeDefault(JCChart chart) {
    JCChartStyle style = new JCChartStyle();
    Color c = PALETTE[(chart == null) ? 0 : chart.nextStyleIndex() % PALETTE.length];
    style.lineStyle.setColor(c);
    style.symbolStyle.setColor(c);
    style.symbolStyle.setShape(0);
    style.fillColor = c;
    return style;
  }
}
