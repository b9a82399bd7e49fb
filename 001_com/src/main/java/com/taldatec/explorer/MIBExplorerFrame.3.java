package com.taldatec.explorer;
import com.taldatec.common.help.HelpViewer;
import com.taldatec.common.help.HelpViewerFactory;
import com.taldatec.common.setup.JARUpdater;
import com.taldatec.common.setup.SystemIdGenerator;
import com.taldatec.commons.ui.InstantSearchListener;
import com.taldatec.mib.event.MIBModuleListener;
import com.taldatec.mib.event.MIBObjectListener;
import com.taldatec.snmp.GenTargetListener;
import com.taldatec.util.UserConfigFile;
import com.taldatec.util.gui.PasswordPanel;
import com.klg.jclass.table.JCSelectListener;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.HeadlessException;
import java.awt.Insets;
import java.awt.datatransfer.ClipboardOwner;
import java.awt.dnd.DragGestureListener;
import java.awt.dnd.DragSourceListener;
import java.awt.dnd.DropTargetListener;
import java.awt.event.ActionListener;
import java.awt.event.ItemListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;
import java.io.File;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JMenuBar;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.event.ChangeListener;
import javax.swing.event.HyperlinkListener;
import javax.swing.event.TreeSelectionListener;
import javax.swing.tree.DefaultMutableTreeNode;

import org.snmp4j.CommandResponder;

