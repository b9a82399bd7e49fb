/*
 * Places a ShufflePanel built from the two given data sources in the center of a StandardDialog
 * and forwards the left table, the right-hand data and both titles to it; after the dialog closes,
 * the rows moved right are read from getRightData().
 */
package com.taldatec.common;

import java.awt.Frame;

import com.klg.jclass.table.data.JCVectorDataSource;
import com.taldatec.common.table.ExtendedListTable;

/**
 * A dialog around a {@link ShufflePanel} to choose rows of the left list
 * into the right one.
 */
public class ShuffleDialog extends StandardDialog {

  private ShufflePanel shufflePanel;

  public ShuffleDialog(Frame owner, String title, boolean modal,
                       JCVectorDataSource leftData, JCVectorDataSource rightData) {
    super(owner, title, modal);
    shufflePanel = new ShufflePanel(leftData, rightData);
    setCenterPanel(shufflePanel);
  }

  public ExtendedListTable getLeftTable() {
    return shufflePanel.getLeftTable();
  }

  public JCVectorDataSource getRightData() {
    return shufflePanel.getRightData();
  }

  public void setLeftTitle(String title) {
    shufflePanel.setLeftTitle(title);
  }

  public void setRightTitle(String title) {
    shufflePanel.setRightTitle(title);
  }
}
