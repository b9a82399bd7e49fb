// Stand-in for the JClass class com.klg.jclass.chart3d.JCElevation, written from the project's calls.
package com.klg.jclass.chart3d;

import java.awt.Color;

/**
 * How the surface of a 3D chart is drawn: meshed, shaded (from a bottom to a top colour),
 * transparent.
 */
public class JCElevation {

  private boolean meshed = true;
  private boolean shaded = true;
  private boolean transparent;
  private Color shadedBottomColor = Color.blue;
  private Color shadedTopColor = Color.red;
  private Color meshBottomColor = Color.darkGray;
  private Color meshTopColor = Color.darkGray;

  public boolean isMeshed() {
    return meshed;
  }

  public void setMeshed(boolean meshed) {
    this.meshed = meshed;
  }

  public boolean isShaded() {
    return shaded;
  }

  public void setShaded(boolean shaded) {
    this.shaded = shaded;
  }

  public boolean isTransparent() {
    return transparent;
  }

  public void setTransparent(boolean transparent) {
    this.transparent = transparent;
  }

  public Color getShadedBottomColor() {
    return shadedBottomColor;
  }

  public void setShadedBottomColor(Color c) {
    this.shadedBottomColor = c;
  }

  public Color getShadedTopColor() {
    return shadedTopColor;
  }

  public void setShadedTopColor(Color c) {
    this.shadedTopColor = c;
  }

  public Color getMeshBottomColor() {
    return meshBottomColor;
  }

  public void setMeshBottomColor(Color c) {
    this.meshBottomColor = c;
  }

  public Color getMeshTopColor() {
    return meshTopColor;
  }

  public void setMeshTopColor(Color c) {
    this.meshTopColor = c;
  }
}
