// Stand-in for the JClass class com.klg.jclass.higrid.SortLabelCellRenderer, written from the project's calls.
package com.klg.jclass.higrid;

import java.awt.Image;

/**
 * Keeps the pictures that header cells show for an ascending and a descending sort.
 */
public class SortLabelCellRenderer {

  private static Image ascendingImage;
  private static Image descendingImage;

  public static void setAscendingImage(Image image) {
    ascendingImage = image;
  }

  public static void setDescendingImage(Image image) {
    descendingImage = image;
  }
}
