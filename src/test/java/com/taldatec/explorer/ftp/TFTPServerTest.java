/*
 * Runs a TFTPServer on its own thread for each test, over a fresh temporary root and a free
 * loopback port. The test talks to it through one client socket with a 3 s receive timeout. The
 * tests store a file and read it back block by block, end a file of whole blocks with an empty
 * block, and read a file that reaches block 65535. They also ask for a missing name and for one
 * outside the root. After each test the server is told to stop and its thread is joined.
 */
package com.taldatec.explorer.ftp;

import static org.junit.Assert.*;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.RandomAccessFile;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.nio.file.Files;

import org.apache.commons.net.tftp.TFTP;
import org.apache.commons.net.tftp.TFTPAckPacket;
import org.apache.commons.net.tftp.TFTPDataPacket;
import org.apache.commons.net.tftp.TFTPErrorPacket;
import org.apache.commons.net.tftp.TFTPPacket;
import org.apache.commons.net.tftp.TFTPReadRequestPacket;
import org.apache.commons.net.tftp.TFTPWriteRequestPacket;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/** Talks to the TFTP server with plain TFTP packets, as a device fetching or storing a file. */
public class TFTPServerTest {

  @Rule
  public TemporaryFolder folder = new TemporaryFolder();

  private TFTPServer server;
  private Thread thread;
  private File root;
  private TFTP tftp = new TFTP();
  private final InetAddress host = InetAddress.getLoopbackAddress();

  @Before
  public void startServer() throws Exception {
    root = folder.newFolder("tftp");
    // The probe socket only finds a free port; it closes at the end of the try, before the server
    // thread starts and binds that port.
    try (DatagramSocket s = new DatagramSocket(0)) {
      server = new TFTPServer(root);
      server.setPort(s.getLocalPort());
    }
    thread = new Thread(server);
    thread.start();
    // Gives the server thread time to bind before the first request.
    Thread.sleep(300);
    tftp.open();
    tftp.setSoTimeout(3000);
  }

  @After
  public void stopServer() throws Exception {
    tftp.close();
    server.setStop(true);
    // Waits up to 10 seconds for the run loop to see the stop flag and end.
    thread.join(10000);
  }

  /**
   * Returns the first reply to a read request: a data block, or an error packet when the file is
   * refused.
   */
  private TFTPPacket read(String name) throws Exception {
    tftp.send(new TFTPReadRequestPacket(host, server.getPort(), name, TFTP.BINARY_MODE));
    return tftp.receive();
  }

  @Test
  public void fileIsStoredAndServedBack() throws Exception {
    byte[] data = new byte[700];
    for (int i = 0; i < data.length; i++) {
      data[i] = (byte) i;
    }
    tftp.send(new TFTPWriteRequestPacket(host, server.getPort(), "config.bin", TFTP.BINARY_MODE));
    // A write request is accepted with an ACK of block 0, after which data blocks start at 1.
    assertEquals(0, ((TFTPAckPacket) tftp.receive()).getBlockNumber());
    // The 700 bytes go as a full 512-byte block and a 188-byte block; the short one ends the
    // transfer.
    tftp.send(new TFTPDataPacket(host, server.getPort(), 1, data, 0, 512));
    assertEquals(1, ((TFTPAckPacket) tftp.receive()).getBlockNumber());
    tftp.send(new TFTPDataPacket(host, server.getPort(), 2, data, 512, 188));
    assertEquals(2, ((TFTPAckPacket) tftp.receive()).getBlockNumber());
    // Lets the server finish and close the file before it is read.
    Thread.sleep(200);
    assertArrayEquals(data, Files.readAllBytes(new File(root, "config.bin").toPath()));

    ByteArrayOutputStream out = new ByteArrayOutputStream();
    TFTPDataPacket block = (TFTPDataPacket) read("config.bin");
    while (true) {
      out.write(block.getData(), block.getDataOffset(), block.getDataLength());
      tftp.send(new TFTPAckPacket(host, server.getPort(), block.getBlockNumber()));
      // A block shorter than 512 bytes is the last one; it is still acknowledged before the loop
      // stops.
      if (block.getDataLength() < 512) {
        break;
      }
      block = (TFTPDataPacket) tftp.receive();
    }
    assertArrayEquals(data, out.toByteArray());
  }

  @Test
  public void fileOfWholeBlocksEndsWithEmptyBlock() throws Exception {
    byte[] data = new byte[512];
    for (int i = 0; i < data.length; i++) {
      data[i] = (byte) i;
    }
    tftp.send(new TFTPWriteRequestPacket(host, server.getPort(), "block.bin", TFTP.BINARY_MODE));
    assertEquals(0, ((TFTPAckPacket) tftp.receive()).getBlockNumber());
    tftp.send(new TFTPDataPacket(host, server.getPort(), 1, data, 0, 512));
    assertEquals(1, ((TFTPAckPacket) tftp.receive()).getBlockNumber());
    // A full 512-byte block never ends a transfer, so an empty block 2 closes it and adds no bytes
    // to the stored file.
    tftp.send(new TFTPDataPacket(host, server.getPort(), 2, data, 0, 0));
    assertEquals(2, ((TFTPAckPacket) tftp.receive()).getBlockNumber());
    Thread.sleep(200);
    assertArrayEquals(data, Files.readAllBytes(new File(root, "block.bin").toPath()));
  }

  @Test
  public void blockAfter65534Is65535() throws Exception {
    try (RandomAccessFile f = new RandomAccessFile(new File(root, "large.bin"), "rw")) {
      // The file is 65534 full blocks of 512 bytes plus one byte, 65534 × 512 + 1 = 33553409 bytes
      // in all, so the last data block is number 65535 with a one-byte payload.
      f.setLength(65534L * 512 + 1);
    }
    TFTPDataPacket block = (TFTPDataPacket) read("large.bin");
    // Each block is acknowledged by its number to get the next one, with block numbers rising one
    // by one up to 65534.
    for (int expected = 1; expected < 65535; expected++) {
      assertEquals(expected, block.getBlockNumber());
      tftp.send(new TFTPAckPacket(host, server.getPort(), expected));
      block = (TFTPDataPacket) tftp.receive();
    }
    assertEquals(65535, block.getBlockNumber());
    assertEquals(1, block.getDataLength());
    tftp.send(new TFTPAckPacket(host, server.getPort(), 65535));
  }

  @Test
  public void missingAndOutOfScopeFilesAreRefused() throws Exception {
    // secret.txt sits in the root's parent, so "../secret.txt" names an existing file outside the
    // served directory. It must be refused with the same FILE_NOT_FOUND code as a missing file.
    Files.write(new File(folder.getRoot(), "secret.txt").toPath(), "x".getBytes());
    for (String name : new String[] { "missing.txt", "../secret.txt" }) {
      TFTPPacket reply = read(name);
      assertTrue(name, reply instanceof TFTPErrorPacket);
      assertEquals(TFTPErrorPacket.FILE_NOT_FOUND, ((TFTPErrorPacket) reply).getError());
    }
  }
}
