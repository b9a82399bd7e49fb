/*
 * Runs a headless SNMP monitoring server. The constructor reads a config file, checks the license,
 * builds an SNMP engine with v1/v2c/v3 processing and USM users, opens the MIB repository and
 * parses the command line. It then starts the HTTP server and any scripts, loads or restarts
 * monitors, and exposes them over RMI before sleeping forever. Every monitor panel goes into the
 * shared monitors vector, and each one bound over RMI also gets a MonitorServerImpl in
 * monitorImpls; the shutdown hook walks both. Options only fill fields such as m2dbUrl,
 * monitorFiles, truncateMonitors and scriptRunnables, which the constructor consumes after
 * parseArguments returns.
 */
package com.taldatec.explorer;

import com.taldatec.common.PropertiesEditor;
import com.taldatec.common.velocity.Log4JProxy;
import com.taldatec.explorer.cfg.JdbcDriverRegistration;
import com.taldatec.explorer.cfg.Preferences;
import com.taldatec.explorer.cfg.SNMPv3Settings;
import com.taldatec.explorer.http.ExplorerHttpServer;
import com.taldatec.explorer.log.SnmpLogger;
import com.taldatec.explorer.monitor.MonitorConfigPanel;
import com.taldatec.explorer.monitor.MonitorEvent;
import com.taldatec.explorer.monitor.MonitorPanel;
import com.taldatec.explorer.monitor.MonitorProperty;
import com.taldatec.explorer.monitor.MonitorServerImpl;
import com.taldatec.explorer.monitor.ServerMonitor;
import com.taldatec.explorer.monitor.db.Monitor2DB;
import com.taldatec.explorer.script.MIBContext;
import com.taldatec.explorer.script.Script;
import com.taldatec.explorer.script.ScriptContext;
import com.taldatec.explorer.script.SmiContext;
import com.taldatec.explorer.traps.TrapProxy;
import com.taldatec.mib.MIBObject;
import com.taldatec.mib.MIBRepository;
import com.taldatec.repository.DefaultRepositoryManager;
import com.taldatec.slimdao.jdbc.DriverLoader;
import com.taldatec.snmp.GenTarget;
import com.taldatec.snmp.UserProfile;
import com.taldatec.util.UserConfigFile;
import com.taldatec.util.license.Validate;
import com.klg.jclass.table.data.JCEditableVectorDataSource;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.StringWriter;
import java.rmi.Naming;
import java.rmi.registry.LocateRegistry;
import java.sql.SQLException;
import java.util.Arrays;
import java.util.Collection;
import java.util.Enumeration;
import java.util.GregorianCalendar;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Properties;
import java.util.Vector;

import org.apache.log4j.BasicConfigurator;
import org.apache.log4j.Level;
import org.apache.log4j.Logger;
import org.apache.log4j.PropertyConfigurator;
import org.snmp4j.MessageDispatcherImpl;
import org.snmp4j.Snmp;
import org.snmp4j.log.Log4jLogFactory;
import org.snmp4j.log.LogFactory;
import org.snmp4j.mp.MPv1;
import org.snmp4j.mp.MPv2c;
import org.snmp4j.mp.MPv3;
import org.snmp4j.security.AuthMD5;
import org.snmp4j.security.AuthSHA;
import org.snmp4j.security.PrivDES;
import org.snmp4j.security.SecurityModels;
import org.snmp4j.security.SecurityProtocols;
import org.snmp4j.security.USM;
import org.snmp4j.security.UsmUser;
import org.snmp4j.smi.OctetString;

/**
 * The <code>MIBExplorerServer</code> is a MIB Explorer without GUI
 * for autonomous running monitors on many hosts.
 *
 */
public class MIBExplorerServer implements MonitorManager {

	/**
	 * Shared configuration store. The constructor reads it, parseArguments writes option values
	 * into it (monitor path, HTTP keys), and checkLicense writes a validated license back into it.
	 */
	private UserConfigFile config = new UserConfigFile(true);
	private Snmp snmp;
	/**
	 * Every monitor panel made by loadMonitor or createMonitor, or returned by
	 * monitorPanel.initDone. Truncation, the RMI server object and the shutdown hook all iterate
	 * it.
	 */
	private Vector monitors = new Vector();
	/**
	 * Set only by -m2db. When non-null, the constructor restarts the monitors listed in config and
	 * migrates command-line monitors to the database, instead of calling monitorPanel.initDone.
	 */
	private String m2dbUrl;
	private String m2dbDriver;
	/**
	 * RMI wrappers of monitors; an entry is added only after its Naming.rebind succeeded.
	 */
	private Vector monitorImpls = new Vector();
	/**
	 * Filled by -script during parseArguments; each entry is started on its own thread once the
	 * HTTP server has been tried.
	 */
	private Vector scriptRunnables = new Vector();
	private DefaultRepositoryManager repositoryManager =
			new DefaultRepositoryManager();
	private MIBRepository mibRepository = new MIBRepository(true);
	/**
	 * All configured targets from TargetConfiguration.loadAllTargets, shared with monitors, the
	 * HTTP server and scripts.
	 */
	private Hashtable targets;
	/**
	 * Active target named by mibexplorer.ActiveTarget; the trap proxy default and the target of
	 * every new monitor and script.
	 */
	private GenTarget target;
	private TrapProxy trapProxy;
	private boolean monitorScriptingEnabled = true;
	private MonitorPanel monitorPanel;
	private Logger log;
	private Vector monitorFiles = new Vector();
	/**
	 * These defaults are replaced by the config values (default 640 and 480) and then by -w and
	 * -h.
	 */
	private int chartWidth = 800;
	private int chartHeight = 600;
	/**
	 * The RMI registry and the binds take their port from -rmiport, else from the
	 * mibexplorer.server.port system property.
	 */
	private int rmiPort = 4976;
	/**
	 * Required value of the first decrypted license byte; checkLicense also returns it on success,
	 * so success is never 0.
	 */
	private static final byte SEQUENCE_TAG = 0x30;
	/**
	 * Taken from the fourth decrypted license byte once a license passes checkLicense.
	 */
	private static byte licenseType = 0;
	/**
	 * Null when the license date bytes are all zero, which checkLicense treats as no expiry.
	 */
	private static GregorianCalendar licenseExpiry;
	/**
	 * Secrets passed to the RMI auth server: the configured secret plus each -accept value;
	 * -acceptall empties it.
	 */
	private Vector acceptedSecrets = new Vector();
	private ExplorerHttpServer httpServer;
	/**
	 * Monitor titles from -monitor-truncate. Null stands for ALL, and once it is null later names
	 * are ignored.
	 */
	private LinkedList truncateMonitors = new LinkedList();
	/**
	 * Set from a raw scan of args in the constructor, before parseArguments sets it again for
	 * -rmioff.
	 */
	private boolean rmiDisabled = false;
	private DriverLoader driverLoader = new DriverLoader();

