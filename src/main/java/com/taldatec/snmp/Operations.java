/*
 * Builds usmUserTable and vacmSecurityToGroupTable cell OIDs from column OIDs and row indexes, and
 * sends GET and SET requests to an agent to manage USM users. In addNewUser each request goes
 * through request and check, which turn a missing response into TimeoutException and a report PDU
 * into ReportException; callers then test the error status themselves. addNewUser runs its steps
 * in a fixed order: create and clone the row, change the authentication key, change the privacy
 * key, activate, then optionally copy the VACM group. diffieHellmanKeyChange uses its own PDU
 * factory: it reads the DH parameters and the agent's public value, writes our public value, and
 * only then derives the new key locally.
 */
package com.taldatec.snmp;

import java.io.IOException;
import java.security.KeyPair;
import java.security.SecureRandom;

import javax.crypto.KeyAgreement;

import org.snmp4j.PDU;
import org.snmp4j.Snmp;
import org.snmp4j.Target;
import org.snmp4j.event.ResponseEvent;
import org.snmp4j.security.AuthenticationProtocol;
import org.snmp4j.security.PrivacyProtocol;
import org.snmp4j.security.SecurityModel;
import org.snmp4j.security.SecurityProtocols;
import org.snmp4j.security.UsmUser;
import org.snmp4j.security.dh.DHOperations;
import org.snmp4j.security.dh.DHParameters;
import org.snmp4j.smi.Integer32;
import org.snmp4j.smi.OID;
import org.snmp4j.smi.OctetString;
import org.snmp4j.smi.Variable;
import org.snmp4j.smi.VariableBinding;
import org.snmp4j.util.PDUFactory;

/**
 * Remote USM user operations on an agent: cloning a new user from the operating user and changing
 * its keys (SNMP-USER-BASED-SM-MIB, RFC 3414), and changing keys by a Diffie-Hellman exchange
 * (SNMP-USM-DH-OBJECTS-MIB, RFC 2786).
 */
public class Operations {

  /**
   * A column OID becomes a cell OID by appending a row index through column(), e.g. usmUserStatus
   * plus getRowIndex(engineID, name).
   */
  private static final OID usmUserEntry = new OID("1.3.6.1.6.3.15.1.2.2.1");
  public static final OID usmUserSecurityName = new OID(usmUserEntry).append(3);
  public static final OID usmUserCloneFrom = new OID(usmUserEntry).append(4);
  public static final OID usmUserAuthProtocol = new OID(usmUserEntry).append(5);
  public static final OID usmUserAuthKeyChange = new OID(usmUserEntry).append(6);
  public static final OID usmUserOwnAuthKeyChange = new OID(usmUserEntry).append(7);
  public static final OID usmUserPrivProtocol = new OID(usmUserEntry).append(8);
  public static final OID usmUserPrivKeyChange = new OID(usmUserEntry).append(9);
  public static final OID usmUserOwnPrivKeyChange = new OID(usmUserEntry).append(10);
  public static final OID usmUserStatus = new OID(usmUserEntry).append(13);
  /**
   * usmDHParameters ends in .0 and is read as is, while the two DH key change columns still need a
   * user's row index appended.
   */
  public static final OID usmDHParameters = new OID("1.3.6.1.3.101.1.1.1.0");
  public static final OID usmUserDHUserAuthKeyChange = new OID("1.3.6.1.3.101.1.1.2.1.1");
  public static final OID usmUserDHUserPrivKeyChange = new OID("1.3.6.1.3.101.1.1.2.1.3");
  /**
   * These VACM columns are indexed by vacmIndex, not by getRowIndex.
   */
  public static final OID vacmGroupName = new OID("1.3.6.1.6.3.16.1.2.1.3");
  public static final OID vacmSecurityToGroupStatus = new OID("1.3.6.1.6.3.16.1.2.1.5");

