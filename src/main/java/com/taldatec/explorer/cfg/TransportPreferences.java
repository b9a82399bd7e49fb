/*
 * Preferences page that shows a fixed title and a description of the supported transport
 * protocols. The shown code adds no input components to the panel; saveProperties and
 * loadProperties do nothing, and isOK always returns true, so the page stores and checks no
 * settings.
 */
package com.taldatec.explorer.cfg;

import com.taldatec.common.PreferencesItem;
import com.taldatec.util.UserConfigFile;

import java.awt.BorderLayout;

import javax.swing.JPanel;

public class TransportPreferences extends JPanel implements PreferencesItem {

    private BorderLayout layout = new BorderLayout();

    public TransportPreferences() {
        try {
            this.setLayout(layout);
        }
        catch (Exception e) {
            e.printStackTrace();
        }
    }

    public JPanel getPanel() {
        return this;
    }

    public String getShortTitle() {
        return "Transport";
    }

    public String getTitle() {
        return "Transport Protocol Preferences";
    }

    public String getDescription() {
        return "The supported transport protocols are:\n\n" +
                "- User Datagram Protocol (UDP) - A connection-less IP-based protocol\n" +
                "- Transmission Control Protocol (TCP) - A connection oriented IP-based protocol\n" +
                "- Transport Layer Security (TLS) over TCP - TSL encrypted TC\n\n" +
                "- Datagram Transport Layer Security (DTLS) over UDP - TSL encrypted TC\n\n" +
                "At least one transport protocol needs to be enabled in order to be able to " +
                "communicate with a SNMP entity. The default transport protocol is UDP, but " +
                "there are also a few SNMP agents that support TCP which may provide better " +
                "performance for bulk data retrieval.";
    }

    public String getTooltip() {
        // Unlike the other getters, this returns null rather than text.
        return null;
    }

    /**
     * The page has no inputs of its own, so there is nothing to write.
     */
    public void saveProperties(UserConfigFile config) {
    }

    public boolean isOK() {
        return true;
    }

    /**
     * Left empty to match saveProperties; nothing is read back.
     */
    public void loadProperties(UserConfigFile config) {
    }

}