public final class MIBExplorerFrame
extends JFrame
    implements InstantSearchListener, MIBModuleListener,
               MIBObjectListener, GenTargetListener, JCSelectListener,
               ClipboardOwner, DragGestureListener,
               DragSourceListener, DropTargetListener,
               ActionListener, ItemListener,
               WindowListener, ChangeListener,
               HyperlinkListener, TreeSelectionListener,
               CommandResponder {

  JFileChooser fileChooser = new JFileChooser("");

  private JMenuBar menuBar = new JMenuBar();

  private DefaultMutableTreeNode rootNode = null;

  UserConfigFile config = new UserConfigFile();
  private static String titlePrefix = "MIB Explorer ";

  TargetConfiguration targetConfiguration;

  private JPanel centerPanel;

  HelpViewer helpViewer;

  private void runUpdateCheck(final UserConfigFile config,
                              byte[] keyValue,
                              boolean isSilent) {
    final JARUpdater.UpdateChecker checker =
        new JARUpdater.UpdateChecker(this,
            config.get("update.url",
                "https://updates.vendor.example"),
            9,
            titlePrefix.trim(),
            "mxp",
            keyValue,
            "5.0.9",
            SystemIdGenerator.generateSystemID(),
            this::trySaveSettings,
            null,
            isSilent ? config.get("update.check.ignore", null) : null
        );
    checker.setProcessResult(() -> {
      boolean isSilent_ = isSilent;
      JARUpdater.UpdateChecker checker_ = checker;
      MIBExplorerFrame frame = this;

      // The ignored version is stored so later silent checks skip it.
      if (checker_.getCheckResult() == JARUpdater.CheckResult.updateIgnored) {
        frame.config.put("update.check.ignore",
            checker_.getUpdateResult()
                .getUpdateVersion()
                .getVersion());
      } else if(checker_.getCheckResult() == JARUpdater.CheckResult.updated){
        // The backup path is kept so a later check that installs nothing can offer to delete it.
        String backupFile = JARUpdater.getUpdateBackupFilePath(
            checker_.getUpdateResult().getCurrentJarPath(), checker_.getCurrentVersion());
        System.out.println("Update backup file is: " + backupFile);
        frame.config.put("update.backup.file", backupFile);
      } else { // not updated - check if backup file exists and ask to delete it
        String bakFilePath;
        File backupFile;
        if (null != (bakFilePath = frame.config.get("update.backup.file", null)) &&
            (backupFile = new File(bakFilePath)).exists()) {
          int answer = JOptionPane.showConfirmDialog(frame,
              new String[]{
                  "From the previous update, the following backup JAR ",
                  "'" + bakFilePath + "'",
                  " is no longer needed to run this application.",
                  "Delete that backup file now? (No = Stop asking)"
              },
              "Delete Backup JAR?", JOptionPane.YES_NO_CANCEL_OPTION,
              JOptionPane.QUESTION_MESSAGE);

          // Yes forgets the path only if the delete worked, so a failed delete is asked about
          // again. No forgets it without deleting. Cancel keeps it, so the question returns next
          // time.
          if (answer == JOptionPane.YES_OPTION) {
            if(backupFile.delete()) {
              frame.config.remove("update.backup.file");
              JOptionPane.showMessageDialog(frame,
                  "File '" + bakFilePath + "' deleted successfully.", "Backup File Deleted",
                  JOptionPane.INFORMATION_MESSAGE);
            }
          } else if (answer == JOptionPane.NO_OPTION) {
            frame.config.remove("update.backup.file");
          }
        }
      }

      // Silent checks show no result dialogs. Results other than upToDate and errorOnUpdateCheck
      // show none here either.
      if (!isSilent_ ) {
        switch (checker_.getCheckResult()) {
          case upToDate:
            JOptionPane.showMessageDialog(frame,
                "Your MIB Explorer version is up-to-date!",
                "Update Check OK",
                JOptionPane.INFORMATION_MESSAGE);
            break;
          case errorOnUpdateCheck:
            // A status of 400 or more means the server answered with an error. Anything lower is
            // reported as a failed connection, hinting at proxy settings.
            if (checker_.getUpdateResult().getStatusCode() >= 400) {
              JOptionPane.showMessageDialog(frame,
                  new String[]{
                      "Update server responded with an HTTP error: " +
                          checker_.getUpdateResult().getStatusCode() + ".",
                      "Please try again later or contact Example Vendor using " +
                          "support@vendor.example",
                  },
                  "Update Check Failed with Server Error",
                  JOptionPane.ERROR_MESSAGE);
            } else {
              JOptionPane.showMessageDialog(frame,
                  new String[]{
                      "The update check could not be executed successfully,",
                      "please check the proxy settings and try again!",
                  },
                  "Update Check Failed",
                  JOptionPane.ERROR_MESSAGE);
            }
            break;
        }
      }
    });
    // The result handler is set before run, so it is in place when the check ends.
    checker.run();
  }
  /**
   * Returns the local copy first, then the online one. If the install path is not set, the local
   * URL holds the text "null".
   */
  public static String[] buildHelpURLs(UserConfigFile config, String url) {
    String installDir = config.get("mibexplorer.installer.installedPath", null);
    return new String[] {
        "file://" + installDir + File.separator + "doc" + File.separator + "help" +
            File.separator + url,
        "https://www.vendor.example/help/mxp/5.0/" + url
    };
  }

  public static String[] buildApiHelpURLs(UserConfigFile config, String url) {
    String installDir = config.get("mibexplorer.installer.installedPath", null);
    return new String[] {
        "file://" + installDir + File.separator + "doc" + File.separator + "api" +
            File.separator + url,
        "https://www.vendor.example/api/mxp/5.0/" + url
    };
  }

  private void showHelp(String[] helpUrls) {
    helpViewer =
        new HelpViewerFactory().create("MIB Explorer Help",
        config.getInteger("mibexplorer.HelpPosX", 50),
        config.getInteger("mibexplorer.HelpPosY", 50),
        config.getInteger("mibexplorer.HelpSizeX", 950),
        config.getInteger("mibexplorer.HelpSizeY", 750),
        helpUrls == null ? new String[]{"index.htm"} : helpUrls,
          config.getBoolean("help.browser.external", false)
            ? HelpViewerFactory.ViewerType.external
            : HelpViewerFactory.ViewerType.bestFit
        );
  }



  /**
   * Shows the master password dialog until a usable password is entered or the dialog is
   * dismissed. With reenter false it checks the entered password against the stored one. With
   * reenter true it sets a new one. Returns only OK_OPTION or CANCEL_OPTION.
   */
  private int askMasterPassword(boolean reenter) throws HeadlessException {
    final JPanel innerPanel = new JPanel();
    innerPanel.setLayout(new GridBagLayout());
    final PasswordPanel password1 = new PasswordPanel("Master Password:");
    PasswordPanel password2 = null;
    innerPanel.add(password1, new GridBagConstraints(0, 0, 1, 1, 0.0, 0.0,
        GridBagConstraints.NORTHEAST, GridBagConstraints.NONE,
        new Insets(0, 0, 0, 0), 0, 0));
    if (reenter) {
      password2 = new PasswordPanel("Master Password (reenter): ");
      innerPanel.add(password2, new GridBagConstraints(0, 1, 1, 1,
          0.0, 0.0,
          GridBagConstraints.SOUTHEAST, GridBagConstraints.NONE,
          new Insets(0, 0, 0, 0), 0, 0));
    }
      int result = 0;
      JOptionPane confirmation;
      JDialog dialog;
      do {
        confirmation =
            new JOptionPane(innerPanel,
                JOptionPane.PLAIN_MESSAGE,
                JOptionPane.OK_CANCEL_OPTION);
        dialog =
            confirmation.createDialog(this,
                reenter ? "Master Password Change" : "MIB Explorer - Enter Master Password");
        dialog.addWindowFocusListener(new WindowAdapter() {
          @Override
          public final void windowGainedFocus(WindowEvent e) {
            password1.gainedFocus();
          }
        });
        dialog.setVisible(true);
        if (confirmation.getValue() != null && confirmation.getValue().equals(JOptionPane.OK_OPTION)) {
          // check password2
          if (reenter) {
            String password1String = new String(password1.getPassword());
            if (!password1String.equals(new String(password2.getPassword()))) {
              JOptionPane.showConfirmDialog(this, "The entered passwords differ. " +
                  "Please try again.", "Passwords Differ", JOptionPane.YES_NO_OPTION,
                  JOptionPane.ERROR_MESSAGE);
              result = 1;
              continue;
            } else {
              result = 0;
              if (password1String.length() == 0) { // confirm password unset
                if (JOptionPane.showConfirmDialog(this, "Do you really want to unset the " +
                    "master password?\n" +
                    "(Passphrases will not be encrypted in config file anymore!)",
                    "Confirm Master Password Deactivation", JOptionPane.OK_CANCEL_OPTION,
                    JOptionPane.WARNING_MESSAGE) != JOptionPane.CANCEL_OPTION) {
                  this.config.setMasterKey(null);
                  return JOptionPane.OK_OPTION;
                }
                continue;
              } else {
                this.config.setMasterKey(password1String.getBytes());
              }
            }
          } else {
            String password1String = new String(password1.getPassword());
            // The key goes into config before it is checked, because isMasterPasswordCorrect reads
            // it from config. getBytes uses the platform default charset.
            this.config.setMasterKey(password1String.getBytes());
          }
          // Only an existing password is verified. A reentered one is new, so matching both fields
          // is its only check.
          if (!reenter && !TargetConfiguration.isMasterPasswordCorrect(
                this.targetConfiguration.getPropertyEncrypter(),
                this.config)) {
            result = 1;
            JOptionPane.showMessageDialog(this, "Entered password is wrong! Please try again.",
                "Wrong Password", JOptionPane.ERROR_MESSAGE);
            try {
              // Each wrong entry delays the next attempt by two seconds.
              Thread.sleep(2000);
            } catch (InterruptedException ignored) {
            }
          } else {
            result = 0;
            if (!TargetConfiguration.isMasterPasswordValid(this.config)) {
              JOptionPane.showMessageDialog(this,
                  "Password must be at least 8 characters long",
                  "Unsecure Password", JOptionPane.WARNING_MESSAGE);
            }
          }
        } else {
          // Cancel, or closing the dialog without OK, leaves the loop at once.
          return JOptionPane.CANCEL_OPTION;
        }
      } while (result != 0 || !TargetConfiguration.isMasterPasswordValid(this.config));
      return JOptionPane.OK_OPTION;
  }
}
