package com.taldatec.common;

import java.awt.Frame;

import javax.swing.JButton;

/**
 * One step of a wizard: a dialog with Back, Next, Finish and Cancel buttons,
 * an optional step list on the left ({@link #setLeftPanel}) and the step's
 * panel in the center. After the dialog closed, {@link #getResult()} tells how
 * to go on: {@link #RESULT_PREVIOUS} (-1), {@link #RESULT_CANCEL} (0),
 * {@link #RESULT_NEXT} (1) or {@link #RESULT_FINISH} (2), so that a caller can
 * add the result to its step index.
 */
public class StandardWizard extends StandardDialog implements WizardListener {

  public static final int RESULT_PREVIOUS = -1;
  public static final int RESULT_CANCEL = 0;
  public static final int RESULT_NEXT = 1;
  public static final int RESULT_FINISH = 2;

  protected JButton jButtonPrev = new JButton("< Back");
  protected JButton jButtonNext = new JButton("Next >");
  protected JButton jButtonFinish = new JButton("Finish");

  private int wizardResult = RESULT_CANCEL;

  public StandardWizard(Frame owner, String title, boolean modal) {
    super(owner, title, modal, true, false, false);
    buttons.remove(jButtonOK);
    buttons.remove(jButtonCancel);
    buttons.add(jButtonPrev);
    buttons.add(jButtonNext);
    buttons.add(jButtonFinish);
    buttons.add(jButtonCancel);
    jButtonPrev.addActionListener(e -> close(RESULT_PREVIOUS));
    jButtonNext.addActionListener(e -> close(RESULT_NEXT));
    jButtonFinish.addActionListener(e -> close(RESULT_FINISH));
    getRootPane().setDefaultButton(jButtonNext);
  }

  protected void buttonPressed(int button) {
    // only Cancel (also window closing and Escape) is left of the dialog's buttons
    if (cancel()) {
      close(RESULT_CANCEL);
    }
  }

  protected void close(int result) {
    wizardResult = result;
    super.close(result);
  }

  public int getResult() {
    return wizardResult;
  }

  public void setVisible(boolean visible) {
    if (visible && !isVisible()) {
      wizardResult = RESULT_CANCEL;
    }
    super.setVisible(visible);
  }

  public void setPrevButtonEnabled(boolean enabled) {
    jButtonPrev.setEnabled(enabled);
  }

  public void setNextButtonEnabled(boolean enabled) {
    jButtonNext.setEnabled(enabled);
  }

  public void setFinishButtonEnabled(boolean enabled) {
    jButtonFinish.setEnabled(enabled);
  }

  public void updateWizardState(WizardEvent event) {
    setNextButtonEnabled(event.isNextEnabled());
    setFinishButtonEnabled(event.isFinishEnabled());
  }
}
