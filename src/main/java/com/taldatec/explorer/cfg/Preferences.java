/*
 * Holds the explorer's preferences and turns them into live SNMP4J transports and trap listeners.
 * The constructor builds one settings page and one listen config per transport type, loads the TLS
 * and DTLS settings and their accepted DNs from the configured key stores, and prepares proxy
 * settings. initTransportMappings then binds the sending transports and registers notification
 * listeners. Later edits come back through transportAddressChanged, which rebinds a transport or
 * adds or removes a listener. The arrays of addresses, mappings, settings and listen configs are
 * all indexed by position in TRANSPORT_TYPES. Call initTransportMappings before change events
 * arrive, since changeTransport and the listen branch index the arrays it creates.
 */
package com.taldatec.explorer.cfg;

import com.taldatec.common.PreferencesPanel;
import com.taldatec.common.StandardDialog;
import com.taldatec.common.help.HelpViewer;
import com.taldatec.common.net.ProxySettings;
import com.taldatec.explorer.MIBExplorerFrame;
import com.taldatec.explorer.traps.TrapProxy;
import com.taldatec.explorer.traps.TrapSelector;
import com.taldatec.mib.MIBRepository;
import com.taldatec.repository.DefaultRepositoryManager;
import com.taldatec.util.UserConfigFile;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.FileInputStream;
import java.io.IOException;
import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.net.MalformedURLException;
import java.net.URL;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.Principal;
import java.security.cert.Certificate;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;
import java.util.Vector;

import javax.swing.JFrame;
import javax.swing.JOptionPane;

import org.snmp4j.Snmp;
import org.snmp4j.TransportMapping;
import org.snmp4j.smi.Address;
import org.snmp4j.smi.DtlsAddress;
import org.snmp4j.smi.GenericAddress;
import org.snmp4j.smi.TcpAddress;
import org.snmp4j.smi.TlsAddress;
import org.snmp4j.smi.TransportIpAddress;
import org.snmp4j.smi.UdpAddress;
import org.snmp4j.transport.DTLSTM;
import org.snmp4j.transport.DefaultTcpTransportMapping;
import org.snmp4j.transport.DefaultUdpTransportMapping;
import org.snmp4j.transport.TLSTM;
import org.snmp4j.transport.tls.DefaultTlsTmSecurityCallback;
import org.snmp4j.transport.tls.SecurityNameMapping;
import org.snmp4j.transport.tls.TLSTMTrustManagerFactory;

/**
 * The <code>Preferences</code> class is the central container for all
 * preferences.
 *
 */
public class Preferences implements TransportChangeListener {

  /**
   * The order fixes the index meaning everywhere: 0 is udp, 1 tcp, 2 tls and 3 dtls.
   * createTransportMapping's switch cases and the fixed indices in createPreferencesPanel and
   * configureSecureMapping depend on it.
   */
  public static String[] TRANSPORT_TYPES = {"udp", "tcp", "tls", "dtls"};

  /**
   * Stays null until getTransportAddresses first runs. After that, a null slot means no address is
   * configured for that transport type.
   */
  private TransportIpAddress[] transportAddresses = null;
  /**
   * Stays null until initTransportMappings allocates it. After that, a null slot means no mapping
   * is bound for that type.
   */
  private TransportMapping[] transportMappings = null;
  private TransportSettings[] transportSettings =
      new TransportSettings[TRANSPORT_TYPES.length];
  private ListenTransportConfig[] listenTransportConfigs =
      new ListenTransportConfig[TRANSPORT_TYPES.length];

  private TransportProtocolSettingsTLS tlsSettings;
  private TlsSecurityNameMapping tlsSecurityNameMapping;
  private TlsAcceptedDN tlsSubjectDN;
  private TlsAcceptedDN tlsIssuerDN;

  private TransportProtocolSettingsDTLS dtlsSettings;
  private DtlsSecurityNameMapping dtlsSecurityNameMapping;
  private DtlsAcceptedDN dtlsSubjectDN;
  private DtlsAcceptedDN dtlsIssuerDN;

  /**
   * Per type, the addresses currently registered as notification listeners. initTransportMappings
   * first fills it with config strings and then replaces each vector with parsed Address objects.
   * This lets contains and remove in transportAddressChanged compare Address values.
   */
  private Vector[] listenAddresses;

  UserConfigFile config;
  private Snmp snmp;
  private TrapProxy trapProxy;
  private MIBRepository mibRepository;
  private DefaultRepositoryManager repositoryManager;

