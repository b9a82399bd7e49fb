/*
 * Serves a monitor's chart as an image whose format follows the file extension in the request URI,
 * sized by optional width and height parameters. Its static monitors map is the registry shared
 * with MonitorDataServlet and filled by ExplorerHttpServer.monitorChanged(). getMonitorName() is
 * the name-splitting rule both servlets use.
 */
package com.taldatec.explorer.http;

import com.taldatec.explorer.monitor.ExportProperty;
import com.taldatec.explorer.monitor.Monitor;
import com.klg.jclass.util.swing.encode.EncoderException;
import com.klg.jclass.util.swing.encode.JCEncodeComponent;

import java.io.IOException;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import javax.servlet.ServletContext;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * This class is a servlet for generating monitor charts. It determines the
 * monitor from the request URI and the chart size from the request
 * parameters.
 *
 */
public class MonitorServlet
    extends HttpServlet
{
    /**
     * Keyed by monitor title and synchronized, so listener updates and request threads can access
     * it concurrently.
     */
    static Map monitors = Collections.synchronizedMap(new HashMap(10));

    protected void doGet(HttpServletRequest req, HttpServletResponse resp)
     throws ServletException, IOException
    {
        // Zero means no custom size, and both values must be positive for a sized chart. A
        // non-numeric width skips parsing height, which stays 0, so the default size is used.
        int width = 0;
        int height = 0;
        String widthParm = req.getParameter("width");
        String heightParm = req.getParameter("height");
        try {
            if (widthParm != null) {
                width = Integer.parseInt(widthParm);
            }
            if (heightParm != null) {
                height = Integer.parseInt(heightParm);
            }
        }
        catch (Exception x) {
            // invalid size parameters are ignored
        } // end of try-catch

        ServletContext ctx = getServletContext();
        Monitor mon = null;
        String path = req.getRequestURI();
        String imageName = path.substring(path.lastIndexOf('/')+1);
        if (imageName.indexOf('.') < 0) {
            // no extension, add default extension
            imageName += ".png";
        }
        String monName = getMonitorName(imageName, false);
        mon = (Monitor)monitors.get(monName);
        String conName = null;
        if (mon == null) {
            // try consolidated name
            String conMonName = getMonitorName(imageName, true);
            if (!monName.equals(conMonName)) {
                mon = (Monitor)monitors.get(conMonName);
            }
            if (mon == null) {
                ctx.log("Could not get monitor with name "+monName);
                resp.setStatus(HttpServletResponse.SC_NOT_FOUND);
                return;
            }
            // Reached only after the consolidated lookup succeeded; e.g. cpu_hourly.png yields
            // monitor cpu and conName hourly, while a direct match keeps conName null.
            conName = monName.substring(monName.lastIndexOf('_')+1);
        }
        String mimeType = null;
        // ExportProperty derives both the MIME type and the chart encoding from the extension, and
        // an unknown extension ends in status 500.
        if ((mimeType = ExportProperty.getMimeType(imageName)) == null) {
            ctx.log("Could not get MIME type of "+req.getPathTranslated());
            resp.setStatus(HttpServletResponse.SC_INTERNAL_SERVER_ERROR);
            return;
        }
        resp.setContentType(mimeType);
        JCEncodeComponent.Encoding
            encoding = ExportProperty.getChartEncoding(imageName);
        try {
            if (width > 0 && height > 0) {
                // cap at 8192
                if (width > 8192) width = 8192;
                if (height > 8192) height = 8192;
                mon.saveChart(encoding, resp.getOutputStream(),
                        conName, width, height);
            }
            else {
                mon.saveChart(encoding, resp.getOutputStream(), conName);
            }
        }
        catch (EncoderException x) {
            x.printStackTrace();
            resp.sendError(HttpServletResponse.SC_INTERNAL_SERVER_ERROR);
        }
        resp.getOutputStream().close();
    }

    /**
     * Returns the text before the last '.', or before the last '_' when consolidation is true. The
     * result is empty when that separator is missing or is the first character; e.g.
     * cpu_hourly.png gives cpu_hourly, or cpu in consolidation mode.
     */
    public static String getMonitorName(String imageName,
                                        boolean consolidation)
    {
        char separator = '.';
        if (consolidation) {
            separator = '_';
        }
        int dot = imageName.lastIndexOf(separator);
        if (dot > 0) {
            return imageName.substring(0, dot);
        }
        else {
            return "";
        }
    }
}