	static {
		LogFactory.setLogFactory(new Log4jLogFactory());
		licenseType = 0;
	}

  /**
   * Creates MIB Explorer server instance.
   *
   * @param args a <code>String[]</code> command line arguments
   */
  public MIBExplorerServer(String[] args)
  {
	  // Gives the Velocity log proxy its own log4j category.
	  Log4JProxy.logger = Logger.getLogger("Velocity");
    System.out.println();
    System.out.println("MIB Explorer Server v4.1.9 - SNMPv1/v2c/v3 Monitor.");
    System.out.println("Copyright \u00A9 2001-2014, Sample Author. All rights reserved.");
    System.out.println();
    // The root logger is at DEBUG until the configured log4j properties are applied further down.
    Logger.getRootLogger().setLevel(Level.DEBUG);
    log = Logger.getLogger("MIBExplorer.Server");
    // This is a lexicographic string compare: "1.5.0_22" sorts below "1.6" and aborts. "11" passes
    // because '1' sorts above '.'.
    if (System.getProperty("java.version").compareTo("1.6") < 0) {
    	System.err.println("MIB Explorer Server needs Java Runtime Environment"+
    			" 1.6 or later installed!");
    	System.err.println("Current version is: "+
    			System.getProperty("java.version"));
    	System.exit(1);
    }
    String configName = "mxp4.cf";
    String configPath = null;
    // Scanned here, before the config is read, because the config location must be known before
    // licensing and engine setup.
    for (int i=0; i<args.length;i++) {
    	if (args[i].equals("-configFile")) {
    		// args.length < i+2 means no value follows the option, e.g. args = {"-configFile"}
    		// with i = 0.
    		if (args.length < i+2) {
    			System.out.println("There is no config file name given for the -config option, aborting.");
    			System.exit(1);
    		}
    		else {
    			configPath = args[i+1];
    		}
    	}
    }
    // An explicit path wins; otherwise UserConfigFile locates the named default "mxp4.cf".
    if (configPath != null) {
    	config.setConfigFile(configPath);
    }
    else {
    	config.setConfigName(configName);
    }

    config.read(true);
    System.out.println();

    chartWidth = config.getInteger("mibexplorer.monitor.image.sizeX", 640);
    chartHeight = config.getInteger("mibexplorer.monitor.image.sizeY", 480);

    // The license is stored as hex text and the key as plain text; both are needed by
    // checkLicense.
    byte[] license = Validate.fromHexString(
    		config.get("mibexplorer.License", null));
    byte[] licenseKey = config.get("mibexplorer.LicenseKey", "").getBytes();

    // A null value aborts with exit code 1 after a three-second pause.
    if ((license == null) || (licenseKey == null)) {
      try {
        System.err.println("Invalid license, aborting!");
        Thread.sleep(3000);
      }
      catch (InterruptedException ex) {
      }
      System.exit(1);
    }
    int i = 0;
    // checkLicense returns 0 for every kind of failure, and that also aborts with exit code 1.
    if ((i = checkLicense(license, licenseKey)) == 0) {
      try {
        System.err.println("Invalid license, aborting!");
        Thread.sleep(3000);
      }
      catch (InterruptedException ex1) {
      }
      System.exit(1);
    }
    try {
        // init snmp engine
        MessageDispatcherImpl dispatcher =
          new MessageDispatcherImpl();
        snmp = new Snmp(dispatcher);

        // register message processing models
        dispatcher.addMessageProcessingModel(new MPv1());
        dispatcher.addMessageProcessingModel(new MPv2c());
        // MPv3 takes the local engine ID from config, and the USM below is given the same ID, so
        // both use one identity.
        dispatcher.addMessageProcessingModel(new MPv3(
        		SNMPv3Settings.getEngineID(config).getValue()));

        // The listen addresses forward to the trap proxy, so it exists first; the target follows.
        trapProxy =
            new TrapProxy(config, null, new Hashtable(5), repositoryManager, snmp);
        // The trap proxy config is loaded before Preferences gets the proxy, because the transport
        // mappings made later forward to it.
        trapProxy.loadConfig();
        Preferences preferences = new Preferences(config, snmp, trapProxy,
        		mibRepository, repositoryManager);

        // register security modules
        SecurityProtocols.getInstance().addDefaultProtocols();
        SecurityProtocols.getInstance().addAuthenticationProtocol(new AuthMD5());
        SecurityProtocols.getInstance().addAuthenticationProtocol(new AuthSHA());
        SecurityProtocols.getInstance().addPrivacyProtocol(new PrivDES());
        // The USM is registered here because registerUsers later reads it back through
        // snmp.getUSM().
        SecurityModels.getInstance().addSecurityModel(
        		new USM(
        		    SecurityProtocols.getInstance(),
                SNMPv3Settings.getEngineID(config),
                SNMPv3Settings.getEngineBoots(config)));

        // JDBC drivers are registered now so that Monitor2DB can connect during monitor migration.
        JdbcDriverRegistration.loadDrivers(config, driverLoader);

        // Transport mappings are created only after every model and protocol is registered. An
        // IOException from any step in this block exits with code 2.
        preferences.initTransportMappings(null);
        snmp.listen();

    }
    catch (IOException ex) {
      log.fatal("Cannot bind any UDP port, aborting... (Reason: "+
                ex.getMessage()+")");
      System.exit(2);
    }


    // Loads the USM users and the targets from config.
    TargetConfiguration pc = new TargetConfiguration(config, snmp);
    pc.load();

    // register users with snmp engine
    registerUsers(pc.getUsers());


    // An encrypted secret contains '#' and is decrypted only when a master key is set. Decryption
    // yields hex, which is turned into the secret's text. An unset secret still adds the empty
    // default.
    String secret = config.get("mibexplorer.server.secret", "");
    // decrypt it if encrypted
    if (config.getMasterKey() != null && secret.contains("#")) {
    	secret = TargetConfiguration.decryptPassphraseToHexString(
    			pc.getPropertyEncrypter(),
    			config, secret);
    	secret = OctetString.fromHexString(secret).toString();
    }
    acceptedSecrets.add(secret);

  	// The properties returned by filterProperties are taken before log4j is configured from
  	// config.properties, and put back afterwards.
  	Hashtable props = PropertiesEditor.filterProperties(config.properties);
  	PropertyConfigurator.configure(config.properties);
  	config.properties.putAll(props);
    // Without a log4j.configuration system property, log4j also gets its basic console setup.
    if (System.getProperty("log4j.configuration") == null) {
    	BasicConfigurator.configure();
    }

    // An unusable repository path is fatal and exits with code 2.
    try {
      repositoryManager.open(new File(config.get("mibexplorer.RepositoryPath",
                                                 "mibrepository")));
    }
    catch (IOException ex1) {
    	String[] messages = new String[2];
    	messages[0] = "The current repository path '"+
    				  config.get("mibexplorer.RepositoryPath", "mibrepository")+"'";
    	messages[1] = "is not valid. Please choose a new one with the MIB Explorer GUI.";
      log.fatal(messages);
      System.exit(2);
    }

    // Loads the MIB modules configured in the GUI settings; an empty list only logs a warning.
    loadMIBs(MIBExplorerFrame.getConfiguredModules(config));
    // This runs before parseArguments, so -rmioff and -rmiport are looked up in args here. A
    // failure only logs a warning.
    rmiDisabled = Arrays.asList(args).contains("-rmioff");
    if (!rmiDisabled) {
      try {
        // Create an instance of our security manager
        for (int index=0; index < args.length; index++) {
          if (args[index].equalsIgnoreCase("-securitymanager")) {
        	  System.setSecurityManager(new SecurityManager());
        	  break;
          }
        }
        // The port comes from the system property (default 4976), and "-rmiport 5000" overrides it
        // with 5000. A non-numeric value throws, is caught below, and leaves the registry
        // uncreated with only a warning.
        rmiPort = Integer.parseInt(System.getProperty("mibexplorer.server.port", "4976"));
        int portArg = Arrays.asList(args).indexOf("-rmiport");
        if ((portArg >= 0) && (portArg+1 < args.length)) {
          rmiPort = Integer.parseInt(args[portArg+1]);
        }
        LocateRegistry.createRegistry(rmiPort);

        log.info("RMI registry created at port "+rmiPort);
      }
      catch (Exception ex) {
        log.warn(ex);
      }
    }

    String activeTarget = config.get("mibexplorer.ActiveTarget", null);
    // The active target must exist before parseArguments, because ScriptRunnable captures target
    // when -script is parsed.
    target = pc.loadTarget(config, activeTarget);
    targets = pc.loadAllTargets(config);

    trapProxy.setDefaultTarget(target);

    // The null second argument means no parent component. Here the panel serves as the
    // monitor-file loader and as the component-link listener of every monitor.
    monitorPanel = new MonitorPanel(config, null, snmp, mibRepository, repositoryManager,
    		targets);
    monitorPanel.setTrapProxy(trapProxy);
    // Runs before the HTTP server is created and started, so -http-port and -http-servlets values
    // written into config are already in place.
    parseArguments(args);
    Runtime.getRuntime().addShutdownHook(new ShutdownThread());
    // start http server
    httpServer = new ExplorerHttpServer(config, snmp, targets, target, new SnmpLogger(
          mibRepository), mibRepository, repositoryManager);


    try {
      // The server is made a monitor listener only if isStarted reports success; otherwise a
      // warning is logged.
      httpServer.run();
      if (httpServer.isStarted()) {
        monitorPanel.addMonitorListener(httpServer);
        log.info("HTTP server started on "+httpServer.getPort());
      }
      else {
        log.warn("HTTP server NOT started on port "+httpServer.getPort());
      }
    }
    catch (Exception ex1) {
      log.error("HTTP server not started: "+ex1.getMessage());
    }

    // run any scripts given on command line
    for (Iterator it = scriptRunnables.iterator(); it.hasNext(); ) {
      ScriptRunnable sr = (ScriptRunnable)it.next();
      Thread t = new Thread(sr);
      log.info("Running script "+sr.name);
      t.start();
    }

    // This server is registered as the panel's MonitorManager before initDone runs.
    monitorPanel.setTarget(target);
    monitorPanel.setMonitorManager(this);

    // Without -m2db, the monitors returned by initDone(true) become server monitors.
    if (m2dbUrl == null) {
      monitors.addAll((List) monitorPanel.initDone(true));
    }
    // start monitors that were running before
    else {
      // With -m2db, each path listed in mibexplorer.monitor.restart.monitors is reloaded. Its name
      // has the type extension cut, e.g. "/data/cpu.mon" becomes "cpu" with the DB file
      // "/data/cpu.dbm".
      Vector autoMonitors = config.getArray("mibexplorer.monitor.restart.monitors");
      LinkedList autoStarted = new LinkedList();
      if ((autoMonitors != null) && (autoMonitors.size() > 0)) {
        for (int k = 0; k < autoMonitors.size(); k++) {
          String monFile = (String) autoMonitors.get(k);
          File monitorFile = new File(monFile);
          String monName = monitorFile.getName();
          monName = monitorPanel.cutExtension(monitorPanel.getTypeExtensions(),
                                              monName);
          try {
						MonitorConfigPanel mcp = createMonitor(monitorFile, monName);
						mcp.addComponentLinkListener(monitorPanel);
						monitorPanel.loadData(mcp, monitorFile);
						// A monitor that already has a DB monitor is started directly; otherwise
						// migration must succeed first, because the || short-circuits.
						if ((mcp.getDBMonitor() != null) ||
								migrateMonitorToDB(mcp, new File(monitorFile.getParent(), monName+".dbm"),
								m2dbDriver)) {
							// Only monitors bound to the database are started, with autosave and
							// export switched on.
							mcp.getMonitorProperties().getExportConfig().setAutoSave(true);
							mcp.setExportEnabled(true);
							mcp.run();
							autoStarted.add(mcp);
						}
						else {
							// A failed migration stops the monitor's timer and detaches the panel
							// listener.
							log.info("Monitor migration to DB failed: "+mcp.getTitle());
							mcp.stopTimer();
							autoMonitors.remove(mcp);
							mcp.removeComponentLinkListener(monitorPanel);
						}
          }
          catch (IOException ex3) {
            // A monitor that fails to load is skipped, and the loop goes on to the next one.
            log.warn("Could not start monitor '"+monFile+"': "+ex3.getMessage());
          } catch (ClassNotFoundException ex3) {
            log.error("Monitor file '"+monFile+"' has unrecognizable format");
          }
        }
      }
    }

    // load monitors given on command line
    for (Iterator mit = monitorFiles.iterator(); mit.hasNext(); ) {
      String monFile = mit.next().toString();
      File mf = new File(monFile);
      // loadMonitor has already added the monitor to monitors and started it, or returned null on
      // failure.
      MonitorConfigPanel mcp = loadMonitor(target, mf);
      if (mcp != null) {
      	mcp.addComponentLinkListener(monitorPanel);
        if (m2dbUrl != null) {
          String monName = new File(monFile).getName();
          // Exactly four characters are cut for .mon or .xml, e.g. "Load.XML" becomes "Load". Here
          // the DB file goes into getMonitorPath, not the monitor file's own directory.
          if (monName.toLowerCase().endsWith(".mon") ||
              monName.toLowerCase().endsWith(".xml")) {
            monName = monName.substring(0, monName.length()-4);
          }
          // On failure the monitor is stopped and removed from monitors, and the HTTP notice is
          // skipped.
          if (!migrateMonitorToDB(mcp, new File(getMonitorPath(), monName+".dbm"),
                                       m2dbDriver)) {
          	log.info("Monitor migration to DB failed: "+mcp.getTitle());
          	mcp.stopTimer();
          	monitors.remove(mcp);
          	mcp.removeComponentLinkListener(monitorPanel);
          	continue;
          }
        }
        httpServer.monitorChanged(new MonitorEvent(this, 1, mcp));
        log.info("Started monitor: "+mcp.getTitle());
      }
    }

    // A null list means ALL, so every monitor's values are reset. Otherwise each monitor whose
    // title is listed is reset, e.g. "-monitor-truncate cpu" resets the monitor titled "cpu".
    if (truncateMonitors == null) {
    	for (Iterator it = monitors.iterator(); it.hasNext(); ) {
    		MonitorConfigPanel mcp = (MonitorConfigPanel)it.next();
    		log.info("Truncating data of monitor "+mcp.getTitle());
    		mcp.resetValues();
    	}
    }
    else {
    	for (Iterator it = monitors.iterator(); it.hasNext(); ) {
    		MonitorConfigPanel mcp = (MonitorConfigPanel)it.next();
    		if (truncateMonitors.contains(mcp.getTitle())) {
    			// The title is removed once matched, so a second monitor with the same title is
    			// not reset.
    			truncateMonitors.remove(mcp.getTitle());
    			log.info("Truncating data of monitor "+mcp.getTitle());
    			mcp.resetValues();
    		}
    	}
    }
    // add remote access object
    if (!rmiDisabled) {
      try {
        // Binds the authenticating remote server, which shares the monitor lists and accepted
        // secrets; a failure only logs a warning.
        Naming.rebind("//:"+rmiPort+"/MIBExplorerServer",
                      new MIBExplorerRemoteServerAuthImpl(monitorImpls, monitors,
                      		this, acceptedSecrets));
        log.info("Bound RMI server //:"+rmiPort+"/MIBExplorerServer");
      }
      catch (Exception ex2) {
        log.warn(ex2);
      }
    }

    // sleep forever
    while (true) {
      try {
        Thread.sleep(10000000);
      }
      catch (InterruptedException ex4) {
      }
    }
	}

