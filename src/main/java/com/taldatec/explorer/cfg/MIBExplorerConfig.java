/*
 * Defines the configuration key names for the MIB explorer application and two helpers that read
 * settings from a UserConfigFile. Almost every key is built by putting the shared prefix
 * "mibexplorer." in front of a setting name, so that these keys share one namespace inside the
 * config file. A few keys carry no prefix, and some end in a dot. The two static methods look a
 * key up with a built-in fallback, so a missing entry still gives a usable value. No instance
 * state exists; every member is static.
 */
package com.taldatec.explorer.cfg;

import com.taldatec.util.UserConfigFile;

import java.awt.Dimension;

/**
 * Holds only static constants and static helpers. The key strings are what gets looked up in the
 * user config file, so changing the text of a key means values already stored under the old text
 * are no longer found, and callers fall back to their defaults.
 */
public class MIBExplorerConfig
{
  /**
   * Shared prefix for most keys, trailing dot included. For example, CFG_MIB_EXPLORER + "MIBDir"
   * resolves to "mibexplorer.MIBDir". Editing this value changes every key built from it at once.
   */
  public static final String CFG_MIB_EXPLORER = "mibexplorer.";
  /**
   * Resolves to "mibexplorer.RepositoryPath".
   */
  public static final String CFG_REPOSITORY_PATH = CFG_MIB_EXPLORER + "RepositoryPath";
  /**
   * Carries no prefix and is not built from CFG_MIB_EXPLORER, unlike the keys around it; its text
   * is the bare word "mibrepository".
   */
  public static final String DEFAULT_REPOSITORY_PATH = "mibrepository";
  /**
   * Resolves to "mibexplorer.MIBDir".
   */
  public static final String CFG_MIB_DIR = CFG_MIB_EXPLORER + "MIBDir";
  /**
   * Not built from the shared prefix, so the stored key is exactly "capture.default", outside the
   * "mibexplorer." namespace.
   */
  public static final String CFG_CAPTURE_DEFAULT = "capture.default";
  /** Last loaded MIB */
  public static final String CFG_MIB = CFG_MIB_EXPLORER + "MIB";
  /** Split bar location */
  public static final String CFG_DIVIDER = CFG_MIB_EXPLORER + "DividerLocation";
  /** Split type horizontal or vertical */
  public static final String CFG_SPLIT_TYPE = CFG_MIB_EXPLORER + "VerticalSplit";
  /** Split bar location for the MIB tree */
  public static final String CFG_DIVIDER_TREE = CFG_MIB_EXPLORER + "DividerLocationTree";
  /** Size of the MXP application in pixel */
  public static final String CFG_SIZEX = CFG_MIB_EXPLORER + "SizeX";
  /**
   * Second half of the size pair begun by CFG_SIZEX; resolves to "mibexplorer.SizeY".
   */
  public static final String CFG_SIZEY = CFG_MIB_EXPLORER + "SizeY";
  /** App license */
  public static final String CFG_LICENSE = CFG_MIB_EXPLORER + "License";
  /**
   * Resolves to "mibexplorer.LicenseKey". Keys are plain strings, so "mibexplorer.License" and
   * this one are separate entries even though one text starts with the other.
   */
  public static final String CFG_LICENSE_KEY = CFG_MIB_EXPLORER + "LicenseKey";
  /**
   * Resolves to "mibexplorer.LicenseUpgrade", a key separate from CFG_LICENSE.
   */
  public static final String CFG_LICENSE_UPGRADE = CFG_MIB_EXPLORER + "LicenseUpgrade";
  /**
   * Resolves to "mibexplorer.LicenseKeyUpgrade".
   */
  public static final String CFG_LICENSE_KEY_UPGRADE = CFG_MIB_EXPLORER + "LicenseKeyUpgrade";
  /** Last path to fetch a list of MIBs from */
  public static final String CFG_LIST_PATH = CFG_MIB_EXPLORER + "MIBListPath";
  /** Ask again, when changes are going to be lost, if the changes should be saved */
  public static final String CFG_ASK_SAVE_CHAGES = CFG_MIB_EXPLORER + "AskToSaveChanges";
  /** Set to true, if the SMI text window should display colored text */
  public static final String CFG_COLORED_SMI_TEXT = CFG_MIB_EXPLORER + "ColoredSMI";
  /**
   * The stored key text is "mibexplorer.NodeViewFontSize", whatever the constant's own name
   * suggests; lookups go by the text.
   */
  public static final String CFG_PREVIEW_SIZE = CFG_MIB_EXPLORER + "NodeViewFontSize";
  /** Search settings */
  public static final String CFG_SEARCH_OPTIONS = CFG_MIB_EXPLORER + "SearchOptions";
  /**
   * Resolves to "mibexplorer.SearchModifier", next to the search options key above.
   */
  public static final String CFG_SEARCH_MODIFIER = CFG_MIB_EXPLORER + "SearchModifier";
  /**
   * Resolves to "mibexplorer.SearchExpression".
   */
  public static final String CFG_SEARCH_EXPRESSION = CFG_MIB_EXPLORER + "SearchExpression";
  /**
   * Resolves to "mibexplorer.SearchReplace".
   */
  public static final String CFG_SEARCH_REPLACE = CFG_MIB_EXPLORER + "SearchReplace";
  /** SNMP Settings */
  public static final String CFG_SNMP_BULK = CFG_MIB_EXPLORER + "BulkRepetitions";
  /**
   * Resolves to "mibexplorer.MaxRepetitions", a key separate from "mibexplorer.BulkRepetitions".
   */
  public static final String CFG_MAX_REPETITIONS = CFG_MIB_EXPLORER + "MaxRepetitions";
  /** The maximum number of variable bindings */
  public static final String CFG_MAX_VBS = CFG_MIB_EXPLORER + "MaxVBS";
  /**
   * Adds two dotted segments after the prefix: "mibexplorer.tree.maxBrowseInstances". Its
   * lowercase "tree" differs from the "Tree" in CFG_TREE, so the two keys do not share a leading
   * part.
   */
  public static final String CFG_MAX_TREE_INSTANCES = CFG_MIB_EXPLORER + "tree.maxBrowseInstances";
  /**
   * Resolves to "mibexplorer.Tree".
   */
  public static final String CFG_TREE = CFG_MIB_EXPLORER + "Tree";
  /**
   * Read by isSetReadonly below, which falls back to false when the entry is absent.
   */
  public static final String CFG_SET_READONLY = CFG_MIB_EXPLORER + "SetReadonly";
  /**
   * Resolves to "mibexplorer.BitString".
   */
  public static final String CFG_SUPPORT_BITSTRING = CFG_MIB_EXPLORER + "BitString";
  /**
   * Resolves to "mibexplorer.NoGetBulk".
   */
  public static final String CFG_NO_GETBULK= CFG_MIB_EXPLORER + "NoGetBulk";
  /**
   * Resolves to "mibexplorer.TrapAddress".
   */
  public static final String CFG_TRAP_ADDRESS = CFG_MIB_EXPLORER + "TrapAddress";
  /**
   * Resolves to "mibexplorer.EngineID". It is separate from "mibexplorer.TargetEngineID" and
   * "mibexplorer.EngineBoots", declared further down.
   */
  public static final String CFG_ENGINE_ID = CFG_MIB_EXPLORER + "EngineID";
  /**
   * Resolves to "mibexplorer.ReportStrategy".
   */
  public static final String CFG_SNMPv3_REPORT_STRATEGY = CFG_MIB_EXPLORER + "ReportStrategy";
  /**
   * Resolves to "mibexplorer.DiscoverTarget".
   */
  public static final String CFG_DISCOVER_TARGET = CFG_MIB_EXPLORER + "DiscoverTarget";


