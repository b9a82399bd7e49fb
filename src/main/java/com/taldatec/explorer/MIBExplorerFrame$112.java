/*
 * Converts each line of the input area into every OID format the bridge knows, and shows the
 * results in the output area. Each line is parsed with the round-trip format, either as a full
 * variable binding or as a bare OID. That binding is then formatted once per format value, in enum
 * order. A line that fails to parse shows an error dialog, and the remaining lines are still
 * processed.
 */
package com.taldatec.explorer;

import com.talvador.smibridge.SmiManagerBridge;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.text.ParseException;
import java.util.StringTokenizer;

import javax.swing.JOptionPane;
import javax.swing.JTextArea;

import org.snmp4j.smi.OID;
import org.snmp4j.smi.VariableBinding;

final class MIBExplorerFrame$112
implements ActionListener {
    private JTextArea inputArea;
    private JTextArea outputArea;
    private MIBExplorerFrame frame;

    MIBExplorerFrame$112(MIBExplorerFrame frame, JTextArea inputArea, JTextArea outputArea) {
        this.frame = frame;
        this.inputArea = inputArea;
        this.outputArea = outputArea;
    }

    @Override
    public final void actionPerformed(ActionEvent e) {
        // The bridge is built once per action, so the format set on it carries over from one line
        // to the next.
        SmiManagerBridge bridge = new SmiManagerBridge(this.frame.smiManager, this.frame.repository);
        StringTokenizer inputTokens = new StringTokenizer(this.inputArea.getText(), "\n");
        StringBuilder outputBuilder = new StringBuilder();
        while (inputTokens.hasMoreTokens()) {
            try {
                String token = inputTokens.nextToken();
                // The inner loop leaves the last enum format set, so the parse format is reset
                // before each line is parsed.
                bridge.setOidFormat(SmiManagerBridge.OIDFormat.ObjectNameAndDecodedIndex4RoundTrip);
                // A line without "=" becomes a binding with only an OID, so its SNMP4J variable is
                // Null.
                VariableBinding vb = token.contains("=") ? bridge.parseVariableBinding(token) : new VariableBinding(new OID(bridge.parse(token)));
                int i = 0;
                while (i < SmiManagerBridge.OIDFormat.values().length) {
                    bridge.setOidFormat(SmiManagerBridge.OIDFormat.values()[i]);
                    String format = bridge.format(vb.getOid(), vb.getVariable(), true);
                    outputBuilder.append(SmiManagerBridge.OIDFormat.values()[i]);
                    outputBuilder.append(": ");
                    outputBuilder.append(format);
                    outputBuilder.append('\n');
                    ++i;
                }
                // The output is refreshed after each parsed line, so results for earlier lines
                // stay shown if a later line fails.
                this.outputArea.setText(outputBuilder.toString());
            }
            catch (ParseException pe) {
                pe.printStackTrace();
                JOptionPane.showMessageDialog(this.frame, new String[]{"The entered text could not be converted: " + pe.getMessage()}, "Format Error", JOptionPane.ERROR_MESSAGE);
            }
        }
    }
}
