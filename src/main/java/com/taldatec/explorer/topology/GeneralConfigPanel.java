/*
 * Lays out two integer spinners, one for the refresh interval and one for the scan interval, each
 * with a label on the left and a seconds label on the right. The panel stores and reads both
 * values through a UserConfigFile, which has to be set with setConfig before load or save is
 * called. When saving, the scan interval is kept no longer than the refresh interval.
 */
package com.taldatec.explorer.topology;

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

import javax.swing.JLabel;
import javax.swing.JPanel;

/**
 * Title: General configuration
 */
public class GeneralConfigPanel extends JPanel
{
    private GridBagLayout gridLayout= new GridBagLayout();

    private JLabel refreshLabel= new JLabel();
    private JCSpinField refreshSpinner= new JCSpinField();
    /**
     * Read by load and written by save; it stays null until setConfig is called.
     */
    private UserConfigFile config;

    private JLabel refreshUnitsLabel= new JLabel();
    private JLabel scanLabel= new JLabel();
    private JCSpinField scanSpinner= new JCSpinField();
    private JLabel scanUnitsLabel= new JLabel();

    public GeneralConfigPanel()
    {
        super();
        try
        {
            refreshLabel.setText("Refresh Interval:");
            this.setLayout(gridLayout);
            refreshSpinner.setToolTipText("Seconds between two updates of a discovered item");
            // Both spinners get the same integer validator and a MutableValueModel of Integer
            // type, so getValue yields a Number that the getters below read through intValue.
            refreshSpinner.setDataProperties(new DataProperties(new JCIntegerValidator(null,
                    new Integer(1), new Integer(Integer.MAX_VALUE), null, false, null, new Integer(
                            1), "#,##0.###;-#,##0.###", false, false, false, null, new Integer(60)),
                    new MutableValueModel(Integer.class, null), new JCInvalidInfo(true, 1,
                            new java.awt.Color(0, 0, 0, 255), new java.awt.Color(255, 255, 255, 255))));
            scanSpinner.setDataProperties(new DataProperties(new JCIntegerValidator(null,
                    new Integer(1), new Integer(Integer.MAX_VALUE), null, false, null, new Integer(
                            1), "#,##0.###;-#,##0.###", false, false, false, null, new Integer(60)),
                    new MutableValueModel(Integer.class, null), new JCInvalidInfo(true, 1,
                            new java.awt.Color(0, 0, 0, 255), new java.awt.Color(255, 255, 255, 255))));
            refreshUnitsLabel.setText("seconds");
            scanLabel.setText("Scan Interval:");
            scanUnitsLabel.setText("seconds");
            scanSpinner.setToolTipText("Number of seconds within each refresh interval where network elements may be discovered and scanned");
            // The grid uses column 0 for the text labels, column 1 for the spinners and column 2
            // for the units labels, with the refresh controls in row 0 and the scan controls in
            // row 1.
            this.add(refreshLabel, new GridBagConstraints(0, 0, 1, 1, 0.0, 0.0, GridBagConstraints.NORTHWEST,
                    GridBagConstraints.NONE, new Insets(10, 10, 10, 10), 0, 0));
            this.add(refreshSpinner, new GridBagConstraints(1, 0, 1, 3, 1.0, 1.0, GridBagConstraints.NORTH,
                    GridBagConstraints.HORIZONTAL, new Insets(10, 10, 0, 10), 0, 0));
            this.add(refreshUnitsLabel, new GridBagConstraints(2, 0, 1, 4, 0.0, 0.0,
                    GridBagConstraints.NORTHWEST, GridBagConstraints.NONE, new Insets(10, 10, 0, 10), 0, 0));
            this.add(scanLabel, new GridBagConstraints(0, 1, 1, 4, 0.0, 1.0, GridBagConstraints.NORTHWEST,
                    GridBagConstraints.NONE, new Insets(10, 10, 10, 10), 0, 0));
            this.add(scanSpinner, new GridBagConstraints(1, 1, 1, 2, 1.0, 1.0,
                    GridBagConstraints.NORTH, GridBagConstraints.HORIZONTAL, new Insets(10, 10, 10,
                            10), 0, 0));
            this.add(scanUnitsLabel, new GridBagConstraints(2, 2, 1, 1, 0.0, 1.0,
                    GridBagConstraints.NORTHWEST, GridBagConstraints.NONE, new Insets(10, 10, 10, 10),
                    0, 0));
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }

    }

    /**
     * A key missing from the config makes its spinner show 60.
     */
    public void load()
    {
        refreshSpinner.setValue(new Integer(config
                .getInteger("mibexplorer.topo.refresh", 60)));
        scanSpinner.setValue(new Integer(config.getInteger("mibexplorer.topo.scan", 60)));
    }

    public void save()
    {
        // Both getters cast the spinner value to Number, so each spinner has to hold a value when
        // save runs.
        config.putInteger("mibexplorer.topo.refresh", getRefreshInterval());
        // The stored scan value is clamped to the refresh value; with refresh 30 and scan 60 it
        // stores 30, while the scan spinner keeps showing 60 until load runs again.
        config.putInteger("mibexplorer.topo.scan", Math.min(getScanInterval(),
                getRefreshInterval()));
    }

    public int getRefreshInterval()
    {
        return ((Number)refreshSpinner.getValue()).intValue();
    }

    public int getScanInterval()
    {
        return ((Number)scanSpinner.getValue()).intValue();
    }

    public void setConfig(UserConfigFile config)
    {
        this.config= config;
    }

    public UserConfigFile getConfig()
    {
        return config;
    }
}
