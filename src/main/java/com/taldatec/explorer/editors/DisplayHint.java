/*
 * Formats SNMP values as text following a DISPLAY-HINT format and scans text back into values. The
 * constructor stores the unquoted hint; formatValue sends OctetString values to formatString and
 * Integer32 or UnsignedInteger32 values to formatLong, and returns null for any other type.
 * scanString works in the opposite direction to formatString for octet hints, building bytes from
 * text, while the static scanLong takes its own format and parses integer hints into a Long. With
 * a null hint, formatting falls back to plain conversion and scanString wraps the raw text.
 */
package com.taldatec.explorer.editors;

import com.taldatec.mib.MIBObject;

import java.util.StringTokenizer;

import org.snmp4j.smi.Integer32;
import org.snmp4j.smi.OctetString;
import org.snmp4j.smi.UnsignedInteger32;

public class DisplayHint {
    /**
     * Hint with surrounding quotes removed; when it is null, the instance methods fall back to
     * plain conversion.
     */
    private String format;

    /**
     * Creates a <code>DisplayHint</code> instance.
     * @param displayHint the (possibly quoted) DISPLAY-HINT format
     */
    public DisplayHint(String displayHint) {
        format = MIBObject.getUnquotedString(displayHint);
    }

    public String formatValue(Object value) {
        if (value instanceof OctetString) {
            OctetString os = (OctetString) value;
            return formatString(os);
        }
        else if (value instanceof Integer32) {
            Integer32 i = (Integer32) value;
            return formatLong(i.getValue());
        }
        else if (value instanceof UnsignedInteger32) {
            UnsignedInteger32 i = (UnsignedInteger32) value;
            return formatLong(i.getValue());
        }
        return null;
    }

    /**
     * Only the first character selects the radix, and for 'b', 'o' and 'x' the rest of the hint is
     * ignored; an unknown first character leaves displayValue null, so null is returned. The Long
     * radix methods print negatives as two's complement, so -1 with "x" gives "ffffffffffffffff".
     */
    public String formatLong(long l) {
        String displayValue = null;
        if ((format == null) || (format.length() == 0)) {
            return "" + l;
        }
        switch (format.charAt(0)) {
            case 'b':
                displayValue = Long.toBinaryString(l);
                break;
            case 'o':
                displayValue = Long.toOctalString(l);
                break;
            case 'd': {
                // Stays -1 unless the hint has a second '-'-separated token, so "d" and "d-0" both
                // print the plain decimal; a non-numeric token makes parseInt throw.
                int fractionDigits = -1;
                if ((format.length() > 1)) {
                    StringTokenizer hintTokenizer = new StringTokenizer(format,
                            "-");
                    if (hintTokenizer.hasMoreTokens()) {
                        hintTokenizer.nextToken();
                        if (hintTokenizer.hasMoreTokens()) {
                            fractionDigits = Integer.parseInt(hintTokenizer.
                                    nextToken());
                        }
                    }
                }
                displayValue = "" + l;
                // The decimal point is inserted and short values are padded with zeros: 12345 with
                // "d-2" gives "123.45", and 5 with "d-2" gives "0.05".
                if (fractionDigits > 0) {
                    // The sign is removed before the digits are counted, so -5 with "d-2" becomes
                    // "5", p is -1, and the result is "-0.05".
                    String sign = (l < 0) ? "-" : "";
                    displayValue = displayValue.substring(sign.length());
                    int p = displayValue.length() - fractionDigits;
                    if (p <= 0) {
                        StringBuffer padded = new StringBuffer(sign + "0.");
                        for (; p < 0; p++) {
                            padded.append('0');
                        }
                        displayValue = padded.append(displayValue).toString();
                    }
                    else {
                        displayValue = sign + displayValue.substring(0, p) + "." +
                                displayValue.substring(p);
                    }
                }
            }
            break;
            case 'x':
                displayValue = Long.toHexString(l);
                break;
        }
        return displayValue;
    }

