/*
 * Turns a raw SNMP message into a Swing tree of BER nodes and labels each node by matching it
 * against fixed message templates. getTree wraps the bytes and calls the recursive decodeNodes.
 * decodeNodes walks the TLVs depth first and narrows a shared template list whenever tags or fixed
 * values disagree. Matched labels also fill a shared parameter map. At a row marked "Decrypter",
 * decryptPdu reads the flags and security model from that map and tries the USM users indexed at
 * construction. It may return a decrypted scoped PDU, which is spliced into the buffer and decoded
 * below an encrypted-PDU node.
 */
package com.taldatec.explorer.ber;

import com.taldatec.snmp.GenTarget;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreeModel;

import org.snmp4j.DirectUserTarget;
import org.snmp4j.PDU;
import org.snmp4j.TransportStateReference;
import org.snmp4j.asn1.BER;
import org.snmp4j.asn1.BERInputStream;
import org.snmp4j.asn1.BEROutputStream;
import org.snmp4j.mp.MessageProcessingModel;
import org.snmp4j.mp.SnmpConstants;
import org.snmp4j.mp.StatusInformation;
import org.snmp4j.security.SecurityLevel;
import org.snmp4j.security.SecurityModel;
import org.snmp4j.security.SecurityModels;
import org.snmp4j.security.SecurityParameters;
import org.snmp4j.security.SecurityProtocols;
import org.snmp4j.security.UsmSecurityParameters;
import org.snmp4j.security.UsmSecurityStateReference;
import org.snmp4j.security.UsmUser;
import org.snmp4j.security.UsmUserTable;
import org.snmp4j.smi.AbstractVariable;
import org.snmp4j.smi.Address;
import org.snmp4j.smi.Integer32;
import org.snmp4j.smi.OctetString;
import org.snmp4j.smi.Variable;

public class BERTreeBuilder {

  /**
   * Alternative tag sets: a template row holding one of these arrays matches a node whose tag is
   * any of the listed values.
   */
  private static final Integer[] pduTags = new Integer[]{0xA0, 0xA3,
          0xA1, 0xA2}; // Get, GetNext, Response, Set
  private static final Integer[] extendedPduTags =
          new Integer[]{0xA0, 0xA3, 0xA1, 0xA2,
                  0xA5, 0xA7, 0xA6}; // ..., GetBulk, Inform, V2Trap
  private static final Integer[] v3PduTags =
          new Integer[]{0xA0, 0xA3, 0xA1, 0xA2,
                  0xA5, 0xA7, 0xA6, 0xA8}; // ..., Report
  private static final Integer[] notificationTags =
          new Integer[]{0xA7, 0xA6}; // Inform, V2Trap

  /**
   * Rows are read by position as decodeNodes walks the nodes in depth-first order. Column 0 is the
   * expected tag or an array of alternatives, column 1 is a value the decoded variable must equal
   * (or null), and column 2 is the label, which is also the key into the parameter map (or null).
   */
  private static final Object[][][] usmParameterTemplate = new Object[][][]{
          {
                  {48, null, "USM Security Parameters"},
                  {4, null, "msgAuthoritativeEngineID"},
                  {2, null, "msgAuthoritativeEngineBoots"},
                  {2, null, "msgAuthoritativeEngineTime"},
                  {4, null, "msgUserName"},
                  {4, null, "msgAuthenticationParameters"},
                  {4, null, "msgPrivacyParameters"}
          }
  };

