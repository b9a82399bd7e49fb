package com.taldatec.explorer;

import com.taldatec.explorer.editors.DisplayHintValidator;
import com.taldatec.explorer.editors.IpAddressField;
import com.taldatec.explorer.editors.ObjectIDField;
import com.taldatec.explorer.editors.ObjectIDValidator;
import com.taldatec.explorer.editors.validator.IpAddressValidator;
import com.taldatec.explorer.snmp.SerializableMIBInstance;
import com.taldatec.mib.MIBEnum;
import com.taldatec.mib.MIBObject;
import com.taldatec.mib.MIBRepository;
import com.taldatec.mib.ObjectID;
import com.taldatec.mib.ObjectIDFormatException;
import com.taldatec.snmp.ValueConverter;
import com.klg.jclass.field.JCComboField;
import com.klg.jclass.field.JCFieldComponent;
import com.klg.jclass.field.JCSpinField;
import com.klg.jclass.field.JCTextField;
import com.klg.jclass.field.validate.JCBigDecimalValidator;
import com.klg.jclass.field.validate.JCIntegerValidator;
import com.klg.jclass.field.validate.JCStringValidator;

import java.io.Serializable;
import java.math.BigDecimal;
import java.math.BigInteger;
import java.text.ParseException;
import java.util.Locale;
import java.util.Vector;

import javax.swing.DefaultComboBoxModel;

import org.snmp4j.smi.OID;
import org.snmp4j.smi.SMIConstants;
import org.snmp4j.smi.Variable;
import org.snmp4j.smi.VariableBinding;

/**
 * An <code>MIBInstance</code> is an <code>VariableBinding</code> with an
 * associated object class.
 */
public class MIBInstance implements Serializable
{
    static final long serialVersionUID = -1138317276382504751L;

    private VariableBinding binding = null;
    /**
     * Being transient, a pending new value is not part of the serialized form.
     */
    transient private Variable newVariable;
    private MIBObject objectClass = null;
    private ValueConverter valueConverter = null;

    /**
     * Create a new object instance
     *
     * @param binding The binding for this object.
     * @param objClass The associated object class.
     * @param vc The value converter for this object.
     */
    public MIBInstance(VariableBinding binding, MIBObject objClass, ValueConverter vc) throws ParseException
    {
        this(binding, objClass);
        valueConverter = vc;
    }


    /**
     * Create a new object instance
     *
     * @param binding The binding for this object.
     * @param objClass The associated object class.
     */
    public MIBInstance(VariableBinding binding, MIBObject objClass)
    {
        this(binding);
        this.objectClass = objClass;
    }

    /**
     * Create a new object instance without its object class.
     *
     * @param binding The binding for this object.
     */
    public MIBInstance(VariableBinding binding)
    {
        this.binding = binding;
    }

    /**
     * Equality and hash use only the OID. Two instances with the same OID but different values or
     * object classes are therefore equal.
     */
    @Override
    public int hashCode() {
        return binding.getOid().hashCode();
    }

    @Override
    public boolean equals(Object o) {
        if (o instanceof MIBInstance) {
            return binding.getOid().equals(((MIBInstance)o).getOid());
        }
        return false;
    }

    /**
     * Get the object id of that object.
     *
     * @return OID
     */
    public OID getOid()
    {
        return binding.getOid();
    }

    /**
     * Set the object id for this object.
     *
     * @param newOid The new Object Id.
     */
    public void setOid( OID newOid )
    {
        binding.setOid( newOid );
    }

    /**
     * Get the new Value of that object (used only
     * for SNMP updates of objects.
     *
     * @return the <code>Variable</code>.
     */
    public Variable getNewValue()
    {
        return newVariable;
    }

    /**
     * Get the value of that object.
     *
     * @return the <code>Variable</code>.
     */
    public Variable getValue()
    {
        return binding.getVariable();
    }

    /**
     * Set the objectClass for this object.
     * The objectClass contains additional information
     * like a description from the MIB.
     *
     * @param newClass The new Object Class.
     */
    public void setObjectClass( MIBObject newClass )
    {
        objectClass = newClass;
    }

