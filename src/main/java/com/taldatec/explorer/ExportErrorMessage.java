package com.taldatec.explorer;

import javax.swing.JOptionPane;

final class ExportErrorMessage implements Runnable {
    private String[] messages;
    private MultiVariablePanel panel;

    /**
     * Shows the export error messages in a dialog owned by the panel's owner frame.
     */
    public final void run()
    {
        JOptionPane.showMessageDialog(panel.ownerFrame, messages,
            "Export Failed", JOptionPane.ERROR_MESSAGE);
    }

    ExportErrorMessage(MultiVariablePanel panel, String[] messages)
    {
        this.panel = panel;
        this.messages = messages;
    }
}
