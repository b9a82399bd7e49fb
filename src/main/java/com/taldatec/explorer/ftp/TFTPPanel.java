/*
 * Swing tool panel that pairs a TFTP client with a local TFTP server. The Get and Put buttons each
 * start a worker thread that resolves the remote host (the typed host first, else the current
 * target's IP address), opens a fresh TFTPClient configured from the retransmit slider and timeout
 * field, and copies the file through a monitored stream whose listener writes progress into the
 * status label. Start and Stop run a TFTPServer on the chosen directory and port in its own
 * thread, and save that port and directory to the user config once setConfig has supplied one.
 * Drops onto the file fields fill them from a dragged file or from a dragged MIB value.
 */
package com.taldatec.explorer.ftp;

import com.taldatec.common.FilePanel;
import com.taldatec.common.base.io.MonitoredInputStream;
import com.taldatec.common.base.io.MonitoredOutputStream;
import com.taldatec.common.base.io.StreamEvent;
import com.taldatec.common.base.io.StreamListener;
import com.taldatec.explorer.DraggableTreeNode;
import com.taldatec.explorer.MIBInstance;
import com.taldatec.explorer.ToolPanelPlugin;
import com.taldatec.snmp.GenTarget;
import com.taldatec.snmp.ValueConverter;
import com.taldatec.util.UserConfigFile;
import com.klg.jclass.field.DataProperties;
import com.klg.jclass.field.JCInvalidInfo;
import com.klg.jclass.field.JCSpinField;
import com.klg.jclass.field.validate.JCIntegerValidator;
import com.klg.jclass.util.value.MutableValueModel;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Toolkit;
import java.awt.dnd.DnDConstants;
import java.awt.dnd.DropTarget;
import java.awt.dnd.DropTargetDragEvent;
import java.awt.dnd.DropTargetEvent;
import java.awt.dnd.DropTargetListener;
import java.awt.event.ActionEvent;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.Map;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JSlider;
import javax.swing.JTextField;
import javax.swing.border.Border;
import javax.swing.border.TitledBorder;

import org.apache.commons.net.tftp.TFTP;
import org.apache.commons.net.tftp.TFTPClient;
import org.snmp4j.smi.IpAddress;

