/*
 * Checks how SNMP4J variables convert to native values and display text and back, for each base
 * syntax. Each converter is built from a MIBSyntax, its enums and a display hint. Most cases go
 * through assertRoundTrip, which asserts all three directions at once. The other tests cover
 * enumeration labels, fractions padded by a hint, and text the syntax cannot hold.
 */
package com.taldatec.snmp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.taldatec.mib.MIBEnum;
import com.taldatec.mib.MIBObjectType;
import com.taldatec.mib.MIBSyntax;

import org.junit.Test;
import org.snmp4j.smi.Counter32;
import org.snmp4j.smi.Counter64;
import org.snmp4j.smi.Gauge32;
import org.snmp4j.smi.Integer32;
import org.snmp4j.smi.IpAddress;
import org.snmp4j.smi.OID;
import org.snmp4j.smi.OctetString;
import org.snmp4j.smi.Opaque;
import org.snmp4j.smi.TimeTicks;
import org.snmp4j.smi.UnsignedInteger32;
import org.snmp4j.smi.Variable;

/**
 * The text a value is shown as (the native value's string) parses back to the same value, for
 * each base syntax.
 */
public class ValueConverterTest {

  /**
   * Wraps the syntax in a MIBObjectType named obj and passes both, with the hint, to the
   * converter; any enums become named values or bit names.
   */
  private static ValueConverter converter(String syntax, String hint, MIBEnum... enums) {
    MIBSyntax s = new MIBSyntax(syntax);
    for (MIBEnum e : enums) {
      s.addEnum(e);
    }
    MIBObjectType ot = new MIBObjectType("obj");
    ot.setSyntax(s);
    return new ValueConverter(ot, s, hint);
  }

  /**
   * The native value's toString must equal the expected text, and both fromString(text) and
   * fromNative(nativeValue) must give back the original variable.
   */
  private static void assertRoundTrip(ValueConverter vc, Variable v, String text) {
    Object nativeValue = vc.toNative(v);
    assertEquals(text, nativeValue.toString());
    assertEquals(v, vc.fromString(text));
    assertEquals(v, vc.fromNative(nativeValue));
  }

  @Test
  public void textRoundTripOfEachBaseSyntax() {
    assertRoundTrip(converter("INTEGER", null), new Integer32(-42), "-42");
    // The hint d-2 places two implied decimals, so 1234 is shown as 12.34.
    assertRoundTrip(converter("Integer32", "d-2"), new Integer32(1234), "12.34");
    assertRoundTrip(converter("Integer32", "\"d\""), new Integer32(99), "99");
    assertRoundTrip(converter("OCTET STRING", "255a"), new OctetString("Linux box"), "Linux box");
    assertRoundTrip(converter("OCTET STRING", null), OctetString.fromHexString("00:1a:ff"),
                    "00:1a:ff");
    assertRoundTrip(converter("OBJECT IDENTIFIER", null), new OID("1.3.6.1.2.1.1"),
                    "1.3.6.1.2.1.1");
    // 4294967295 is the largest Counter32 value, so the top of the unsigned 32-bit range must
    // survive the round trip.
    assertRoundTrip(converter("Counter32", null), new Counter32(4294967295L), "4294967295");
    assertRoundTrip(converter("Gauge32", null), new Gauge32(7), "7");
    assertRoundTrip(converter("Unsigned32", null), new UnsignedInteger32(8), "8");
    // Counter64 holds -1L as a signed long; read as unsigned this is 2^64 − 1, which is
    // 18446744073709551615.
    assertRoundTrip(converter("Counter64", null), new Counter64(-1L), "18446744073709551615");
    assertRoundTrip(converter("IpAddress", null), new IpAddress("10.1.2.3"), "10.1.2.3");
    assertRoundTrip(converter("TimeTicks", null), new TimeTicks(360000), "360000");
    assertRoundTrip(converter("Opaque", null), new Opaque(new byte[] { 1, 2 }), "01:02");
    // With named bits, bit 0 is the high bit of the first byte and bit 9 is the second-highest bit
    // of the second byte. The bytes 0x80 0x40 therefore set a and j and give {a, j}.
    assertRoundTrip(converter("BITS", null, new MIBEnum("a", "0"), new MIBEnum("b", "1"),
                              new MIBEnum("j", "9")),
                    new OctetString(new byte[] { (byte) 0x80, 0x40 }), "{a, j}");
    // Without bit names each byte is shown as its eight bits, high bit first, so 0xA0 becomes
    // 10100000.
    assertRoundTrip(converter("BITS", null), new OctetString(new byte[] { (byte) 0xA0 }),
                    "10100000");
  }

  @Test
  public void decimalHintPadsValuesShorterThanTheFraction() {
    // Values with fewer digits than the fraction are zero-padded, so 5 becomes 0.05; for -5 the
    // sign stays in front.
    assertRoundTrip(converter("Integer32", "d-2"), new Integer32(5), "0.05");
    assertRoundTrip(converter("Integer32", "d-2"), new Integer32(-5), "-0.05");
  }

  @Test
  public void enumerationShowsLabelAndParsesLabelOrNumber() {
    ValueConverter vc = converter("INTEGER", null, new MIBEnum("up", "1"), new MIBEnum("down", "2"));
    // The true argument asks for the label together with its number, as in down(2).
    assertEquals("down(2)", vc.toNative(new Integer32(2), true));
    assertEquals(new Integer32(2), vc.fromString("down(2)"));
    assertEquals(new Integer32(1), vc.fromString("up"));
    assertEquals(new Integer32(2), vc.fromString("2"));
  }

  @Test
  public void textOutsideTheSyntaxGivesNull() {
    // 2147483648 is one above the Integer32 maximum. The other inputs are non-numeric text, a
    // negative Gauge32, an IP octet above 255, a non-hex digit and a bit label the syntax lacks.
    assertNull(converter("Integer32", null).fromString("2147483648"));
    assertNull(converter("Integer32", "\"d\"").fromString("abc"));
    assertNull(converter("Gauge32", null).fromString("-1"));
    assertNull(converter("IpAddress", null).fromString("10.1.2.256"));
    assertNull(converter("OCTET STRING", null).fromString("0g"));
    assertNull(converter("BITS", null, new MIBEnum("a", "0")).fromString("{b}"));
  }
}
