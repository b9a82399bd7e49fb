/*
 * Edits the trap receiver preferences: loadProperties copies values from a UserConfigFile into
 * check boxes and spin fields, the user changes them, and saveProperties writes them back. The
 * constructor runs jbInit, which lays out the controls and registers two listeners that call back
 * into enableAutoInhibition_itemStateChanged and enableTrapHistory_itemStateChanged to enable or
 * disable the threshold spinner and the history file panel. The auto-inhibition setting is kept as
 * one integer in which 0 means off, and the history flag is cleared on save when its file cannot
 * be both read and written.
 */
package com.taldatec.explorer.cfg;

import com.taldatec.common.FilePanel;
import com.taldatec.common.PreferencesItem;
import com.taldatec.util.ExampleFileFilter;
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
import java.awt.event.ItemEvent;
import java.io.File;

import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JPanel;

/**
 * Allows to configure the trap receiver.
 *
 */
public class TrapReceiverSettings
        extends JPanel
        implements PreferencesItem
{

    /**
     * Shared filter for files with the his extension, set on the history file panel in the
     * constructor.
     */
    public static final ExampleFileFilter TRAP_HISTORY_FILTER =
            new ExampleFileFilter("his", "Trap History");
    private GridBagLayout gridLayout = new GridBagLayout();
    private JCheckBox beepCheckBox = new JCheckBox();
    private JCheckBox bringToFrontCheckBox = new JCheckBox();
    private JCSpinField inhibitionThresholdSpin = new JCSpinField();
    private JCSpinField informDelaySpin = new JCSpinField();
    private JCheckBox autoInhibitionCheckBox = new JCheckBox();
    private JLabel trapsPerSecondLabel = new JLabel();
    private JCheckBox historyCheckBox = new JCheckBox();
    private FilePanel historyFilePanel = new FilePanel();
    private JLabel informDelayLabel = new JLabel();

    /**
     * An exception from jbInit is only printed, so construction still completes and the file panel
     * set-up below runs even if the layout failed part way.
     */
    public TrapReceiverSettings()
    {
        try
        {
            jbInit();
        } catch (Exception e)
        {
            e.printStackTrace();
        }
        historyFilePanel.setFilter(TRAP_HISTORY_FILTER);
        historyFilePanel.setLabelText("Trap History File:");
        historyFilePanel.setMode(FilePanel.MODE_OPEN);
    }

    public JPanel getPanel()
    {
        return this;
    }

    public String getShortTitle()
    {
        return "Trap Receiver";
    }

    public String getTitle()
    {
        return "Trap Receiver Preferences";
    }

    public String getDescription()
    {
        return "In order to be able to receive traps (SNMPv1), notifications and informs " +
                "(SNMPv2c and SNMPv3) you need to specify listen addresses and ports first.\n" +
                "In addition, the behavior of the trap receiver can be configured by the " +
                "settings available here:\n" +
                "To protect the application against trap storms an auto-inhibition " +
                "threshold can be specified in maximum traps/seconds that are allowed. " +
                "If more traps arrive, the will be capured in background but the trap receiver " +
                "will not be updated any more until the user deactivates the inhibition.\n" +
                "Received traps can be stored in a history file that is automatically " +
                "loaded on application restart.\n";
    }

    public String getTooltip()
    {
        return "";
    }

    /**
     * The threshold is saved only while auto-inhibition is selected; otherwise 0 is written
     * whatever the spinner shows, so selected with 250 saves 250 and cleared saves 0.
     */
    public void saveProperties(UserConfigFile config)
    {
        if (autoInhibitionCheckBox.isSelected())
        {
            Number num = (Number) inhibitionThresholdSpin.getValue();
            config.putInteger("mibexplorer.trap.autoinhibition.queue.size",
                    num.intValue());
        } else
        {
            config.putInteger("mibexplorer.trap.autoinhibition.queue.size", 0);
        }
        config.putBoolean("mibexplorer.trap.beep", beepCheckBox.isSelected());
        config.putBoolean("mibexplorer.trap.toFront",
                bringToFrontCheckBox.isSelected());
        // A selected history flag is cleared unless the path names an existing regular file that
        // can be read and written; clearing it fires the history listener, which disables the file
        // panel, and the flag is then saved as false while the path is still saved.
        if (historyCheckBox.isSelected())
        {
            File f = new File(historyFilePanel.getPath());
            if (!(f.isFile() && f.exists() && f.canRead() && f.canWrite()))
            {
                historyCheckBox.setSelected(false);
            }
        }
        config.putBoolean("mibexplorer.NotificationPersistency",
                historyCheckBox.isSelected());
        config.put("mibexplorer.NotificationHistoryPath",
                historyFilePanel.getPath());
        try
        {
            // The cast succeeds only for an Integer value; any other value type throws
            // ClassCastException and 0, meaning no delay, is stored instead.
            config.putInteger("mibexplorer.trap.inform.response.delayMillis", 
                    (Integer)informDelaySpin.getValue());
        }
        catch (ClassCastException e)
        {
            config.putInteger("mibexplorer.trap.inform.response.delayMillis", 0);
        }
    }

    /**
     * Always accepts, so no entry on this panel blocks the preferences from being applied.
     */
    public boolean isOK()
    {
        return true;
    }

    /**
     * When a key is absent the controls get a threshold of 0, beep and bring-to-front on, history
     * off, an empty path and a 0 ms delay.
     */
    public void loadProperties(UserConfigFile config)
    {
        int threshold = config.getInteger(
                "mibexplorer.trap.autoinhibition.queue.size", 0);
        // setSelected fires an item event when the state changes. A switch to selected runs
        // enableAutoInhibition_itemStateChanged, which sets the spinner to 100, so the stored
        // threshold is set after it.
        autoInhibitionCheckBox.setSelected(threshold > 0);
        inhibitionThresholdSpin.setValue(threshold);
        // setSelected fires its event only when the state actually changes, so the spinner is
        // enabled explicitly to match the stored threshold even when the check box already had
        // that state.
        inhibitionThresholdSpin.setEnabled(threshold > 0);
        beepCheckBox.setSelected(config.getBoolean("mibexplorer.trap.beep", true));
        bringToFrontCheckBox.setSelected(config.getBoolean(
                "mibexplorer.trap.toFront", true));
        boolean storeHistory = config.getBoolean("mibexplorer.NotificationPersistency",
                false);
        historyCheckBox.setSelected(storeHistory);
        historyFilePanel.setPath(config.get(
                "mibexplorer.NotificationHistoryPath", ""));
        // Set explicitly for the same reason as the spinner: the history check box event does not
        // run if its state was unchanged.
        historyFilePanel.setEnabled(storeHistory);
        informDelaySpin.setValue(
                config.getInteger("mibexplorer.trap.inform.response.delayMillis", 0));
    }

    /**
     * Called through AutoInhibitionListener. Selecting resets the threshold to 100, replacing
     * whatever was there; clearing only disables the spinner and keeps its value, which
     * saveProperties then ignores by writing 0.
     */
    public void enableAutoInhibition_itemStateChanged(ItemEvent e)
    {
        if (e.getStateChange() == ItemEvent.DESELECTED)
        {
            inhibitionThresholdSpin.setEnabled(false);
        } else
        {
            inhibitionThresholdSpin.setEnabled(true);
            inhibitionThresholdSpin.setValue(100);
        }
    }

    /**
     * Sets texts, registers the two check box listeners and places the controls in a grid: rows 0
     * and 1 hold the beep and bring-to-front boxes across three columns, row 2 the auto-inhibition
     * box with the threshold spinner in column 1 and its unit label in column 2, rows 3 and 4 the
     * history box and file panel, and row 5 the INFORM delay label and spinner.
     */
    private void jbInit() throws Exception
    {
        this.setLayout(gridLayout);
        informDelayLabel.setText("Delay INFORM responses by (ms): ");
        beepCheckBox.setText("Beep when a new trap/notification has been received.");
        bringToFrontCheckBox.setText("Bring trap receiver to front on new traps/notifications.");
        autoInhibitionCheckBox.setText("Enable auto inhibition threshold:");
        autoInhibitionCheckBox.addItemListener(
                new com.taldatec.explorer.cfg.AutoInhibitionListener(this));
        trapsPerSecondLabel.setText("traps / second");
        historyCheckBox.setText("Enable trap history saved in file:");
        historyCheckBox.addItemListener(new
                com.taldatec.explorer.cfg.TrapHistoryListener(this));
        informDelaySpin.setToolTipText("To disable any INFORM response delaying specify 0 ms (default).");
        this.add(beepCheckBox,
                new GridBagConstraints(0, 0, 3, 1, 1.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, new Insets(10, 10, 10, 10), 0, 0));
        this.add(bringToFrontCheckBox,
                new GridBagConstraints(0, 1, 3, 1, 1.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, new Insets(10, 10, 10, 10), 0, 0));
        this.add(autoInhibitionCheckBox,
                new GridBagConstraints(0, 2, 1, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(10, 10, 10, 10), 0, 0));
        this.add(trapsPerSecondLabel,
                new GridBagConstraints(2, 2, 1, 3, 0.0, 1.0, GridBagConstraints.NORTHWEST, GridBagConstraints.NONE, new Insets(10, 10, 0, 10), 0, 0));
        this.add(inhibitionThresholdSpin,
                new GridBagConstraints(1, 2, 1, 4, 1.0, 1.0, GridBagConstraints.NORTH, GridBagConstraints.HORIZONTAL, new Insets(10, 10, 10, 10), 0, 0));
        this.add(historyCheckBox,
                new GridBagConstraints(0, 3, 3, 1, 1.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(20, 10, 10, 10), 0, 0));
        this.add(historyFilePanel,
                new GridBagConstraints(0, 4, 3, 1, 0.0, 1.0, GridBagConstraints.NORTH, GridBagConstraints.HORIZONTAL, new Insets(0, 10, 10, 10), 0, 0));
        this.add(informDelayLabel,
                new GridBagConstraints(0, 5, 1, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(10, 10, 0, 10), 0, 0));
        this.add(informDelaySpin, 
                new GridBagConstraints(1, 5, 1, 1, 1.0, 1.0, GridBagConstraints.WEST,
                    GridBagConstraints.HORIZONTAL, new Insets(10, 10, 10, 10), 0, 0));
        // The threshold spinner takes integers from 1 to 999 and the delay spinner integers from 0
        // to 300000, which is 300 seconds; both value models are typed Integer, matching the casts
        // in saveProperties.
        inhibitionThresholdSpin.setDataProperties(new DataProperties(new JCIntegerValidator(null, Integer.valueOf(1), Integer.valueOf(999), null, false, null, Integer.valueOf(10), "#,##0.###;-#,##0.###", false, false, false, null, Integer.valueOf(0)), new MutableValueModel(Integer.class, null), new JCInvalidInfo(true, 1, new Color(0, 0, 0, 255), new Color(255, 255, 255, 255))));
        informDelaySpin.setDataProperties(new DataProperties(new JCIntegerValidator(null, Integer.valueOf(0), Integer.valueOf(300000), null, false, null, Integer.valueOf(10), "#,##0.###;-#,##0.###", false, false, false, null, Integer.valueOf(0)), new MutableValueModel(Integer.class, null), new JCInvalidInfo(true, 1, new Color(0, 0, 0, 255), new Color(255, 255, 255, 255))));
    }

    /**
     * Called through TrapHistoryListener; it only enables or disables the file panel and never
     * touches the path, so a path entered earlier is kept while the box is cleared.
     */
    public void enableTrapHistory_itemStateChanged(ItemEvent e)
    {
        if (e.getStateChange() == ItemEvent.DESELECTED)
        {
            historyFilePanel.setEnabled(false);
        } else
        {
            historyFilePanel.setEnabled(true);
        }
    }
}
