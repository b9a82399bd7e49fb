/*
 * Combo-box cell editor for picking one GenTarget, showing each target's toString label. With
 * allowDefaultTarget the list starts with an empty entry at index 0, and every target sits one
 * index higher. initialize maps the cell value to a list index, and getCellEditorValue maps the
 * chosen index back to the GenTarget, or to an empty string for the default entry.
 */
package com.taldatec.explorer.editors;

import com.taldatec.snmp.GenTarget;
import com.klg.jclass.cell.JCCellInfo;
import com.klg.jclass.cell.editors.JCComboBoxCellEditor;

import java.awt.AWTEvent;

public class GenTargetCellEditor extends JCComboBoxCellEditor {
	private GenTarget[] targets;
    private boolean allowDefaultTarget;

    /**
     * This form always offers the empty default entry.
     */
    public GenTargetCellEditor(GenTarget[] targets) {
		super(buildTargetLabels(targets, true),
              buildTargetIndexes(targets.length, true));
		this.targets = targets;
		this.allowDefaultTarget = true;
	}

    public GenTargetCellEditor(GenTarget[] targets, boolean allowDefaultTarget) {
		super(buildTargetLabels(targets, allowDefaultTarget),
			  buildTargetIndexes(targets.length, allowDefaultTarget));
		this.targets = targets;
		this.allowDefaultTarget = allowDefaultTarget;
	}

	/**
	 * Example: targets A and B with the default entry yield labels "", "A", "B" and indexes 0, 1,
	 * 2.
	 */
	private static String[] buildTargetLabels(GenTarget[] targets, 
                                              boolean includeDefaultValue) {
		String[] targetLabels = 
                new String[targets.length + ((includeDefaultValue) ? 1 : 0)];
		if (includeDefaultValue) {
			targetLabels[0] = "";
		}
		for (int i=0; i<targets.length; i++) {
			targetLabels[i + ((includeDefaultValue) ? 1 : 0)] = 
				targets[i].toString();
		}
		return targetLabels;
	}
	private static int[] buildTargetIndexes(int targetCount, 
											boolean includeDefaultValue) {
		int[] targetValues = new 
          int[targetCount + ((includeDefaultValue) ? 1 : 0)];
		for (int i=0; i<(targetCount + ((includeDefaultValue) ? 1 : 0)); i++) {
			targetValues[i] = i;
		}
		return targetValues;
	}
	/**
	 * Gets targets.
	 * @return Returns a GenTarget[]
	 */
    public GenTarget[] getTargets() {
        return targets;
    }

	/**
	 * Sets targets.
	 * @param targets The targets to set
	 */
    public void setTargets(GenTarget[] targets) {
        // Only the array that indexes map into is replaced; the combo labels stay those built by
        // the constructor.
        this.targets = targets;
    }

    public void initialize(AWTEvent aev, JCCellInfo cellInfo, Object value) {
		int i=0;
		if (value != null) {
			// A value that matches no target selects index 0, which is the default entry when
			// allowed and otherwise the first target; with the default, a match at i becomes i +
			// 1.
			while ((i<targets.length) && (!targets[i].equals(value))) {
				i++;
			}
			if (i>=targets.length) i = 0;
			else if (allowDefaultTarget) i++;
		}
		super.initialize(aev, cellInfo, new Integer(i));
	}


	public Object getCellEditorValue(){
		Object value = super.getCellEditorValue();
		if (value instanceof Number) {
			if (allowDefaultTarget) {
				// Index 0 returns an empty String, not a GenTarget, so callers must handle both
				// types.
				return (((Number)value).intValue() == 0) ? "" :
                        targets[ ((Number)value).intValue() - 1 ];
			}
			return targets[ ((Number)value).intValue() ];
		}
		return value;
	}

}
