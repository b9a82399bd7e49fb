/*
 * Builds a three-tab Swing editor (General, Grid, Font) for one chart axis and copies values
 * between its widgets and an AxisProperty. The constructor fills the widgets and lays them out
 * through jbInit. load pushes an axis's settings into the widgets and save writes the widget state
 * back. The placement combo box holds either the two horizontal or the six vertical entries of
 * AXIS_PLACEMENTS, so setHorizontalOrientation should be called before load or save. Otherwise the
 * combo indices and the offset used to map them to placement IDs no longer line up.
 */
package com.taldatec.explorer.monitor;

import com.klg.jclass.field.DataProperties;
import com.klg.jclass.field.JCInvalidInfo;
import com.klg.jclass.field.JCSpinField;
import com.klg.jclass.field.validate.JCDoubleValidator;
import com.klg.jclass.util.swing.JCFontChooserPane;
import com.klg.jclass.util.value.MutableValueModel;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;

import javax.swing.ButtonGroup;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JTabbedPane;
import javax.swing.JTextField;
import javax.swing.border.Border;
import javax.swing.border.EtchedBorder;
import javax.swing.border.TitledBorder;

/**
 * The <code>AxisPropertiesPanel</code> allows viewing and editing axis properties.
 */
public class AxisPropertiesPanel extends JPanel {
    /**
     * Display names for axis placements; the first two entries are the horizontal choices and the
     * remaining six the vertical ones, and this split is hard-coded as the offset 2 in
     * getPlacementIndex, save and setHorizontalOrientation.
     */
    public static final String[] AXIS_PLACEMENTS = {
        "North", "South", "Northeast", "Northwest",
            "Southeast", "Southwest", "East", "West"
    };
    // placement IDs matching AXIS_PLACEMENTS
    public static final int[] AXIS_PLACEMENT_IDS = {
        16, 32, 17, 18,
            33, 34, 1, 2
    };
    BorderLayout borderLayout1 = new BorderLayout();
    JTabbedPane tabbedPane = new JTabbedPane();
    JPanel generalPanel = new JPanel();
    JPanel gridPanel = new JPanel();
    GridBagLayout gridBagLayout1 = new GridBagLayout();
    JLabel jLabelTitle = new JLabel();
    JTextField title = new JTextField();
    JLabel jLabelTitleRotation = new JLabel();
    ButtonGroup buttonGroupTitleRotation = new ButtonGroup();
    JRadioButton rotationNone = new JRadioButton();
    JRadioButton rotation90 = new JRadioButton();
    JRadioButton rotation180 = new JRadioButton();
    JRadioButton rotation270 = new JRadioButton();
    JLabel jLabelTitlePlacement = new JLabel();
    JComboBox titlePlacement = new JComboBox();
    GridBagLayout gridBagLayout2 = new GridBagLayout();
    JLabel jLabelShowGrid = new JLabel();
    JCheckBox showGrid = new JCheckBox();
    JLabel jLabelGridSpacing = new JLabel();
    JCSpinField gridSpacing = new JCSpinField();
    LineStyleProperties lineStyleProperties1 = new LineStyleProperties();
    Border border1;
    TitledBorder titledBorder1;
    JCheckBox gridSpacingDefault = new JCheckBox();
    JPanel fontPanel = new JPanel();
    JCFontChooserPane font = new JCFontChooserPane();
    BorderLayout borderLayout2 = new BorderLayout();
    JCheckBox titleVisible = new JCheckBox();
    /**
     * Selects which slice of AXIS_PLACEMENTS the combo box shows and how combo indices translate
     * into AXIS_PLACEMENT_IDS; false until setHorizontalOrientation is called.
     */
    private boolean horizontalOrientation;