	/**
	 * Writes a monitor's configuration and data to the database and to fileName. Returns true only
	 * if every step succeeds; the caught exceptions are logged and give false.
	 */
	private boolean migrateMonitorToDB(MonitorConfigPanel mcp,
                                     File fileName, String driver) {
	  // The panel data holds the table data source at index 0 and the MonitorProperty at index 1.
	  Vector mData = (Vector)mcp.getData();
	  MonitorProperty mp = (MonitorProperty)mData.get(1);
    Monitor2DB m2db = mcp.getDBMonitor();

		try {
			// The output file is opened before any DB work, so it is created or truncated even
			// when the database step fails.
			FileOutputStream fos = new FileOutputStream(fileName);
			if (m2db == null) {
			  // A new Monitor2DB uses the configured schema (default "MXP") and connects to
			  // m2dbUrl with empty connection properties.
			  m2db = new Monitor2DB(driver, config.get("mibexplorer.db.schema", "MXP"),
			  		config.get("mibexplorer.db.config.xml", ""));
			  m2db.connect(m2dbUrl, driver, new Properties());
			  int version = m2db.getSchemaVersion();
			  // A negative schema version makes createSchema build the schema.
			  if (version < 0) {
			  	m2db.createSchema();
			  }
			  else if (version < m2db.getRequiredSchemaVersion()) {

			  }
			  // The DB monitor is stored on the panel, so later calls and the restart path reuse
			  // its connection.
			  mcp.setDBMonitor(m2db);
			}
			String name = fileName.getName();
			// The file name, e.g. "cpu.dbm", is the lookup key. An existing ID is passed on,
			// otherwise null is passed.
			Long monitorID = m2db.getMonitorID(name);
			if (monitorID != null) {
			  m2db.saveMonitorToDB(name, monitorID, mp, (JCEditableVectorDataSource)mData.get(0),
			      fos);
			}
			else {
			  m2db.saveMonitorToDB(name, null, mp, (JCEditableVectorDataSource)mData.get(0), fos);
			}
			fos.flush();
			fos.close();
	    return true;
		} catch (ClassNotFoundException ex) {
			log.error("JDBC Driver '"+driver+"' not found!", ex);
		} catch (SQLException ex) {
			log.error("SQL exception: "+ex.getMessage(), ex);
		} catch (IOException ex) {
			log.error("IO exception while migrating monitor '"+fileName+"' to DB: "+
			          ex.getMessage(), ex);
		}
		return false;
	}

