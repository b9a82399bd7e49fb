/*
 * Converts each line of the input area into an OID or variable binding and writes it out in every
 * OID format the bridge offers. Each line is parsed in the round-trip format, then formatted once
 * per format.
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

final class OidReformatListener implements ActionListener
{
    private JTextArea input;
    private JTextArea output;
    private MIBExplorerFrame frame;

    OidReformatListener(MIBExplorerFrame explorerFrame, JTextArea inputArea, JTextArea outputArea)
    {
        frame = explorerFrame;
        input = inputArea;
        output = outputArea;
    }

    public final void actionPerformed(ActionEvent event)
    {
        String nl = "\n";
        SmiManagerBridge smiManagerBridge = new SmiManagerBridge(frame.repositoryManager, frame.mibRepository);
        // Splitting on newlines skips blank lines, since the tokenizer never returns empty tokens.
        StringTokenizer st = new StringTokenizer(input.getText(), nl);
        StringBuilder sb = new StringBuilder();
        while (st.hasMoreTokens())
        {
            try {
                String token = st.nextToken();
                VariableBinding vb;
                smiManagerBridge.setOidFormat(SmiManagerBridge.OIDFormat.ObjectNameAndDecodedIndex4RoundTrip);
                // A line containing an equals sign is read as a full variable binding; any other
                // line is read as an OID alone.
                if (token.contains("="))
                {
                    vb = smiManagerBridge.parseVariableBinding(token);
                }
                else {
                    vb = new VariableBinding(new OID(smiManagerBridge.parse(token)));
                }
                for (int l=0; l < SmiManagerBridge.OIDFormat.values().length; l++) {
                    smiManagerBridge.setOidFormat(SmiManagerBridge.OIDFormat.values()[l]);
                    String s = smiManagerBridge.format(vb.getOid(), vb.getVariable(), true);
                    // Each output line is "1.", then the format's ordinal, a colon and the
                    // formatted text, for example "1.0: " followed by the first format.
                    sb.append(""+1);
                    sb.append("."+SmiManagerBridge.OIDFormat.values()[l].ordinal());
                    sb.append(": ");
                    sb.append(s);
                    sb.append('\n');
                }
                // Output is rewritten after each parsed line with all text so far, so a failing
                // later line leaves earlier results visible.
                output.setText(sb.toString());
            } catch (ParseException e) {
                e.printStackTrace();
                JOptionPane.showMessageDialog(frame, new String[]{"The entered text could not be converted: "+e.getMessage()},
                        "Format Error", JOptionPane.ERROR_MESSAGE);
            }

        }
        }
}
