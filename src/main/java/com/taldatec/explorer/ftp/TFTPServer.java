/*
 * Runs a single-threaded TFTP server that answers read and write requests for files under one
 * directory. It waits on one socket, rejects any request whose canonical path falls outside the
 * directory, and then copies bytes one at a time. For reads, the copy runs from the file into the
 * request's block output stream; for writes, from the request's block input stream into the file.
 * Each transfer finishes before the next request is read, since all of them share the same socket.
 * The loop ends when setStop(true) is called or a fatal I/O error occurs, and then the socket is
 * closed.
 */
package com.taldatec.explorer.ftp;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InterruptedIOException;
import java.io.OutputStream;
import java.net.SocketException;

import org.apache.commons.net.tftp.TFTP;
import org.apache.commons.net.tftp.TFTPErrorPacket;
import org.apache.commons.net.tftp.TFTPPacket;
import org.apache.commons.net.tftp.TFTPPacketException;
import org.apache.commons.net.tftp.TFTPRequestPacket;
import org.snmp4j.log.LogAdapter;
import org.snmp4j.log.LogFactory;

public class TFTPServer implements Runnable {

  private LogAdapter logger = LogFactory.getLogger("TFTP.Server");

  private int port = TFTP.DEFAULT_PORT;
  private int defaultTimeout = 5000;
  private int retries = 3;

  private File serverDirectory;
  /**
   * Volatile so that a stop requested from another thread is seen by the receive loop.
   */
  private volatile boolean stopped;

  public TFTPServer(File directory) {
    serverDirectory = directory;
  }

  public void setStop(boolean doStop) {
    this.stopped = doStop;
  }

  public void setPort(int port) {
    this.port = port;
  }

  public void setDefaultTimeout(int defaultTimeout) {
    this.defaultTimeout = defaultTimeout;
  }

  @Override
  public void run() {
    TFTP tftp = null;
    try {
      tftp = new TFTP();
      tftp.open(port);
      // The short receive timeout makes the loop wake up regularly to check the stop flag.
      tftp.setSoTimeout(4000);
      tftp.beginBufferedOps();
      logger.info("TFTP server waiting for request");
    }
    catch (SocketException se) {
      logger.error("Unable to start TFTP server: "+se.getMessage());
      return;
    }
    while (!stopped) {
      TFTPRequest request = null;
      TFTPPacket p = null;
      try {
        // again on every pass: a transfer on this session lengthens the timeout
        tftp.setSoTimeout(4000);
        p = tftp.receive();
        // Stray ACK, DATA or error packets that arrive between transfers are only logged.
        if (p==null || !(p instanceof TFTPRequestPacket)) {
          logger.debug("Received "+p);
          continue;
        }
        request = new TFTPRequest(tftp, (TFTPRequestPacket)p);
      } catch (InterruptedIOException | SocketException ex) {
        // ignore
        continue;
      } catch (IOException ex) {
        // Any other receive failure stops the server.
        logger.error("Unable to listen on TFTP port "+port, ex);
        stopped = true;
        continue;
      }
      catch (TFTPPacketException te) {
        logger.error("TFTP packet exception: "+te.getMessage());
        continue;
      }
      try {
        logger.info("Request received from " + request.getHost() + ":" +
            request.getPort());
        logger.info("Operation: " + (p.getType() == TFTPPacket.READ_REQUEST ?
            "READ" : "WRITE"));
        logger.info("File: " + request.getFilename());
        logger.info("Transfer mode: " + request.getMode());
        // check server directory bounds
        String filename = request.getFilename();
        File reqFile = new File(serverDirectory, filename);
        logger.info("Requested file: " + reqFile.getPath());
        try {
          String dirPath = serverDirectory.getCanonicalPath();
          // The trailing separator stops a sibling that shares the prefix from passing. For
          // example, "/srv/tftp2/x" does not start with "/srv/tftp/".
          if (!dirPath.endsWith(File.separator)) {
            dirPath += File.separator;
          }
          // Requests such as "../secret" resolve outside the directory and are answered as file
          // not found.
          if (!reqFile.getCanonicalPath().startsWith(dirPath)) {
            try {
              logger.warn("Request file '" + reqFile.getCanonicalPath() + "' is out of scope '" + serverDirectory.getPath() +"'");
              request.sendError(TFTPErrorPacket.FILE_NOT_FOUND, "File not found!");
            }
            catch (IOException ex1) {
              logger.error("Unable to send error response" + ex1.getMessage());
            }
            continue;
          }
        } catch (IOException e) {
          // this is fatal
          logger.fatal("Unable to access server directory: " + e.getMessage());
          stopped = true;
          continue;
        }
        // process file transfer request
        long startTime = System.currentTimeMillis();
        InputStream ins;
        OutputStream outs;
        // Read request: the file is the source and the client receives data blocks.
        if (request.getType() == TFTPPacket.READ_REQUEST) {
          if (!reqFile.exists()) {
            logger.warn("File not found");
            try {
              request.sendError(TFTPErrorPacket.FILE_NOT_FOUND, "File not found");
            }
            catch (IOException ex1) {
              logger.error("Unable to return FILE NOT FOUND error: " + ex1.getMessage());
            }
            continue;
          }
          try {
            ins = new BufferedInputStream(new FileInputStream(reqFile));
          }
          catch (FileNotFoundException ex1) {
            logger.warn("File is not accessible");
            try {
              request.sendError(TFTPErrorPacket.ACCESS_VIOLATION, "Access violation");
            }
            catch (IOException ex2) {
              logger.error("Unable to return ACCESS VIOLATION error: " + ex2.getMessage());
            }
            continue;
          }
          outs = request.getOutputStream();
        } else {
          // Write request: the client is the source; the first read from this stream sends the ACK
          // 0 that accepts the upload.
          ins = request.getInputStream();
          try {
            outs = new BufferedOutputStream(new FileOutputStream(reqFile));
          }
          catch (FileNotFoundException ex1) {
            logger.warn("File is not accessible");
            request.sendError(TFTPErrorPacket.ACCESS_VIOLATION, "Access violation");
            continue;
          }
        }
        int i;
        try {
          while ( (i = ins.read()) != -1) {
            // For reads, each 512th byte written here sends a block and waits for its ACK.
            outs.write(i);
          }
          ins.close();
          // For reads, closing the block stream sends the final short block.
          outs.close();
        }
        finally {
          // The file stream is closed even when the transfer ends early.
          if (request.getType() == TFTPPacket.READ_REQUEST) {
            ins.close();
          }
          else {
            outs.close();
          }
        }
        logger.info("Transfer complete - lapsed time: " +
                              (System.currentTimeMillis() - startTime) / 1000 +
                              "s");
      }
      catch (IOException e) {
        // Errors during a transfer end only that transfer; the server goes on to the next request.
        e.printStackTrace();
        logger.error("Error while processing TFTP request: " + e.getMessage());
        continue;
      }
    }
    tftp.close();
    logger.info("Server stopped and closed socket "+port);
  }

  public File getServerDirectory() {
    return serverDirectory;
  }

  public int getRetries() {
    return retries;
  }

  public int getPort() {
    return port;
  }

  public int getDefaultTimeout() {
    return defaultTimeout;
  }
}
