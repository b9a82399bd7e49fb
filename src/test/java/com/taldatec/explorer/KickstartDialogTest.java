/*
 * Shows the kickstart dialog configured as the frame does and clicks its buttons: Apply copies the
 * panel's result to the clipboard and keeps the dialog open, OK stays open while nothing can be
 * saved, and Cancel closes it with the cancel result. The modal dialog is shown from a separate
 * thread so the test thread can go on clicking buttons on the event thread.
 */
package com.taldatec.explorer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.awt.Component;
import java.awt.Container;
import java.awt.Toolkit;
import java.awt.datatransfer.Clipboard;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.StringSelection;

import javax.swing.AbstractButton;
import javax.swing.SwingUtilities;

import org.junit.Test;
import org.snmp4j.Snmp;
import org.snmp4j.mp.MPv3;
import org.snmp4j.security.SecurityProtocols;
import org.snmp4j.security.USM;
import org.snmp4j.smi.OctetString;

import com.taldatec.common.StandardDialog;
import com.taldatec.explorer.dh.DiffieHelmanKickstartPanel;
import com.taldatec.util.UserConfigFile;

/**
 * The Diffie Hellman kickstart dialog, set up as the frame sets it up: Apply
 * copies the result and keeps the dialog open, OK is refused while there is
 * nothing to save, Cancel closes it. Needs a display (CI runs the tests under
 * xvfb-run).
 */
public class KickstartDialogTest {

  /**
   * Depth-first search by exact button text, testing each child before its descendants; returns
   * null when no button has the text.
   */
  private static AbstractButton button(Container c, String text) {
    for (Component child : c.getComponents()) {
      if ((child instanceof AbstractButton) && text.equals(((AbstractButton) child).getText())) {
        return (AbstractButton) child;
      }
      if (child instanceof Container) {
        AbstractButton b = button((Container) child, text);
        if (b != null) {
          return b;
        }
      }
    }
    return null;
  }

  @Test
  public void appliesWhileOpenAndCancels() throws Exception {
    Snmp snmp = new Snmp();
    // The panel needs an Snmp with an MPv3 model and a USM, built here with a freshly made local
    // engine ID.
    USM usm = new USM(SecurityProtocols.getInstance(), new OctetString(MPv3.createLocalEngineID()), 0);
    snmp.getMessageDispatcher().addMessageProcessingModel(new MPv3(usm));
    DiffieHelmanKickstartPanel panel = new DiffieHelmanKickstartPanel(new UserConfigFile(), snmp, null);
    StandardDialog[] dialog = new StandardDialog[1];
    // Built on the event thread, as Swing components should be.
    SwingUtilities.invokeAndWait(() -> {
      dialog[0] = new KickstartDialog(null, null, "Diffie Hellman Key Exchange Kickstart",
                                           true, true, true, panel);
      dialog[0].setCenterPanel(panel.getPanel());
      dialog[0].setOKButtonText("Save Target(s)");
      dialog[0].setApplyButtonText("Copy to Clipboard");
    });
    Clipboard clipboard = Toolkit.getDefaultToolkit().getSystemClipboard();
    // Primed with other text, so the later equality shows Apply actually wrote the result.
    clipboard.setContents(new StringSelection("before"), null);
    // setVisible on a modal dialog blocks until it closes, so it runs on its own thread.
    Thread shower = new Thread(() -> dialog[0].setVisible(true));
    shower.start();
    long end = System.currentTimeMillis() + 10000;
    // Polls up to ten seconds for the dialog to appear before any button is clicked.
    while (!dialog[0].isShowing() && (System.currentTimeMillis() < end)) {
      Thread.sleep(20);
    }
    assertTrue(dialog[0].isShowing());

    SwingUtilities.invokeAndWait(() -> button(dialog[0], "Copy to Clipboard").doClick());
    assertTrue(dialog[0].isShowing());
    assertEquals(panel.getResult(), clipboard.getData(DataFlavor.stringFlavor));
    SwingUtilities.invokeAndWait(() -> button(dialog[0], "Save Target(s)").doClick());
    // OK is refused while there is nothing to save, so the dialog is still showing.
    assertTrue(dialog[0].isShowing());

    SwingUtilities.invokeAndWait(() -> button(dialog[0], "Cancel").doClick());
    // setVisible returns once the dialog closes, ending the showing thread.
    shower.join(10000);
    assertFalse(dialog[0].isShowing());
    assertEquals(StandardDialog.BUTTON_CANCEL, dialog[0].getResult());
  }
}
