// Stand-in for the JClass interface com.klg.jclass.chart3d.Chart3dGridDataModel, written from the project's calls.
package com.klg.jclass.chart3d;

/**
 * The data of a 3D chart: a grid of x and y values with a z value at each grid point
 * (z[x index][y index]).
 */
public interface Chart3dGridDataModel {

  int getNumX();

  int getNumY();

  double[] getXGrid();

  double[] getYGrid();

  double[][] getZValues();
}