  /**
   * Set to true here and not reassigned in this class. It gates the TLS and DTLS pages and listen
   * configs in createPreferencesPanel.
   */
  private boolean secureTransportsEnabled = true;

  private ProxySettings proxySettings;

  /**
   * Creates a new <code>Preferences</code> instance.
   *
   * @param session   the <code>Snmp</code> session for setting the
   *                  transport mappings according to the preferences.
   * @param rep       a <code>Mib</code> repository.
   * @param trapProxy a <code>TrapProxy</code> for trap forwarding.
   */
  public Preferences(UserConfigFile config,
                     Snmp session,
                     TrapProxy trapProxy,
                     MIBRepository rep, DefaultRepositoryManager repMan) {
    this.config = config;
    this.snmp = session;
    this.trapProxy = trapProxy;
    this.mibRepository = rep;
    this.repositoryManager = repMan;
    // Must come after config and repositoryManager are assigned, because applyRepositorySettings
    // reads both.
    applyRepositorySettings();

    // Registering this object as listener on every settings page and listen config routes each
    // address edit back to transportAddressChanged.
    for (int i = 0; i < TRANSPORT_TYPES.length; i++) {
      transportSettings[i] = new TransportSettings(TRANSPORT_TYPES[i]);
      transportSettings[i].addTransportChangeListener(this);

      listenTransportConfigs[i] = new ListenTransportConfig();
      listenTransportConfigs[i].setAddressType(TRANSPORT_TYPES[i]);
      listenTransportConfigs[i].addTransportChangeListener(this);
    }

    tlsSettings = new TransportProtocolSettingsTLS();
    // Properties are loaded before loadAcceptedDNs because that method takes the key store path
    // and password from these settings.
    tlsSettings.loadProperties(config);
    tlsSecurityNameMapping = new TlsSecurityNameMapping();
    List<String> subjectDNs = new ArrayList<String>();
    List<String> issuerDNs = new ArrayList<String>();
    // The lists stay empty when no key store is configured or it cannot be read. loadAcceptedDNs
    // swallows all of its failures.
    loadAcceptedDNs(subjectDNs, issuerDNs, tlsSettings);
    tlsSubjectDN = new TlsAcceptedDN(subjectDNs,
        TlsAcceptedDN.DnType.SubjectDN);
    tlsIssuerDN = new TlsAcceptedDN(issuerDNs,
        TlsAcceptedDN.DnType.IssuerDN);

    dtlsSettings = new TransportProtocolSettingsDTLS();
    dtlsSettings.loadProperties(config);
    dtlsSecurityNameMapping = new DtlsSecurityNameMapping();
    subjectDNs = new ArrayList<String>();
    issuerDNs = new ArrayList<String>();
    loadAcceptedDNs(subjectDNs, issuerDNs, dtlsSettings);
    // The DTLS DN pages reuse the TLS DnType enum to tell subject from issuer.
    dtlsSubjectDN = new DtlsAcceptedDN(subjectDNs,
        TlsAcceptedDN.DnType.SubjectDN);
    dtlsIssuerDN = new DtlsAcceptedDN(issuerDNs,
        TlsAcceptedDN.DnType.IssuerDN);

    try {
      // The proxy check URL is the configured update base URL with /echo appended. A malformed
      // value only prints the stack trace here.
      proxySettings = new ProxySettings(config, "",
          new URL(config.get("update.url", "https://updates.snmp.app") + "/echo"));
    } catch (MalformedURLException e) {
      e.printStackTrace();
    }
    proxySettings.init();
  }

  /**
   * Edit the preferences. A preferences dialog is created and the preferences
   * are set according to user input.
   *
   * @param parent the parent <code>Frame</code>.
   * @return <code>true</code> if the dialog has been confirmed and the
   * preferences have been saved.
   */
  public boolean edit(final JFrame parent, final HelpViewer broker) {
    // The anonymous subclass overrides init to wire the help button. When the help window closes,
    // help state is saved only if the parent is a MIBExplorerFrame.
    StandardDialog dlg =
        new StandardDialog(parent, "Preferences", true, true, false, true) {
          @Override
          public final void init() {
            jButtonHelp.addActionListener(new ActionListener() {
              @Override
              public final void actionPerformed(ActionEvent evt) {
                broker.initAndShowGUI(new WindowAdapter() {
                  @Override
                  public final void windowClosing(WindowEvent e) {
                    if (parent instanceof MIBExplorerFrame) {
                      ((MIBExplorerFrame) parent).saveHelpState(config);
                    }
                  }
                });
              }
            });
          }
        };
    PreferencesPanel pp = createPreferencesPanel();
    dlg.setCenterPanel(pp);
    dlg.setLocationRelativeTo(parent);
    // The result is read right after setVisible, so this relies on the dialog blocking until it is
    // closed.
    dlg.setVisible(true);
    if (dlg.getResult() == StandardDialog.BUTTON_OK) {
      // Only on OK does the panel write to config. Repository limits are then reapplied at once;
      // on cancel nothing is saved and false is returned.
      pp.save(config);
      applyRepositorySettings();
      return true;
    }
    return false;
  }

