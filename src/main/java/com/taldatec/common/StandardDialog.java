package com.taldatec.common;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import javax.swing.AbstractAction;
import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.KeyStroke;

/**
 * A dialog with a center panel and a row of OK, Cancel, Apply and Help buttons.
 * Each button calls its method ({@link #ok()}, {@link #cancel()}, {@link #apply()},
 * {@link #help()}); when that method returns <code>true</code> the dialog closes
 * and {@link #getResult()} tells which button closed it: {@link #BUTTON_OK}
 * (0), {@link #BUTTON_APPLY} (1), {@link #BUTTON_CANCEL} (2, as
 * <code>JOptionPane.CANCEL_OPTION</code>) or {@link #BUTTON_HELP} (3).
 * Closing the window or pressing Escape acts as Cancel.
 * Subclasses hook into the buttons (the <code>jButton...</code> fields) from
 * {@link #init()}, which runs at the end of construction.
 */
public class StandardDialog extends JDialog {

  public static final int BUTTON_OK = JOptionPane.OK_OPTION;
  public static final int BUTTON_APPLY = 1;
  public static final int BUTTON_CANCEL = JOptionPane.CANCEL_OPTION;
  public static final int BUTTON_HELP = 3;

  protected JPanel panelRoot = new JPanel(new BorderLayout());
  protected JPanel buttons = new JPanel(new FlowLayout(FlowLayout.RIGHT, 5, 5));
  protected JButton jButtonOK = new JButton("OK");
  protected JButton jButtonCancel = new JButton("Cancel");
  protected JButton jButtonApply = new JButton("Apply");
  protected JButton jButtonHelp = new JButton("Help");

  private JComponent centerPanel;
  private JComponent leftPanel;
  private int result = BUTTON_CANCEL;

  public StandardDialog() {
    this(null, "", false);
  }

  public StandardDialog(Frame owner, String title, boolean modal) {
    this(owner, title, modal, true, false, false);
  }

  public StandardDialog(Frame owner, String title, boolean modal,
                        boolean cancelButton) {
    this(owner, title, modal, cancelButton, false, false);
  }

  public StandardDialog(Frame owner, String title, boolean modal,
                        boolean cancelButton, boolean applyButton) {
    this(owner, title, modal, cancelButton, applyButton, false);
  }

  public StandardDialog(Frame owner, String title, boolean modal,
                        boolean cancelButton, boolean applyButton,
                        JComponent center) {
    this(owner, title, modal, cancelButton, applyButton, false);
    setCenterPanel(center);
  }

  public StandardDialog(Frame owner, String title, boolean modal,
                        boolean cancelButton, boolean applyButton,
                        boolean helpButton) {
    super(owner, title, modal);
    jbInit(cancelButton, applyButton, helpButton);
    init();
  }