  /**
   * Candidate layouts in which a node's index is its position in depth-first order across nested
   * sequences, so index 3 is the PDU tag in the community-based layouts. An optional fourth column
   * "Decrypter" marks the node after which decryptPdu runs.
   */
  private static final Object[][][] messageTemplates = new Object[][][]{
          // SNMPv1 Get, GetNext, GetResponse, or SetRequest
          {

                  {48, null, "SNMP Message"},
                  {2, new Integer32(0), "SNMP Version 1"},
                  {4, null, "Community"},
                  {pduTags, null, null},
                  {2, null, "Request-ID"},
                  {2, null, "Error-Status"},
                  {2, null, "Error-Index"},
                  {48, null, "Variable-Bindings"},
          },
          // SNMPv1 Trap
          {

                  {48, null, "SNMP Message"},
                  {2, new Integer32(0), "SNMP Version 1"},
                  {4, null, "Community"},
                  {164, null, null},
                  {6, null, "Enterprise"},
                  {64, null, "Agent-Address"},
                  {2, null, "Generic-Trap"},
                  {2, null, "Specific-Trap"},
                  {67, null, "Time-Stamp"},
                  {48, null, "Variable-Bindings"},
          },
          // SNMPv2c Inform-Request or Trap
          {

                  {48, null, "SNMP Message"},
                  {2, new Integer32(1), "SNMP Version 2(c)"},
                  {4, null, "Community"},
                  {notificationTags, null, null},
                  {2, null, "Request-ID"},
                  {2, null, "Error-Status"},
                  {2, null, "Error-Index"},
                  {48, null, "Variable-Bindings"},
                  {48, null, "Variable-Binding"},
                  {6, SnmpConstants.sysUpTime, "Object-ID"},
                  {67, null, "sysUpTime"},
                  {48, null, "Variable-Binding"},
                  {6, SnmpConstants.snmpTrapOID, "Object-ID"},
                  {6, null, "snmpTrapOID"},
          },
          // SNMPv2c Extended PDUs
          {

                  {48, null, "SNMP Message"},
                  {2, new Integer32(1), "SNMP Version 2(c)"},
                  {4, null, "Community"},
                  {extendedPduTags, null, null},
                  {2, null, "Request-ID"},
                  {2, null, "Error-Status"},
                  {2, null, "Error-Index"},
                  {48, null, "Variable-Bindings"},
          },
          // SNMPv3 Inform or Trap
          {
                  {48, null, "SNMP Message"},
                  {2, new Integer32(3), "SNMP Version 3"},
                  {48, null, "Header-Data"},
                  {2, null, "msgID"},
                  {2, null, "msgMaxSize"},
                  {4, null, "msgFlags"},
                  {2, null, "msgSecurityModel"},
                  {4, null, "msgSecurityParameters", "Decrypter"},
                  {48, null, "Scoped-PDU"},
                  {4, null, "contextEngineID"},
                  {4, null, "contextName"},
                  {notificationTags, null, null},
                  {2, null, "Request-ID"},
                  {2, null, "Error-Status"},
                  {2, null, "Error-Index"},
                  {48, null, "Variable-Bindings"},
                  {48, null, "Variable-Binding"},
                  {6, SnmpConstants.sysUpTime, "Object-ID"},
                  {67, null, "sysUpTime"},
                  {48, null, "Variable-Binding"},
                  {6, SnmpConstants.snmpTrapOID, "Object-ID"},
                  {6, null, "snmpTrapOID"},
          },
          // SNMPv3 PDUs
          {
                  {48, null, "SNMP Message"},
                  {2, new Integer32(3), "SNMP Version 3"},
                  {48, null, "Header-Data"},
                  {2, null, "msgID"},
                  {2, null, "msgMaxSize"},
                  {4, null, "msgFlags"},
                  {2, null, "msgSecurityModel"},
                  {4, null, "msgSecurityParameters", "Decrypter"},
                  {48, null, "Scoped-PDU"},
                  {4, null, "contextEngineID"},
                  {4, null, "contextName"},
                  {v3PduTags, null, null},
                  {2, null, "Request-ID"},
                  {2, null, "Error-Status"},
                  {2, null, "Error-Index"},
                  {48, null, "Variable-Bindings"},
          },
          // SNMPv3 encrypted PDU
          {
                  {48, null, "SNMP Message"},
                  {2, new Integer32(3), "SNMP Version 3"},
                  {48, null, "Header-Data"},
                  {2, null, "msgID"},
                  {2, null, "msgMaxSize"},
                  {4, null, "msgFlags"},
                  {2, null, "msgSecurityModel"},
                  {4, null, "msgSecurityParameters"},
                  {4, null, "Encrypted PDU"},
          }
  };
  