  /**
   * Builds the preference tree. The second addItem argument nests an item under a group item, and
   * null places it at the top level. The result is loaded from config and opens on the general
   * page.
   */
  public PreferencesPanel createPreferencesPanel() {
    PreferencesPanel pp = new PreferencesPanel();

    GeneralSettings generalSettings = new GeneralSettings();
    pp.addItem(generalSettings, null);
    pp.addItem(new MIBSettings(), null);
    pp.addItem(new SNMPSettings(), null);
    pp.addItem(new SNMPv3Settings(secureTransportsEnabled, mibRepository), null);
    TransportPreferences transportGroup = new TransportPreferences();
    pp.addItem(transportGroup, null);
    // Indices 0 and 1 are the udp and tcp pages. The tls and dtls pages at 2 and 3 appear only
    // with secure transports enabled.
    pp.addItem(transportSettings[0], transportGroup);
    pp.addItem(transportSettings[1], transportGroup);
    if (secureTransportsEnabled) {
      pp.addItem(transportSettings[2], transportGroup);
      pp.addItem(tlsSettings, transportSettings[2]);
      pp.addItem(tlsSecurityNameMapping, transportSettings[2]);
      // The DN lists are re-read from the key store on every call and replace the fields. The
      // panel thus shows current certificates, and configureSecureMapping later uses these same
      // objects.
      final List<String> tlsSubjectDNs = new ArrayList<String>();
      final List<String> tlsIssuerDNs = new ArrayList<String>();
      loadAcceptedDNs(tlsSubjectDNs, tlsIssuerDNs, tlsSettings);
      tlsSubjectDN = new TlsAcceptedDN(tlsSubjectDNs,
          TlsAcceptedDN.DnType.SubjectDN);
      tlsIssuerDN = new TlsAcceptedDN(tlsIssuerDNs,
          TlsAcceptedDN.DnType.IssuerDN);
      pp.addItem(tlsSubjectDN, transportSettings[2]);
      pp.addItem(tlsIssuerDN, transportSettings[2]);
      pp.addItem(transportSettings[3], transportGroup);
      pp.addItem(dtlsSettings, transportSettings[3]);
      pp.addItem(dtlsSecurityNameMapping, transportSettings[3]);
      final List<String> dtlsSubjectDNs = new ArrayList<String>();
      final List<String> dtlsIssuerDNs = new ArrayList<String>();
      loadAcceptedDNs(dtlsSubjectDNs, dtlsIssuerDNs, dtlsSettings);
      dtlsSubjectDN = new DtlsAcceptedDN(dtlsSubjectDNs,
          TlsAcceptedDN.DnType.SubjectDN);
      dtlsIssuerDN = new DtlsAcceptedDN(dtlsIssuerDNs,
          TlsAcceptedDN.DnType.IssuerDN);
      pp.addItem(dtlsSubjectDN, transportSettings[3]);
      pp.addItem(dtlsIssuerDN, transportSettings[3]);
    }
    TrapReceiverSettings trapGroup = new TrapReceiverSettings();
    pp.addItem(trapGroup, null);
    pp.addItem(new TrapPriorities(mibRepository, secureTransportsEnabled), trapGroup);
    pp.addItem(listenTransportConfigs[0], trapGroup);
    pp.addItem(listenTransportConfigs[1], trapGroup);
    if (secureTransportsEnabled) {
      pp.addItem(listenTransportConfigs[2], trapGroup);
      pp.addItem(listenTransportConfigs[3], trapGroup);
    }
    ViewSettings viewGroup = new ViewSettings();
    pp.addItem(viewGroup, null);
    pp.addItem(new LookAndFeelSettings(), viewGroup);
    pp.addItem(proxySettings, null);
    // Loading happens after every item has been added so that each page reads its values from
    // config.
    pp.load(config);

    pp.setSelectedItem(generalSettings);
    return pp;
  }

