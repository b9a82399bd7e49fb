// Stand-in for the JClass class com.klg.jclass.chart3d.JCContour, written from the project's calls.
package com.klg.jclass.chart3d;

/**
 * Whether a 3D chart draws contour lines and colour zones.
 */
public class JCContour {

  private boolean contoured;
  private boolean zoned;

  public boolean isContoured() {
    return contoured;
  }

  public void setContoured(boolean contoured) {
    this.contoured = contoured;
  }

  public boolean isZoned() {
    return zoned;
  }

  public void setZoned(boolean zoned) {
    this.zoned = zoned;
  }
}