	/**
	 * Loads the given MIB modules into the MIB repository.
	 * @param mibs a <code>Vector</code> of MIB module names to be added
	 * to the MIB repository.
	 */
  public void loadMIBs(Vector mibs) {
    // An empty list returns early, so structureChanged is not fired.
    if (mibs.size() == 0) {
      log.warn("No MIB modules loaded");
      return;
    }
    for (Enumeration e = mibs.elements(); e.hasMoreElements(); ) {
      String module = e.nextElement().toString();

      try {
        // A module's own objects are added first, then its imported objects. A repository
        // IOException exits the process with code 1.
        MIBObject[] smiObjects = repositoryManager.getObjects(module);
        MIBObject[] impObjects = repositoryManager.getImportedObjects(module);
        for (int i=0; i < smiObjects.length; i++) {
          mibRepository.addObject(smiObjects[i]);
        }
        for (int i=0; i < impObjects.length; i++) {
          mibRepository.addObject(impObjects[i]);
        }

      }
      catch (IOException ex) {
        log.fatal("Error while accessing MIB repository: "+ex.getMessage());
        System.exit(1);
      }
    }
    // Only the count wording differs between these two messages.
    if (mibs.size() > 1) {
    	log.info("Loaded "+mibs.size()+" MIB modules");
    }
    else {
    	log.info("Loaded "+mibs.size()+" MIB module");
    }
    // Fired once after all modules are added, not per object.
    mibRepository.structureChanged();
  }

