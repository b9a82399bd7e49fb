// Stand-in for the JClass class com.klg.jclass.util.swing.encode.JCEncodeComponent, written from
// the project's calls: writes a component's or an image's picture with ImageIO. PDF, PS, EPS and
// PCL have no ImageIO writer and are refused with an EncoderException.
package com.klg.jclass.util.swing.encode;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.image.BufferedImage;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

import javax.imageio.ImageIO;

public class JCEncodeComponent {

  /** An output format; the name is the ImageIO format name, or null where none writes it. */
  public static final class Encoding {
    private final String name;
    private final String imageIOName;

    private Encoding(String name, String imageIOName) {
      this.name = name;
      this.imageIOName = imageIOName;
    }

    public String getName() {
      return name;
    }

    public String toString() {
      return name;
    }
  }

  public static final Encoding GIF = new Encoding("GIF", "gif");
  public static final Encoding JPEG = new Encoding("JPEG", "jpeg");
  public static final Encoding PNG = new Encoding("PNG", "png");
  public static final Encoding PDF = new Encoding("PDF", null);
  public static final Encoding PS = new Encoding("PS", null);
  public static final Encoding EPS = new Encoding("EPS", null);
  public static final Encoding PCL = new Encoding("PCL", null);

  private JCEncodeComponent() {
  }

  public static void encode(Encoding encoding, Image image, OutputStream out)
      throws EncoderException, IOException {
    // Unlike the JClass class, which also writes PDF, PS, EPS and PCL, this stub throws
    // EncoderException for those four encodings and for a null encoding before the image is
    // touched.
    if (encoding == null || encoding.imageIOName == null) {
      throw new EncoderException("Encoding not supported: " + encoding);
    }
    BufferedImage rgb = new BufferedImage(Math.max(1, image.getWidth(null)),
                                          Math.max(1, image.getHeight(null)),
                                          BufferedImage.TYPE_INT_RGB);
    Graphics2D g = rgb.createGraphics();
    try {
      g.drawImage(image, 0, 0, null);
    }
    finally {
      g.dispose();
    }
    if (!ImageIO.write(rgb, encoding.imageIOName, out)) {
      throw new EncoderException("No writer for " + encoding);
    }
    out.flush();
  }

  public static void encode(Encoding encoding, Image image, File file)
      throws EncoderException, IOException {
    try (OutputStream out = new BufferedOutputStream(new FileOutputStream(file))) {
      encode(encoding, image, out);
    }
  }

  /** Paints the component (at its size, or its preferred size if it has none) and encodes it. */
  public static void encode(Encoding encoding, Component component, OutputStream out)
      throws EncoderException, IOException {
    if (encoding == null || encoding.imageIOName == null) {
      throw new EncoderException("Encoding not supported: " + encoding);
    }
    Dimension size = component.getSize();
    if (size.width <= 0 || size.height <= 0) {
      size = component.getPreferredSize();
      component.setSize(size);
    }
    layout(component);
    BufferedImage image = new BufferedImage(Math.max(1, size.width), Math.max(1, size.height),
                                            BufferedImage.TYPE_INT_RGB);
    Graphics2D g = image.createGraphics();
    try {
      g.setColor(component.getBackground() != null ? component.getBackground()
                                                   : java.awt.Color.white);
      g.fillRect(0, 0, image.getWidth(), image.getHeight());
      component.printAll(g);
    }
    finally {
      g.dispose();
    }
    encode(encoding, image, out);
  }

  public static void encode(Encoding encoding, Component component, File file)
      throws EncoderException, IOException {
    try (OutputStream out = new BufferedOutputStream(new FileOutputStream(file))) {
      encode(encoding, component, out);
    }
  }

  private static void layout(Component c) {
    if (c instanceof Container) {
      ((Container) c).doLayout();
      for (Component child : ((Container) c).getComponents()) {
        layout(child);
      }
    }
  }
}