  /**
   * Opens the JKS key store named by the settings and appends the subject and issuer DN of each
   * X.509 certificate to the given lists. A null path returns with the lists untouched. Any key
   * store, IO, algorithm or certificate failure ends the scan silently, keeping whatever was added
   * so far.
   */
  private static void loadAcceptedDNs(final List<String> subjectDNs,
                                      final List<String> issuerDNs,
                                      TransportProtocolStoreSettings
                                          tlsProtoSettings) {
    try {
      // The store type is fixed to JKS. A file in another format fails during load, and that
      // failure is swallowed below.
      KeyStore trustStore = KeyStore.getInstance("JKS");
      String truststore = tlsProtoSettings.getKeyStore();
      if (truststore == null) return;
      // A null password is passed through to KeyStore.load, which then loads the store without an
      // integrity check.
      char[] truststorePass =
          tlsProtoSettings.getKeyStorePassword() != null ?
              tlsProtoSettings.getKeyStorePassword().toCharArray() : null;
      FileInputStream trustStoreIn = new FileInputStream(truststore);
      // The finally block closes the stream even when load throws.
      try {
        trustStore.load(trustStoreIn, truststorePass);
      } finally {
        trustStoreIn.close();
      }
      Enumeration aliases = trustStore.aliases();
      while (aliases.hasMoreElements()) {
        String alias = (String) aliases.nextElement();
        Certificate cert = trustStore.getCertificate(alias);
        // Entries without an X.509 certificate are skipped, including aliases that return no
        // certificate.
        if (cert instanceof X509Certificate) {
          X509Certificate x509cert = (X509Certificate) cert;
          Principal subject = x509cert.getSubjectDN();
          if (subject != null) {
            subjectDNs.add(subject.getName());
          }
          Principal issuer = x509cert.getIssuerDN();
          if (issuer != null) {
            issuerDNs.add(issuer.getName());
          }
        }
      }
    }
    catch (KeyStoreException ex) {
    }
    catch (IOException ex) {
    }
    catch (NoSuchAlgorithmException ex) {
    }
    catch (CertificateException ex) {
    }
  }

  /**
   * Initializes and binds all transport mappings according the configured
   * settings.
   *
   * @param parent the parent <code>Frame</code> to show potential errors in.
   * @return <code>true</code> if at least one transport mapping has been
   * bound, <code>false</code> otherwise.
   */
  public boolean initTransportMappings(JFrame parent) {
    // Fills transportAddresses first, which may add the default UDP address, because
    // createTransportMapping reads from it.
    getTransportAddresses();
    boolean transportSet = false;
    // Bound only on the first call. Later calls keep the existing mappings and return false unless
    // this block runs.
    if (transportMappings == null) {
      transportMappings = new TransportMapping[TRANSPORT_TYPES.length];
      for (int i = 0; i < TRANSPORT_TYPES.length; i++) {
        if (transportAddresses[i] != null) {
          try {
            // A failure for one type shows a binding error dialog, and the loop goes on with the
            // next type.
            transportMappings[i] = createTransportMapping(i);
            snmp.addTransportMapping(transportMappings[i]);
            transportMappings[i].listen();
            // Set only after listen succeeds, so the method returns true only if at least one
            // sending transport was bound.
            transportSet = true;
          } catch (Exception ex) {
            JOptionPane
                .showMessageDialog(parent, new String[]{
                        "Could not bind transport address '" +
                            transportAddresses[i] + "."
                    },
                    "Binding Error", JOptionPane.ERROR_MESSAGE);
          }
        }
      }
    }

    if (listenAddresses == null) {
      listenAddresses = new Vector[TRANSPORT_TYPES.length];
      for (int i = 0; i < TRANSPORT_TYPES.length; i++) {
        listenAddresses[i] =
            ListenTransportConfig.getAddresses(config, TRANSPORT_TYPES[i]);
        Vector listenAddressesTmp = new Vector();
        for (int j = 0; j < listenAddresses[i].size(); j++) {
          String addr = (String) listenAddresses[i].get(j);
          try {
            Address address = GenericAddress.parse(addr);
            // An address is kept only if parsing succeeds and SNMP accepts the listener. Each
            // listener gets its own TrapSelector that forwards to the trap proxy.
            if ((address != null) &&
                snmp.addNotificationListener(address,
                    new TrapSelector(address.toString(), trapProxy))) {
              // Secure listener transports get the same TLS or DTLS configuration as the sending
              // transports.
              TransportMapping tm = snmp.getNotificationListenerTM(address);
              if ((tm != null) &&
                  (tm instanceof DTLSTM ||
                      tm instanceof TLSTM)) {
                configureSecureMapping(tm);
              }
              listenAddressesTmp.add(address);
            }
          } catch (Exception ex2) {
            JOptionPane
                .showMessageDialog(parent, new String[]{
                        "Could not bind transport address '" + addr + "."
                    },
                    "Binding Error", JOptionPane.ERROR_MESSAGE);
          }
        }
        // Addresses that failed to bind drop out here, so listenAddresses holds only active
        // listeners.
        listenAddresses[i] = listenAddressesTmp;
      }
    }

    return transportSet;
  }

