package com.taldatec.common.table.print;

import javax.swing.JComponent;

import com.klg.jclass.page.JCDocument;
import com.klg.jclass.page.JCPageTable;

/**
 * A table that can be shown on screen and put into a document to print.
 */
public interface PageTableView {

  /**
   * Returns the component showing the table.
   */
  JComponent createView();

  /**
   * Puts the table into the document.
   */
  JCPageTable createPageTable(JCDocument doc);
}