  /**
   * RowStatus values; NOT_READY is only compared against a value read back and is never written.
   */
  private static final int ACTIVE = 1;
  private static final int NOT_READY = 3;
  private static final int CREATE_AND_GO = 4;
  private static final int CREATE_AND_WAIT = 5;

  private Operations() {
  }

  /**
   * Returns the index of a usmUserTable row: the engine ID and the security name, each as length
   * and octets.
   */
  public static OID getRowIndex(byte[] engineID, OctetString securityName) {
    // Example: engine ID {0x80, 0x01} and name "ab" give 2.128.1.2.97.98; the & 0xFF turns byte
    // 0x80 into 128 instead of the negative -128.
    OID index = new OID();
    index.append(engineID.length);
    for (byte b : engineID) {
      index.append(b & 0xFF);
    }
    index.append(securityName.length());
    for (int i = 0; i < securityName.length(); i++) {
      index.append(securityName.get(i) & 0xFF);
    }
    return index;
  }

  /**
   * Index is the security model, then the length-prefixed name, so "ab" under USM gives 3.2.97.98.
   */
  private static OID vacmIndex(OctetString securityName) {
    OID index = new OID();
    index.append(SecurityModel.SECURITY_MODEL_USM);
    index.append(securityName.length());
    for (int i = 0; i < securityName.length(); i++) {
      index.append(securityName.get(i) & 0xFF);
    }
    return index;
  }

  /**
   * Copies first so the shared static column OIDs are never changed by append.
   */
  private static OID column(OID column, OID index) {
    OID oid = new OID(column);
    oid.append(index);
    return oid;
  }

  private static PDU request(Snmp snmp, GenTarget genTarget, Target target, int type,
                             VariableBinding... vbs) throws IOException, TimeoutException,
                                                            ReportException {
    PDU pdu = genTarget.makePDU();
    pdu.setType(type);
    for (VariableBinding vb : vbs) {
      pdu.add(vb);
    }
    return check(snmp.send(pdu, target));
  }

  /**
   * A null event and an event without a response are both reported as a timeout; a report PDU
   * includes its first binding in the message.
   */
  private static PDU check(ResponseEvent event) throws TimeoutException, ReportException {
    PDU response = (event == null) ? null : event.getResponse();
    if (response == null) {
      throw new TimeoutException("Request timed out");
    }
    if (response.getType() == PDU.REPORT) {
      throw new ReportException("Report received: " +
          ((response.size() > 0) ? response.get(0).toString() : ""));
    }
    return response;
  }

  /**
   * Returns {authKey, privKey}: both null without an auth protocol, the passphrases unchanged for
   * an already localized user, else passwordToKey output localized to engineID; the privacy key
   * also uses the auth protocol and stays null without a privacy protocol or passphrase.
   */
  private static OctetString[] localizedKeys(UsmUser user, byte[] engineID,
                                             SecurityProtocols protocols) {
    if (user.getAuthenticationProtocol() == null) {
      return new OctetString[] { null, null };
    }
    if (user.isLocalized()) {
      return new OctetString[] { user.getAuthenticationPassphrase(), user.getPrivacyPassphrase() };
    }
    OctetString auth = new OctetString(protocols.passwordToKey(user.getAuthenticationProtocol(),
        user.getAuthenticationPassphrase(), engineID));
    OctetString priv = null;
    if ((user.getPrivacyProtocol() != null) && (user.getPrivacyPassphrase() != null)) {
      priv = new OctetString(protocols.passwordToKey(user.getPrivacyProtocol(),
          user.getAuthenticationProtocol(), user.getPrivacyPassphrase(), engineID));
    }
    return new OctetString[] { auth, priv };
  }

  /**
   * The random part has the new key's length; changeDelta combines it with the old and new keys
   * into the value the agent applies to its current key.
   */
  private static OctetString keyChange(AuthenticationProtocol auth, OctetString oldKey,
                                       OctetString newKey) {
    byte[] random = new byte[newKey.length()];
    new SecureRandom().nextBytes(random);
    return new OctetString(auth.changeDelta(oldKey.getValue(), newKey.getValue(), random));
  }