  /**
   * Resolves to "mibexplorer.MaxPacketSize".
   */
  public static final String CFG_MAX_PACKET_SIZE = CFG_MIB_EXPLORER + "MaxPacketSize";

  /**
   * Resolves to "mibexplorer.ExportPath". The other export path keys (packets, browsed variables,
   * subtree) are distinct strings.
   */
  public static final String CFG_EXPORT_PATH = CFG_MIB_EXPLORER + "ExportPath";
  /**
   * Resolves to "mibexplorer.PDUPath".
   */
  public static final String CFG_PDU_PATH = CFG_MIB_EXPLORER + "PDUPath";

  /** Trap table divider location */
  public static final String CFG_TRAP_DIVIDER = CFG_MIB_EXPLORER + "TrapDividerLocation";

  /**
   * Width half of the trap window size pair: "mibexplorer.TrapSizeX".
   */
  public static final String CFG_TRAP_SIZEX = CFG_MIB_EXPLORER + "TrapSizeX";
  /**
   * Height half of the trap window size pair: "mibexplorer.TrapSizeY".
   */
  public static final String CFG_TRAP_SIZEY = CFG_MIB_EXPLORER + "TrapSizeY";


  /**
   * Resolves to "mibexplorer.HelpSizeX"; together with the Y key it gives the help window size.
   */
  public static final String CFG_HELP_SIZEX = CFG_MIB_EXPLORER + "HelpSizeX";
  /**
   * Resolves to "mibexplorer.HelpSizeY".
   */
  public static final String CFG_HELP_SIZEY = CFG_MIB_EXPLORER + "HelpSizeY";

  /**
   * Position pair for the help window, kept apart from its size pair: "mibexplorer.HelpPosX".
   */
  public static final String CFG_HELP_POSX = CFG_MIB_EXPLORER + "HelpPosX";
  /**
   * Resolves to "mibexplorer.HelpPosY".
   */
  public static final String CFG_HELP_POSY = CFG_MIB_EXPLORER + "HelpPosY";



  /** SNMP Configuration */
  public static final String CFG_SNMP = CFG_MIB_EXPLORER + "SNMP";
  /**
   * Resolves to "mibexplorer.Address".
   */
  public static final String CFG_ADDRESS = CFG_MIB_EXPLORER + "Address";
  /**
   * Resolves to "mibexplorer.Community".
   */
  public static final String CFG_COMMUNITY = CFG_MIB_EXPLORER + "Community";
  /**
   * Resolves to "mibexplorer.Timeout". It is a different key from CFG_SNMPv3_TIMEOUT, which
   * resolves to "mibexplorer.SNMPv3.Timeout".
   */
  public static final String CFG_SNMP_TIMEOUT = CFG_MIB_EXPLORER + "Timeout";
  /**
   * Resolves to "mibexplorer.Retries".
   */
  public static final String CFG_SNMP_RETRIES = CFG_MIB_EXPLORER + "Retries";
  /**
   * Resolves to "mibexplorer.SecurityLevel".
   */
  public static final String CFG_SECURITY_LEVEL = CFG_MIB_EXPLORER + "SecurityLevel";

