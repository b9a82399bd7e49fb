/*
 * Receives SNMP traps and notifications, looks up a per-OID TrapConfig (log level, optional
 * script, comment) from the user configuration, logs each PDU at that level and hands the event to
 * every registered listener. If the matched entry names a script, the script is rendered as a
 * Velocity template on a new thread, with variables built from the PDU and its source address.
 * loadConfig or loadPriorities must run before the first PDU arrives, because the lookup reads the
 * priorities table. The listener list is copy-on-write, so dispatch walks a snapshot that add and
 * remove never alter.
 */
package com.taldatec.explorer.traps;

import com.taldatec.common.net.HostnameResolver;
import com.taldatec.explorer.log.SnmpLogger;
import com.taldatec.explorer.script.MIBContext;
import com.taldatec.explorer.script.PduBean;
import com.taldatec.explorer.script.ScriptContext;
import com.taldatec.explorer.script.UtilsContext;
import com.taldatec.mib.MIBRepository;
import com.taldatec.mib.ObjectID;
import com.taldatec.repository.RepositoryManager;
import com.taldatec.smi.IObjectID;
import com.taldatec.snmp.GenTarget;
import com.taldatec.util.UserConfigFile;

import java.io.File;
import java.io.StringWriter;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Map;
import java.util.Vector;

import org.apache.log4j.Level;
import org.apache.velocity.VelocityContext;
import org.apache.velocity.app.Velocity;
import org.snmp4j.CommandResponder;
import org.snmp4j.CommandResponderEvent;
import org.snmp4j.PDU;
import org.snmp4j.PDUv1;
import org.snmp4j.Snmp;
import org.snmp4j.mp.SnmpConstants;
import org.snmp4j.smi.Address;
import org.snmp4j.smi.OID;
import org.snmp4j.smi.TimeTicks;
import org.snmp4j.smi.VariableBinding;

/**
 * The <code>TrapProxy</code> class is the central trap and notification receiver.
 * All other classes with interest in receiving traps or notifications have to
 * register by using {@link #addTrapListener}.
 * The <code>TrapProxy</code> object also stores the addresses it listens to
 * in the user configuration.
 */
public class TrapProxy implements CommandResponder {

  private Snmp snmp;
  private UserConfigFile config;
  /**
   * Null until the first addTrapListener; each change replaces the whole Vector instead of editing
   * it.
   */
  private transient Vector trapListeners;
  private Vector currentConfig = new Vector();
  /**
   * Maps ObjectID prefixes to TrapConfig entries; it is rebuilt from scratch by each
   * loadPriorities call.
   */
  private Hashtable priorities;
  private GenTarget defaultTarget;
  private Map targets;
  private RepositoryManager repositoryManager;
  /**
   * One repository shared by the logger and by every script context built here.
   */
  private MIBRepository mibRepository = new MIBRepository();
  private SnmpLogger logger;

  /**
   * When null, scripts get the raw host part of the source address as sourceHost.
   */
  private HostnameResolver hostnameResolver = null;

  public TrapProxy(UserConfigFile config,
                   GenTarget defaultTarget,
                   Hashtable targets,
                   RepositoryManager repositoryManager,
                   Snmp snmp) {

    this.config = config;
    this.snmp = snmp;
    this.defaultTarget = defaultTarget;
    this.targets = targets;
    this.repositoryManager = repositoryManager;
    logger = new SnmpLogger(mibRepository);
  }

  public void loadConfig() {
    loadPriorities();
  }

  /**
   * The four config arrays are parallel: entry i of levels, scripts and comments belongs to OID i.
   * Since the method is synchronized like processPdu, a reload never interleaves with trap
   * handling. A duplicate OID keeps the later entry, because put overwrites.
   */
  public synchronized void loadPriorities() {
    priorities = new Hashtable();
    Vector oids = config.getArray("mibexplorer.trap.priorities.OID");
    Vector levels = config.getArray("mibexplorer.trap.priorities.level", oids.size());
    Vector scripts = config.getArray("mibexplorer.trap.priorities.script", oids.size());
    Vector comments = config.getArray("mibexplorer.trap.priorities.comment", oids.size());
    for (int i = 0; i < oids.size(); i++) {
      File script = null;
      String comment = null;
      // The script array may be shorter than the OID list or hold nulls; either case leaves the
      // entry without a script.
      if ((scripts.size() > i) && (scripts.elementAt(i) != null)) {
        script = new File((String) scripts.elementAt(i));
        // A missing file is only warned about; the entry is still stored, just with no script to
        // run.
        if (!(script.isFile())) {
          SnmpLogger.cTrapRcv.warn("Trap script '" + script.getPath() + "' not found");
          script = null;
        }
      }
      if (comments.size() > i) {
        comment = (String) comments.get(i);
      }
      String oid = (String) oids.elementAt(i);
      if (oid == null) {
        oid = "";
      }
      // log4j's Level.toLevel falls back to DEBUG for an unknown level name. Entries loaded here
      // carry no notification ID.
      priorities.put(new ObjectID(oid),
                     new TrapConfig(Level.toLevel(levels.elementAt(i).toString()),
                                    script, comment, null));
    }
  }

