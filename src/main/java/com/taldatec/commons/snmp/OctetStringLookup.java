package com.taldatec.commons.snmp;

import com.taldatec.snmp.GenTarget;

import java.util.function.BiFunction;

import org.snmp4j.Snmp;
import org.snmp4j.smi.OID;
import org.snmp4j.smi.OctetString;
import org.snmp4j.smi.VariableBinding;

/**
 * Offers octet string values (e.g. security names) read from a table of the target's agent.
 */
public class OctetStringLookup extends VariableLookup<OctetString> {

  public OctetStringLookup(Snmp snmp, GenTarget target, OID[] columns,
                           BiFunction<OID, VariableBinding[], OctetString> mapper, int maxRows) {
    super(snmp, target, columns, mapper, maxRows);
  }
}