  /** USM Configuration */
  public static final String CFG_ACTIVE_USER = CFG_MIB_EXPLORER + "USMActive";
  /**
   * Resolves to "mibexplorer.USMUser". Most USM keys share the "USM" part right after the prefix.
   */
  public static final String CFG_USM_USER = CFG_MIB_EXPLORER + "USMUser";
  /**
   * Resolves to "mibexplorer.MasterPasswordNeeded".
   */
  public static final String CFG_MASTER_PASSWORD_NEEDED = CFG_MIB_EXPLORER + "MasterPasswordNeeded";
  /**
   * Resolves to "mibexplorer.MasterPasswordCheck".
   */
  public static final String CFG_MASTER_PASSWORD_CHECK = CFG_MIB_EXPLORER + "MasterPasswordCheck";
  /**
   * Resolves to "mibexplorer.USMSecurityName".
   */
  public static final String CFG_USM_SECURITYNAME = CFG_MIB_EXPLORER + "USMSecurityName";
  /**
   * Resolves to "mibexplorer.USMContext".
   */
  public static final String CFG_CONTEXT = CFG_MIB_EXPLORER + "USMContext";
  /**
   * Resolves to "mibexplorer.USMContextEngineID". This text begins with the CFG_CONTEXT text, but
   * the two are looked up as separate keys.
   */
  public static final String CFG_CONTEXT_ID = CFG_MIB_EXPLORER + "USMContextEngineID";
  /**
   * Resolves to "mibexplorer.USMAuthProtocol".
   */
  public static final String CFG_USM_AUTH = CFG_MIB_EXPLORER + "USMAuthProtocol";
  /**
   * Resolves to "mibexplorer.USMAuthPassphrase".
   */
  public static final String CFG_USM_AUTH_PASS = CFG_MIB_EXPLORER + "USMAuthPassphrase";
  /**
   * Resolves to "mibexplorer.USMPrivProtocol".
   */
  public static final String CFG_USM_PRIV = CFG_MIB_EXPLORER + "USMPrivProtocol";
  /**
   * Resolves to "mibexplorer.USMPrivPassphrase".
   */
  public static final String CFG_USM_PRIV_PASS = CFG_MIB_EXPLORER + "USMPrivPassphrase";
  /**
   * Resolves to "mibexplorer.USMPrincipal".
   */
  public static final String CFG_USM_PRINCIPAL = CFG_MIB_EXPLORER + "USMPrincipal";
  /**
   * Resolves to "mibexplorer.USMLocalizationID".
   */
  public static final String CFG_USM_LOCALIZATION_ID = CFG_MIB_EXPLORER + "USMLocalizationID";

  /** SNMP Target related configuration */
  public static final String CFG_TARGET = CFG_MIB_EXPLORER + "Target";
  /**
   * Resolves to "mibexplorer.TargetTransport".
   */
  public static final String CFG_TARGET_TRANSPORT = CFG_MIB_EXPLORER + "TargetTransport";
  /**
   * Resolves to "mibexplorer.TargetEngineID".
   */
  public static final String CFG_TARGET_ENGINEID = CFG_MIB_EXPLORER + "TargetEngineID";
  /**
   * Resolves to "mibexplorer.TargetMIBSet".
   */
  public static final String CFG_TARGET_MIBSET = CFG_MIB_EXPLORER + "TargetMIBSet";
  /**
   * Resolves to "mibexplorer.ActiveTarget".
   */
  public static final String CFG_ACTIVE_TARGET = CFG_MIB_EXPLORER + "ActiveTarget";

  /** MIBS of MIB sets */
  public static final String CFG_MIBSETS = CFG_MIB_EXPLORER + "MIBSets";
  /**
   * Singular form, "mibexplorer.MIBSet". The extra trailing "s" is the only thing that separates
   * it from CFG_MIBSETS.
   */
  public static final String CFG_MIBSET = CFG_MIB_EXPLORER + "MIBSet";

  /**
   * Resolves to "mibexplorer.AskBeforeOverwritingFile".
   */
  public static final String CFG_ASK_OVERWRITE = CFG_MIB_EXPLORER + "AskBeforeOverwritingFile";
  /**
   * Resolves to "mibexplorer.Bookmarks".
   */
  public static final String CFG_BOOKMARKS = CFG_MIB_EXPLORER + "Bookmarks";


  /** Maximum changes in undo buffer */
  public static final String CFG_MAX_CHANGES = CFG_MIB_EXPLORER + "MaxUndoSteps";

  /** The alarm table */
  public static final String CFG_ALARMLIST_PATH = CFG_MIB_EXPLORER + "NotificationHistoryPath";
  /**
   * Resolves to "mibexplorer.NotificationPersistency".
   */
  public static final String CFG_ALARM_PERSISTENCY = CFG_MIB_EXPLORER + "NotificationPersistency";
  /**
   * Resolves to "mibexplorer.trap.beep". It starts with a lowercase "trap" segment, unlike the
   * CamelCase "Trap..." keys above.
   */
  public static final String CFG_TRAP_BEEP = CFG_MIB_EXPLORER + "trap.beep";
  /**
   * Resolves to "mibexplorer.trap.toFront".
   */
  public static final String CFG_TRAP_BRING2FRONT = CFG_MIB_EXPLORER + "trap.toFront";
  /**
   * First of four keys under "mibexplorer.trap.priorities.", each ending in its own last segment
   * (OID, level, script, comment).
   */
  public static final String CFG_TRAP_PRIORITIES_OID = CFG_MIB_EXPLORER + "trap.priorities.OID";
  /**
   * Resolves to "mibexplorer.trap.priorities.level".
   */
  public static final String CFG_TRAP_PRIORITIES_LEVEL = CFG_MIB_EXPLORER + "trap.priorities.level";
  /**
   * Resolves to "mibexplorer.trap.priorities.script".
   */
  public static final String CFG_TRAP_PRIORITIES_SCRIPT = CFG_MIB_EXPLORER + "trap.priorities.script";
  /**
   * Resolves to "mibexplorer.trap.priorities.comment".
   */
  public static final String CFG_TRAP_PRIORITIES_COMMENT = CFG_MIB_EXPLORER + "trap.priorities.comment";

