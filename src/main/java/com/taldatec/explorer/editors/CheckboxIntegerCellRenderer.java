/*
 * Renders an Integer cell as a checkbox that is checked when the value is 0 and unchecked for any
 * other number; a value that is not an Integer makes the cast throw.
 */
package com.taldatec.explorer.editors;

import com.klg.jclass.cell.JCCellInfo;
import com.klg.jclass.cell.renderers.JCCheckBoxCellRenderer;

import java.awt.Component;

public class CheckboxIntegerCellRenderer extends JCCheckBoxCellRenderer {
	public Component getRendererComponent(JCCellInfo cellInfo, Object value, 
	                                      boolean isSelected) {
		return super.getRendererComponent(cellInfo, 
                                          new Boolean(((Integer) value).intValue() == 0),
                                          isSelected);
	}


}
