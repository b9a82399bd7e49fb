package com.taldatec.explorer.script;

import com.taldatec.explorer.IndexConverter;
import com.taldatec.explorer.MultiVariablePanel;
import com.taldatec.explorer.script.external.PDU;
import com.taldatec.explorer.script.external.VariableBinding;
import com.taldatec.mib.IndexStruct;
import com.taldatec.mib.MIBObjectType;
import com.taldatec.mib.MIBRepository;
import com.taldatec.mib.MIBTextualConvention;
import com.taldatec.mib.ObjectID;
import com.taldatec.smi.IObjectID;
import com.taldatec.snmp.ValueConverter;
import com.klg.jclass.table.data.JCEditableVectorDataSource;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.Enumeration;
import java.util.Vector;

import org.snmp4j.log.LogAdapter;
import org.snmp4j.log.LogFactory;
import org.snmp4j.smi.Null;
import org.snmp4j.smi.OID;
import org.snmp4j.smi.OctetString;
import org.snmp4j.smi.Variable;

/**
 *  Class PduBean encapsulates a PDU for exporting in a PDU file
 *  and for usage within scripts.
 */
public class PduBean implements PDU, Serializable {
  private org.snmp4j.PDU pdu;
  private ValueConverter[] converters;
  private MIBRepository mibRepository;

  private static LogAdapter pduLogger = LogFactory.getLogger("Script.Snmp.PDU");
  private static LogAdapter variableBindingLogger =

      LogFactory.getLogger("Script.Snmp.VariableBinding");


  /**
   * The converters array runs parallel to the PDU: converters[i] formats and parses the value of
   * pdu.get(i). Every method that adds a binding must also extend this array.
   */
  public PduBean(MIBRepository rep, org.snmp4j.PDU pdu, ValueConverter[] converters) {
    this.pdu = pdu;
    this.converters = converters;
    mibRepository = rep;
  }

  final org.snmp4j.PDU getPdu() {
    return pdu;
  }


  final ValueConverter[] getConverters() {
    return converters;
  }

  /**
   * Allows external sources (for example Velocity scripts) to access all SNMP variable objects in the PDU.
   *
   * @return
   *       a Vector with VariableBinding objects. Each object in the vector is an instance of
   * <CODE>
   * PduBean.Value
   * </CODE>
   * .
   * @see VariableBinding
   */
  public Vector getVariables() {
    // Each Value holds only an index into the PDU, so it always reads and writes the current
    // binding at that position, never a snapshot.
    Vector vector = new Vector(pdu.size() + 1);
    for (int i = 0; i < pdu.size(); i++) {
      Value v = new Value(i);
      vector.add(v);
    }
    return vector;
  }

  public VariableBinding getVariableByOid(String oid) {
    // Compares the numeric dotted string exactly, and returns the first binding that matches.
    // Returns null when none matches.
    org.snmp4j.smi.VariableBinding[] vars = pdu.toArray();
    for (int i = 0; i < vars.length; i++) {
      if (vars[i].getOid().toString().equals(oid)) {
        return new Value(i);
      }
    }
    return null;
  }

  public VariableBinding appendVariable(String oid) {
    Value value = null;
    MIBObjectType ot;
    MIBTextualConvention tc;
    OID o = new OID();
    try {
      // The OID is resolved through the MIB first, so an object name can be given instead of a
      // dotted number.
      ObjectID oi = mibRepository.resolveOID(new ObjectID(oid));
      o.setValue(oi.toString());
      if ((ot = mibRepository.getObjectType(oi)) != null) {
        tc = mibRepository.getEffectiveSyntax(ot.getSyntax());
        ValueConverter vc = new ValueConverter(ot, tc.getSyntax(), tc.getDisplayHint());
        // The converter is appended before the binding, so converters and bindings end up at the
        // same position.
        converters = addConverter(converters, vc);
        org.snmp4j.smi.VariableBinding vb = new org.snmp4j.smi.VariableBinding();
        vb.setOid(o);
        Variable v = ValueConverter.getDefaultValue(mibRepository, ot, tc.getSyntax());
        // When the MIB gives no default value, the binding keeps the variable it was created with.
        if (v != null) {
          vb.setVariable(v);
        }
        pdu.add(vb);
        // The returned Value points at the binding just added, which is the last one. The method
        // returns null when the object type is unknown or resolution fails.
        value = new Value(pdu.size() - 1);
      } else {
        pduLogger.error("Could not append variable because '" + oid +
                        "' is not a known OBJECT-TYPE definition");
      }
    }
    catch (Exception ex) {
      ex.printStackTrace();
      pduLogger.error("Cannot resolve OID '" + oid + "'");
    }

    return value;
  }