    /**
     * Walks the hint as a run of specs, each made of an optional '*', a decimal length, a format
     * character and up to two further non-digit characters used as separator and repeat
     * terminator; k indexes the octets and i indexes the hint.
     */
    public String formatString(OctetString v) {
        int j;
        long dv;
        if (format == null) {
            return v.toString();
        }
        StringBuffer str = new StringBuffer();
        byte[] b;
        int i = 0;
        int k = 0;
        // When a spec ends the hint, i is reset to 0 inside the repeat loop, so any remaining
        // octets are formatted by the hint from its start again.
        while ((k < v.length()) && (i < format.length())) {
            int repeat = 1;
            int length;
            Character separator = null;
            Character lineSeparator = null;
            // '*' consumes one data byte, read unsigned, as the repeat count, so "*1d" applies
            // "1d" as many times as that byte says.
            if (format.charAt(i) == '*') {
                i++;
                repeat = 0xff & v.get(k++);
            }
            j = i;
            for (; (j < format.length()) &&
                    (Character.isDigit(format.charAt(j))); j++) {
            }
            // With no length digits, or with a length that has no format character after it, the
            // whole value prints as its plain toString.
            if (j == i) {
                // this is an error case (no numeric char)
                return v.toString();
            }
            if (j >= format.length()) {
                // this is an error case
                return v.toString();
            }
            length = Integer.parseInt(format.substring(i, j));
            i = j;
            char format_char = format.charAt(i++);
            // A non-digit, non-'*' character after the format character is the separator and a
            // second one is the terminator; a digit or '*' starts the next spec instead.
            if ((i < format.length()) &&
                    (!Character.isDigit(format.charAt(i))) &&
                    (format.charAt(i) != '*')) {
                separator = new Character(format.charAt(i));
                i++;
                if ((i < format.length()) &&
                        (!Character.isDigit(format.charAt(i))) &&
                        (format.charAt(i) != '*')) {
                    lineSeparator = new Character(format.charAt(i));
                    i++;
                }
            }
            for (int l = 0; l < repeat; l++) {
                // Clamps the length to the octets that remain, so the last group may be shorter
                // than the hint asks for.
                if ((k + length) >= v.length()) {
                    length = v.length() - k;
                }
                // only display if valid length
                if (length > 0) {
                    if (k < v.length()) {
                        b = new byte[length];
                        System.arraycopy(v.getValue(), k, b, 0, length);
                    }
                    else {
                        break;
                    }
                    k += length;
                    if (format_char == 'a') {
                        str.append(new String(b));
                    }
                    else {
                        // generate other output depending on format char
                        dv = 0;
                        // The bytes of a group are read unsigned and big-endian: 0x01 0x02 with
                        // "2d" gives 258.
                        for (byte value : b) {
                            dv = (dv << 8) + (0xff & value);
                        }
                        switch (format_char) {
                            case 'x':
                                str.append(Long.toHexString(dv));
                                break;
                            case 'o':
                                str.append(Long.toOctalString(dv));
                                break;
                            case 'b':
                                str.append(Long.toBinaryString(dv));
                                break;
                            case 'd':
                                str.append(Long.toString(dv));
                                break;
                        }
                    }
                }
                // The separator is emitted only when more octets follow, so "1x:" on 0x0a 0x1b
                // yields "a:1b", with no trailing separator and no zero padding of hex digits.
                if (separator != null) {
                    if (k < v.length()) {
                        str.append(separator);
                    }
                }
                // The terminator goes only between repetitions of the same spec, never after the
                // last one.
                if (((l + 1) < repeat) && (lineSeparator != null)) {
                    str.append(lineSeparator);
                }
                if (i >= format.length()) {
                    i = 0;
                }
            }
        }
        return str.toString();
    }