  /**
   * Applies the size limit, timeout, security callback, key stores and protocol version from the
   * tls (index 2) or dtls (index 3) settings. Mappings of other types are left unchanged.
   */
  private void configureSecureMapping(TransportMapping tm) {
    if (tm instanceof TLSTM) {
      final TLSTM tlstm = ((TLSTM) tm);
      // The inbound size is capped at the smaller of the configured value and the mapping's
      // current limit. A configured 4096 against a current 65535 gives 4096.
      tlstm.setMaxInboundMessageSize(Math.min(TransportSettings.getMaxInboundBufferSize(config, TRANSPORT_TYPES[2]), tlstm.getMaxInboundMessageSize()));
      // The configured timeout is in seconds and is converted to milliseconds, so 60 becomes
      // 60000.
      tlstm.setConnectionTimeout(TransportSettings.getConnectionTimeout(config, TRANSPORT_TYPES[2]) * 1000);

      final DefaultTlsTmSecurityCallback securityCallback = new DefaultTlsTmSecurityCallback();
      try {
        // Class.forName throws ClassNotFoundException when the JDK class is absent. That skips the
        // extended factory and leaves the mapping's own trust manager factory in place.
        if (Class.forName("javax.net.ssl.X509ExtendedTrustManager") != null) {
          Class<?> managerFactory = Class.forName("org.snmp4j.transport.tls.TLSTMExtendedTrustManagerFactory");
          Constructor<?> constructor = managerFactory.getConstructors()[0];
          // The factory gets the same callback object that is filled in below. The name mappings
          // and DNs added afterwards therefore still apply to it.
          tlstm.setTrustManagerFactory((TLSTMTrustManagerFactory) constructor.newInstance(tlstm.getCounterSupport(), securityCallback));
        }
      } catch (ClassNotFoundException e) {
        e.printStackTrace();
      } catch (InvocationTargetException e) {
        e.printStackTrace();
      } catch (IllegalArgumentException e) {
        e.printStackTrace();
      } catch (IllegalAccessException e) {
        e.printStackTrace();
      } catch (InstantiationException e) {
        e.printStackTrace();
      }
      // The mappings and DN lists are reloaded from config so that values saved by the preferences
      // dialog take effect.
      tlsSecurityNameMapping.loadProperties(config);
      tlsSubjectDN.loadProperties(config);
      tlsIssuerDN.loadProperties(config);
      // Each mapping is registered by certificate fingerprint, mapping type and data, and resolves
      // to its security name.
      for (SecurityNameMapping mapping : tlsSecurityNameMapping.getMappings()) {
        securityCallback.addSecurityNameMapping(mapping.getFingerprint(),
            mapping.getType(),
            mapping.getData(),
            mapping.getSecurityName());
      }
      List<String> subjects = tlsSubjectDN.getDN();
      for (String subject : subjects) {
        securityCallback.addAcceptedSubjectDN(subject);
      }
      List<String> issuers = tlsIssuerDN.getDN();
      for (String issuer : issuers) {
        securityCallback.addAcceptedIssuerDN(issuer);
      }
      tlstm.setSecurityCallback(securityCallback);
      tlstm.setKeyStore(tlsSettings.getKeyStore());
      tlstm.setKeyStorePassword(tlsSettings.getKeyStorePassword());
      tlstm.setTrustStore(tlsSettings.getTrustStore());
      tlstm.setTrustStorePassword(tlsSettings.getTrustStorePassword());
      // Without a configured version the mapping keeps its default protocol versions. Otherwise it
      // is limited to exactly the one given version.
      if (tlsSettings.getTlsVersion() != null) {
        tlstm.setProtocolVersions(new String[]{tlsSettings.getTlsVersion()});
      }
    }
    else if (tm instanceof DTLSTM) {
      final DTLSTM dtlstm = ((DTLSTM) tm);
      // Uses the same capping and seconds-to-milliseconds rules as the TLS branch, taken from the
      // dtls settings.
      dtlstm.setMaxInboundMessageSize(Math.min(TransportSettings.getMaxInboundBufferSize(config, TRANSPORT_TYPES[3]), dtlstm.getMaxInboundMessageSize()));
      dtlstm.setConnectionTimeout(TransportSettings.getConnectionTimeout(config, TRANSPORT_TYPES[3]) * 1000);

      final DefaultTlsTmSecurityCallback securityCallback = new DefaultTlsTmSecurityCallback();
      try {
        if (Class.forName("javax.net.ssl.X509ExtendedTrustManager") != null) {
          // The unchecked cast is applied to the loaded class. The first public constructor is
          // then called with counter support and the callback, just as in the TLS branch.
          Class<? extends TLSTMTrustManagerFactory> factoryClass =
              (Class<? extends TLSTMTrustManagerFactory>)Class.
                  forName("org.snmp4j.transport.tls.TLSTMExtendedTrustManagerFactory");
          dtlstm.setTrustManagerFactory((TLSTMTrustManagerFactory)
              factoryClass.getConstructors()[0].newInstance(dtlstm.getCounterSupport(), securityCallback));
        }
      } catch (ClassNotFoundException e) {
        e.printStackTrace();
      } catch (InvocationTargetException e) {
        e.printStackTrace();
      } catch (IllegalAccessException e) {
        e.printStackTrace();
      } catch (IllegalArgumentException e) {
        e.printStackTrace();
      } catch (InstantiationException e) {
        e.printStackTrace();
      }
      // Reloaded from config before use, for the same reason as in the TLS branch.
      dtlsSecurityNameMapping.loadProperties(config);
      dtlsSubjectDN.loadProperties(config);
      dtlsIssuerDN.loadProperties(config);

      final List<SecurityNameMapping> mappings =
          dtlsSecurityNameMapping.getMappings();
      for (SecurityNameMapping elem : mappings) {
        securityCallback.addSecurityNameMapping(elem.getFingerprint(),
            elem.getType(),
            elem.getData(),
            elem.getSecurityName());
      }
      final List<String> subjectDNs = dtlsSubjectDN.getDN();
      for (String idn : subjectDNs) {
        securityCallback.addAcceptedSubjectDN(idn);
      }
      final List<String> issuerDNs = dtlsIssuerDN.getDN();
      for (String idn : issuerDNs) {
        securityCallback.addAcceptedIssuerDN(idn);
      }
      dtlstm.setSecurityCallback(securityCallback);
      dtlstm.setKeyStore(dtlsSettings.getKeyStore());
      dtlstm.setKeyStorePassword(dtlsSettings.getKeyStorePassword());
      dtlstm.setTrustStore(dtlsSettings.getTrustStore());
      dtlstm.setTrustStorePassword(dtlsSettings.getTrustStorePassword());
      // A null DTLS version keeps the mapping's default protocol versions.
      if (dtlsSettings.getDtlsVersion() != null) {
        dtlstm.setProtocolVersions(new String[]{dtlsSettings.getDtlsVersion()});
      }
    }
  }