	/**
	 * The option list here is the help text; parseArguments holds the actual rules.
	 */
	private void printUsage() {
		System.out.println();
		System.out.println("MIB Explorer Headless Server can be run using Java 6 or later.");
		System.out.println();
		System.out.println("Usage:");
		System.out.println("java -Djava.awt.headless=true [-Djava.rmi.server.hostname=<host>] \\");
		System.out.println("  mxp-pro.jar [options]");
		System.out.println("where [options] is any combination of the following parameters:");
		System.out.println();
		System.out.println(" -?                          prints this usage information");
		System.out.println(" -a[ccept] secrect           accept client connections from MIB Explorers");
		System.out.println("                             using the specified server 'secret' (which");
		System.out.println("                             is by default the client's license)");
		System.out.println(" -acceptall                  accept any MIB Explorer clients");
		System.out.println(" -d[isableMonitorScripting]  disables scripting for monitor alarms");
		System.out.println(" -m2db <jdbc-url> <driver>   migrates .mon and .xml monitor files given by");
		System.out.println("                             the -m option to the database identified by");
		System.out.println("                             jdbc:<driver>://<server>:<port>/<database>");
		System.out.println("                             :user=<username>;password={<password>};");
		System.out.println("                             If the DB has not yet an appropriate MIB Explorer");
		System.out.println("                             schema, it will be created. <driver> is the used");
		System.out.println("                             driver class name (e.g. 'com.ibm.db2.jcc.DB2Driver')");
		System.out.println(" -h[eight]                   sets the height of monitor charts in pixels");
		System.out.println(" -http-servlets off|all|monitorcharts|monitordata|script}");
		System.out.println("                             enables none, all, or the specified subset");
		System.out.println("                             of HTTP servlets. Setting httpservlets to 'off'");
		System.out.println("                             disables the HTTP server.");
		System.out.println(" -http-port port             specifies the HTTP server port.");
		System.out.println(" -w[idth]                    sets the width of monitor charts in pixels");
		System.out.println(" -monitor-truncate [ALL|<monitor-name>]");
		System.out.println("                             clears all monitor data of either all monitors");
		System.out.println("                             or only the specified monitor on server start.");
		System.out.println(" -m[onitor] filename ..      runs the specified monitor configuration files");
		System.out.println(" -mibs[et] name              loads the specified MIB set in addition to already");
		System.out.println("                             loaded modules (i.e. those module that were loaded");
		System.out.println("                             when the MIB Explorer GUI has been exited last)");
		System.out.println(" -p[ath]                     path to load and store monitor files");
		System.out.println(" -s[cript] script output     runs the script file 'script' and writes the");
		System.out.println("                             output to the file denoted by 'output'");
		System.out.println(" -l[oglevel] category=level  overrides the configured log level for 'category'");
		System.out.println("                             with 'level'. Use for example 'Script=OFF' to");
		System.out.println("                             switch off logging for scripting");
		System.out.println(" -rmihost                    specifies the DNS hostname (including domain)");
		System.out.println("                             of the host running the server. This option sets");
		System.out.println("                             the 'java.rmi.server.hostname' system property.");
		System.out.println(" -rmiport                    specifies the port to bind the RMI server.");
		System.out.println("                             Default is 4976.");
		System.out.println(" -rmioff                     disables the RMI server.");
		System.out.println(" -securitymanager            runs the server with a security manager");
		System.out.println("                             This options requires specifying a policy file");
		System.out.println("                             with-Djava.security.policy=server.security at the");
		System.out.println("                             command line");
	}

