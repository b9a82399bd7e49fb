package com.taldatec.explorer.script;

import com.taldatec.common.ModulesSelectionPanel;
import com.taldatec.explorer.SetPanel;
import com.taldatec.explorer.script.external.GUI;
import com.taldatec.explorer.script.external.VariableBinding;
import com.taldatec.mib.MIBObjectType;
import com.taldatec.mib.MIBRepository;
import com.taldatec.mib.ObjectID;
import com.taldatec.repository.RepositoryManager;
import com.taldatec.smiparser.ModuleInfo;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.io.IOException;
import java.util.Hashtable;
import java.util.Vector;

import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;

import org.snmp4j.log.LogAdapter;
import org.snmp4j.log.LogFactory;

/**
 * The GUIContext implements the {@link GUI} API of the
 * SnmpMonitor scripting language.
 *
 */
public class GUIContext
    implements GUI
{
    private static final LogAdapter logger = LogFactory.getLogger("Script.GUI");
    private JComponent parent;
    private MIBRepository repository;
    private RepositoryManager repositoryManager;
    private String title;
    /**
     * Passed to every SetPanel created by promptForVariable.
     */
    private String octetDisplayHint;

    /**
     * Creates a new GUIContext instance with the given parent component.
     *
     * @param parent the parent GUI container.
     * @param rep the MIB repository.
     * @param repMan the repository manager.
     * @param title The caption used by all modal dialogs.
     * @param octetDisplayHint the default display hint for string
     *                         variables.
     */
    public GUIContext(JComponent parent, MIBRepository rep,
                      RepositoryManager repMan, String title,
                      String octetDisplayHint) {
        this.parent = parent;
        repository = rep;
        repositoryManager = repMan;
        this.title = title;
        this.octetDisplayHint = octetDisplayHint;
    }

    /**
     * Prompts the user for a string input.
     *
     * @param text
     *          The text to prompt the user
     * @return
     *          the string as input by the user
     */
    @Override
    public String promptString(String text) {
        // JOptionPane returns null when the user cancels or closes the dialog, so callers must
        // handle null.
        return JOptionPane.showInputDialog(parent, text,
                        "String Input - " + title, JOptionPane.QUESTION_MESSAGE);
    }

    /**
     * Allows the user to enter a valid value of a VariableBinding.
     *
     * @param value
     *          an VariableBinding instance.
     */
    @Override
    public void promptForVariable(VariableBinding value) {
        MIBObjectType mibObject =
                      repository.getObjectType(new ObjectID(value.getOid()));
        // For an unknown OID the error dialog is shown first, so the user sees the cause. The
        // RuntimeException then aborts the script.
        if (mibObject == null) {
            JOptionPane.showMessageDialog(parent,
                "OBJECT-TYPE definition with OID '" + value.getOid() + "' " +
                "not known!", "Script Error - " + title,
                JOptionPane.ERROR_MESSAGE);
            throw new RuntimeException("Script canceled due to an error!");
        }
        // value must be a PduBean.Value. Any other VariableBinding implementation causes a
        // ClassCastException here.
        PduBean.Value val = (PduBean.Value) value;
        SetPanel panel = new SetPanel(val.getBinding(),
                                      mibObject, repository,
                                      octetDisplayHint);
        boolean finished = false;
        // The same panel is shown again after each failed validation, so the user's earlier
        // entries are kept.
        do {
            // Only CANCEL_OPTION aborts. Closing the window returns CLOSED_OPTION, and the input
            // is then validated as if OK had been pressed.
            if (JOptionPane.showConfirmDialog(parent, panel,
                            title + " - " + panel.getTitle(),
                            JOptionPane.OK_CANCEL_OPTION, JOptionPane.PLAIN_MESSAGE)
                                                                    == JOptionPane.CANCEL_OPTION) {
              throw new RuntimeException("Script canceled by user!");
            }
            String invalidSubIndex;
            // An invalid sub-index is reported before the value itself is checked. Only one
            // message is shown per attempt.
            if ((invalidSubIndex = panel.getInvalidSubIndex()) != null) {
                String[] msgs = { "The sub-index value '" + invalidSubIndex +
                                "' is invalid.",
                                  "Please enter a valid value and try again!" };
                JOptionPane.showMessageDialog(parent, msgs, "Invalid Index",
                                              JOptionPane.ERROR_MESSAGE);
            }
            else if (!panel.isValidValue()) {
              String[] msgs = {
                  "The entered value is not a valid.",
                  "Please enter a valid value and try again!"};
              JOptionPane.showMessageDialog(parent, msgs, "Invalid Value",
                                            JOptionPane.ERROR_MESSAGE);
            }
            else {
              finished = true;
            }
        }
        while (!finished);

        // The binding is written back only after valid input. On cancel the method throws, and
        // value stays untouched.
        val.setBinding(panel.getVariableBinding());
    }

  /**
   * Lets the user select one or more MIB modules from the current repository.
   *
   * @param message
   *          the message to prompt where MIB module to select.
   * @param forceIncludeImports
   *          if {@code true} the set of modules is extended by required
   *        imported modules.
   * @return
   *          A vector of the selected modules, or {@code null} if the
   *          selection was canceled or the repository could not be read.
   */
    @Override
    public Vector selectModules(String message, boolean forceIncludeImports) {
      try {
          ModuleInfo[] modinfo = repositoryManager.getModuleInfos();
          JPanel panel = new JPanel(new BorderLayout(10, 10));
          ModulesSelectionPanel msp = new ModulesSelectionPanel(modinfo,
              new Hashtable(1));
          msp.setForceDependencies(forceIncludeImports);
          msp.setModuleTitle("Selected Modules");
          panel.add(msp, BorderLayout.CENTER);
          panel.add(new JLabel(message), BorderLayout.NORTH);
          panel.setPreferredSize(new Dimension(800, 400));
          // Only OK returns the selection. Cancel, close or an IOException from reading the module
          // infos all yield null.
          if (JOptionPane.showConfirmDialog(parent, panel,
                                            "Select MIB Modules",
                                            JOptionPane.OK_CANCEL_OPTION,
                                            JOptionPane.PLAIN_MESSAGE) ==
              JOptionPane.OK_OPTION) {
            return msp.getModules();
          }

      }
      catch (IOException ex) {
          logger.error("Cannot read MIB repository: " + ex.getMessage());
      }
      return null;
    }

    /**
     * Shows an error message dialog.
     *
     * @param message
     *    the error message.
     * @param caption
     *    the caption of the dialog.
     */
    @Override
    public void showErrorMessage(String message, String caption) {
        JOptionPane.showMessageDialog(parent, message, caption,
                                      JOptionPane.ERROR_MESSAGE);
    }

    /**
     * Shows a warning message dialog.
     *
     * @param message
     *    the warning message.
     * @param caption
     *    the caption of the dialog.
     */
    @Override
    public void showWarningMessage(String message, String caption) {
        JOptionPane.showMessageDialog(parent, message, caption,
                                      JOptionPane.WARNING_MESSAGE);
    }

}
