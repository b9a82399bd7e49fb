package com.taldatec.common;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;

import javax.swing.JButton;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.UIManager;
import javax.swing.event.EventListenerList;
import javax.swing.filechooser.FileFilter;

/**
 * A labelled path field with a button that opens a file chooser. After the
 * user chose a file, the action listeners get an event with the command
 * {@link #FILE_SELECTED} and this panel as source.
 */
public class FilePanel extends JPanel {

  public static final String FILE_SELECTED = "FILE_SELECTED";

  /** Mode: choose a file to open. */
  public static final int MODE_OPEN = 0;
  /** Mode: choose a directory. */
  public static final int MODE_DIRECTORY = 1;
  /** Mode: choose a file with the approve button text set. */
  public static final int MODE_CUSTOM = 2;

  private static final Color ERROR_BACKGROUND = new Color(255, 200, 200);

  private JLabel label = new JLabel("File:");
  private JTextField pathField = new JTextField(20);
  private JButton browseButton = new JButton("...");
  private EventListenerList listeners = new EventListenerList();

  private int mode = MODE_OPEN;
  private int selectionMode = JFileChooser.FILES_ONLY;
  private String defaultPath = "";
  private String approveButtonText = "Select";
  private FileFilter filter;

  public FilePanel() {
    super(new BorderLayout(5, 0));
    browseButton.setToolTipText("Choose...");
    browseButton.addActionListener(e -> choose());
    add(label, BorderLayout.WEST);
    add(pathField, BorderLayout.CENTER);
    add(browseButton, BorderLayout.EAST);
  }

  private void choose() {
    String start = getPath();
    if ((start == null) || (start.length() == 0)) {
      start = defaultPath;
    }
    JFileChooser chooser = new JFileChooser();
    if ((start != null) && (start.length() > 0)) {
      File f = new File(start);
      if (f.isDirectory()) {
        chooser.setCurrentDirectory(f);
      }
      else {
        chooser.setSelectedFile(f);
      }
    }
    chooser.setFileSelectionMode(selectionMode);
    if (filter != null) {
      chooser.setFileFilter(filter);
    }
    int option;
    if (mode == MODE_CUSTOM) {
      option = chooser.showDialog(this, approveButtonText);
    }
    else {
      option = chooser.showOpenDialog(this);
    }
    if ((option == JFileChooser.APPROVE_OPTION) && (chooser.getSelectedFile() != null)) {
      setPath(chooser.getSelectedFile().getPath());
      fireActionPerformed(new ActionEvent(this, ActionEvent.ACTION_PERFORMED, FILE_SELECTED));
    }
  }

  public String getPath() {
    return pathField.getText();
  }

  public void setPath(String path) {
    pathField.setText(path);
  }

  /**
   * Sets the path the chooser starts at while the path is empty.
   */
  public void setDefaultPath(String defaultPath) {
    this.defaultPath = defaultPath;
  }

  /**
   * Sets the label's text; <code>null</code> hides the label.
   */
  public void setLabelText(String text) {
    label.setText(text);
    label.setVisible((text != null) && (text.length() > 0));
  }

  /**
   * Whether the path may be typed in, besides being chosen.
   */
  public void setPathTextEnabled(boolean enabled) {
    pathField.setEditable(enabled);
  }

  /**
   * Sets the mode: {@link #MODE_OPEN}, {@link #MODE_DIRECTORY} or {@link #MODE_CUSTOM}.
   */
  public void setMode(int mode) {
    this.mode = mode;
    if (mode == MODE_DIRECTORY) {
      selectionMode = JFileChooser.DIRECTORIES_ONLY;
    }
  }

  /**
   * Sets the chooser's file selection mode, like {@link JFileChooser#FILES_ONLY}.
   */
  public void setSelectionMode(int selectionMode) {
    this.selectionMode = selectionMode;
  }

  public void setApproveButtonText(String text) {
    this.approveButtonText = text;
  }

  public void setFilter(FileFilter filter) {
    this.filter = filter;
  }

  /**
   * Marks the path as wrong (or no longer) by the field's background.
   */
  public void setErrorBackground(boolean error) {
    pathField.setBackground(error ? ERROR_BACKGROUND : UIManager.getColor("TextField.background"));
  }

  public void setEnabled(boolean enabled) {
    super.setEnabled(enabled);
    label.setEnabled(enabled);
    pathField.setEnabled(enabled);
    browseButton.setEnabled(enabled);
  }

  public void addActionListener(ActionListener l) {
    listeners.add(ActionListener.class, l);
  }

  protected void fireActionPerformed(ActionEvent e) {
    for (ActionListener l : listeners.getListeners(ActionListener.class)) {
      l.actionPerformed(e);
    }
  }
}
