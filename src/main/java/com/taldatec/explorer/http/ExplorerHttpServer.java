/*
 * Builds, starts and stops an embedded Jetty HTTP server from the user configuration. It also
 * keeps the shared monitor map that the chart and data servlets read up to date. run() stops any
 * running server, then creates a listener on the configured port. It registers an optional static
 * /html context, a /monitor context with optional chart and data servlets, and an optional /script
 * context. The SNMP session, targets, logger and repositories given to the constructor are held
 * only to be handed to ScriptServlet.initContexts before the script servlet is registered.
 * monitorChanged() is the listener callback that adds, removes or renames entries in
 * MonitorServlet.monitors by monitor title.
 */
package com.taldatec.explorer.http;

import com.taldatec.explorer.log.SnmpLogger;
import com.taldatec.explorer.monitor.Monitor;
import com.taldatec.explorer.monitor.MonitorEvent;
import com.taldatec.explorer.monitor.MonitorListener;
import com.taldatec.mib.MIBRepository;
import com.taldatec.repository.DefaultRepositoryManager;
import com.taldatec.snmp.GenTarget;
import com.taldatec.util.UserConfigFile;

import java.io.File;
import java.io.IOException;
import java.util.Hashtable;

import org.apache.log4j.Logger;
import org.mortbay.http.HttpContext;
import org.mortbay.http.HttpServer;
import org.mortbay.http.SocketListener;
import org.mortbay.http.handler.NotFoundHandler;
import org.mortbay.http.handler.ResourceHandler;
import org.mortbay.jetty.servlet.ServletHandler;
import org.snmp4j.Snmp;

/**
 * This class implements the embedded HTTP server that serves monitor
 * charts, monitor data and scripts as web pages.
 *
 */
public class ExplorerHttpServer implements MonitorListener, Runnable
{
    private static final Logger logger =
            Logger.getLogger("HTTP.Server");

    /**
     * Recreated on every run(); it carries the chart and data servlets under /monitor.
     */
    private ServletHandler monitorServletHandler;
    /**
     * Created only when the script servlet is enabled and a script directory is configured.
     */
    private ServletHandler scriptServletHandler;
    private ResourceHandler resourceHandler;
    private HttpServer httpServer;
    private UserConfigFile config;
    /**
     * True only between a successful httpServer.start() and a successful stop(); run() uses it to
     * decide whether an earlier server must be stopped first.
     */
    private boolean started;
    /**
     * Holds 8080 until run() reads mibexplorer.http.server.port, so getPort() reports the default
     * before the server is configured.
     */
    private int port = 8080;

    /**
     * This and the following fields are kept only to pass on to ScriptServlet.initContexts in
     * run().
     */
    private Snmp snmp;
    private Hashtable targets;
    private SnmpLogger snmpLogger;
    private GenTarget defaultTarget;
    private MIBRepository mibRepository;
    private DefaultRepositoryManager repositoryManager;

    public ExplorerHttpServer(UserConfigFile config,
            Snmp session,
            Hashtable targets,
            GenTarget target,
            SnmpLogger logger,
            MIBRepository rep,
            DefaultRepositoryManager repMan)
    {
        this.config = config;
        this.snmp = session;
        this.targets = targets;
        this.defaultTarget = target;
        this.snmpLogger = logger;
        this.mibRepository = rep;
        this.repositoryManager = repMan;

    }

    public boolean isStarted()
    {
        return started;
    }