  /**
   * Creates an unbound mapping for the transport at the given TRANSPORT_TYPES index. The caller
   * adds it to SNMP and calls listen. Each cast expects the address in that slot to match the
   * type, and an index outside 0 to 3 yields null.
   */
  private TransportMapping createTransportMapping(int type) throws
      IOException {
    final TransportMapping tm;
    switch (type) {
      case 0:{
        // UDP gets only the inbound size limit, since it has no connection timeout.
        tm = new DefaultUdpTransportMapping(
            (UdpAddress) transportAddresses[type]);
        ((DefaultUdpTransportMapping) tm).setMaxInboundMessageSize(
            TransportSettings.getMaxInboundBufferSize(config, TRANSPORT_TYPES[type]));
        break;
      }
      case 1:{
        // TCP gets the configured inbound size, plus a connection timeout converted from seconds
        // to milliseconds.
        tm = new DefaultTcpTransportMapping(
            (TcpAddress) transportAddresses[type]);
        ((DefaultTcpTransportMapping) tm).setMaxInboundMessageSize(
            TransportSettings.getMaxInboundBufferSize(config, TRANSPORT_TYPES[type]));
        ((DefaultTcpTransportMapping) tm).setConnectionTimeout(
            TransportSettings.getConnectionTimeout(config, TRANSPORT_TYPES[type]) * 1000);
        break;
      }
      case 2:
        // TLS and DTLS mappings are fully configured by configureSecureMapping before they are
        // returned.
        tm = new TLSTM((TlsAddress) transportAddresses[type]);
        configureSecureMapping(tm);
        break;
      case 3:
        tm = new DTLSTM((DtlsAddress) transportAddresses[type]);
        configureSecureMapping(tm);
        break;
      default:
        tm = null;
    }
    return tm;
  }

