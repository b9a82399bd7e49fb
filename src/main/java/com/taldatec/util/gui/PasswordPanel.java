package com.taldatec.util.gui;

import java.awt.FlowLayout;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JPasswordField;

/**
 * A panel for entering passwords.
 *
 */
@SuppressWarnings("serial")
public class PasswordPanel extends JPanel {
    
    /**
     * Sixteen sets the visible width in columns; it does not limit how long the password can be.
     */
    private final JPasswordField passwordField = new JPasswordField(16);
    
    private boolean focusRequested;
    
    // Moves the focus to the password field, but only the first time this is called.
    public void gainedFocus() {
        if (!focusRequested) {
            // The flag is set even if the request fails, so later calls never move the focus
            // again.
            focusRequested = true;
            passwordField.requestFocusInWindow();
        }
    }
    
    public PasswordPanel(String label) {
        super(new FlowLayout());
        add(new JLabel(label));
        add(passwordField);
    }
    
    public char[] getPassword() {
        return passwordField.getPassword();
    }
}
