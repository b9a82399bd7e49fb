/*
 * Builds a Swing panel that edits one index range: a "From Index" box and a "To Index" box, each
 * holding an IndexPanel above a checkbox saying whether that bound is used. Both IndexPanels are
 * built from the same display hint before jbInit lays them out, and both checkboxes start
 * selected. Callers reach the two IndexPanels through getters and read or change the bound flags,
 * which live only in the checkbox selection state, so user clicks and setter calls change the same
 * value.
 */
package com.taldatec.explorer.filter;

import com.taldatec.explorer.IndexPanel;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.GridLayout;

import javax.swing.JCheckBox;
import javax.swing.JPanel;
import javax.swing.border.Border;
import javax.swing.border.EtchedBorder;
import javax.swing.border.TitledBorder;

/**
 * The filter panel for one index range.
 *
 */
public class IndexFilterPanel
  extends JPanel
{
  // UI components
  private JPanel   fromPanel = new JPanel();
  private JPanel   toPanel   = new JPanel();

  private IndexPanel      indexPanelTo;
  private BorderLayout    toLayout = new BorderLayout();
  private Border toBorder;
  private TitledBorder toTitledBorder;
  private Border fromBorder;
  private TitledBorder fromTitledBorder;
  private IndexPanel      indexPanelFrom;
  private BorderLayout    fromLayout = new BorderLayout();
  private GridLayout      mainLayout = new GridLayout();
  private JCheckBox       lowerBoundBox = new JCheckBox();
  private JCheckBox       upperBoundBox = new JCheckBox();

  /**
   * Constructs a index filter panel with the given
   * display hint.
   * @param octetDisplayHint the display hint passed to both index panels.
   */
  public IndexFilterPanel(String octetDisplayHint)
  {
    // These must exist before jbInit runs, since it adds them to the sub-panels.
    indexPanelTo = new IndexPanel(octetDisplayHint);
    indexPanelFrom = new IndexPanel(octetDisplayHint);
    // A layout failure is printed and not rethrown, so construction still succeeds with a possibly
    // incomplete layout.
    try {
      jbInit();
    } catch (Exception ex) {
      ex.printStackTrace();
    }
  }


  private void jbInit() throws Exception {
    toBorder = new EtchedBorder(EtchedBorder.RAISED,Color.white,new Color(148, 145, 140));
    toTitledBorder = new TitledBorder(toBorder,"To Index");
    fromBorder = new EtchedBorder(EtchedBorder.RAISED,Color.white,new Color(148, 145, 140));
    fromTitledBorder = new TitledBorder(fromBorder,"From Index");
    this.setLayout(mainLayout);
    toPanel.setLayout(toLayout);
    toPanel.setBorder(toTitledBorder);
    fromPanel.setBorder(fromTitledBorder);
    fromPanel.setLayout(fromLayout);
    mainLayout.setColumns(2);
    lowerBoundBox.setSelected(true);
    lowerBoundBox.setText("Use Lower Bound");
    lowerBoundBox.setToolTipText("Uncheck this if do not want to specify a lower bound for the filter");
    fromLayout.setHgap(5);
    fromLayout.setVgap(5);
    upperBoundBox.setSelected(true);
    upperBoundBox.setText("Use Upper Bound");
    upperBoundBox.setToolTipText("Uncheck this if do not want to specify an upper bound for the filter");
    toLayout.setHgap(5);
    toLayout.setVgap(5);
    // Add order sets the grid placement: the from panel goes first, then the to panel.
    this.add(fromPanel, null);
    // BorderLayout puts the index editor on top and its checkbox below, with 5-pixel gaps set
    // above.
    fromPanel.add(indexPanelFrom, BorderLayout.NORTH);
    fromPanel.add(lowerBoundBox, BorderLayout.SOUTH);
    this.add(toPanel, null);
    toPanel.add(indexPanelTo, BorderLayout.NORTH);
    toPanel.add(upperBoundBox, BorderLayout.SOUTH);
  }

  public IndexPanel getIndexPanelFrom() {
    return indexPanelFrom;
  }

  public IndexPanel getIndexPanelTo() {
    return indexPanelTo;
  }

  /**
   * Reads the checkbox directly, so it reflects the user's current choice.
   */
  public boolean isLowerBound() {
    return lowerBoundBox.isSelected();
  }

  public boolean isUpperBound() {
    return upperBoundBox.isSelected();
  }

  /**
   * Also updates the visible checkbox, because no separate flag exists.
   */
  public void setLowerBound(boolean lower) {
    lowerBoundBox.setSelected(lower);
  }

  public void setUpperBound(boolean upper) {
    upperBoundBox.setSelected(upper);
  }
}
