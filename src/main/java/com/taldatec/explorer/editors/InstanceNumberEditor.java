/*
 * Text field that edits the numeric value of a MIBInstance. setInstance takes the instance, allows
 * a minus sign unless the instance's effective syntax is unsigned, and shows its display value.
 * getInstance parses the text and writes it back with setNewValue, so setInstance must come first.
 * Typed or pasted text passes through WholeNumberDocument, which drops each character not allowed
 * for the current radix.
 */
package com.taldatec.explorer.editors;

import com.taldatec.explorer.MIBInstance;
import com.taldatec.smiparser.SMI;

import java.text.NumberFormat;
import java.text.ParseException;
import java.util.Locale;

import javax.swing.JComponent;
import javax.swing.JTextField;
import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.Document;
import javax.swing.text.PlainDocument;

public class InstanceNumberEditor extends JTextField implements InstanceEditor {
    private boolean allowNegative = false;
    private int fractionDigits = 0;
    /**
     * Nothing in this class changes radix or fractionDigits, so input is filtered as NUMERIC and
     * '.' is never accepted.
     */
    private int radix = NUMERIC;

    private static final int NUMERIC = 0;
    private static final int HEX     = 1;
    private static final int OCTAL   = 2;
    private static final int BINARY  = 3;

    private NumberFormat numberFormat;
    private MIBInstance instance;

    public InstanceNumberEditor() {
        // The US locale fixes ',' as the grouping mark and '.' as the decimal mark; integer-only
        // parsing stops at the first '.'.
        numberFormat = NumberFormat.getNumberInstance(Locale.US);
        numberFormat.setParseIntegerOnly(true);
    }

    public JComponent getEditorComponent() {
        return this;
    }

    public void setAllowNegative(boolean allow) {
        allowNegative = allow;
    }

    /**
     * Gets a <code>Number</code> object representing the value currently
     * being edited.
     * @return the <code>Number</code> class
     */
    public Object getValue() {
        // Empty or unparsable text, such as a lone '-', yields 0; NumberFormat parses the longest
        // leading number, so "12.5" gives 12.
        Number number = 0L;
        try {
            String text = getText();
            number = numberFormat.parse(text);
        }
        catch (ParseException pe) {
        }
        return number;
    }

    protected Document createDefaultModel() {
        return new WholeNumberDocument();
    }


    protected class WholeNumberDocument extends PlainDocument {
        private InstanceNumberEditor editor;

        protected WholeNumberDocument() {
            editor = InstanceNumberEditor.this;
        }

        public void insertString(int offs, String str, AttributeSet a) throws
                BadLocationException {
            // Rejected characters are dropped one by one instead of refusing the whole insert, so
            // pasting "1a2" inserts "12".
            char[] changedChars = str.toCharArray();
            char[] changedAccepted = new char[changedChars.length];
            int acceptedCount = 0;
            for (int i = 0; i < changedAccepted.length; i++) {
                boolean accepted = false;
                switch (radix) {
                    case NUMERIC:
                        // A '-' passes only as the first character of an insert at offset 0, so
                        // "-5" typed into an empty field is kept, but "5-" loses its minus.
                        accepted = (Character.isDigit(changedChars[i]) ||
                                    (allowNegative &&
                                     (changedChars[i] == '-') && (i == 0) &&
                                     (offs == 0)) ||
                                    ((fractionDigits > 0) &&
                                     (changedChars[i] == '.')));
                        break;
                    case HEX:
                        accepted = Character.isDigit(changedChars[i]) ||
                                ((changedChars[i] >= 'A') &&
                                 (changedChars[i] <= 'F')) ||
                                ((changedChars[i] >= 'a') &&
                                 (changedChars[i] <= 'f'));
                        break;
                    case OCTAL:
                        accepted = (changedChars[i] >= '0') &&
                                (changedChars[i] <= '7');
                        break;
                    case BINARY:
                        accepted = (changedChars[i] >= '0') &&
                                (changedChars[i] <= '1');
                        break;
                }

                if (accepted) {
                    changedAccepted[acceptedCount++] = changedChars[i];
                }
            }

            super.insertString(offs, new String(changedAccepted, 0, acceptedCount), a);
        }
    }

    public void setInstance(MIBInstance instance) {
        this.instance = instance;
        allowNegative = !SMI.isUnsignedNumeric(
                instance.getValueConverter().getEffectiveSyntax().
                getSyntax());
        // setText goes through the WholeNumberDocument filter, so any character it rejects is
        // dropped from the shown display value.
        super.setText(instance.getDisplayValue().toString());
    }

    public MIBInstance getInstance() {
        try {
            // A ParseException from setNewValue is swallowed, and the instance is returned either
            // way.
            this.instance.setNewValue(getValue());
        }
        catch (ParseException pe) {
        }
        return this.instance;
    }
}