  /**
   * Creates (or, for the operating user's own name, changes) a USM user on the agent of the
   * target: the new row is cloned from the target's user, its keys are changed to those of the
   * new profile, and it is activated. The target's user is the operating user.
   *
   * @param authEngineID
   *    the agent's authoritative engine ID.
   * @param newUser
   *    the user to create, with passphrases (localized to the engine ID here when asked) or keys.
   * @param localize
   *    whether the new user's passphrases are localized to the engine ID (else they are keys).
   * @param useNewUser
   *    whether the returned target uses the new user (as direct user); else it keeps the target's.
   * @param copyVacmGroup
   *    whether the new user is put in the VACM group of the operating user.
   * @return
   *    a copy of the target for the new user.
   */
  public static GenTarget addNewUser(Snmp snmp, GenTarget genTarget, byte[] authEngineID,
                                     UserProfile newUser, boolean localize, boolean useNewUser,
                                     boolean copyVacmGroup)
      throws IOException, TimeoutException, ReportException, NewRowException, SetAuthException,
             SetPrivException, SetActiveFailedException, UnderConstructionException {
    SecurityProtocols protocols = snmp.getUSM().getSecurityProtocols();
    UsmUser opUser = genTarget.getUser().getUser();
    UsmUser user = newUser.getUser();
    Target target = genTarget.getTarget(snmp);
    if (target == null) {
      throw new TimeoutException("Timeout on engine ID discovery");
    }
    // The cloned row starts with the operating user's keys, so each delta is computed from those;
    // for the user's own row they are simply its current keys.
    OctetString[] oldKeys = localizedKeys(opUser, authEngineID, protocols);
    // Without localize the passphrases are taken as ready keys.
    OctetString[] newKeys = (localize) ? localizedKeys(user, authEngineID, protocols) :
        new OctetString[] { user.getAuthenticationPassphrase(), user.getPrivacyPassphrase() };
    // A null auth means the operating user has no key to derive deltas from, so both key change
    // steps below are skipped.
    AuthenticationProtocol auth = (opUser.getAuthenticationProtocol() == null) ? null :
        protocols.getAuthenticationProtocol(opUser.getAuthenticationProtocol());
    OID index = getRowIndex(authEngineID, user.getSecurityName());
    // Own row already exists: no creation, cloning or activation, and the Own key change columns
    // are written instead.
    boolean own = user.getSecurityName().equals(opUser.getSecurityName());
    if (!own) {
      // The clone source is given as the OID of the operating user's usmUserSecurityName cell and
      // is set in the same SET as createAndWait.
      OID cloneFrom = column(usmUserSecurityName, getRowIndex(authEngineID,
                                                              opUser.getSecurityName()));
      PDU response = request(snmp, genTarget, target, PDU.SET,
          new VariableBinding(column(usmUserStatus, index), new Integer32(CREATE_AND_WAIT)),
          new VariableBinding(column(usmUserCloneFrom, index), cloneFrom));
      if (response.getErrorStatus() != PDU.noError) {
        throw new NewRowException("Cannot create user " + user.getSecurityName() + ": " +
                                  response.getErrorStatusText());
      }
    }
    if ((auth != null) && (newKeys[0] != null)) {
      PDU response = request(snmp, genTarget, target, PDU.SET, new VariableBinding(
          column((own) ? usmUserOwnAuthKeyChange : usmUserAuthKeyChange, index),
          keyChange(auth, oldKeys[0], newKeys[0])));
      if (response.getErrorStatus() != PDU.noError) {
        throw new SetAuthException("Authentication key change failed: " +
                                   response.getErrorStatusText());
      }
      // Once its auth key is changed the agent checks the new key, so the target is rebuilt with
      // the new auth key and the still unchanged old privacy key before the privacy change.
      if (own) {
        // further requests of the user are authenticated with its new key
        target = convertToDirect(genTarget, opUser, newKeys[0], oldKeys[1], authEngineID,
                                 protocols).getTarget(snmp);
      }
    }
    // The privacy delta needs both an old and a new privacy key and is computed with the
    // authentication protocol's changeDelta.
    if ((auth != null) && (oldKeys[1] != null) && (newKeys[1] != null)) {
      PDU response = request(snmp, genTarget, target, PDU.SET, new VariableBinding(
          column((own) ? usmUserOwnPrivKeyChange : usmUserPrivKeyChange, index),
          keyChange(auth, oldKeys[1], newKeys[1])));
      if (response.getErrorStatus() != PDU.noError) {
        throw new SetPrivException("Privacy key change failed: " + response.getErrorStatusText());
      }
    }
    // Activation comes after the key changes; on failure the status is read back to tell notReady
    // apart from any other refusal.
    if (!own) {
      PDU response = request(snmp, genTarget, target, PDU.SET,
          new VariableBinding(column(usmUserStatus, index), new Integer32(ACTIVE)));
      if (response.getErrorStatus() != PDU.noError) {
        response = request(snmp, genTarget, target, PDU.GET,
                           new VariableBinding(column(usmUserStatus, index)));
        if ((response.size() > 0) &&
            (response.get(0).getVariable().toInt() == NOT_READY)) {
          throw new UnderConstructionException("User " + user.getSecurityName() +
                                               " is not ready to be activated");
        }
        throw new SetActiveFailedException("Cannot activate user " + user.getSecurityName());
      }
      // The group name is read from the operating user's entry; if that entry is missing or reads
      // as an exception value, the copy is skipped silently.
      if (copyVacmGroup) {
        response = request(snmp, genTarget, target, PDU.GET, new VariableBinding(
            column(vacmGroupName, vacmIndex(opUser.getSecurityName()))));
        Variable group = (response.size() > 0) ? response.get(0).getVariable() : null;
        if ((group != null) && !group.isException()) {
          OID vacm = vacmIndex(user.getSecurityName());
          // Group name and createAndGo go in one SET so the row is created complete.
          response = request(snmp, genTarget, target, PDU.SET,
              new VariableBinding(column(vacmGroupName, vacm), group),
              new VariableBinding(column(vacmSecurityToGroupStatus, vacm),
                                  new Integer32(CREATE_AND_GO)));
          if (response.getErrorStatus() != PDU.noError) {
            throw new NewRowException("Cannot put user " + user.getSecurityName() +
                                      " in VACM group " + group + ": " +
                                      response.getErrorStatusText());
          }
        }
      }
    }
    // The returned target is always a copy, so the caller's genTarget is never modified.
    if (!useNewUser) {
      return new GenTarget(genTarget);
    }
    // The new target uses the keys just set, localized to authEngineID.
    return convertToDirect(genTarget, user, newKeys[0], newKeys[1], authEngineID, protocols);
  }

