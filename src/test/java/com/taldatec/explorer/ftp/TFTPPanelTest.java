/*
 * Configures a panel with a server directory and port, starts its server, fetches a file with raw
 * TFTP packets, then stops the server and rebinds the port. A second test runs a responder thread
 * that takes two requests on a listening socket and serves each from a fresh socket. It sets the
 * panel's private client fields by reflection and runs a download and then an upload of the same
 * 1300 bytes. Each transfer is awaited by polling until the Get button is enabled again.
 */
package com.taldatec.explorer.ftp;

import static org.junit.Assert.*;

import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.nio.file.Files;

import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JTextField;

import org.apache.commons.net.tftp.TFTP;
import org.apache.commons.net.tftp.TFTPAckPacket;
import org.apache.commons.net.tftp.TFTPDataPacket;
import org.apache.commons.net.tftp.TFTPReadRequestPacket;
import org.apache.commons.net.tftp.TFTPRequestPacket;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import com.klg.jclass.field.JCSpinField;
import com.taldatec.util.UserConfigFile;

/**
 * The TFTP panel as the frame builds it (no-argument constructor, then setConfig): its server
 * serves the configured directory on the configured port until stopped, and its client gets and
 * puts files from and to a TFTP server that answers from a new port, as RFC 1350 servers do.
 */
public class TFTPPanelTest {

  @Rule
  public TemporaryFolder folder = new TemporaryFolder();

  /**
   * Port chosen by the operating system and released when the socket closes, so the panel's server
   * can bind it.
   */
  private static int freePort() throws Exception {
    try (DatagramSocket s = new DatagramSocket(0)) {
      return s.getLocalPort();
    }
  }

  /**
   * Reads a private TFTPPanel field by reflection; used to reach the client's inputs, button and
   * status label.
   */
  private static Object field(TFTPPanel panel, String name) throws Exception {
    Field f = TFTPPanel.class.getDeclaredField(name);
    f.setAccessible(true);
    return f.get(panel);
  }

  private static TFTPPanel panel(File dir, int port) {
    UserConfigFile config = new UserConfigFile();
    config.put("mibexplorer.tftp.server.dir", dir.getPath());
    config.putInteger("mibexplorer.tftp.server.port", port);
    TFTPPanel panel = new TFTPPanel();
    panel.setConfig(config);
    return panel;
  }

  @Test
  public void serverServesItsDirectoryUntilStopped() throws Exception {
    File dir = folder.newFolder("srv");
    Files.write(new File(dir, "boot.cfg").toPath(), "hostname r1\n".getBytes());
    int port = freePort();
    TFTPPanel panel = panel(dir, port);
    // Both actions are called directly with a null event, with no button click involved.
    panel.startServer_actionPerformed(null);
    TFTP tftp = new TFTP();
    try {
      // Gives the server thread time to bind its port before the read request arrives.
      Thread.sleep(300);
      tftp.open();
      tftp.setSoTimeout(3000);
      InetAddress host = InetAddress.getLoopbackAddress();
      tftp.send(new TFTPReadRequestPacket(host, port, "boot.cfg", TFTP.BINARY_MODE));
      // The 12-byte file fits in one data block, and a block under 512 bytes ends the transfer, so
      // this block holds the whole file.
      TFTPDataPacket block = (TFTPDataPacket) tftp.receive();
      assertEquals("hostname r1\n",
                   new String(block.getData(), block.getDataOffset(), block.getDataLength()));
      // Acknowledging the block completes the transfer before the server is stopped.
      tftp.send(new TFTPAckPacket(host, port, block.getBlockNumber()));
    }
    finally {
      tftp.close();
      panel.stopServer_actionPerformed(null);
    }
    // stopped: the port is free again
    new DatagramSocket(port, InetAddress.getLoopbackAddress()).close();
  }

  @Test
  public void clientGetsAndPutsFiles() throws Exception {
    File remote = folder.newFolder("remote");
    // 1300 bytes need three blocks of 512, 512 and 276, so the transfer crosses block boundaries;
    // the pattern repeats every 256 bytes as (byte) i wraps.
    byte[] data = new byte[1300];
    for (int i = 0; i < data.length; i++) {
      data[i] = (byte) i;
    }
    Files.write(new File(remote, "image.bin").toPath(), data);
    TFTP listener = new TFTP();
    // Port 0 picks any free port; the 10 s timeout bounds how long the responder waits for each
    // request.
    listener.open(0);
    listener.setSoTimeout(10000);
    // answers each of two requests from a new port, through the program's own TFTPRequest
    Thread responder = new Thread(() -> {
      try {
        for (int n = 0; n < 2; n++) {
          TFTPRequestPacket p = (TFTPRequestPacket) listener.receive();
          TFTP session = new TFTP();
          // Each session opens its own socket on a new port, so replies come from a port other
          // than the listener's.
          session.open();
          TFTPRequest request = new TFTPRequest(session, p);
          File file = new File(remote, p.getFilename());
          boolean read = p.getType() == TFTPRequestPacket.READ_REQUEST;
          // The streams close at the end of the try, before the session socket does, so the
          // uploaded file is complete on disk before the test reads it.
          try (InputStream in = read ? Files.newInputStream(file.toPath()) : request.getInputStream();
               OutputStream out = read ? request.getOutputStream() : Files.newOutputStream(file.toPath())) {
            in.transferTo(out);
          }
          session.close();
        }
      }
      catch (Exception ex) {
        ex.printStackTrace();
      }
    });
    responder.start();

    // Port 69 only configures the panel's server, which this test never starts.
    TFTPPanel panel = panel(folder.newFolder("srv"), 69);
    File local = new File(folder.getRoot(), "local.bin");
    ((JTextField) field(panel, "localFileField")).setText(local.getPath());
    ((JTextField) field(panel, "remoteFileField")).setText("image.bin");
    ((JTextField) field(panel, "remoteHostField")).setText("127.0.0.1");
    ((JCSpinField) field(panel, "clientPortField")).setValue(listener.getLocalPort());
    JButton getButton = (JButton) field(panel, "getButton");
    JLabel status = (JLabel) field(panel, "statusLabel");
    try {
      panel.downloadFile();
      waitForTransfer(getButton);
      // The status line reports the 1300 bytes as 1 Kbytes.
      assertEquals("Transfer of 1 Kbytes finished.", status.getText());
      assertArrayEquals(data, Files.readAllBytes(local.toPath()));

      ((JTextField) field(panel, "remoteFileField")).setText("copy.bin");
      panel.uploadFile();
      waitForTransfer(getButton);
      // Joining the responder waits up to 5 seconds for it to finish writing copy.bin.
      responder.join(5000);
      assertArrayEquals(data, Files.readAllBytes(new File(remote, "copy.bin").toPath()));
    }
    finally {
      listener.close();
    }
  }

  private static void waitForTransfer(JButton getButton) throws Exception {
    // The first sleep lets the transfer start and disable the button; without it the loop could
    // end at once on a button not yet disabled. After that come up to 100 more waits of 100 ms, 10
    // seconds in all.
    Thread.sleep(100);
    for (int i = 0; i < 100 && !getButton.isEnabled(); i++) {
      Thread.sleep(100);
    }
    assertTrue("transfer did not end", getButton.isEnabled());
  }
}
