/*
 * Evaluates a formula term against an SNMP target in one of two modes. With a regular expression
 * it walks a table column with GETBULK requests and returns, as an OidConstant, the row index of
 * the Nth matching value, N being occurrenceToReturn; without one it does a single GET on the OID
 * and returns the converted value as an OidConstant or StringConstant. Values become text through
 * createConverter, which uses the MIB syntax and display hint, or through a converter built from
 * the value's SNMP class. An index found with MIB information is kept in cacheIndexValue, and
 * while that is set evaluate returns it without querying. Failures are logged and give an empty
 * constant.
 */
package com.taldatec.common.formula;

import com.taldatec.explorer.log.SnmpLogger;
import com.taldatec.mib.MIBObject;
import com.taldatec.mib.MIBObjectType;
import com.taldatec.mib.MIBRepository;
import com.taldatec.mib.MIBTextualConvention;
import com.taldatec.mib.ObjectID;
import com.taldatec.snmp.TargetInformation;
import com.taldatec.snmp.ValueConverter;
import com.taldatec.util.Regex;
import com.klg.jclass.util.formulae.Expression;
import com.klg.jclass.util.formulae.Result;
import com.objectspace.jgl.Pair;

import org.snmp4j.PDU;
import org.snmp4j.Snmp;
import org.snmp4j.event.ResponseEvent;
import org.snmp4j.log.LogAdapter;
import org.snmp4j.log.LogFactory;
import org.snmp4j.smi.Integer32;
import org.snmp4j.smi.OID;
import org.snmp4j.smi.VariableBinding;

public class ValueOf implements Expression {

    private String oid;
    private String searchExpression;
    /**
     * Non-null means evaluate returns this index without querying; it is filled only by a match
     * with MIB information or by setCacheIndexValue.
     */
    private String cacheIndexValue;
    private TargetInformation targetInfo;
    private MIBRepository repository;
    private SnmpLogger snmpLogger;
    private Regex regex;
    private static LogAdapter logger = LogFactory.getLogger("Monitor.Expression");
    /**
     * Chooses OidConstant or StringConstant for the GET mode only; the search mode always returns
     * an OidConstant.
     */
    private boolean returnOidValue;
    /**
     * Counts from 1: a value of 1 returns the first matching row, 3 the third.
     */
    private int occurrenceToReturn = 1;
    private String displayHint = null;

    /**
     * Creates a new ValueOf with the target information specified. The result
     * is the index of the matching row, not the simple value!
     *
     * @param targetInformation TargetInformation
     * @param oid String OID for which to find a matching value.
     * @param regEx String
     */
    public ValueOf(MIBRepository rep,
                   TargetInformation targetInformation,
                   String oid,
                   String regEx) throws java.text.ParseException {
        // Delegates with OID results, the first occurrence and no display hint.
        this(rep, targetInformation, oid, regEx, true, 1, null);
    }

    /**
     * Creates a new ValueOf with the target information specified.
     *
     * @param targetInformation TargetInformation
     * @param oid String OID for which to find a matching value.
     * @param regEx String
     * @param returnOidValue if true, a retrieved value is returned as OID constant,
     * otherwise as string constant.
     */
    public ValueOf(MIBRepository rep,
                   TargetInformation targetInformation,
                   String oid,
                   String regEx,
                   boolean returnOidValue,
                   int occuranceToReturn,
                   String displayHint) throws java.text.ParseException {
        // A null regEx leaves regex null, which selects the single GET mode in evaluate.
        super();
        repository = rep;
        this.targetInfo = targetInformation;
        this.oid = oid;
        this.searchExpression = regEx;
        this.occurrenceToReturn = occuranceToReturn;
        this.displayHint = displayHint;
        snmpLogger = new SnmpLogger(rep);
        this.returnOidValue = returnOidValue;
        if (regEx != null) {
            regex = new Regex();
            regex.compile(searchExpression);
        }
    }

