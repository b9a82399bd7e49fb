/*
 * Hosts a set of documents of one kind as tabs next to a column of New, Open, Save, Save As and
 * Close buttons. Subclasses choose the document panel and its file format through createPanel,
 * loadData and saveData. Each panel this class creates is wired to it as link, action and MIB
 * object listener. That lets a panel move between the tab pane and the detached list, show a
 * running icon, and be closed. Open and save dialogs start in, and record, the directory under the
 * config key mibexplorer.PDUPath. close and saveAll share YesNoOption sets, so a "to all" answer
 * carries across panels.
 */
package com.taldatec.explorer;

import com.taldatec.common.ComponentLinkEvent;
import com.taldatec.common.ComponentLinkListener;
import com.taldatec.common.YesNoOption;
import com.taldatec.util.ExampleFileFilter;
import com.taldatec.explorer.traps.TrapProxy;
import com.taldatec.mib.MIBRepository;
import com.taldatec.mib.event.MIBObjectListener;
import com.taldatec.repository.DefaultRepositoryManager;
import com.taldatec.snmp.GenTarget;
import com.taldatec.util.UserConfigFile;
import com.taldatec.util.gui.VerticalFlowLayout;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.io.IOException;
import java.net.URL;
import java.util.Map;
import java.util.Vector;

import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTabbedPane;
import javax.swing.SwingConstants;

import org.snmp4j.Snmp;

