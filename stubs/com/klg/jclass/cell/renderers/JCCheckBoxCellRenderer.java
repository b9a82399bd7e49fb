// Stand-in for the JClass class com.klg.jclass.cell.renderers.JCCheckBoxCellRenderer, written from
// the project's calls: shows a Boolean cell as a check box.
package com.klg.jclass.cell.renderers;

import com.klg.jclass.cell.JCCellInfo;
import com.klg.jclass.cell.JCComponentCellRenderer;

import java.awt.Component;

import javax.swing.JCheckBox;
import javax.swing.SwingConstants;

public class JCCheckBoxCellRenderer extends JCheckBox implements JCComponentCellRenderer {

  public JCCheckBoxCellRenderer() {
    setHorizontalAlignment(SwingConstants.CENTER);
  }

  public Component getRendererComponent(JCCellInfo cellInfo, Object value, boolean isSelected) {
    setSelected(Boolean.TRUE.equals(value));
    return this;
  }
}
