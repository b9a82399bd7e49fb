/*
 * Shows a LineStyleProperties panel and a SymbolProperties panel as two tabs, each with its own
 * etched titled border. load and save pass the line-style part and the symbol-style part of a
 * ChartStyleProperty to the matching panel, line style first.
 */
package com.taldatec.explorer.monitor;

import java.awt.BorderLayout;
import java.awt.Color;

import javax.swing.JPanel;
import javax.swing.JTabbedPane;
import javax.swing.border.Border;
import javax.swing.border.EtchedBorder;
import javax.swing.border.TitledBorder;

/**
 * The chart style properties are the main user interface form that
 * allows to provide chart styles for series data of charts.
 * Two styles can be specified, each on its own tab:
 * <ul>
 *    <li>line style
 *    <li>symbol style
 * </ul>
 */
public class ChartStyleProperties
    extends JPanel
{
  private Border border1;
  private TitledBorder titledBorder1;
  private Border border2;
  private TitledBorder titledBorder2;
  private BorderLayout borderLayout1 = new BorderLayout();
  private JTabbedPane jTabbedPane1 = new JTabbedPane();
  /**
   * Tab contents; both are created with the form and reused across every load and save.
   */
  private LineStyleProperties lineStyle = new LineStyleProperties();
  private SymbolProperties symbol = new SymbolProperties();


  public ChartStyleProperties()
  {
    try
    {
      jbInit();
    }
    catch (Exception e)
    {
      e.printStackTrace();
    }
  }

  /**
   * The tabbed pane fills the form in BorderLayout.CENTER, and the tab order follows the add
   * order: line style, then symbol.
   */
  void jbInit() throws Exception
  {
    border1 = new EtchedBorder(EtchedBorder.RAISED, Color.white,
                               new Color(148, 145, 140));
    titledBorder1 = new TitledBorder(border1, "Line Style");
    border2 = new EtchedBorder(EtchedBorder.RAISED, Color.white,
                               new Color(148, 145, 140));
    titledBorder2 = new TitledBorder(border2, "Symbol Style");
    symbol.setBorder(titledBorder2);
    lineStyle.setBorder(titledBorder1);
    this.setLayout(borderLayout1);
    this.add(jTabbedPane1, BorderLayout.CENTER);
    jTabbedPane1.add(lineStyle, "Line Style");
    jTabbedPane1.add(symbol, "Symbol Style");
  }

  public void load(ChartStyleProperty style)
  {
    lineStyle.load(style.getLineStyle());
    symbol.load(style.getSymbolStyle());
  }

  public void save(ChartStyleProperty style)
  {
    // Each sub-panel writes into the object returned by the matching getter on style.
    lineStyle.save(style.getLineStyle());
    symbol.save(style.getSymbolStyle());
  }

  /**
   * The flag is inverted: true disables both tab panels and false enables them.
   */
  private void setUseDefaults(boolean indeed)
  {
    lineStyle.setEnabled(!indeed);
    symbol.setEnabled(!indeed);
  }
}
