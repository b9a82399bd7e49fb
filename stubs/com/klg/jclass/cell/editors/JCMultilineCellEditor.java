// Stand-in for the JClass class com.klg.jclass.cell.editors.JCMultilineCellEditor, written from
// the project's calls: edits a text cell; line breaks are shown and kept as "\n" escapes.
package com.klg.jclass.cell.editors;

public class JCMultilineCellEditor extends BaseCellEditor {

  public JCMultilineCellEditor() {
  }

  protected String toText(Object value) {
    return (value == null) ? "" : value.toString().replace("\\", "\\\\").replace("\n", "\\n");
  }

  public Object getCellEditorValue() {
    StringBuilder b = new StringBuilder();
    String s = getText();
    for (int i = 0; i < s.length(); i++) {
      char c = s.charAt(i);
      if (c == '\\' && i + 1 < s.length()) {
        char n = s.charAt(++i);
        b.append(n == 'n' ? '\n' : n);
      }
      else {
        b.append(c);
      }
    }
    return b.toString();
  }
}
