/*
 * Serves a single TFTP transfer on behalf of a request packet that has already been received. The
 * data streams and the error packet go back to the host and port the request came from. Both
 * streams hand each packet exchange to sendAndWaitForAck. That method sends a packet, resends it
 * on timeouts or unmatched replies, and returns the first matching reply, an error packet, or
 * null. Block numbers wrap from 65535 to 0, the same way in both streams and in the reply check.
 */
package com.taldatec.explorer.ftp;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.SocketException;
import java.net.SocketTimeoutException;

import org.apache.commons.net.tftp.TFTP;
import org.apache.commons.net.tftp.TFTPAckPacket;
import org.apache.commons.net.tftp.TFTPDataPacket;
import org.apache.commons.net.tftp.TFTPErrorPacket;
import org.apache.commons.net.tftp.TFTPPacket;
import org.apache.commons.net.tftp.TFTPPacketException;
import org.apache.commons.net.tftp.TFTPRequestPacket;
import org.apache.commons.net.tftp.TFTPWriteRequestPacket;
import org.snmp4j.log.LogAdapter;
import org.snmp4j.log.LogFactory;

public class TFTPRequest {

  private LogAdapter logger = LogFactory.getLogger("TFTP Server");

  private TFTPRequestPacket requestPacket;
  /**
   * Milliseconds allowed per attempt; sendAndWaitForAck also caps the whole exchange at
   * timeout*(retries+1), e.g. 5000*4 = 20000 ms.
   */
  private int timeout = 5000;
  /**
   * Number of resends after the first send, so up to four sends in all.
   */
  private int retries = 3;

  /**
   * Shared socket session, used both to send packets and to wait for replies.
   */
  private TFTP tftp;

  /**
   * Creates a new instance of this class using the specified arguments.
   * @param tftp
   *    the TFTP session used to send responses.
   * @param requestPacket
   *    the received request packet.
   */
  protected TFTPRequest(TFTP tftp, TFTPRequestPacket requestPacket) {
    this.requestPacket = requestPacket;
    this.tftp = tftp;
  }

  public String getFilename() {
    return requestPacket.getFilename();
  }

  public int getType() {
    return requestPacket.getType();
  }

  public int getMode() {
    return requestPacket.getMode();
  }

  public InetAddress getHost() {
    return requestPacket.getAddress();
  }

  public int getPort() {
    return requestPacket.getPort();
  }

  public TFTPRequest receive(TFTP tftp) throws TFTPPacketException, IOException {
    // A received packet that is not a request fails the cast with ClassCastException.
    TFTPRequestPacket p = (TFTPRequestPacket)tftp.receive();
    return new TFTPRequest(tftp, p);
  }

  public void sendError(int errorCode, String errorMessage) throws IOException {
    // The error goes to the address and port of the original request, not of any later packet.
    TFTPErrorPacket epacket = new TFTPErrorPacket(getHost(), getPort(),
						  errorCode,
						  errorMessage);
    tftp.send(epacket);
  }

  protected TFTPPacket sendAndWaitForAck(TFTP tftp, TFTPPacket packet) throws IOException {
    long startTime = System.currentTimeMillis();
    int retryCount = 0;

    // Each pass sends the packet once; a reply from another host or port, or with the wrong block,
    // does not end the loop, so the packet is sent again on the next pass.
    while (retryCount < retries+1 &&
           System.currentTimeMillis() - startTime < timeout + timeout*retries) {
      tftp.send(packet);
      // The receive timeout grows with the time already spent: elapsed milliseconds plus one full
      // timeout.
      tftp.setSoTimeout((int) (System.currentTimeMillis() - startTime) + timeout);

      try {
        TFTPPacket ack = tftp.receive();
        // The reply's source must equal the destination of the packet just sent.
        if (ack.getPort() != packet.getPort() || !packet.getAddress().equals(ack.getAddress())) {
          // a packet from any other host or port is ignored
        }
        else if (ack instanceof TFTPAckPacket) {
          TFTPAckPacket ap = (TFTPAckPacket)ack;
          if (packet instanceof TFTPDataPacket) {
            if (ap.getBlockNumber() == ((TFTPDataPacket)packet).getBlockNumber()) {
              return ap;
            }
          }
          else if (packet instanceof TFTPWriteRequestPacket) {
            // A write request is answered by an ACK of block 0.
            if (ap.getBlockNumber() == 0) {
              return ap;
            }
          }
        }
        else if (ack instanceof TFTPErrorPacket) {
          // An error packet from the peer ends the wait at once; callers decide how to report it.
          return ack;
        }
        else if (ack instanceof TFTPDataPacket) {
          // After sending an ACK, the wanted reply is the data block that follows it, e.g. ACK 41
          // expects DATA 42, and ACK 65535 expects DATA 0.
          if (packet instanceof TFTPAckPacket) {
            TFTPDataPacket dp = (TFTPDataPacket)ack;
            TFTPAckPacket ap = (TFTPAckPacket)packet;
            // accept the next block, or block 0 after a block number wrap
            if (((ap.getBlockNumber() == 65535) && (dp.getBlockNumber() == 0)) ||
                (ap.getBlockNumber()+1 == dp.getBlockNumber())) {
              return dp;
            }
          }
        }
      }
      catch (SocketTimeoutException e) {
        // no response within timeout, retry
      }
      catch (TFTPPacketException tpe) {
        logger.error(tpe.getMessage());
        // A reply that cannot be parsed aborts the exchange with null, just as a timeout does.
        return null;
      }
      if (retryCount < retries+1) {
        logger.debug("Retry #"+(retryCount+1));
      }
      else {
        logger.info("Timeout after "+(retryCount+1)+" attempts");
      }
      retryCount++;
    }
    return null;
  }


