/*
 * Swing panel that edits a TitleProperty through five editors: a visibility box, a text field,
 * foreground and background colour choosers, and a fill-background box. load copies the property's
 * values into the editors and remembers its font. save writes the editor values back and returns
 * that remembered font unchanged, since no editor changes it. Call load before save: the font
 * field starts null, and save would otherwise store null.
 */
package com.taldatec.explorer.monitor;

import com.taldatec.common.ColorChooser;

import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;

import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;

/**
 * Panel editing a TitleProperty (chart header or footer): visibility, text, colours and whether
 * the background is painted. The font is kept as loaded.
 */
public class TitleProperties extends JPanel {
    GridBagLayout gridBagLayout1 = new GridBagLayout();
    JCheckBox visible = new JCheckBox();
    JLabel jLabelText = new JLabel();
    JTextField text = new JTextField(30);
    JLabel jLabelForeground = new JLabel();
    ColorChooser foreground = new ColorChooser();
    JLabel jLabelBackground = new JLabel();
    ColorChooser background = new ColorChooser();
    JCheckBox opaque = new JCheckBox();
    /**
     * Set only by load; save passes it back so the font survives an edit round trip.
     */
    private Font font;

    public TitleProperties() {
        // A layout failure is only printed, so the panel may be shown partly built.
        try {
            jbInit();
        }
        catch(Exception e) {
            e.printStackTrace();
        }
    }

    void jbInit() throws Exception {
        setLayout(gridBagLayout1);
        visible.setText("Visible");
        jLabelText.setText("Text:");
        text.setToolTipText("The title text; formulas in braces, e.g. {Z}, are evaluated");
        jLabelForeground.setText("Foreground:");
        jLabelBackground.setText("Background:");
        opaque.setText("Fill background");
        // Column 0 holds the labels and column 1 the editors; the two check boxes span both
        // columns (gridwidth 2).
        this.add(visible, new GridBagConstraints(0, 0, 2, 1, 0.0, 0.0
            , GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(10, 10, 0, 10), 0, 0));
        this.add(jLabelText, new GridBagConstraints(0, 1, 1, 1, 0.0, 0.0
            , GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(10, 10, 0, 10), 0, 0));
        // The text field is the only component with weightx 1.0, so it alone takes any extra
        // width.
        this.add(text, new GridBagConstraints(1, 1, 1, 1, 1.0, 0.0
            , GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(10, 10, 0, 10), 0, 0));
        this.add(jLabelForeground, new GridBagConstraints(0, 2, 1, 1, 0.0, 0.0
            , GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(10, 10, 0, 10), 0, 0));
        this.add(foreground, new GridBagConstraints(1, 2, 1, 1, 0.0, 0.0
            , GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(10, 10, 0, 10), 0, 0));
        this.add(jLabelBackground, new GridBagConstraints(0, 3, 1, 1, 0.0, 0.0
            , GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(10, 10, 0, 10), 0, 0));
        this.add(background, new GridBagConstraints(1, 3, 1, 1, 0.0, 0.0
            , GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(10, 10, 0, 10), 0, 0));
        // The weighty of 1.0 on the last row pushes all rows to the top of the panel.
        this.add(opaque, new GridBagConstraints(0, 4, 2, 1, 0.0, 1.0
            , GridBagConstraints.NORTHWEST, GridBagConstraints.NONE, new Insets(10, 10, 10, 10), 0, 0));
    }

    /**
     * Writes every editor value into t, in the same field order load reads them.
     */
    public void save(TitleProperty t) {
        t.setVisible(visible.isSelected());
        t.setText(text.getText());
        t.setForeground(foreground.getColor());
        t.setBackground(background.getColor());
        t.setOpaque(opaque.isSelected());
        t.setFont(font);
    }

    /**
     * Overwrites all editor contents with t's values, discarding any unsaved edits.
     */
    public void load(TitleProperty t) {
        visible.setSelected(t.isVisible());
        text.setText(t.getText());
        foreground.setColor(t.getForeground());
        background.setColor(t.getBackground());
        opaque.setSelected(t.isOpaque());
        // The font is not shown in any editor; it is kept only so save can hand it back.
        font = t.getFont();
    }

    /**
     * Disabling a JPanel does not disable its children, so each editor is disabled explicitly.
     */
    @Override
    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);
        visible.setEnabled(enabled);
        text.setEnabled(enabled);
        foreground.setEnabled(enabled);
        background.setEnabled(enabled);
        opaque.setEnabled(enabled);
    }
}
