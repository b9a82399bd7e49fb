/*
 * Hosts one chart, 2D or 3D, at the center of a BorderLayout. The constructor builds the requested
 * kind. init2D and init3D each remove the existing first child and add a new chart, so the kind
 * can be switched later. The previous chart field stays set after a switch, which is why getSize
 * checks which chart is actually attached.
 */
package com.taldatec.explorer.monitor;

import com.klg.jclass.chart.EventTrigger;
import com.klg.jclass.chart.JCAxis;
import com.klg.jclass.chart.JCChart;
import com.klg.jclass.chart3d.JCChart3d;
import com.klg.jclass.chart3d.j2d.JCChart3dJava2d;

import java.awt.BorderLayout;
import java.awt.Dimension;

import javax.swing.JPanel;

public class MonitorChartPanel extends JPanel {
    BorderLayout borderLayout1 = new BorderLayout();
    JCChart chart;
    JCChart3d chart3d;

    public MonitorChartPanel(boolean is3D) {
        try {
            jbInit();
        }
        catch (Exception ex) {
            ex.printStackTrace();
        }
        if (is3D) {
            init3D();
        }
        else {
            init2D();
        }
    }
    
    public void init2D() {
        // Assumes the chart is this panel's only child, so index 0 is the chart being replaced.
        if (getComponentCount() > 0) {
            remove(0);
        }
        chart = new JCChart() {
                // ignore zoom requests spanning a range of 4 or less
                @Override
                public void zoom(double from, double to, JCAxis axis, boolean post) {
                    // For example, a zoom from 10 to 13 spans 3 and is ignored, while 10 to 15
                    // spans 5 and is applied.
                    double d = Math.abs(to - from);
                    if (d > 4.0) {
                        super.zoom(from, to, axis, post);
                    }
                }
        };

        chart.getDataView(0).getXAxis().setAnnotationMethod(JCAxis.POINT_LABELS);
        chart.getDataView(0).getXAxis().setGridVisible(true);
        chart.getDataView(0).getYAxis().setGridVisible(true);
        chart.getLegend().setVisible(true);
        chart.getLegend().setAnchor(32);
        add(chart, BorderLayout.CENTER);
        
        chart.setTrigger(0, new EventTrigger(1, 1));
    }
    
    @Override
    public Dimension getSize() {
        // After a switch to 3D, chart still refers to the old 2D chart, so its parent decides
        // which chart's size is reported.
        if (chart != null && chart.getParent() == this) {
            return chart.getSize();
        }
        return chart3d.getSize();
    }
    
    public void init3D() {
        if (getComponentCount() > 0) {
            remove(0);
        }
        chart3d = JCChart3dJava2d.createJava3dChart(true);
        // User changes are disabled, and then the default action table entries are installed.
        chart3d.setAllowUserChanges(false);
        chart3d.getLegend().setVisible(true);
        chart3d.getLegend().setAnchor(32);
        chart3d.getChart3dArea().getXAxis().setAnnotationMethod(2);
        chart3d.getChart3dArea().getYAxis().setAnnotationMethod(2);

        chart3d.getActionTable().addAllDefaultActions();
        add(chart3d, BorderLayout.CENTER);
    }


    void jbInit() throws Exception {
        this.setLayout(borderLayout1);
    }
    
    public JCChart getChart() {
        return chart;
    }
    
    public JCChart3d getChart3d() {
        return chart3d;
    }
}
