/*
 * Swing panel that drives an SNMPv3 Diffie-Hellman USM kickstart in two operator steps: generating
 * per-user DH key pairs into a private key properties file and a companion ".pub" file, and later
 * running the kickstart against an agent to derive authentication and privacy keys. The
 * constructor lays out the form, restores the DH parameters, property prefix and key file path
 * from the UserConfigFile, fills the protocol combo boxes from the USM and wires the buttons.
 * Choosing a key file calls loadConfiguration, which reads any existing file and picks a
 * KickstartMode; setKickstartMode toggles the buttons and notifies registered listeners. The init
 * button calls createKeyFiles; the run button calls runKickstart, which exchanges public keys with
 * the agent over the SNMP session and fills kickstartInfo and result, from which
 * generateDirectGenTargets builds targets for the kickstarted users.
 */
package com.taldatec.explorer.dh;

import com.taldatec.common.FilePanel;
import com.taldatec.commons.snmp.UsmUserEditorPanel;
import com.taldatec.commons.ui.OctetStringField;
import com.taldatec.explorer.UserConfiguration;
import com.taldatec.snmp.GenTarget;
import com.taldatec.util.UserConfigFile;

import java.awt.Color;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.StringWriter;
import java.security.InvalidAlgorithmParameterException;
import java.security.KeyPair;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;

import javax.crypto.KeyAgreement;
import javax.swing.DefaultListModel;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSeparator;
import javax.swing.JTextField;
import javax.swing.JTextPane;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

import org.snmp4j.PDU;
import org.snmp4j.Snmp;
import org.snmp4j.security.AuthenticationProtocol;
import org.snmp4j.security.PrivacyProtocol;
import org.snmp4j.security.SecurityProtocols;
import org.snmp4j.security.UsmUser;
import org.snmp4j.security.dh.DHOperations;
import org.snmp4j.security.dh.DHParameters;
import org.snmp4j.smi.OID;
import org.snmp4j.smi.OctetString;
import org.snmp4j.util.DefaultPDUFactory;

public class DiffieHelmanKickstartPanel {
    private JPanel mainPanel;
    private FilePanel privateKeyFilePanel;
    private JLabel privateKeyFileLabel;
    private JLabel propertyPrefixLabel;
    private JTextField propertyPrefixField;
    private OctetStringField dhParametersField;
    private JLabel dhParametersLabel;
    private JList<String> kickstartUserList;
    private JLabel kickstartUsersLabel;
    private JButton runKickstartButton;
    private JButton initKickstartButton;
    private JButton addUserButton;
    private JButton removeUserButton;
    private JComboBox<String> authProtocolComboBox;
    private JComboBox<String> privProtocolComboBox;
    private JLabel authProtocolLabel;
    private JLabel privProtocolLabel;
    private JSeparator separator;
    private JTextPane descriptionPane;
    private JScrollPane userListScrollPane;
    private JLabel configureAgentLabel;
    private JTextField publicKeyFileField;
    private JLabel publicKeyFileLabel;

    /**
     * Returns the same mainPanel as getPanel(), typed as JComponent.
     */
    public JComponent $$$getRootComponent$$$() {
        return mainPanel;
    }

    /**
     * Use the generic getPanel() to expose the actual panel instead of the {@code $$$getRootComponent$$$()} method.
     * @return panel behind this
     */
    public JPanel getPanel() {
        return mainPanel;
    }

    /**
     * Session whose USM supplies the registered security protocols and which sends the kickstart
     * requests in runKickstart.
     */
    private final Snmp snmp;
    /**
     * Agent target the kickstart is run against; runKickstart converts it to a direct target for
     * the "dhKickstart" user.
     */
    private final GenTarget target;
    /**
     * Text of the last successful operation: the private key properties after createKeyFiles, or
     * the per-user shared secret legend after runKickstart; stays null until one of them succeeds.
     */
    private String result;
    /**
     * Key infos with derived auth/priv keys from the last runKickstart; null before the first run
     * reaches the agent exchange.
     */
    private List<DHOperations.DHKeyInfo> kickstartInfo;

    /**
     * BER encoding of the library default prime, generator and private value length; used as the
     * fallback whenever the configured parameters are empty or cannot be parsed.
     */
    public static final OctetString DH_DEFAULT_PARAMETERS =
            DHParameters.encodeBER(
                    DHParameters.DEFAULT.getPrime(),
                    DHParameters.DEFAULT.getGenerator(),
                    DHParameters.DEFAULT.getPrivateValueLength());

    /**
     * init means no private key file exists yet so keys can be generated; run means the file
     * exists and can be used with an agent; undefined is set when no user list could be read but a
     * ".pub" file already sits next to the chosen path.
     */
    public enum KickstartMode {
        init,
        run,
        undefined;
    }

