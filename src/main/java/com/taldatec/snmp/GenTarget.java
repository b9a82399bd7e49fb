package com.taldatec.snmp;

import java.io.Serializable;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.time.Instant;

import org.snmp4j.CertifiedTarget;
import org.snmp4j.CommunityTarget;
import org.snmp4j.DirectUserTarget;
import org.snmp4j.PDU;
import org.snmp4j.ScopedPDU;
import org.snmp4j.Snmp;
import org.snmp4j.Target;
import org.snmp4j.UserTarget;
import org.snmp4j.log.LogAdapter;
import org.snmp4j.log.LogFactory;
import org.snmp4j.mp.SnmpConstants;
import org.snmp4j.security.AuthenticationProtocol;
import org.snmp4j.security.PrivacyProtocol;
import org.snmp4j.security.SecurityLevel;
import org.snmp4j.security.SecurityModel;
import org.snmp4j.security.SecurityProtocols;
import org.snmp4j.security.UsmUser;
import org.snmp4j.smi.Address;
import org.snmp4j.smi.DtlsAddress;
import org.snmp4j.smi.OctetString;
import org.snmp4j.smi.TcpAddress;
import org.snmp4j.smi.TlsAddress;
import org.snmp4j.smi.TransportIpAddress;
import org.snmp4j.smi.UdpAddress;

/**
 * An agent as the user configures it: name, address (as text with its transport type), SNMP
 * version, community or USM user, context, engine ID, timeout and retries, MIB set. It makes the
 * SNMP4J target and PDU for each request.
 * <p>
 * Versions use the SNMP4J numbers (0 = v1, 1 = v2c, 3 = v3); 4 stands for a certified (TLS/DTLS)
 * target.
 */
public class GenTarget implements Serializable, Comparable {

  public static final long serialVersionUID = 4427263498765236071L;

  private static final LogAdapter logger = LogFactory.getLogger(GenTarget.class);

  /**
   * How a target authenticates: by community, by a USM user profile, by a user with localized keys
   * held by the target itself ("direct" user), or by certificate.
   */
  public enum TargetType { community, usmUser, usmKey, certified }

  private String name;
  private transient Address address;
  private String addressString;
  private String addressType = "UDP";
  private int version = SnmpConstants.version2c;
  private OctetString community = new OctetString("public");
  private UserProfile user;
  private OctetString context = new OctetString();
  private OctetString contextEngineID = new OctetString();
  private OctetString engineID = new OctetString();
  private int timeout = 1500;
  private int retries = 1;
  private String mibSet;
  private Instant lastUpdated;
  private TargetType targetType = TargetType.community;

  public GenTarget(String name, Address address) {
    this.name = name;
    this.address = address;
    if (address instanceof TransportIpAddress) {
      TransportIpAddress ta = (TransportIpAddress) address;
      addressString = ta.getInetAddress().getHostAddress() + "/" + ta.getPort();
      addressType = getTransportName(address);
    }
    else if (address != null) {
      addressString = address.toString();
    }
  }

  /**
   * @param addressType
   *    the transport ("UDP", "TCP", "TLS", "DTLS"; case does not matter).
   * @param addressString
   *    the host (name or IP address) and port as "host/port".
   */
  public GenTarget(String name, String addressType, String addressString) {
    this.name = name;
    this.addressType = addressType;
    this.addressString = addressString;
  }

  public GenTarget(GenTarget other) {
    this.name = other.name;
    this.address = other.address;
    this.addressString = other.addressString;
    this.addressType = other.addressType;
    this.version = other.version;
    this.community = other.community;
    this.user = other.user;
    this.context = other.context;
    this.contextEngineID = other.contextEngineID;
    this.engineID = other.engineID;
    this.timeout = other.timeout;
    this.retries = other.retries;
    this.mibSet = other.mibSet;
    this.lastUpdated = other.lastUpdated;
    this.targetType = other.targetType;
  }

