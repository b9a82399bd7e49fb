package com.taldatec.common.help;

import java.awt.BorderLayout;
import java.awt.Desktop;
import java.awt.Dimension;
import java.awt.Point;
import java.awt.event.WindowListener;
import java.io.File;
import java.io.IOException;
import java.net.URL;

import javax.swing.JEditorPane;
import javax.swing.JFrame;
import javax.swing.JScrollPane;
import javax.swing.SwingUtilities;
import javax.swing.event.HyperlinkEvent;

import org.snmp4j.log.LogAdapter;
import org.snmp4j.log.LogFactory;

/**
 * Creates help viewers. The pages are given as a list of alternative URLs (e.g. the installed
 * copy first, then the online one); the first that can be read is shown. If none can be read, a
 * page saying so is shown instead.
 */
public class HelpViewerFactory {

  private static final LogAdapter logger = LogFactory.getLogger(HelpViewerFactory.class);

  /** The page shown when none of the help pages can be read. */
  public static final String PLACEHOLDER_PAGE = "help-missing.html";

  public enum ViewerType {
    /** Shows the pages in the system's web browser. */
    external,
    /** Shows the pages in a window of this program. */
    internal,
    /** The internal window (it needs nothing else to be installed). */
    bestFit
  }

  public HelpViewerFactory() {
  }

  /**
   * Creates a help viewer. Nothing is shown before {@link HelpViewer#initAndShowGUI}.
   *
   * @param title the window title.
   * @param x the window's x position.
   * @param y the window's y position.
   * @param width the window's width.
   * @param height the window's height.
   * @param urls the alternative URLs of the page to show, in order of preference.
   * @param type how to show the pages.
   */
  public HelpViewer create(String title, int x, int y, int width, int height, String[] urls,
                           ViewerType type) {
    if ((type == ViewerType.external) && Desktop.isDesktopSupported() &&
        Desktop.getDesktop().isSupported(Desktop.Action.BROWSE)) {
      return new BrowserHelpViewer(urls);
    }
    return new SwingHelpViewer(title, new Point(x, y), new Dimension(width, height), urls);
  }

  /**
   * Returns the URL of the first page that can be read: a file that exists or any other URL.
   * Returns <code>null</code> if there is none.
   */
  static URL findPage(String[] urls, boolean checkRemote) {
    for (int i = 0; i < urls.length; i++) {
      try {
        URL url = new URL(urls[i]);
        if ("file".equals(url.getProtocol())) {
          String path = url.getPath();
          if ((url.getAuthority() != null) && (url.getAuthority().length() > 0)) {
            path = url.getAuthority() + path;
          }
          if (new File(path).isFile()) {
            return new File(path).toURI().toURL();
          }
        }
        else if (!checkRemote) {
          return url;
        }
        else {
          url.openStream().close();
          return url;
        }
      }
      catch (IOException ex) {
        logger.debug("Help page " + urls[i] + " not available: " + ex.getMessage());
      }
    }
    return null;
  }

  /**
   * Shows the pages in a frame with an HTML view. Links are followed within the view.
   */
  static class SwingHelpViewer implements HelpViewer {

    private String title;
    private Point location;
    private Dimension size;
    private String[] urls;
    private JFrame frame;
    private JEditorPane pane;
    private WindowListener listener;

    SwingHelpViewer(String title, Point location, Dimension size, String[] urls) {
      this.title = title;
      this.location = location;
      this.size = size;
      this.urls = urls;
    }

    public void initAndShowGUI(WindowListener listener) {
      if (!SwingUtilities.isEventDispatchThread()) {
        SwingUtilities.invokeLater(() -> initAndShowGUI(listener));
        return;
      }
      if (frame == null) {
        frame = new JFrame(title);
        pane = new JEditorPane();
        pane.setEditable(false);
        pane.setContentType("text/html");
        pane.addHyperlinkListener(e -> {
          if ((e.getEventType() == HyperlinkEvent.EventType.ACTIVATED) && (e.getURL() != null)) {
            show(e.getURL());
          }
        });
        frame.getContentPane().add(new JScrollPane(pane), BorderLayout.CENTER);
        frame.setLocation(location);
        frame.setSize(size);
      }
      if (listener != null) {
        frame.removeWindowListener(this.listener);
        this.listener = listener;
        frame.addWindowListener(listener);
      }
      URL page = findPage(urls, true);
      if (page == null) {
        page = HelpViewerFactory.class.getResource(PLACEHOLDER_PAGE);
      }
      show(page);
      frame.setVisible(true);
      frame.toFront();
    }

    private void show(URL page) {
      try {
        pane.setPage(page);
      }
      catch (IOException ex) {
        pane.setText("<html><body>Cannot show " + page + ": " + ex.getMessage() +
                     "</body></html>");
      }
    }

    public boolean isInitialized() {
      return frame != null;
    }

    public Point getLocation() {
      return (frame == null) ? location : frame.getLocation();
    }

    public Dimension getSize() {
      return (frame == null) ? size : frame.getSize();
    }
  }

  /**
   * Shows the pages in the system's web browser; it has no window of its own.
   */
  static class BrowserHelpViewer implements HelpViewer {

    private String[] urls;

    BrowserHelpViewer(String[] urls) {
      this.urls = urls;
    }

    public void initAndShowGUI(WindowListener listener) {
      URL page = findPage(urls, false);
      try {
        if (page != null) {
          Desktop.getDesktop().browse(page.toURI());
        }
        else {
          logger.warn("No help page to show");
        }
      }
      catch (Exception ex) {
        logger.error("Cannot open help page " + page + " in browser: " + ex.getMessage());
      }
    }

    public boolean isInitialized() {
      return false;
    }

    public Point getLocation() {
      return null;
    }

    public Dimension getSize() {
      return null;
    }
  }
}
