// Stand-in for the JClass class com.klg.jclass.page.JCDocument, written from the project's calls.
package com.klg.jclass.page;

import java.util.ArrayList;
import java.util.List;

/**
 * A document to print, holding the page tables made for it.
 */
public class JCDocument {

  private final List<JCPageTable> tables = new ArrayList<JCPageTable>();

  void add(JCPageTable table) {
    tables.add(table);
  }
}
