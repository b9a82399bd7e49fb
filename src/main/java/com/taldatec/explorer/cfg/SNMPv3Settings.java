/*
 * Provides the SNMPv3 preferences page, plus static helpers that read the local engine identity
 * and protocol overrides from the user configuration. The constructor asks each listed protocol
 * class for its default OID, hands that name-to-OID map to a mapping editor and fills the report
 * strategy combo. loadProperties fills the fields and, as a side effect, advances and persists the
 * engine boots counter. saveProperties writes the fields back and applies the selected strategy to
 * SNMP4JSettings at once; when proVersion is set, it also stores the protocol OID overrides.
 * loadSecurityProtocolMappings reads those overrides and registers matching protocol instances
 * with the SecurityProtocols singleton.
 */
package com.taldatec.explorer.cfg;

import com.taldatec.common.PreferencesItem;
import com.taldatec.commons.snmp.SecurityProtocolOidMappingEditor;
import com.taldatec.explorer.editors.OctetTextField;
import com.taldatec.mib.MIBRepository;
import com.taldatec.util.UserConfigFile;
import com.klg.jclass.field.JCSpinField;

import java.awt.Color;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.Map;
import java.util.SortedMap;
import java.util.TreeMap;

import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;

import org.snmp4j.SNMP4JSettings;
import org.snmp4j.mp.SnmpConstants;
import org.snmp4j.security.AuthenticationProtocol;
import org.snmp4j.security.PrivAES192;
import org.snmp4j.security.PrivAES256;
import org.snmp4j.security.PrivacyProtocol;
import org.snmp4j.security.SecurityProtocol;
import org.snmp4j.security.SecurityProtocols;
import org.snmp4j.security.nonstandard.NonStandardSecurityProtocol;
import org.snmp4j.security.nonstandard.PrivAES192With3DESKeyExtension;
import org.snmp4j.security.nonstandard.PrivAES256With3DESKeyExtension;
import org.snmp4j.smi.OID;
import org.snmp4j.smi.OctetString;

public class SNMPv3Settings extends JPanel implements PreferencesItem {

    private GridBagLayout layout = new GridBagLayout();
    private JLabel engineIdLabel = new JLabel();
    private OctetTextField engineIdField = new OctetTextField();
    private JLabel engineBootsLabel = new JLabel();
    private JCSpinField engineBootsSpinner = new JCSpinField();
    private JLabel strategyLabel = new JLabel();
    private JComboBox strategyCombo = new JComboBox();
    private SecurityProtocolOidMappingEditor mappingEditor;
    /**
     * Each row holds a display name, an implementation class and an OID constant. The name is the
     * mapping editor key and the suffix of the preference key. The class is instantiated by
     * reflection, so a class without a usable no-argument constructor is skipped with a printed
     * trace.
     */
    private static final Object[][] securityProtocols = {
        {"AES192", PrivAES192.class,
            SnmpConstants.oosnmpUsmAesCfb192Protocol},
        {"AES256", PrivAES256.class,
            SnmpConstants.oosnmpUsmAesCfb256Protocol},
        {"AES192-KeyExt3DES",
            PrivAES192With3DESKeyExtension.class,
            SnmpConstants.oosnmpUsmAesCfb192ProtocolWith3DESKeyExtension},
        {"AES256-KeyExt3DES",
            PrivAES256With3DESKeyExtension.class,
            SnmpConstants.oosnmpUsmAesCfb256ProtocolWith3DESKeyExtension},
    };

    private static boolean protocolsLoaded = false;
    private JButton generateIdButton = new JButton();
    private JLabel noteLabel = new JLabel();
    /**
     * Decides whether the OID mapping editor is shown, described in getDescription and saved.
     */
    private boolean proVersion;

