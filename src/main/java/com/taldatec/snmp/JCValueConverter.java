/*
 * Extends ValueConverter so that the same converter can sort values and screen values typed into
 * an editable cell. The three constructors pass their arguments to the superclass.
 * valueChangedBegin first rejects a value by its Java type and by the syntax code in smiSyntax,
 * then also requires that fromNative accept it. A rejection clears the event's valid flag and asks
 * for a beep. compare gives an order over mixed and null values that can be used when sorting.
 */
package com.taldatec.snmp;

import com.taldatec.mib.MIBObjectType;
import com.taldatec.mib.MIBSyntax;
import com.taldatec.mib.ObjectID;
import com.taldatec.snmp.types.ComparableIpAddress;
import com.klg.jclass.cell.validate.JCValidateEvent;
import com.klg.jclass.cell.validate.JCValidateListener;

import java.io.Serializable;
import java.math.BigDecimal;
import java.util.Comparator;

import org.snmp4j.smi.Counter32;
import org.snmp4j.smi.Counter64;
import org.snmp4j.smi.Gauge32;
import org.snmp4j.smi.Integer32;
import org.snmp4j.smi.IpAddress;
import org.snmp4j.smi.OID;
import org.snmp4j.smi.OctetString;
import org.snmp4j.smi.TimeTicks;

public class JCValueConverter extends ValueConverter
    implements JCValidateListener, Comparator, Serializable
{

    public static final long serialVersionUID = -9073989472934609617L;

    public JCValueConverter(ValueConverter other)
    {
        super(other);
    }

    public JCValueConverter(MIBObjectType objectType, MIBSyntax effectiveSyntax, String displayHint)
    {
        super(objectType, effectiveSyntax, displayHint);
    }

    public JCValueConverter(int syntax)
    {
        super(syntax);
    }

    /**
     * Maps an SNMP4J value class to a syntax code by exact class match. Subclasses of the listed
     * classes therefore fall through to 14, like any unlisted class, and Integer32 keeps the
     * starting value 0. The codes 2 for OID and 9 for IpAddress are the ones valueChangedBegin
     * tests smiSyntax against.
     */
    private static int getSmiSyntax(Class snmpClass)
    {
        int type = 0;
        if(snmpClass.equals(Integer32.class))
            type = 0;
        else
        if(snmpClass.equals(Counter32.class))
            type = 3;
        else
        if(snmpClass.equals(Counter64.class))
            type = 6;
        else
        if(snmpClass.equals(OctetString.class))
            type = 1;
        else
        if(snmpClass.equals(OID.class))
            type = 2;
        else
        if(snmpClass.equals(IpAddress.class))
            type = 9;
        else
        if(snmpClass.equals(Gauge32.class))
            type = 4;
        else
        if(snmpClass.equals(TimeTicks.class))
            type = 11;
        else
            type = 14;
        return type;
    }

    /**
     * Orders native values of this converter's syntax: null first, then by their natural order
     * where they have one, else by their text.
     */
    public int compare(Object o1, Object o2)
    {
        // Nulls sort first: (null, x) gives -1, (x, null) gives 1, and two nulls give 0.
        if(o1 == null || o2 == null)
            return (o1 == null) ? ((o2 == null) ? 0 : -1) : 1;
        // Natural order is used only when both values have the same class. Mixed classes fall back
        // to comparing text, so Integer 10 against Long 9 compares "10" with "9" and puts 10
        // first.
        if(o1 instanceof Comparable && o1.getClass().equals(o2.getClass()))
            return ((Comparable)o1).compareTo(o2);
        return o1.toString().compareTo(o2.toString());
    }

    /**
     * No check is made when the state turns invalid or after a change ends; all screening happens
     * in valueChangedBegin.
     */
    public void stateIsInvalid(JCValidateEvent e)
    {
    }

    public void valueChangedEnd(JCValidateEvent e)
    {
    }

    /**
     * Runs before an edit is accepted. Each rejecting branch sets valid to false and beep to true
     * and returns at once, so each later check only sees values that passed the earlier ones.
     */
    public void valueChangedBegin(JCValidateEvent e)
    {
        if(e.getValue() == null)
        {
            e.setValid(false);
            e.setBeep(true);
            return;
        }
        // A value that is already marked invalid when the event arrives is left as it is, with no
        // beep and no further checks.
        if(!e.isValid())
            return;
        if(e.getValue() instanceof Long)
        {
            long l = ((Long)e.getValue()).longValue();
            // Negative Long values are refused: -1 fails, while 0 passes on to the later checks.
            if(l < 0L)
            {
                e.setBeep(true);
                e.setValid(false);
                return;
            }
        }
        if(e.getValue() instanceof BigDecimal)
        {
            BigDecimal bd = (BigDecimal)e.getValue();
            // values must fit into an unsigned 64-bit integer
            if(bd.compareTo(new BigDecimal("18446744073709551616")) >= 0)
            {
                e.setBeep(true);
                e.setValid(false);
                return;
            }
        }
        // Strings get a check keyed on smiSyntax; for syntax codes other than 2, 9 and 12, strings
        // go straight to fromNative.
        if(e.getValue() instanceof String)
        {
            switch(smiSyntax)
            {
            case 2:
            {
                // Object identifier text must parse as a valid ObjectID.
                ObjectID id = new ObjectID(e.getValue().toString());
                if(!id.isValid())
                {
                    e.setBeep(true);
                    e.setValid(false);
                    return;
                }
                break;
            }
            case 9:
            {
                ComparableIpAddress id = new ComparableIpAddress(e.getValue().toString());
                if(!id.isValid())
                {
                    e.setBeep(true);
                    e.setValid(false);
                    return;
                }
                break;
            }
            case 12:
            {
                String s = e.getValue().toString();
                // Text that contains '{' and whose first '}' is its last character is resolved
                // through getBitsEnum of the effective syntax, and a null result rejects it. "{a},
                // {b}" fails this test because its first '}' is not last, and it then fails the
                // bit loop on '{'.
                if(s.indexOf('{') >= 0 && s.indexOf('}') == s.length() - 1)
                {
                    byte v[] = getEffectiveSyntax().getBitsEnum(s);
                    if(v == null)
                    {
                        e.setBeep(true);
                        e.setValid(false);
                        return;
                    }
                    break;
                }
                // Otherwise only '1', '0' and space are allowed, so "1010 0001" passes and "10a"
                // fails. An empty string passes this loop and is left to fromNative.
                for(int i = 0; i < s.length(); i++)
                {
                    char c = s.charAt(i);
                    if(c != '1' && c != '0' && c != ' ')
                    {
                        e.setBeep(true);
                        e.setValid(false);
                        return;
                    }
                }
                break;
            }
            default:
                break;
            }
        }
        // A value that passed every check above is still rejected if fromNative converts it to
        // null; only then is valid set to true.
        Object o = fromNative(e.getValue());
        if(o == null)
        {
            e.setBeep(true);
            e.setValid(false);
            return;
        }
        e.setValid(true);
    }
}
