/*
 * Swing panel with three check boxes for restore options: using notInService(2) while updating
 * RowStatus rows, restricting the restore to writable objects, and restricting it to mismatched
 * instances. The getters and setters read and write the check box selections directly, with no
 * separate fields.
 */
package com.taldatec.explorer.snapshots;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;

import javax.swing.JCheckBox;
import javax.swing.JPanel;

public class RestoreConfigPanel extends JPanel {
    private GridBagLayout layout = new GridBagLayout();
    private JCheckBox useNotInServiceCheckBox = new JCheckBox();
    private JCheckBox writableOnlyCheckBox = new JCheckBox();
    private JCheckBox differencesOnlyCheckBox = new JCheckBox();

    public RestoreConfigPanel() {
        try {
            setLayout(layout);
            useNotInServiceCheckBox.setText(
                "Use notInService(2) state when updating RowStatus rows.");
            writableOnlyCheckBox.setText(
                "Try to restore only objects that are writable by their MAX-ACCESS value.");
            differencesOnlyCheckBox.setText(
                "Restore only mismatched instances.");
            // The boxes sit in one GridBagLayout column. The differences-only box is placed in
            // grid row 0, above the other two, even though it is added last.
            add(useNotInServiceCheckBox, new GridBagConstraints(0, 1, 1, 1, 0.0,
                0.0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL,
                new Insets(10, 10, 10, 10), 0, 0));
            add(writableOnlyCheckBox, new GridBagConstraints(0, 2, 1, 1, 0.0,
                0.0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL,
                new Insets(10, 10, 10, 10), 0, 0));
            add(differencesOnlyCheckBox, new GridBagConstraints(0, 0, 1, 1, 0.0,
                0.0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL,
                new Insets(10, 10, 10, 10), 0, 0));
        }
        catch (Exception e) {
            // Any exception during setup is only printed, and the panel keeps whatever components
            // were added before it.
            e.printStackTrace();
        }
    }

    /**
     * Enabling and selecting are tied together: disabling the option also clears it, so
     * isUpdateOnlyDifferences then returns false, and enabling it selects it.
     */
    public void setUpdateOnlyDifferencesEnabled(boolean enabled) {
        differencesOnlyCheckBox.setEnabled(enabled);
        differencesOnlyCheckBox.setSelected(enabled);
    }

    public boolean isUseNotInServiceState() {
        return useNotInServiceCheckBox.isSelected();
    }

    public boolean isUpdateWritableOnly() {
        return writableOnlyCheckBox.isSelected();
    }

    public boolean isUpdateOnlyDifferences() {
        return differencesOnlyCheckBox.isSelected();
    }

    public void setUpdateOnlyDifferences(boolean updateOnlyDifferences) {
        differencesOnlyCheckBox.setSelected(updateOnlyDifferences);
    }

    public void setUpdateWritableOnly(boolean updateWritableOnly) {
        writableOnlyCheckBox.setSelected(updateWritableOnly);
    }

    public void setUseNotInServiceState(boolean useNotInServiceState) {
        useNotInServiceCheckBox.setSelected(useNotInServiceState);
    }
}