	/**
	 * Walks args with a manual cursor; each branch advances i past the option and every value it
	 * takes. A missing value makes an args[i] access throw ArrayIndexOutOfBoundsException, which
	 * ends in "Missing parameter" and exit code 1.
	 */
	private void parseArguments(String[] args) {
    int i = 0;
    try {
      while (i < args.length) {
       	if ((args[i].equals("-?")) || (args[i].equals("-help"))) {
       		printUsage();
       		System.exit(0);

       	}
       	else if ((args[i].equals("-m") ) ||
                 (args[i].equals("-monitor"))) {
          i++;
          // Takes values until the next argument beginning with "-": "-m a.mon b.mon -d" adds two
          // files.
          while ((i < args.length) && !(args[i].startsWith("-"))) {
            monitorFiles.add(args[i++]);
          }
        }
        else if (args[i].equals("-m2db")) {
          i++;
          // -m2db needs both a URL and a driver. If either is missing, parsing stops at once, and
          // later options are never read.
          if (i >= args.length) {
            log.warn("JDBC URL for monitor to DB migration must be specified");
            return;
          }
          else {
            m2dbUrl = args[i];
            i++;
            if (i >= args.length) {
              log.warn("JDBC driver class name must be specified with option -m2db");
              m2dbUrl = null;
              return;
            }
						m2dbDriver = args[i];
						i++;
          }
				}
       	else if (args[i].equals("-securitymanager")) {
       		log.info("Running MIB Explorer Server with security manager");
       		i += 1;
       	}
        else if (args[i].equals("-acceptall")) {
       		log.warn("MIB Explorer will accept any client connection (provided that security policy allowes it)");
        	i += 1;
        	// Order matters: "-a x -acceptall" leaves no secrets, while "-acceptall -a x" leaves
        	// only x. The configured secret is dropped too.
        	acceptedSecrets.removeAllElements();
        }
       	else if ((args[i].equals("-a") ) ||
                   (args[i].equals("-accept"))) {
          i++;
          acceptedSecrets.add(args[i++]);
        }
       	else if ((args[i].equals("-d") ) ||
		                (args[i].equals("-disableMonitorScripting"))) {
		      i++;
		      monitorScriptingEnabled = false;
		    }
        else if ((args[i].equals("-p") ) ||
                 (args[i].equals("-path") )) {
          i++;
          String path = args[i++];
          File pf = new File(path);
          // An invalid path only logs a warning; the path is still written to config.
          if (!pf.exists() || !pf.isDirectory()) {
            log.warn("Invalid monitor path '"+path+"' given, option will be ignored!");
          }
          config.put("mibexplorer.PDUPath", path);
        }
        else if ((args[i].equals("-mibs") ) ||
                 (args[i].equals("-mibset") )) {
          i++;
          // An unknown set name throws IllegalArgumentException, which aborts with exit code 1.
          Vector mibs = (Vector)MIBSetPanel.loadMIBSets(config).get(args[i]);
          if (mibs == null) {
            throw new IllegalArgumentException("MIB set "+args[i]+" not found!");
          }
          loadMIBs(mibs);
          i++;
        }
        else if ((args[i].equals("-monitor-truncate"))) {
        	i++;
        	String truncate = args[i++];
        	// "ALL" clears the list to null; any other value is treated as a monitor title.
        	if (truncate.equals("ALL")) {
        		truncateMonitors = null;
        	}
        	else {
        		if (truncateMonitors != null) {
        			truncateMonitors.add(truncate);
        		}
        	}
        }
        else if ((args[i].equals("-h") ) ||
                 (args[i].equals("-height"))) {
          i++;
          chartHeight = Integer.parseInt(args[i++]);
        }
        else if ((args[i].equals("-rmiport"))) {
        	i++;
        	try {
        		rmiPort = Integer.parseInt(args[i++]);
        	}
        	catch (NumberFormatException nfe) {
        		throw new IllegalArgumentException("Specified RMI port is not a number");
        	}
       	}
        else if ((args[i].equals("-rmihost"))) {
        	i++;
        	// The hostname property is set before the RMI binds at the end of the constructor, but
        	// after the registry is created.
        	System.setProperty("java.rmi.server.hostname", args[i++]);
        }
        else if ((args[i].equals("-w") ) ||
                 (args[i].equals("-width"))) {
          i++;
          chartWidth = Integer.parseInt(args[i++]);
        }
        else if ((args[i].equals("-s") ) ||
                 (args[i].equals("-script"))) {
          i++;
          // Both the script file and the output file must follow the option.
          if (args.length < i+2) {
            throw new IllegalArgumentException(
                "Missing script file name or script output filename");
          }
          String scriptFile = args[i++];
          // The script is read now; an IOException aborts through the handler below.
          String script = readScriptFile(scriptFile);
          ScriptRunnable sr = new ScriptRunnable(script, scriptFile, new File(args[i++]));
          scriptRunnables.add(sr);
        }
        else if ((args[i].equals("-l") ) ||
                 (args[i].equals("-loglevel"))) {
        	i++;
          String arg = args[i++];
          int k = arg.indexOf('=');
          // Rejects a value without '=' or with nothing after it, e.g. "Script" or "Script=".
          // "=DEBUG" sets the root logger. Level.toLevel falls back to DEBUG for unknown names.
          if ((k < 0) || (k == arg.length()-1)) {
          	System.err.println("Invalid log level assignment: "+arg);
          	System.err.println("Aborting.");
          	System.exit(1);
          }
          String cat = arg.substring(0, k);
          String ll = arg.substring(k+1);
          if (cat.length() == 0) {
          	Logger.getRootLogger().setLevel(Level.toLevel(ll));
          }
          else {
          	Logger.getLogger(cat).setLevel(Level.toLevel(ll));
          }
        }
        else if (args[i].equals("-server")) {
        	// -server is accepted and ignored.
        	i++;
        }
        else if (args[i].equals("-rmioff")) {
        	rmiDisabled = true;
        	i++;
        }
        else if (args[i].equals("-http-servlets")) {
        	String servlets = getOptionValue(args, i);
        	// The option and its value are skipped together. "all" enables the server and three
        	// servlets; a single name sets only its servlet key. The accepted word is "scripts".
        	i += 2;
        	if (servlets.equalsIgnoreCase("off")) {
        		config.putBoolean("mibexplorer.http.server.enabled", false);
        	}
        	else if (servlets.equalsIgnoreCase("all")) {
        		config.putBoolean("mibexplorer.http.server.enabled", true);
        		config.putBoolean("mibexplorer.http.server.chart.enabled", true);
        		config.putBoolean("mibexplorer.http.server.data.enabled", true);
        		config.putBoolean("mibexplorer.http.server.script.enabled", true);
        	}
        	else if (servlets.equalsIgnoreCase("monitorcharts")) {
        		config.putBoolean("mibexplorer.http.server.chart.enabled", true);
        	}
        	else if (servlets.equalsIgnoreCase("monitordata")) {
        		config.putBoolean("mibexplorer.http.server.data.enabled", true);
        	}
        	else if (servlets.equalsIgnoreCase("scripts")) {
        		config.putBoolean("mibexplorer.http.server.script.enabled", true);
        	}
        	else {
        		System.err.println("Unrecognized parameter '"+servlets+"' for"+
              " option 'http-servlets', aborting.");
        		System.exit(1);
        	}
        }
        else if (args[i].equals("-http-port")) {
        	i++;
        	try {
        		int portNum = Integer.parseInt(args[i++]);
        		// The port is written into config, where the HTTP server created after parsing
        		// reads it.
        		config.putInteger("mibexplorer.http.server.port", portNum);
        	}
        	catch (NumberFormatException nfe) {
        		throw new IllegalArgumentException("Specified HTTP port is not a number");
        	}
        }
        else {
        	System.err.println("Unrecognized command line argument: "+args[i]);
        	System.err.println("Aborting.");
        	System.exit(1);
        }
      }
    }
    catch (ArrayIndexOutOfBoundsException aioobe) {
      System.err.println("Missing parameter at "+args[args.length-1]);
      System.exit(1);
    }
    catch (IllegalArgumentException iae) {
      System.err.println(iae.getMessage());
      System.err.println("Aborting.");
      System.exit(1);
    }
    catch (IOException ioe) {
    	System.err.println(ioe.getMessage());
    	System.err.println("Aborting.");
    	System.exit(1);
    }
  }