  /**
   * Makes a target from an SNMP4J target, e.g. one found by a network scan. The name is the
   * address; the community is used for v1/v2c targets.
   */
  public GenTarget(Target target, String community) {
    this(target.getAddress().toString(), target.getAddress());
    this.version = target.getVersion();
    this.timeout = (int) target.getTimeout();
    this.retries = target.getRetries();
    this.community = (community == null) ? null : new OctetString(community);
    if (target instanceof UserTarget) {
      targetType = TargetType.usmUser;
      byte[] id = ((UserTarget) target).getAuthoritativeEngineID();
      engineID = (id == null) ? new OctetString() : new OctetString(id);
    }
    else if (target instanceof CertifiedTarget) {
      targetType = TargetType.certified;
    }
  }

  private static String getTransportName(Address address) {
    if (address instanceof DtlsAddress) {
      return "DTLS";
    }
    if (address instanceof TlsAddress) {
      return "TLS";
    }
    if (address instanceof TcpAddress) {
      return "TCP";
    }
    return "UDP";
  }

  public static String getVersionString(int version) {
    switch (version) {
      case SnmpConstants.version1:
        return "v1";
      case SnmpConstants.version2c:
        return "v2c";
      case SnmpConstants.version3:
        return "v3";
      case 4:
        return "v3/TLS";
      default:
        return "?" + version;
    }
  }

  /**
   * Returns a copy of the target that holds its user directly, with keys localized to the
   * target's engine ID.
   *
   * @param target
   *    the target to convert.
   * @param user
   *    the user of the new target; null uses the target's own user.
   * @param securityProtocols
   *    the protocols that localize the passphrases.
   * @param keepProfileName
   *    whether the new user profile keeps the name of the target's profile.
   */
  public static GenTarget convertToDirectUser(GenTarget target, UsmUser user,
                                              SecurityProtocols securityProtocols,
                                              boolean keepProfileName) {
    GenTarget result = new GenTarget(target);
    if (user == null) {
      user = (target.getUser() == null) ? null : target.getUser().getUser();
    }
    if (user == null) {
      throw new IllegalArgumentException("Target " + target.getName() + " has no USM user");
    }
    OctetString engineID = target.getEngineID();
    if (!user.isLocalized() && (user.getAuthenticationProtocol() != null) &&
        ((engineID == null) || (engineID.length() == 0))) {
      throw new IllegalArgumentException("Target " + target.getName() + " has no engine ID");
    }
    if (!user.isLocalized() && (engineID != null) && (engineID.length() > 0)) {
      OctetString authKey = null;
      OctetString privKey = null;
      if ((user.getAuthenticationProtocol() != null) &&
          (user.getAuthenticationPassphrase() != null)) {
        authKey = new OctetString(securityProtocols.passwordToKey(
            user.getAuthenticationProtocol(), user.getAuthenticationPassphrase(),
            engineID.getValue()));
        if ((user.getPrivacyProtocol() != null) && (user.getPrivacyPassphrase() != null)) {
          privKey = new OctetString(securityProtocols.passwordToKey(
              user.getPrivacyProtocol(), user.getAuthenticationProtocol(),
              user.getPrivacyPassphrase(), engineID.getValue()));
        }
      }
      user = new UsmUser(user.getSecurityName(), user.getAuthenticationProtocol(), authKey,
                         (authKey == null) ? null : user.getPrivacyProtocol(), privKey,
                         engineID);
    }
    String profileName = (keepProfileName && target.getUser() != null) ?
        target.getUser().getName() : "";
    result.setUser(new UserProfile(profileName, user));
    result.setTargetType(TargetType.usmKey);
    result.setVersion(SnmpConstants.version3);
    return result;
  }

  public String getName() {
    return name;
  }

  public void setName(String name) {
    this.name = name;
  }

  /**
   * Returns the address, resolving the address string of the address type when no address is set
   * (or it has been invalidated with setAddress(null)). Returns null if the host cannot be
   * resolved.
   */
  public Address getAddress() {
    if (address == null) {
      address = resolve(addressType, addressString);
    }
    return address;
  }

  public void setAddress(Address address) {
    this.address = address;
  }

  static Address resolve(String addressType, String addressString) {
    if (addressString == null) {
      return null;
    }
    String host = addressString.trim();
    int port = SnmpConstants.DEFAULT_COMMAND_RESPONDER_PORT;
    int slash = host.lastIndexOf('/');
    try {
      if (slash >= 0) {
        port = Integer.parseInt(host.substring(slash + 1).trim());
        host = host.substring(0, slash).trim();
      }
      InetAddress inet = InetAddress.getByName(host);
      String type = (addressType == null) ? "UDP" : addressType.toUpperCase();
      switch (type) {
        case "TCP":
          return new TcpAddress(inet, port);
        case "TLS":
          return new TlsAddress(inet, port);
        case "DTLS":
          return new DtlsAddress(inet, port);
        default:
          return new UdpAddress(inet, port);
      }
    }
    catch (NumberFormatException | UnknownHostException ex) {
      logger.warn("Cannot resolve " + addressType + " address " + addressString + ": " + ex);
      return null;
    }
  }

