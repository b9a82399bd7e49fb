/*
 * Computes a formula value by walking one SNMP table column on a target with GETBULK requests,
 * either summing its numeric values or counting its rows. With a select column and regular
 * expression, both columns are walked side by side and a row counts only if its select value,
 * turned into text through the MIB syntax or a display hint, matches. evaluate drives the walk,
 * using resolveOid and createConverter for setup, isIncreasing to stop on out-of-order replies,
 * and the inner ResponseWaiter to block until each asynchronous reply arrives. The first result is
 * cached, so later calls return it without contacting the target.
 */
package com.taldatec.common.formula;

import com.taldatec.explorer.log.SnmpLogger;
import com.taldatec.mib.MIBObject;
import com.taldatec.mib.MIBObjectType;
import com.taldatec.mib.MIBRepository;
import com.taldatec.mib.MIBTextualConvention;
import com.taldatec.mib.ObjectID;
import com.taldatec.mib.ObjectIDFormatException;
import com.taldatec.snmp.TargetInformation;
import com.taldatec.snmp.ValueConverter;
import com.taldatec.util.Regex;
import com.klg.jclass.util.formulae.Expression;
import com.klg.jclass.util.formulae.MathScalar;
import com.klg.jclass.util.formulae.MathValue;
import com.klg.jclass.util.formulae.Result;
import com.objectspace.jgl.Pair;

import java.io.IOException;

import org.snmp4j.PDU;
import org.snmp4j.Snmp;
import org.snmp4j.event.ResponseEvent;
import org.snmp4j.event.ResponseListener;
import org.snmp4j.log.LogAdapter;
import org.snmp4j.log.LogFactory;
import org.snmp4j.smi.Address;
import org.snmp4j.smi.OID;
import org.snmp4j.smi.VariableBinding;

public class SumWhen implements Expression {
    private static LogAdapter logger = LogFactory.getLogger("Monitor.Expression");

    private SnmpLogger snmpLogger;
    private MIBRepository repository;
    private TargetInformation targetInfo;
    private String          oid;
    /**
     * Set at the end of the first evaluate call; once non-null, evaluate returns it and sends
     * nothing.
     */
    private MathValue cachedResult = null;
    /**
     * When true the result is the number of counted rows instead of the sum of their values.
     */
    private boolean  countOnly     = false;
    /**
     * Optional second column whose values filter the rows; when set, each request carries two
     * bindings.
     */
    private String   selectOid     = null;
    /**
     * Pattern text for filtering; it is compiled into regex in the constructor, and regex stays
     * null when this is null.
     */
    private String   expression    = null;
    /**
     * Display hint that, when non-null, overrides the hint taken from the MIB when converting
     * select values.
     */
    private String   displayHint   = null;
    private Regex    regex;


    /**
     * Compiles the expression once so every evaluate reuses the same pattern.
     */
    public SumWhen(MIBRepository rep,
                   TargetInformation targetInformation,
                   String oid,
                   boolean countOnly,
                   String selectOid,
                   String expression,
                   String displayHint) throws java.text.ParseException {
        super();
        repository = rep;
        this.targetInfo = targetInformation;
        this.oid = oid;
        this.countOnly = countOnly;
        this.selectOid = selectOid;
        this.expression = expression;
        this.displayHint = displayHint;
        snmpLogger = new SnmpLogger(rep);
        if (expression != null) {
            regex = new Regex();
            regex.compile(expression);
        }
    }

    /**
     * Rebuilds from the same settings, so the copy starts without a cached result; null is
     * returned if recompiling the expression fails.
     */
    public Object clone() {
        try {
            return new SumWhen(repository, targetInfo, oid, countOnly,
                               selectOid, expression, displayHint);
        }
        catch (java.text.ParseException ex) {
            return null;
        }

    }
    /**
     * Maps a name or numeric OID through the repository, giving null when it is unknown so
     * evaluate can log and return 0.
     */
    private OID resolveOid(String obj) {
        ObjectID objectID = repository.resolveOID(new ObjectID(obj));

        return objectID == null ? null : new OID(objectID.toString());
    }

