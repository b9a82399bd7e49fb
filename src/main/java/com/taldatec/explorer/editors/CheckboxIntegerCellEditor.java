/*
 * Checkbox cell editor for cells holding an Integer flag, where 0 means checked and any other
 * number means unchecked; Boolean cell values are accepted as well. initialize turns the cell
 * value into the checkbox state and keeps the original, getCellEditorValue turns the state back
 * into 0 or 1, and isModified compares the current state against the kept original.
 */
package com.taldatec.explorer.editors;

import com.klg.jclass.cell.JCCellInfo;
import com.klg.jclass.cell.editors.JCCheckBoxCellEditor;

import java.awt.AWTEvent;

public class CheckboxIntegerCellEditor extends JCCheckBoxCellEditor {
	/**
	 * Original cell value from initialize, kept only so isModified can compare against it.
	 */
	private Object value;
	public Object getCellEditorValue() {
		Boolean b = (Boolean) super.getCellEditorValue();
		return new Integer((b != null && b.booleanValue()) ? 0 : 1);
	}
	public void initialize(AWTEvent aev, JCCellInfo cellInfo, Object value)
	{
		this.value = value;
		Boolean b = null;
		if (value instanceof Integer) {
			Integer i = (Integer) value;
			b = new Boolean((i != null)&&(i.intValue() == 0));
		}
		else if (value instanceof Boolean) {
			b = (Boolean) value;
		}
    	// A value that is neither Integer nor Boolean reaches the checkbox as null.
    	super.initialize(aev, cellInfo, b);
	}

    /**
     * For an original Integer or Boolean the checkbox state is compared with the state it was
     * initialized with; other original values are compared with the Integer produced above.
     */
    public boolean isModified() {
        if ((value instanceof Integer) || (value instanceof Boolean)) {
            Boolean b = (Boolean) super.getCellEditorValue();
            boolean checked = (b != null) && b.booleanValue();
            // Example: an original Integer 5 shows unchecked; leaving it unchecked counts as
            // unmodified even though getCellEditorValue would now return 1.
            boolean wasChecked = (value instanceof Integer)
                ? (((Integer) value).intValue() == 0) : ((Boolean) value).booleanValue();
            return checked != wasChecked;
        }
        // getCellEditorValue never returns null, so a null original always reports a modification
        // here.
        Object newValue = getCellEditorValue();
        if (((value == null) && (newValue != null))
           || (value != null) && !value.equals(newValue)) {
            return true;
        }
        return false;
    }


}