  public OutputStream getOutputStream() {
    return new BlockOutputStream();
  }

  public InputStream getInputStream() throws SocketException {
    return new BlockInputStream();
  }

  /**
   * Sends file data to the client in 512-byte blocks, waiting for each block's ACK before filling
   * the buffer again.
   */
  final class BlockOutputStream extends OutputStream {

    private byte buffer[];

    private int count;
    private int blockNumber;

    private TFTPRequest request;

    /**
     * Create an output buffer of 512 bytes. Each time it is filled, its
     * content is sent as one data block.
     **/
    BlockOutputStream() {
      buffer = new byte[TFTPPacket.SEGMENT_SIZE];
      count = 0;
      // Data blocks start at 1, because block 0 is only used to acknowledge a write request.
      blockNumber = 1;
      request = TFTPRequest.this;
    }

    /**
     * Writes one byte into the output buffer
     **/
    @Override
    public final void write(int b) throws IOException {
      buffer[count++] = (byte)b;
      if (count == buffer.length) {
        int block;
        // Blocks run 1 … 65534, 65535, 0, 1 …, as standard clients count. This matches the wrap
        // check in sendAndWaitForAck.
        if (blockNumber < 65535) {
          block = blockNumber++;
        }
        else {
          blockNumber = 0;
          block = 65535;
        }
        TFTPPacket response = request.sendAndWaitForAck(request.tftp, new TFTPDataPacket(request.getHost(), request.getPort(),
                                                                                         block, buffer));
        if (response instanceof TFTPAckPacket) {
          // The buffer is reused only after the block was acknowledged; any other reply ends the
          // stream with an exception.
          count = 0;
        }
        else {
          throw new IOException("Did not receive ACK packet for block "+blockNumber);
        }
      }
    }

    @Override
    public final void close() throws IOException {
      // Whatever is left, even 0 bytes, goes out as a final block shorter than 512. That short
      // block tells the client the transfer is over, e.g. a 1024-byte file ends with an empty
      // block 3.
      byte[] bytes = new byte[count];
      System.arraycopy(buffer, 0, bytes, 0, count);
      TFTPPacket response = request.sendAndWaitForAck(request.tftp, new TFTPDataPacket(request.getHost(), request.getPort(), blockNumber, bytes));
      if (!(response instanceof TFTPAckPacket)) {
        throw new IOException("Did not receive ACK packet for block "+blockNumber);
      }
    }
  }

  /**
   * Receives an upload by acknowledging each block and then reading the data block that follows
   * it.
   */
  final class BlockInputStream extends InputStream {

    private int blockNumber;
    private int bufferPos;
    private byte buffer[];
    private int dataOffset = 0;
    private int dataLength = 0;

    private TFTPRequest request;

    BlockInputStream() throws SocketException {
      this.request = TFTPRequest.this;
      // The first read sends ACK 0, which accepts the write request and asks for data block 1.
      blockNumber = 0;
      bufferPos = 0;
      buffer = null;
    }

    /**
     * Reads one byte from the input buffer
     **/
    @Override
    public final int read() throws IOException {
      if (buffer == null || bufferPos == dataLength) {
        // A block shorter than 512 bytes was the last one, so once it has been read the stream
        // reports end of data without sending another ACK.
        if (buffer != null && dataLength < TFTPPacket.SEGMENT_SIZE) {
          return -1;
        }
        int block;
        if (blockNumber < 65535) {
          block = blockNumber++;
        }
        else {
          blockNumber = 0;
          block = 65535;
        }
        TFTPAckPacket ack = new TFTPAckPacket(request.requestPacket.getAddress(), request.requestPacket.getPort(),
                                              block);
        TFTPPacket packet = request.sendAndWaitForAck(request.tftp, ack);
        if (packet == null) {
          throw new SocketException("Timeout");
        }
        else if (packet instanceof TFTPDataPacket) {
          TFTPDataPacket tftpData = (TFTPDataPacket) packet;
          // The packet's array may hold more than the payload, so bytes are read from dataOffset
          // for dataLength bytes.
          buffer = tftpData.getData();
          bufferPos = 0;
          dataOffset = tftpData.getDataOffset();
          dataLength = tftpData.getDataLength();
          if (dataLength == 0) {
            return -1;
          }
          bufferPos = 0;
          if (buffer.length == 0) {
            return -1;
          }
        }
        else {
          // Anything sendAndWaitForAck returns that is not data is an error packet, and its
          // message becomes the exception text.
          TFTPErrorPacket errorPacket = (TFTPErrorPacket) packet;
          throw new IOException(errorPacket.getMessage());
        }
      }
      return (buffer[dataOffset+bufferPos++] & 0xFF);
    }

    @Override
    public final void close() throws IOException {
      // After the last block, blockNumber equals that block's number. For example, ACK 2 was sent
      // and DATA 3 was short, so blockNumber is 3 and ACK 3 closes the transfer.
      request.tftp.send(new TFTPAckPacket(request.getHost(), request.getPort(), blockNumber));
    }
  }

}