  /** TFTP CONFIG */
  public static final String CFG_TFTP_SERVER_DIR = CFG_MIB_EXPLORER + "tftp.server.dir";
  /**
   * Resolves to "mibexplorer.tftp.server.port".
   */
  public static final String CFG_TFTP_SERVER_PORT = CFG_MIB_EXPLORER + "tftp.server.port";

  /**
   * Resolves to "mibexplorer.http.server.dir". The HTTP keys that follow all share the
   * "http.server." segment.
   */
  public static final String CFG_HTTP_SERVER_DIR = CFG_MIB_EXPLORER + "http.server.dir";
  /**
   * Resolves to "mibexplorer.http.server.script.dir".
   */
  public static final String CFG_HTTP_SERVER_SCRIPT_DIR = CFG_MIB_EXPLORER + "http.server.script.dir";
  /**
   * Resolves to "mibexplorer.http.server.port".
   */
  public static final String CFG_HTTP_SERVER_PORT = CFG_MIB_EXPLORER + "http.server.port";
  /**
   * Resolves to "mibexplorer.http.server.enabled".
   */
  public static final String CFG_HTTP_SERVER_ENABLED = CFG_MIB_EXPLORER + "http.server.enabled";

  /**
   * Resolves to "mibexplorer.http.server.script.enabled".
   */
  public static final String CFG_HTTP_SERVER_SCRIPT_ENABLED = CFG_MIB_EXPLORER + "http.server.script.enabled";
  /**
   * Resolves to "mibexplorer.http.server.data.enabled".
   */
  public static final String CFG_HTTP_SERVER_DATA_ENABLED = CFG_MIB_EXPLORER + "http.server.data.enabled";
  /**
   * Resolves to "mibexplorer.http.server.chart.enabled".
   */
  public static final String CFG_HTTP_SERVER_CHART_ENABLED = CFG_MIB_EXPLORER + "http.server.chart.enabled";
  /**
   * Resolves to "mibexplorer.http.server.data.template".
   */
  public static final String CFG_HTTP_SERVER_DATA_TEMPLATE = CFG_MIB_EXPLORER + "http.server.data.template";


  /** The path of scripts */
  public static final String CFG_SCRIPTS_PATH = CFG_MIB_EXPLORER + "scriptsPath";

  /**
   * Spelled out in full instead of built from CFG_MIB_EXPLORER. It still resolves to the same
   * "mibexplorer." namespace, but it will not follow any change to that prefix constant. The same
   * holds for the five keys below.
   */
  public static final String CFG_LENIENT_PARSE = "mibexplorer.compile.leniently";
  /**
   * Resolves to "mibexplorer.compile.maxerrors".
   */
  public static final String CFG_PARSE_MAX_ERRORS = "mibexplorer.compile.maxerrors";
  /**
   * Resolves to "mibexplorer.compile.usecompression".
   */
  public static final String CFG_MIB_COMPRESSION = "mibexplorer.compile.usecompression";
  /**
   * Resolves to "mibexplorer.compile.storeFilename".
   */
  public static final String CFG_MIB_STORE_FILENAME = "mibexplorer.compile.storeFilename";
  /**
   * The text of CFG_MIB_STORE_FILENAME followed by "Separator", so the two are separate keys.
   */
  public static final String CFG_MIB_STORE_FILENAME_SEPARATOR = "mibexplorer.compile.storeFilenameSeparator";
  /**
   * Resolves to "mibexplorer.compile.newIfLastUpdateNewer".
   */
  public static final String CFG_MIB_COMPILER_USE_NEWER_MODE = "mibexplorer.compile.newIfLastUpdateNewer";

  /**
   * Resolves to "mibexplorer.server.address".
   */
  public static final String CFG_SERVER_ADDRESS = CFG_MIB_EXPLORER + "server.address";
  /**
   * Resolves to "mibexplorer.server.secret".
   */
  public static final String CFG_SERVER_SECRET = CFG_MIB_EXPLORER + "server.secret";

  /**
   * Ends in a dot, "mibexplorer.transport.configured.". A key built by appending text to it keeps
   * that dot as a separator.
   */
  public static final String CFG_TRANSPORT_ADDRESS_CONFIGURED = CFG_MIB_EXPLORER + "transport.configured.";
  /**
   * Ends in a dot, "mibexplorer.transport.address.", like CFG_TRANSPORT_ADDRESS_CONFIGURED.
   */
  public static final String CFG_TRANSPORT_ADDRESS  = CFG_MIB_EXPLORER + "transport.address.";

  /**
   * Ends in a dot: "mibexplorer.transport.inboundMsgSize.".
   */
  public static final String CFG_TRANSPORT_INBOUND_MSG_SIZE  = CFG_MIB_EXPLORER + "transport.inboundMsgSize.";

