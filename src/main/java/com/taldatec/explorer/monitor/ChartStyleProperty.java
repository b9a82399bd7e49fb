package com.taldatec.explorer.monitor;

import com.klg.jclass.chart.JCChartStyle;
import com.klg.jclass.chart3d.JCChart3dStyle;

import java.io.Serializable;

/**
 * Class to encapsulate the <tt>JClass</tt> chart style properties.
 */
public class ChartStyleProperty implements Serializable {
  public static final long serialVersionUID = -5401523327179878080L;
  private LineStyleProperty lineStyle;
  private SymbolProperty symbolStyle;

  public ChartStyleProperty() {
  }

  /**
   * Copies the line and symbol style of a 2D chart style into new property objects.
   */
  public ChartStyleProperty(JCChartStyle st) {
    lineStyle = new LineStyleProperty(st.getLineStyle());
    symbolStyle = new SymbolProperty(st.getSymbolStyle());
  }

  public ChartStyleProperty(JCChart3dStyle st) {
    lineStyle = new LineStyleProperty(st.getLineStyle());
    symbolStyle = new SymbolProperty(st.getSymbolStyle());
  }

  /**
   * Requires p to carry a line style, because LineStyleProperty's copy constructor reads its
   * fields. A property made with the no-arg constructor has none.
   */
  public ChartStyleProperty(ChartStyleProperty p) {
    lineStyle = new LineStyleProperty(p.getLineStyle());
    symbolStyle = new SymbolProperty(p.getSymbolStyle());
  }

  /**
   * Gets the lineStyle.
   * @return LineStyleProperty
   */
  public LineStyleProperty getLineStyle() {
    return lineStyle;
  }

  /**
   * Sets the lineStyle.
   * @param lineStyle The lineStyle to set
   */
  public void setLineStyle(LineStyleProperty lineStyle) {
    this.lineStyle = lineStyle;
  }


  /**
   * Sets the symbolStyle.
   * @param symbolStyle The symbolStyle to set
   */
  public void setSymbolStyle(SymbolProperty symbolStyle) {
    this.symbolStyle = symbolStyle;
  }

  /**
   * Gets the symbolStyle.
   * @return SymbolProperty
   */
  public SymbolProperty getSymbolStyle() {
    return symbolStyle;
  }

}
