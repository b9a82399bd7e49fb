/*
 * Preferences panel for choosing a Swing look-and-feel class, either from a fixed list of
 * display-name and class-name pairs or by typing a class name, stored in a user config file.
 * loadProperties fills the combo box with display names and selects the entry whose class name
 * matches the stored value, or shows the raw stored string. saveProperties maps the shown text
 * back to its class name, or stores the typed text as it is. The label tells the user that changes
 * apply only after a restart.
 */
package com.taldatec.explorer.cfg;

import com.taldatec.common.PreferencesItem;
import com.taldatec.util.UserConfigFile;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;

import javax.swing.DefaultComboBoxModel;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.UIManager;

public class LookAndFeelSettings extends JPanel implements PreferencesItem {
    public static final String CFG_LOOK_AND_FEEL = "LookAndFeel";
    /**
     * Each row pairs a display name (index 0), shown in the box, with the class name (index 1)
     * that gets stored. Row 0's class name is the default when no setting exists. Two rows take
     * their class names from UIManager when the class loads.
     */
    private static final String[][] lookAndFeels = {
            {"FlatLaf - Flat Look and Feel", "com.formdev.flatlaf.FlatIntelliJLaf"},
            {"FlatLaf Light - Flat Look and Feel Light", "com.formdev.flatlaf.FlatLightLaf"},
            {"Metal - Cross Platform (Default)", UIManager.getCrossPlatformLookAndFeelClassName()},
            {"Windows", "com.jgoodies.looks.windows.WindowsLookAndFeel"},
            {"Plastic", "com.jgoodies.looks.plastic.PlasticLookAndFeel"},
            {"Plastic 3D", "com.jgoodies.looks.plastic.Plastic3DLookAndFeel"},
            {"Plastic XP", "com.jgoodies.looks.plastic.PlasticXPLookAndFeel"},
            {"Kunststoff", "com.incors.plaf.kunststoff.KunststoffLookAndFeel"},

            {"System (Windows, Motif, etc.)", UIManager.getSystemLookAndFeelClassName()},
            {"Nimbus - Cross Platform", "javax.swing.plaf.nimbus.NimbusLookAndFeel"},
    };
    private JComboBox lookAndFeelBox = new JComboBox();
    private GridBagLayout gridLayout = new GridBagLayout(); 
    private DefaultComboBoxModel comboModel = new DefaultComboBoxModel();
    private JLabel infoLabel = new JLabel();

    /**
     * Any exception from building the layout is printed, and the panel stays as far as it was
     * built.
     */
    public LookAndFeelSettings() {
        try {
            jbInit();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void jbInit() throws Exception {
        // The box is editable so a class name missing from the list can be typed in, and
        // saveProperties stores it unchanged.
        lookAndFeelBox.setEditable(true);
        this.setLayout(gridLayout); 
        infoLabel.setText("*Changes will take effect after application restart.");
        // Row 0 holds the box, stretched horizontally. Row 1's label has vertical weight 1.0, so
        // it takes the extra height and its SOUTHWEST anchor keeps the text at the bottom left.
        this.add(lookAndFeelBox,
                 new GridBagConstraints(0, 0, 1, 1, 1.0, 0.0
                 , GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, new Insets(10, 10, 10, 10), 0, 0));
        this.add(infoLabel,
                 new GridBagConstraints(0, 1, 1, 1, 1.0, 1.0
                 , GridBagConstraints.SOUTHWEST, GridBagConstraints.HORIZONTAL, new Insets(5, 10, 10, 10), 0, 0));
    }

    public JPanel getPanel() {
        return this;
    }

    public String getShortTitle() {
        return getTitle();
    }

    public String getTitle() {
        return "Look & Feel";
    }

    public String getDescription() {
        return "MIB Explorer comes with a set of predefined Look & Feels " +
               "for its graphical user interface (GUI). Changes to the L&F " +
               "will take affect after the next restart of MIB Explorer.\n" +
               "Experienced users may also use their own L&F by adding the " +
               "necessary class files to the mibexplorer.jar file and " +
               "providing the class name of L&F here.";
    }

    public String getTooltip() {
        return null;
    }

    public void saveProperties(UserConfigFile config) {
        // Display names are matched against the shown text. For example, choosing "Plastic" saves
        // "com.jgoodies.looks.plastic.PlasticLookAndFeel".
        String s = lookAndFeelBox.getSelectedItem().toString();
        for (int i = 0; i < lookAndFeels.length; i++) {
            if (s.equals(lookAndFeels[i][0])) {
                config.put(CFG_LOOK_AND_FEEL, lookAndFeels[i][1]);
                return;
            }
        }
        // No display name matched, so the text itself is treated as a class name.
        config.put(CFG_LOOK_AND_FEEL, s);
    }

    public boolean isOK() {
        return true;
    }

    public void loadProperties(UserConfigFile config) {
        // The model is cleared first so that repeated loads don't add the entries twice.
        comboModel.removeAllElements();
        for (int i = 0; i < lookAndFeels.length; i++) {
            comboModel.addElement(lookAndFeels[i][0]);
        }
        lookAndFeelBox.setModel(comboModel);
        // This is the reverse lookup of saveProperties: the stored class name is matched against
        // index 1 of each row.
        String s = config.get(CFG_LOOK_AND_FEEL, lookAndFeels[0][1]);
        boolean found = false;
        for (int i = 0; i < lookAndFeels.length; i++) {
            if (s.equals(lookAndFeels[i][1])) {
                lookAndFeelBox.setSelectedIndex(i);
                found = true;
                break;
            }
        }
        if (!found) {
            // An unknown class name is shown as-is in the editable field, so saving again writes
            // back the same value.
            lookAndFeelBox.setSelectedItem(s);
        }
    }
}
