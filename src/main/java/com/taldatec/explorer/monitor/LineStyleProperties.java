/*
 * A panel that edits a LineStyleProperty through three widgets: a color chooser, an integer spin
 * field for width, and a combo box of named line patterns. load copies a property into the widgets
 * and save copies the widget values back. The combo's selected index maps to a pattern id through
 * the parallel LINE_STYLES and LINE_STYLE_IDS arrays.
 */
package com.taldatec.explorer.monitor;

import com.taldatec.common.ColorChooser;
import com.klg.jclass.field.DataProperties;
import com.klg.jclass.field.JCInvalidInfo;
import com.klg.jclass.field.JCSpinField;
import com.klg.jclass.field.validate.JCIntegerValidator;
import com.klg.jclass.util.value.MutableValueModel;

import java.awt.Color;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;

import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;

public class LineStyleProperties extends JPanel {
    public static final String[] LINE_STYLES = new String[] {
        "None", "Solid", "Long Dash", "Short Dash", "LSL-Dash", "Dash-Dot"
    };
    /**
     * Parallel to LINE_STYLES: combo index i stores pattern id LINE_STYLE_IDS[i], so both arrays
     * must keep the same length and order.
     */
    public static final int[] LINE_STYLE_IDS = new int[] {
        0, 1, 2, 3, 4, 5
    };
    GridBagLayout gridBagLayout1 = new GridBagLayout();
    JLabel jLabelColor = new JLabel();
    ColorChooser colorChooser = new ColorChooser();
    JLabel jLabelWidth = new JLabel();
    JCSpinField width = new JCSpinField();
    JLabel jLabelStyle = new JLabel();
    JComboBox style = new JComboBox();

    public LineStyleProperties() {
        for (int i=0; i<LINE_STYLES.length; i++) {
            style.addItem(LINE_STYLES[i]);
        }
        // "Solid" is preselected so the panel shows a usable style before any load.
        style.setSelectedIndex(1);
        try {
            jbInit();
        }
        catch(Exception e) {
            e.printStackTrace();
        }
    }
    
    /**
     * Reverse lookup from pattern id to combo index. An unknown id maps to index 0, "None".
     */
    private int getStyleIndex(int jcType) {
        for (int i=0; i<LINE_STYLE_IDS.length; i++) {
            if (LINE_STYLE_IDS[i] == jcType) {
                return i;
            }
        }
        return 0;
    }

    void jbInit() throws Exception {
        jLabelColor.setText("Color:");
        setLayout(gridBagLayout1);
        jLabelWidth.setText("Width:");
        // The spin field holds Integer values through the MutableValueModel, and invalid entries
        // restore the previous value.
        width.setDataProperties(new DataProperties(new JCIntegerValidator(null, new Integer(0), new Integer(10), null, false, null, new Integer(1), "#,##0.###;-#,##0.###", false, false, false, null, new Integer(1)), new MutableValueModel(Integer.class, null), new JCInvalidInfo(true, JCInvalidInfo.RESTORE_PREVIOUS, new Color(0, 0, 0, 255), new Color(255, 255, 255, 255))));
        jLabelStyle.setText("Style:");
        // Labels sit in column 0 and editors in column 1, on rows 1 to 3. The last row takes
        // weighty 1.0 and anchors NORTHWEST, so spare height collects below and the rows stay at
        // the top.
        this.add(jLabelColor, new GridBagConstraints(0, 1, 1, 1, 0.0, 0.0
            , GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(0, 10, 0, 10), 0, 0));
        this.add(colorChooser, new GridBagConstraints(1, 1, 1, 1, 1.0, 0.0
            , GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(10, 10, 10, 10), 0, 0));
        this.add(jLabelWidth, new GridBagConstraints(0, 2, 1, 1, 0.0, 0.0
            , GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(10, 10, 0, 10), 0, 0));
        this.add(width, new GridBagConstraints(1, 2, 1, 1, 0.0, 0.0
            , GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(10, 10, 10, 10), 0, 0));
        this.add(jLabelStyle, new GridBagConstraints(0, 3, 1, 1, 0.0, 1.0
            , GridBagConstraints.NORTHWEST, GridBagConstraints.NONE, new Insets(10, 10, 10, 10), 0, 0));
        this.add(style, new GridBagConstraints(1, 3, 1, 1, 0.0, 1.0
            , GridBagConstraints.NORTHWEST, GridBagConstraints.NONE, new Insets(10, 10, 10, 10), 0, 0));
    }
    
    public void save(LineStyleProperty s) {
        s.setColor(colorChooser.getColor());
        s.setWidth(((Number)width.getValue()).intValue());
        // The selected combo index is translated through LINE_STYLE_IDS rather than stored
        // directly.
        s.setPattern(LINE_STYLE_IDS[style.getSelectedIndex()]);
    }
    
    public void load(LineStyleProperty s) {
        colorChooser.setColor(s.getColor());
        width.setValue(new Integer(s.getWidth()));
        style.setSelectedIndex(getStyleIndex(s.getPattern()));
    }
    
    /**
     * Disabling a JPanel does not disable its children in Swing, so each editor is switched
     * explicitly.
     */
    @Override
    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);
        colorChooser.setEnabled(enabled);
        width.setEnabled(enabled);
        style.setEnabled(enabled);
    }
}