  public boolean saveToFile(String fileName) {
    try {
      // The extension is added only when the name has no dot anywhere, including in directory
      // parts. For example, "dir.x/file" is kept as it is.
      if (fileName.indexOf('.') < 0) {
        fileName += ".pdu";
      }
      File file = new File(fileName);
      FileOutputStream fos = null;
      try {
        fos = new FileOutputStream(file);
      }
      catch (FileNotFoundException fnfe) {
        pduLogger.error("Could not save PDU to file: " + fnfe.getMessage());
        return false;
      }
      ObjectOutputStream oos = null;
      try {
        oos = new ObjectOutputStream(fos);
      }
      catch (IOException ioe) {
        pduLogger.error("Could not save PDU to file: " + ioe.getMessage());
        try {
          fos.close();
        }
        catch (IOException ioe2) {
          pduLogger.warn("Could not close PDU file: " + ioe2.getMessage());
        }
        return false;
      }
      try {
        // What gets written is a table data source, not the SNMP4J PDU itself.
        oos.writeObject(createDataSource());
        oos.flush();
        oos.close();
      }
      catch (IOException ioex) {
        pduLogger.error("Could not write PDU to file: " + ioex.getMessage());
        try {
          oos.close();
        }
        catch (IOException ioe2) {
          pduLogger.warn("Could not close PDU file: " + ioe2.getMessage());
        }
        return false;
      }
    }
    catch (Exception ex) {
      ex.printStackTrace();
      return false;
    }
    return true;
  }

  private JCEditableVectorDataSource createDataSource() {
    JCEditableVectorDataSource dataSource = new JCEditableVectorDataSource();
    // column info
    dataSource.setNumColumns(MultiVariablePanel.TITLES.length);
    dataSource.setNumRows(0);
    dataSource.setColumnLabels(MultiVariablePanel.TITLES);

    // Adds the row labelled 0 with no data, so the binding at position i gets row label i + 1.
    dataSource.addRow(Integer.MAX_VALUE, 0, null);

    Vector newRow;
    int i = 0;
    // Each row holds four cells in this order: OID, SMI syntax, native value and converter.
    for (i = 0; i < pdu.size(); i++) {
      newRow = new Vector(MultiVariablePanel.TITLES.length);
      ObjectID o = new ObjectID(pdu.get(i).getOid().getValue());
      newRow.add(o);
      ValueConverter vc;
      // Without converters, a converter is built from the MIB object type. If the OID is not a
      // known object, it is built from the variable's own class.
      if (converters == null) {
        MIBObjectType ot = mibRepository.getObjectType(o);
        if (ot != null) {
          MIBTextualConvention tc = mibRepository.getEffectiveSyntax(ot.getSyntax());
          vc = new ValueConverter(ot, tc.getSyntax(), tc.getDisplayHint());
        }
        else {
          vc = new ValueConverter(pdu.get(i).getVariable().getClass());
        }
      }
      else {
        vc = converters[i];
      }

      newRow.add(new Integer(vc.getSMISyntax()));
      newRow.add(vc.toNative(pdu.get(i).getVariable()));
      newRow.add(vc);
      dataSource.addRow(Integer.MAX_VALUE, new Integer(i + 1), newRow);
    }


    return dataSource;
  }

  public void setMaxRepetitions(final int maxRepetitions) {
    pdu.setMaxRepetitions(maxRepetitions);
  }

  public void setNonRepeaters(final int nonRepeaters) {
    pdu.setNonRepeaters(nonRepeaters);
  }

  public void appendNullVariable(String oid) {
    OID o = new OID();
    try {
      ObjectID oi = mibRepository.resolveOID(new ObjectID(oid));
      o.setValue(oi.toString());
      // A Null converter is kept even when the OID names a known object, so the value formats as
      // Null.
      ValueConverter vc = new ValueConverter(Null.class);
      converters = addConverter(converters, vc);
      org.snmp4j.smi.VariableBinding vb = new org.snmp4j.smi.VariableBinding();
      vb.setOid(o);

      vb.setVariable(new Null());
      pdu.add(vb);
    }
    catch (Exception ex) {
      pduLogger.error("Cannot resolve OID '" + oid + "'");
    }
  }