    public ValueOf(MIBRepository rep,
                   TargetInformation targetInformation,
                   String getThisOid) {
      // No pattern is given, so evaluate does a plain GET and returns the value as an OidConstant.
      this(rep, targetInformation, getThisOid, true);
    }

    public ValueOf(MIBRepository rep,
                   TargetInformation targetInformation,
                   String oid,
                   boolean returnOidValue) {
      // No pattern is compiled here, so evaluate uses the GET mode; occurrenceToReturn keeps its
      // default of 1.
      super();
      repository = rep;
      this.targetInfo = targetInformation;
      this.oid = oid;
      snmpLogger = new SnmpLogger(rep);
      this.returnOidValue = returnOidValue;
    }

    /**
     * Copies the settings but not cacheIndexValue, so the copy searches again; null is returned if
     * recompiling the pattern fails.
     */
    public Object clone() {
        try {
            return new ValueOf(repository, targetInfo, oid,
                               searchExpression, returnOidValue,
                               occurrenceToReturn, displayHint);
        }
        catch (java.text.ParseException ex) {
            return null;
        }
    }

    public Result evaluate() {
        try {
            if (cacheIndexValue == null) {
                Snmp session = targetInfo.getSession();
                PDU pdu = targetInfo.getGenTarget().makePDU();
                VariableBinding vb = new VariableBinding();
                ObjectID column = repository.resolveOID(new ObjectID(oid));
                OID columnOID = column == null ? null : new OID(column.toString());
                if (columnOID == null) {
                    logger.fatal("Unknown object name: '" + oid);
                    // An unknown name gives an empty OidConstant rather than an exception.
                    return new OidConstant("");
                }
                // repeat-walk the column
                vb.setOid(columnOID);
                pdu.add(vb);
                // May be null for columns the MIB does not describe; the first received value then
                // decides the converter class.
                ValueConverter converter = createConverter(columnOID);
                int occurance = 0;
                if (regex != null) {
                all_loop:
                    while (occurance < occurrenceToReturn) {
                        pdu.setMaxRepetitions(targetInfo.getMaxRepetitions());
                        SnmpLogger.logRequest(pdu, targetInfo.getGenTarget(), false);
                        // Unlike SumWhen, this uses the session's synchronous getBulk call.
                        ResponseEvent respEvent = session.getBulk(pdu, targetInfo.getTarget());
                        PDU response = respEvent.getResponse();
                        snmpLogger.logResponse(respEvent.getPeerAddress(), pdu, response, false);
                        // A null, empty or error response ends the search and leads to the warning
                        // further down.
                        if ( (response != null) && (response.size() > 0) &&
                            (response.getErrorStatus() == PDU.noError)) {
                          for (int i = 0; i < response.size(); i++) {
                              VariableBinding nvb = response.get(i);
                              // check that OID is part of table
                              if ( (nvb.isException()) ||
                                  (nvb.getOid().leftMostCompare(columnOID.size(),
                                                                columnOID) !=
                                   0) ||
                                  (nvb.getOid().equals(vb.getOid()))) {
                                  break all_loop;
                              }
                              /**
                               * Check whether the lexicographic ordering is set correctly
                               */
                              if (i>0) {
                                // Each binding must be strictly greater than the one before it in
                                // this response, else the search stops.
                                ObjectID nextO = new ObjectID(nvb.getOid().toString());
                                ObjectID prevO = new ObjectID(response.get(i-1).getOid().toString());
                                if (!prevO.isLessThan(nextO)) {
                                    logger.fatal("Target '" + targetInfo.getGenTarget().toString() +
                                                 "' does not implement lexicographic ordering correctly: " +
                                                 nextO + " is not greater than " + prevO);
                                    break all_loop;
                                }
                              }


                              // check for the value matching the regex
                              if (converter == null) {
                                  converter = new ValueConverter(nvb.getVariable().
                                          getClass());
                                  converter.setDisplayHint(displayHint);
                              }
                              // A value that cannot be converted is skipped, with a debug message
                              // below.
                              Object value = converter.toNative(nvb.getVariable());
                              if ( (value != null) &&
                                  regex.match(value.toString())) {
                                // got it, so return the index
                                ObjectID ind = new ObjectID(nvb.getOid().toString());
                                // Splits the row OID into object and index parts. When no index
                                // part is found or the object part is shorter than the column, the
                                // index is taken as the text after the column OID and its dot:
                                // column 1.3.6.1.4.1.9.1 and row 1.3.6.1.4.1.9.1.5 give index 5.
                                Pair p = repository.getSplittedObjectID(ind);
                                if ( (p.second == null) ||
                                    (((ObjectID) p.first).size() <
                                     columnOID.size())) {
                                    // we know nothing about this object, assume a simple one-column table with an index
                                    // at the end.
                                    if (nvb.getOid().startsWith(columnOID)) {
                                        occurance++;
                                        if (occurance >= occurrenceToReturn) {
                                            String index = nvb.getOid().toString().substring(columnOID.
                                                    toString().length() + 1);
                                            if (logger.isDebugEnabled()) {
                                                logger.
                                                        debug(
                                                                "No MIB information for OID '" +
                                                                nvb.getOid() +
                                                                "' assuming it is from the same table; using index " +
                                                                index);
                                            }
                                            // This fallback index is returned but not cached, so
                                            // the next evaluate searches again.
                                            return new OidConstant(index);
                                        }
                                    }
                                    else {
                                        logger.
                                                error(
                                                        "No MIB information for OID '" +
                                                        nvb.getOid().toString());
                                        return new OidConstant("");
                                    }
                                }
                                else {
                                    occurance++;
                                    if (occurance >= occurrenceToReturn) {
                                        // The MIB-derived index is cached, so later evaluate calls
                                        // return it immediately.
                                        cacheIndexValue = p.second.toString();
                                        if (logger.isInfoEnabled()) {
                                            logger.
                                                    info("Found index '" +
                                                         cacheIndexValue +
                                                         "' in column '" +
                                                         columnOID.toString() +
                                                         "'==" + "'" + value.toString() +
                                                         "' of target '" +
                                                         targetInfo.getGenTarget().toString() +
                                                         "'");
                                        }
                                        return new OidConstant(cacheIndexValue);
                                    }
                                    else if (logger.isDebugEnabled()) {
                                        logger.
                                                debug("Found " + occurance +
                                                " occurance of index '" +
                                                cacheIndexValue +
                                                "' in column '" +
                                                columnOID.toString() + "'==" +
                                                "'" + value.toString() +
                                                "' of target '" +
                                                targetInfo.getGenTarget().toString() +
                                                "'");
                                    }
                                }
                              }
                              else {
                                  if (value == null) {
                                      if (logger.isDebugEnabled()) {
                                          logger.debug("Could not convert "+nvb+" to native value ");
                                      }
                                  }
                              }
                              // The last binding's OID becomes the start of the next GETBULK.
                              if (i+1 == response.size()) {
                                  vb.setOid(nvb.getOid());
                              }
                          }
                          // Rebuilds the request with the same binding object, now advanced.
                          VariableBinding[] vbs = new VariableBinding[1];
                          vbs[0] = vb;
                          pdu.clear();
                          pdu.addAll(vbs);
                      }
                      else {
                          break;
                      }
                    }
                }
                else { // no search expr. but OID instead
                    // Gives the PDU a new request ID from the session before the single GET.
                    pdu.setRequestID(new Integer32(session.getNextRequestID()));
                    SnmpLogger.logRequest(pdu, targetInfo.getGenTarget(), false);
                    ResponseEvent e = session.get(pdu, targetInfo.getTarget());
                    PDU response = e.getResponse();
                    snmpLogger.logResponse(e.getPeerAddress(), pdu, e.getResponse(), false);
                    // A missing response is reported as a timeout; it, an empty one or an error
                    // yields an empty OidConstant.
                    if ( (response == null) || (response.size() == 0) ||
                            (response.getErrorStatus() != PDU.noError)) {
                        logger.warn("Unable to retrieve value for "+columnOID+" from target "+
                                    targetInfo.getGenTarget().toString()+": "+
                                    ((response != null) ? response.getErrorStatusText() : "request timed out"));
                        return new OidConstant("");
                    }
                    if (converter == null) {
                        converter = new ValueConverter(response.get(0).
                                                       getVariable().getClass());
                        converter.setDisplayHint(displayHint);
                    }

                    // Only the first binding of the response is used.
                    Object value = converter.toNative(response.get(0).
                            getVariable());
                    // A value that cannot be converted falls through to the warning below and an
                    // empty OidConstant.
                    if (value != null) {
                        if (returnOidValue) {
                            return new OidConstant(value.toString());
                        }
                        else {
                            return new StringConstant(value.toString());
                        }
                    }
                }
                // Reached when the walk ends with too few matches, for example occurrenceToReturn
                // 3 with only 2 matching rows, or when the GET value could not be converted.
                logger.warn("No index found for column '" +
                             columnOID.toString() + "' of target '" +
                             targetInfo.getGenTarget().toString()+"matches needed "+occurrenceToReturn+" but found "+occurance);
                return new OidConstant("");
            }
            else {
                return new OidConstant(cacheIndexValue);
            }
        }
        catch (Exception ex) {
            ex.printStackTrace();
            logger. fatal("Unhandled exception while determing index or value for target '"+
                         targetInfo.getGenTarget().toString()+"': "+ex.getMessage());

            return new StringConstant("");
        }
    }