  public class TrapConfig {
    public Level level;
    public File script;
    public String comment;
    private ObjectID notificationId;

    public TrapConfig(Level level, File script, String comment,
                      ObjectID notificationId) {
      this.level = level;
      this.script = script;
      this.comment = comment;
      this.notificationId = notificationId;
    }

    public IObjectID getNotificationID() {
      return notificationId;
    }
  }

  /**
   * Finds the longest configured prefix of the event OID. For example, with an entry for
   * 1.3.6.1.4.1.9, the event 1.3.6.1.4.1.9.0.5 misses and is trimmed to ...9.0, misses again, then
   * matches at ...9. With no match, the result is INFO with the original event as notification ID.
   * A null event yields ERROR.
   */
  public TrapConfig getLoggingLevel(ObjectID event) {
    if (event == null) {
      return new TrapConfig(Level.ERROR, null, null, null);
    }
    // follow the OID tree
    TrapConfig result = new TrapConfig(Level.INFO, null, null, event);
    // The loop ends only on a match or once the OID has been trimmed to size zero.
    while (event.size() > 0) {
      TrapConfig entry = (TrapConfig) priorities.get(event);
      if (entry != null) {
        return entry;
      }
      else {
        event = ObjectID.trim(event);
      }
    }
    return result;
  }

  /**
   * SNMPv1 PDUs take their trap OID from the v1 trap fields; other versions search the variable
   * bindings. If no snmpTrapOID binding is present, oid stays null and the ERROR config applies.
   */
  private TrapConfig getTrapConfig(PDU pdu)  {
    ObjectID oid = null;
    if (pdu instanceof PDUv1) {
      oid = new ObjectID(TrapReceiverDialog.getTrapOID((PDUv1)pdu).getValue());
    }
    else {
      OID trapOID = TrapReceiverDialog.getTrapOID(pdu.toArray());
      if (trapOID != null) {
        oid = new ObjectID(trapOID.getValue());
      }
    }
    return getLoggingLevel(oid);
  }

  /**
   * The order is classify, log, notify the listeners synchronously, then start the script.
   * Listeners run while the proxy's lock is held, so a slow listener delays the next PDU.
   */
  public synchronized void processPdu(CommandResponderEvent e) {
    PDU pdu = e.getPDU();
    TrapConfig cfg = getTrapConfig(pdu);
    SnmpLogger.logTrapReceived(e, cfg.level);
    if (pdu.getType() == PDU.INFORM) {
    }
    // dispatch to other trap listeners:
    if (trapListeners != null) {
      Enumeration v = trapListeners.elements();
      while (v.hasMoreElements()) {
        ((CommandResponder) v.nextElement()).processPdu(e);
      }
    }
    // The script file is read here, on the receiving thread; a read failure or thread start
    // failure is caught, logged, and leaves the listeners already notified.
    if (cfg.script != null) {
      try {
        // The script runs on its own thread, so the receiving thread stays free to process
        // responses to requests the script sends.
        new Thread(new ScriptThread(ScriptContext.getScriptText(cfg.script.getPath()), cfg.script,
                         e.getPDU(), e.getPeerAddress(), cfg)).start();
      }
      catch (Exception ex) {
        SnmpLogger.cTrapRcv.error("Trap script '" + cfg.script.getPath() +
                                  "' could not be started: " + ex.getMessage());
        ex.printStackTrace();
      }
    }
  }

  /**
   * Each element is itself a Vector whose first element is a listening address; the live Vector is
   * returned, not a copy.
   */
  public Vector getCurrentConfig() {
    return currentConfig;
  }

  /**
   * Removing a listener that is not registered leaves the list unchanged.
   */
  public synchronized void removeTrapListener(CommandResponder l) {
    if (trapListeners != null) {
      if (trapListeners.contains(l)) {
        Vector v = (Vector) trapListeners.clone();
        v.removeElement(l);
        trapListeners = v;
      }
    }
  }

  /**
   * Registration is idempotent: contains uses equals, so a listener already present is not added
   * twice.
   */
  public synchronized void addTrapListener(CommandResponder l) {
    Vector v = (trapListeners == null) ? new Vector(2) : (Vector) trapListeners.clone();
    if (!v.contains(l)) {
      v.addElement(l);
      trapListeners = v;
    }
  }

  /**
   * Only the first element of each currentConfig row is persisted, as its string form, under
   * mibexplorer.TrapAddress.
   */
  public void saveCurrentConfig() {
    // save current config in config
    int i = 0;
    Vector c = new Vector(currentConfig.size() + 1);
    for (Enumeration e = currentConfig.elements(); e.hasMoreElements(); ) {
      c.addElement(((Vector) e.nextElement()).firstElement().toString());
      i++;
    }
    config.putArray("mibexplorer.TrapAddress", c);
  }