  /**
   * Returns the argument after position i. When none follows, the array access throws
   * ArrayIndexOutOfBoundsException, which parseArguments turns into an exit.
   */
  private String getOptionValue(String args[], int i) {
		if (args.length < i+1) {
    	System.err.println("Missing parameter for option '"+args[i]+"', aborting.");
    	System.exit(1);
		}
		return args[i+1];
	}

	//---------------------------------------------------------------------------
  // private parts
  //---------------------------------------------------------------------------
  private void registerUsers(Hashtable users) {
    Collection usersCollection = users.values();
    UsmUser[] usmUsers = new UsmUser[usersCollection.size()];
    Vector principals = new Vector();
    Iterator userIt = usersCollection.iterator();
    int i = 0;
    while (userIt.hasNext()) {
      UserProfile user = (UserProfile) userIt.next();
      usmUsers[i] = user.getUser();
      if (user.isPrincipal()) {
        principals.add(user);
      }
      i++;
    }
    // Clearing first drops any users not in the new set.
    snmp.getUSM().getUserTable().clear();
    snmp.getUSM().setUsers(usmUsers);
  }


  /**
   * Reads while available() reports bytes and decodes with the platform default charset. An empty
   * file returns "".
   */
  private String readScriptFile(String filename) throws IOException {
    FileInputStream fin = new FileInputStream(filename);
    // The initial buffer holds at least 1000 characters.
    StringBuffer script = new StringBuffer(Math.max(fin.available(), 1000));
    while (fin.available() > 0) {
      byte[] buf = new byte[fin.available()];
      int l = fin.read(buf);
      if (l <= 0) {
        break;
      }
      script.append(new String(buf, 0, l));
    }
    return script.toString();
  }

  /**
   * Builds a server monitor from a file, registers it over RMI under its title (unless -rmioff)
   * and starts it. The panel is added to monitors before loading. Returns null if loading fails.
   */
  private MonitorConfigPanel loadMonitor(GenTarget gt, File f) {
  	MonitorConfigPanel mcp =
        new ServerMonitor(snmp, mibRepository, repositoryManager, targets, config,
        		chartWidth, chartHeight, monitorScriptingEnabled);
    // The monitor joins monitors before loading, so it stays listed even when loading fails and
    // null is returned.
    monitors.add(mcp);
    mcp.setTarget(gt);
    try {
      monitorPanel.loadData(mcp, f);
      // The title is the name up to its last dot: "cpu.load.mon" gives "cpu.load", and a name
      // without a dot is kept whole.
      int ext = f.getName().lastIndexOf('.');
      if (ext < 0) {
      	ext = f.getName().length();
      }
      mcp.setTitle(f.getName().substring(0, ext));
    } catch (Exception ex) {
      log.fatal("Failed to create monitor '"+f+"+':"+ex.getMessage(), ex);
      return null;
    }
    mcp.getChart().setSize(chartWidth, chartHeight);
    // Autosave to files is on only for monitors without a DB monitor.
    mcp.getMonitorProperties().getExportConfig().setAutoSave(
    		mcp.getDBMonitor() == null);
    mcp.setExportEnabled(true);
    if (!rmiDisabled) {
      try {
        MonitorServerImpl msi = new MonitorServerImpl(mcp);
        // rebind replaces any earlier binding with the same title.
        Naming.rebind("//:"+rmiPort+"/"+mcp.getTitle(), msi);
        monitorImpls.add(msi);
      }
      catch (Exception ex) {
        log.warn(ex);
      }
    }
    if (!mcp.isRunning()) {
      mcp.run();
    }
    return mcp;
  }

  /**
   * Removing before adding keeps a single registration of monitorPanel when this is called again
   * for the same monitor.
   */
  public void initMonitor(ServerMonitor mcp) {
  	mcp.removeComponentLinkListener(monitorPanel);
  	mcp.addComponentLinkListener(monitorPanel);
  	mcp.getChart().setSize(chartWidth, chartHeight);
  	if (!mcp.isRunning()) {
  		mcp.run();
  	}
  }

	/**
	 * Resolves monFile against the monitor path and refuses results outside it, e.g. "../x.mon".
	 */
	public MonitorConfigPanel runMonitor(String monFile) {
		File monitorFile = new File(getMonitorPath(), monFile);
		if (!isInMonitorPath(monitorFile)) {
			log.warn("Monitor file '"+monFile+"' is not located in the monitor path");
			return null;
		}
  	return loadMonitor(target, monitorFile);
	}

	/**
	 * Compares canonical paths with a trailing separator. With base "/data/mon", "/data/mon/a.mon"
	 * passes but "/data/monitors/a.mon" fails. An IOException gives false.
	 */
	private boolean isInMonitorPath(File f) {
		try {
			String basePath = getMonitorPath().getCanonicalPath();
			if (!basePath.endsWith(File.separator)) {
				basePath += File.separator;
			}
			return f.getCanonicalPath().startsWith(basePath);
		}
		catch (IOException ex) {
			return false;
		}
	}

