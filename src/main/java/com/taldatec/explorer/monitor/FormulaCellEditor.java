/*
 * A table cell editor that accepts either a formula starting with "=" or an object identifier,
 * given in numeric form or as a name resolved through the MIBRepository. It registers itself as
 * its own validate listener. valueChangedBegin vets and normalizes the text when the user commits
 * it. getCellEditorValue then turns the accepted text into a formula String or an ObjectID.
 */
package com.taldatec.explorer.monitor;

import com.taldatec.common.formula.IFormulaParser;
import com.taldatec.common.formula.FormulaParser;
import com.taldatec.mib.MIBRepository;
import com.taldatec.mib.ObjectID;
import com.klg.jclass.cell.editors.JCStringCellEditor;
import com.klg.jclass.cell.validate.JCValidateEvent;
import com.klg.jclass.cell.validate.JCValidateListener;
import com.klg.jclass.table.JCTable;
import com.klg.jclass.util.formulae.Expression;

import java.io.StringReader;
import java.util.StringTokenizer;

import javax.swing.JOptionPane;

public class FormulaCellEditor 
    extends JCStringCellEditor
    implements JCValidateListener {
    
    private MIBRepository rep;
    private JCTable table;
    private IFormulaParser parser;
    private int parseMode = FormulaParser.MODE_ARITHMETIC_EXPRESSION;
    private transient String lastError = null;
    
    public FormulaCellEditor(MIBRepository r, JCTable table, IFormulaParser parser) {
        this(r, table, parser, FormulaParser.MODE_ARITHMETIC_EXPRESSION);
    }
    
    public FormulaCellEditor(MIBRepository r, JCTable table, IFormulaParser parser, int parseMode) {
        rep = r;
        this.table = table;
        this.parser = parser;
        // Self-registration is what makes valueChangedBegin run on each commit.
        addValidateListener(this);
        this.parseMode = parseMode;
    }
    
    @Override
    public Object getCellEditorValue() {
        // Formulas come back as the raw string, "=" included. Other text is tried as an ObjectID,
        // then looked up by name. An unresolved name yields an empty ObjectID rather than null.
        String value = super.getCellEditorValue().toString();
        if (value.startsWith("=")) {
            return value;
        }
        ObjectID oid = new ObjectID(value);
        if (!oid.isValid()) {
            oid = rep.getObjectID(value);
        }
        if (oid == null) {
            oid = new ObjectID();
        }
        return oid;
    }
    
    @Override
    public void valueChangedBegin(JCValidateEvent evt) {
        String value = evt.getValue().toString();
        if (value.startsWith("=")) {
            // The leading "=" is stripped before parsing in the configured parseMode. A null
            // Expression rejects the value with a beep.
            StringReader sin = new StringReader(value.substring(1));
            try {
                Expression e = parser.parseStream(sin, parseMode);
                if (e == null) {
                    evt.setBeep(true);
                    evt.setValid(false);
                }
            }
            catch (Exception t) {
                // The exception message is split at line breaks so that each line shows as its own
                // row in the error dialog. The beep is turned off because the dialog already
                // informs the user.
                StringTokenizer tok = 
                    new StringTokenizer(t.getMessage(), "\n\r", false);
                String msgs[] = new String[tok.countTokens()];
                for (int i=0; i<msgs.length; i++) {
                    msgs[i] = tok.nextToken();
                }
                JOptionPane.showMessageDialog(this, 
                    msgs, "Syntax Error in Formula", JOptionPane.ERROR_MESSAGE);
                evt.setBeep(false);
                evt.setValid(false);
                return;
            }
            catch (Throwable t) {
                evt.setBeep(true);
                evt.setValid(false);
                return;
            }
            // The accepted formula is written back unchanged, including its "=".
            evt.setValue(value);
        }
        else {
            // Text that is a valid numeric OID but not an identifier is accepted as typed. An
            // identifier is looked up and replaced by its OID string. An unknown name, or text
            // that is neither, is rejected with a beep.
            ObjectID oid = new ObjectID(value);
            if (oid.isValid() || ObjectID.isIdentifier(value)) {
                if (!ObjectID.isIdentifier(value)) {
                    return;
                }
                oid = rep.getObjectID(value);
                if (oid != null) {
                    evt.setValue(oid.toString());
                    return;
                }
            }
            evt.setBeep(true);
            evt.setValid(false);
        }
    }
    
    @Override
    public void valueChangedEnd(JCValidateEvent evt) {
    }
    
    @Override
    public void stateIsInvalid(JCValidateEvent evt) {
    }
    
}