    public SNMPv3Settings(boolean proVersion, MIBRepository mibs) {
        this.proVersion = proVersion;
        // A TreeMap keeps the protocol names sorted. Each value is the ID that a freshly created
        // instance reports by default.
        SortedMap<String, OID> securityProtocolMap =
                new TreeMap<String, OID>();
        for (Object[] aProtocolEntry : securityProtocols) {
            try {
                SecurityProtocol secProtocol =
                        (SecurityProtocol) ((Class<?>) aProtocolEntry[1]).newInstance();
                securityProtocolMap.put((String) aProtocolEntry[0],
                secProtocol.getID());
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
        this.mappingEditor =
                new SecurityProtocolOidMappingEditor(mibs, securityProtocolMap);
        // The items are the enum constants themselves, which saveProperties casts back from the
        // selection.
        for (SNMP4JSettings.ReportSecurityLevelStrategy str :
            SNMP4JSettings.ReportSecurityLevelStrategy.values()) {
            strategyCombo.addItem(str);
        }
        try {
            this.setLayout(layout);
            engineIdLabel.setText("Authoritative Engine ID*:");
            engineBootsLabel.setText("Engine Boots*:");
            strategyLabel.setText("Report Security Level Strategy:");
            generateIdButton.setToolTipText(
                    "Generate default authoritative engine ID");
            generateIdButton.setText("Default");
            generateIdButton.addActionListener(
                    new EngineIdButtonListener(this));
            noteLabel.setFont(new Font("Dialog", Font.ITALIC, 11));
            noteLabel.setText(
                    "* Changes will take affect with next start of the application.");
            // Labels go in column 0, editors in column 1, and the Default button and strategy
            // combo in column 2; the mapping editor takes row 3 and the footnote row 4, each
            // spanning three columns.
            this.add(engineIdLabel, new GridBagConstraints(0, 0, 1, 1, 0.0, 0.0,
                    GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(
                    10, 10, 10, 10), 0, 0));
            this.add(engineBootsLabel, new GridBagConstraints(0, 1, 1, 1, 0.0,
                    0.0, GridBagConstraints.WEST, GridBagConstraints.NONE,
                    new Insets(10, 10, 10, 10), 0, 0));
            this.add(strategyLabel, new GridBagConstraints(0, 2, 1, 1, 0.0, 1.0,
                    GridBagConstraints.NORTHWEST, GridBagConstraints.NONE,
                    new Insets(10, 10, 0, 10), 0, 0));
            // The boots spinner accepts 1 through Integer.MAX_VALUE; loadProperties sets its value
            // from getEngineBoots.
            engineBootsSpinner
                    .setDataProperties(new com.klg.jclass.field.DataProperties(
                            new com.klg.jclass.field.validate.JCIntegerValidator(
                            null,
                            new Integer(1),
                            new Integer(Integer.MAX_VALUE), null,
                            true, null,
                            new Integer(1),
                            "#,##0.###;-#,##0.###", false,
                            false, false, null,
                            new Integer(1)),
                            new com.klg.jclass.util.value.MutableValueModel(
                            Integer.class, null),
                            new com.klg.jclass.field.JCInvalidInfo(true,
                            1,
                            new Color(0, 0, 0, 255), new Color(255,
                            255, 255, 255))));
            this
                    .add(engineBootsSpinner, new GridBagConstraints(1, 1, 2, 2,
                    0.0, 1.0, GridBagConstraints.NORTH, GridBagConstraints.HORIZONTAL,
                    new Insets(10, 10, 10, 10), 0, 0));
            this.add(generateIdButton, new GridBagConstraints(2, 0, 1, 1, 0.0,
                    0.0, GridBagConstraints.CENTER, GridBagConstraints.NONE,
                    new Insets(10, 10, 10, 10), 0, 0));
            this.add(engineIdField, new GridBagConstraints(1, 0, 1, 1, 1.0, 0.0,
                    GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL,
                    new Insets(10, 10, 10, 10), 0, 0));
            this.add(strategyCombo, new GridBagConstraints(2, 2, 1, 1, 1.0, 0.0,
                    GridBagConstraints.NORTHWEST, GridBagConstraints.HORIZONTAL,
                    new Insets(10, 10, 10, 10), 0, 0));
            this.add(noteLabel, new GridBagConstraints(0, 4, 3, 1, 0.0, 0.0,
                    GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL,
                    new Insets(10, 10, 10, 10), 0, 0));
            // Only the pro layout fills row 3. Without it, the note label in row 4 sits directly
            // under the strategy row, because an empty grid row takes no height.
            if (proVersion) {
                this.add(mappingEditor.getPanel(), new GridBagConstraints(0, 3,
                        3, 1, 1.0, 1.0, GridBagConstraints.CENTER,
                        GridBagConstraints.BOTH, new Insets(10, 10, 10, 10), 0, 0));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public JPanel getPanel() {
        return this;
    }

    public String getShortTitle() {
        return "SNMPv3";
    }

    public String getTitle() {
        return "SNMPv3 Settings";
    }

    /**
     * The mapping paragraph is appended only when proVersion is set, matching the editor panel
     * that the constructor adds.
     */
    public String getDescription() {
        return "The SNMPv3 settings local engine ID and engine boots counter do not need"
                + " to be changed manually in general. However, if you encounter connectivity "
                + "problems then a probable cause might be an agent that is using the same "
                + "engine ID as shown below. In this case, you should change the local engine ID"
                + " to make it unique again.\n"
                + "The engine boots counter should be strictly monotonic increased. It is "
                + "automatically increased by one on each restart of MIB Explorer."
                + (proVersion ?
                "\nThe security protocol object identifier mapping table defines OIDs for "
                + "the non-standard security protocols, because each vendor might have used "
                + "its own IDs for those protocols. AGENT++ uses the IDs defined in the "
                + "OOSNMP-USM-MIB. Those OIDs can be overriden here. Define here the OIDs "
                + "used by the target system(s) to be able to use the Edit->Create/Modify "
                + "SNMPv3 User function. For any other operation, the mapping is not needed."
                : "");
    }

    public String getTooltip() {
        return "";
    }

    /**
     * Builds a colon-separated hex engine ID from a fixed four-octet prefix, one format octet and
     * then the local address. With an IPv4 host address the ID has 4 + 1 + 4 = 9 octets. If the
     * local host cannot be resolved, the format octet changes and an 11-character fixed text
     * follows, giving 16 octets. Both lengths fall inside the 5 to 32 octet range that
     * saveProperties accepts.
     */
    public static String getDefaultEngineID() {
        StringBuilder buf = new StringBuilder("80:00:13:70:");
        String idFormat = "01:"; // IPv4 format
        OctetString localID = new OctetString();
        try {
            localID.setValue(InetAddress.getLocalHost().getAddress());
        } catch (UnknownHostException ex) {
            idFormat = "04:"; // Text format
            localID.setValue("MIBExplorer".getBytes());
        }
        buf.append(idFormat);
        // OctetString.toHexString joins bytes with colons, so the appended part continues the
        // prefix's colon-separated form.
        buf.append(localID.toHexString());
        return buf.toString();
    }

    /**
     * Reads the stored boot counter, advances it and writes the new value back before returning
     * it, so every call counts as one boot. A missing or negative value yields 1, a stored 5
     * yields 6, and Integer.MAX_VALUE wraps to 0 instead of overflowing.
     */
    public static int getEngineBoots(UserConfigFile prefs) {
        int bootCount = prefs.getInteger("mibexplorer.EngineBoots", 0);
        if (bootCount < 0) {
            bootCount = 0;
        }
        if ((bootCount < 0) || (bootCount == Integer.MAX_VALUE)) {
            bootCount = 0;
        } else {
            bootCount++;
        }
        prefs.putInteger("mibexplorer.EngineBoots", bootCount);
        return bootCount;
    }

    /**
     * Falls back to the default ID when none is stored. The stored text is parsed as
     * colon-separated hex, the form that getDefaultEngineID produces.
     */
    public static OctetString getEngineID(UserConfigFile prefs) {
        return OctetString.fromHexString(prefs.get("mibexplorer.EngineID",
                getDefaultEngineID()));
    }

    /**
     * An engine ID that does not parse, or that has fewer than 5 or more than 32 octets, is
     * replaced by the default ID; otherwise the field text is stored as typed. For example, an
     * entry that parses to 3 octets is discarded.
     */
    public void saveProperties(UserConfigFile prefs) {
        OctetString engineID = OctetTextField.getOctetString(engineIdField.
                getText());
        if ((engineID == null) || (engineID.length() < 5) || (engineID.length() >
                32)) {
            engineID = OctetTextField.getOctetString(getDefaultEngineID());
            prefs.put("mibexplorer.EngineID", getDefaultEngineID());
        } else {
            prefs.put("mibexplorer.EngineID", engineIdField.getText());
        }
        // The boots value stored here is what getEngineBoots reads and increments on the next
        // load.
        int bootCount = ((Number) engineBootsSpinner.getValue()).intValue();
        prefs.putInteger("mibexplorer.EngineBoots", bootCount);
        // The strategy is stored as its toString text, which loadProperties turns back into a
        // constant with valueOf. It is also applied to the library-wide setting right away.
        prefs.put("mibexplorer.ReportStrategy",
                strategyCombo.getSelectedItem().toString());
        SNMP4JSettings.setReportSecurityLevelStrategy(
                (SNMP4JSettings.ReportSecurityLevelStrategy) strategyCombo.
                getSelectedItem());
        // The mapping is fetched in every case but written only when proVersion is set. A null or
        // empty OID deletes the key, so loadSecurityProtocolMappings then skips that protocol.
        Map<String, OID> secProtocolMap = mappingEditor.getMapping();
        if (proVersion) {
            for (Map.Entry<String, OID> entry : secProtocolMap.entrySet()) {
                if ((entry.getValue() != null) && (entry.getValue().size() != 0)) {
                    // Keys take the form mibexplorer.snmpv3.security.protocol.mapping.AES192, and
                    // the OID is stored in dotted form.
                    prefs.put("mibexplorer.snmpv3.security.protocol.mapping." +
                            entry.getKey(), entry.getValue().toDottedString());
                } else {
                    prefs.remove("mibexplorer.snmpv3.security.protocol.mapping." +
                            entry.getKey());
                }
            }
        }
    }

    public boolean isOK() {
        return true;
    }

    /**
     * Reading the boots counter through getEngineBoots increments and persists it, so opening the
     * page changes the stored value even if nothing is saved afterwards.
     */
    public void loadProperties(UserConfigFile prefs) {
        engineIdField.setText(prefs.get("mibexplorer.EngineID",
                getDefaultEngineID()));
        engineBootsSpinner.setValue(new Integer(getEngineBoots(prefs)));
        // valueOf throws IllegalArgumentException for a stored name that is not a constant, so the
        // default "standard" must name one.
        strategyCombo.setSelectedItem(SNMP4JSettings.ReportSecurityLevelStrategy.
                valueOf(
                prefs.get("mibexplorer.ReportStrategy", "standard")));
    }

    /**
     * Runs without a panel. For each table row with a stored override, it parses the OID, creates
     * an instance of the row's class, sets that ID and registers the instance with
     * SecurityProtocols. Rows without an override are left alone. Any exception for a row, such as
     * a failed cast to NonStandardSecurityProtocol, only prints a trace and moves on to the next
     * row.
     */
    public static void loadSecurityProtocolMappings(UserConfigFile prefs) {
        for (Object[] aProtocolEntry : securityProtocols) {
            String oidString = prefs.get("mibexplorer.snmpv3.security.protocol.mapping." +
                    aProtocolEntry[0], null);
            if (oidString != null) {
                try {
                    OID oid = new OID(oidString);
                    NonStandardSecurityProtocol secProtocol =
                            (NonStandardSecurityProtocol) ((Class<?>) aProtocolEntry[1]).newInstance();
                    secProtocol.setID(oid);
                    // An instance that is neither a privacy nor an authentication protocol is
                    // created but never registered.
                    if (secProtocol instanceof PrivacyProtocol) {
                        SecurityProtocols.getInstance().addPrivacyProtocol(
                                (PrivacyProtocol) secProtocol);
                    } else if (secProtocol instanceof AuthenticationProtocol) {
                        SecurityProtocols.getInstance().addAuthenticationProtocol(
                                (AuthenticationProtocol) secProtocol);
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                }

            }
        }
    }

    /**
     * Replaces the field text with a freshly computed default ID; nothing is stored until
     * saveProperties runs.
     */
    public void jButtonGenDefaultEngineID_actionPerformed(ActionEvent e) {
        engineIdField.setText(getDefaultEngineID());
    }

}