public class TFTPPanel
   extends JPanel
   implements ToolPanelPlugin, DropTargetListener {

  private BorderLayout mainLayout = new BorderLayout();
  /**
   * Recreated for every transfer and held in a field that both the download and upload worker
   * threads assign; the Get and Put buttons are disabled while a transfer runs, so normally one
   * worker uses it at a time.
   */
  private TFTPClient tftpClient;
  private JPanel clientPanel = new JPanel();
  private GridBagLayout clientLayout = new GridBagLayout();
  private JLabel portLabel = new JLabel();
  private JCSpinField clientPortField = new JCSpinField();
  private JLabel localFileLabel = new JLabel();
  private JTextField localFileField = new JTextField();
  private JButton chooseButton = new JButton();
  private JLabel remoteFileLabel = new JLabel();
  private JTextField remoteFileField = new JTextField();
  private JLabel retransmitsLabel = new JLabel();
  private JSlider retransmitsSlider = new JSlider();
  private Border emptyBorder;
  private JPanel southPanel = new JPanel();
  private BorderLayout southLayout = new BorderLayout();
  private JPanel actionPanel = new JPanel();
  private JButton getButton = new JButton();
  private JButton putButton = new JButton();
  /**
   * Fallback source for the remote host when the Remote Host field is blank; only an IpAddress
   * target can be used.
   */
  private GenTarget target;
  private JLabel timeoutLabel = new JLabel();
  private JCSpinField timeoutField = new JCSpinField();
  private JFileChooser fileChooser = new JFileChooser();
  private JLabel statusLabel = new JLabel();
  private Border statusBorder;
  private GridBagLayout actionLayout = new GridBagLayout();
  private JPanel serverPanel = new JPanel();
  private GridBagLayout serverLayout = new GridBagLayout();
  private Border serverEtchedBorder = BorderFactory.
      createEtchedBorder(Color.white, new Color(148, 145, 140));
  private Border serverBorderTitle = new TitledBorder(serverEtchedBorder,
      "TFTP Server");
  private JPanel centerPanel = new JPanel();
  private BorderLayout centerLayout = new BorderLayout();
  private Border clientEtchedBorder = BorderFactory.
      createEtchedBorder(Color.white, new Color(148, 145, 140));
  private Border clientBorderTitle = new TitledBorder(clientEtchedBorder,
      "TFTP Client");
  /**
   * Picks the root directory for the local server; the path text is not editable, so it changes
   * only through the chooser or setConfig.
   */
  private FilePanel serverDirectory = new FilePanel();
  private JLabel serverPortLabel = new JLabel();
  private JCSpinField serverPortField = new JCSpinField();
  private JLabel serverStatusLabel = new JLabel();
  private Border statusEtchedBorder = BorderFactory.
      createEtchedBorder(Color.white, new Color(148, 145, 140));
  private JButton startButton = new JButton();
  /**
   * While the server runs, both this and serverThread are non-null; startServer_actionPerformed
   * refuses to start while either is set, and stopServer_actionPerformed clears both.
   */
  private TFTPServer server = null;
  private Thread serverThread;
  /**
   * Null until setConfig is called; while it is null, starting the server saves no settings.
   */
  private UserConfigFile configFile;
  private JButton stopButton = new JButton();
  private JLabel remoteHostLabel = new JLabel();
  private JTextField remoteHostField = new JTextField();

  /**
   * The FilePanel is configured before jbInit so it is already set to directories only when it is
   * added to the server panel.
   */
  public TFTPPanel() {
    this.serverDirectory.setLabelText("Server Directory:");
    this.serverDirectory.setPathTextEnabled(false);
    this.serverDirectory.setSelectionMode(JFileChooser.DIRECTORIES_ONLY);
    try {
      // A layout failure is only printed, so the panel is still built and the drop targets below
      // are still registered.
      jbInit();
    }
    catch (Exception ex) {
      ex.printStackTrace();
    }
    // Both fields report to this panel's drop method, which decides what to do from the component
    // the drop landed on.
    new DropTarget(localFileField, DnDConstants.ACTION_COPY_OR_MOVE, this);
    new DropTarget(remoteFileField,DnDConstants.ACTION_COPY_OR_MOVE, this);
  }

  public void setConfig(UserConfigFile config) {
    configFile = config;
    // With no stored directory the path is set to an empty string; with no stored port the
    // well-known TFTP port is used.
    this.serverDirectory.setPath(config.get("mibexplorer.tftp.server.dir", ""));
    this.serverPortField.setValue(config.getInteger("mibexplorer.tftp.server.port",
                                                    TFTP.DEFAULT_PORT));
  }

  /**
   * Resets the client port to the TFTP default and the retransmit limit to 2; setTarget calls
   * this, so switching targets discards any edits the user made to these two controls.
   */
  public void init() {
    this.clientPortField.setValue(TFTP.DEFAULT_PORT);
    this.retransmitsSlider.setValue(2);
  }

  /**
   * Disabling both buttons together keeps a second transfer from starting while a worker thread
   * still owns tftpClient; every exit path of the workers turns them back on.
   */
  private void setTransferButtonsEnabled(final boolean enabled) {
    this.putButton.setEnabled(enabled);
    this.getButton.setEnabled(enabled);
  }

  /**
   * The button state and status are reset on the calling thread, and all network and file work
   * runs on a new thread so the dialog stays responsive while a transfer waits on timeouts.
   */
  void downloadFile() {
    setTransferButtonsEnabled(false);
    this.statusLabel.setText("");
    Thread t = new Thread() {
      public final void run() {
        try {
          InetAddress remoteHost;
          // A host made only of spaces counts as blank, so for example "  " falls through to the
          // target's address.
          if (remoteHostField.getText().trim().length() > 0) {
            remoteHost = InetAddress.getByName(remoteHostField.getText());
          }
          else if (target != null && target.getAddress() instanceof IpAddress) {
            remoteHost = ((IpAddress) target.getAddress()).getInetAddress();
          }
          else {
            statusLabel.setText("No remote host given and no IP target set.");
            setTransferButtonsEnabled(true);
            return;
          }
          // A client is built per transfer, so the slider and timeout values are read fresh each
          // time Get is pressed.
          tftpClient = new TFTPClient();
          // The slider runs from 0 to 10, so a TFTP packet is retried at most ten times before
          // receiveFile gives up.
          tftpClient.setMaxTimeouts(retransmitsSlider.getValue());
          try {
            tftpClient.open();
            // The socket timeout is in milliseconds; the timeout field starts at 2000, which means
            // two seconds per wait.
            tftpClient.setSoTimeout(( (Number) timeoutField.getValue()).
                                    intValue());
            // The local file is opened only after the socket is open; an existing file is
            // truncated, and a path that cannot be created raises FileNotFoundException, which is
            // an IOException and is reported as "Transfer failed".
            FileOutputStream out = new FileOutputStream(localFileField.getText());
            try {
              MonitoredOutputStream mon = new MonitoredOutputStream(out);
              mon.addStreamListener(new TransferProgressListener(statusLabel));
              // Binary mode copies bytes unchanged. The host is passed as a name, so the client
              // looks it up again rather than using the InetAddress already resolved.
              tftpClient.receiveFile(remoteFileField.getText(),
                                     TFTPClient.BINARY_MODE,
                                     mon,
                                     remoteHost.getHostName(),
                                     ( (Number) clientPortField.getValue()).
                                     intValue());
              // Closing the monitor sends the CLOSED event that makes the listener show the
              // "finished" text; when receiveFile throws, this line is skipped and the failure
              // text set in the catch takes its place.
              mon.close();
            }
            finally {
              out.close();
            }
          }
          catch (IOException ex) {
            statusLabel.setText("Transfer failed: " + ex.getMessage());
          }
          finally {
            // Runs after success or failure, so the buttons come back and the client socket is
            // closed in every case that got past host resolution.
            setTransferButtonsEnabled(true);
            tftpClient.close();
          }
        }
        catch (UnknownHostException ex1) {
          statusLabel.setText("Unknow host: " + ex1.getMessage());
          setTransferButtonsEnabled(true);
        }
      }
    };
    t.start();
  }

  /**
   * Mirrors downloadFile: the same host resolution, client setup and button handling, but it reads
   * the local file and sends it with sendFile.
   */
  void uploadFile() {
    this.statusLabel.setText("");
    setTransferButtonsEnabled(false);
    Thread t = new Thread() {
      public final void run() {
        try {
          InetAddress remoteHost;
          if (remoteHostField.getText().trim().length() > 0) {
            remoteHost = InetAddress.getByName(remoteHostField.getText());
          }
          else if (target != null && target.getAddress() instanceof IpAddress) {
            remoteHost = ((IpAddress) target.getAddress()).getInetAddress();
          }
          else {
            statusLabel.setText("No remote host given and no IP target set.");
            setTransferButtonsEnabled(true);
            return;
          }
          tftpClient = new TFTPClient();
          tftpClient.setMaxTimeouts(retransmitsSlider.getValue());
          try {
            tftpClient.open();
            tftpClient.setSoTimeout(((Number)timeoutField.getValue()).intValue());
            // A missing local file raises FileNotFoundException here, which the IOException
            // handler below reports as a failed transfer.
            FileInputStream in = new FileInputStream(localFileField.getText());
            try {
              MonitoredInputStream mon = new MonitoredInputStream(in);
              mon.addStreamListener(new TransferProgressListener(statusLabel));
              tftpClient.sendFile(remoteFileField.getText(),
                                  TFTPClient.BINARY_MODE,
                                  mon,
                                  remoteHost.getHostName(),
                                  ( (Number) clientPortField.getValue()).
                                  intValue());
              // As with downloads, closing the monitor is what triggers the listener's "finished"
              // message.
              mon.close();
            }
            finally {
              in.close();
            }
          }
          catch (IOException ex) {
            statusLabel.setText("Transfer failed: " + ex.getMessage());
          }
          finally {
            setTransferButtonsEnabled(true);
            tftpClient.close();
          }
        }
        catch (UnknownHostException ex1) {
          statusLabel.setText("Unknow host: " + ex1.getMessage());
          setTransferButtonsEnabled(true);
        }
      }
    };
    t.start();
  }

  private void jbInit() throws Exception {
    // A titled border with an empty title around 5-pixel empty insets, so it only pads the client
    // panel.
    emptyBorder = new TitledBorder(BorderFactory.createEmptyBorder(5,5,5,5),"");
    statusBorder = BorderFactory.createEtchedBorder(Color.white,new Color(148, 145, 140));
    this.setLayout(mainLayout);
    clientPanel.setLayout(clientLayout);
    portLabel.setText("TFTP Port:");
    localFileLabel.setText("Local File:");
    chooseButton.setText("Choose");
    chooseButton.addActionListener(new java.awt.event.ActionListener() {
      public void actionPerformed(ActionEvent e) {
        browseLocalFile();
      }
    });
    remoteFileLabel.setText("Remote File:");
    retransmitsLabel.setText("Max. Retransmits:");
    // The slider's minimum stays at JSlider's default of 0; ticks are drawn every step, with
    // labels every second step.
    retransmitsSlider.setMajorTickSpacing(2);
    retransmitsSlider.setMaximum(10);
    retransmitsSlider.setMinorTickSpacing(1);
    retransmitsSlider.setPaintLabels(true);
    retransmitsSlider.setPaintTicks(true);
    retransmitsSlider.setToolTipText(
        "The number of times to retry sending a failed packet before disconnecting");
    clientPanel.setBorder(emptyBorder);
    southPanel.setLayout(southLayout);
    getButton.setToolTipText(
        "Get the specified remote file from the TFTP server and store it to the specified local file");
    getButton.setText("Get");
    getButton.addActionListener(new java.awt.event.ActionListener() {
      public void actionPerformed(ActionEvent e) {
        downloadFile();
      }
    });
    actionPanel.setLayout(actionLayout);
    putButton.setToolTipText(
        "Put the local file to the remote file on the TFTP server");
    putButton.setText("Put");
    putButton.addActionListener(new java.awt.event.ActionListener() {
      public void actionPerformed(ActionEvent e) {
        uploadFile();
      }
    });

    // The port field starts at the TFTP default, the same value that init and setConfig fall back
    // to.
    clientPortField.setDataProperties(new DataProperties(
        new JCIntegerValidator(null, Integer.valueOf(1), Integer.valueOf(65535),
                               null, false, null, Integer.valueOf(1),
                               "#,##0.###;-#,##0.###", false, false, false,
                               null, Integer.valueOf(TFTP.DEFAULT_PORT)),
        new MutableValueModel(Integer.class, Integer.valueOf(TFTP.DEFAULT_PORT)),
        new JCInvalidInfo(true, 1, new Color(0, 0, 0, 255),
                          new Color(255, 255, 255, 255))));
    serverPortField.setDataProperties(new DataProperties(
        new JCIntegerValidator(null, Integer.valueOf(1), Integer.valueOf(65535),
                               null, false, null, Integer.valueOf(1),
                               "#,##0.###;-#,##0.###", false, false, false,
                               null, Integer.valueOf(TFTP.DEFAULT_PORT)),
        new MutableValueModel(Integer.class, Integer.valueOf(TFTP.DEFAULT_PORT)),
        new JCInvalidInfo(true, 1, new Color(0, 0, 0, 255),
                          new Color(255, 255, 255, 255))));
    timeoutLabel.setText("Timeout:");
    // The timeout field starts at 2000 because its value is passed straight to setSoTimeout as
    // milliseconds.
    timeoutField.setDataProperties(new DataProperties(
        new JCIntegerValidator(null, Integer.valueOf(1), Integer.valueOf(65535),
                               null, false, null, Integer.valueOf(1),
                               "#,##0.###;-#,##0.###", false, false, false,
                               null, Integer.valueOf(69)),
        new MutableValueModel(Integer.class, Integer.valueOf(2000)),
        new JCInvalidInfo(true, 1, new Color(0, 0, 0, 255),
                          new Color(255, 255, 255, 255))));
    statusLabel.setBorder(statusBorder);
    serverPanel.setLayout(serverLayout);
    serverPanel.setBorder(serverBorderTitle);
    centerPanel.setLayout(centerLayout);
    centerPanel.setBorder(clientBorderTitle);
    serverPortLabel.setText("Port:");
    serverStatusLabel.setBorder(statusEtchedBorder);
    serverStatusLabel.setText(" ");
    startButton.setToolTipText("Starts the TFTP server on the specified directory and local port");
    startButton.setEnabled(true);
    stopButton.setEnabled(false);
    startButton.setText("Start");
    startButton.addActionListener(new java.awt.event.ActionListener() {
      public void actionPerformed(ActionEvent e) {
        startServer_actionPerformed(e);
      }
    });
    stopButton.setToolTipText("Stops the TFTP server");
    stopButton.setText("Stop");
    stopButton.addActionListener(new java.awt.event.ActionListener() {
      public void actionPerformed(ActionEvent e) {
        stopServer_actionPerformed(e);
      }
    });
    remoteHostLabel.setText("Remote Host:");
    remoteHostField.setToolTipText("Enter the hostname or IP address of the remote host running the TFTP server - if left empty the current target is used");
    // The status label takes all spare width in the bottom row, so the Get and Put buttons stay
    // pinned to its right.
    actionPanel.add(statusLabel,
                    new GridBagConstraints(0, 0, 1, 1, 1.0, 1.0
                                           , GridBagConstraints.WEST,
                                           GridBagConstraints.BOTH,
                                           new Insets(5, 5, 5, 5), 0, 0));
    actionPanel.add(getButton,
                    new GridBagConstraints(1, 0, 1, 1, 0.0, 0.0
                                           , GridBagConstraints.CENTER,
                                           GridBagConstraints.NONE,
                                           new Insets(5, 5, 5, 5), 0, 0));
    actionPanel.add(putButton,
                    new GridBagConstraints(2, 0, 1, 1, 0.0, 0.0
                                           , GridBagConstraints.CENTER,
                                           GridBagConstraints.NONE,
                                           new Insets(5, 5, 5, 5), 0, 0));
    // Nesting: the server panel sits at the top; the client panel fills the center, with the
    // status and action row beneath it.
    southPanel.add(actionPanel, BorderLayout.SOUTH);
    this.add(serverPanel, BorderLayout.NORTH);
    this.add(centerPanel, BorderLayout.CENTER);
    centerPanel.add(clientPanel, BorderLayout.CENTER);
    centerPanel.add(southPanel, BorderLayout.SOUTH);

    // The status row spans two columns below the directory and port controls; the Start and Stop
    // buttons sit in columns 2 and 3 of row 3.
    serverPanel.add(serverStatusLabel,
      new GridBagConstraints(0, 2, 2, 2, 1.0, 0.0
      ,GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL,
      new Insets(10, 10, 10, 10), 0, 0));
    serverPanel.add(serverDirectory,
      new GridBagConstraints(0, 0, 1, 2, 1.0, 0.0
      ,GridBagConstraints.NORTHWEST, GridBagConstraints.HORIZONTAL,
      new Insets(10, 10, 0, 0), 0, 0));

    serverPanel.add(serverPortLabel, new GridBagConstraints(1, 1, 1, 1, 0.0, 0.0
      ,GridBagConstraints.EAST, GridBagConstraints.NONE,
      new Insets(10, 10, 10, 10), 0, 0));
    serverPanel.add(startButton, new GridBagConstraints(2, 3, 1, 1, 0.0, 0.0
      ,GridBagConstraints.EAST, GridBagConstraints.NONE,
      new Insets(5, 10, 5, 0), 0, 0));
    serverPanel.add(serverPortField, new GridBagConstraints(2, 1, 2, 2, 0.1, 0.0
      ,GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL,
      new Insets(5, 10, 0, 10), 0, 0));
    serverPanel.add(stopButton, new GridBagConstraints(3, 3, 1, 1, 0.0, 0.0
      ,GridBagConstraints.CENTER, GridBagConstraints.NONE,
      new Insets(10, 10, 10, 10), 0, 0));
    clientPanel.add(localFileLabel,
                    new GridBagConstraints(0, 0, 1, 1, 0.0, 0.0
                                           , GridBagConstraints.WEST,
                                           GridBagConstraints.NONE,
                                           new Insets(10, 10, 10, 10), 0, 0));
    clientPanel.add(localFileField,
                    new GridBagConstraints(1, 0, 1, 1, 1.0, 0.0
                                           , GridBagConstraints.CENTER,
                                           GridBagConstraints.HORIZONTAL,
                                           new Insets(10, 10, 10, 10), 0, 0));
    clientPanel.add(remoteFileLabel,
                    new GridBagConstraints(0, 1, 1, 1, 0.0, 0.0
                                           , GridBagConstraints.WEST,
                                           GridBagConstraints.NONE,
                                           new Insets(10, 10, 10, 10), 0, 0));
    clientPanel.add(remoteFileField,
                    new GridBagConstraints(1, 1, 2, 1, 0.0, 0.0
                                           , GridBagConstraints.CENTER,
                                           GridBagConstraints.HORIZONTAL,
                                           new Insets(10, 10, 10, 10), 0, 0));
    // The retransmit and timeout controls take columns 5 and 6, to the right of the file fields,
    // and share the remaining width through their 0.5 weights.
    clientPanel.add(retransmitsSlider,
                    new GridBagConstraints(6, 0, 1, 1, 0.5, 0.0
                                           , GridBagConstraints.CENTER,
                                           GridBagConstraints.HORIZONTAL,
                                           new Insets(0, 0, 0, 0), 0, 0));
    clientPanel.add(retransmitsLabel, new GridBagConstraints(5, 0, 1, 1, 0.0, 0.0
      ,GridBagConstraints.EAST, GridBagConstraints.NONE,
      new Insets(10, 10, 10, 10), 0, 0));
    clientPanel.add(timeoutLabel, new GridBagConstraints(5, 1, 1, 1, 0.0, 0.0
      ,GridBagConstraints.EAST, GridBagConstraints.NONE,
      new Insets(10, 0, 10, 20), 0, 0));
    clientPanel.add(timeoutField, new GridBagConstraints(6, 1, 1, 1, 0.5, 0.0
      ,GridBagConstraints.CENTER, GridBagConstraints.BOTH,
      new Insets(10, 10, 10, 10), 0, 0));
    clientPanel.add(remoteHostLabel, new GridBagConstraints(0, 2, 1, 1, 0.0, 0.0
      ,GridBagConstraints.WEST, GridBagConstraints.NONE,
      new Insets(10, 10, 10, 10), 0, 0));
    clientPanel.add(remoteHostField, new GridBagConstraints(1, 2, 2, 1, 1.0, 0.0
      ,GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL,
      new Insets(10, 10, 10, 10), 0, 0));
    clientPanel.add(portLabel, new GridBagConstraints(3, 2, 1, 1, 0.0, 0.0
      ,GridBagConstraints.EAST, GridBagConstraints.NONE,
      new Insets(10, 10, 10, 10), 0, 0));
    clientPanel.add(clientPortField,
                    new GridBagConstraints(4, 2, 1, 1, 0.2, 0.0
                                           , GridBagConstraints.CENTER,
                                           GridBagConstraints.BOTH,
                                           new Insets(10, 10, 10, 10), 0, 0));
    // The Choose button spans columns 3 and 4 beside the local file field.
    clientPanel.add(chooseButton,
                    new GridBagConstraints(3, 0, 2, 1, 0.0, 0.0
                                           , GridBagConstraints.WEST,
                                           GridBagConstraints.NONE,
                                           new Insets(5, 5, 5, 5), 0, 0));
  }

  /**
   * Besides storing the fallback host, this calls init, which resets the client port and
   * retransmit limit.
   */
  public void setTarget(GenTarget target) {
    this.target = target;
    init();
  }

  public void setTargets(Map<String, GenTarget> targets) {
  }

  /**
   * Returns whatever setTarget stored; it is null until setTarget has been called.
   */
  public GenTarget getTarget() {
    return this.target;
  }

  /**
   * One listener is created per transfer, so its byte count starts at zero for each Get or Put.
   */
  final class TransferProgressListener
      implements StreamListener {

    private int bytesTransferred = 0;
    private JLabel statusLabel;

    public TransferProgressListener(JLabel statusLabel) {
      this.statusLabel = statusLabel;
    }

    /**
     * Only non-negative event values add to the count. FLUSHED_OR_END and any other negative value
     * fall through and just redraw the progress text. The count is shown in whole kilobytes by
     * integer division, so 3000 bytes shows as 2 and anything under 1024 shows as 0.
     */
    public final void streamEvent(StreamEvent e) {
      // negative counts are stream notifications; -2 marks the end of the transfer
      if (e.getBytesTransferred() >= 0) {
        bytesTransferred += e.getBytesTransferred();
      }
      else if (e.getBytesTransferred() == StreamEvent.FLUSHED_OR_END) {
      }
      else if (e.getBytesTransferred() == StreamEvent.CLOSED) {
        // CLOSED returns right after this message, so the final text is not overwritten by the
        // progress line below.
        statusLabel.setText("Transfer of " + bytesTransferred / 1024 +
                            " Kbytes finished.");
        return;
      }
      statusLabel.setText(bytesTransferred / 1024 + " Kbytes transferred...");
    }
  }

  /**
   * A cancelled or closed dialog leaves the field unchanged; because the chooser is a field, it
   * reopens in the directory last browsed.
   */
  void browseLocalFile() {
    int result = fileChooser.showDialog(this, "Select");
    if (result == fileChooser.APPROVE_OPTION) {
      this.localFileField.setText(fileChooser.getSelectedFile().getPath());
    }
  }

  /**
   * The drop is accepted before the data is read, as getTransferData needs. Each path that does
   * not fill a field ends in dropComplete(false), and any exception, such as an unsupported
   * flavor, does the same.
   */
  public void drop(java.awt.dnd.DropTargetDropEvent e) {
    try {
      e.acceptDrop(e.getDropAction());

      java.awt.datatransfer.Transferable t = e.getTransferable();

      // On the local field only a file-list drag is used, and only its first file is taken; an
      // empty list falls through to the rejecting dropComplete(false).
      if (e.getDropTargetContext().getComponent().equals(this.localFileField) &&
          e.isDataFlavorSupported(java.awt.datatransfer.DataFlavor.
                                  javaFileListFlavor)) {
        Object data = t.
            getTransferData(java.awt.datatransfer.DataFlavor.
                            javaFileListFlavor);

        if (data instanceof java.util.List) {
          java.util.List fileList = (java.util.List) data;
          java.io.File[] files = new java.io.File[fileList.size()];
          fileList.toArray(files);
          if (files.length > 0) {
            this.localFileField.setText(files[0].getPath());
            e.dropComplete(true);
            return;
          }
        }
      }
      else if (e.getDropTargetContext().getComponent().equals(this.remoteFileField)) {
        Object dragObject = t.getTransferData(DraggableTreeNode.supported[0]);

        if (dragObject != null && dragObject instanceof MIBInstance) {
          if (dragObject instanceof MIBInstance) {
            MIBInstance i = (MIBInstance) dragObject;
            ValueConverter vc = i.
                getValueConverter();
            // The MIB value is converted to its native form, and only a String result is used as
            // the remote file name; a null or non-String value rejects the drop without a beep.
            Object value = vc.toNative(i.getValue());
            if (value != null && value instanceof String) {
              e.dropComplete(true);
              this.remoteFileField.setText(value.toString());
              return;
            }
          }
        }
        else {
          // Reached when the payload is null or is not a MIBInstance.
          Toolkit.getDefaultToolkit().beep();
        }
      }
      e.dropComplete(false);
    }
    catch (Exception ex) {
      e.dropComplete(false);
    }
  }

  /**
   * No drag feedback is given here, so whether a drop is used is decided only in drop.
   */
  public void dragEnter(DropTargetDragEvent dtde) {
  }

  public void dragOver(DropTargetDragEvent dtde) {
  }

  public void dropActionChanged(DropTargetDragEvent dtde) {
  }

  public void dragExit(DropTargetEvent dte) {
  }

  /**
   * Checking both references keeps a second server from starting until stop has cleared them.
   */
  public void startServer_actionPerformed(ActionEvent e) {
    if ((server == null) && (serverThread == null)) {
      startButton.setEnabled(false);
      stopButton.setEnabled(true);
      serverStatusLabel.setText("Starting server...");
      // The server root is whatever path the directory chooser holds at the moment Start is
      // pressed.
      server = new TFTPServer(new File(this.serverDirectory.getPath()));
      server.setPort(((Number) serverPortField.getValue()).intValue());
      // Port and directory are saved before the thread starts, so they are stored even if the
      // server later fails to bind.
      if (configFile != null) {
        configFile.putInteger("mibexplorer.tftp.server.port",
                              server.getPort());
        configFile.put("mibexplorer.tftp.server.dir", this.serverDirectory.getPath());
      }
      serverThread = new Thread(server);
      serverThread.start();
      // This text is set as soon as the thread has been started, not after the server reports that
      // it is listening.
      serverStatusLabel.setText("Server is listening on port " +
                                server.getPort());
    }
  }

  /**
   * The buttons are switched first, so the UI shows stopped even while the join below is still
   * waiting.
   */
  public void stopServer_actionPerformed(ActionEvent e) {
    startButton.setEnabled(true);
    stopButton.setEnabled(false);
    if (server != null) {
      // The stop flag is set before the interrupt, so the server loop can see it once it wakes
      // from a blocking wait.
      server.setStop(true);
    }
    if (serverThread != null) {
      serverThread.interrupt();
      try {
        // Waits at most 5000 ms; if the thread has not ended by then, the reference is dropped
        // anyway and Start becomes usable again.
        serverThread.join(5000);
      }
      catch (InterruptedException ex) {
      }
      serverThread = null;
    }
    // Cleared unconditionally, so pressing Stop with no server running just resets the buttons and
    // the status text.
    server = null;
    serverStatusLabel.setText("Server stopped");
  }

  public boolean onExit() {
    return false;
  }
}