  public String getAddressString() {
    return addressString;
  }

  public void setAddressString(String addressString) {
    this.addressString = addressString;
  }

  public String getAddressType() {
    return addressType;
  }

  public void setAddressType(String addressType) {
    this.addressType = addressType;
  }

  /**
   * Returns the host part of the address string.
   */
  public String getHostname() {
    if (addressString == null) {
      return null;
    }
    int slash = addressString.lastIndexOf('/');
    return (slash >= 0) ? addressString.substring(0, slash) : addressString;
  }

  public int getVersion() {
    return version;
  }

  public void setVersion(int version) {
    this.version = version;
  }

  public OctetString getCommunity() {
    return community;
  }

  public void setCommunity(OctetString community) {
    this.community = community;
  }

  public UserProfile getUser() {
    return user;
  }

  public void setUser(UserProfile user) {
    this.user = user;
  }

  public OctetString getContext() {
    return context;
  }

  public void setContext(OctetString context) {
    this.context = context;
  }

  public OctetString getContextEngineID() {
    return contextEngineID;
  }

  public void setContextEngineID(OctetString contextEngineID) {
    this.contextEngineID = contextEngineID;
  }

  public OctetString getEngineID() {
    return engineID;
  }

  public void setEngineID(OctetString engineID) {
    this.engineID = engineID;
  }

  public int getTimeout() {
    return timeout;
  }

  public void setTimeout(int timeout) {
    this.timeout = timeout;
  }

  public int getRetries() {
    return retries;
  }

  public void setRetries(int retries) {
    this.retries = retries;
  }

  public String getMIBSet() {
    return mibSet;
  }

  public void setMIBSet(String mibSet) {
    this.mibSet = mibSet;
  }

  public Instant getLastUpdated() {
    return lastUpdated;
  }

  public void setLastUpdated(Instant lastUpdated) {
    this.lastUpdated = lastUpdated;
  }

  public TargetType getTargetType() {
    return targetType;
  }

  public void setTargetType(TargetType targetType) {
    this.targetType = targetType;
  }

  /**
   * A direct user is held by the target with keys localized to its engine ID (type usmKey).
   */
  public boolean isDirectUser() {
    return (targetType == TargetType.usmKey);
  }

  public void setDirectUser(boolean direct) {
    targetType = (direct) ? TargetType.usmKey : TargetType.usmUser;
  }

  /**
   * Whether this is an SNMPv3 target that refers to a USM user profile.
   */
  public boolean isUsmUser() {
    return (version == SnmpConstants.version3) && (targetType == TargetType.usmUser) &&
        (user != null) && (user.getUser() != null);
  }

  /**
   * Whether this is an SNMPv3 target whose USM user holds passphrases, not localized keys.
   */
  public boolean isUsmNonLocalized() {
    return (version == SnmpConstants.version3) && (user != null) && (user.getUser() != null) &&
        !user.getUser().isLocalized();
  }

  /**
   * Returns the SNMP4J target with this target's timeout.
   */
  public Target getTarget() {
    return getTarget(SecurityProtocols.getInstance(), timeout);
  }

  /**
   * Returns the SNMP4J target with the given timeout in milliseconds.
   */
  public Target getTarget(int timeout) {
    return getTarget(SecurityProtocols.getInstance(), timeout);
  }

  /**
   * Returns the SNMP4J target for the given session: a missing authoritative engine ID of an
   * SNMPv3 target is discovered first (and kept), and a direct user's protocols are looked up in
   * the session's USM. Returns null when the engine ID discovery times out.
   */
  public Target getTarget(Snmp snmp) {
    if ((version == SnmpConstants.version3) && ((engineID == null) || (engineID.length() == 0)) &&
        (getAddress() != null)) {
      byte[] id = snmp.discoverAuthoritativeEngineID(getAddress(), timeout);
      if (id == null) {
        return null;
      }
      engineID = new OctetString(id);
    }
    SecurityProtocols protocols = (snmp.getUSM() != null) ?
        snmp.getUSM().getSecurityProtocols() : SecurityProtocols.getInstance();
    return getTarget(protocols, timeout);
  }

