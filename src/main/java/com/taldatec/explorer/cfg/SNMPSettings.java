/*
 * Builds a preferences page with two integer spinners that bound SNMP request sizes: the GETBULK
 * repetition count and the number of variable bindings per request. The constructor configures and
 * lays out both spinners. loadProperties fills them from the user configuration, and
 * saveProperties writes their current values back under the same two keys. The remaining
 * PreferencesItem methods supply the page titles, the description text and a validity answer.
 */
package com.taldatec.explorer.cfg;

import com.taldatec.common.PreferencesItem;
import com.taldatec.util.UserConfigFile;
import com.klg.jclass.field.JCSpinField;

import java.awt.Color;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;

import javax.swing.JLabel;
import javax.swing.JPanel;

public class SNMPSettings extends JPanel implements PreferencesItem {

    private GridBagLayout layout = new GridBagLayout();
    private JLabel repetitionsLabel = new JLabel();
    private JCSpinField repetitionsSpinner = new JCSpinField();
    private JLabel varBindsLabel = new JLabel();
    private JCSpinField varBindsSpinner = new JCSpinField();

    public SNMPSettings() {
        try {
            this.setLayout(layout);
            repetitionsLabel.setText("Maximum GETBULK Repetitions:");
            varBindsLabel.setText("Maximum Variable Bindings per Request PDU:");
            // Repetitions accept 1 through Integer.MAX_VALUE. The trailing 25 is the same number
            // loadProperties falls back to when no value is stored.
            repetitionsSpinner
                    .setDataProperties(new com.klg.jclass.field.DataProperties(
                            new com.klg.jclass.field.validate.JCIntegerValidator(
                            null,
                            new Integer(1),
                            new Integer(Integer.MAX_VALUE), null,
                            true, null,
                            new Integer(1),
                            "#,##0.###;-#,##0.###", false,
                            false, false, null,
                            new Integer(25)),
                            new com.klg.jclass.util.value.MutableValueModel(
                            Integer.class, null),
                            new com.klg.jclass.field.JCInvalidInfo(true,
                            1,
                            new Color(0, 0, 0, 255), new Color(255,
                            255, 255, 255))));
            // Variable bindings per request are capped at 999. The trailing 10 again matches the
            // loadProperties fallback.
            varBindsSpinner
                    .setDataProperties(new com.klg.jclass.field.DataProperties(
                            new com.klg.jclass.field.validate.JCIntegerValidator(
                            null,
                            new Integer(1),
                            new Integer(999), null, true,
                            null,
                            new Integer(1),
                            "#,##0.###;-#,##0.###", false,
                            false, false, null,
                            new Integer(10)),
                            new com.klg.jclass.util.value.MutableValueModel(
                            Integer.class, null),
                            new com.klg.jclass.field.JCInvalidInfo(true,
                            1,
                            new Color(0, 0, 0, 255), new Color(255,
                            255, 255, 255))));
            // Column 0 holds the labels and column 1 the spinners. The second row takes weighty
            // 1.0 with north anchors, so spare height collects below it and both rows stay at the
            // top.
            this
                    .add(repetitionsSpinner, new GridBagConstraints(1, 0, 1, 1,
                    0.5, 0.0, GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL,
                    new Insets(10, 10, 10, 10), 0, 0));
            this.add(repetitionsLabel, new GridBagConstraints(0, 0, 1, 1, 0.0,
                    0.0, GridBagConstraints.WEST, GridBagConstraints.NONE,
                    new Insets(10, 10, 10, 10), 0, 0));
            this.add(varBindsSpinner, new GridBagConstraints(1, 1, 1, 1, 1.0,
                    1.0, GridBagConstraints.NORTH, GridBagConstraints.HORIZONTAL,
                    new Insets(10, 10, 10, 10), 0, 0));
            this.add(varBindsLabel, new GridBagConstraints(0, 1, 1, 1, 0.0,
                    1.0, GridBagConstraints.NORTHWEST, GridBagConstraints.NONE,
                    new Insets(10, 10, 10, 10), 0, 0));
        } catch (Exception e) {
            // Construction errors are only printed, and the panel keeps whatever components were
            // added before the failure.
            e.printStackTrace();
        }
    }

    public JPanel getPanel() {
        return this;
    }

    public String getShortTitle() {
        return "PDU Size";
    }

    public String getTitle() {
        return "PDU Size Restrictions";
    }

    public String getDescription() {
        return "Because of implementation specific restrictions such as message buffer "
                + "sizes not all SNMP agents are able to process arbitrary sized SNMP mesages."
                + " Bigger values for the below parameters provide best performance but "
                + "result in a higher risc of timeouts, because of non-responding agents.\n"
                + "The maximum VBs per PDU restriction limits the number of variable bindings "
                + "sent in a PDU on behalf of table retrieval operations.\n"
                + "The maximum repetitions for GETBULK operations limits the number of "
                + "'rows' in a response PDUs to be sent by the target agent on behalf of "
                + "table operations.";
    }

    public String getTooltip() {
        return null;
    }

    /**
     * Expects both spinners to hold a number, as loadProperties sets them; the cast to Number and
     * the intValue call fail on a null value. The keys are the ones loadProperties reads, so a
     * save followed by a load returns the same values.
     */
    public void saveProperties(UserConfigFile prefs) {
        int vbs = ((Number) varBindsSpinner.getValue()).intValue();
        prefs.putInteger("mibexplorer.MaxVBS", vbs);
        int rep = ((Number) repetitionsSpinner.getValue()).intValue();
        prefs.putInteger("mibexplorer.MaxRepetitions", rep);
    }

    /**
     * No cross-field check is made here; each field's bounds come from its own validator.
     */
    public boolean isOK() {
        return true;
    }

    public void loadProperties(UserConfigFile prefs) {
        // The fallbacks of 10 and 25 apply whenever a key is absent, for example before the first
        // save.
        varBindsSpinner.setValue(new Integer(prefs.getInteger("mibexplorer.MaxVBS", 10)));
        repetitionsSpinner.setValue(new Integer(prefs.getInteger("mibexplorer.MaxRepetitions", 25)));
    }
}
