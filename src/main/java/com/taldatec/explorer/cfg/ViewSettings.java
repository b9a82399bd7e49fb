/*
 * Edits display preferences: loadProperties sets a spinner, seven check boxes and a combo box from
 * a UserConfigFile and saveProperties writes them back under the same keys. OS_DISPLAY_FORMATS
 * pairs each name shown in the combo box with a format string, and the static getDisplayFormat
 * methods look a name up in it, so other code can get the stored format from the config without
 * creating this panel. The constructor fills the combo box before jbInit lays out the controls and
 * then sets the font size validator.
 */
package com.taldatec.explorer.cfg;

import com.taldatec.common.PreferencesItem;
import com.taldatec.util.UserConfigFile;
import com.klg.jclass.field.DataProperties;
import com.klg.jclass.field.JCInvalidInfo;
import com.klg.jclass.field.JCSpinField;
import com.klg.jclass.field.validate.JCIntegerValidator;
import com.klg.jclass.util.value.MutableValueModel;

import java.awt.Color;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;

import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;

/**
 * Configures the explorer view...
 *
 */
public class ViewSettings
        extends JPanel implements PreferencesItem
{

    /**
     * Each row is a display name followed by its format string; the names fill the combo box in
     * row order and are what gets saved, and the MIB row has no format, so looking it up yields
     * null.
     */
    public static final String[][] OS_DISPLAY_FORMATS = {
        {"ASCII", "255a"},
        {"Decimal", "1d."},
        {"Hexadecimal", "1x:"},
        {"Octal", "1o:"},
        {"Binary", "1b:"},
        {"MIB", null}
    };
    private GridBagLayout gridLayout = new GridBagLayout();
    private JLabel smiFontSizeLabel = new JLabel();
    private JCSpinField fontSizeSpin = new JCSpinField();
    private JCheckBox verticalSplitCheckBox = new JCheckBox();
    private JCheckBox resolveOidsCheckBox = new JCheckBox();
    private JCheckBox refreshModeCheckBox = new JCheckBox();
    private JCheckBox smiHighlightCheckBox = new JCheckBox();
    private JCheckBox mibEditorHighlightCheckBox = new JCheckBox();
    private JLabel octetDisplayLabel = new JLabel();
    private JComboBox displayModeCombo = new JComboBox();
    private JCheckBox columnWidthAutosaveCheckBox = new JCheckBox();
    private JCheckBox cellDeltaCheckBox = new JCheckBox();

    public ViewSettings()
    {
        // Fills the combo box before layout; the items follow the rows of OS_DISPLAY_FORMATS in
        // order, and the first one added becomes the initial selection.
        this.populateDisplayModes();
        try
        {
            jbInit();
        } catch (Exception e)
        {
            e.printStackTrace();
        }
        // Limits the font size to integers from 1 to 4, a range that includes the default of 2
        // used by loadProperties.
        fontSizeSpin.setDataProperties(new DataProperties(new JCIntegerValidator(null, Integer.valueOf(1), Integer.valueOf(4), null, true, null, Integer.valueOf(1), "#,##0.###;-#,##0.###", false, false, false, null, Integer.valueOf(2)), new MutableValueModel(Integer.class, null), new JCInvalidInfo(true, 1, new Color(0, 0, 0, 255), new Color(255, 255, 255, 255))));
    }

    private void populateDisplayModes()
    {
        for (int i = 0; i < OS_DISPLAY_FORMATS.length; i++)
        {
            displayModeCombo.addItem(OS_DISPLAY_FORMATS[i][0]);
        }
    }

    /**
     * Reads the saved display name, defaulting to MIB, and maps it to a format; a missing key
     * therefore gives null, the same as an explicit MIB choice.
     */
    public static String getDisplayFormat(UserConfigFile config)
    {
        return getDisplayFormat(config.get("mibexplorer.vb.display.mode", "MIB"));
    }

    /**
     * Linear search with a case-sensitive exact match on the name, so the argument must not be
     * null. For example Hexadecimal matches the third row and returns its format string, while MIB
     * or any unlisted name returns null, and callers cannot tell these two apart.
     */
    public static String getDisplayFormat(String formatName)
    {
        for (int i = 0; i < OS_DISPLAY_FORMATS.length; i++)
        {
            if (formatName.equals(OS_DISPLAY_FORMATS[i][0]))
            {
                return OS_DISPLAY_FORMATS[i][1];
            }
        }
        return null;
    }

    public JPanel getPanel()
    {
        return this;
    }

    public String getShortTitle()
    {
        return "View";
    }

    public String getTitle()
    {
        return "View Settings";
    }

    public String getDescription()
    {
        return "";
    }

    public String getTooltip()
    {
        return "";
    }

    /**
     * Saves the combo box's display name rather than its format string; getDisplayFormat turns it
     * back into a format when read. The font size is read as a Number, matching the Integer value
     * model set in the constructor.
     */
    public void saveProperties(UserConfigFile config)
    {
        config.putInteger("mibexplorer.NodeViewFontSize",
                ((Number) fontSizeSpin.getValue()).intValue());
        config.putBoolean("mibexplorer.RefreshMode", refreshModeCheckBox.isSelected());
        config.putBoolean("mibexplorer.VerticalSplit",
                verticalSplitCheckBox.isSelected());
        config.putBoolean("mibexplorer.ResolveOIDs", resolveOidsCheckBox.isSelected());
        config.putBoolean("mibexplorer.ColoredSMI", smiHighlightCheckBox.isSelected());
        config.putBoolean("taldatec.smi.editor.SyntaxHighlighting", mibEditorHighlightCheckBox.isSelected());
        config.put("mibexplorer.vb.display.mode", (String) displayModeCombo.getSelectedItem());
        config.putBoolean("mibexplorer.table.colWidth.autosave", columnWidthAutosaveCheckBox.isSelected());
        config.putBoolean("mibexplorer.table.cellDeltaHighlighting", cellDeltaCheckBox.isSelected());
    }

    public boolean isOK()
    {
        return true;
    }

    /**
     * Missing keys fall back to font size 2, refresh mode off, display mode MIB and every other
     * check box on.
     */
    public void loadProperties(UserConfigFile config)
    {
        fontSizeSpin.setValue(config.getInteger("mibexplorer.NodeViewFontSize", 2));
        refreshModeCheckBox.setSelected(config.getBoolean("mibexplorer.RefreshMode", false));
        verticalSplitCheckBox.setSelected(config.getBoolean("mibexplorer.VerticalSplit",
                true));
        resolveOidsCheckBox.setSelected(config.getBoolean("mibexplorer.ResolveOIDs",
                true));
        smiHighlightCheckBox.setSelected(config.getBoolean("mibexplorer.ColoredSMI",
                true));
        columnWidthAutosaveCheckBox.setSelected(config.getBoolean(
                "mibexplorer.table.colWidth.autosave", true));
        mibEditorHighlightCheckBox.setSelected(config.getBoolean(
                "taldatec.smi.editor.SyntaxHighlighting", true));
        cellDeltaCheckBox.setSelected(config.getBoolean(
                "mibexplorer.table.cellDeltaHighlighting", true));
        // A name not in the combo box leaves the current selection unchanged, since the box is not
        // editable.
        displayModeCombo.setSelectedItem(config.get("mibexplorer.vb.display.mode", "MIB"));
    }

    /**
     * Sets the texts and places the controls in a two-column grid; positions come from gridy, not
     * from the order of the add calls, giving rows 0 to 8: font size, octet display mode, SMI
     * highlighting, editor highlighting, split, resolve OIDs, refresh mode, cell delta and column
     * width auto-save.
     */
    private void jbInit() throws Exception
    {
        this.setLayout(gridLayout);
        smiFontSizeLabel.setText("SMI Definition Font Size:");
        verticalSplitCheckBox.setText("Split MIB tree and Tools pane horizontally");
        resolveOidsCheckBox.setText("Resolve OIDs to object names when feasible");
        refreshModeCheckBox.setText("Update Browse pane while retrieving instances (slow)");
        smiHighlightCheckBox.setText("Enable syntax highlighting for SMI Definition pane");
        mibEditorHighlightCheckBox.setText("Enable syntax highlighting for MIB editor");
        octetDisplayLabel.setText("Default OCTET-STRING Display Mode:");
        columnWidthAutosaveCheckBox.setText("Enable auto-save (restore) of column width changes in Table view");
        cellDeltaCheckBox.setText("Enable cell delta highlighting in Table view by default");
        this.add(resolveOidsCheckBox,
                new GridBagConstraints(0, 5, 2, 1, 1.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, new Insets(10, 10, 10, 10), 0, 0));
        this.add(refreshModeCheckBox,
                new GridBagConstraints(0, 6, 2, 1, 1.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, new Insets(10, 10, 10, 10), 0, 0));
        this.add(cellDeltaCheckBox,
                new GridBagConstraints(0, 7, 2, 1, 1.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, new Insets(10, 10, 10, 10), 0, 0));
        this.add(mibEditorHighlightCheckBox,
                new GridBagConstraints(0, 3, 2, 1, 1.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, new Insets(10, 10, 10, 10), 0, 0));
        this.add(verticalSplitCheckBox,
                new GridBagConstraints(0, 4, 2, 1, 1.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, new Insets(10, 10, 10, 10), 0, 0));
        this.add(smiHighlightCheckBox, new GridBagConstraints(0, 2, 2, 1, 1.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, new Insets(20, 10, 10, 10), 0, 0));
        this.add(octetDisplayLabel, new GridBagConstraints(0, 1, 1, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(10, 10, 10, 10), 0, 0));
        this.add(fontSizeSpin, new GridBagConstraints(1, 0, 1, 1, 1.0, 0.1, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(10, 10, 10, 10), 0, 0));
        this.add(smiFontSizeLabel, new GridBagConstraints(0, 0, 1, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(10, 10, 10, 10), 0, 0));
        this.add(displayModeCombo, new GridBagConstraints(1, 1, 1, 1, 1.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, new Insets(0, 10, 10, 10), 0, 0));
        // This last row takes vertical weight 1.0 against 0.1 for the font size spinner and 0
        // elsewhere, and is anchored north, so most spare height goes below it and the rows above
        // stay packed at the top.
        this.add(columnWidthAutosaveCheckBox, new GridBagConstraints(0, 8, 2, 1, 1.0, 1.0, GridBagConstraints.NORTH, GridBagConstraints.HORIZONTAL, new Insets(0, 10, 0, 10), 0, 0));
    }
}