  /**
   * Gets the listen transport addresses. If no proper transports are
   * configured a default UDP transport address is set and returned.
   *
   * @return an array of <code>TransportIpAddress</code>es from the
   * user configured transport addresses. If a transport type is not configured
   * it will return <code>null</code> for that corresponding slot in the array.
   */
  public TransportIpAddress[] getTransportAddresses() {
    // Computed once and cached. Later calls return the same array even if config has changed
    // since.
    if (transportAddresses == null) {
      boolean addressSet = false;
      transportAddresses = new TransportIpAddress[TRANSPORT_TYPES.length];
      for (int i = 0; i < TRANSPORT_TYPES.length; i++) {
        transportAddresses[i] =
            TransportSettings.getAddress(config, TRANSPORT_TYPES[i]);
        if (transportAddresses[i] != null) {
          addressSet = true;
        }
      }

      // Falls back to UDP on all interfaces only when no type has an address and the configured
      // flag is unset. The default is written to config so that it persists.
      if (!addressSet &&
          !config.getBoolean("mibexplorer.transport.configured.", false)) {
        config.put("mibexplorer.transport.address." + TRANSPORT_TYPES[0],
            "0.0.0.0/0");
        transportAddresses[0] = new UdpAddress("0.0.0.0/0");
      }
    }
    return transportAddresses;
  }

  /**
   * Called when a transport address has changed.
   *
   * @param e a <code>TransportChangeEvent</code> describing the change. The
   *          values returned by {@link TransportChangeEvent#isAccepted()},
   *          {@link TransportChangeEvent#getEventType()}, and
   *          {@link TransportChangeEvent#getAddress()} may change after a
   *          call to this method.
   */
  @Override
  public void transportAddressChanged(TransportChangeEvent e) {
    Address ta = e.getAddress();
    // Accepted is preset to true, so events for types or sources not handled below stay accepted.
    e.setAccepted(true);
    for (int i = 0; i < TRANSPORT_TYPES.length; i++) {
      // The type strings are distinct, so at most one index matches the event.
      if (TRANSPORT_TYPES[i].equals(e.getAddressType())) {
        if (e.getSource() instanceof TransportSettings) {
          changeTransport(i, ta, e);
        }
        else if (e.getSource() instanceof ListenTransportConfig) {
          // event type 3: check that the address is currently listened on
          if (e.getEventType() == TransportChangeEvent.VALIDATE_ADDRESS) {
            // Validation rejects an address that is not among the active listeners for this type.
            if (!listenAddresses[i].contains(e.getAddress())) {
              e.setAccepted(false);
              return;
            }
          }
          else {
            switch (e.getEventType()) {
              case TransportChangeEvent.ADDRESS_ADDED:
                // Accepted only if SNMP registers the listener, and only then is the address
                // recorded as active.
                e.setAccepted(snmp.addNotificationListener(ta,
                    new TrapSelector(ta.toString(), trapProxy)));
                if (e.isAccepted()) {
                  listenAddresses[i].add(e.getAddress());
                }
                break;
              case TransportChangeEvent.ADDRESS_REMOVED:
                // The address is dropped from the active list whatever removeNotificationListener
                // returns.
                e.setAccepted(snmp.removeNotificationListener(ta));
                listenAddresses[i].remove(e.getAddress());
                break;
              default:
                // Any other event type from a listen config is rejected.
                e.setAccepted(false);
            }
          }
        }
      }
    }
  }

