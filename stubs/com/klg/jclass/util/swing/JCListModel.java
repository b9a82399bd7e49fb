// Stand-in for the JClass class com.klg.jclass.util.swing.JCListModel, written from the project's
// calls: a list of values (e.g. the picks of a spin field).
package com.klg.jclass.util.swing;

import javax.swing.DefaultListModel;

public class JCListModel extends DefaultListModel {

  public JCListModel() {
  }

  public JCListModel(Object[] items) {
    for (Object item : items) {
      addElement(item);
    }
  }
}
