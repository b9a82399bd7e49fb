/*
 * Renders the monitor's chart off screen at a set pixel size and encodes it, either to an output
 * stream or to a file. The base panel's interactive setup hooks are overridden with empty bodies.
 * Width and height come from the constructor unless setData supplies non-zero preferred sizes. The
 * stream variant can switch the chart to a named consolidation data source for one render. It does
 * the switch under the chartEncodingSync lock and restores the previous view model afterwards.
 */
package com.taldatec.explorer.monitor;

import com.taldatec.common.table.RoundRobinDataSource;
import com.taldatec.mib.MIBRepository;
import com.taldatec.repository.DefaultRepositoryManager;
import com.taldatec.util.UserConfigFile;
import com.klg.jclass.table.JCCellStyle;
import com.klg.jclass.util.swing.encode.EncoderException;
import com.klg.jclass.util.swing.encode.JCEncodeComponent;

import java.awt.Graphics;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Timer;

import javax.imageio.ImageIO;

import org.snmp4j.Snmp;
import org.snmp4j.log.LogAdapter;
import org.snmp4j.log.LogFactory;

public class ServerMonitor extends MonitorConfigPanel {
    private static final LogAdapter log = LogFactory.getLogger("Monitor");
    /**
     * Pixel size used both to lay out the chart and to allocate the image it is painted into.
     */
    private int width;
    private int height;
    /**
     * The value isScriptingAllowed reports.
     */
    private boolean allowScripting;
    private Timer dbRemoteControlTimer;

    public ServerMonitor(Snmp session,
                         MIBRepository rep, DefaultRepositoryManager repMan,
                         Hashtable properties,
                         UserConfigFile config,
                         int width,
                         int height,
                         boolean allowScripting) {
        super(null, session, rep, repMan, properties, config, false);
        this.width = width;
        this.height = height;
        this.allowScripting = allowScripting;
    }

    /**
     * These overrides have empty bodies, so calls to them on this class do nothing.
     */
    protected void setCellStyle(int row, int col, JCCellStyle cellStyle) {
    }

    protected void setStyle() {
    }

    public void resetChangeManager() {
    }

    protected void jbInit() {
    }

    public void selectTableView() {
    }

    public void setData(Object data) {
        super.setData(data);
        // A preferred size of 0 keeps the current value, so the constructor's size stays in effect
        // unless the loaded data gives one.
        if (getPreferredHeight()!=0) height = getPreferredHeight();
        if (getPreferredWidth()!=0) width = getPreferredWidth();
    }

    public boolean isExportEnabled() {
        return true;
    }

    public boolean isServer() {
        return true;
    }

    public void saveChart(JCEncodeComponent.Encoding encoding,
                          OutputStream out, String consolidation)
            throws EncoderException, IOException {
        // The lock spans the data source swap, the paint and the restore. Other code synchronizing
        // on chartEncodingSync therefore never sees the temporary view model.
        synchronized (chartEncodingSync) {
            // Kept so the finally block can put the original data source back even if encoding
            // throws.
            RoundRobinDataSource oldSource = viewModel;
            if ((consolidation != null)&&(props.getConsolidationConfig()!=null)) {
                for (Enumeration rdsi = props.getConsolidationConfig().elements();
                     rdsi.hasMoreElements(); ) {
                    RoundRobinDataSource rds = (RoundRobinDataSource)rdsi.nextElement();
                    // The loop does not stop at a match, so if several sources share the name the
                    // last one is used. With no match the current view model is kept.
                    if (rds.getName().equals(consolidation)) {
                        viewModel = rds;
                        showChart();
                    }
                }
            }
            try {
            if (isChart3d()) {
                // The chart is resized to the image size before painting, so it lays itself out
                // for that area.
                getChart3d().setSize(width, height);
            }
            else {
                getChart().setSize(width, height);
            }
            // create image in memory
            BufferedImage image = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
            Graphics g = image.getGraphics();
            g.setClip(0, 0, width, height);

            if (isChart3d()) {
                getChart3d().serverPaint(g);
            }
            else {
                getChart().serverPaint(g);
            }
            if (isChart3d()) {
                JCEncodeComponent.encode(encoding, image,
                        out);
            } else {
                JCEncodeComponent.encode(encoding, image,
                        out);
            }
            } finally {
            // Only a swapped source is restored and redrawn; otherwise the chart is left as it
            // was.
            if (!viewModel.equals(oldSource)) {
                viewModel = oldSource;
                showChart();
            }
            }
        }
    }

    /**
     * Writes the chart to a file. JPG goes through ImageIO's "jpeg" writer, and every other type
     * goes through JCEncodeComponent with the encoding taken from prop. This variant always
     * renders the current view model.
     */
    public void saveChart(File outFile, ExportProperty prop) throws Exception {
        switch (prop.getChartEncodingType()) {
            case ExportProperty.CHART_TYPE_JPG: {
                if (isChart3d()) {
                    getChart3d().setSize(width, height);
                } else {
                    getChart().setSize(width, height);
                }
                // create image in memory
                BufferedImage image = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
                Graphics g = image.getGraphics();
                g.setClip(0, 0, width, height);

                if (isChart3d()) {
                    getChart3d().serverPaint(g);
                } else {
                    getChart().serverPaint(g);
                }
                ImageIO.write(image, "jpeg", outFile);
                break;
            }
            default: {
                if (isChart3d()) {
                    getChart3d().setSize(width, height);
                } else {
                    getChart().setSize(width, height);
                }
                // create image in memory
                BufferedImage image = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
                Graphics g = image.getGraphics();
                g.setClip(0, 0, width, height);

                if (isChart3d()) {
                    getChart3d().serverPaint(g);
                } else {
                    getChart().serverPaint(g);
                }
                if (isChart3d()) {
                    JCEncodeComponent.encode(prop.getChartEncoding(), image,
                            outFile);
                } else {
                    JCEncodeComponent.encode(prop.getChartEncoding(), image,
                            outFile);
                }
            }
        }
    }

    protected boolean isScriptingAllowed() {
        return allowScripting;
    }
}
