/*
 * Builds a dialog that shows the current licence description and takes new licence data as hex
 * text plus a licence key. OK runs approve, which parses the hex and needs a non-blank key; only
 * then are the bytes stored, the approved flag set and the dialog disposed. Cancel disposes
 * without touching them. The caller shows the dialog and afterwards reads isApproved, getLicense
 * and getLicenseKey; the getters return null unless OK succeeded.
 */
package com.taldatec.util.license;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;

/**
 * Shows the current licence and takes a new one: the licence data (hex) and the licence key. The
 * caller checks what was entered (see {@link Validate}); this dialog only reads it.
 */
public class LicenseDialog extends JDialog {

  private static final long serialVersionUID = 1L;

  /**
   * Only approve sets this, so closing by Cancel or by the window's close box leaves it false.
   */
  private boolean approved = false;
  private byte[] license;
  private byte[] licenseKey;

  private JTextArea licenseArea = new JTextArea(6, 48);
  private JTextField keyField = new JTextField(32);

  /**
   * @param licenseDescription
   *    the current licence (or why there is none), shown at the top.
   */
  public LicenseDialog(String licenseDescription, Frame owner, String title, boolean modal) {
    super(owner, title, modal);
    JPanel center = new JPanel(new GridBagLayout());
    center.setBorder(BorderFactory.createEmptyBorder(8, 8, 8, 8));
    Insets insets = new Insets(4, 4, 4, 4);
    // Row 0 spans both columns; rows 1 and 2 pair a label in column 0 with an input in column 1,
    // whose weightx of 1.0 takes all extra width.
    center.add(new JLabel("Current license: " + licenseDescription),
               new GridBagConstraints(0, 0, 2, 1, 1.0, 0.0, GridBagConstraints.WEST,
                                      GridBagConstraints.NONE, insets, 0, 0));
    center.add(new JLabel("License:"),
               new GridBagConstraints(0, 1, 1, 1, 0.0, 0.0, GridBagConstraints.NORTHWEST,
                                      GridBagConstraints.NONE, insets, 0, 0));
    licenseArea.setLineWrap(true);
    // Weighty 1.0 with BOTH fill makes the licence area the only part that grows in height when
    // the dialog is resized.
    center.add(new JScrollPane(licenseArea),
               new GridBagConstraints(1, 1, 1, 1, 1.0, 1.0, GridBagConstraints.WEST,
                                      GridBagConstraints.BOTH, insets, 0, 0));
    center.add(new JLabel("License key:"),
               new GridBagConstraints(0, 2, 1, 1, 0.0, 0.0, GridBagConstraints.WEST,
                                      GridBagConstraints.NONE, insets, 0, 0));
    center.add(keyField,
               new GridBagConstraints(1, 2, 1, 1, 1.0, 0.0, GridBagConstraints.WEST,
                                      GridBagConstraints.HORIZONTAL, insets, 0, 0));
    JPanel buttons = new JPanel(new FlowLayout(FlowLayout.RIGHT));
    JButton ok = new JButton("OK");
    JButton cancel = new JButton("Cancel");
    buttons.add(ok);
    buttons.add(cancel);
    ok.addActionListener(e -> approve());
    cancel.addActionListener(e -> dispose());
    getContentPane().add(center, BorderLayout.CENTER);
    getContentPane().add(buttons, BorderLayout.SOUTH);
    getRootPane().setDefaultButton(ok);
    // Sizes the dialog to the preferred sizes, i.e. a 6 by 48 text area and a 32 column key field.
    pack();
  }

  private void approve() {
    // Null covers empty text, an odd number of digits and any non-hex character; white space and
    // ':' are skipped, so wrapped or colon-separated hex is accepted.
    byte[] data = Validate.fromHexString(licenseArea.getText());
    if ((data == null) || (keyField.getText().trim().length() == 0)) {
      JOptionPane.showMessageDialog(this, "Please enter the license (hex digits) and its key.",
                                    "Incomplete License", JOptionPane.ERROR_MESSAGE);
      return;
    }
    license = data;
    // The key is trimmed as in the check above; String.getBytes() uses the platform's default
    // charset.
    licenseKey = keyField.getText().trim().getBytes();
    approved = true;
    // The fields are set before dispose, so a modal caller sees them once setVisible returns.
    dispose();
  }

  /**
   * Whether the dialog was closed with OK.
   */
  public boolean isApproved() {
    return approved;
  }

  public byte[] getLicense() {
    return license;
  }

  public byte[] getLicenseKey() {
    return licenseKey;
  }
}