    /**
     * Get the Object Class for this object
     *
     * @return MIBObject The ObjectClass
     */
    public MIBObject getObjectClass()
    {
        return objectClass;
    }

    /**
     * Return a String with the Value of this object
     *
     * @return String The Value
     */
    @Override
    public String toString() {
        // Without a converter, the variable's own text is used, or an empty string when there is
        // no variable.
        if (valueConverter == null) {
            return (binding.getVariable() != null) ? binding.getVariable().toString() : "";
        }
        Object value = valueConverter.toNative(binding.getVariable());
        if (value == null) {
            return "";
        }
        // Integer values of a syntax with enumerations show the enum label. A number with no
        // matching enum shows as the number.
        if ((value instanceof Integer) && valueConverter.getEffectiveSyntax().hasEnums()) {
            MIBEnum e = valueConverter.getEffectiveSyntax().getEnum(((Integer)value).intValue());
            return (e == null) ? value.toString() : e.toString();
        }
        return value.toString();
    }

    /**
     * Sets the value converter for this instance.
     *
     * @param valueConverter ValueConverter
     */
    public void setValueConverter(ValueConverter valueConverter)
    {
        this.valueConverter = valueConverter;
    }

    /**
     * Gets the associated <code>ValueConverter</code>.
     *
     * @return ValueConverter
     */
    public ValueConverter getValueConverter()
    {
        return valueConverter;
    }

    /**
     * Sets the new variable to be set (used by the API)
     *
     * @param newValue Variable
     */
    public void setNewVariable(Variable  newValue)
    {
        this.newVariable = newValue;
    }


    /**
     * Sets the new variable to be set (used by the API)
     *
     * @param newValue the new value
     * @throws ParseException if the conversion fails.
     */
    public void setNewValue(Object newValue) throws ParseException
    {
        // This requires a value converter. The converted result is only stored here and is not
        // written into the binding.
        this.newVariable = valueConverter.fromNative(newValue);
    }

    /**
     * Gets the value for display in the user interface.
     *
     * @return Object the value to display
     */
    public Object getDisplayValue()
    {
        // ObjectID values are returned as strings. Without a converter, the raw variable is
        // returned.
        if (valueConverter == null) {
            return binding.getVariable();
        }
        Object value = valueConverter.toNative(binding.getVariable());
        if (value instanceof ObjectID) {
            return value.toString();
        }
        return value;
    }