    public AxisPropertiesPanel() {
        super();
        // Adds all eight placements; setHorizontalOrientation later replaces them with the subset
        // for the chosen orientation.
        for (int i=0; i<AXIS_PLACEMENTS.length; i++) {
            titlePlacement.addItem(AXIS_PLACEMENTS[i]);
        }
        // Layout failures are only printed, so the panel is still created, possibly half built.
        try {
            jbInit();
        }
        catch(Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Sets labels and borders and places every widget on its tab with GridBagConstraints; the
     * rotation radio buttons are joined into one ButtonGroup at the end so only one can be
     * selected.
     */
    void jbInit() throws Exception {
        border1 = new EtchedBorder(EtchedBorder.RAISED,Color.white,new Color(148, 145, 140));
        titledBorder1 = new TitledBorder(border1,"Grid Style");
        this.setLayout(borderLayout1);
        generalPanel.setLayout(gridBagLayout1);
        jLabelTitle.setText("Title:");
        jLabelTitleRotation.setText("Rotation:");
        rotationNone.setText("None");
        rotation90.setText("90");
        rotation180.setText("180");
        rotation270.setText("270");
        jLabelTitlePlacement.setText("Placement:");
        gridPanel.setLayout(gridBagLayout2);
        jLabelShowGrid.setText("Show Grid:");
        jLabelGridSpacing.setText("Grid Spacing:");
        // The value model holds a Double starting at 1.0, which save relies on when it casts
        // getValue() to Number; the invalid-input setting restores the previous value instead of
        // keeping bad text.
        gridSpacing.setDataProperties(
                new DataProperties(
                        new JCDoubleValidator(null, new Double(0), new Double(Double.MAX_VALUE), new Double(1),
                                "#,##0.###;-#,##0.###",
                                false, false, false, null, new Double(1)),
                                new MutableValueModel(java.lang.Double.class,
                                                      new Double("1.0")),
                                                      new JCInvalidInfo(true, JCInvalidInfo.RESTORE_PREVIOUS,
                                                                        new java.awt.Color(0, 0, 0,
                                                                                           255), new java.awt.Color(255, 255,
                                                                                                                    255,
                                                                                                                    255))));
        lineStyleProperties1.setBorder(titledBorder1);
        gridSpacingDefault.setText("Use Default");
        gridSpacingDefault.setToolTipText("Enable automatic grid spacing");
        fontPanel.setLayout(borderLayout2);
        font.setSelectedFont(new Font("Dialog", Font.PLAIN, 12));
        titleVisible.setText("Visible");
        this.add(tabbedPane, java.awt.BorderLayout.CENTER);
        tabbedPane.add(generalPanel,  "General");
        generalPanel.add(jLabelTitle,   new GridBagConstraints(0, 0, 1, 1, 0.0, 0.0
                ,GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(10, 10, 0, 0), 0, 0));
        // The title field spans grid columns 1 to 4 and takes all extra width, leaving column 5 of
        // row 0 for the Visible check box.
        generalPanel.add(title,    new GridBagConstraints(1, 0, 4, 1, 1.0, 0.0
                ,GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, new Insets(10, 10, 10, 10), 0, 0));
        generalPanel.add(jLabelTitleRotation,    new GridBagConstraints(0, 1, 1, 1, 0.0, 0.0
                ,GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(10, 10, 10, 10), 0, 0));
        generalPanel.add(rotationNone,    new GridBagConstraints(1, 1, 1, 1, 0.0, 0.0
                ,GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(10, 10, 10, 0), 0, 0));
        generalPanel.add(rotation90,    new GridBagConstraints(2, 1, 1, 1, 0.0, 0.0
                ,GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(10, 0, 10, 0), 0, 0));
        generalPanel.add(rotation180,    new GridBagConstraints(3, 1, 1, 1, 0.0, 0.0
                ,GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(10, 0, 10, 0), 0, 0));
        generalPanel.add(rotation270,    new GridBagConstraints(4, 1, 2, 1, 0.0, 0.0
                ,GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(10, 0, 10, 10), 0, 0));
        // Weight y of 1.0 on the last row with a NORTHWEST anchor pushes all General rows to the
        // top of the tab.
        generalPanel.add(jLabelTitlePlacement,    new GridBagConstraints(0, 2, 1, 1, 0.0, 1.0
                ,GridBagConstraints.NORTHWEST, GridBagConstraints.NONE, new Insets(10, 10, 10, 10), 0, 0));
        generalPanel.add(titlePlacement,    new GridBagConstraints(1, 2, 3, 1, 0.0, 1.0
                ,GridBagConstraints.NORTHWEST, GridBagConstraints.HORIZONTAL, new Insets(10, 10, 10, 10), 0, 0));
        generalPanel.add(titleVisible,    new GridBagConstraints(5, 0, 1, 1, 0.0, 0.0
                ,GridBagConstraints.CENTER, GridBagConstraints.NONE, new Insets(10, 10, 10, 10), 0, 0));
        tabbedPane.add(gridPanel,  "Grid");
        gridPanel.add(jLabelShowGrid,    new GridBagConstraints(0, 0, 1, 1, 0.0, 0.0
                ,GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(10, 10, 10, 10), 0, 0));
        gridPanel.add(showGrid,     new GridBagConstraints(1, 0, 2, 1, 0.0, 0.0
                ,GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(10, 10, 10, 10), 0, 0));
        gridPanel.add(jLabelGridSpacing,    new GridBagConstraints(0, 1, 1, 1, 0.0, 0.0
                ,GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(10, 10, 10, 10), 0, 0));
        // The spin field alone takes extra width on the Grid tab, with the Use Default check box
        // beside it in column 2.
        gridPanel.add(gridSpacing,    new GridBagConstraints(1, 1, 1, 1, 1.0, 0.1
                ,GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(10, 10, 10, 10), 0, 0));
        // The line style editor spans all three columns under the grid spacing row.
        gridPanel.add(lineStyleProperties1,    new GridBagConstraints(0, 2, 3, 1, 1.0, 1.0
                ,GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, new Insets(10, 10, 10, 10), 0, 0));
        gridPanel.add(gridSpacingDefault,    new GridBagConstraints(2, 1, 1, 1, 0.0, 0.0
                ,GridBagConstraints.CENTER, GridBagConstraints.NONE, new Insets(10, 10, 10, 10), 0, 0));
        tabbedPane.add(fontPanel, "Font");
        fontPanel.add(font, BorderLayout.CENTER);
        buttonGroupTitleRotation.add(rotationNone);
        buttonGroupTitleRotation.add(rotation90);
        buttonGroupTitleRotation.add(rotation180);
        buttonGroupTitleRotation.add(rotation270);
    }

    /**
     * Maps a placement ID from the axis to an index in the combo box as currently filled. For a
     * vertical axis the index is shifted down by 2 because the combo starts at Northeast; for
     * example ID 33 (Southeast) is found at table index 4 and becomes combo index 2.
     */
    private int getPlacementIndex(int jcType) {
        for (int i=0; i<AXIS_PLACEMENT_IDS.length; i++) {
            if (AXIS_PLACEMENT_IDS[i] == jcType) {
                if (horizontalOrientation) {
                    return i;
                }
                else {
                    // A vertical panel cannot show North or South, so those IDs fall back to the
                    // first vertical entry.
                    if (i >= 2) {
                        return i - 2;
                    }
                    else {
                        return 0;
                    }
                }
            }
        }
        // Unknown IDs select the first entry rather than leaving the combo unset.
        return 0;
    }

    /**
     * Writes every widget value back into the axis, including the nested line style. The placement
     * is rebuilt from the combo index with the same offset that getPlacementIndex removes.
     */
    public void save(AxisProperty axis) {
        axis.setText(title.getText());
        axis.setTitleVisible(titleVisible.isSelected());
        if (horizontalOrientation) {
            // The horizontal combo holds AXIS_PLACEMENTS 0 and 1, so its index maps straight into
            // the ID table.
            axis.setPlacement(AXIS_PLACEMENT_IDS[titlePlacement.getSelectedIndex()]);
        }
        else {
            // Vertical combo index 0 is table index 2; for example selecting Southeast (combo
            // index 2) stores ID 33 from table index 4.
            axis.setPlacement(AXIS_PLACEMENT_IDS[titlePlacement.getSelectedIndex() + 2]);
        }
        axis.setVisible(showGrid.isSelected());
        // Rotation codes 0 to 3 stand for None, 90, 180 and 270; load reads them back with the
        // same mapping.
        if (rotation90.isSelected()) {
            axis.setRotation(1);
        }
        else if (rotation180.isSelected()) {
            axis.setRotation(2);
        }
        else if (rotation270.isSelected()) {
            axis.setRotation(3);
        }
        else {
            axis.setRotation(0);
        }
        axis.setGridVisible(showGrid.isSelected());
        // The spin field value is read through Number, so either integer or floating values from
        // the model convert to double.
        axis.setGridSpacing(((Number) gridSpacing.getValue()).doubleValue());
        lineStyleProperties1.save(axis.getLineStyle());
        axis.setGridSpacingIsDefault(gridSpacingDefault.isSelected());
        axis.setFont(font.getSelectedFont());
        axis.setFont(font.getSelectedFont());
    }

    /**
     * Fills the widgets from the axis; the placement index depends on horizontalOrientation, so
     * the orientation must already be set to match this axis.
     */
    public void load(AxisProperty axis) {
        title.setText(axis.getText());
        titleVisible.setSelected(axis.isTitleVisible());
        titlePlacement.setSelectedIndex(getPlacementIndex(axis.getPlacement()));
        showGrid.setSelected(axis.isGridVisible());
        font.setSelectedFont(axis.getFont());
        // Any rotation code other than 1, 2 or 3 shows as None, and saving it then stores 0.
        switch (axis.getRotation()) {
            case 1: rotation90.setSelected(true); break;
            case 2: rotation180.setSelected(true); break;
            case 3: rotation270.setSelected(true); break;
            default: rotationNone.setSelected(true); break;
        }
        // Wraps the spacing in a Double to match the type of the spin field's value model.
        gridSpacing.setValue(new Double(axis.getGridSpacing()));
        gridSpacingDefault.setSelected(axis.isGridSpacingIsDefault());
        lineStyleProperties1.load(axis.getLineStyle());
    }

    /**
     * Refills the placement combo with the entries that fit the orientation and records the flag
     * used by the index mapping; an earlier combo selection is lost, so call this before load.
     */
    public void setHorizontalOrientation(boolean newHorizontalOrientation) {
        horizontalOrientation = newHorizontalOrientation;
        titlePlacement.removeAllItems();
        if (horizontalOrientation) {
            // Only North and South, indices 0 and 1, are offered for a horizontal axis.
            for (int i=0; i<2; i++) {
                titlePlacement.addItem(AXIS_PLACEMENTS[i]);
            }
        }
        else {
            // Indices 2 to 7 are offered for a vertical axis, which is why the index mapping
            // elsewhere shifts by 2.
            for (int i=2; i<AXIS_PLACEMENTS.length; i++) {
                titlePlacement.addItem(AXIS_PLACEMENTS[i]);
            }
        }
    }

    public boolean isHorizontalOrientation() {
        return horizontalOrientation;
    }
}
