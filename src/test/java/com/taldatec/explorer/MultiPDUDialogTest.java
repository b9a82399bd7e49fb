/*
 * Opens the multi target PDU dialog for a single GET to a UDP socket on loopback that never
 * answers, so the request stays outstanding. Once the row shows "Processing...", the test presses
 * Cancel and checks that the dialog stays open with the row marked "Canceled" and Cancel disabled.
 * OK then closes it with BUTTON_OK as the result. The modal dialog is shown from its own thread,
 * while clicks run on the event thread.
 */
package com.taldatec.explorer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.awt.Component;
import java.awt.Container;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.util.Collections;

import javax.swing.AbstractButton;
import javax.swing.SwingUtilities;

import org.junit.Test;
import org.snmp4j.PDU;
import org.snmp4j.Snmp;
import org.snmp4j.mp.SnmpConstants;
import org.snmp4j.smi.OctetString;
import org.snmp4j.smi.UdpAddress;
import org.snmp4j.smi.VariableBinding;
import org.snmp4j.transport.DefaultUdpTransportMapping;

import com.taldatec.common.StandardDialog;
import com.taldatec.mib.MIBRepository;
import com.taldatec.snmp.GenTarget;
import com.taldatec.util.UserConfigFile;

/**
 * Cancelling the multi target PDU dialog cancels the outstanding request and
 * keeps the dialog open; OK closes it. Sends to a socket on loopback that
 * never answers. Needs a display (CI runs the tests under xvfb-run).
 */
public class MultiPDUDialogTest {

  /**
   * Depth-first search through nested containers for the first button with exactly this text; it
   * returns null if there is none.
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

  /**
   * Polls every 20 ms for up to 10 s, then asserts the condition once more, so a timeout fails the
   * test.
   */
  private static void waitFor(java.util.function.BooleanSupplier condition) throws Exception {
    long end = System.currentTimeMillis() + 10000;
    while (!condition.getAsBoolean() && (System.currentTimeMillis() < end)) {
      Thread.sleep(20);
    }
    assertTrue(condition.getAsBoolean());
  }

  @Test
  public void cancelKeepsDialogOpenAndCancelsRequests() throws Exception {
    // Port 0 takes a free port. The socket never reads or replies, so the agent stays silent.
    DatagramSocket silentAgent = new DatagramSocket(0, InetAddress.getByName("127.0.0.1"));
    Snmp snmp = new Snmp(new DefaultUdpTransportMapping(new UdpAddress("127.0.0.1/0")));
    snmp.listen();
    try {
      GenTarget target = new GenTarget("silent",
          new UdpAddress(InetAddress.getByName("127.0.0.1"), silentAgent.getLocalPort()));
      target.setVersion(SnmpConstants.version2c);
      target.setCommunity(new OctetString("public"));
      // A 30 s timeout with no retries keeps the request outstanding for the whole test, so only
      // Cancel can end it.
      target.setTimeout(30000);
      target.setRetries(0);
      MultiPDUDialog[] dialog = new MultiPDUDialog[1];
      SwingUtilities.invokeAndWait(() -> dialog[0] = new MultiPDUDialog(
          null, "Send PDU To Multiple Targets", true, Collections.singletonList(target), snmp,
          new VariableBinding[] { new VariableBinding(SnmpConstants.sysDescr) }, PDU.GET,
          new MIBRepository(), 0, 10, new UserConfigFile()));
      // setVisible on the modal dialog blocks until it closes, so it runs on a separate thread
      // that the test joins later.
      Thread shower = new Thread(() -> dialog[0].setVisible(true));
      shower.start();
      // Column 2 of row 0 shows "Processing..." once the request for the only target is in flight.
      waitFor(() -> dialog[0].isShowing()
          && "Processing...".equals(dialog[0].table.getDataSource().getTableDataItem(0, 2)));
      Thread.sleep(300);

      SwingUtilities.invokeAndWait(() -> button(dialog[0], "Cancel").doClick());
      assertTrue(dialog[0].isShowing());
      assertEquals("Canceled", dialog[0].table.getDataSource().getTableDataItem(0, 2));
      assertFalse(button(dialog[0], "Cancel").isEnabled());

      SwingUtilities.invokeAndWait(() -> button(dialog[0], "OK").doClick());
      // shower ends only when the modal dialog has closed after OK.
      shower.join(10000);
      assertFalse(dialog[0].isShowing());
      assertEquals(StandardDialog.BUTTON_OK, dialog[0].getResult());
    }
    finally {
      snmp.close();
      silentAgent.close();
    }
  }
}
