/*
 * Shows Swing option dialogs with fixed English buttons and maps the index of the pressed button
 * to YES, NO or CANCEL. Every public dialog goes through show, which passes the labels as options
 * with the first one as the initial choice. The "to all" variants go through showToAll, which
 * treats "Yes to All" as YES and also sets the given instance's option to 1. Sharing one instance
 * across a batch lets the caller check getOption before asking again.
 */
package com.taldatec.common;

import java.awt.Component;

import javax.swing.JOptionPane;

/**
 * Yes/No questions that answer {@link #YES} (1), {@link #NO} (2) or
 * {@link #CANCEL} (3). The "to all" variants offer "Yes to All" besides; that
 * answer is kept in the given option ({@link #getOption()} returns 1), so
 * that the caller can skip the question for the next items.
 */
public class YesNoOption {

  public static final int YES = 1;
  public static final int NO = 2;
  public static final int CANCEL = 3;

  /**
   * This is 0 until "Yes to All" is answered, and only setOption changes it back.
   */
  private int option = 0;

  /**
   * Returns 1 once "Yes to All" was answered with this option, else 0.
   */
  public int getOption() {
    return option;
  }

  public void setOption(int option) {
    this.option = option;
  }

  public static int showYesNoOption(Component parent, Object message,
                                    String title, int messageType) {
    int answer = show(parent, message, title, messageType,
                      new String[] { "Yes", "No" });
    // Any index other than 0 counts as NO, including -1, which JOptionPane returns when the dialog
    // is closed.
    return (answer == 0) ? YES : NO;
  }

  public static int showYesNoCancelOption(Component parent, Object message,
                                          String title, int messageType) {
    int answer = show(parent, message, title, messageType,
                      new String[] { "Yes", "No", "Cancel" });
    switch (answer) {
      case 0:
        return YES;
      case 1:
        return NO;
      // Closing the dialog returns -1, which lands here and counts as CANCEL.
      default:
        return CANCEL;
    }
  }

  public static int showYesToAllOption(Component parent, Object message,
                                       String title, int messageType,
                                       YesNoOption option) {
    return showToAll(parent, message, title, messageType, option,
                     new String[] { "Yes", "Yes to All", "No" });
  }

  public static int showYesToAllCancelOption(Component parent, Object message,
                                             String title, int messageType,
                                             YesNoOption option) {
    return showToAll(parent, message, title, messageType, option,
                     new String[] { "Yes", "Yes to All", "No", "Cancel" });
  }

  private static int showToAll(Component parent, Object message, String title,
                               int messageType, YesNoOption option,
                               String[] buttons) {
    int answer = show(parent, message, title, messageType, buttons);
    // Indices follow the button array: 0 Yes, 1 Yes to All, 2 No, 3 Cancel. In the three-button
    // variant, closing the window (-1) also returns CANCEL.
    switch (answer) {
      case 0:
        return YES;
      case 1:
        // A null option is allowed: the answer is still YES, but nothing is remembered.
        if (option != null) {
          option.setOption(1);
        }
        return YES;
      case 2:
        return NO;
      default:
        return CANCEL;
    }
  }

  private static int show(Component parent, Object message, String title,
                          int messageType, String[] buttons) {
    // With custom options, the result is the index of the pressed label in buttons, or -1 if the
    // dialog is closed. buttons[0] is the initial value, so Yes starts selected.
    return JOptionPane.showOptionDialog(parent, message, title,
                                        JOptionPane.DEFAULT_OPTION, messageType,
                                        null, buttons, buttons[0]);
  }
}