    /**
     * Strips any index suffix via getSplittedObjectID (a failure keeps the full OID) and looks up
     * the MIB object. For an object type it builds a converter from the effective syntax, with
     * this instance's displayHint taking precedence over the syntax hint; for anything else it
     * returns null and evaluate later builds a converter from the value's SNMP class.
     */
    private ValueConverter createConverter(OID oid) {
        ObjectID objectID = new ObjectID(oid.toString());
        try {
            Pair p = repository.getSplittedObjectID(objectID);
            objectID = (ObjectID) p.first;
        }
        catch (Exception ex) {
            // ignore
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

    public Result evaluate() {
      if (cachedResult != null) {
          return cachedResult;
      }
      Snmp session = targetInfo.getSession();
      PDU pdu = targetInfo.getGenTarget().makePDU();
      // Sets the target from the generic target before sending, since ResponseWaiter sends to
      // targetInfo.getTarget().
      targetInfo.setTarget(targetInfo.getGenTarget().getTarget());

      // resolve the initial column oid
      VariableBinding columnVB = new VariableBinding();
      VariableBinding columnSelect = new VariableBinding();
      // An unknown column name yields 0 instead of an exception; the same holds for the select
      // column below.
      OID columnOID = resolveOid(oid);
      OID columnSelectOID = null;
      if (columnOID == null) {
          logger.fatal("Unknown object name: '"+oid);
          return new MathScalar(Integer.valueOf(0));
      }
      columnVB.setOid(columnOID);
      pdu.add(columnVB);
      ValueConverter converter = null;
      if (selectOid != null) {
          columnSelectOID = resolveOid(selectOid);
          if (columnSelectOID == null) {
              logger.fatal("Unknown object name: '"+selectOid);
              return new MathScalar(Integer.valueOf(0));
          }
          columnSelect.setOid(columnSelectOID);
          pdu.add(columnSelect);
          converter = createConverter(columnSelectOID);
      }
      // walk
      long aggregate = 0;
      int count      = 0;
      // Each GETBULK repetition returns one binding per requested column, so with a select column
      // the bindings arrive as value/select pairs and the loop steps by 2.
      int vbIncrement = (selectOid == null) ? 1 : 2;
      main_loop:
      while (count < 32767) {
          pdu.setMaxRepetitions(targetInfo.getMaxRepetitions());
          ResponseWaiter waiter = new ResponseWaiter(session, pdu, targetInfo);
          PDU response = waiter.sendAndWait();
          // A false result from logging the response ends the walk, and whatever was collected so
          // far becomes the result.
          if (!snmpLogger.logResponse(waiter.getPeerAddress(), pdu, response, false)) {
              break;
          }
          // The condition only admits complete groups: with step 2 and 5 bindings, i takes 0 and 2
          // and the lone last binding is ignored.
          for (int i=0; i + (vbIncrement -1) < response.size(); i+=vbIncrement) {
              boolean doIt = true;
              VariableBinding vb = response.get(i);
              VariableBinding vbEval = null;
              // The column ends when a binding is an exception, falls outside the column prefix,
              // or repeats the OID just requested, meaning the walk made no progress.
              if ((vb.isException()) ||
                  (vb.getOid().leftMostCompare(columnOID.size(), columnOID) != 0) ||
                  (vb.getOid().equals(columnVB.getOid()))) {
                  break main_loop;
              }
              if (vbIncrement == 2) {
              vbEval = response.get(i+1);
              if ((vbEval.isException()) ||
                  (vbEval.getOid().leftMostCompare(columnSelectOID.size(), columnSelectOID) != 0) ||
                  (vbEval.getOid().equals(columnSelect.getOid()))) {
                  break main_loop;
              }
              }
              /**
               * Check whether the lexicographic ordering is set correctly
               */
              if (i>0) {
                // Each column is compared with its own previous binding: i-2 for the value column
                // and i-1 for the select column, which is the previous pair's select binding.
                if (!isIncreasing(response.get(i-vbIncrement).getOid(), vb.getOid()) ||
                    ((vbIncrement == 2) && !isIncreasing(response.get(i-(vbIncrement-1)).getOid(),
                                                         vbEval.getOid()))) {
                    break main_loop;
                }
              }


              // A select value that cannot be converted or does not match the pattern skips the
              // row but the walk continues.
              if (vbIncrement == 2) {
                  if (converter == null) {
                      converter = new ValueConverter(vbEval.getVariable().getClass());
                      converter.setDisplayHint(displayHint);
                  }
                  Object result = converter.toNative(vbEval.getVariable());
                  if ((result == null) || (!regex.match(result.toString()))) {
                      if (result == null) {
                          logger.warn("Failed to convert value '"+vbEval.getVariable()+
                                      "' to native representation");
                      }
                      doIt = false;
                  }
              }
              if (doIt) {
                  if (!countOnly) {
                      // Values are converted by their own SNMP class; a non-numeric value ends the
                      // walk, and the partial sum is still cached.
                      ValueConverter valueConverter = new ValueConverter(vb.getVariable().getClass());
                      Object result = valueConverter.toNative(vb.getVariable());
                      if (result instanceof Number) {
                        aggregate += ((Number)result).longValue();
                      }
                      else {
                          logger.fatal("Cannot convert value "+vb.getVariable().toString()+
                                       " from target '"+targetInfo.getGenTarget().toString()+
                                       "' to a number");
                          break main_loop;
                      }
                  }
                count++;
              }
              // On the last complete group of this response, its OIDs become the starting points
              // of the next GETBULK.
              if (i+vbIncrement >= response.size()) {
                  columnVB.setOid(vb.getOid());
                  if (vbIncrement == 2) {
                      columnSelect.setOid(vbEval.getOid());
                  }
              }
          }
          // The next request reuses the same binding objects whose OIDs were just advanced.
          VariableBinding[] vbs = new VariableBinding[vbIncrement];
          vbs[0] = columnVB;
          if (vbIncrement == 2) {
              vbs[1] = columnSelect;
          }
          pdu.clear();
          pdu.addAll(vbs);
      }
      // Counts are cached as an Integer, sums as a Long.
      if (countOnly) {
          cachedResult = new MathScalar(Integer.valueOf(count));
      }
      else {
          cachedResult = new MathScalar(Long.valueOf(aggregate));
      }
      return cachedResult;
    }

    /**
     * True only when prevOID is strictly less than currentOID in ObjectID ordering; otherwise, or
     * when either cannot be parsed, it logs and returns false.
     */
    private boolean isIncreasing(OID prevOID, OID currentOID) {
        ObjectID nextO = new ObjectID(currentOID.toString());
        ObjectID prevO = new ObjectID(prevOID.toString());
        try {
            if (!prevO.isLessThan(nextO)) {
                logger.fatal("Target '" + targetInfo.getGenTarget().toString() +
                             "' does not implement lexicographic ordering correctly: " +
                             nextO + " is not greater than " + prevO);
                return false;
            }
            return true;
        }
        catch (ObjectIDFormatException ex) {
            logger.fatal("Internal OID formatting error: " + ex.getMessage());
        }
        return false;
    }

    /**
     * Turns the asynchronous send into a blocking call. sendAndWait holds this monitor while
     * sending and waiting, and onResponse needs the same monitor, so the reply can only be stored
     * after wait releases it and the notification cannot be missed.
     */
    final class ResponseWaiter implements ResponseListener {
        private PDU request;
        private PDU response = null;
        private TargetInformation target;
        private Snmp snmp;
        private Address peerAddress;

        public ResponseWaiter(Snmp snmp, PDU request, TargetInformation target) {
          this.request = request;
          this.target = target;
          this.snmp = snmp;
        }

        public final synchronized PDU sendAndWait() {
            try {
                // Forces the shared request PDU to GETBULK before each send.
                request.setType(PDU.GETBULK);
                snmp.send(request, target.getTarget(), null, this);
                SnmpLogger.logRequest(request, target.getGenTarget());
                try {
                  // Waits with no time limit until onResponse calls notifyAll, then returns
                  // whatever response it stored.
                  this.wait();
                  return response;
                }
                catch (InterruptedException ex) {}
            }
            catch (IOException ex1) {
                logger.error("Could not send request: "+ex1.getMessage());
            }
            return null;
        }

        public final Address getPeerAddress() {
            return peerAddress;
        }

        public final synchronized void onResponse(ResponseEvent event) {
            // Cancels the request for this listener before storing the reply and the sender's
            // address for getPeerAddress.
            snmp.cancel(event.getRequest(), this);
            response = event.getResponse();
            peerAddress = event.getPeerAddress();
            this.notifyAll();
        }

    }

    public MIBRepository getRep() {
        return repository;
    }

    public TargetInformation getTargetInformation() {
        return targetInfo;
    }

    public String getOid() {
        return oid;
    }
}