  public PDU getSubPDU(int index, int length) {
    if (index >= pdu.size()) {
      return null;
    }
    // Clamps the length to the bindings that remain. For example, with size 10, index 8 and length
    // 5, the length becomes 2.
    length = Math.min(pdu.size() - index, length);
    if (pduLogger.isDebugEnabled()) {
      pduLogger.debug("Getting sub PDU fromIndex " + index + " with length " + length);
    }
    // A zero or negative length returns null rather than an empty PDU.
    if (length <= 0) {
      return null;
    }
    org.snmp4j.smi.VariableBinding[] subVars = new org.snmp4j.smi.VariableBinding[length];
    org.snmp4j.smi.VariableBinding[] pduVars = pdu.toArray();
    System.arraycopy(pduVars, index, subVars, 0, length);
    // Cloning and then clearing keeps the PDU type and settings of this PDU while replacing its
    // bindings.
    org.snmp4j.PDU subPDU = (org.snmp4j.PDU) pdu.clone();
    subPDU.clear();
    subPDU.addAll(subVars);

    ValueConverter[] subConverters = null;
    // Converters are sliced with the same index and length, so the sub PDU keeps the positions of
    // both arrays aligned.
    if (converters != null) {
      subConverters = new ValueConverter[length];
      System.arraycopy(converters, index, subConverters, 0, length);
    }
    return new PduBean(mibRepository, subPDU, subConverters);
  }

  /**
   * Returns a new array one element longer, or null when the array passed in is null. The array
   * passed in is not modified.
   */
  private ValueConverter[] addConverter(ValueConverter[] oldArray, ValueConverter newValue) {
    if (oldArray == null) {
      return null;
    }
    ValueConverter[] converters = new ValueConverter[oldArray.length + 1];
    System.arraycopy(oldArray, 0, converters, 0, oldArray.length);
    oldArray = converters;
    oldArray[oldArray.length - 1] = newValue;
    return oldArray;
  }

  /**
   * The <code>VariableBinding</code> class is the representation of a variable binding that is
   * available
   * from the PDUs.
   */
  public class Value implements VariableBinding {

    private int index;

    public Value(int index) {
      this.index = index;
    }

    /**
     * Define the object identifier for this <code>VariableBinding</code>. The <code>oid</code>
     * argument
     * must be string represention of a valid OID.
     *
     * @param oid
     *       an SNMP object identifier of the variable binding.
     */
    public void setOid(String oid) {
      try {
        ObjectID oi = mibRepository.resolveOID(new ObjectID(oid));
        // The binding's OID is changed only after resolution succeeds. A failed resolution leaves
        // it unchanged.
        pdu.get(index).setOid(new OID(oi.toString()));
        // look whether we need to update the converter
        MIBObjectType ot;
        MIBTextualConvention tc;
        // When the new OID is not a known object type, the previous converter stays in place.
        if ((ot = mibRepository.getObjectType(oi)) != null) {
          tc = mibRepository.getEffectiveSyntax(ot.getSyntax());
          converters[index] = new ValueConverter(ot, tc.getSyntax(), tc.getDisplayHint());
        }
      }
      catch (Exception ex) {
        variableBindingLogger.error("Error while setting OID: " + ex.getMessage());
      }
    }

    /**
     * Answer the object identifier.
     *
     * @return
     *       an SNMP object identifier.
     */
    public String getOid() {
      return pdu.get(index).getOid().toString();
    }

    /**
     * Define the object's value from its string representation.
     *
     * @param value
     *       a String object representing the new variable value.
     */
    public void setValue(String value) {
      Variable v;
      if (converters == null) {
        // Without converters, the string is parsed as the same variable class the binding already
        // holds, so the value type does not change.
        ValueConverter nvc = new ValueConverter(pdu.get(index).getVariable().getClass());
        v = nvc.fromString(value);
      }
      else {
        v = converters[index].fromString(value);
      }
      // Replaces the binding with a new one that keeps the same OID.
      pdu.set(index, new org.snmp4j.smi.VariableBinding(pdu.get(index).getOid(), v));
    }

    /**
     * Determine the object's value.
     *
     * @return
     *       a String object representing the variable's value.
     */
    public String getValue() {
      // Falls back to the variable's own string form when no converter exists for this position.
      if ((converters == null) || (converters[index] == null)) {
        return pdu.get(index).getVariable().toString();
      }
      return converters[index].toNative(pdu.get(index).getVariable()).toString();
    }

    final org.snmp4j.smi.VariableBinding getBinding() {
      return pdu.get(index);
    }

    final void setBinding(org.snmp4j.smi.VariableBinding vb) {
      pdu.set(index, vb);
    }

