// Stand-in for the JClass class com.klg.jclass.page.JCPageTable, written from the project's calls.
package com.klg.jclass.page;

import java.util.ArrayList;
import java.util.List;

/**
 * A table of text to print in a document: a number of columns, rows growing as cells are
 * printed, and an optional header table.
 */
public class JCPageTable {

  private final JCDocument document;
  private final int numColumns;
  private final List<String[]> rows = new ArrayList<String[]>();
  private JCPageTable headers;

  public JCPageTable(JCDocument document, int numColumns) {
    this.document = document;
    this.numColumns = numColumns;
    if (document != null) {
      document.add(this);
    }
  }

  /** The header table (made on first call), with this table's columns. */
  public JCPageTable createHeaders() {
    if (headers == null) {
      headers = new JCPageTable(null, numColumns);
    }
    return headers;
  }

  /** Puts text into a cell; rows are added as needed, columns beyond the table's are an error. */
  public void printToCell(int row, int column, String text) {
    if (column < 0 || column >= numColumns) {
      throw new IndexOutOfBoundsException("Column " + column + " of " + numColumns);
    }
    while (rows.size() <= row) {
      rows.add(new String[numColumns]);
    }
    rows.get(row)[column] = text;
  }
}