  /**
   * Defaults to false. When false, decryptPdu still runs and adds the USM parameter nodes, but the
   * decrypted scoped PDU is not spliced in.
   */
  private boolean decryptPDUs;
  /**
   * Candidate users per engine ID and security name, kept as a list because several targets can
   * supply users for the same key; they are tried in insertion order.
   */
  private Map<UsmUserTable.UsmUserKey, List<UsmUser>> usersByKey = new HashMap<UsmUserTable.UsmUserKey, List<UsmUser>>();
  
  
  /**
   * Indexes only direct-user targets with a non-null user, keyed by the target's engine ID and the
   * user's security name; the map is not changed after construction.
   */
  public BERTreeBuilder(Map<String, GenTarget> targets) {
    for (GenTarget target : targets.values()) {
      if (target.isDirectUser() && target.getUser() != null) {
        UsmUser user = target.getUser().getUser();
        if (user != null) {
          UsmUserTable.UsmUserKey key = new UsmUserTable.UsmUserKey(target.getEngineID(), user.getSecurityName());
          List<UsmUser> users = usersByKey.computeIfAbsent(key, k -> new ArrayList<>());
          users.add(user);
        }
      }
    }
  }  
  /**
   * Root object of each tree, displayed through toString; decrypted is set only when a decrypted
   * scoped PDU has been spliced into the message.
   */
  final class PacketInfo {

    private OctetString message;
    private Address source;
    private Address target;
    private Date time;
    private OctetString decrypted;

    public PacketInfo(Address source, Address target, OctetString message, Date time) {
      this.message = message;
      this.source = source;
      this.target = target;
      this.time = time;
    }

    public final OctetString getMessage() {
      return message;
    }

    public final String toString() {
      return "Packet from " + source + " to " + target + " at " + time;
    }

    public final OctetString getDecrypted() {
      return decrypted;
    }

    public final void setDecrypted(OctetString decrypted) {
      this.decrypted = decrypted;
    }
  }

  /**
   * Builds a fresh tree for each message. The template list is copied because decodeNodes removes
   * non-matching templates from it, and the whole message length bounds the top-level loop, which
   * starts at template index 0.
   */
  public TreeModel getTree(Address source, Address target, OctetString message, Date time) {
    PacketInfo packet = new PacketInfo(source, target, message, time);
    DefaultMutableTreeNode root = new DefaultMutableTreeNode(packet);
    DefaultTreeModel model = new DefaultTreeModel(root);
    BERInputStream buffer = new BERInputStream(ByteBuffer.wrap(message.getValue()));
    ArrayList<Object[][]> templates = new ArrayList<Object[][]>(Arrays.asList(messageTemplates));
    decodeNodes(packet, root, buffer, message.length(), templates, 0, new HashMap(), false);
    return model;
  }

