/*
 * Builds the input form for a new notification listen address: a combo box of local addresses and
 * a spin field for the port. Once the surrounding dialog closes, the values are read back through
 * getAddress and getPort. The constructor lays out the widgets first and then fills the combo, so
 * the wildcard entry is the initial selection.
 */
package com.taldatec.explorer.traps;

import com.klg.jclass.field.DataProperties;
import com.klg.jclass.field.JCInvalidInfo;
import com.klg.jclass.field.JCSpinField;
import com.klg.jclass.field.validate.JCIntegerValidator;
import com.klg.jclass.util.value.MutableValueModel;

import java.awt.Color;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.net.InetAddress;
import java.net.UnknownHostException;

import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;

import org.snmp4j.mp.SnmpConstants;

public class NewAddressPanel extends JPanel {

    private GridBagLayout layout = new GridBagLayout();
    private JLabel addressLabel = new JLabel();
    private JLabel portLabel = new JLabel();

    private JComboBox addressBox = new JComboBox();
    private JCSpinField portSpin = new JCSpinField();

    public NewAddressPanel() {
        try {
            jbInit();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        // The wildcard entry is added first and selected, so it is the default. It has no "/", so
        // callers that strip up to the slash keep the whole string.
        addressBox.addItem("0.0.0.0");
        addressBox.setSelectedIndex(0);
        try {
            InetAddress[] addresses =
                    InetAddress.getAllByName(InetAddress.getLocalHost().
                            getHostName());
            for (int i = 0; i < addresses.length; i++) {
                addressBox.addItem(addresses[i].toString());
            }
        } catch (UnknownHostException ex) {

        }
        addressBox.addItem("localhost/127.0.0.1");
    }

    private void jbInit() throws Exception {
        addressLabel.setText("Address:");
        this.setLayout(layout);
        portLabel.setText("Port:");
        // port range 0..65535 with default 162
        JCIntegerValidator portValidator = new JCIntegerValidator(null, Integer.valueOf(0),
                Integer.valueOf(65535), null, false, null, Integer.valueOf(1), "#,##0.###;-#,##0.###", false, false,
                false, null, Integer.valueOf(SnmpConstants.DEFAULT_NOTIFICATION_RECEIVER_PORT));

        // The value model starts empty; the setValue call at the end of jbInit gives the spin its
        // first value.
        DataProperties portProperties = new DataProperties(portValidator,
                new MutableValueModel(Integer.class, null),
                new JCInvalidInfo(true, 1, new Color(0, 0, 0, 255), new Color(255, 255, 255, 255)));
        portSpin.setDataProperties(portProperties);
        this.add(addressLabel, new GridBagConstraints(0, 0, 1, 1, 0.0, 0.0,
                GridBagConstraints.WEST, GridBagConstraints.NONE,
                new Insets(10, 10, 0, 0), 0, 0));
        this.add(portLabel, new GridBagConstraints(0, 1, 2, 1, 0.0, 0.0,
                GridBagConstraints.WEST, GridBagConstraints.NONE,
                new Insets(10, 10, 10, 10), 0, 0));
        // Labels sit in column 0 and the inputs in column 2 with weightx 1.0, so only the inputs
        // grow horizontally when the dialog widens.
        this.add(addressBox, new GridBagConstraints(2, 0, 1, 1, 1.0, 0.0,
                GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL,
                new Insets(10, 10, 10, 10), 0, 0));
        this.add(portSpin, new GridBagConstraints(2, 1, 1, 1, 1.0, 0.0,
                GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL,
                new Insets(10, 10, 10, 10), 0, 0));
        portSpin.setValue(Integer.valueOf(SnmpConstants.DEFAULT_NOTIFICATION_RECEIVER_PORT));
    }

    public String getAddress() {
        return (String) addressBox.getSelectedItem();
    }

    /**
     * Parses the spin's current value through its string form. This relies on the spin holding a
     * value, which jbInit sets to the default notification port.
     */
    public int getPort() {
        return Integer.parseInt(portSpin.getValue().toString());
    }
}
