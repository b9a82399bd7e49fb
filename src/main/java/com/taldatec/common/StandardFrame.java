package com.taldatec.common;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Rectangle;
import java.awt.Toolkit;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JFrame;
import javax.swing.JPanel;

import com.taldatec.util.UserConfigFile;

/**
 * A frame holding one panel (a detached tab, a table window). Closing it calls
 * {@link #cancel()}; the frame closes only when that returns <code>true</code>.
 * With a close button, the button does the same. With a user configuration
 * and a configuration id, the frame's bounds are kept in the configuration.
 */
public class StandardFrame extends JFrame {

  protected JButton jButtonClose = new JButton("Close");
  private JPanel buttonPanel = new JPanel(new FlowLayout(FlowLayout.RIGHT));
  private JComponent panel;
  private UserConfigFile userConfig;
  private String configId;

  public StandardFrame() {
    this(false);
  }

  /**
   * @param closeButton whether the frame shows a Close button below its panel.
   */
  public StandardFrame(boolean closeButton) {
    setDefaultCloseOperation(DO_NOTHING_ON_CLOSE);
    getContentPane().setLayout(new BorderLayout());
    if (closeButton) {
      buttonPanel.add(jButtonClose);
      getContentPane().add(buttonPanel, BorderLayout.SOUTH);
      jButtonClose.addActionListener(e -> close());
    }
    addWindowListener(new WindowAdapter() {
      public void windowClosing(WindowEvent e) {
        close();
      }
    });
    addComponentListener(new ComponentAdapter() {
      public void componentResized(ComponentEvent e) {
        saveBounds();
      }

      public void componentMoved(ComponentEvent e) {
        saveBounds();
      }
    });
  }

  private void close() {
    if (cancel()) {
      setVisible(false);
      dispose();
    }
  }

  /**
   * Called when the frame is to be closed: returns <code>true</code> to close it.
   */
  public boolean cancel() {
    return true;
  }

  /**
   * Puts the given panel into the center of the frame, replacing the former one.
   */
  public void setPanel(JComponent panel) {
    if (this.panel != null) {
      getContentPane().remove(this.panel);
    }
    this.panel = panel;
    getContentPane().add(panel, BorderLayout.CENTER);
    getContentPane().validate();
  }

  public JComponent getPanel() {
    return panel;
  }

  /**
   * Makes the Close button the default button (pressed by Enter).
   */
  public void setDefaultButton(boolean defaultButton) {
    getRootPane().setDefaultButton(
        (defaultButton && (jButtonClose.getParent() != null)) ? jButtonClose : null);
  }

  public void setUserConfig(UserConfigFile userConfig) {
    this.userConfig = userConfig;
    restoreBounds();
  }

  /**
   * Sets the prefix of the configuration keys that keep the frame's bounds.
   */
  public void setConfigId(String configId) {
    this.configId = configId;
    restoreBounds();
  }

  /**
   * Centers the frame on the screen.
   */
  public void toCenter() {
    Dimension screen = Toolkit.getDefaultToolkit().getScreenSize();
    Dimension size = getSize();
    setLocation(Math.max(0, (screen.width - size.width) / 2),
                Math.max(0, (screen.height - size.height) / 2));
  }

  private void restoreBounds() {
    if ((userConfig == null) || (configId == null)) {
      return;
    }
    try {
      int w = Integer.parseInt(userConfig.get(configId + ".width", "-1"));
      int h = Integer.parseInt(userConfig.get(configId + ".height", "-1"));
      if ((w > 0) && (h > 0)) {
        setSize(w, h);
        setPreferredSize(new Dimension(w, h));
      }
    }
    catch (NumberFormatException ex) {
      // keep the current size
    }
  }

  private void saveBounds() {
    if ((userConfig == null) || (configId == null) || !isShowing()) {
      return;
    }
    Rectangle r = getBounds();
    userConfig.put(configId + ".width", "" + r.width);
    userConfig.put(configId + ".height", "" + r.height);
  }
}