  /**
   * Decodes the TLVs from the current position up to lengthLeft bytes later and adds one child
   * under node for each. Returns the template index after the last decoded node, or -1 once a
   * decrypted PDU has been decoded, which ends every enclosing loop. templates and params are
   * shared with the callers and are changed in place.
   */
  private int decodeNodes(PacketInfo packetInfo, DefaultMutableTreeNode node,
          BERInputStream buffer, int lengthLeft, ArrayList<Object[][]> templates,
          int currentIndex, Map params, boolean nodeDecrypted) {
    DefaultMutableTreeNode currentNode;
    BERNode newBerNode;
    long start = buffer.getPosition();
    // A negative index returned by a nested call stops this level as well.
    while (currentIndex >= 0 ? (buffer.getPosition() < start + lengthLeft) : false) {
      try {
        // The index of this node's own template row, kept because currentIndex moves past the
        // node's children before the labels are applied.
        int seqIndex = currentIndex;
        // The mark lets the primitive branch reread the whole TLV and lets decryptPdu return to
        // the start of the security parameters.
        buffer.mark(16);
        BER.MutableByte type = new BER.MutableByte();
        long pos = buffer.getPosition();
        int len = BER.decodeHeader(buffer, type, false);
        // Header plus content: for example, header bytes 30 82 01 00 give len 256 and nodeLength
        // 260.
        int nodeLength = (int) (len + (buffer.getPosition() - pos));
        LinkedList exptectedTags = new LinkedList();
        // Drops each template whose row at this index names a different tag and collects the tags
        // it expected; templates shorter than the index are left alone.
        for (int i = 0; i < templates.size(); i++) {
          Object[][] item = templates.get(i);
          if (currentIndex >= item.length) {
            continue;
          }
          Object templateItem = item[currentIndex][0];
          if (templateItem instanceof Integer[]) {
            Integer[] tags = (Integer[]) templateItem;
            boolean match = false;
            LinkedList differingTags = new LinkedList();
            for (int j = 0; j < tags.length; j++) {
              // The mask turns the signed byte into 0 to 255 so that context tags such as 0xA0
              // compare equal.
              if ((type.getValue() & 0xFF) == tags[j]) {
                match = true;
                break;
              }
              differingTags.add(tags[j]);
            }
            if (!match) {
              exptectedTags.addAll(differingTags);
              // Stepping i back keeps the element that shifts into slot i from being skipped.
              templates.remove(i--);
            }
            continue;
          }
          if ((type.getValue() & 0xFF) == ((Integer) templateItem)) continue;
          exptectedTags.add(templateItem);
          templates.remove(i--);
        }
        boolean multiple = false;

        // PDU types and SEQUENCE are constructed. Their content is decoded recursively with len as
        // the bound, and the recursion returns the index after the subtree.
        switch (type.getValue()) {
          case PDU.GET:
          case PDU.GETNEXT:
          case PDU.RESPONSE:
          case PDU.SET:
          case PDU.V1TRAP:
          case PDU.GETBULK:
          case PDU.INFORM:
          case PDU.TRAP:
          case PDU.REPORT:
          case BER.SEQUENCE: {
            newBerNode = new BERNode((int)type.getValue(), (int) pos, nodeLength, null);
            newBerNode.setSequenceLength(len);
            newBerNode.setDecrypted(nodeDecrypted);
            currentNode = new DefaultMutableTreeNode(newBerNode);
            multiple = true;
            currentIndex = decodeNodes(packetInfo, currentNode, buffer, len, templates,
                    ++currentIndex, params, nodeDecrypted);
            break;
          }
          // Primitive node: the stream returns to the mark so createFromBER reads the header and
          // the value together.
          default: {
            buffer.reset();
            Variable var = AbstractVariable.createFromBER(buffer);
            newBerNode = new BERNode(var.getSyntax(), (int) pos, nodeLength, var);
            newBerNode.setDecrypted(nodeDecrypted);
            currentNode = new DefaultMutableTreeNode(newBerNode);
            // Templates that fix a value at this row drop out on a mismatch; for example, version
            // 1 removes both SNMPv1 templates, which expect 0.
            for (int i = 0; i < templates.size(); i++) {
              Object[][] item = templates.get(i);
              if (currentIndex >= item.length) {
                continue;
              }
              if (item[currentIndex][1] != null &&
                      !item[currentIndex][1].equals(var)) {
                templates.remove(i--);
              }
            }
            ++currentIndex;
          }
        }
        node.add(currentNode);
        // With no template left, the node stays unlabelled and decoding goes on by structure
        // alone.
        if (templates.size() == 0) {
          // no template matches any more: report the tags that were expected
          newBerNode.setExpectedTags(exptectedTags);
          continue;
        }
        // Every remaining template with a label at this row sets the description, so the last one
        // wins. Non-null data is stored under the label for later rows and for decryptPdu.
        for (int i = 0; i < templates.size(); i++) {
          if (templates.get(i).length <= seqIndex ||
                  templates.get(i)[seqIndex][2] == null) continue;
          String keyName = (String) templates.get(i)[seqIndex][2];
          newBerNode.setDescription(keyName + ": ");
          if (newBerNode.getData() != null) {
            params.put(keyName, newBerNode.getData());
          }
          // Decryption is tried only on a primitive node outside an already decrypted part, and
          // only once per node, because a failed or disabled attempt sets multiple.
          if (multiple || nodeDecrypted) continue;
          if (templates.get(i)[seqIndex].length < 4 ||
                  !((String) templates.get(i)[seqIndex][3]).equals("Decrypter"))
            continue;
          OctetString engineId = new OctetString();
          OctetString securityName = new OctetString();
          Integer32 maxSizeResponse = new Integer32();
          // The buffer now sits just past msgSecurityParameters, at the scoped PDU or at its
          // encrypted octet string.
          BERInputStream decryptedPdu = this.decryptPdu(packetInfo, params, buffer,
                  engineId,
                  securityName, maxSizeResponse, currentNode);
          if (decryptedPdu == null || !isDecryptPDUs()) {
            multiple = true;
            continue;
          }
          // Moves the decrypted bytes to the front of their array so the copy below can start at
          // the array offset.
          decryptedPdu.getBuffer().compact().rewind();
          int pduLength = buffer.getBuffer().array().length;
          int pduPos = (int) buffer.getPosition();
          int decLen = decryptedPdu.available();
          // Copies the rest of the message to find out how many header bytes precede the encrypted
          // payload.
          byte[] encScopePDUPayLoad = new byte[pduLength - pduPos];
          System.arraycopy(buffer.getBuffer().array(), pduPos, encScopePDUPayLoad, 0, pduLength - pduPos);
          BERInputStream payloadIn = new BERInputStream(ByteBuffer.wrap(encScopePDUPayLoad));
          OctetString encryptedScopedPDU = new OctetString();
          encryptedScopedPDU.decodeBER(payloadIn);
          // The header bytes of the encrypted octet string. For example, pduPos 60 with 42 bytes
          // left and a 40-byte payload gives a gap of 2 and a header length of 62.
          int payloadGAPLen = encScopePDUPayLoad.length - encryptedScopedPDU.getBERPayloadLength();
          int pduHeaderLen = pduPos + payloadGAPLen;
          // The new message is the original bytes up to the end of that header followed by the
          // decrypted scoped PDU, and it replaces the shared buffer.
          byte[] pduWithDecryptedPayload = new byte[pduHeaderLen + decLen];
          System.arraycopy(buffer.getBuffer().array(), 0, pduWithDecryptedPayload, 0, pduHeaderLen);
          System.arraycopy(decryptedPdu.getBuffer().array(), decryptedPdu.getBuffer().arrayOffset(), pduWithDecryptedPayload, pduHeaderLen, decLen);
          packetInfo.setDecrypted(new OctetString(pduWithDecryptedPayload));
          buffer.setBuffer(ByteBuffer.wrap(pduWithDecryptedPayload));
          buffer.skip(pduHeaderLen);
          // The encrypted octet string is shown at its original offset, and the decrypted nodes
          // hang below it.
          BERNode encryptedNode = new BERNode(BER.OCTETSTRING, pduPos, encryptedScopedPDU.getBERLength(), encryptedScopedPDU,
                  "Encrypted PDU: ");
          DefaultMutableTreeNode enc = new DefaultMutableTreeNode(encryptedNode);
          node.add(enc);
          buffer.mark(16);
          // Reads the length of the decrypted sequence to bound the nested decode, then rewinds so
          // the nested call sees the header.
          int decryptedPayloadLen = BER.decodeHeader(buffer, new BER.MutableByte());
          buffer.reset();
          // currentIndex now points at the scoped PDU row, and the true flag marks the nodes as
          // decrypted and blocks another decryption attempt.
          this.decodeNodes(packetInfo, enc, buffer, decryptedPayloadLen, templates,
                  currentIndex, params, true);
          // the decrypted PDU has been decoded, stop decoding on this level
          return -1;
        }
      } catch (Exception ex) {
        // A decoding failure becomes a node with tag -1 at the failing position. Skipping all
        // remaining bytes also ends the loops of every enclosing level.
        newBerNode = new BERNode(-1, (int) buffer.getPosition(), 0, null);
        newBerNode.setDescription("BER error in packet: " + ex.getMessage());
        node.add(new DefaultMutableTreeNode(newBerNode));
        try {
          buffer.skip(buffer.available());
        } catch (IOException iOException) {
        }
        return currentIndex;
      }
    }
    return currentIndex;
  }


