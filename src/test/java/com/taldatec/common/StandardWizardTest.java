/*
 * Builds three wizard dialogs on the event dispatch thread, one per step: two snapshot selection
 * steps and a final comparison step. A helper shows one modal step on a background thread, clicks
 * one of its buttons and hands back the step's result. The tests add that result to a step index
 * to decide which dialog to show next. Other helpers find direct child components by label or
 * type, so a selection panel can be driven as a user would.
 */
package com.taldatec.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.awt.Component;
import java.awt.Container;
import java.io.File;
import java.util.Arrays;
import java.util.Vector;

import javax.swing.AbstractButton;
import javax.swing.JButton;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import org.junit.Test;

import com.taldatec.explorer.snapshots.SnapshotComparisonPanel;
import com.taldatec.explorer.snapshots.SnapshotSelectionPanel;

/**
 * Steps through the snapshot comparison wizard's steps, built as the
 * comparison wizard builds them, forward and back. Its dialogs need a display
 * (CI runs the tests under xvfb-run).
 */
public class StandardWizardTest {

  private static final String[] STEPS = { "First snapshot", "Second snapshot", "Parameters" };

  private final StandardWizard[] wizards = new StandardWizard[3];
  private final SnapshotSelectionPanel[] selectionPanels = new SnapshotSelectionPanel[2];

  /**
   * Must run on the event dispatch thread. Previous is enabled on every step but the first, Finish
   * on the second and third, Next on the first two; the second selection panel also gets its
   * finish flag set.
   */
  private void init() {
    for (int i = 0; i < 2; i++) {
      wizards[i] = new StandardWizard(null, STEPS[i], true);
      wizards[i].setPrevButtonEnabled(i > 0);
      wizards[i].setFinishButtonEnabled(i == 1);
      wizards[i].setNextButtonEnabled(true);
      wizards[i].setLeftPanel(new WizardStepList(null, new Vector(Arrays.asList(STEPS)), i));
      selectionPanels[i] = new SnapshotSelectionPanel();
      wizards[i].setCenterPanel(selectionPanels[i]);
      // Each panel reports to its own wizard, which is how the file checks in the second test
      // reach that wizard's Next and Finish buttons.
      selectionPanels[i].addWizardListener(wizards[i]);
    }
    selectionPanels[1].setFinishEnabled(true);
    wizards[2] = new StandardWizard(null, STEPS[2], true);
    wizards[2].setPrevButtonEnabled(true);
    wizards[2].setFinishButtonEnabled(true);
    wizards[2].setNextButtonEnabled(false);
    wizards[2].setLeftPanel(new WizardStepList(null, new Vector(Arrays.asList(STEPS)), 2));
    wizards[2].setCenterPanel(new SnapshotComparisonPanel());
  }

  /**
   * Shows the (modal) wizard step, presses the button and returns the step's result.
   */
  private static int press(StandardWizard wizard, JButton button) throws Exception {
    // setVisible(true) on a modal dialog blocks until the dialog closes, so it runs on its own
    // thread while this one polls every 20 ms, for up to ten seconds, until the dialog shows.
    Thread shower = new Thread(() -> wizard.setVisible(true));
    shower.start();
    long end = System.currentTimeMillis() + 10000;
    while (!wizard.isShowing() && (System.currentTimeMillis() < end)) {
      Thread.sleep(20);
    }
    assertTrue(button.getText() + " not enabled", button.isEnabled());
    // The click runs on the event dispatch thread and closes the step; the join lets setVisible
    // return before the result is read.
    SwingUtilities.invokeAndWait(button::doClick);
    shower.join(10000);
    assertFalse(wizard.isShowing());
    return wizard.getResult();
  }

  /**
   * Searches direct children only and returns the first button whose text equals text, or null.
   */
  private static AbstractButton find(Container c, String text) {
    for (Component child : c.getComponents()) {
      if ((child instanceof AbstractButton) && text.equals(((AbstractButton) child).getText())) {
        return (AbstractButton) child;
      }
    }
    return null;
  }

  private static <T> T find(Container c, Class<T> type) {
    for (Component child : c.getComponents()) {
      if (type.isInstance(child)) {
        return type.cast(child);
      }
    }
    return null;
  }

  @Test
  public void stepsForwardAndBackUntilFinished() throws Exception {
    SwingUtilities.invokeAndWait(this::init);
    int step = 0;
    // The sums trace 0 + 1 = 1, 1 - 1 = 0, then 0 + 1 + 1 = 2 and 2 - 1 = 1, so the test needs
    // Next to return 1 and Previous to return -1.
    step += press(wizards[step], wizards[step].jButtonNext);
    assertEquals(1, step);
    step += press(wizards[step], wizards[step].jButtonPrev);
    assertEquals(0, step);
    step += press(wizards[step], wizards[step].jButtonNext);
    step += press(wizards[step], wizards[step].jButtonNext);
    assertEquals(2, step);
    step += press(wizards[step], wizards[step].jButtonPrev);
    assertEquals(1, step);
    assertEquals(StandardWizard.RESULT_FINISH, press(wizards[step], wizards[step].jButtonFinish));
  }

  /**
   * Sets the path, then clicks the other source option and back to the file option, so the file
   * choice is made again with the new path in place.
   */
  private void selectFile(SnapshotSelectionPanel panel, String path) {
    find(panel, JTextField.class).setText(path);
    find(panel, "Take Snapshot from MIB Tree").doClick();
    find(panel, "Load Snapshot from File:").doClick();
  }

  @Test
  public void stepPanelEnablesNextOnlyForAReadableSnapshotFile() throws Exception {
    // createTempFile leaves an existing empty file, which is enough to count as readable; the
    // second path adds a suffix to name a file that was never created.
    File snapshot = File.createTempFile("snapshot", ".sf");
    snapshot.deleteOnExit();
    SwingUtilities.invokeAndWait(this::init);
    SwingUtilities.invokeAndWait(() -> selectFile(selectionPanels[1], snapshot.getPath()));
    assertTrue(wizards[1].jButtonNext.isEnabled());
    assertTrue(wizards[1].jButtonFinish.isEnabled());
    SwingUtilities.invokeAndWait(() -> selectFile(selectionPanels[1], snapshot.getPath() + ".gone"));
    assertFalse(wizards[1].jButtonNext.isEnabled());
    assertFalse(wizards[1].jButtonFinish.isEnabled());
    assertEquals(StandardWizard.RESULT_CANCEL, press(wizards[1], wizards[1].jButtonCancel));
  }
}