  @SuppressWarnings({"unchecked", "rawtypes"})
  private Target getTarget(SecurityProtocols protocols, long timeout) {
    Address addr = getAddress();
    Target t;
    if (version == 4 || targetType == TargetType.certified) {
      OctetString identity = (user != null && user.getUser() != null) ?
          user.getUser().getSecurityName() : new OctetString(name);
      CertifiedTarget ct = new CertifiedTarget(identity);
      ct.setSecurityLevel(SecurityLevel.AUTH_PRIV);
      ct.setVersion(SnmpConstants.version3);
      t = ct;
    }
    else if (version == SnmpConstants.version3) {
      UsmUser u = (user == null) ? null : user.getUser();
      OctetString secName = (u == null) ? new OctetString() : u.getSecurityName();
      byte[] authEngineID = (engineID == null) ? new byte[0] : engineID.getValue();
      UserTarget ut;
      if (isDirectUser() && u != null) {
        AuthenticationProtocol authProtocol = (u.getAuthenticationProtocol() == null) ? null :
            protocols.getAuthenticationProtocol(u.getAuthenticationProtocol());
        PrivacyProtocol privProtocol = (u.getPrivacyProtocol() == null) ? null :
            protocols.getPrivacyProtocol(u.getPrivacyProtocol());
        ut = new DirectUserTarget(addr, secName, authEngineID, authProtocol,
                                  u.getAuthenticationPassphrase(), privProtocol,
                                  u.getPrivacyPassphrase());
      }
      else {
        ut = new UserTarget(addr, secName, authEngineID);
      }
      ut.setSecurityLevel(getSecurityLevel(u));
      ut.setSecurityModel(SecurityModel.SECURITY_MODEL_USM);
      t = ut;
    }
    else {
      CommunityTarget ct = new CommunityTarget();
      ct.setCommunity((community == null) ? new OctetString() : community);
      ct.setVersion(version);
      t = ct;
    }
    t.setAddress(addr);
    t.setTimeout(timeout);
    t.setRetries(retries);
    return t;
  }

  private static int getSecurityLevel(UsmUser u) {
    if ((u == null) || (u.getAuthenticationProtocol() == null)) {
      return SecurityLevel.NOAUTH_NOPRIV;
    }
    return (u.getPrivacyProtocol() == null) ? SecurityLevel.AUTH_NOPRIV : SecurityLevel.AUTH_PRIV;
  }

  /**
   * Returns an empty PDU for this target: a scoped PDU with context name and context engine ID
   * for SNMPv3, a plain PDU otherwise.
   */
  public PDU makePDU() {
    if (version >= SnmpConstants.version3) {
      ScopedPDU pdu = new ScopedPDU();
      if (context != null) {
        pdu.setContextName(context);
      }
      if ((contextEngineID != null) && (contextEngineID.length() > 0)) {
        pdu.setContextEngineID(contextEngineID);
      }
      return pdu;
    }
    return new PDU();
  }

  /**
   * Targets are ordered by name.
   */
  public int compareTo(Object o) {
    String otherName = ((GenTarget) o).getName();
    if (name == null) {
      return (otherName == null) ? 0 : -1;
    }
    return (otherName == null) ? 1 : name.compareTo(otherName);
  }

  public String toString() {
    return name;
  }

  public String toDetailedString() {
    StringBuilder buf = new StringBuilder();
    buf.append(name).append(": ").append(addressType).append(':').append(addressString);
    buf.append(", version=").append(getVersionString(version));
    buf.append(", type=").append(targetType);
    if (version < SnmpConstants.version3) {
      buf.append(", community=").append(community);
    }
    else {
      buf.append(", engineID=").append((engineID == null) ? "" : engineID.toHexString());
      buf.append(", context=").append(context);
      buf.append(", user=").append((user == null) ? null : user.toDetailedString());
    }
    buf.append(", timeout=").append(timeout).append(", retries=").append(retries);
    return buf.toString();
  }
}