    /**
     * Answer the objects index values as a string without the root part of the OID. It is possible that
     * the
     * index part may be empty.
     *
     * @return
     *       the pure index part of the object identifier (whithout the root part).
     */
    public String getIndex() {
      if (getOid() == null) {
        variableBindingLogger.warn("OID not set!");
        return null;
      }
      MIBObjectType ot = mibRepository.getObjectType(new ObjectID(getOid()));
      if (ot == null) {
        variableBindingLogger.warn("OID '" + getOid() + "' not known, cannot determine index");
        return null;
      }
      if (getOid().length() == ot.getPrintableOid().length()) {
        return "";
      }
      return getOid().substring(ot.getPrintableOid().length() + 1);
    }

    /**
     * Define the objects index subidentifiers. Note that all subidentifiers have to be represented as
     * integer
     * values. No support for switching to OctetString or other SMI types within the object identifiers.
     * Note that no validty checking is performed on whether this type is a valid table type (otTabular).
     * Under
     * all circumstances that rootOID and the given <code>index</code> parameter need to represent a
     * valid
     * object identifier. Currently it cannot checked whether the supplied index part didn't change the
     * MIB object type to which this variable binding belongs.
     *
     * @param index
     *       a String representation of the index part (columns) of an SNMP table.
     */
    public void setIndex(String index) {
      MIBObjectType ot = mibRepository.getObjectType(new ObjectID(getOid()));
      if (ot == null) {
        variableBindingLogger.warn("OID '" + getOid() + "' not known, cannot set index");
        return;
      }
      // The index string is appended without any check. Whatever followed the object's OID is
      // replaced.
      setOid(ot.getPrintableOid() + "." + index);
    }

    /**
     * Define the objects index subidentifiers from the given index values.
     *
     * @param indexValues
     *       the values of the table's index objects in their native or string form.
     * @see #getIndexValues()
     */
    public void setIndexValues(Vector indexValues) {
      try {
        MIBObjectType ot = mibRepository.getObjectType(new ObjectID(getOid()));
        if (ot == null) {
          variableBindingLogger.warn("OID '" + getOid() + "' not known, cannot set index");
          return;
        }
        if (!ot.isColumnarObject()) {
          variableBindingLogger.warn("OID '" + getOid() + "' is not a columnar object");
          return;
        }
        MIBObjectType te = mibRepository.getTableEntry((MIBObjectType) mibRepository.getParent(ot));
        if ((te == null) || (!te.hasIndexPart())) {
          variableBindingLogger.warn("OID '" + getOid() + "' is not a columnar object");
          return;
        }
        ValueConverter[] indexValueVC = IndexConverter.getIndexValueConverter(mibRepository, te);
        // Exactly one value is required per index object of the table entry.
        if ((indexValueVC == null) || (indexValueVC.length != indexValues.size())) {
          variableBindingLogger.warn("Invalid index values given for OID '" + getOid() + "'");
          return;
        }
        IndexStruct[] is = te.getIndexPart().getIndexStruct(mibRepository);
        String indexValue = "";
        // Values with a display hint are converted by string and dispatched on the resulting
        // variable type. Values without a hint are dispatched on the index base type.
        for (int i = 0; i < indexValueVC.length; i++) {
          Object o = indexValues.elementAt(i);
          if (indexValueVC[i].getDisplayHint() != null) {
            Variable variable = indexValueVC[i].fromString(o.toString());
            if (variable instanceof OctetString) {
              if (is[i].impliedLength) {
                indexValue += ("." + ObjectID.asOID(((OctetString) variable).getValue()));
              }
              else {
                ObjectID oi = ObjectID.asOID(((OctetString) variable).getValue());
                if (oi.size() > 0) {
                  // A variable-length index is prefixed by its number of subidentifiers. For
                  // example, OID 1.3.6 becomes ".3.1.3.6", and an empty value becomes ".0". With
                  // an implied length, the count is left out.
                  indexValue += "." + oi.size() + "." + oi.toString();
                }
                else {
                  indexValue += ".0";
                }
              }
            }
            else if (variable instanceof OID) {
              if (is[i].impliedLength) {
                if (variable.toString().length() > 0) {
                  indexValue += ("." + variable.toString());
                }
              }
              else {
                OID oi = (OID) variable;
                if (oi.size() > 0) {
                  indexValue += "." + oi.size() + "." + oi.toString();
                }
                else {
                  indexValue += ".0";
                }
              }
            }
            else {
              // Any other type is appended as its string form, so the integer 5 adds ".5".
              indexValue += ("." + o.toString());
            }
          }
          else {
            // base type 1: octet string, 3: object identifier
            if (is[i].baseType == IndexStruct.OCTET_STRING) {
              OctetString var = (OctetString) indexValueVC[i].fromString(o.toString());
              if (is[i].impliedLength) {
                indexValue += ("." + ObjectID.asOID(var.getValue()));
              }
              else {
                ObjectID oi = ObjectID.asOID(var.getValue());
                if (oi.size() > 0) {
                  indexValue += "." + oi.size() + "." + oi.toString();
                }
                else {
                  indexValue += ".0";
                }
              }
            }
            else if (is[i].baseType == IndexStruct.OBJECT_IDENTIFIER) {
              OID oi = (OID) indexValueVC[i].fromNative(o.toString());
              if (is[i].impliedLength) {
                indexValue += ("." + oi.toString());
              }
              else {
                if (oi.size() > 0) {
                  indexValue += "." + oi.size() + "." + oi.toString();
                }
                else {
                  indexValue += ".0";
                }
              }
            }
            else {
              indexValue += ("." + o.toString());
            }
          }
        }
        // An implied-length empty octet string in the last position leaves a trailing dot, and
        // this removes it.
        if (indexValue.lastIndexOf('.') == indexValue.length() - 1) {
          indexValue = indexValue.substring(0, indexValue.length() - 1);
        }
        variableBindingLogger.debug("Set index value to: " + indexValue);
        // With no index values at all, the OID becomes just the object's OID.
        if (indexValue.length() > 0) {
          setOid(ot.getPrintableOid() + indexValue);
        }
        else {
          setOid(ot.getPrintableOid());
        }
      }
      catch (Exception ex) {
        variableBindingLogger.fatal("Internal error while setting index values: " +
                                    ex.getMessage());
      }
    }