  //inner class to execute the script files

  class ScriptThread
      implements Runnable {
    private VelocityContext velocityContext;
    private ScriptContext scriptContext;
    private MIBContext mibContext;
    private String scriptText;
    private File scriptFile;

    /**
     * Everything the script needs is captured here, on the receiving thread. Later calls to
     * setTargets, setDefaultTarget or setHostnameResolver therefore do not affect a script that is
     * already queued.
     */
    public ScriptThread(String script, File scriptFile, PDU pdu,
                        Address sourceAddress,
                        TrapConfig cfg) {
      scriptText = script;
      this.scriptFile = scriptFile;
      velocityContext = new VelocityContext();
      // convert pdu if necessary
      if (pdu instanceof PDUv1) {
        PDUv1 v1pdu = (PDUv1) pdu;
        PDU v2pdu = new PDU();
        // add sysUpTime
        v2pdu.add(new VariableBinding(SnmpConstants.sysUpTime,
                                      new TimeTicks(v1pdu.getTimestamp())));
        // add snmpTrapOID
        VariableBinding snmpTrapOID = null;
        if (v1pdu.getGenericTrap() == PDUv1.ENTERPRISE_SPECIFIC) {
          // For example, enterprise 1.3.6.1.4.1.9 with specific trap 5 becomes 1.3.6.1.4.1.9.0.5.
          snmpTrapOID = new VariableBinding(SnmpConstants.snmpTrapOID,
              new OID(v1pdu.getEnterprise().toString() +
                      ".0." +
                      v1pdu.getSpecificTrap()));
        }
        else {
          // Generic traps are placed under snmpTraps with the generic trap number plus one appended.
          snmpTrapOID =
              new VariableBinding(SnmpConstants.snmpTrapOID,
                                  new OID(SnmpConstants.snmpTraps.toString() +
                                          "." +
                                          (v1pdu.getGenericTrap() + 1)));
        }
        v2pdu.add(snmpTrapOID);
        for (int i = 0; i < pdu.size(); i++) {
          v2pdu.add(pdu.get(i));
        }
        pdu = v2pdu;
      }
      scriptContext = new ScriptContext(snmp,
                                        config,
                                        defaultTarget,
                                        targets,
                                        logger,
                                        mibRepository,
                                        scriptFile.getPath(),
                                        new PduBean(mibRepository,
          pdu, null));
      mibContext = new MIBContext(repositoryManager, mibRepository);
      // Templates see these as $snmp, $mib, $utils, $severity, $comment, $sourceAddress,
      // $sourceHost and $sourcePort.
      velocityContext.put("snmp", scriptContext);
      velocityContext.put("mib", mibContext);
      velocityContext.put("utils", new UtilsContext());
      velocityContext.put("severity", cfg.level.toString());
      velocityContext.put("comment", cfg.comment);
      velocityContext.put("sourceAddress", sourceAddress.toString());
      // Index 0 of the result is used as the host and index 1 as the port.
      String[] parts = HostnameResolver.getHostParts(sourceAddress.toString());
      // add additional addr parts as variables to context
      if (hostnameResolver != null) {
        velocityContext.put("sourceHost", hostnameResolver.getHostname(parts[0]));
      }
      else {
        velocityContext.put("sourceHost", parts[0]);
      }
      velocityContext.put("sourcePort", parts[1]);
    }

    public void run() {
      try {
        // reinit runs on the script thread, right before evaluation, not in the constructor.
        scriptContext.reinit();
        SnmpLogger.cTrapRcv.debug("Executing '" + scriptFile.getPath() +
                                  "' trap/notification script");
        StringWriter writer = new StringWriter();
        // The rendered output goes only to the debug log. Any exception is logged as fatal and
        // ends this thread without touching the receiver.
        Velocity.evaluate(velocityContext, writer,
                          scriptFile.getPath(),
                          scriptText);
        writer.flush();
        writer.close();
        SnmpLogger.cTrapRcv.debug("Output of trap script '" + scriptFile.getPath() + "' is: " +
                                  writer.toString());
        SnmpLogger.cTrapRcv.info("Trap script '" + scriptFile.getPath() +
                                 "' executed successfully.");
      }
      catch (Exception ex) {
        SnmpLogger.cTrapRcv.fatal("Trap script execution failed: " + ex.getMessage());
      }
    }

  }

  public Snmp getSession() {
    return snmp;
  }

  /**
   * Takes effect only for scripts started after this call, since each ScriptThread copies the
   * targets when it is built.
   */
  public void setTargets(Map targets) {
    this.targets = targets;
  }

  public void setDefaultTarget(GenTarget defaultTarget) {
    this.defaultTarget = defaultTarget;
  }

  public void setHostnameResolver(HostnameResolver hostnameResolver) {
    this.hostnameResolver = hostnameResolver;
  }

}
