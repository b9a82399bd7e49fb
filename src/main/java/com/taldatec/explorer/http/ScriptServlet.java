/*
 * Renders Velocity script templates from a configured directory as HTML pages, and handles GET and
 * POST alike. ExplorerHttpServer first stores the SNMP session, configuration, targets, logger and
 * repositories in static fields through initContexts() and sets the template directory. Each
 * servlet instance's constructor then wraps those objects in script, MIB, SMI and utility
 * contexts. Every request evaluates the template named by the last URI segment, using a
 * per-request context chained to those shared objects.
 */
package com.taldatec.explorer.http;

import com.taldatec.explorer.log.SnmpLogger;
import com.taldatec.explorer.script.MIBContext;
import com.taldatec.explorer.script.Script;
import com.taldatec.explorer.script.ScriptContext;
import com.taldatec.explorer.script.SmiContext;
import com.taldatec.explorer.script.UtilsContext;
import com.taldatec.mib.MIBRepository;
import com.taldatec.repository.DefaultRepositoryManager;
import com.taldatec.snmp.GenTarget;
import com.taldatec.util.UserConfigFile;

import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.util.Hashtable;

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
import org.snmp4j.Snmp;

public class ScriptServlet extends HttpServlet
{
    private static final Logger logger = Logger.getLogger("HTTP.Script");

    /**
     * Base context built once per servlet instance and reused by every request as the inner
     * context.
     */
    private VelocityContext velocityContext = new VelocityContext();
    private static File templateDirectory;

    /**
     * These fields are static so they can be supplied before Jetty creates the servlet; all stay
     * null until initContexts() runs.
     */
    private static Snmp snmp;
    private static DefaultRepositoryManager repositoryManager;
    private static SnmpLogger snmpLogger;
    private static MIBRepository mibRepository;
    private static Hashtable targets;
    private static UserConfigFile config;
    private static GenTarget defaultTarget;

    static {
        Script.initVelocity();
    }


    /**
     * Reads the static fields, so initContexts() must have been called first; an instance captures
     * whatever values were set when it was constructed.
     */
    public ScriptServlet()
    {
        ScriptContext sc = new ScriptContext(
                snmp, config, defaultTarget, targets, snmpLogger, mibRepository, "Script");
        MIBContext mc = new MIBContext(repositoryManager, mibRepository);
        SmiContext smc = new SmiContext(repositoryManager, mibRepository);
        velocityContext.put("snmp", sc);
        velocityContext.put("mib", mc);
        velocityContext.put("smi", smc);
        velocityContext.put("utils", new UtilsContext());
    }

    public static final void initContexts(Snmp _session,
            UserConfigFile _config,
            Hashtable _targets,
            GenTarget _defaultTarget,
            SnmpLogger _snmpLogger,
            MIBRepository _rep,
            DefaultRepositoryManager _repMan)
    {
        snmp = _session;
        config = _config;
        targets = _targets;
        defaultTarget = _defaultTarget;
        snmpLogger = _snmpLogger;
        mibRepository = _rep;
        repositoryManager = _repMan;
    }

    public static final void setTemplateDirectory(File directory)
    {
        templateDirectory = directory;
    }

    protected void doPost(HttpServletRequest req, HttpServletResponse resp)
            throws ServletException, IOException
    {
        doGet(req,resp);
    }
    protected void doGet(HttpServletRequest req, HttpServletResponse resp)
            throws ServletException, IOException
    {
        final ServletContext ctx = getServletContext();

        // Checked on every request, so a directory removed or made unreadable after startup yields
        // 404.
        if (templateDirectory == null || !templateDirectory.isDirectory() ||
            !templateDirectory.canRead()) {
            ctx.log("No script template directory configured or directory is not readable");
            resp.setStatus(HttpServletResponse.SC_NOT_FOUND);
            return;
        }
        final String path = req.getRequestURI();
        // Only the last path segment names the template: /script/reports/status.vm resolves to
        // status.vm directly inside the template directory, and any subdirectories in the URI are
        // ignored.
        final String scriptName = new File(path).getAbsoluteFile().getName();
        File scriptFile = new File(templateDirectory, scriptName);
        if (!scriptFile.exists() || !scriptFile.isFile() ||
            !scriptFile.canRead()) {
            ctx.log("Script template not found or not readable at: "+scriptFile.getPath());
            resp.setStatus(HttpServletResponse.SC_NOT_FOUND);
            return;
        }
        // Chaining puts request values into an outer context, so contextPath and parameters are
        // not written into the base context shared by other requests.
        VelocityContext requestContext = new VelocityContext(velocityContext);
        requestContext.put("contextPath", req.getContextPath());
        // This is the raw request parameter map, whose values are String arrays.
        requestContext.put("parameters", req.getParameterMap());
        resp.setContentType("text/html");
        // The reader is opened before the try so the finally block can always close it, even when
        // evaluation fails.
        FileReader fr = new FileReader(scriptFile);
        try {
            Velocity.evaluate(requestContext, resp.getWriter(),
                    "Script", fr);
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
        finally {
            fr.close();
        }
        // Flush and close also run after any of the handled evaluation errors above.
        resp.getWriter().flush();
        resp.getWriter().close();
    }
}