    /**
     * Gets the editor component for this object.
     *
     * @param rep the <code>MIBRepository</code> for resolving MIB objects and additional classes.
     * @param valueConverter ValueConverter
     * @param defaultValue Object
     * @return A JCFieldComponent for attribute with this object as default
     * or for setting initial values, or <code>null</code> if there is no
     * editor for the syntax of the attribute.
     * @param octetDisplayHint a display hint, e.g. "1x:" to use if the attribute does not have a display hint specified,
     *                         but is an octet string. Use <code>null</code> (do not set a display hint) if none shall
     *                         be used.
     */
    public static JCFieldComponent getEditor(MIBRepository rep,
                                             ValueConverter valueConverter,
                                             Object defaultValue, String octetDisplayHint)
    {
        JCFieldComponent ed = null;

        // A text field checked against a display hint is used in two cases: the converter has a
        // hint, or the syntax maps to an octet string and an octetDisplayHint is supplied.
        if ((valueConverter.getDisplayHint() != null) ||
                (ValueConverter.getSnmpSyntax(valueConverter.getSMISyntax()) == SMIConstants.SYNTAX_OCTET_STRING &&
                        octetDisplayHint != null)) {
            ValueConverter vc = valueConverter;
            if (valueConverter.getDisplayHint() == null) {
                // Use octetDisplayHint
                vc = new ValueConverter(valueConverter);
                vc.setDisplayHint(octetDisplayHint);
            }
            JCTextField tf = new JCTextField(String.class,
                                             new DisplayHintValidator(vc, defaultValue));
            if (defaultValue != null) {
                tf.setValue(defaultValue);
            }
            else {
                tf.setValue("");
            }
            ed = tf;
        }
        else {
            switch (valueConverter.getSMISyntax()) {
                case 0:
                case 8:
                {
                    // The combo holds the enum numbers as Integers, with labels taken from the
                    // enums, and each enum value is narrowed to int. Without a default, the first
                    // enum is selected, which assumes there is at least one enum.
                    if (valueConverter.getEffectiveSyntax().hasEnums()) {
                        Vector enums = valueConverter.getEffectiveSyntax().getEnumsVector();
                        String[] strEnums = new String[enums.size()];
                        Integer[] intEnums = new Integer[enums.size()];
                        for (int i=0; i<enums.size(); i++) {
                            strEnums[i] = enums.elementAt(i).toString();
                            intEnums[i] = new Integer((int)((MIBEnum)enums.elementAt(i)).getLongValue());
                        }
                        DefaultComboBoxModel model = new DefaultComboBoxModel(intEnums);

                        JCIntegerValidator iv = new JCIntegerValidator(Locale.getDefault(),
                                                                       Integer.valueOf(Integer.MIN_VALUE),
                                                                       Integer.valueOf(Integer.MAX_VALUE),
                                                                       model, true, strEnums,
                                                                       Integer.valueOf(1),
                                                                       null, false, false,
                                                                       false, Locale.getDefault(), defaultValue);
                        JCComboField cf = new JCComboField(Integer.class, iv);
                        if (defaultValue != null) {
                            cf.setValue(defaultValue);
                        }
                        else {
                            cf.setValue(intEnums[0]);
                        }
                        ed = cf;

                    }
                    else {
                        // Plain integers get a spin field over the full int range in steps of 1,
                        // defaulting to 0.
                        JCIntegerValidator iv = new JCIntegerValidator(Locale.getDefault(),
                                                Integer.valueOf(Integer.MIN_VALUE), Integer.valueOf(Integer.MAX_VALUE),
                                                null, false, null, Integer.valueOf(1), "### ### ### ###;-### ### ### ###",
                                                false, false, false, Locale.getDefault(), defaultValue);

                        JCSpinField dt = new JCSpinField(Integer.class, iv);
                        if (defaultValue != null) {
                            dt.setValue(defaultValue);
                        }
                        else {
                            dt.setValue(Integer.valueOf(0));
                        }
                        ed = dt;
                    }
                    break;
                }
                case 1:
                case 10:
                case 12:
                {
                    // Only hex digits, spaces and colons can be typed. The field is empty when no
                    // default is given.
                    JCStringValidator sv = new JCStringValidator(Locale.getDefault(),
                                                                 null,
                                                                 0, null, null, false,
                                                                 "abcdefABCDEF0123456789 :", "", false,
                                                                 defaultValue);

                    JCTextField tf = new JCTextField(String.class, sv);
                    if (defaultValue != null) {
                        tf.setValue(defaultValue);
                    }
                    else {
                        tf.setValue("");
                    }
                    ed = tf;

                    break;
                }
                case 2:
                {
                    // The field and the validator both receive the repository so object names can
                    // be resolved.
                    ObjectIDField tf = new ObjectIDField(rep);
                    ObjectIDValidator tv = new ObjectIDValidator(rep, defaultValue);
                    tf.setValidator(tv);
                    if (defaultValue != null) {
                        tf.setValue(defaultValue);
                    }
                    else {
                        tf.setValue("");
                    }
                    ed = tf;
                    break;
                }
                case 3:
                case 4:
                case 5:
                case 7:
                case 11:
                case 13: {
                    // This spin field works on Long values from 0 in steps of 1, defaulting to 0.
                    JCIntegerValidator iv = new JCIntegerValidator(Locale.getDefault(),
                                                Long.valueOf(0L), Long.valueOf(0xFFFFFFFFL), null, false,
                                                      null, Long.valueOf(1L), "### ### ### ###", false,
                                                      false, false, Locale.getDefault(), defaultValue);

                    JCSpinField dt = new JCSpinField(Long.class, iv);
                    if (defaultValue != null) {
                        dt.setValue(defaultValue);
                    }
                    else {
                        dt.setValue(Long.valueOf(0L));
                    }
                    ed = dt;
                    break;
                }

                case 6:
                    byte[] bd = new byte[] { -1, -1, -1, -1, -1, -1, -1, -1};
                    // This spin field works on BigDecimal values from 0 in steps of 1, defaulting
                    // to 0.
                    JCBigDecimalValidator lv =
                            new JCBigDecimalValidator(Locale.getDefault(),
                                                      new BigInteger("0", 10), new BigInteger(1, bd),
                                                      Long.valueOf(1L), "### ### ### ### ###",
                                                      false, false, false,
                                                      null, defaultValue);
                    JCSpinField dt = new JCSpinField(BigDecimal.class, lv);
                    if (defaultValue != null) {
                        dt.setValue(defaultValue);
                    }
                    else {
                        dt.setValue(new BigDecimal("0"));
                    }
                    ed = dt;
                    break;
                case 9 :{
                    IpAddressValidator iv = new IpAddressValidator();
                    IpAddressField ipf =
                            new IpAddressField();
                    ipf.setValidator(iv);

                    if (defaultValue != null) {
                        ipf.setValue(defaultValue);
                    }
                    else {
                        ipf.setValue("0.0.0.0");
                    }
                    ed = ipf;
                }
                break;
            }
        }
        // Syntaxes not listed leave ed null, and null is what the caller receives. Text fields are
        // given 20 columns.
        if (ed instanceof JCTextField) {
            ((JCTextField)ed).setColumns(20);
        }
        return ed;
    }