    /**
     * Scans a string.
     * @param string the string to be parsed
     * @return an OctetString representing the scanned input string.
     */
    public OctetString scanString(String string) {
        if (format == null) {
            return new OctetString(string);
        }
        if ((string == null) || (format == null)) {
            return null;
        }
        // i walks the hint, j walks the text, and l remembers where the current spec began so the
        // spec can be reused; the spec's leading digits give the byte count (held in repeat) and
        // default to 1.
        OctetString result = new OctetString();
        int i = 0;
        int j = 0;
        int l;
        int d = 0;
        while ((i < format.length()) && (j < string.length())) {
            l = i;
            int start = j;
            int repeat = 0;
            boolean repeatGiven = false;
            while ((i < format.length()) &&
                    (Character.isDigit(format.charAt(i)))) {
                repeat = repeat * 10 + format.charAt(i) - '0';
                repeatGiven = true;
                i++;
            }
            if (!repeatGiven) {
                repeat = 1;
            }
            boolean success = false;
            int k;
            // Any other character here, including '*', makes the whole scan return null.
            switch (format.charAt(i)) {
                case 'a':
                    // 'a' copies that many characters as text, or the rest of the input when fewer
                    // remain.
                    if (repeat < (string.length() - j)) {
                        result.append(string.substring(j, j + repeat));
                        j += repeat;
                    }
                    else {
                        result.append(string.substring(j));
                        j = string.length();
                    }
                    break;
                // When no binary digit is found, success stays false and this spec adds no bytes.
                case 'b':
                    d = 0;
                    while ((j < string.length()) &&
                            ((string.charAt(j) == '0') ||
                            (string.charAt(j) == '1'))) {
                        success = true;
                        d = (d << 1) | (string.charAt(j) - '0');
                        j++;
                    }
                    break;
                case 'x':
                    k = j;
                    while ((j < string.length()) &&
                            (((string.charAt(j) >= '0') &&
                              (string.charAt(j) <= '9')) ||
                            ((string.charAt(j) >= 'A') &&
                             (string.charAt(j) <= 'F')) ||
                            ((string.charAt(j) >= 'a') &&
                             (string.charAt(j) <= 'f')))) {
                        j++;
                    }
                    // For x, o and d, an empty digit run makes parseInt throw, so success is false
                    // and no bytes are appended for this spec.
                    try {
                        d = Integer.parseInt(string.substring(k, j), 16);
                        success = true;
                    }
                    catch (java.lang.NumberFormatException ex) {
                        success = false;
                    }
                    break;
                case 'o':
                    k = j;
                    while ((j < string.length()) && (string.charAt(j) >= '0') &&
                            (string.charAt(j) <= '7')) {
                        j++;
                    }
                    try {
                        d = Integer.parseInt(string.substring(k, j), 8);
                        success = true;
                    }
                    catch (NumberFormatException ex) {
                        success = false;
                    }
                    break;
                case 'd':
                    k = j;
                    while ((j < string.length()) &&
                            (Character.isDigit(string.charAt(j)))) {
                        j++;
                    }
                    try {
                        d = Integer.parseInt(string.substring(k, j), 10);
                        success = true;
                    }
                    catch (NumberFormatException ex) {
                        success = false;
                    }
                    break;
                default:
                    return null;
            }
            i++;
            if (success) {
                // Writes d as repeat bytes, most significant first, keeping only the low bytes:
                // "2d" on "258" appends 0x01 0x02.
                for (int m = repeat; m > 0; m--) {
                    result.append((byte) (d >> ((m - 1) << 3)));
                }
            }
            // Skips one separator character in both the hint and the text, so "1d." on "192.168"
            // consumes the dot after 192.
            if ((i < format.length()) && (format.charAt(i) != '*')) {
                if (!Character.isDigit(format.charAt(i))) {
                    i++;
                }
                if ((j < string.length()) &&
                        (!Character.isDigit(string.charAt(j)))) {
                    j++;
                }
            }
            // At the end of the hint with text left over, the last spec starting at l is reused.
            // If the pass consumed nothing, j moves on by one character so an unparsable character
            // cannot loop forever. Traced, "1d." on "192.168" yields the two bytes 192 and 168.
            if (i >= format.length()) {
                if (j < string.length()) {
                    if (j == start) {
                        j++;
                    }
                    i = l;
                }
            }
        }
        return result;
    }