  private void jbInit(boolean cancelButton, boolean applyButton,
                      boolean helpButton) {
    setDefaultCloseOperation(DO_NOTHING_ON_CLOSE);
    panelRoot.setBorder(BorderFactory.createEmptyBorder(5, 5, 0, 5));
    getContentPane().setLayout(new BorderLayout());
    getContentPane().add(panelRoot, BorderLayout.CENTER);
    getContentPane().add(buttons, BorderLayout.SOUTH);
    addButton(jButtonOK, BUTTON_OK);
    if (cancelButton) {
      addButton(jButtonCancel, BUTTON_CANCEL);
    }
    if (applyButton) {
      addButton(jButtonApply, BUTTON_APPLY);
    }
    if (helpButton) {
      addButton(jButtonHelp, BUTTON_HELP);
    }
    getRootPane().setDefaultButton(jButtonOK);
    getRootPane().registerKeyboardAction(new AbstractAction() {
      public void actionPerformed(ActionEvent e) {
        buttonPressed(BUTTON_CANCEL);
      }
    }, KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE, 0),
        JComponent.WHEN_IN_FOCUSED_WINDOW);
    addWindowListener(new WindowAdapter() {
      public void windowClosing(WindowEvent e) {
        buttonPressed(BUTTON_CANCEL);
      }
    });
  }

  private void addButton(JButton button, final int index) {
    buttons.add(button);
    button.addActionListener(e -> buttonPressed(index));
  }

  /**
   * Calls the method of the given button and closes the dialog with that
   * button as result when the method approves.
   */
  protected void buttonPressed(int button) {
    boolean close;
    switch (button) {
      case BUTTON_OK:
        close = ok();
        break;
      case BUTTON_APPLY:
        close = apply();
        break;
      case BUTTON_HELP:
        close = help();
        break;
      default:
        close = cancel();
    }
    if (close) {
      close(button);
    }
  }

  /**
   * Closes the dialog with the given result.
   */
  protected void close(int result) {
    this.result = result;
    defaultAction(result);
    // dispose() hides the dialog without going through setVisible, which
    // subclasses may take as showing it
    dispose();
  }

  /**
   * Called when the dialog closes through the given button; does nothing here.
   */
  protected void defaultAction(int btnIdx) {
  }

  /**
   * Called at the end of construction, once the buttons exist.
   */
  public void init() {
  }

  /**
   * OK pressed: returns <code>true</code> to close the dialog.
   */
  public boolean ok() {
    return true;
  }

  /**
   * Cancel pressed or window closed: returns <code>true</code> to close the dialog.
   */
  public boolean cancel() {
    return true;
  }

  /**
   * Apply pressed: returns <code>true</code> to close the dialog.
   */
  public boolean apply() {
    return false;
  }

  /**
   * Help pressed: returns <code>true</code> to close the dialog.
   */
  public boolean help() {
    return false;
  }

  /**
   * Returns the button that closed the dialog: {@link #BUTTON_OK} (0),
   * {@link #BUTTON_APPLY}, {@link #BUTTON_HELP}, or {@link #BUTTON_CANCEL}
   * when it was cancelled or is still open.
   */
  public int getResult() {
    return result;
  }

  /**
   * Whether the dialog was closed by OK.
   */
  public boolean isApproved() {
    return result == BUTTON_OK;
  }

  public void setVisible(boolean visible) {
    if (visible && !isVisible()) {
      result = BUTTON_CANCEL;
      if (getWidth() == 0) {
        pack();
      }
    }
    super.setVisible(visible);
  }

  public void setCenterPanel(JComponent panel) {
    if (centerPanel != null) {
      panelRoot.remove(centerPanel);
    }
    centerPanel = panel;
    if (panel != null) {
      panelRoot.add(panel, BorderLayout.CENTER);
    }
    panelRoot.revalidate();
  }

  public JComponent getCenterPanel() {
    return centerPanel;
  }

  public void setLeftPanel(JComponent panel) {
    if (leftPanel != null) {
      panelRoot.remove(leftPanel);
    }
    leftPanel = panel;
    if (panel != null) {
      panelRoot.add(panel, BorderLayout.WEST);
    }
    panelRoot.revalidate();
  }

  /**
   * Enter no longer presses OK.
   */
  public void disableDefaultButton() {
    getRootPane().setDefaultButton(null);
  }

  public void setOkButtonEnabled(boolean enabled) {
    jButtonOK.setEnabled(enabled);
  }

  public void setCancelButtonEnabled(boolean enabled) {
    jButtonCancel.setEnabled(enabled);
  }

  public void setApplyButtonEnabled(boolean enabled) {
    jButtonApply.setEnabled(enabled);
  }

  public void setHelpButtonEnabled(boolean enabled) {
    jButtonHelp.setEnabled(enabled);
  }

  public void setOKButtonText(String text) {
    jButtonOK.setText(text);
  }

  public void setCancelButtonText(String text) {
    jButtonCancel.setText(text);
  }

  public void setApplyButtonText(String text) {
    jButtonApply.setText(text);
  }

  public void setHelpButtonText(String text) {
    jButtonHelp.setText(text);
  }

  public void setOKButtonToolTip(String text) {
    jButtonOK.setToolTipText(text);
  }

  public void setCancelButtonToolTip(String text) {
    jButtonCancel.setToolTipText(text);
  }

  public void setApplyButtonToolTip(String text) {
    jButtonApply.setToolTipText(text);
  }

  public void setHelpButtonToolTip(String text) {
    jButtonHelp.setToolTipText(text);
  }
}
