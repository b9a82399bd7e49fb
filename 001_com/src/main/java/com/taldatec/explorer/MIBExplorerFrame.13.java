package com.taldatec.explorer;

import com.taldatec.common.ExportPanel;
import com.taldatec.common.StandardDialog;
import com.taldatec.common.text.ListFormatter;
import com.taldatec.commons.mib.SmiParserLogPanel;
import com.taldatec.commons.mib.SmiParserResultDialog;
import com.taldatec.commons.mib.editor.SmiEditorDialog;
import com.taldatec.commons.ui.InstantSearchListener;
import com.taldatec.explorer.dh.DiffieHelmanKeyExchangePanel;
import com.taldatec.explorer.dh.DiffieHelmanKickstartPanel;
import com.taldatec.mib.MIBModule;
import com.taldatec.mib.MIBObject;
import com.taldatec.mib.MIBRepository;
import com.taldatec.mib.event.MIBModuleListener;
import com.taldatec.mib.event.MIBObjectListener;
import com.taldatec.repository.DefaultRepositoryManager;
import com.taldatec.snmp.GenTarget;
import com.taldatec.snmp.GenTargetListener;
import com.taldatec.util.FileUtilities;
import com.taldatec.util.UserConfigFile;
import com.taldatec.util.gui.ShowDialogLater;
import com.taldatec.util.license.Validate;
import com.klg.jclass.table.JCSelectListener;
import com.talvador.smi.CompilationResult;
import com.talvador.smi.SmiCompiler;
import com.talvador.smibridge.CompilerProgressMonitor;
import com.talvador.smibridge.SmiManagerBridge;
import java.awt.Dimension;
import java.awt.Toolkit;
import java.awt.datatransfer.Clipboard;
import java.awt.datatransfer.ClipboardOwner;
import java.awt.dnd.DragGestureListener;
import java.awt.dnd.DragSourceListener;
import java.awt.dnd.DropTargetListener;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemListener;
import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedList;
import java.util.List;
import java.util.Objects;
import java.util.Random;
import java.util.concurrent.atomic.AtomicInteger;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JMenuBar;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.ProgressMonitor;
import javax.swing.SwingUtilities;
import javax.swing.event.ChangeListener;
import javax.swing.event.HyperlinkListener;
import javax.swing.event.TreeSelectionListener;
import javax.swing.tree.TreePath;

import org.snmp4j.CommandResponder;
import org.snmp4j.Snmp;