    /**
     * Builds the GridBagLayout form, whose rows are: 0 description, 1 private key file, 2 public
     * key file, 3 property prefix, 4 DH parameters, 5-6 user list with Add/Remove, 7 auth
     * protocol, 8 privacy protocol, 9 separator, 10 the step buttons and the step (2) label.
     */
    public DiffieHelmanKickstartPanel(UserConfigFile config, Snmp snmp, GenTarget target) {
        mainPanel = new JPanel();
        mainPanel.setLayout(new GridBagLayout());
        {
            GridBagConstraints constraints;
            privateKeyFilePanel = new FilePanel();
            privateKeyFilePanel.setLabelText("");
            privateKeyFilePanel.setPathTextEnabled(true);
            constraints = new GridBagConstraints();
            constraints.gridx = 1;
            constraints.gridy = 1;
            constraints.gridwidth = 4;
            constraints.weightx = 1.0;
            constraints.fill = GridBagConstraints.HORIZONTAL;
            mainPanel.add(privateKeyFilePanel, constraints);

            privateKeyFileLabel = new JLabel();
            privateKeyFileLabel.setText("Private Key File:");
            constraints = new GridBagConstraints();
            constraints.gridx = 0;
            constraints.gridy = 1;
            constraints.anchor = GridBagConstraints.WEST;
            constraints.insets = new Insets(5, 5, 5, 5);
            mainPanel.add(privateKeyFileLabel, constraints);

            propertyPrefixLabel = new JLabel();
            propertyPrefixLabel.setText("Property Prefix:");
            constraints = new GridBagConstraints();
            constraints.gridx = 0;
            constraints.gridy = 3;
            constraints.anchor = GridBagConstraints.WEST;
            constraints.insets = new Insets(5, 5, 5, 5);
            mainPanel.add(propertyPrefixLabel, constraints);

            propertyPrefixField = new JTextField();
            propertyPrefixField.setText("org.snmp4j.");
            constraints = new GridBagConstraints();
            constraints.gridx = 1;
            constraints.gridy = 3;
            constraints.gridwidth = 4;
            constraints.anchor = GridBagConstraints.WEST;
            constraints.fill = GridBagConstraints.HORIZONTAL;
            constraints.insets = new Insets(5, 10, 5, 10);
            mainPanel.add(propertyPrefixField, constraints);

            dhParametersField = new OctetStringField();
            constraints = new GridBagConstraints();
            constraints.gridx = 1;
            constraints.gridy = 4;
            constraints.gridwidth = 4;
            constraints.fill = GridBagConstraints.HORIZONTAL;
            constraints.insets = new Insets(5, 10, 5, 10);
            mainPanel.add(dhParametersField, constraints);

            dhParametersLabel = new JLabel();
            dhParametersLabel.setText("DH Parameters:");
            dhParametersLabel.setToolTipText("BER encoded ASN.1 sequence of prime (p) and base (g) [RFC2786]");
            constraints = new GridBagConstraints();
            constraints.gridx = 0;
            constraints.gridy = 4;
            constraints.anchor = GridBagConstraints.WEST;
            constraints.insets = new Insets(5, 5, 5, 5);
            mainPanel.add(dhParametersLabel, constraints);

            kickstartUsersLabel = new JLabel();
            kickstartUsersLabel.setText("Kickstart User(s):");
            kickstartUsersLabel.setToolTipText("Provide the users to kickstart here");
            constraints = new GridBagConstraints();
            constraints.gridx = 0;
            constraints.gridy = 5;
            // The label spans rows 5 and 6 so it lines up with the two-row user list and the
            // Add/Remove buttons stacked beside it.
            constraints.gridheight = 2;
            constraints.anchor = GridBagConstraints.WEST;
            constraints.insets = new Insets(5, 5, 5, 5);
            mainPanel.add(kickstartUsersLabel, constraints);

            initKickstartButton = new JButton();
            initKickstartButton.setText("(1) Init Kickstart");
            initKickstartButton.setToolTipText("Create private key file and generate public keys to initialize agent(s)");
            constraints = new GridBagConstraints();
            constraints.gridx = 1;
            constraints.gridy = 10;
            constraints.weightx = 1.0;
            constraints.insets = new Insets(5, 10, 5, 10);
            mainPanel.add(initKickstartButton, constraints);

            addUserButton = new JButton();
            addUserButton.setText("Add");
            addUserButton.setToolTipText("Add an user (security) name to kickstart list");
            constraints = new GridBagConstraints();
            constraints.gridx = 4;
            constraints.gridy = 5;
            constraints.anchor = GridBagConstraints.NORTH;
            constraints.fill = GridBagConstraints.HORIZONTAL;
            constraints.insets = new Insets(5, 10, 5, 10);
            mainPanel.add(addUserButton, constraints);

            removeUserButton = new JButton();
            removeUserButton.setText("Remove");
            removeUserButton.setToolTipText("Remove selected user(s) from kickstart list");
            constraints = new GridBagConstraints();
            constraints.gridx = 4;
            constraints.gridy = 6;
            constraints.anchor = GridBagConstraints.NORTH;
            constraints.fill = GridBagConstraints.HORIZONTAL;
            constraints.insets = new Insets(5, 10, 5, 10);
            mainPanel.add(removeUserButton, constraints);

            authProtocolComboBox = new JComboBox<String>();
            constraints = new GridBagConstraints();
            constraints.gridx = 1;
            constraints.gridy = 7;
            constraints.gridwidth = 4;
            constraints.weightx = 0.5;
            constraints.anchor = GridBagConstraints.WEST;
            constraints.fill = GridBagConstraints.HORIZONTAL;
            constraints.insets = new Insets(5, 10, 5, 10);
            mainPanel.add(authProtocolComboBox, constraints);

            authProtocolLabel = new JLabel();
            authProtocolLabel.setText("Authentication Protocol:");
            authProtocolLabel.setToolTipText("USM User security protocols to provision via DH kickstart");
            constraints = new GridBagConstraints();
            constraints.gridx = 0;
            constraints.gridy = 7;
            constraints.anchor = GridBagConstraints.WEST;
            constraints.insets = new Insets(5, 5, 5, 5);
            mainPanel.add(authProtocolLabel, constraints);

            separator = new JSeparator();
            constraints = new GridBagConstraints();
            constraints.gridx = 0;
            constraints.gridy = 9;
            constraints.gridwidth = 5;
            constraints.fill = GridBagConstraints.BOTH;
            mainPanel.add(separator, constraints);

            descriptionPane = new JTextPane();
            descriptionPane.setBackground(new Color(-855310));
            descriptionPane.setEditable(false);
            descriptionPane.setEnabled(true);
            descriptionPane.setText("Diffie Hellman key exchange kickstart works in 3 steps of which step one and three are supported by this dialog:\n\n1. Initialize the kickstart by creating a private key file and public key file. \n2. Use the public key file to configure agents which are later kickstarted using step 3.\n3. Run the kickstart with private key file from step (1) and create kickstarted users (tagets) with matching auth./priv. protocols in MIB Explorer.");
            constraints = new GridBagConstraints();
            constraints.gridx = 0;
            constraints.gridy = 0;
            constraints.gridwidth = 5;
            constraints.fill = GridBagConstraints.BOTH;
            constraints.insets = new Insets(10, 10, 10, 10);
            mainPanel.add(descriptionPane, constraints);

            userListScrollPane = new JScrollPane();
            constraints = new GridBagConstraints();
            constraints.gridx = 1;
            constraints.gridy = 5;
            constraints.gridwidth = 3;
            constraints.gridheight = 2;
            constraints.weightx = 1.0;
            constraints.weighty = 0.2;
            constraints.fill = GridBagConstraints.BOTH;
            constraints.insets = new Insets(5, 10, 5, 10);
            mainPanel.add(userListScrollPane, constraints);
            {
                kickstartUserList = new JList<String>();
                // The model starts empty; the add/remove handlers and loadConfiguration later
                // replace it through setListData.
                DefaultListModel model = new DefaultListModel();
                kickstartUserList.setModel(model);
                userListScrollPane.setViewportView(kickstartUserList);
            }
            runKickstartButton = new JButton();
            runKickstartButton.setText("(3) Run Kickstart");
            runKickstartButton.setToolTipText("Execute the kickstart for the selected users on the agent");
            constraints = new GridBagConstraints();
            constraints.gridx = 3;
            constraints.gridy = 10;
            constraints.weightx = 1.0;
            constraints.insets = new Insets(5, 10, 5, 10);
            mainPanel.add(runKickstartButton, constraints);

            configureAgentLabel = new JLabel();
            configureAgentLabel.setText("(2) Configure Agent with Public Keys File");
            constraints = new GridBagConstraints();
            constraints.gridx = 2;
            constraints.gridy = 10;
            constraints.anchor = GridBagConstraints.WEST;
            constraints.insets = new Insets(10, 5, 10, 5);
            mainPanel.add(configureAgentLabel, constraints);

            publicKeyFileField = new JTextField();
            // Read-only display: loadKickstartUsers writes either "<not used>" or the derived
            // ".pub" path here.
            publicKeyFileField.setEditable(false);
            publicKeyFileField.setEnabled(false);
            constraints = new GridBagConstraints();
            constraints.gridx = 1;
            constraints.gridy = 2;
            constraints.gridwidth = 4;
            constraints.anchor = GridBagConstraints.WEST;
            constraints.fill = GridBagConstraints.HORIZONTAL;
            constraints.insets = new Insets(5, 10, 5, 10);
            mainPanel.add(publicKeyFileField, constraints);

            publicKeyFileLabel = new JLabel();
            publicKeyFileLabel.setText("Public Key File:");
            constraints = new GridBagConstraints();
            constraints.gridx = 0;
            constraints.gridy = 2;
            constraints.anchor = GridBagConstraints.WEST;
            constraints.insets = new Insets(5, 5, 5, 5);
            mainPanel.add(publicKeyFileLabel, constraints);

            privProtocolLabel = new JLabel();
            privProtocolLabel.setText("Privacy Protocol:");
            constraints = new GridBagConstraints();
            constraints.gridx = 0;
            constraints.gridy = 8;
            constraints.anchor = GridBagConstraints.WEST;
            constraints.insets = new Insets(5, 5, 5, 5);
            mainPanel.add(privProtocolLabel, constraints);

            privProtocolComboBox = new JComboBox<String>();
            constraints = new GridBagConstraints();
            constraints.gridx = 1;
            constraints.gridy = 8;
            constraints.gridwidth = 4;
            constraints.weightx = 0.5;
            constraints.anchor = GridBagConstraints.WEST;
            constraints.fill = GridBagConstraints.HORIZONTAL;
            constraints.insets = new Insets(5, 10, 5, 10);
            mainPanel.add(privProtocolComboBox, constraints);

        }
        kickstartUsersLabel.setLabelFor(userListScrollPane);

        this.snmp = snmp;
        this.target = target;

        // Restores the saved parameters as a hex string, defaulting to the hex of
        // DH_DEFAULT_PARAMETERS; an empty result or a RuntimeException from hex parsing both fall
        // back to the defaults, so the field always holds some parameters.
        try {
            dhParametersField.setOctetString(
                    OctetString.fromHexString(config.get("mibexplorer.dh.params",
                            DH_DEFAULT_PARAMETERS.toHexString())));
            if (dhParametersField.getOctetString().length() == 0) {
                dhParametersField.setOctetString(DH_DEFAULT_PARAMETERS);
            }
        }
        catch (RuntimeException rt) {
            dhParametersField.setOctetString(DH_DEFAULT_PARAMETERS);
        }
        // Only protocols registered with this session's USM and having a display name are offered,
        // so a selected name can be mapped back to an OID by getAuthProtocol/getPrivProtocol.
        SecurityProtocols securityProtocols = snmp.getUSM().getSecurityProtocols();
        for (OID protocol : securityProtocols.getSecurityProtocolOIDs(SecurityProtocols.SecurityProtocolType.authentication)) {
            String protocolName = UserConfiguration.getSecurityProtocolName(protocol);
            if (protocolName != null) {
                authProtocolComboBox.addItem(protocolName);
            }
        }
        for (OID protocol : securityProtocols.getSecurityProtocolOIDs(SecurityProtocols.SecurityProtocolType.privacy)) {
            String protocolName = UserConfiguration.getSecurityProtocolName(protocol);
            if (protocolName != null) {
                privProtocolComboBox.addItem(protocolName);
            }
        }
        dhParametersField.getOctetStringTextField().setColumns(15);
        // Prefix and path come from config, overwriting the hard-coded prefix set during layout;
        // the path is needed before loadConfiguration runs below.
        propertyPrefixField.setText(config.get("mibexplorer.dh.cfg.prefix", "org.snmp4j."));
        privateKeyFilePanel.setPath(config.get("mibexplorer.dh.cfg.file", ""));
        privateKeyFilePanel.setSelectionMode(JFileChooser.FILES_ONLY);
        privateKeyFilePanel.setMode(FilePanel.MODE_CUSTOM);
        // Path text is turned off here after being on during layout, so a new file can only be
        // chosen through the chooser, which fires FILE_SELECTED.
        privateKeyFilePanel.setPathTextEnabled(false);
        privateKeyFilePanel.setApproveButtonText("Set PK File");
        privateKeyFilePanel.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                // Each file choice re-reads that file, which persists the path to config and
                // resets the user list and mode.
                if (e.getActionCommand().equals("FILE_SELECTED")) {
                    loadConfiguration(config);
                }
            }
        });
        // Initial load for the configured path decides the starting mode: run if the private key
        // file exists, init if not.
        loadConfiguration(config);
        runKickstartButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                // Disabled for the whole run; it is re-enabled only when runKickstart reports a
                // failure code, so a successful run leaves it off.
                runKickstartButton.setEnabled(false);
                String pkf = privateKeyFilePanel.getPath();
                File file = new File(pkf);
                OctetString dhParams = getDhParameters();
                // With no selection the run covers every listed user; for example with list
                // [alice, bob] and nothing selected both are passed.
                List<String> userList = getSelectedUserList();
                if (userList.size() == 0) {
                    userList = new ArrayList<String>();
                    for (int i=0;i<kickstartUserList.getModel().getSize(); i++) {
                        userList.add(kickstartUserList.getModel().getElementAt(i));
                    }
                }
                int result = runKickstart(file, dhParams, userList, propertyPrefixField.getText());
                if (result > 0) {
                    runKickstartButton.setEnabled(true);
                    // Only codes 1 (missing file) and 2 (unreadable file) get a dialog; code 3
                    // (null prefix or I/O error) only re-enables the button, with the stack trace
                    // printed by runKickstart.
                    switch (result) {
                        case 1: JOptionPane.showMessageDialog(getPanel(), "Private key file '"+file+"' does not exist!",
                                "Invalid Private Keys File", JOptionPane.ERROR_MESSAGE);
                            break;
                        case 2: JOptionPane.showMessageDialog(getPanel(), "Private key file '"+file+"' is not readable!",
                                "Invalid Private Keys File", JOptionPane.ERROR_MESSAGE);
                            break;
                    }
                }
            }
        });
        initKickstartButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                // Keys are generated for every listed user regardless of selection, with one auth
                // and one privacy protocol shared by all of them.
                File privateKeyFile = new File(privateKeyFilePanel.getPath());
                OctetString dhParams = getDhParameters();
                List<String> userList = new ArrayList<String>();
                for (int i=0;i<kickstartUserList.getModel().getSize(); i++) {
                    userList.add(kickstartUserList.getModel().getElementAt(i));
                }
                int result = createKeyFiles(privateKeyFile, getPublicKeyFile(), dhParams, userList,
                        propertyPrefixField.getText(), getAuthProtocol(), getPrivProtocol());
                // On any non-zero code the panel stays in init mode; createKeyFiles only writes to
                // stderr.
                if (result == 0) {
                    setKickstartMode(KickstartMode.run);
                }
            }
        });
        removeUserButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                List<String> selectedUser = getSelectedUserList();
                List<String> allUser = new ArrayList<String>();
                for (int i=0;i<kickstartUserList.getModel().getSize(); i++) {
                    allUser.add(kickstartUserList.getModel().getElementAt(i));
                }
                // removeAll drops every entry equal to a selected name; setListData then installs
                // a fresh model built from the remaining names.
                allUser.removeAll(selectedUser);
                kickstartUserList.setListData(allUser.toArray(new String[0]));
            }
        });
        addUserButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                String user = JOptionPane.showInputDialog(getPanel(), "User Name:", "", JOptionPane.PLAIN_MESSAGE);
                // A null return means the dialog was cancelled; names already in the list are
                // ignored so each user appears once.
                if (user != null) {
                    List<String> allUser = new ArrayList<String>();
                    for (int i = 0; i < kickstartUserList.getModel().getSize(); i++) {
                        allUser.add(kickstartUserList.getModel().getElementAt(i));
                    }
                    if (!allUser.contains(user)) {
                        allUser.add(user);
                        kickstartUserList.setListData(allUser.toArray(new String[0]));
                    }
                }
            }
        });
        kickstartUserList.addListSelectionListener(new ListSelectionListener() {
            public void valueChanged(ListSelectionEvent e) {
                List<String> selectedUser = getSelectedUserList();
                // Removal is offered only while the run button is disabled (init or in-progress
                // run) and at least one user is selected.
                DiffieHelmanKickstartPanel.this.removeUserButton.setEnabled(
                        !DiffieHelmanKickstartPanel.this.runKickstartButton.isEnabled() &&
                        (selectedUser != null) && (selectedUser.size() > 0));
            }
        });
    }

    /**
     * Listeners told of every mode change by setKickstartMode; add, remove and notification share
     * the instance lock.
     */
    private List<KickstartModeListener> kickstartModeListeners =
            new ArrayList<KickstartModeListener>();

    public interface KickstartModeListener {
        void kickstartModeEvent(KickstartMode startMode);
    }

    public synchronized void addKickstartModeListener(KickstartModeListener l) {
        kickstartModeListeners.add(l);
    }

    public synchronized void removeKickstartModeListener(KickstartModeListener l) {
        kickstartModeListeners.remove(l);
    }

    public String getResult() {
        return result;
    }

    /**
     * Writes a new private key properties file and a public key properties file, one DH key pair
     * per security name. Return codes: 0 success, 1 a file is null, 2 a file already exists, 3
     * file cannot be opened, 4 algorithm missing, 5 other I/O error, 6 invalid DH parameters.
     */
    private int createKeyFiles(File privateKeysFile,
                                   File publicKeysFile,
                                   OctetString dhParams,
                                   List<String> securityNames,
                                   String propertiesPrefix,
                                   OID authProtocol,
                                   OID privProtocol)
    {
        try {
            if ((privateKeysFile == null) || (publicKeysFile == null)) {
                System.err.println("Mandatory private or public keys file parameter (to store new generated keys) has not been provided.");
                return 1;
            }
            // Must be checked before the streams below are opened, because opening them creates
            // both files.
            if (privateKeysFile.exists() || publicKeysFile.exists()) {
                System.err.println("Private/public keys file '" + privateKeysFile + "' must not exist (yet)");
                return 2;
            }

            Properties privateKeys = new Properties();
            Properties publicKeys = new Properties();

            // Parsing happens before the files are opened, so a failure here leaves nothing on
            // disk.
            DHParameters parameters = DHParameters.getDHParametersFromBER(dhParams);
            try (FileOutputStream out = new FileOutputStream(privateKeysFile);
                 FileOutputStream pubOut = new FileOutputStream(publicKeysFile)) {
            // Each user gets its own key pair; keys are written as radix-16 text under
            // "<prefix>dh.privateKey.<name>" and "<prefix>dh.publicKey.<name>", e.g.
            // "org.snmp4j.dh.publicKey.alice".
            for (Object securityName: securityNames) {
                KeyPair keyPair = DHOperations.generatePublicKey(parameters);
                OctetString publicKey = DHOperations.derivePublicKey(keyPair);
                OctetString privateKey = DHOperations.derivePrivateKey(keyPair);
                // Only the private file gets the private key; the public file gets the public key
                // and protocols, which is what the agent is configured with in step 2.
                privateKeys.put(propertiesPrefix+"dh.privateKey."+securityName, privateKey.toString(16));
                privateKeys.put(propertiesPrefix+"dh.publicKey."+securityName, publicKey.toString(16));
                publicKeys.put(propertiesPrefix+"dh.publicKey."+securityName, publicKey.toString(16));
                // Protocol OIDs are stored in dotted form only when selected; runKickstart reads a
                // missing entry back as a null protocol.
                if (authProtocol != null) {
                    privateKeys.put(propertiesPrefix+"dh.authProtocol."+securityName,
                            authProtocol.toDottedString());
                    publicKeys.put(propertiesPrefix+"dh.authProtocol."+securityName,
                            authProtocol.toDottedString());
                }
                if (privProtocol != null) {
                    privateKeys.put(propertiesPrefix+"dh.privProtocol."+securityName,
                            privProtocol.toDottedString());
                    publicKeys.put(propertiesPrefix+"dh.privProtocol."+securityName,
                            privProtocol.toDottedString());
                }
            }
            // The parameters are kept in the private file so loadKickstartUsers can restore the DH
            // parameters field for an existing file.
            privateKeys.put(propertiesPrefix+"dh.params", dhParams.toString(16));
            // One Date is shared so both file comments and the result text carry the same
            // generation time.
            Date date = new Date();
            privateKeys.store(out, "Diffie Hellman private keys generated " + date);
            StringWriter writer = new StringWriter();
            // A second store into memory provides the text kept in result for getResult().
            privateKeys.store(writer, "Diffie Hellman private keys generated " + date);
            out.flush();
            out.close();
            publicKeys.store(pubOut, "Diffie Hellman public keys generated "+ date);
            pubOut.flush();
            pubOut.close();
            writer.flush();
            writer.close();
            result = writer.toString();
            return 0;
            }
            catch (Exception e) {
                privateKeysFile.delete();
                publicKeysFile.delete();
                throw e;
            }
        }
        catch (FileNotFoundException e) {
            e.printStackTrace();
            return 3;
        }
        catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
            return 4;
        }
        catch (IOException e) {
            e.printStackTrace();
            return 5;
        }
        catch (InvalidAlgorithmParameterException e) {
            e.printStackTrace();
            return 6;
        }
    }

    /**
     * Persists the current path to config, reads the chosen file and sets the form state. Mode is
     * run when the file exists, init otherwise, and undefined when no users could be read while
     * "<path>.pub" exists.
     */
    private void loadConfiguration(UserConfigFile config) {
        config.put("mibexplorer.dh.cfg.file", privateKeyFilePanel.getPath());
        // loadKickstartUsers may overwrite this object's value with the file's dh.params, so it is
        // written back to the field afterwards to show what was read.
        OctetString dhParams = getDhParameters();
        File privateKeyFile = new File(privateKeyFilePanel.getPath());
        List<String> secNames = loadKickstartUsers(privateKeyFile, propertyPrefixField.getText(), dhParams);
        dhParametersField.setOctetString(dhParams);
        setKickstartMode(privateKeyFile.exists() ? KickstartMode.run : KickstartMode.init);
        privateKeyFilePanel.setErrorBackground(false);
        if (secNames != null) {
            kickstartUserList.setListData(secNames.toArray(new String[0]));
            // Remove starts enabled only when more than one user was loaded; the list selection
            // listener takes over afterwards.
            removeUserButton.setEnabled(secNames.size() > 1);
        }
        else {
            // Reached when the private key file is missing or unreadable or the prefix is null; an
            // existing ".pub" file then blocks both init and normal use and the path is flagged
            // with an error background.
            if (getPublicKeyFile().exists()) {
                initKickstartButton.setEnabled(false);
                setKickstartMode(KickstartMode.undefined);
                privateKeyFilePanel.setErrorBackground(true);
            }
        }
    }

    /**
     * Mode init enables Add and Init and disables Run; every other mode, undefined included, does
     * the opposite. Listeners are called in registration order on the caller's thread while the
     * lock is held.
     */
    public synchronized void setKickstartMode(KickstartMode startMode) {
        boolean init = (startMode == KickstartMode.init);
        addUserButton.setEnabled(init);
        initKickstartButton.setEnabled(init);
        runKickstartButton.setEnabled(!init);
        for (KickstartModeListener l: kickstartModeListeners) {
            l.kickstartModeEvent(startMode);
        }
    }

    /**
     * Maps the selected display name back to an OID through UsmUserEditorPanel.
     */
    public OID getAuthProtocol() {
        return UsmUserEditorPanel.getSecurityProtocol(
                (String)authProtocolComboBox.getSelectedItem());
    }

    public OID getPrivProtocol() {
        return UsmUserEditorPanel.getSecurityProtocol(
                (String)privProtocolComboBox.getSelectedItem());
    }

    /**
     * Current selection of the kickstart list, in list order; empty when nothing is selected.
     */
    public List<String> getSelectedUserList() {
        return kickstartUserList.getSelectedValuesList();
    }

    /**
     * Input for generateDirectGenTargets once a run has succeeded.
     */
    public List<DHOperations.DHKeyInfo> getKickstartInfo() {
        return kickstartInfo;
    }

    /**
     * Returns the user names found in an existing private key file, or null if the file is missing
     * or unreadable or the prefix is null. As side effects it sets the public key file field,
     * copies the file's dh.params into dhParams and selects the combo box protocols stored for the
     * users.
     */
    private List<String> loadKickstartUsers(File privateKeyFile,
                                            String prefix,
                                            OctetString dhParams) {
        List<String> secNames = null;
        // Once a private key file exists its companion public file is no longer needed here, so
        // the field only shows the ".pub" path while keys are still to be generated.
        publicKeyFileField.setText("<not used>");
        if (!privateKeyFile.exists()) {
            File publicKeysFile = getPublicKeyFile();
            publicKeyFileField.setText(publicKeysFile.getPath());
            return null;
        }
        if (!privateKeyFile.canRead()) {
            return null;
        }
        if (prefix == null) {
            return null;
        }

        secNames = new ArrayList<String>();
        Properties keys = new Properties();
        try (FileInputStream in = new FileInputStream(privateKeyFile)) {
            keys.load(in);
            if (keys.containsKey(prefix + "dh.params")) {
                String dhParamsStr = keys.getProperty(prefix + "dh.params", null);
                if (dhParamsStr != null) {
                    OctetString ber = OctetString.fromHexStringPairs(dhParamsStr);
                    // The value is written into the caller's object instead of a return value; the
                    // caller shows it in the DH parameters field.
                    dhParams.setValue(ber.getValue());
                }
            }

            String privPrefix = prefix + "dh.privateKey.";
            for (Object o : keys.keySet()) {
                if (o.toString().startsWith(privPrefix)) {
                    // Strips the prefix plus the 14 characters of "dh.privateKey."; e.g. with
                    // prefix "org.snmp4j." (11 chars) the key "org.snmp4j.dh.privateKey.alice"
                    // gives substring(25) = "alice".
                    String secName = o.toString().substring(prefix.length() + 14);
                    secNames.add(secName);
                    // A missing protocol entry yields the empty OID string. Every user overwrites
                    // the combo selection, so with several users the one visited last in the
                    // properties' key order decides what is shown.
                    String authProtocolOid = keys.getProperty(prefix + "dh.authProtocol." + secName, "");
                    String privProtocolOid = keys.getProperty(prefix + "dh.privProtocol." + secName, "");
                    authProtocolComboBox.setSelectedItem(UsmUserEditorPanel.getSecurityProtocolName(new OID(authProtocolOid)));
                    privProtocolComboBox.setSelectedItem(UsmUserEditorPanel.getSecurityProtocolName(new OID(privProtocolOid)));
                }
            }
        }
        catch (IOException e) {
            // ignore and continue
        }

        return secNames;
    }

    /**
     * Companion file is the private key path plus ".pub", e.g. "keys/dh.properties" gives
     * "keys/dh.properties.pub".
     */
    private File getPublicKeyFile() {
        return new File(getPrivateKeyPath()+".pub");
    }

    /**
     * Exchanges public keys with the agent and derives per-user USM keys from the DH shared
     * secrets. Returns 0 on success, 1 for a missing file, 2 for an unreadable file, 3 for a null
     * prefix or an I/O error; on success result and kickstartInfo are replaced.
     */
    private int runKickstart(File privateKeysFile, OctetString dhParams, List<String> securityNames,
                             String propertiesPrefix)
    {
        // Requests go out as the user "dhKickstart" with no auth or privacy protocol, through a
        // direct copy of the panel's target.
        UsmUser kickstartUser = new UsmUser(new OctetString("dhKickstart"), null, null, null, null);
        SecurityProtocols securityProtocols = snmp.getUSM().getSecurityProtocols();
        GenTarget directTarget = GenTarget.convertToDirectUser(target,
                kickstartUser,
                securityProtocols,
                false);
        if (!privateKeysFile.exists()) {
            return 1;
        }
        if (!privateKeysFile.canRead()) {
            return 2;
        }
        if (propertiesPrefix == null) {
            return 3;
        }

        Properties keys = new Properties();
        Map<OctetString, DHOperations.DHKeyInfo> privateKeys = new HashMap<OctetString, DHOperations.DHKeyInfo>();
        try {
            DHParameters parameters = DHParameters.getDHParametersFromBER(dhParams);
            try (FileInputStream in = new FileInputStream(privateKeysFile)) {
                keys.load(in);
            }
            for (Object o : keys.keySet()) {
                if (o.toString().startsWith(propertiesPrefix + "dh.privateKey.")) {
                    String secName = o.toString().substring(propertiesPrefix.length() + 14);
                    // An empty security name list selects every user in the file; empty names
                    // after the prefix are skipped.
                    if ((secName.length() > 0) &&
                            (securityNames.contains(secName) || securityNames.size() == 0)) {
                        OctetString privateKey = OctetString.fromString(keys.getProperty(o.toString()), 16);
                        String publicKey = keys.getProperty(propertiesPrefix + "dh.publicKey." + secName);
                        String authProtocolOid = keys.getProperty(propertiesPrefix + "dh.authProtocol." + secName);
                        String privProtocolOid = keys.getProperty(propertiesPrefix + "dh.privProtocol." + secName);
                        // Entries are keyed by the user's public key because the agent reply is
                        // matched back by public key.
                        privateKeys.put(OctetString.fromString(publicKey, 16),
                                new DHOperations.DHKeyInfo(
                                        new OctetString(secName),
                                        privateKey.getValue(),
                                        (authProtocolOid == null) ? null : new OID(authProtocolOid),
                                        (privProtocolOid == null) ? null : new OID(privProtocolOid)
                                ));
                    }
                }
            }
            // SET is the PDU type passed to DHOperations for the kickstart exchange with the
            // agent.
            DefaultPDUFactory pduFactory = new DefaultPDUFactory(PDU.SET);
            kickstartInfo = new ArrayList<DHOperations.DHKeyInfo>();

            Map<OctetString, OctetString[]> kickstarted =
                    DHOperations.getDHKickstartPublicKeys(snmp,
                            pduFactory, directTarget.getTarget(snmp), privateKeys.keySet());
            StringBuilder legend = new StringBuilder();
            for (Map.Entry<OctetString, OctetString[]> entry: kickstarted.entrySet()) {
                DHOperations.DHKeyInfo keyInfo = privateKeys.get(entry.getKey());
                OctetString peerPublicKey =
                        entry.getValue()[0];
                // Public keys returned that were not in the request map are ignored.
                if (keyInfo != null) {
                    // Rebuilds the stored key pair from public and private key so the key
                    // agreement with the agent's public key yields the shared secret.
                    KeyPair keyPair = DHOperations.createKeyPair(entry.getKey(),
                            new OctetString(keyInfo.getPrivateKey()), parameters);
                    KeyAgreement kag = DHOperations.getInitializedKeyAgreement(keyPair);
                    byte[] sharedSecret = DHOperations.computeSharedKey(kag,
                            peerPublicKey.getValue(), parameters);
                    OID authProtocol = keyInfo.getAuthProtocol();
                    OID privProtocol = keyInfo.getPrivProtocol();
                    AuthenticationProtocol authenticationProtocol =
                            snmp.getUSM().getSecurityProtocols().
                                    getAuthenticationProtocol(authProtocol);
                    PrivacyProtocol privacyProtocol =
                            snmp.getUSM().getSecurityProtocols().
                                    getPrivacyProtocol(privProtocol);

                    // The auth key length is the protocol's digest length and the privacy key
                    // length its maximum key length; if a protocol is not registered with the USM
                    // its key stays null and the legend marks it with "(!)".
                    byte[] derivedAuthKey = null;
                    if (authenticationProtocol != null) {
                        derivedAuthKey = DHOperations.deriveKeyPBKDF2(
                                sharedSecret, authenticationProtocol.getDigestLength(),
                                SecurityProtocols.SecurityProtocolType.authentication);
                    }
                    keyInfo.setAuthKey(derivedAuthKey);
                    byte[] derivedPrivKey = null;
                    if (privacyProtocol != null) {
                        derivedPrivKey = DHOperations.deriveKeyPBKDF2(
                                sharedSecret, privacyProtocol.getMaxKeyLength(),
                                SecurityProtocols.SecurityProtocolType.privacy);
                    }
                    keyInfo.setPrivKey(derivedPrivKey);
                    kickstartInfo.add(keyInfo);
                    // One legend line per user, e.g. "alice = <shared secret hex>
                    // [authOID|privOID]", with "-" for a protocol OID absent from the file.
                    legend.append(keyInfo.getUserName().toString()).
                            append(" = ").
                            append(new OctetString(sharedSecret).toHexString()).
                            append(" [").
                            append((authProtocol == null) ? "-" : authProtocol.toString()).
                            append((authenticationProtocol==null) ? "(!)" : "").
                            append("|").
                            append((privProtocol == null) ? "-" : privProtocol.toString()).
                            append((privacyProtocol==null) ? "(!)" : "").
                            append("]\n");
                }
            }
            result = legend.toString();
        }
        catch (FileNotFoundException e) {
            e.printStackTrace();
            return 1;
        }
        catch (IOException e) {
            e.printStackTrace();
            return 3;
        }
        return 0;
    }

    /**
     * Builds one direct-user target per kickstart info, copying threadGenTarget and naming it
     * "<target name>|<user>", e.g. "router1|alice". Throws a RuntimeException on the first user
     * whose auth or privacy protocol is not registered, so both keys must have been derived.
     */
    public List<GenTarget> generateDirectGenTargets(List<DHOperations.DHKeyInfo> kickstartInfo,
                                                    GenTarget threadGenTarget) {
        List<GenTarget> targets = new ArrayList<GenTarget>(kickstartInfo.size());
        for (DHOperations.DHKeyInfo ki: kickstartInfo) {
            AuthenticationProtocol authenticationProtocol =
                    snmp.getUSM().getSecurityProtocols().
                            getAuthenticationProtocol(ki.getAuthProtocol());
            if (authenticationProtocol == null) {
                throw new RuntimeException("Authentication protocol " + ki.getAuthProtocol() + " is not available!");
            }
            PrivacyProtocol privacyProtocol =
                    snmp.getUSM().getSecurityProtocols().
                            getPrivacyProtocol(ki.getPrivProtocol());
            if (privacyProtocol == null) {
                throw new RuntimeException("Privacy protocol " + ki.getPrivProtocol() + " is not available!");
            }
            // The localized user is bound to the engine ID taken from threadGenTarget.
            UsmUser directUser = new UsmUser(ki.getUserName(),
                    ki.getAuthProtocol(), new OctetString(ki.getAuthKey()),
                    ki.getPrivProtocol(), new OctetString(ki.getPrivKey()),
                    threadGenTarget.getEngineID());

            GenTarget directTarget =
                    GenTarget.convertToDirectUser(threadGenTarget,
                            directUser,
                            snmp.getUSM().getSecurityProtocols(),
                            false);
            directTarget.setName(threadGenTarget.getName()+"|"+ki.getUserName());
            targets.add(directTarget);
        }
        return targets;
    }

    /**
     * Path as held by the file panel; getPublicKeyFile derives the ".pub" name from it.
     */
    public String getPrivateKeyPath() {
        return privateKeyFilePanel.getPath();
    }

    public String getPropertyPrefix() {
        return propertyPrefixField.getText();
    }

    /**
     * Value of the DH parameters field; loadConfiguration may change this object's value when it
     * reads a key file.
     */
    public OctetString getDhParameters() {
        return dhParametersField.getOctetString();
    }
}