    /**
     * Determines the values of the index objects represented by the index part of this OID.
     *
     * @return
     *       a Vector with the native index values, or <code>null</code> if they cannot be determined.
     */
    public Vector getIndexValues() {
      ObjectID[] indexPart = mibRepository.getIndexObjectIDs(new ObjectID(getOid()));
      MIBObjectType ot = mibRepository.getObjectType(new ObjectID(getOid()));
      if (ot == null) {
        variableBindingLogger.warn("OID '" + getOid() + "' not known, cannot set index");
        return null;
      }
      if (!ot.isColumnarObject()) {
        variableBindingLogger.warn("OID '" + getOid() + "' is not a columnar object");
        return null;
      }
      MIBObjectType te = mibRepository.getTableEntry((MIBObjectType) mibRepository.getParent(ot));
      if ((te == null) || (!te.hasIndexPart())) {
        variableBindingLogger.warn("OID '" + getOid() + "' is not a columnar object");
        return null;
      }
      ValueConverter[] indexValueVC = IndexConverter.getIndexValueConverter(mibRepository, te);
      // The number of subidentifier groups decoded from the OID must equal the number of index
      // converters.
      if ((indexValueVC == null) || (indexValueVC.length != indexPart.length)) {
        variableBindingLogger.warn("Invalid (number of) index values given for OID '" + getOid() +
                                   "'");
        return null;
      }
      IndexStruct[] is = te.getIndexPart().getIndexStruct(mibRepository);
      if (is == null) {
        variableBindingLogger.warn("Index of OID '" + getOid() + "' could not be found");
        return null;
      }

      Vector indexValues = new Vector(indexPart.length + 1);
      for (int i = 0; i < indexPart.length; i++) {
        Variable v = IndexConverter.getIndexVariable(is[i], indexPart[i]);
        indexValues.add(indexValueVC[i].toNative(v));

      }
      return indexValues;
    }

    public int getSyntax() {
      return pdu.get(index).getSyntax();
    }

    public IObjectID getObjectID() {
      return new ObjectID(pdu.get(index).getOid().getValue());
    }

    /**
     * Gets the variable in this variable binding.
     *
     * @return
     *       the <code>Variable</code> contained in the <code>VariableBinding</code>
     * @see Variable
     * @see Variable#toString()
     */
    public Variable getVariable() {
      return pdu.get(index).getVariable();
    }
  }

  public class ValueEnumeration implements Enumeration {

    private int index;

    public ValueEnumeration() {
      this.index = 0;
    }

    public boolean hasMoreElements() {
      // The PDU size is checked on every call, so bindings appended during the enumeration are
      // included.
      if (index < pdu.size()) {
        return true;
      }
      return false;
    }

    public Object nextElement() {
      return new Value(index++);
    }
  }
}