  /**
   * Enables a transport mapping for the given type, using the configured
   * address or a default one if none is configured.
   *
   * @param type the transport type to enable.
   * @throws IOException if anything goes wrong.
   */
  public void enableTransport(String type) throws IOException {
    // The type is matched case-insensitively, so "TLS" selects index 2. This needs
    // transportAddresses to exist, so getTransportAddresses must have run.
    for (int i = 0; i < TRANSPORT_TYPES.length; i++) {
      if (TRANSPORT_TYPES[i].equals(type.toLowerCase())) {
        transportAddresses[i] =
            (TransportIpAddress) (TransportSettings.getAddress(config, type) != null ?
                TransportSettings.getAddress(config, type) :
                GenericAddress.parse(type + ":0.0.0.0/0"));
        // Any existing mapping for the type is unregistered and closed before the new one is
        // created, so two are never bound for one type.
        if (transportMappings != null && transportMappings[i] != null) {
          snmp.removeTransportMapping(transportMappings[i]);
          transportMappings[i].close();
          transportMappings[i] = null;
        }
        TransportMapping tm = createTransportMapping(i);
        // Before initTransportMappings allocates the array, the new mapping is registered with
        // SNMP but not tracked here.
        if (transportMappings != null) {
          transportMappings[i] = tm;
        }
        snmp.addTransportMapping(tm);
        tm.listen();
        // The bound address is saved to config so it is used on the next start.
        config.put("mibexplorer.transport.address." + type,
            transportAddresses[i].toString());
      }
    }
  }

  /**
   * Changes a potentially existing transport mapping to a new configuration.
   *
   * @param type the transport type (index into the address array), see
   *             {@link #TRANSPORT_TYPES}.
   * @param a    the address of type {@link Address} that describes the changed address
   *             of the transport (new or deleted).
   * @param e    the transport change event.
   */
  private void changeTransport(int type, Address a, TransportChangeEvent e) {
    // A null address or a removal event unbinds the transport. The stored address stays in
    // transportAddresses, and close failures are ignored.
    if ((a == null) || (e.getEventType() == TransportChangeEvent.ADDRESS_REMOVED)) {
      // remove transport
      if (transportMappings[type] != null) {
        snmp.removeTransportMapping(transportMappings[type]);
        try {
          transportMappings[type].close();
        } catch (IOException ex1) {
        }
        transportMappings[type] = null;
      }
    }
    else {
      // An address equal to the current one needs no rebind, and the event stays accepted.
      if ((transportAddresses[type] == null) ||
          (!transportAddresses[type].equals(a))) {
        TransportIpAddress old = transportAddresses[type];
        // Recorded before the swap so that the failure path knows whether to bind the old address
        // again.
        boolean wasBound = (transportMappings[type] != null);
        transportAddresses[type] = (TransportIpAddress) a;
        try {
          if (transportMappings[type] != null) {
            snmp.removeTransportMapping(transportMappings[type]);
            transportMappings[type].close();
          }
          TransportMapping tm = createTransportMapping(type);
          transportMappings[type] = tm;
          snmp.addTransportMapping(tm);
          // A bind failure in listen throws IOException and goes to the restore path below.
          tm.listen();
          e.setAccepted(true);
        } catch (IOException ex) {
          // On a bind failure the previous address is restored, and its transport again if one
          // was bound, and the event is rejected.
          if (transportMappings[type] != null) {
            snmp.removeTransportMapping(transportMappings[type]);
            try {
              transportMappings[type].close();
            } catch (IOException ex2) {
            }
            transportMappings[type] = null;
          }
          transportAddresses[type] = old;
          if (wasBound) {
            try {
              // If rebinding the old address also fails, the stack trace is printed and the event
              // is still rejected.
              TransportMapping restored = createTransportMapping(type);
              transportMappings[type] = restored;
              snmp.addTransportMapping(restored);
              restored.listen();
            } catch (IOException ex1) {
              ex1.printStackTrace();
            }
          }
          e.setAccepted(false);
        }
      }
    }
  }

  /**
   * Pushes compiler limits from config into the repository manager. The error limit defaults to 20
   * and compression defaults to on.
   */
  private void applyRepositorySettings() {
    repositoryManager.setMaxErrors(config.
        getInteger("mibexplorer.compile.maxerrors", 20));
    repositoryManager.setUseCompression(config.
        getBoolean("mibexplorer.compile.usecompression", true));
  }
}
