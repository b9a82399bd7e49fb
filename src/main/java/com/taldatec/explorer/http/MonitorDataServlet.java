/*
 * Serves a monitor's recorded values over HTTP as an Excel sheet, as CSV text, or as an HTML page
 * rendered from a Velocity template. doGet() resolves the monitor from the last URI segment
 * through the shared MonitorServlet.monitors map, falling back to a consolidation name after the
 * last '_', then picks the data sources to write. The template text is one static field shared by
 * every instance. ExplorerHttpServer sets it from a file or from the bundled MonitorData.vm
 * resource before the server starts, and the static initializer loads that default when the class
 * is loaded.
 */
package com.taldatec.explorer.http;

import com.taldatec.common.table.RoundRobinDataSource;
import com.taldatec.explorer.monitor.Monitor;
import com.taldatec.explorer.script.Script;
import com.taldatec.explorer.script.UtilsContext;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

import javax.servlet.ServletContext;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.log4j.Logger;
import org.apache.velocity.VelocityContext;
import org.apache.velocity.app.Velocity;
import org.apache.velocity.exception.MethodInvocationException;
import org.apache.velocity.exception.ParseErrorException;
import org.apache.velocity.exception.ResourceNotFoundException;

public class MonitorDataServlet extends HttpServlet
{
    private static final Logger logger = Logger.getLogger("HTTP.Monitor.Data");
    private VelocityContext velocityContext = new VelocityContext();
    /**
     * Holds the Velocity template source itself, not a file name; it is evaluated on each HTML
     * request.
     */
    private static String dataTemplate;

    static {
        // Velocity must be initialized before any evaluate call, and loading the default here
        // gives the servlet a template even if no setter is ever called.
        Script.initVelocity();
        setDefaultDataTemplate();
    }


    public static void setDataTemplate(String newTemplate)
    {
        dataTemplate = newTemplate;
    }

    /**
     * Reads the whole file into dataTemplate; on a read error the exception propagates and the
     * previous template is left unchanged.
     */
    public static void setDataTemplateFile(File newTemplate)
            throws FileNotFoundException, IOException
    {
        FileInputStream in = new FileInputStream(newTemplate);
        StringBuffer buf = readTemplate(in);
        in.close();
        dataTemplate = buf.toString();
    }

    /**
     * Loads MonitorData.vm from this class's package on the classpath. Failures are only printed,
     * leaving dataTemplate as it was, which is null if this is the first load.
     */
    public static void setDefaultDataTemplate()
    {
        try {
            InputStream in =
                    MonitorDataServlet.class.getResourceAsStream("MonitorData.vm");
            StringBuffer buf = readTemplate(in);
            in.close();
            dataTemplate = buf.toString();
        }
        catch (Exception x) {
            x.printStackTrace();
        } // end of try-catch
    }

    /**
     * Reads in 1024-char chunks using the platform default charset; a zero-length read is skipped
     * and only -1 ends the loop. The caller owns the stream and closes it.
     */
    public static StringBuffer readTemplate(InputStream in) throws IOException
    {
        char[] b = new char[1024];
        int read;
        StringBuffer buf = new StringBuffer(1024);
        InputStreamReader reader = new InputStreamReader(in);
        while ((read = reader.read(b)) >= 0) {
            if (read > 0) {
                buf.append(b, 0, read);
            }
        }
        return buf;
    }

    protected void doGet(HttpServletRequest req, HttpServletResponse resp)
            throws ServletException, IOException
    {
        ServletContext ctx = getServletContext();
        Monitor mon = null;
        // monitor name is everything left of last '.'
        // consolidation name is everything between last '_' and last '.'
        // default consolidation has no consolidation name
        String path = req.getRequestURI();
        // Only the last path segment names the monitor; for /monitor/data/cpu_hourly the name
        // becomes cpu_hourly.html once the default extension is added.
        String imageName = path.substring(path.lastIndexOf('/')+1);
        if (imageName.indexOf('.') < 0) {
            // no extension, add default extension
            imageName += ".html";
        }
        // Example: cpu_hourly.html gives monName cpu_hourly. If no monitor has that title, the
        // consolidated name cpu is looked up and conName becomes hourly. For cpu_.html conName is
        // empty, which selects the monitor's first data source.
        String monName = MonitorServlet.getMonitorName(imageName, false);
        mon = (Monitor)MonitorServlet.monitors.get(monName);
        String conName = null;
        if (mon == null) {
            // try consolidated name
            String conMonName = MonitorServlet.getMonitorName(imageName, true);
            if (!monName.equals(conMonName)) {
                conName = monName.substring(monName.lastIndexOf('_')+1,
                        monName.length());
                monName = conMonName;
                mon = (Monitor)MonitorServlet.monitors.get(monName);
            }
            if (mon == null) {
                ctx.log("Could not get monitor with name "+monName);
                resp.setStatus(HttpServletResponse.SC_NOT_FOUND);
                return;
            }
            if (logger.isDebugEnabled()) {
                logger.debug("Generating data for consolidation with name '"+
                        conName+"'");
            }
        }
        RoundRobinDataSource[] mv = null;
        // A null conName means the plain name matched, so all of the monitor's data sources are
        // sent; otherwise a one-element array holds either the first source or the named
        // consolidation.
        if (conName == null) {
            mv = mon.getValues();
        }
        else if (conName.length() == 0) {
            mv = new RoundRobinDataSource[] {
                mon.getValues()[0] };
        }
        else {
            mv = new RoundRobinDataSource[] {
                mon.getConsolidation(conName) };
        }
        // Spreadsheet and CSV exports write only the first selected source, so a plain name
        // exports just the monitor's first data source.
        if (imageName.endsWith(".xls")) {
            resp.setContentType("application/x-excel");
            mon.writeXLS(mv[0], resp.getOutputStream());
        }
        else if (imageName.endsWith(".csv")) {
            resp.setContentType("text/plain");
            mon.writeCSV(mv[0], resp.getOutputStream());
        }
        else if (mv != null) {
            // A fresh context per request keeps concurrent requests from sharing template
            // variables; the template sees contextPath, monitorname, consolidationname,
            // monitordata and utils.
            VelocityContext velocityContext = new VelocityContext();
            velocityContext.put("contextPath", req.getContextPath());
            velocityContext.put("monitorname", monName);
            velocityContext.put("consolidationname", conName);
            velocityContext.put("monitordata", mv);
            velocityContext.put("utils", new UtilsContext());
            resp.setContentType("text/html");
            try {
                // Each Velocity error is logged and mapped to a status code, and the writer is
                // still flushed and closed afterwards.
                Velocity.evaluate(velocityContext, resp.getWriter(),
                        "MonitorData", dataTemplate);
            }
            catch (IOException iox) {
                logger.error(iox.getMessage());
                resp.setStatus(HttpServletResponse.SC_INTERNAL_SERVER_ERROR);
            }
            catch (ResourceNotFoundException rnfe) {
                logger.error(rnfe.getMessage());
                resp.setStatus(HttpServletResponse.SC_NOT_FOUND);
            }
            catch (MethodInvocationException mie) {
                logger.error(mie.getMessage());
                resp.setStatus(HttpServletResponse.SC_NOT_IMPLEMENTED);
            }
            catch (ParseErrorException pee) {
                logger.error(pee.getMessage());
                resp.setStatus(HttpServletResponse.SC_INTERNAL_SERVER_ERROR);
            }
            resp.getWriter().flush();
            resp.getWriter().close();
        }
        else {
            ctx.log("Could not get monitor with name "+monName);
            resp.setStatus(HttpServletResponse.SC_NOT_FOUND);
        }
    }
}