  private static GenTarget convertToDirect(GenTarget genTarget, UsmUser user, OctetString authKey,
                                           OctetString privKey, byte[] engineID,
                                           SecurityProtocols protocols) {
    // Without an auth key the privacy protocol is dropped too, since USM allows privacy only
    // together with authentication.
    UsmUser localized = new UsmUser(user.getSecurityName(), user.getAuthenticationProtocol(),
        authKey, (authKey == null) ? null : user.getPrivacyProtocol(), privKey,
        new OctetString(engineID));
    GenTarget result = new GenTarget(genTarget);
    // The keys are localized to engineID, so the copy is given that same engine ID.
    result.setEngineID(new OctetString(engineID));
    return GenTarget.convertToDirectUser(result, localized, protocols, false);
  }

  /**
   * Changes a key of a user by a Diffie-Hellman exchange: reads the agent's DH parameters and its
   * public value from the key change column, writes our public value, and derives the new key
   * from the shared secret.
   *
   * @param column
   *    {@link #usmUserDHUserAuthKeyChange} or {@link #usmUserDHUserPrivKeyChange}.
   * @param protocol
   *    the authentication or privacy protocol whose key is changed.
   * @param rowIndex
   *    the user's row index (see {@link #getRowIndex}).
   * @return
   *    the new (localized) key.
   */
  public static OctetString diffieHellmanKeyChange(Snmp snmp, Target target, PDUFactory pduFactory,
                                                   byte[] engineID, OctetString securityName,
                                                   OID column, OID protocol, OID rowIndex)
      throws TimeoutException, IOException, UsmException {
    OID keyChange = column(column, rowIndex);
    PDU get = pduFactory.createPDU(target);
    get.setType(PDU.GET);
    // One GET reads both the parameters and, from the key change cell, the agent's public value.
    get.add(new VariableBinding(usmDHParameters));
    get.add(new VariableBinding(keyChange));
    PDU response;
    try {
      response = check(snmp.send(get, target));
    }
    catch (ReportException ex) {
      throw new UsmException(ex.getMessage());
    }
    // An error status, fewer than two bindings or an exception value such as noSuchObject means
    // the agent offers no DH key change for this user.
    if ((response.getErrorStatus() != PDU.noError) || (response.size() < 2) ||
        response.get(0).isException() || response.get(1).isException()) {
      throw new UsmException("Agent " + target.getAddress() +
                             " does not support Diffie-Hellman key changes for " + securityName);
    }
    DHParameters parameters = DHParameters.getDHParametersFromBER(
        (OctetString) response.get(0).getVariable());
    OctetString agentValue = (OctetString) response.get(1).getVariable();
    // Byte length of the prime rounded up, e.g. a 1024-bit prime gives (1024+7)/8 = 128; the
    // agent's value is cut to at most that many bytes.
    int valueLength = (parameters.getPrime().bitLength() + 7) / 8;
    byte[] agentPublic = new byte[Math.min(valueLength, agentValue.length())];
    System.arraycopy(agentValue.getValue(), 0, agentPublic, 0, agentPublic.length);
    KeyPair keyPair;
    try {
      keyPair = DHOperations.generatePublicKey(parameters);
    }
    catch (Exception ex) {
      throw new UsmException("Cannot generate Diffie-Hellman key pair: " + ex.getMessage());
    }
    OctetString myPublic = DHOperations.derivePublicKey(keyPair);
    PDU set = pduFactory.createPDU(target);
    set.setType(PDU.SET);
    // Writing our public value makes the agent switch its key; if this SET is refused no key is
    // derived or returned.
    set.add(new VariableBinding(keyChange, myPublic));
    try {
      response = check(snmp.send(set, target));
    }
    catch (ReportException ex) {
      throw new UsmException(ex.getMessage());
    }
    if (response.getErrorStatus() != PDU.noError) {
      throw new UsmException("Key change refused: " + response.getErrorStatusText());
    }
    // The shared secret is computed only after the agent accepted our value, from our key pair and
    // the agent public value read earlier.
    KeyAgreement agreement = DHOperations.getInitializedKeyAgreement(keyPair);
    byte[] shared = DHOperations.computeSharedKey(agreement, agentPublic, parameters);
    SecurityProtocols protocols = snmp.getUSM().getSecurityProtocols();
    int keyLength;
    // The key length is the digest length for an auth protocol and the minimum key length for a
    // privacy protocol; an OID known as neither is rejected after the agent has already changed
    // its key.
    AuthenticationProtocol auth = protocols.getAuthenticationProtocol(protocol);
    PrivacyProtocol priv = protocols.getPrivacyProtocol(protocol);
    if (auth != null) {
      keyLength = auth.getDigestLength();
    }
    else if (priv != null) {
      keyLength = priv.getMinKeyLength();
    }
    else {
      throw new UsmException("Unknown security protocol " + protocol);
    }
    // The new key is taken from the shared secret at that length.
    return new OctetString(DHOperations.deriveKey(shared, keyLength));
  }
}