    /**
     * Returns a bean that can be serialized for longterm object serialization.
     * The Objectclass is not serialized for that bean.
     *
     * @return SerializableMIBInstance
     */
    public SerializableMIBInstance getLongTermSerializable()
    {
        // Without a converter, one is derived from the variable's class, so the variable must not
        // be null then. The object class is not stored.
        ValueConverter converter = this.valueConverter;
        if (converter == null) {
            converter = new ValueConverter(binding.getVariable().getClass());
        }
        return new SerializableMIBInstance(
                converter,
                new ObjectID(binding.getOid().getValue()),
                (Serializable)converter.toNative(binding.getVariable()));
    }

    /**
     * Creates an MIBInstance from a variable binding.
     *
     * @param vb VariableBinding
     * @return MIBInstance with the object class of its value converter.
     */
    public static MIBInstance createFrom(VariableBinding vb)
    {
        // With no variable, the instance gets neither a converter nor an object class. A
        // ParseException yields null.
        ValueConverter vc = null;
        if (vb.getVariable() != null) {
            vc = new ValueConverter(vb.getVariable().getClass());
        }
        if (vc != null) {
            try {
                return new MIBInstance(vb, vc.getObjectType(), vc);
            }
            catch (ParseException ex) {
                return null;
            }
        }
        return new MIBInstance(vb);
    }

    /**
     * Creates an MIBInstance from its configration serializable.
     *
     * @param instance SerializableMIBInstance
     * @return MIBInstance with the object class of its value converter.
     */
    public static MIBInstance createFrom(SerializableMIBInstance instance)
    {
        ValueConverter converter = instance.getValueConverter();
        Variable var = converter.fromNative(instance.getValue());
        OID oid = null;
        // If the stored ID cannot be turned into an int array, the binding's OID stays null. A
        // variable is set only when the conversion produces one.
        try {
            oid = new OID(instance.getOid().asIntArray());
        }
        catch (ObjectIDFormatException ex) {
        }
        VariableBinding vb = new VariableBinding();
        if (var != null) {
            vb.setVariable(var);
        }
        vb.setOid(oid);
        try {
            return new MIBInstance(vb, converter.getObjectType(), converter);
        }
        catch (ParseException ex) {
            return null;
        }
    }

}
