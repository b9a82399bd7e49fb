// Stand-in for the JClass interface com.klg.jclass.cell.JCComponentCellRenderer, written from the
// project's calls: a renderer that hands the table a component to paint.
package com.klg.jclass.cell;

import java.awt.Component;

public interface JCComponentCellRenderer extends JCCellRenderer {
  Component getRendererComponent(JCCellInfo cellInfo, Object value, boolean isSelected);
}