    public void run()
    {
        // run() can be called again to apply changed settings; a running server is stopped
        // gracefully first so that it is replaced rather than left running beside the new one.
        if (isStarted()) {
            stop(true);
        }
        // When the server is disabled nothing more happens, so a server stopped above stays
        // stopped and started remains false.
        if (config.getBoolean("mibexplorer.http.server.enabled", false)) {
            logger.info("Trying to start HTTP server...");
            String templatePath = config.get(
                    "mibexplorer.http.server.data.template", "");
            // A blank or whitespace-only path selects the bundled default template, and an
            // unreadable file logs a warning and falls back to the same default.
            if (templatePath.trim().length() > 0) {
                try {
                    MonitorDataServlet.setDataTemplateFile(new File(templatePath));
                }
                catch (IOException iox) {
                    // template file not found, use default
                    logger.warn("Data template file '"+templatePath+
                            "' not found or not readable: "+iox.getMessage());
                    MonitorDataServlet.setDefaultDataTemplate();
                }
            }
            else {
                // no template file name configured, use default
                MonitorDataServlet.setDefaultDataTemplate();
            }

            httpServer = new HttpServer();
            monitorServletHandler = new ServletHandler();
            resourceHandler = new ResourceHandler();
            // This single listener, with between 1 and 5 threads, serves every context.
            SocketListener lis = new SocketListener();
            port = config.getInteger("mibexplorer.http.server.port", 8080);
            lis.setPort(port);
            lis.setMinThreads(1);
            lis.setMaxThreads(5);
            httpServer.addListener(lis);

            // The /monitor context is always added, even when neither monitor servlet is enabled,
            // in which case it has no servlets registered.
            HttpContext monitorContext = new HttpContext();
            monitorContext.setContextPath("/monitor");

            String resourceDir = config.get(
                    "mibexplorer.http.server.dir", "");
            // Static files under /html are served only when a resource directory is configured;
            // the NotFoundHandler added after the ResourceHandler answers requests the earlier
            // handler leaves unhandled.
            if (resourceDir.trim().length() > 0) {
                logger.info("Adding html context");
                HttpContext htmlContext = new HttpContext();
                htmlContext.setContextPath("/html");
                htmlContext.setResourceBase(resourceDir);
                htmlContext.addHandler(resourceHandler);
                htmlContext.addHandler(new NotFoundHandler());
                httpServer.addContext(htmlContext);
            }

            monitorContext.addHandler(monitorServletHandler);
            monitorContext.addHandler(new NotFoundHandler());
            httpServer.addContext(monitorContext);
            // add servlet for monitors
            if (config.getBoolean(
                    "mibexplorer.http.server.chart.enabled", false)) {
                logger.info("Adding monitor chart servlet");
                // Maps /monitor/chart/<name> to MonitorServlet; only the class name is given, so
                // Jetty creates the servlet instance itself.
                monitorServletHandler.addServlet("chart", "/chart/*",
                        MonitorServlet.class.getName());
            }
            if (config.getBoolean(
                    "mibexplorer.http.server.data.enabled", false)) {
                logger.info("Adding monitor data servlet");
                monitorServletHandler.addServlet("data", "/data/*",
                        MonitorDataServlet.class.getName());
            }
            if (config.getBoolean(
                    "mibexplorer.http.server.script.enabled", false)) {
                logger.info("Adding script servlet");
                // The static contexts must be set before Jetty constructs ScriptServlet, because
                // its constructor reads them; they are set even when the directory check below
                // then skips registering the servlet.
                ScriptServlet.initContexts(snmp, config, targets,
                        defaultTarget,
                        snmpLogger,
                        mibRepository,
                        repositoryManager);
                String scriptDir = config.get(
                        "mibexplorer.http.server.script.dir", "");
                // Without a script directory no /script context is created at all.
                if (scriptDir.trim().length() == 0) {
                    logger.warn("Script servlet not initialized because "+
                            "script directory not set");
                }
                else {
                    ScriptServlet.setTemplateDirectory(new File(scriptDir));
                    scriptServletHandler = new ServletHandler();
                    HttpContext scriptContext = new HttpContext();
                    scriptContext.setContextPath("/script");
                    scriptServletHandler.addServlet("script", "/*",
                            ScriptServlet.class.getName());
                    scriptContext.addHandler(scriptServletHandler);
                    httpServer.addContext(scriptContext);
                    scriptContext.addHandler(new NotFoundHandler());
                }
            }

            // start it
            try {
                // Any start failure is rethrown unchecked and leaves started false, so a later
                // stop() does nothing.
                httpServer.start();
                started = true;
            }
            catch (Exception x) {
                throw new RuntimeException(x);
            }
        }
    }

    /**
     * Returns true only when a started server was stopped. It returns false if no server was
     * running or if the stop was interrupted, and after an interrupt started stays true.
     */
    public boolean stop(boolean graceful)
    {
        try {
            if (started) {
                logger.info("Stopping HTTP server...");
                httpServer.stop(graceful);
                started = false;
                return true;
            }
        }
        catch (InterruptedException iex) {
            // intentionally left blank
        }
        return false;
    }

    /**
     * Updates the monitors served by the chart and data servlets.
     * @param event MonitorEvent
     */
    public void monitorChanged(MonitorEvent event)
    {
        // Monitors are keyed by title, the same name the servlets derive from request URIs. Any
        // event type other than removal or addition is treated as a rename: the entry under the
        // old name is dropped and the monitor is stored under its current title.
        Monitor mon = event.getMonitor();
        switch (event.getType()) {
            case MonitorEvent.MONITOR_REMOVED: {
                MonitorServlet.monitors.remove(mon.getTitle());
                break;
            }
            case MonitorEvent.MONITOR_ADDED: {
                MonitorServlet.monitors.put(mon.getTitle(), mon);
                break;
            }
            default: {
                MonitorServlet.monitors.remove(event.getOldName());
                MonitorServlet.monitors.put(mon.getTitle(), mon);
                break;
            }
        }
    }

    /**
     * Gets the port Applications embedded HTTP server is listening.
     *
     * @return int the port Applications embedded HTTP server is listening.
     */
    public int getPort() {
        return port;
    }

}
