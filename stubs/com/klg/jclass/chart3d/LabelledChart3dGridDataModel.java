// Stand-in for the JClass interface com.klg.jclass.chart3d.LabelledChart3dGridDataModel, written from the project's calls.
package com.klg.jclass.chart3d;

/**
 * Labels of a 3D chart's grid: one per x value, one per y value, and a name for all of it.
 */
public interface LabelledChart3dGridDataModel {

  String[] getXLabels();

  String[] getYLabels();

  String getDataSourceName();
}