  /**
   * Resolves to "mibexplorer.dh.params".
   */
  public static final String CFG_DH_PARAMETERS = CFG_MIB_EXPLORER + "dh.params";

  /** DH parameter file prefix */
  public static final String CFG_DH_CFG_PREFIX = CFG_MIB_EXPLORER + "dh.cfg.prefix";
  /**
   * Resolves to "mibexplorer.dh.cfg.file".
   */
  public static final String CFG_DH_CFG_FILE = CFG_MIB_EXPLORER + "dh.cfg.file";

  /** Last update at value */
  public static final String CFG_TARGET_LAST_UPDATE = CFG_MIB_EXPLORER + "target.lastUpdate";

  /**
   * First of five keys under "mibexplorer.target.direct.user.", covering the security name and the
   * auth and priv key/protocol pairs.
   */
  public static final String CFG_TARGET_DIRECT_USER_SECURITY_NAME = CFG_MIB_EXPLORER + "target.direct.user.securityName";
  /**
   * Resolves to "mibexplorer.target.direct.user.auth.key".
   */
  public static final String CFG_TARGET_DIRECT_AUTH_KEY = CFG_MIB_EXPLORER + "target.direct.user.auth.key";
  /**
   * Resolves to "mibexplorer.target.direct.user.auth.protocol".
   */
  public static final String CFG_TARGET_DIRECT_AUTH_PROTOCOL = CFG_MIB_EXPLORER + "target.direct.user.auth.protocol";
  /**
   * Resolves to "mibexplorer.target.direct.user.priv.key".
   */
  public static final String CFG_TARGET_DIRECT_PRIV_KEY = CFG_MIB_EXPLORER + "target.direct.user.priv.key";
  /**
   * Resolves to "mibexplorer.target.direct.user.priv.protocol".
   */
  public static final String CFG_TARGET_DIRECT_PRIV_PROTOCOL = CFG_MIB_EXPLORER + "target.direct.user.priv.protocol";

  /**
   * Ends in a dot: "mibexplorer.installer.".
   */
  public static final String CFG_INSTALLER = CFG_MIB_EXPLORER + "installer.";


  /** Last path to export PDUs in raw BER encoding format */
  public static final String CFG_BER_EXPORT_PATH = CFG_MIB_EXPLORER + "ExportPathPackets";


  /**
   * Resolves to "mibexplorer.MIBListSupport".
   */
  public static final String CFG_MIB_LIST = CFG_MIB_EXPLORER + "MIBListSupport";

  /** Name of the config file of the previous release */
  public static final String CFG_FILE_NAME_PREV = "MIBExplorer3.cf";

  /** Name of config file*/
  public static final String CFG_FILE_NAME = "mxp4.cf";

  /**
   * Resolves to "mibexplorer.LicenseAccepted".
   */
  public static final String CFG_LICENSE_READ = CFG_MIB_EXPLORER + "LicenseAccepted";

  /** The look and feel class name */
  public static final String CFG_LOOK_AND_FEEL = "LookAndFeel";


  /** Queue size for the trap auto inhibition */
  public static final String CFG_TRAP_AUTOINHIBITION = CFG_MIB_EXPLORER + "trap.autoinhibition.queue.size";

  /** Scale of monitor PDF exports */
  public static final String CFG_MONITOR_PDF_SIZE = CFG_MIB_EXPLORER + "monitor.pdf.scale";
  /** Size of rendered images of monitor traces */
  public static final String CFG_MONITOR_IMAGE_SIZEX = CFG_MIB_EXPLORER + "monitor.image.sizeX";
  /**
   * Height half of the monitor image size pair: "mibexplorer.monitor.image.sizeY".
   */
  public static final String CFG_MONITOR_IMAGE_SIZEY = CFG_MIB_EXPLORER + "monitor.image.sizeY";

  /**
   * Resolves to "mibexplorer.monitor.restart.monitors".
   */
  public static final String CFG_MONITOR_TO_RESTART = CFG_MIB_EXPLORER + "monitor.restart.monitors";

  /**
   * Resolves to "mibexplorer.topo.refresh". The topology keys that follow share the "topo."
   * segment.
   */
  public static final String CFG_TOPO_REFRESH = CFG_MIB_EXPLORER + "topo.refresh";
  /**
   * Resolves to "mibexplorer.topo.scan".
   */
  public static final String CFG_TOPO_SCAN = CFG_MIB_EXPLORER + "topo.scan";
  /**
   * Resolves to "mibexplorer.topo.maxhops".
   */
  public static final String CFG_TOPO_MAXHOPS = CFG_MIB_EXPLORER + "topo.maxhops";

  /**
   * Resolves to "mibexplorer.topo.targets".
   */
  public static final String CFG_TOPO_TARGETS = CFG_MIB_EXPLORER + "topo.targets";

  /**
   * Resolves to "mibexplorer.topo.instance". This text is also the leading part of
   * CFG_TOPO_INSTANCE_TITLE.
   */
  public static final String CFG_TOPO_INSTANCE = CFG_MIB_EXPLORER + "topo.instance";
  /**
   * CFG_TOPO_INSTANCE's text followed by ".title"; it is still a separate key.
   */
  public static final String CFG_TOPO_INSTANCE_TITLE = CFG_MIB_EXPLORER + "topo.instance.title";

  /** The path to store SNMP Snapshots */
  public static final String CFG_SNAPSHOT_DIR = CFG_MIB_EXPLORER + "snapshot.dir";