    /**
     * Strips any index suffix via getSplittedObjectID (a failure keeps the full OID) and looks up
     * the MIB object; for an object type it builds a converter from the effective syntax, with
     * displayHint overriding the syntax hint, and otherwise returns null.
     */
    private ValueConverter createConverter(OID oid) {
        ObjectID objectID = new ObjectID(oid.toString());
        try {
            Pair p = repository.getSplittedObjectID(objectID);
            objectID = (ObjectID) p.first;
        }
        catch (Exception ex) {
        }
        MIBObject object = repository.getObject(objectID);
        ValueConverter converter = null;
        if (object != null && object instanceof MIBObjectType) {
            MIBTextualConvention tc = null;
            tc = repository.getEffectiveSyntax(((MIBObjectType)object).getSyntax());
            String hint = tc.getDisplayHint();
            if (displayHint != null) {
                hint = displayHint;
            }
            converter = new ValueConverter((MIBObjectType) object, tc.getSyntax(), hint);
        }
        return converter;
    }

    /**
     * Sets the OID.
     *
     * @param oid String
     */
    public void setOid(String oid) {
        this.oid = oid;
    }

    /**
     * Returns the OID.
     *
     * @return String
     */
    public String getOid() {
        return oid;
    }

    /**
     * Sets the searchExpression.
     *
     * @param searchExpression String
     */
    public void setSearchExpression(String searchExpression) {
        // Stores the text read by getSearchExpression and passed on by clone; evaluate keeps using
        // the pattern compiled in the constructor.
        this.searchExpression = searchExpression;
    }

    /**
     * Returns the searchExpression.
     *
     * @return String
     */
    public String getSearchExpression() {
        return searchExpression;
    }

    /**
     * Returns the cacheIndexValue.
     *
     * @return String
     */
    public String getCacheIndexValue() {
        return cacheIndexValue;
    }

    /**
     * Sets the cacheIndexValue.
     *
     * @param cacheIndexValue String
     */
    public void setCacheIndexValue(String cacheIndexValue) {
        // A non-null value makes evaluate return it without querying; null makes the next evaluate
        // search again.
        this.cacheIndexValue = cacheIndexValue;
    }

    /**
     * Sets the returnOidValue.
     *
     * @param returnOidValue boolean
     */
    public void setOidValue(boolean returnOidValue) {
        // Only changes the constant type returned by the GET mode.
        this.returnOidValue = returnOidValue;
    }

    /**
     * Returns the returnOidValue.
     *
     * @return boolean
     */
    public boolean isOidValue() {
        return returnOidValue;
    }

}