	/**
	 * Builds a new, unloaded monitor for "<title>.mon" in the monitor path and binds it over RMI,
	 * but does not start it. A path outside the monitor path throws IllegalArgumentException.
	 */
	public MonitorConfigPanel createMonitor(String title) {
		File configFile = new File(getMonitorPath(), title+".mon");
		if (!isInMonitorPath(configFile)) {
			throw new IllegalArgumentException("Monitor '"+title+
					"' is not located in the monitor path");
		}
		MonitorConfigPanel mcp =
        new ServerMonitor(snmp, mibRepository, repositoryManager, targets, config,
        		chartWidth, chartHeight, monitorScriptingEnabled);
    monitors.add(mcp);
    mcp.setTarget(target);
    File exportPath = getMonitorPath();
    // Export is enabled only when the monitor path is an existing directory.
    mcp.setExportEnabled(exportPath.exists() && exportPath.isDirectory());
    mcp.setConfigFile(configFile);
    mcp.setTitle(title);
    if (!rmiDisabled) {
    	try {
    		MonitorServerImpl msi = new MonitorServerImpl(mcp);
    		Naming.rebind("//:"+rmiPort+"/"+mcp.getTitle(), msi);
    		monitorImpls.add(msi);
    	}
    	catch (Exception ex) {
    		log.warn(ex);
    	}
    }
	  return mcp;
	}
	/**
	 * Builds and binds a monitor for an existing file without loading or starting it; the caller
	 * loads its data and runs it.
	 */
	public MonitorConfigPanel createMonitor(File monitorFile, String name) {
		MonitorConfigPanel mcp =
        new ServerMonitor(snmp, mibRepository, repositoryManager, targets, config,
        		chartWidth, chartHeight, monitorScriptingEnabled);
    monitors.add(mcp);
    mcp.setTarget(target);
    // Export is enabled only when the file exists and is writable.
    mcp.setExportEnabled(monitorFile.exists() && monitorFile.canWrite());
    mcp.setConfigFile(monitorFile);
    mcp.setTitle(name);
    if (!rmiDisabled) {
    	try {
    		MonitorServerImpl msi = new MonitorServerImpl(mcp);
    		Naming.rebind("//:"+rmiPort+"/"+mcp.getTitle(), msi);
    		monitorImpls.add(msi);
    	}
    	catch (Exception ex) {
    		log.warn(ex);
    	}
    }
    return mcp;
	}

	/**
	 * Returns 0 on any failure. Success returns the nonzero first byte, sets licenseType and
	 * licenseExpiry, and writes license and key back into config.
	 */
	private int checkLicense(byte[] license, byte[] licKeyChars) {
	  byte[] lic = Validate.decrypt(
	      license, new String(licKeyChars).toCharArray());
	  if (lic != null) {
	    // At least 7 decrypted bytes are read; the first must be SEQUENCE_TAG and the second must
	    // be 4.
	    if ((lic.length >= 7) && (lic[0] == SEQUENCE_TAG) &&
	        (lic[1] == 4)) {
	      // check expiry date
	      GregorianCalendar expiry = new GregorianCalendar(2000 + (int)lic[4],
	          (int)lic[5]-1, (int)lic[6]);
	      // The issue date lies three months before expiry. lic[5]=5 gives month index 2 of the
	      // same year; lic[5]=1 gives month index 10 of the previous year.
	      GregorianCalendar issueDate = new GregorianCalendar(
	      		2000 + (int)lic[4] - (lic[5] > 2 ? 0 : 1),
	      		(lic[5] > 2? (int)lic[5]-3 : 11 - (2-(int)lic[5])),
	      		(int)lic[6]);
	      GregorianCalendar today = new GregorianCalendar();
	      // All three date bytes zero skips the date check and means no expiry. Otherwise today
	      // must fall between the issue date and the expiry.
	      if (!((lic[4] == 0) && (lic[5] == 0) && (lic[6] == 0))) {
	      	if (today.getTime().before(issueDate.getTime()) ||
	            expiry.getTime().before(today.getTime())) {
	      		return 0;
	      	}
	      }
	      if ((lic[4] == 0) && (lic[5] == 0) && (lic[6] == 0)) {
	      	licenseExpiry = null;
	      }
	      else {
	      	licenseExpiry = expiry;
	      }
	      licenseType = (byte)lic[3];
	      // everything is ok, so store it in config
	      config.put("mibexplorer.License",
	                 Validate.asHexString(license));
	      config.put("mibexplorer.LicenseKey", new String(licKeyChars));
	      return lic[0];
	    }
	    else {
	      return 0;
	    }
	  }
	  else {
	    return 0;
	  }
	}

  /**
   * Taken from mibexplorer.PDUPath, set by -p, and defaults to the current directory ".".
   */
  public File getMonitorPath() {
    String path = config.get("mibexplorer.PDUPath", ".");
    File f = new File(path);
    return f;
  }

  /**
   * Runs one script file with contexts built from the server's shared SNMP session, config, active
   * target, targets and repositories, logging under "Script". Output is buffered in a StringWriter
   * until output() writes it.
   */
  class ScriptRunnable extends Script {
  	private File out;
  	private String name;
  	public ScriptRunnable(String script, String fileName, File outFile) {
  		super(script, new StringWriter(),
  		      new ScriptContext(snmp, config, target, targets,
  		      new SnmpLogger(mibRepository), mibRepository, fileName),
  		      new MIBContext(repositoryManager, mibRepository),
  		      new SmiContext(repositoryManager, mibRepository), "Script");
  		name = fileName;
  		out = outFile;
  	}

  	/**
  	 * Writes the buffered output to the output file using the platform default charset. A write
  	 * failure is only logged.
  	 */
  	public void output() {
  		try {
  			FileOutputStream fos = new FileOutputStream(out);
  			fos.write(output.toString().getBytes());
  			fos.close();
  		} catch (IOException ex) {
  			log.error("Script output from "+name+" could not be written: "+
  					ex.getMessage());
  		}
  	}
  };

  /**
   * Runs as a JVM shutdown hook.
   */
  class ShutdownThread extends Thread {
  	public ShutdownThread() {
  		super();
  	}

  	/**
  	 * RMI clients of bound monitors are told to disconnect first, then every monitor's timer is
  	 * stopped. A bound monitor is logged in both loops.
  	 */
  	public void run() {
  		for (Iterator it = monitorImpls.iterator(); it.hasNext(); ) {
  			MonitorServerImpl impl = (MonitorServerImpl)it.next();
  			impl.get().fireRemoteDisconnect();
  			log.info("Stopped monitor: "+impl.get().getTitle());
  		}
  		for (Iterator it = monitors.iterator(); it.hasNext(); ) {
  			MonitorConfigPanel mcp = (MonitorConfigPanel)it.next();
  			mcp.stopTimer();
  			log.info("Stopped monitor: "+mcp.getTitle());
  		}
  	}


  }

  /**
   * The constructor runs the whole server and never returns normally.
   */
  public static void main(String[] args) {
    new MIBExplorerServer(args);
  }
}
