// Stand-in for the JClass class com.klg.jclass.cell.renderers.JCLabelCellRenderer, written from
// the project's calls: shows a cell's value in a label.
package com.klg.jclass.cell.renderers;

import com.klg.jclass.cell.JCCellInfo;
import com.klg.jclass.cell.JCComponentCellRenderer;
import com.klg.jclass.table.CellStyleModel;

import java.awt.Component;

import javax.swing.JLabel;

public class JCLabelCellRenderer extends JLabel implements JCComponentCellRenderer {

  public JCLabelCellRenderer() {
  }

  public Component getRendererComponent(JCCellInfo cellInfo, Object value, boolean isSelected) {
    CellStyleModel style = (cellInfo != null) ? cellInfo.getCellStyle() : null;
    if (style != null) {
      setHorizontalAlignment(style.getHorizontalAlignment());
      setFont(style.getFont());
    }
    setText((value == null) ? "" : value.toString());
    return this;
  }
}