  /** The base dir, where all sub-folders for recorded packets reside*/
  public static final String CFG_CAPTURE_DIR = CFG_MIB_EXPLORER + "capture.dir";

  /** The path of the capture log */
  public static final String CFG_CAPTURE_LOG_PATH = CFG_MIB_EXPLORER + "capture.log.path";
  /** Time format to show packet timestamps */
  public static final String CFG_PACKET_LOG_TIME_FORMAT = CFG_MIB_EXPLORER + "capture.log.time.format";

  /**
   * Built-in database driver class names. */
  public static final String[] BUILTIN_DB_DRIVERS = {"org.postgresql.Driver", "com.ibm.db2.jcc.DB2Driver"};

  /**
   * Config constant to register a database driver class. */
  public static final String CFG_DB_DRIVER_REG_CLASS = CFG_MIB_EXPLORER + "db.driver.reg.className";
  /**
   * Paired with CFG_DB_DRIVER_REG_CLASS: "mibexplorer.db.driver.reg.jarFile".
   */
  public static final String CFG_DB_DRIVER_REG_JARFILE = CFG_MIB_EXPLORER + "db.driver.reg.jarFile";

  /**
   * Database driver class names
   */
  public static final String CFG_DB_DRIVERS = CFG_MIB_EXPLORER + "db.driver.class";
  
  /**
   * Resolves to "mibexplorer.db.url".
   */
  public static final String CFG_DB_URL = CFG_MIB_EXPLORER + "db.url";
  
  /** 
   * Configuration parameter for DB schema */
  public static final String CFG_DB_SCHEMA = CFG_MIB_EXPLORER + "db.schema";
  
  /** Database configuration XML */
  public static final String CFG_DB_CONFIG_XML = CFG_MIB_EXPLORER + "db.config.xml";



  /** Column widths of tables */
  public static final String CFG_TABLE_COL_WIDTHS = CFG_MIB_EXPLORER + "table.colWidth";
  /**
   * CFG_TABLE_COL_WIDTHS's text followed by ".autosave", giving
   * "mibexplorer.table.colWidth.autosave".
   */
  public static final String CFG_TABLE_COL_WIDTHS_AUTO_SAVE = CFG_MIB_EXPLORER + "table.colWidth.autosave";
  /** 
   * true if table cell contents that differ from last refresh has to be highlighted.
   */
  public static final String CFG_TABLE_CELL_DELTA = CFG_MIB_EXPLORER + "table.cellDeltaHighlighting";
  
  /**
   * Resolves to "mibexplorer.transport.tls.keyStore.password". The TLS keys mirror the DTLS keys
   * further down, with "tls" in place of "dtls".
   */
  public static final String CFG_TLS_KEYSTORE_PASSWORD = CFG_MIB_EXPLORER + "transport.tls.keyStore.password";
  /**
   * Resolves to "mibexplorer.transport.tls.keyStore.file".
   */
  public static final String CFG_TLS_KEYSTORE_FILE = CFG_MIB_EXPLORER + "transport.tls.keyStore.file";
  /**
   * Resolves to "mibexplorer.transport.tls.version".
   */
  public static final String CFG_TLS_VERSION = CFG_MIB_EXPLORER + "transport.tls.version";

  /**
   * First of four keys under "mibexplorer.transport.tls.securityNameMap.", covering securityName,
   * fingerprint, data and type.
   */
  public static final String CFG_TLS_SECNAMEMAP_SECNAME = CFG_MIB_EXPLORER + "transport.tls.securityNameMap.securityName";
  /**
   * Resolves to "mibexplorer.transport.tls.securityNameMap.fingerprint".
   */
  public static final String CFG_TLS_SECNAMEMAP_FINGERPRINT = CFG_MIB_EXPLORER + "transport.tls.securityNameMap.fingerprint";
  /**
   * Resolves to "mibexplorer.transport.tls.securityNameMap.data".
   */
  public static final String CFG_TLS_SECNAMEMAP_DATA = CFG_MIB_EXPLORER + "transport.tls.securityNameMap.data";
  /**
   * Resolves to "mibexplorer.transport.tls.securityNameMap.type".
   */
  public static final String CFG_TLS_SECNAMEMAP_TYPE = CFG_MIB_EXPLORER + "transport.tls.securityNameMap.type";

  /**
   * Ends in a dot: "mibexplorer.transport.tls.accepted.".
   */
  public static final String CFG_TLS_ACCEPTED_DN = CFG_MIB_EXPLORER + "transport.tls.accepted.";

  /**
   * Resolves to "mibexplorer.tools.rfc2smi.source.path".
   */
  public static final String CFG_RFC2SMI_SOURCE_PATH = CFG_MIB_EXPLORER + "tools.rfc2smi.source.path";
  /**
   * Resolves to "mibexplorer.tools.rfc2smi.target.path".
   */
  public static final String CFG_RFC2SMI_TARGET_PATH = CFG_MIB_EXPLORER + "tools.rfc2smi.target.path";
  /**
   * Resolves to "mibexplorer.tools.rfc2smi.skipLinesAtPageBreak".
   */
  public static final String CFG_RFC2SMI_SKIP_LINES = CFG_MIB_EXPLORER + "tools.rfc2smi.skipLinesAtPageBreak";

  /**
   * Resolves to "mibexplorer.smi.editor.tabsize".
   */
  public static final String CFG_SMI_EDITOR_TABSIZE = CFG_MIB_EXPLORER + "smi.editor.tabsize";

