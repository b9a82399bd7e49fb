/*
 * Dialog that asks the user for a MIB table index, with an IndexPanel above a separator and
 * right-aligned OK and Cancel buttons. The constructor fills the panel from the index structure
 * and, when an existing index OID is given, from its index sub-values looked up in the repository.
 * OK closes the dialog only once the panel's isValidIndex returns null; callers then read
 * getResult to learn how it was closed and getObjectID for the entered index.
 */
package com.taldatec.explorer.editors;

import com.taldatec.explorer.IndexPanel;
import com.taldatec.mib.IndexStruct;
import com.taldatec.mib.MIBRepository;
import com.taldatec.mib.ObjectID;
import com.taldatec.snmp.ValueConverter;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.border.Border;
import javax.swing.border.EtchedBorder;

public class IndexDialog extends JDialog {
    /**
     * One-entry index description labelled "Index", used only by the no-argument constructor.
     */
    private static final IndexStruct[] defaultIndex = {
        new IndexStruct("Index", 0, false, 1, 1)
    };

    private JPanel contentPanel = new JPanel();
    private BorderLayout contentLayout = new BorderLayout();
    private JPanel southPanel = new JPanel();
    private BorderLayout southLayout = new BorderLayout();
    private JPanel borderPanel = new JPanel();
    private Border border;
    private JPanel buttonPanel = new JPanel();
    private JButton okButton = new JButton();
    private JButton cancelButton = new JButton();
    private FlowLayout buttonLayout = new FlowLayout();

    private IndexPanel indexPanel;
    /**
     * Stays CLOSED_OPTION when the window is closed without a button; OK sets OK_OPTION and Cancel
     * sets 1.
     */
    private int result = JOptionPane.CLOSED_OPTION;

    public IndexDialog(MIBRepository rep, ValueConverter[] converters,
                       IndexStruct[] index, Frame f,
                       String title, boolean modal,
                       String octetStringDisplayHint) {
        this(rep, converters, index, f, title, modal, null,
             octetStringDisplayHint);
    }

    public IndexDialog(MIBRepository rep, ValueConverter[] converters,
                       IndexStruct[] index, Frame f,
                       String title, boolean modal, ObjectID oldIndex,
                       String octetStringDisplayHint) {
        super(f, title, modal);
        indexPanel = new IndexPanel(octetStringDisplayHint);
        ObjectID[] indexIDs = null;
        // Without an old index no sub-values are looked up, and the panel starts with null index
        // IDs.
        if (oldIndex != null) {
            indexIDs = rep.getIndexObjectIDs(oldIndex);
        }
        indexPanel.setIndexStruct(rep, converters, index, indexIDs);
        try {
            border =
                    new EtchedBorder(EtchedBorder.RAISED, Color.white,
                                     new Color(148, 145, 140));
            contentPanel.setLayout(contentLayout);
            southPanel.setLayout(southLayout);
            borderPanel.setBorder(border);
            // A 2-pixel-high strip whose etched border draws a horizontal rule between the index
            // panel and the buttons.
            borderPanel.setPreferredSize(new Dimension(14, 2));
            okButton.setText("OK");
            // The anonymous listener receives the dialog through init(this), which returns the
            // listener itself so it can be passed straight to addActionListener.
            okButton.addActionListener(new ActionListener() {
                public final void actionPerformed(ActionEvent e) {
                    dialog.handleOk();
                }

                private ActionListener init(final IndexDialog dialog) {
                    this.dialog = dialog;
                    return this;
                }

                private IndexDialog dialog;
            }.init(this));
            cancelButton.setText("Cancel");
            cancelButton.addActionListener(new ActionListener() {
                public final void actionPerformed(ActionEvent e) {
                    dialog.handleCancel();
                }

                private ActionListener init(final IndexDialog dialog) {
                    this.dialog = dialog;
                    return this;
                }

                private IndexDialog dialog = null;
            }.init(this));
            buttonPanel.setLayout(buttonLayout);
            buttonLayout.setAlignment(FlowLayout.RIGHT);
            buttonLayout.setHgap(10);
            buttonLayout.setVgap(10);
            this.getContentPane().add(contentPanel);
            contentPanel.add(southPanel, BorderLayout.SOUTH);
            southPanel.add(borderPanel, BorderLayout.NORTH);
            southPanel.add(buttonPanel, BorderLayout.CENTER);
            buttonPanel.add(okButton, null);
            buttonPanel.add(cancelButton, null);
            contentPanel.add(indexPanel, BorderLayout.CENTER);

            // Pressing Enter triggers OK, which goes through the same validation.
            this.getRootPane().setDefaultButton(okButton);
            pack();
        }
        catch (Exception exception) {
            exception.printStackTrace();
        }
    }

    public IndexDialog() {
        // Chains to the seven-argument constructor with no repository, converters or owner frame,
        // and with the one-entry default index.
        this(null, null, defaultIndex, null, "", false, null);
    }

    public ObjectID getObjectID() {
        return indexPanel.getObjectID();
    }

    /**
     * Handles an OK button event.
     */
    void handleOk() {
        String invalidValue;
        // isValidIndex returns the text of an invalid sub-index, or null when the index is
        // acceptable; on failure the dialog stays open and result is unchanged.
        if ((invalidValue = indexPanel.isValidIndex()) != null) {
            JOptionPane.showMessageDialog(this,
                                          new String[] {
                                          "The sub-index value '" +
                                          invalidValue +
                                          "' is invalid.",
                                          "Please enter a valid value and try again!"},
                                          "Invalid Index",
                                          JOptionPane.ERROR_MESSAGE);
            return;
        }
        dispose();
        result = JOptionPane.OK_OPTION;
    }

    /**
     * Handles a Cancel button event.
     */
    void handleCancel() {
        // Cancel closes without any validation.
        dispose();
        result = 1;
    }

    /**
     * Compare with JOptionPane.OK_OPTION to know whether getObjectID holds a confirmed index.
     */
    public int getResult() {
        return result;
    }
}
