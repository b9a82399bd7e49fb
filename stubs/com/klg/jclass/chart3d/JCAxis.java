// Stand-in for the JClass class com.klg.jclass.chart3d.JCAxis, written from the project's calls.
package com.klg.jclass.chart3d;

import java.awt.Color;
import java.awt.Font;

/**
 * An axis of a 3D chart: its title, annotation method and font, and the style of its grid lines.
 */
public class JCAxis {

  private String title = "";
  private int annotationMethod;
  private Font annoFont;
  private final JCChart3dStyle gridLines = new JCChart3dStyle();

  JCAxis(String title) {
    this.title = title;
    gridLines.getLineStyle().setColor(Color.lightGray);
  }

  public String getTitle() {
    return title;
  }

  public void setTitle(String title) {
    this.title = (title == null) ? "" : title;
  }

  public int getAnnotationMethod() {
    return annotationMethod;
  }

  public void setAnnotationMethod(int annotationMethod) {
    this.annotationMethod = annotationMethod;
  }

  public Font getAnnoFont() {
    return annoFont;
  }

  public void setAnnoFont(Font annoFont) {
    this.annoFont = annoFont;
  }

  public JCChart3dStyle getGridLines() {
    return gridLines;
  }
}