public abstract class MultiTabbedPanel
    extends JPanel
    implements ComponentLinkListener, ObserverTab {

  /**
   * Label used in tooltips, dialog titles, messages and default tab names.
   */
  private String typeString;

  /**
   * File extensions for this document kind; the first is the default appended on save.
   * cutExtension and addExtension compare them against the upper-cased file name, so entries must
   * be upper case. addExtensions drops their first character for the file filter; for example
   * ".PDU" becomes filter "pdu" and appended suffix ".pdu".
   */
  private String[] typeExtension;

  BorderLayout borderLayout1 = new BorderLayout();

  JPanel jPanel1 = new JPanel();

  JButton jButtonOpen = new JButton();

  VerticalFlowLayout verticalFlowLayout1 = new VerticalFlowLayout();

  JButton jButtonSave = new JButton();

  JButton jButtonSaveAs = new JButton();

  JTabbedPane jTabbedPane = new JTabbedPane();

  JButton jButtonClose = new JButton();

  protected UserConfigFile config;

  protected JFrame myFrame;

  protected Snmp session;

  protected GenTarget target;

  protected MIBRepository rep;

  protected DefaultRepositoryManager repMan;

  protected Map<String, GenTarget> targets;

  protected MIBObjectListener listener;

  JButton jButtonNew = new JButton();

  protected static long applicationStart = System.currentTimeMillis();

  /**
   * Panels unlinked from the tab pane but still open; close drops them from here and saveAll
   * closes them after the tabs.
   */
  protected Vector detached = new Vector();

  /**
   * An empty type string and a single empty extension keep getTypeExtension from failing on index
   * 0.
   */
  public MultiTabbedPanel() {
    this(null, null, null, null, null, null, null, "", new String[] { "" });
  }

  public MultiTabbedPanel(UserConfigFile config, JFrame frame,
                          MIBObjectListener listener, Snmp session,
                          MIBRepository rep, DefaultRepositoryManager repMan,
                          Map<String, GenTarget> targets, String typeString,
                          String[] typeExtension) {
    // The type string must be set before jbInit, because the button tooltips read getTypeString.
    this.typeExtension = typeExtension;
    this.typeString = typeString;
    this.config = config;
    this.myFrame = frame;
    this.listener = listener;
    this.session = session;
    this.rep = rep;
    this.repMan = repMan;
    this.targets = targets;
    try {
      // A failure while building the buttons, such as a missing icon resource, is only printed;
      // the rest of the layout after that point is skipped.
      jbInit();
    } catch (Exception e) {
      e.printStackTrace();
    }
    // With no tabs yet, this disables Save, Save As and Close.
    updateButtons();
  }

  protected JPanel getPanel() {
    return jPanel1;
  }

  protected JTabbedPane getTabbedPane() {
    return jTabbedPane;
  }

  /**
   * Builds the button column on the west side and the tab pane in the center. Button icons come
   * from the context class loader, and each button calls one of the newPanel, openPanel,
   * savePanel, savePanelAs or closePanel methods.
   */
  void jbInit() throws Exception {
    this.setLayout(borderLayout1);
    jPanel1.setLayout(verticalFlowLayout1);
    URL url;
    url = Thread.currentThread().getContextClassLoader().getResource(
        "toolbarButtonGraphics/general/Open16.gif");
    jButtonOpen.setIcon(new ImageIcon(url));
    jButtonOpen.setToolTipText("Load a " + getTypeString()
                               + " from a previously saved " + getTypeString()
                               + " file.");
    jButtonOpen.setHorizontalAlignment(SwingConstants.LEFT);
    jButtonOpen.setText("Open...");
    jButtonOpen.addActionListener(new java.awt.event.ActionListener() {
      public void actionPerformed(ActionEvent e) {
        openPanel();
      }
    });

    url =
        Thread.currentThread().getContextClassLoader().getResource(
            "toolbarButtonGraphics/general/Save16.gif");
    jButtonSave.setIcon(new ImageIcon(url));
    jButtonSave.setToolTipText("Save current " + getTypeString());
    jButtonSave.setHorizontalAlignment(SwingConstants.LEFT);
    jButtonSave.setText("Save");
    jButtonSave.addActionListener(new java.awt.event.ActionListener() {
      public void actionPerformed(ActionEvent e) {
        savePanel();
      }
    });
    // Save As reuses the Save icon URL loaded just above.
    jButtonSaveAs.setIcon(new ImageIcon(url));
    jButtonSaveAs.setToolTipText("Save current " + getTypeString() + " as a new file");
    jButtonSaveAs.setHorizontalAlignment(SwingConstants.LEFT);
    jButtonSaveAs.setText("Save As...");
    jButtonSaveAs.addActionListener(new java.awt.event.ActionListener() {
      public void actionPerformed(ActionEvent e) {
        savePanelAs();
      }
    });
    url =
        Thread.currentThread().getContextClassLoader().getResource(
            "toolbarButtonGraphics/general/Delete16.gif");
    jButtonClose.setIcon(new ImageIcon(url));
    jButtonClose.setToolTipText("Close current " + getTypeString());
    jButtonClose.setHorizontalAlignment(SwingConstants.LEFT);
    jButtonClose.setText("Close");
    jButtonClose.addActionListener(new java.awt.event.ActionListener() {
      public void actionPerformed(ActionEvent e) {
        closePanel();
      }
    });

    url = Thread.currentThread().getContextClassLoader().getResource(
        "toolbarButtonGraphics/general/New16.gif");
    ImageIcon icon = new ImageIcon(url);
    jButtonNew.setIcon(icon);
    jButtonNew.setToolTipText("Create a new " + getTypeString() + " panel");
    jButtonNew.setActionCommand("jButtonNew");
    jButtonNew.setHorizontalAlignment(SwingConstants.LEFT);
    jButtonNew.setText("New");
    jButtonNew.addActionListener(new java.awt.event.ActionListener() {
      public void actionPerformed(ActionEvent e) {
        newPanel();
      }
    });
    this.add(jPanel1, BorderLayout.WEST);
    jPanel1.add(jButtonNew, null);
    jPanel1.add(jButtonOpen, null);
    jPanel1.add(jButtonSave, null);
    jPanel1.add(jButtonSaveAs, null);
    jPanel1.add(jButtonClose, null);
    this.add(jTabbedPane, BorderLayout.CENTER);
  }

  public Object initDone(boolean server) {
    return null;
  }

  /**
   * Fills a freshly created panel from the file. A ClassNotFoundException is shown by openPanel()
   * as "not a <type> file"; other exceptions are shown as a load failure.
   */
  protected abstract void loadData(TabbedControlledPanel comp, File f) throws IOException,
      ClassNotFoundException;

  /**
   * Lets the user pick one file, starting from the remembered directory. The directory is stored
   * even if loading then fails. Cancelling the dialog does nothing.
   */
  public void openPanel() {
    JFileChooser fc = new JFileChooser(config.get("mibexplorer.PDUPath", ""));
    ExampleFileFilter ff = new ExampleFileFilter();
    String[] ext = addExtensions(ff);
    fc.setFileFilter(ff);
    fc.setFileSelectionMode(JFileChooser.FILES_ONLY);
    int selected = fc.showOpenDialog(this);
    if (selected == JFileChooser.APPROVE_OPTION) {
      config.put("mibexplorer.PDUPath", fc.getSelectedFile().getParent());
      try {
        // The tab title is the file name without its extension, e.g. "walk.pdu" becomes "walk".
        String fn = cutExtension(ext, fc.getSelectedFile().getName());
        openPanel(fc.getSelectedFile(), fn);
        return;
      } catch (ClassNotFoundException cnfx) {
        String[] message = { "The selected file is not a " + getTypeString()
                             + " file!" };
        JOptionPane.showMessageDialog(myFrame, message, "Invalid " + getTypeString() + " File",
                                      JOptionPane.ERROR_MESSAGE);
      } catch (Exception ex) {
        ex.printStackTrace();
        String[] message = { "Could not load '" + fc.getSelectedFile() + "':",
                             ex.getMessage() };
        JOptionPane.showMessageDialog(myFrame, message, "Open File Failed",
                                      JOptionPane.ERROR_MESSAGE);
      }
    }
  }

  /**
   * Wires the new panel the same way newPanel does, then loads it. The tab is added only after
   * loadData returns, so a failed load leaves no tab behind; the exception propagates to the
   * caller.
   */
  protected TabbedControlledPanel openPanel(File f, String title)
      throws ClassNotFoundException, IOException {
    String withoutext = title;
    TabbedControlledPanel comp = createPanel();
    comp.setTarget(target);
    comp.addComponentLinkListener(this);
    comp.addActionListener(this);
    comp.addMIBObjectListener(listener);
    comp.setTitle(withoutext);
    loadData(comp, f);
    jTabbedPane.addTab(withoutext, comp);
    jTabbedPane.setSelectedComponent(comp);
    updateButtons();
    return comp;
  }

  /**
   * Cuts the name at the first occurrence of any extension, matched case-insensitively through the
   * upper-cased name. Example: "a.pdu.bak" with ".PDU" gives idx 1 and returns "a". An index of 0,
   * as for ".pdu" itself, is ignored, so the name is never cut to empty. If nothing matches, the
   * name is returned unchanged.
   */
  protected String cutExtension(String[] ext, String name) {
    for (int i = 0; i < ext.length; i++) {
      int idx = name.toUpperCase().indexOf(ext[i]);
      if (idx > 0) {
        return name.substring(0, idx);
      }
    }
    return name;
  }

  /**
   * Registers every extension, lower-cased and without its first character, on the filter. It
   * returns the same array so callers can pass it to cutExtension.
   */
  private String[] addExtensions(ExampleFileFilter ff) {
    String[] ext = getTypeExtensions();
    ff.setDescription("MIB Explorer " + typeString + " Files");

    for (int i = 0; i < ext.length; i++) {
      ff.addExtension(ext[i].toLowerCase().substring(1));
    }
    return ext;
  }

  /**
   * With no tabs this does nothing. Otherwise it saves the selected tab with interactive prompts,
   * since no option set is passed.
   */
  public void savePanel() {
    if (jTabbedPane.getTabCount() == 0) {
      return;
    }
    TabbedControlledPanel comp =
        (TabbedControlledPanel) jTabbedPane.getSelectedComponent();
    save(comp, null);
  }

  /**
   * With no tabs this does nothing; otherwise it always shows the chooser, because no option set
   * is passed.
   */
  public void savePanelAs() {
    if (jTabbedPane.getTabCount() == 0) {
      return;
    }
    TabbedControlledPanel comp =
        (TabbedControlledPanel) jTabbedPane.getSelectedComponent();
    saveAs(comp, null);
  }

  protected String extension() {
    return getTypeExtension().toLowerCase().substring(1);
  }

  public void setTrapProxy(TrapProxy proxy) {

  }

  /**
   * Writes the panel to a user-chosen file, or to the default path of remembered directory plus
   * title plus default extension. If option[1] reports 1, the value close also uses to skip its
   * save question, the chooser is skipped and the default path is used. It returns false when the
   * chooser is cancelled or writing fails. It returns true after a successful write, and also when
   * the user declines to replace an existing file, in which case nothing is written.
   */
  public boolean saveAs(TabbedControlledPanel comp,
                        com.taldatec.common.YesNoOption[] option) {
    File f =
        new File(config.get("mibexplorer.PDUPath", ""),
                 comp.getTitle() + getTypeExtension().toLowerCase());
    ExampleFileFilter ff = new ExampleFileFilter();
    String[] ext = addExtensions(ff);
    if ((option == null) || (option[1].getOption() != 1)) {
      JFileChooser fc = new JFileChooser(config.get("mibexplorer.PDUPath", ""));
      fc.setFileFilter(ff);
      fc.setFileSelectionMode(JFileChooser.FILES_ONLY);
      fc.setSelectedFile(f);

      int selected = fc.showSaveDialog(this);
      if (selected == JFileChooser.APPROVE_OPTION) {
        config.put("mibexplorer.PDUPath", fc.getSelectedFile().getParent());
        f = fc.getSelectedFile(); // f is selected file
      } else {
        f = null;
      }
    }
    if (f != null) {
      try {
        // A chosen name without any known extension gets the default one, so the existence check
        // below tests the file that will really be written.
        f = addExtension(f);
        // The replace prompt appears only if the config flag (default "true") is on, the file
        // exists, and option[2] has not recorded 1. With an option set the prompt offers "yes to
        // all" and stores the answer in option[2].
        if ((Boolean.valueOf(config.get(
            "mibexplorer.AskBeforeOverwritingFile", "true")).booleanValue())
            && (f.exists())
            && ((option == null) || (option[2].getOption() != 1))) {
          int confirm;
          if (option == null) {
            confirm = YesNoOption.showYesNoOption(this, new String[] {
                "File '" + f.getPath() + "'",
                "already exists! Replace it?"}, "Confirm Replace",
                                                  JOptionPane.QUESTION_MESSAGE);
          } else {
            confirm =
                YesNoOption.showYesToAllCancelOption(this, new String[] {
                "File '" + f.getPath() + "'", "already exists! Replace it?"},
                                                     "Confirm Replace",
                                                     JOptionPane.QUESTION_MESSAGE,
                                                     option[2]);
          }
          if (confirm == YesNoOption.NO) {
            return true;
          }
        }
        saveData(comp, f);
        comp.setMessage("Saved " + getTypeString() + " to " + f.getPath());
        // The tab title is renamed only when this panel is the selected tab. The panel's own title
        // is always updated.
        String fn = cutExtension(ext, f.getName());
        if ((jTabbedPane.getSelectedComponent() != null)
            && (jTabbedPane.getSelectedComponent().equals(comp))) {
          jTabbedPane.setTitleAt(jTabbedPane.getSelectedIndex(), fn);
        }
        comp.setTitle(fn);
        // Resetting marks the panel unchanged, so updateButtons will disable Save for it.
        comp.resetChangeManager();
        return true;
      } catch (Exception ex) {
        ex.printStackTrace();
        String[] message =
            { "Error while saving " + getTypeString() + " file:", ex.getMessage() };
        JOptionPane.showMessageDialog(myFrame, message, "IO Error",
                                      JOptionPane.ERROR_MESSAGE);
      }
    }
    return false;
  }

  /**
   * Reuses the panel's own file if it has one, otherwise delegates to saveAs. The same replace
   * prompt applies whenever that file exists. Unlike saveAs, the tab and panel titles are left as
   * they are. Return values follow saveAs: true on write or on declined replace, false on error.
   */
  public boolean save(TabbedControlledPanel comp,
                      com.taldatec.common.YesNoOption[] option) {
    File f = comp.getFile();
    if (f == null) {
      return saveAs(comp, option);
    } else {
      try {
        if ((Boolean.valueOf(config.get(
            "mibexplorer.AskBeforeOverwritingFile", "true")).booleanValue())
            && (f.exists())
            && ((option == null) || (option[2].getOption() != 1))) {
          int confirm;
          if (option == null) {
            confirm = YesNoOption.showYesNoOption(this, new String[] {
                "File '" + f.getPath() + "'",
                "already exists! Replace it?"}, "Confirm Replace",
                                                  JOptionPane.QUESTION_MESSAGE);
          } else {
            confirm =
                YesNoOption.showYesToAllCancelOption(this, new String[] {
                "File '" + f.getPath() + "'", "already exists! Replace it?"},
                                                     "Confirm Replace",
                                                     JOptionPane.QUESTION_MESSAGE,
                                                     option[2]);
          }
          if (confirm == YesNoOption.NO) {
            return true;
          }
        }
        saveData(comp, f);
        comp.setMessage("Saved " + getTypeString() + " to " + f.getPath());
        String fn = f.getName();
        cutExtension(addExtensions(new ExampleFileFilter()), fn);
        comp.resetChangeManager();
        return true;
      } catch (Exception ex) {
        ex.printStackTrace();
        String[] message =
            { "Error while saving " + getTypeString() + " file:", ex.getMessage() };
        JOptionPane.showMessageDialog(myFrame, message, "IO Error",
                                      JOptionPane.ERROR_MESSAGE);
      }
    }
    return false;
  }

  /**
   * Keeps the file if its name already ends with any extension, ignoring case. Otherwise it
   * appends the default one in lower case, e.g. "walk" becomes "walk.pdu" while "walk.PDU" is
   * kept.
   */
  private File addExtension(File f) {
    String[] ext = getTypeExtensions();
    boolean append = true;
    for (int k = 0; k < ext.length; k++) {
      if (f.getName().toUpperCase().endsWith(ext[k])) {
        append = false;
        break;
      }
    }
    if (append) {
      f =
          new File(f.getParentFile(),
                   f.getName() + getTypeExtension().toLowerCase());
    }
    return f;
  }

  /**
   * Writes the panel's contents to the file. Callers report any exception as an error message
   * dialog or through the event's logger.
   */
  protected abstract void saveData(TabbedControlledPanel comp, File f) throws IOException;

  /**
   * Closes a panel, whether tabbed or detached, after up to two prompts. Index 0 holds the "busy"
   * answer and index 1 the "save changes" answer; an option that reports 1 skips its prompt. It
   * returns false, leaving the panel open, on CANCEL or when the save fails. It returns true once
   * the panel is removed and unwired.
   */
  public boolean close(TabbedControlledPanel comp, YesNoOption[] extendedOptions) {
    // The busy warning appears only when the panel is both running and changed.
    if ((comp.isRunning()) && (comp.isChanged())
        && ((extendedOptions == null)
            || (extendedOptions[0].getOption() != 1))) {
      String[] message =
          { comp.getTitle() + " is currently busy! Closing it",
            "will stop its execution and collected data may", "get lost. Close "
                                                             + comp.getTitle()
                                                             + " anyway?" };
      int confirm;
      if (extendedOptions == null) {
        confirm =
            YesNoOption.showYesNoCancelOption(this, message, "Busy " + getTypeString(),
                                              JOptionPane.QUESTION_MESSAGE);
      } else {
        confirm =
            YesNoOption.showYesToAllCancelOption(this, message, "Busy " + getTypeString(),
                                                 JOptionPane.QUESTION_MESSAGE,
                                                 extendedOptions[0]);
      }
      // Only CANCEL aborts here; any other answer goes on to close the panel.
      if (confirm == YesNoOption.CANCEL) {
        return false;
      }
    }
    // The timer is stopped before the save question, so a panel kept open by a later CANCEL or
    // failed save stays stopped.
    comp.stopTimer();
    if (comp.isChanged()) {
      int response = YesNoOption.YES;
      // When a "yes to all" is recorded in option 1, the panel is saved without asking.
      if ((extendedOptions != null) && (extendedOptions[1].getOption() == 1)) {
        response = YesNoOption.YES;
      } else {
        String[] message =
            { "Do you want save changes made to " + comp.getTitle() };
        if (extendedOptions == null) {
          response = YesNoOption.showYesNoCancelOption(this, message,
              "Unsaved " + getTypeString() + " Changes",
              JOptionPane.QUESTION_MESSAGE);
        } else {
          response = YesNoOption.showYesToAllOption(this, message,
              "Unsaved " + getTypeString() + " Changes",
              JOptionPane.QUESTION_MESSAGE, extendedOptions[1]);
        }
        if (response == YesNoOption.CANCEL) {
          return false;
        }
      }
      // YES, or a "yes to all", saves the panel; NO closes it and discards the changes.
      if (response != YesNoOption.NO) {
        if (!save(comp, extendedOptions)) {
          return false;
        }
      }
    }
    // Removing a detached panel from the tab pane and a tabbed one from the detached list is
    // harmless, so both are always done.
    jTabbedPane.remove(comp);
    comp.removeComponentLinkListener(this);
    comp.removeMIBObjectListener(listener);
    comp.removeActionListener(this);
    detached.remove(comp);
    updateButtons();
    return true;
  }

  /**
   * Saves with interactive prompts and, if save returns true, removes and unwires the panel.
   * Unlike close, it neither checks the busy state nor stops the timer.
   */
  public boolean closeAndSave(TabbedControlledPanel comp) {
    if (save(comp, null)) {
      jTabbedPane.remove(comp);
      comp.removeComponentLinkListener(this);
      comp.removeMIBObjectListener(listener);
      comp.removeActionListener(this);
      detached.remove(comp);
      updateButtons();
      return true;
    }
    return false;
  }

  /**
   * A fresh option set per click keeps "to all" answers from carrying over between separate Close
   * clicks.
   */
  public void closePanel() {
    if (jTabbedPane.getSelectedIndex() >= 0) {
      TabbedControlledPanel comp =
          (TabbedControlledPanel) jTabbedPane.getSelectedComponent();
      close(comp, createOptionSet());
    } else {
      updateButtons();
    }
  }

  /**
   * Only tabs still in the pane receive the new map; detached panels keep their old one.
   */
  public void setTargets(Map<String,GenTarget> v) {
    targets = v;
    for (int i = 0; i < jTabbedPane.getTabCount(); i++) {
      TabbedControlledPanel comp =
          (TabbedControlledPanel) jTabbedPane.getComponentAt(i);
      comp.setTargets(v);
    }
  }

  /**
   * Stored so panels made later by newPanel or openPanel start with this target; detached panels
   * are not updated.
   */
  public void setTarget(GenTarget t) {
    target = t;
    for (int i = 0; i < jTabbedPane.getTabCount(); i++) {
      TabbedControlledPanel comp =
          (TabbedControlledPanel) jTabbedPane.getComponentAt(i);
      comp.setTarget(t);
    }
  }

  public void setConfig(UserConfigFile config) {
    this.config = config;
  }

  public UserConfigFile getConfig() {
    return config;
  }

  protected abstract TabbedControlledPanel createPanel();

  /**
   * The default title is the type string plus the tab count after adding, e.g. "<type> 3" when two
   * tabs exist. Detached panels are not counted.
   */
  public void newPanel() {
    TabbedControlledPanel comp = createPanel();
    comp.setTarget(target);
    comp.addComponentLinkListener(this);
    comp.addActionListener(this);
    comp.addMIBObjectListener(listener);
    String temp = getTypeString() + " " + (jTabbedPane.getComponentCount() + 1);
    jTabbedPane.addTab(temp, comp);
    comp.setTitle(temp);
    updateButtons();
    jTabbedPane.setSelectedComponent(comp);
  }

  /**
   * Save is enabled only when the selected tab has unsaved changes. Save As and Close are enabled
   * whenever a tab exists.
   */
  protected void updateButtons() {
    if (jTabbedPane.getComponentCount() > 0) {
      jButtonClose.setEnabled(true);
      TabbedControlledPanel comp =
          (TabbedControlledPanel) jTabbedPane.getSelectedComponent();
      jButtonSave.setEnabled(comp.isChanged());
      jButtonSaveAs.setEnabled(true);
    } else {
      jButtonClose.setEnabled(false);
      jButtonSave.setEnabled(false);
      jButtonSaveAs.setEnabled(false);
    }
  }

  /**
   * One option per prompt kind: 0 for busy close, 1 for save changes and 2 for replacing a file.
   * Passing the same set to several close calls lets a "to all" answer apply to all of them.
   */
  protected YesNoOption[] createOptionSet() {
    YesNoOption[] opt = new YesNoOption[3];
    opt[0] = new YesNoOption();
    opt[1] = new YesNoOption();
    opt[2] = new YesNoOption();
    return opt;
  }

  /**
   * A panel still in the tab pane is detached: it is moved to the detached list. A panel not in
   * the pane is closed with interactive prompts. If that close is refused, the accepted flag is
   * cleared, so a caller reading isAccepted, as DetachedPanelFrame.cancel does, sees false.
   */
  public void unlinkComponent(ComponentLinkEvent evt) {
    boolean found = false;
    for (int i = 0; i < jTabbedPane.getComponentCount(); i++) {
      if (jTabbedPane.getComponentAt(i) == evt.getComponent()) {
        found = true;
        break;
      }
    }
    if (found) {
      jTabbedPane.remove(evt.getComponent());
      detached.addElement(evt.getComponent());
    } else {
      if (!close((TabbedControlledPanel) evt.getComponent(), null)) {
        evt.setAccepted(false);
      }
    }
    updateButtons();
  }

  /**
   * Moves a detached panel back into the tab pane under the event's name and selects it.
   */
  public void linkComponent(ComponentLinkEvent evt) {
    detached.removeElement(evt.getComponent());
    jTabbedPane.addTab(evt.getName(), evt.getComponent());
    jTabbedPane.setSelectedComponent(evt.getComponent());
    updateButtons();
  }

  public void updateButtons(ComponentLinkEvent evt) {
    updateButtons();
  }

  /**
   * Saves without any dialog. A File in userObject overrides the default path of remembered
   * directory plus title plus default extension. The outcome goes back through userObject: null on
   * success, or the exception on failure, which is also logged when the event has a logger.
   */
  public void saveComponent(ComponentLinkEvent evt) {
    TabbedControlledPanel comp =
        (TabbedControlledPanel) evt.getComponent();
    File f =
        new File(config.get("mibexplorer.PDUPath", ""),
                 comp.getTitle() + getTypeExtension().toLowerCase());
    if ((evt.userObject != null) && (evt.userObject instanceof File)) {
      f = (File) evt.userObject;
    }
    try {
      saveData(comp, f);
      evt.userObject = null;
    } catch (Exception ex) {
      evt.userObject = ex;
      if (evt.getLogger() != null) {
        evt.getLogger().error("Could not save " + getTypeString() + " '" + comp.getTitle()
                              + "' to '" + f.getPath() + "': "
                              + ex.getMessage(), ex);
      }

    }
    updateButtons();
  }

  /**
   * Closes every tab, then every detached panel, all with one shared option set. Each successful
   * close removes the panel from its list, so index 0 always holds the next one. The first refusal
   * returns false and leaves the remaining panels open.
   */
  public boolean saveAll() {
    YesNoOption[] opt = createOptionSet();
    while (0 < jTabbedPane.getComponentCount()) {
      TabbedControlledPanel c =
          (TabbedControlledPanel) jTabbedPane.getComponentAt(0);
      if (!close(c, opt)) {
        return false;
      }
    }
    while (0 < detached.size()) {
      TabbedControlledPanel c = (TabbedControlledPanel) detached.elementAt(0);
      if (!close(c, opt)) {
        return false;
      }
    }
    return true;
  }

  /**
   * A "Running" command shows the play icon on the source's tab and "Stopped" clears it. Sources
   * not in the tab pane, such as detached panels, give index -1 and are ignored.
   */
  public void actionPerformed(ActionEvent e) {
    if (e.getActionCommand().equals("Running")) {
      int idx = jTabbedPane.indexOfComponent((Component) e.getSource());
      if (idx >= 0) {
        jTabbedPane.setIconAt(jTabbedPane.indexOfComponent((Component) e.
            getSource()), MIBExplorerFrame.imagePlay16);
      }
    } else
      if (e.getActionCommand().equals("Stopped")) {
        int idx = jTabbedPane.indexOfComponent((Component) e.getSource());
        if (idx >= 0) {
          jTabbedPane.setIconAt(idx, null);
        }
      }
  }

  public String getTypeString() {
    return typeString;
  }

  public void setTypeExtensions(String[] te) {
    this.typeExtension = te;
  }

  /**
   * The first extension is the default appended on save; an empty array makes this throw.
   */
  public String getTypeExtension() {
    return typeExtension[0];
  }

  public String[] getTypeExtensions() {
    return typeExtension;
  }

}