public final class MIBExplorerFrame extends JFrame implements InstantSearchListener,
                                               MIBModuleListener, MIBObjectListener,
                                               GenTargetListener, JCSelectListener,
                                               ClipboardOwner, DragGestureListener,
                                               DragSourceListener, DropTargetListener,
                                               ActionListener, ItemListener,
                                               WindowListener, ChangeListener,
                                               HyperlinkListener, TreeSelectionListener,
                                               CommandResponder {

  JFileChooser fileChooser = new JFileChooser("");

  private JMenuBar menuBar = new JMenuBar();
  JPopupMenu popupMenu = new JPopupMenu();
  TreePath selectedPath = null;

  UserConfigFile config = new UserConfigFile();
  DefaultRepositoryManager repositoryManager = new DefaultRepositoryManager();
  MIBRepository mibRepository = new MIBRepository(true);

  private Clipboard clipboard = getToolkit().getSystemClipboard();
  ExportPanel exportPanel;

  private byte licenseType;
  Snmp snmp;
  TargetConfiguration targetConfiguration;
  GenTarget genTarget;
  private JPanel centerPanel;

  private void showKickstartDialog(ActionEvent event) {
    final DiffieHelmanKickstartPanel panel =
        new DiffieHelmanKickstartPanel(config, snmp, genTarget);
    final StandardDialog dialog =
        new StandardDialog(this, "Diffie Hellman Key Exchange Kickstart", true, true, true) {
        };
    // Repacks the dialog whenever the kickstart mode changes, so its size follows the panel's
    // contents.
    panel.addKickstartModeListener(mode -> dialog.pack());
    dialog.setCenterPanel(panel.getPanel());
    dialog.setLocationRelativeTo(this);
    dialog.setOKButtonText("Save Target(s)");
    dialog.setApplyButtonText("Copy to Clipboard");
    boolean done = false;
    // show the dialog again if the targets could not be saved
    while (!done) {
      dialog.setVisible(true);
      done = true;
      if (dialog.getResult() == 0) {
        List kickstartInfo = panel.getKickstartInfo();
        try {
          List<GenTarget> targets = panel.generateDirectGenTargets(kickstartInfo, genTarget);
          for (GenTarget target : targets) {
            // Each generated target gets a name that is unique within the target configuration
            // before it is added.
            target.setName(targetConfiguration.createUniqueTargetName(target.getName()));
            targetConfiguration.addTarget(target);
          }
          saveTargets();
          JOptionPane.showMessageDialog(this,
                                        (targets.size() == 1) ?
                                            "Target '"+targets.get(0).getName()+"' has been created" :
                                            targets.size()+" have been created with name prefix '"+
                                            genTarget.getName()+"|<username>'",
                                        "Targets Saved",
                                        JOptionPane.INFORMATION_MESSAGE);
        }
        catch (RuntimeException ex) {
          JOptionPane.showMessageDialog(this, "Targets cannot be saved: "+ex.getMessage(),
                                        "Error on Saving Targets",
                                        JOptionPane.ERROR_MESSAGE);
          // A RuntimeException during generation or saving shows the error and then reopens the
          // dialog with its current input.
          done = false;
        }
      }
    }
  }

  private boolean isCurrentTargetUser(DiffieHelmanKeyExchangePanel panel) {
    // Objects.equals treats two nulls as equal. genTarget and its user must not be null.
    if (Objects.equals(panel.getSecurityName(),
                       genTarget.getUser().getUser().getSecurityName()) &&
        Objects.equals(panel.getAuthProtocol(),
                       genTarget.getUser().getUser().getAuthenticationProtocol()) &&
        Objects.equals(panel.getPrivProtocol(),
                       genTarget.getUser().getUser().getPrivacyProtocol())) {
      return true;
    }
    return false;
  }

  /**
   * Shows the modules that could not be repaired and, unless the user cancels, writes each one as
   * "<name>.smi" into a chosen directory. Each module is exported on its own, so one failure does
   * not stop the rest.
   */
  private void exportCorruptedModules(String[] moduleNames) {
    // list at most 15 module names, a trailing "..." marks further ones
    int length = moduleNames.length;
    // Worked example: 20 names give length 16 and a 25-line message. Names fill indices 9 to 24,
    // then index 24 is overwritten with "...", leaving 15 names shown. Exactly 16 names are all
    // shown, with no "...".
    if (length > 15) {
      length = 16;
    }
    String[] message = new String[length + 9];
    message[0] = "The following errors have been detected in the MIB repository";
    message[1] = "that could not be corrected. Please export those MIB modules";
    message[2] = "by using the following dialog to a new directory, check their";
    message[3] = "content, and then re-compile them into the MIB repository.";
    message[4] = "";
    message[5] = "Then re-run the MIB repository verification to make sure the";
    message[6] = "repository is consistent. ";
    message[7] = "";
    message[8] = "The corrupted MIB modules are:";
    System.arraycopy(moduleNames, 0, message, 9, length);
    if (moduleNames.length > length) {
      message[length + 8] = "...";
    }
    // Any answer other than Cancel continues to the export, including closing the dialog window.
    if (JOptionPane.showConfirmDialog(this, message, "Repair MIB Repository",
                                      JOptionPane.OK_CANCEL_OPTION,
                                      JOptionPane.WARNING_MESSAGE) != JOptionPane.CANCEL_OPTION) {
      JFileChooser fc = new JFileChooser();
      fc.setDialogType(JFileChooser.SAVE_DIALOG);
      fc.setDialogTitle("Specify Export Directory");
      fc.setFileSelectionMode(JFileChooser.DIRECTORIES_ONLY);
      if (fc.showSaveDialog(this) == JFileChooser.APPROVE_OPTION) {
        boolean success = true;
        for (int i=0; i<moduleNames.length; i++) {
          try {
            MIBModule module = repositoryManager.getModule(moduleNames[i], true);
            // toSMI is given a repository built from the module's own objects, and
            // structureChanged is called on it first.
            MIBRepository repository = new MIBRepository(module.getObjects());
            repository.structureChanged();
            File file = new File(fc.getSelectedFile(), moduleNames[i]+".smi");
            String smi = module.toSMI(1, repository, MIBObject.getLineSeparator());
            FileOutputStream out = new FileOutputStream(file);
            // getBytes() encodes with the platform default charset.
            out.write(smi.getBytes());
            out.flush();
            out.close();
          }
          catch (Exception ex) {
            ex.printStackTrace();
            success = false;
          }
        }
        // A single failed module turns the final notice into the warning below.
        if (success) {
          JOptionPane.showMessageDialog(this, "Successfully exported corrupted modules!",
                                        "Export Finished",
                                        JOptionPane.INFORMATION_MESSAGE);
          return;
        }
        JOptionPane.showMessageDialog(this,
                                      new String[] {
                                          "At least one corrupted MIB module could not be exported!",
                                          "Please check the exported files and contact support by email to ",
                                          "support@vendor.example."
                                      },
                                      "Export Incomplete",
                                      JOptionPane.WARNING_MESSAGE);
      }
    }
  }

  private void showInvalidRepositoryDirectory(String directory) {
    JOptionPane.showMessageDialog(this,
                                  new String[] {
                                      "Repository directory '"+directory+"' is invalid!",
                                      "Please choose a different one, e.g. an empty directory."
                                  },
                                  "MIB Repository Directory Invalid",
                                  JOptionPane.ERROR_MESSAGE);
    // Repeats the error in the status line so it remains visible after the dialog closes.
    setMessage("Repository directory '"+directory+"' is invalid!");
  }

  // Re-checks the stored license three times at random intervals and exits if it is invalid.
  final class LicenseValidator extends Thread {
    private JFrame frame;

    public LicenseValidator(JFrame frame) {
      this.frame = frame;
    }

    /**
     * Runs three checks. Before each one it sleeps 60,000 ms plus a random 0 to 999,999 ms, so
     * each wait is between 60 s and about 17.7 min, and all three together can take up to about 53
     * min.
     */
    @Override
    public final void run() {
      for (int i=0; i<3; i++) {
        try {
          Random r;
          // An interrupted sleep is ignored and the check runs at once.
          sleep(60000+(r = new Random(System.currentTimeMillis())).nextInt(1000000));
        }
        catch (Exception ex) {
        }
        byte[] li = Validate.fromHexString(config.get("mibexplorer.License", null));
        byte[] lk = config.get("mibexplorer.LicenseKey", "").getBytes();
        int k = validateLicense(li, lk, null);
        // A positive result is a valid license. A negative result is rechecked against the upgrade
        // entries using the current license type. Zero goes straight to termination.
        if (k > 0) {
          continue;
        }
        if (k < 0) {
          Byte lt = licenseType;
          li = Validate.fromHexString(config.get("mibexplorer.LicenseUpgrade", null));
          lk = config.get("mibexplorer.LicenseKeyUpgrade", "").getBytes();
          k = validateLicense(li, lk, lt);
        }
        if (k > 0) {
          continue;
        }
        Toolkit.getDefaultToolkit().beep();

        final String[] msg = {
            "The current license information is invalid!",
            "Please contact sales@vendor.example for assistance.",
            "MIB Explorer is now going to be terminated!"
        };
        JOptionPane.showMessageDialog(frame, msg, "Invalid License",
                                      JOptionPane.ERROR_MESSAGE);
        // Ends the whole JVM with status 1 once the user has seen the dialog.
        System.exit(1);
      }
    }
  }

  /**
   * Lets the user switch the repository directory, and reopens the previous one if the user
   * rejects losing modules.
   */
  final class RepositoryChooser implements Runnable {
    private JFrame frame;

    public RepositoryChooser(JFrame frame) {
      this.frame = frame;
    }

    @Override
    public final void run() {
      File previousRepositoryDir = repositoryManager.getRepositoryDirectory();
      JFileChooser fc = new JFileChooser();
      fc.setSelectedFile(new File(
          config.get("mibexplorer.RepositoryPath", "mibrepository")));
      fc.setFileSelectionMode( JFileChooser.DIRECTORIES_ONLY );
      if (fc.showOpenDialog(frame) == JFileChooser.APPROVE_OPTION) {
        // The new path is stored before opening. The No branch below writes the previous path
        // back.
        config.put("mibexplorer.RepositoryPath",
                   fc.getSelectedFile().getPath());
        try {
          repositoryManager.close();
          repositoryManager.open(fc.getSelectedFile());
          List<String> addedModules = new LinkedList<String>();
          List<String> removedModules = new LinkedList<String>();
          // This first refresh, with true as its last argument, only fills the added and removed
          // lists used for the warning.
          boolean changed =
              repositoryManager.refresh(mibRepository, addedModules,
                                        removedModules, true);
          if (changed && (removedModules.size() > 0)) {
            String modules = removedModules.toString();
            // Strips the brackets from List.toString(), e.g. "[A, B]" becomes "A, B".
            modules = modules.substring(1, modules.length()-1);
            String[] warn = {
                "The following MIB modules are not available in",
                "the new repository and will thus be removed from",
                "the MIB tree view! Proceed anyway?"
            };
            List<String> warnList = new ArrayList<String>(Arrays.asList(warn));
            warnList.addAll(Arrays.asList(
                ListFormatter.formatList(modules, ", ", 130)));
            if (JOptionPane.showConfirmDialog(MIBExplorerFrame.this,
                                              warnList.toArray(new String[0]),
                                              "Confirm MIB Tree Changes",
                                              JOptionPane.YES_NO_OPTION,
                                              JOptionPane.QUESTION_MESSAGE) ==
                JOptionPane.NO_OPTION) {
              // Restores both the stored path and the open repository, so the tree keeps showing
              // the old modules.
              config.put("mibexplorer.RepositoryPath", previousRepositoryDir.getPath());
              repositoryManager.close();
              repositoryManager.open(previousRepositoryDir);
              return;
            }
          }
          // The lists are cleared so that only the results of the second refresh are reported.
          addedModules.clear();
          removedModules.clear();
          changed = repositoryManager.refresh(mibRepository, addedModules, removedModules, false);
          refresh();
          showRepositoryChanges(addedModules, removedModules, changed);
          reload();
        }
        catch (IOException ex) {
          setMessage("Repository "+fc.getSelectedFile()+" is invalid!");
        }
      }
    }

  }

  final class MibFileImporter implements Runnable {
    private JFrame frame;

    public MibFileImporter(JFrame frame, boolean replace) {
      this.frame = frame;
    }

    @Override
    public final void run() {
      fileChooser.setFileSelectionMode(JFileChooser.FILES_ONLY);
      fileChooser.setCurrentDirectory(new File(config.get("mibexplorer.MIBDir","")));
      if (fileChooser.showOpenDialog(frame) == JFileChooser.APPROVE_OPTION) {
        config.put("mibexplorer.MIBDir", fileChooser.getCurrentDirectory().getPath());
        File[] file = { fileChooser.getSelectedFile() };
        try {
          // The configuration flag selects lenient or standard parsing. Existing repository
          // modules are always overwritten.
          SmiCompiler.Strictness strictness = config.getBoolean("mibexplorer.compile.leniently", false) ?
              SmiCompiler.Strictness.lenient :
              SmiCompiler.Strictness.standard;
          final SmiManagerBridge bridge = new SmiManagerBridge(repositoryManager, mibRepository);
          bridge.setForwardTokenTree(true);
          CompilerProgressMonitor monitor = new CompilerProgressMonitor(frame);
          List<CompilationResult> result = bridge.compile(file, monitor,
                                                    SmiCompiler.TargetMode.storeIntoRepositoryAndLoad,
                                                    SmiCompiler.OverwriteMode.overwriteAlways,
                                                    strictness);
          monitor.close();
          // Only one file is compiled, so only the first result is checked. On errors the file
          // opens in the editor, and the bridge stays open until that dialog is closed.
          if (result.get(0).hasErrors()) {
            final SmiEditorDialog dialog =
                new SmiEditorDialog(frame,
                                    config.getInteger("mibexplorer.smi.editor.with", 1024),
                                    config.getInteger("mibexplorer.smi.editor.height", 768),
                                    file[0]);
            dialog.setTitle("Import '"+file[0].getPath()+"'");
            dialog.setImporter(bridge);
            dialog.setLocationRelativeTo(frame);
            dialog.addWindowListener(new WindowListener() {
              @Override
              public void windowOpened(WindowEvent e) {
              }

              @Override
              public void windowClosing(WindowEvent e) {
              }

              @Override
              public void windowClosed(WindowEvent e) {
                bridge.close();
              }

              @Override
              public void windowIconified(WindowEvent e) {
              }

              @Override
              public void windowDeiconified(WindowEvent e) {
              }

              @Override
              public void windowActivated(WindowEvent e) {
              }

              @Override
              public void windowDeactivated(WindowEvent e) {
              }
            });
            dialog.setVisible(true);
            return;
          }
          // The tree refresh has to run on the event dispatch thread. invokeAndWait makes sure it
          // has finished before the status message is set.
          if (!SwingUtilities.isEventDispatchThread()) {
            SwingUtilities.invokeAndWait(new Runnable() {

              @Override
              public final void run() {
                refresh();
              }
            });
          }
          else {
            refresh();
          }
          setMessage("File '"+file[0]+"' successfully compiled and loaded.");
        }
        catch (IOException ex) {
          showCompileError(ex);
        }
        catch (Throwable ex) {
          ex.printStackTrace();
        }
      }
    }
  }

  /**
   * Reloads the named modules from the repository manager into the in-memory MIB repository. The
   * counter is an AtomicInteger and can be shared between several tasks feeding one progress
   * monitor.
   */
  private final class ModuleReloadTask implements Runnable {
    private List<String> names;
    private AtomicInteger counter;
    private ProgressMonitor progressMonitor;

    ModuleReloadTask(List<String> names, AtomicInteger counter, ProgressMonitor progressMonitor) {
      this.names = names;
      this.counter = counter;
      this.progressMonitor = progressMonitor;
    }

    @Override
    public final void run() {
      for (final String name : names) {
        try {
          MIBObject[] mibObject  = repositoryManager.getObjects(name);
          MIBObject[] importObjects = repositoryManager.getImportedObjects(name);
          // The counter is incremented before the cancel check, so it also counts the module
          // during which cancelling was noticed.
          final int count = counter.incrementAndGet();
          if (!progressMonitor.isCanceled()) {
            // ProgressMonitor is a Swing component, so it is updated on the event dispatch thread.
            // The final count is captured because later increments would change the counter.
            SwingUtilities.invokeLater(new Runnable() {
              @Override
              public void run() {
                progressMonitor.setProgress(count);
                progressMonitor.setNote(name);
              }
            });
            // The old module is removed first so that objects no longer in it do not remain.
            // Imported objects are added as well.
            if (mibRepository.getModule(name) != null)
              mibRepository.removeModule(name);
            for (int i=0; i<mibObject.length; i++) {
              mibRepository.addObject(mibObject[i]);
            }
            for (int i=0; i<importObjects.length; i++) {
              mibRepository.addObject(importObjects[i]);
            }
          }
          else {
            // Cancelling stops the task. Modules already reloaded stay in place.
            return;
          }
        }
        catch (IOException ex) {
          ex.printStackTrace();
        }
      }
    }
  }

  final class MibListImporter extends Thread {
    private JFrame frame;
    private SmiCompiler.OverwriteMode overwriteMode = SmiCompiler.OverwriteMode.overwriteAlways;
    private File[] files;

    public MibListImporter(JFrame frame, SmiCompiler.OverwriteMode overwriteMode) {
      this.frame = frame;
      this.overwriteMode = overwriteMode;
    }

    /**
     * Must return true before the thread is started, because run() does nothing without files. A
     * directory selects its whole subtree and a file selects just that file. Returns false when
     * nothing was chosen or nothing was found.
     */
    public final boolean chooseFiles() {
      JFileChooser fc = new JFileChooser();
      String listFragment = config.get("mibexplorer.MIBListPath","");
      File current = new File(listFragment);
      fc.setFileSelectionMode(JFileChooser.FILES_AND_DIRECTORIES);
      fc.setSelectedFile(current);
      // Clears any earlier status message before the dialog opens.
      setMessage("");
      if (fc.showOpenDialog(frame) == JFileChooser.APPROVE_OPTION) {
        config.put("mibexplorer.MIBListPath", fc.getSelectedFile().getPath());
        if (fc.getSelectedFile().isDirectory()) {
          files = new ArrayList<File>(FileUtilities.getSubtree(fc.getSelectedFile())).toArray(new File[0]);
        }
        else {
          files = new File[1];
          files[0] = fc.getSelectedFile();
        }
        if (files.length == 0) {
          setMessage("No files found in given list!");
        }
        else {
          return true;
        }
      }
      return false;
    }

    @Override
    public final void run() {
      if ((this.files != null) && (this.files.length > 0)) {
        compileMIBFiles(frame, overwriteMode, files);
      }
    }
  }

  /**
   * Shows the compilation summary. Only when the user asks for details does it open a non-modal
   * log dialog that can recompile leniently.
   */
  final class CompilerLogTask implements Runnable {
    List<CompilationResult> results;
    JFrame frame;
    SmiCompiler.OverwriteMode overwriteMode = SmiCompiler.OverwriteMode.overwriteAlways;
    SmiManagerBridge bridge;
    File[] files;

    public CompilerLogTask(JFrame frame, SmiManagerBridge bridge,
                           SmiCompiler.OverwriteMode overwriteMode,
                           File[] files, List<CompilationResult> results) {
      this.frame = frame;
      this.bridge = bridge;
      this.overwriteMode = overwriteMode;
      this.files = files;
      this.results = results;
    }

    @Override
    public final void run() {
      SmiParserResultDialog.UserChoice uc =
          SmiParserResultDialog.showDialog(MIBExplorerFrame.this, results, overwriteMode);
      if (uc == SmiParserResultDialog.UserChoice.details) {
        final SmiParserLogPanel panel = new SmiParserLogPanel(frame, config);
        StandardDialog dialog = new StandardDialog(frame, "Compiler Log", false, true, true) {
        };
        panel.setCompilationResults(results);
        panel.setImporter(bridge);
        // The label reflects the overwrite mode. addNewOnly shows "(New Only)", and every other
        // mode shows "(Overwrite)".
        dialog.setApplyButtonText("Recompile Leniently " +
                                  ((overwriteMode == SmiCompiler.OverwriteMode.addNewOnly) ? "(New Only)" :
                                      "(Overwrite)"));
        dialog.setApplyButtonToolTip("Recompiles all files with errors with lenient error checking");
        dialog.setCancelButtonText("Close");
        dialog.setCancelButtonToolTip("Close the Compiler Log");
        dialog.setOKButtonText("Copy Log to Clipboard");
        dialog.setOKButtonToolTip("Copies the error log as text to the clipboard");
        dialog.setCenterPanel(panel);
        dialog.setPreferredSize(new Dimension(
            config.getInteger("mibexplorer.smi.log.with", 1024),
            config
                .getInteger("mibexplorer.smi.log.height", 768)));
        dialog.pack();
        dialog.setLocationRelativeTo(frame);
        dialog.addWindowListener(new WindowListener() {
          @Override
          public void windowOpened(WindowEvent e) {
          }

          @Override
          public void windowClosing(WindowEvent e) {
          }

          @Override
          public void windowClosed(WindowEvent e) {
            // The bridge is closed only here, after the user closes the log dialog, because the
            // log panel keeps using it to recompile.
            bridge.close();
          }

          @Override
          public void windowIconified(WindowEvent e) {
          }

          @Override
          public void windowDeiconified(WindowEvent e) {
          }

          @Override
          public void windowActivated(WindowEvent e) {
          }

          @Override
          public void windowDeactivated(WindowEvent e) {
          }
        });
        // The dialog is non-modal, so run() returns without waiting for the user.
        SwingUtilities.invokeLater(new ShowDialogLater(dialog));
      }
    }
  }


}