  /**
   * Resolves to "mibexplorer.smi.editor.background.check".
   */
  public static final String CFG_SMI_EDITOR_BACKGROUND_CHECK = CFG_MIB_EXPLORER + "smi.editor.background.check";


  /** Default width of dialogs is 1024 and default height is 768 */

  public static final String CFG_STANDARD_DIALOG_WIDTH = CFG_MIB_EXPLORER + "standard.dialog.with";

  /**
   * Height key read by getStandardDialogDimension. The width key above it stores its text as
   * "standard.dialog.with", and that exact text is what lookups must use.
   */
  public static final String CFG_STANDARD_DIALOG_HEIGHT = CFG_MIB_EXPLORER + "standard.dialog.height";


  /**
   * Its stored text ends in "smi.editor.with", and values are found under that exact string.
   */
  public static final String CFG_SMI_EDITOR_WIDTH = CFG_MIB_EXPLORER + "smi.editor.with";

  /**
   * Resolves to "mibexplorer.smi.editor.height".
   */
  public static final String CFG_SMI_EDITOR_HEIGHT = CFG_MIB_EXPLORER + "smi.editor.height";

  /**
   * Its stored text ends in "smi.log.with", matching the spelling of the other width keys in this
   * group.
   */
  public static final String CFG_SMI_LOG_WIDTH = CFG_MIB_EXPLORER + "smi.log.with";

  /**
   * Resolves to "mibexplorer.smi.log.height".
   */
  public static final String CFG_SMI_LOG_HEIGHT = CFG_MIB_EXPLORER + "smi.log.height";

  /**
   * Resolves to "mibexplorer.target.config.divider.location".
   */
  public static final String CFG_TARGET_CONFIG_DIVIDER_LOCATION = CFG_MIB_EXPLORER + "target.config.divider.location";

  /**
   * Resolves to "mibexplorer.user.config.divider.location".
   */
  public static final String CFG_USER_CONFIG_DIVIDER_LOCATION = CFG_MIB_EXPLORER + "user.config.divider.location";

  /**
   * Unlike the dialog and SMI width keys, this one uses "width" in full:
   * "mibexplorer.target.editor.width".
   */
  public static final String CFG_TARGET_EDITOR_WIDTH = CFG_MIB_EXPLORER + "target.editor.width";

  /**
   * Resolves to "mibexplorer.target.editor.height".
   */
  public static final String CFG_TARGET_EDITOR_HEIGHT = CFG_MIB_EXPLORER + "target.editor.height";


  /**
   * Ends in a dot: "mibexplorer.snmpv3.security.protocol.mapping.".
   */
  public static final String CFG_SNMPV3_SECURITY_PROTOCOL_ID = CFG_MIB_EXPLORER + "snmpv3.security.protocol.mapping.";

  /** Default object syntax display mode */
  public static final String CFG_DEFAULT_OS_DISPLAY_MODE = CFG_MIB_EXPLORER + "vb.display.mode";

  /**
   * Resolves to "mibexplorer.table.columns.retrieval.multi-threaded", with the hyphen kept inside
   * the last segment.
   */
  public static final String  CFG_TABLE_MT_COLUMN_RETRIEVAL_ID  = CFG_MIB_EXPLORER + "table.columns.retrieval.multi-threaded";

  /**
   * Ends in a dot: "mibexplorer.transport.connectionTimeout.".
   */
  public static final String CFG_TRANSPORT_CONNECTION_TIMEOUT = CFG_MIB_EXPLORER + "transport.connectionTimeout.";

  /**
   * Resolves to "mibexplorer.table.lexicographic-order.check".
   */
  public static final String CFG_TABLE_CHECK_LEXICOGRAPHIC_ORDER = CFG_MIB_EXPLORER + "table.lexicographic-order.check";

  /**
   * Shares the "table.lexicographic-order." segment with the check key:
   * "mibexplorer.table.lexicographic-order.maxErrors".
   */
  public static final String CFG_TABLE_MAX_LEXI_ERRORS = CFG_MIB_EXPLORER + "table.lexicographic-order.maxErrors";

  /**
   * Not built from the prefix; the stored key is exactly "update.url".
   */
  public static final String CFG_UPDATE_URL = "update.url";

  /**
   * Not built from the prefix; the stored key is exactly "help.browser.external".
   */
  public static final String CFG_USE_EXTERNAL_HELP = "help.browser.external";


  /**
   * Resolves to "mibexplorer.transport.tls.trustStore.password".
   */
  public static final String CFG_TLS_TRUSTSTORE_PASSWORD = CFG_MIB_EXPLORER + "transport.tls.trustStore.password";
  /**
   * Resolves to "mibexplorer.transport.tls.trustStore.file".
   */
  public static final String CFG_TLS_TRUSTSTORE_FILE = CFG_MIB_EXPLORER + "transport.tls.trustStore.file";

  /**
   * DTLS counterpart of the TLS keystore keys: "mibexplorer.transport.dtls.keyStore.password".
   */
  public static final String CFG_DTLS_KEYSTORE_PASSWORD = CFG_MIB_EXPLORER + "transport.dtls.keyStore.password";
  /**
   * Resolves to "mibexplorer.transport.dtls.keyStore.file".
   */
  public static final String CFG_DTLS_KEYSTORE_FILE = CFG_MIB_EXPLORER + "transport.dtls.keyStore.file";

