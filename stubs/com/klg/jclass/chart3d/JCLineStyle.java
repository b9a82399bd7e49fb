// Stand-in for the JClass class com.klg.jclass.chart3d.JCLineStyle, written from the project's calls.
package com.klg.jclass.chart3d;

/**
 * How a line of a 3D chart is drawn: colour, width and pattern, as a 2D chart's line.
 */
public class JCLineStyle extends com.klg.jclass.chart.JCLineStyle {
}