  /**
   * Runs the security model's incoming processing on the whole message, using the msgFlags and
   * msgSecurityModel values already stored in params. USM failures are retried with each indexed
   * user, and the USM parameters are then decoded under node. Returns the decrypted scoped PDU
   * only for authPriv messages that were processed successfully; any exception, such as a missing
   * params entry, is printed and yields null.
   */
  private BERInputStream decryptPdu(PacketInfo packetInfo, Map params, BERInputStream buffer,
                                    OctetString engineId, OctetString securityName, Integer32 maxSizeResponse,
                                    DefaultMutableTreeNode node) {
    try {
      int secLevel = -1;
      int flags = ((OctetString) params.get("msgFlags")).getValue()[0] & 0xFF;
      // The two low flag bits select the level: 0, 1 and 3 map to the three levels, while 2 leaves
      // secLevel at -1.
      switch (flags & 3) {
          case 0: {
            secLevel = SecurityLevel.NOAUTH_NOPRIV;
            break;
          }
          case 1: {
            secLevel = SecurityLevel.AUTH_NOPRIV;
            break;
          }
          case 3: {
            secLevel = SecurityLevel.AUTH_PRIV;
            break;
          }
          default: {
            break;
          }
      }
      Integer32 secModelVar = (Integer32) params.get("msgSecurityModel");
      int secModel = ((Integer32) params.get("msgSecurityModel")).getValue();
      SecurityModel smodel = SecurityModels.getInstance().getSecurityModel(secModelVar);
      // Returns to the mark set at the start of the msgSecurityParameters node so the parameters
      // are decoded from their header.
      buffer.reset();
      int spPos = (int) buffer.getPosition();
      SecurityParameters secParam = smodel.newSecurityParametersInstance();
      secParam.decodeBER(buffer);
      secParam.setSecurityParametersPosition(spPos);
      int firstPDUBytePos = (int) buffer.getPosition();
      // Processing gets its own view of the whole message from offset 0, which leaves the shared
      // buffer's position untouched.
      BERInputStream injs = new BERInputStream(buffer.getBuffer().duplicate().rewind());
      TransportStateReference tmStateReference = new TransportStateReference(null, null, null, null, null, false, null);
      BEROutputStream beros = new BEROutputStream();
      StatusInformation statusInformation = new StatusInformation();
      statusInformation.setSecurityLevel(new Integer32(secLevel));
      int status = smodel.processIncomingMsg(MessageProcessingModel.MPv3, secModel, secParam, smodel, secLevel, injs, tmStateReference, engineId, securityName, beros, maxSizeResponse, smodel.newSecurityStateReference(), statusInformation);
      // On a USM failure, each candidate user for the message's engine ID and user name gets a
      // fresh stream, keys taken from its passphrases and a direct-user target, until one attempt
      // returns OK.
      if (smodel.getID() == SecurityModel.SECURITY_MODEL_USM && status != SnmpConstants.SNMPv3_USM_OK) {
        UsmSecurityParameters usmSecParam = (UsmSecurityParameters) secParam;
        List<UsmUser> userCandidates = usersByKey.get(new UsmUserTable.UsmUserKey(new OctetString(usmSecParam.getAuthoritativeEngineID()), usmSecParam.getUserName()));
        if (userCandidates != null) {
          for (int i = 0; i < userCandidates.size(); i++) {
            if (status == SnmpConstants.SNMPv3_USM_OK) break;
            StatusInformation attemptStatus = new StatusInformation();
            injs = new BERInputStream(buffer.getBuffer().duplicate().rewind());
            UsmUser user = userCandidates.get(i);
            SecurityProtocols securityProtocols = SecurityProtocols.getInstance();
            usmSecParam.setAuthenticationProtocol(securityProtocols.getAuthenticationProtocol(user.getAuthenticationProtocol()));
            usmSecParam.setPrivacyProtocol(securityProtocols.getPrivacyProtocol(user.getPrivacyProtocol()));
            usmSecParam.setAuthenticationKey(user.getAuthenticationPassphrase() == null ? null :
                    user.getAuthenticationPassphrase().getValue());
            usmSecParam.setPrivacyKey(user.getPrivacyPassphrase() == null ? null :
                    user.getPrivacyPassphrase().getValue());
            UsmSecurityStateReference securityStateReference = (UsmSecurityStateReference) smodel.newSecurityStateReference();
            DirectUserTarget directUserTarget = new DirectUserTarget(null, usmSecParam.getUserName(), usmSecParam.getAuthoritativeEngineID(), usmSecParam.getAuthenticationProtocol(), OctetString.fromByteArray(usmSecParam.getAuthenticationKey()), usmSecParam.getPrivacyProtocol(), OctetString.fromByteArray(usmSecParam.getPrivacyKey()));
            securityStateReference.applyTargetSecurityInformation(directUserTarget);
            tmStateReference = new TransportStateReference(null, null, usmSecParam.getUserName(), SecurityLevel.get(secLevel), SecurityLevel.get(secLevel), false, null, directUserTarget);
            beros = new BEROutputStream();
            status = smodel.processIncomingMsg(MessageProcessingModel.MPv3, secModel, secParam, smodel, secLevel, injs, tmStateReference, engineId, securityName, beros, maxSizeResponse, securityStateReference,
                    attemptStatus);
          }
        }
      }
      // Decodes the bytes from the parameters' sequence start up to the first PDU byte against the
      // USM template and adds labelled children under the decrypter node, whether or not
      // decryption succeeded.
      if (secParam instanceof UsmSecurityParameters) {
        BERInputStream spIn = new BERInputStream(ByteBuffer.wrap(buffer.getBuffer().array(), 0, firstPDUBytePos));
        int seqPos = ((UsmSecurityParameters) secParam).getSequencePosition();
        spIn.skip(seqPos);
        ArrayList<Object[][]> usmTemplate = new ArrayList<Object[][]>(Arrays.asList(usmParameterTemplate));
        this.decodeNodes(packetInfo, node, spIn, firstPDUBytePos - seqPos, usmTemplate, 0, params, false);
      }

      // The checks below make null mean no privacy, failed processing, or no output.
      if (secLevel != SecurityLevel.AUTH_PRIV) {
        return null;
      }
      if (status != SnmpConstants.SNMPv3_USM_OK) {
        return null;
      }
      if (beros.getBuffer() == null) {
        return null;
      }
      return new BERInputStream(beros.rewind());
    } catch (Exception e) {
      e.printStackTrace();
      return null;
    }
  }

    /**
     * Read by decodeNodes after each decryption attempt, so it affects trees built from then on.
     */
    public void setDecryptPDUs(boolean decryptPDUs) {
    this.decryptPDUs = decryptPDUs;
  }
  
  public boolean isDecryptPDUs() {
    return decryptPDUs;
  }
}