    /**
     * Scans a string representing a derived type based on Integer32 using
     * the given format.
     * @param format the format according to TC DisplayHint
     * @param value the string to be parsed
     * @return a Long value based on the given format and value or
     *         <code>null</code> if the value cannot be parsed
     */
    public static Long scanLong(String format, String value) {
        // Without a format, the text is parsed as a decimal Long, and 0 rather than null is
        // returned when that fails.
        if (format == null) {
            try {
                return new Long(value);
            }
            catch (Exception ex) {
                return 0L;
            }
        }
        format = MIBObject.getUnquotedString(format);
        Long result = null;
        // An empty format after unquoting, or a null or empty value, returns null.
        if ((format == null) || (format.length() == 0) ||
            (value == null) || (value.length() == 0)) {
            return null;
        }
        switch (format.charAt(0)) {
            // 'b', 'o' and 'x' accept only a bare one-character format; a longer format, or text
            // that fails to parse, leaves result null.
            case 'b':
                if (format.length() > 1) {
                    break;
                }
                try {
                    result = new Long(Long.parseLong(value, 2));
                }
                catch (NumberFormatException ex) {
                }
                break;
            case 'd': {
                // 'd' needs the form "d-N": a bare "d" returns null, and a second character other
                // than '-' followed by a digit leaves result null.
                if (format.length() < 2) {
                    return null;
                }
                if ((format.charAt(1) != '-') || !Character.isDigit(format.charAt(2))) {
                    break;
                }
                int i = 0;
                int fractionDigits = 0;
                int valIndex = 0;
                boolean negative = false;
                // Collects the digits after "d-" as the number of fraction digits; any characters
                // after them make the result null.
                while (
                        i + 2 < format.length() &&
                        Character.isDigit(format.charAt(i + 2))) {
                    fractionDigits = fractionDigits * 10
                            + (format.charAt(i + 2) - '0');
                    i++;
                }
                if (!(i + 2 >= format.length())) {
                    break;
                }
                // Reads an optional leading '-', then digits with at most one '.', counting the
                // digits after the dot. A second '.' or any other character stops the scan and,
                // because text is left over, yields null.
                if ((!negative) &&
                        (valIndex < value.length()) && (value.charAt(valIndex) == '-')) {
                    negative = true;
                    valIndex++;
                }
                long resultVal = 0;
                int computedFractionDigits = -1;
                while ((valIndex < value.length()) &&
                        ((Character.isDigit(value.charAt(valIndex)) ||
                        (value.charAt(valIndex) == '.')))) {
                    if (value.charAt(valIndex) == '.') {
                        if (computedFractionDigits >= 0) {
                            break;
                        }
                        computedFractionDigits = 0;
                    }
                    else {
                        resultVal = resultVal * 10
                                + (value.charAt(valIndex) - '0');
                        if (computedFractionDigits >= 0) {
                            computedFractionDigits++;
                        }
                    }
                    valIndex++;
                }
                if (!(valIndex >= value.length())) {
                    break;
                }
                // Scales to exactly fractionDigits decimals: with "d-2", "1.5" gives 150, and
                // "1.234" gives 123 with the extra digit truncated.
                while (computedFractionDigits < fractionDigits) {
                    resultVal *= 10;
                    computedFractionDigits++;
                }
                while (computedFractionDigits > fractionDigits) {
                    resultVal /= 10;
                    computedFractionDigits--;
                }
                result = new Long((negative) ? -1L * resultVal : resultVal);
            }
            break;
            case 'o':
                if (format.length() > 1) {
                    break;
                }
                try {
                    result = new Long(Long.parseLong(value, 8));
                }
                catch (NumberFormatException ex) {
                }
                break;
            case 'x':
                if (format.length() > 1) {
                    break;
                }
                try {
                    result = new Long(Long.parseLong(value, 16));
                }
                catch (NumberFormatException ex) {
                }
                break;
        }
        return result;
    }
}