  /**
   * Resolves to "mibexplorer.transport.dtls.trustStore.password".
   */
  public static final String CFG_DTLS_TRUSTSTORE_PASSWORD = CFG_MIB_EXPLORER + "transport.dtls.trustStore.password";
  /**
   * Resolves to "mibexplorer.transport.dtls.trustStore.file".
   */
  public static final String CFG_DTLS_TRUSTSTORE_FILE = CFG_MIB_EXPLORER + "transport.dtls.trustStore.file";

  /**
   * Resolves to "mibexplorer.transport.dtls.version".
   */
  public static final String CFG_DTLS_VERSION = CFG_MIB_EXPLORER + "transport.dtls.version";

  /**
   * Mirrors the TLS security name map keys under "transport.dtls.securityNameMap.".
   */
  public static final String CFG_DTLS_SECNAMEMAP_SECNAME = CFG_MIB_EXPLORER + "transport.dtls.securityNameMap.securityName";
  /**
   * Resolves to "mibexplorer.transport.dtls.securityNameMap.fingerprint".
   */
  public static final String CFG_DTLS_SECNAMEMAP_FINGERPRINT = CFG_MIB_EXPLORER + "transport.dtls.securityNameMap.fingerprint";
  /**
   * Resolves to "mibexplorer.transport.dtls.securityNameMap.data".
   */
  public static final String CFG_DTLS_SECNAMEMAP_DATA = CFG_MIB_EXPLORER + "transport.dtls.securityNameMap.data";
  /**
   * Resolves to "mibexplorer.transport.dtls.securityNameMap.type".
   */
  public static final String CFG_DTLS_SECNAMEMAP_TYPE = CFG_MIB_EXPLORER + "transport.dtls.securityNameMap.type";

  /**
   * Ends in a dot: "mibexplorer.transport.dtls.accepted.".
   */
  public static final String CFG_DTLS_ACCEPTED_DN = CFG_MIB_EXPLORER + "transport.dtls.accepted.";

  /**
   * Resolves to "mibexplorer.target.type".
   */
  public static final String CFG_TARGET_TYPE = CFG_MIB_EXPLORER + "target.type";

  /**
   * Resolves to "mibexplorer.ResolveOIDs".
   */
  public static final String CFG_RESOLVE_OIDS = CFG_MIB_EXPLORER + "ResolveOIDs";
  /**
   * Resolves to "mibexplorer.RefreshMode".
   */
  public static final String CFG_REFRESH_MODE = CFG_MIB_EXPLORER + "RefreshMode";

  /**
   * Resolves to "mibexplorer.LogPath".
   */
  public static final String CFG_LOG_PATH = CFG_MIB_EXPLORER + "LogPath";

  /**
   * Resolves to "mibexplorer.EngineBoots".
   */
  public static final String CFG_ENGINE_BOOTS = CFG_MIB_EXPLORER + "EngineBoots";

  /**
   * Resolves to "mibexplorer.AutoLoadMIBSet".
   */
  public static final String CFG_AUTO_MIBSET = CFG_MIB_EXPLORER + "AutoLoadMIBSet";
  /**
   * Resolves to "mibexplorer.ExportBrowsedVariablesPath".
   */
  public static final String CFG_EXPORT_BROWSED_PATH = CFG_MIB_EXPLORER + "ExportBrowsedVariablesPath";
  /**
   * Resolves to "mibexplorer.ExportSubtreePath".
   */
  public static final String CFG_EXPORT_SUBTREE_PATH = CFG_MIB_EXPLORER + "ExportSubtreePath";

  /**
   * Resolves to "mibexplorer.SNMPv3.Timeout", a key separate from CFG_SNMP_TIMEOUT.
   */
  public static final String CFG_SNMPv3_TIMEOUT = CFG_MIB_EXPLORER +  "SNMPv3.Timeout";

  /**
   * Resolves to "mibexplorer.trap.inform.response.delayMillis".
   */
  public static final String CFG_TRAP_INFORM_RESPONSE_DELAY_MS = CFG_MIB_EXPLORER + "trap.inform.response.delayMillis";

  /**
   * Not built from the prefix; the stored key is exactly "table.rows.pixel.height".
   */
  public static final String CFG_TABLE_CELL_PIXEL_HEIGHT = "table.rows.pixel.height";

  /**
   * Fallback width used by getStandardDialogDimension when the width key has no entry.
   */
  public static final int STANDARD_DIALOG_WIDTH = 1024;
  /**
   * Fallback height used by getStandardDialogDimension when the height key has no entry.
   */
  public static final int STANDARD_DIALOG_HEIGHT = 768;

  /**
   * Reads the "mibexplorer.SetReadonly" flag, passing false as the default, so a config with no
   * such entry yields false.
   */
  public static boolean isSetReadonly(UserConfigFile config) {
    return config.getBoolean(MIBExplorerConfig.CFG_SET_READONLY, false);
  }
  /**
   * Builds a new Dimension on each call from two separate lookups, each with its own fallback. For
   * example, with only the width entry set to 1280, the result is 1280 by 768; with neither set,
   * it is 1024 by 768.
   */
  public static Dimension getStandardDialogDimension(UserConfigFile config) {
    return new Dimension(
        config.getInteger(CFG_STANDARD_DIALOG_WIDTH, STANDARD_DIALOG_WIDTH),
        config.getInteger(CFG_STANDARD_DIALOG_HEIGHT, STANDARD_DIALOG_HEIGHT));
  }
}
