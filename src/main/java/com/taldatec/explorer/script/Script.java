package com.taldatec.explorer.script;

import com.taldatec.common.velocity.LogProxy;
import com.taldatec.explorer.MIBExplorerFrame;

import java.io.StringWriter;
import java.util.Properties;

import org.apache.velocity.VelocityContext;
import org.apache.velocity.app.Velocity;
import org.apache.velocity.util.StringUtils;
import org.snmp4j.log.LogAdapter;
import org.snmp4j.log.LogFactory;

/**
 * The <CODE>Script</CODE> class is a Runnable which runs Velocity scripts within a
 * separate thread.
 *
 *
 */
public abstract class Script
    implements Runnable {

  /**
   * Guards against initialising Velocity more than once for all scripts in this JVM.
   */
  private static boolean initialized = false;

  protected static LogAdapter logger;
  private final String script;
  protected StringWriter output;
  private final VelocityContext context;
  private final ScriptContext scriptContext;
  /**
   * The exception that has been thrown during the last execution, or null.
   */
  public transient Exception exception = null;

  static {
    initVelocity();
  }

  public Script(String script, StringWriter output,
                ScriptContext scriptContext,
                MIBContext mibContext,
                SmiContext smiContext,
                String logContext) {
    this.script = script;
    this.output = output;
    // The logger is static, so each new Script sets the log context used by every instance.
    logger = LogFactory.getLogger(logContext);
    context = new VelocityContext();
    this.scriptContext = scriptContext;
    // These context names are what scripts refer to, for example $snmp and $mib. addContext can
    // overwrite them.
    context.put("snmp", this.scriptContext);
    context.put("mib", mibContext);
    context.put("smi", smiContext);
    UtilsContext utils = new UtilsContext();
    utils.setOutputBuffer(output);
    context.put("utils", utils);
    StringUtils stringUtils = new StringUtils();
    context.put("stringUtils", stringUtils);
    context.put("mibexplorerVersion", MIBExplorerFrame.getVersion());
  }

  public void addContext(String name, Object contextObject) {
    context.put(name, contextObject);
  }

  /**
   * Evaluates the script with Velocity into the output buffer and then calls
   * {@link #output()}. {@link #finished()} is called in any case.
   */
  public void run() {
    // The exception is reset so it only ever reflects the current run.
    exception = null;
    try {
      // The script context is reinitialised before every evaluation, so state from a previous run
      // is not carried over.
      scriptContext.reinit();
      Velocity.evaluate(context, output, scriptContext.getScriptName(), script);
      output.flush();
      // Closing a StringWriter has no effect, so output() can still read the complete buffer.
      output.close();
      output();
    }
    catch (Exception ex) {
      exception = ex;
      if (ex.getMessage() != null) {
        // Carriage returns are replaced so the message is logged on one line. A null message is
        // logged with a generic text instead.
        logger.fatal(ex.getMessage().replace('\r', ' '));
      }
      else {
        logger.fatal("Internal error (NPE) while executing script");
      }
    }
    finally {
      logger.info("Finished execution of " + scriptContext.getScriptName() + " script");
      // Runs after success or failure, including when output() throws.
      finished();
    }
  }

  /**
   * Override this method to get notified when the execution has finished. This method is called
   * by {@link #run()} in the executing thread.
   */
  public void finished() {
  }

  /**
   * Override this method to handle the (normal) output of the script execution.
   * This method is called by {@link #run()} in the executing thread.
   */
  public abstract void output();

  /**
   * Synchronized so that concurrent first uses initialise Velocity only once. If init fails,
   * initialized stays false and a later call tries again.
   */
  public static synchronized void initVelocity() {
    if (initialized) {
      return;
    }
    try {
      Properties p = new Properties();
      Velocity.setProperty("parser.pool.size", 5);
      Velocity.setProperty("velocimacro.library.autoreload", "true");
      Velocity.setProperty("resource.manager.log_when_found", "false");

      Velocity.setProperty("resource.loaders", "agenpro");
      Velocity.setProperty("resource.loader.mibexplorer.class",
                           "com.taldatec.common.velocity.TemplateLoader");
      Velocity.setProperty("resource.loader.mibexplorer.cache", "false");

      Velocity.setProperty("velocimacro.inline.replace_global", "true");
      // Allows #set to assign null instead of keeping the old value.
      Velocity.setProperty("directive.set.null.allowed", "true");
      Velocity.setProperty("velocimacro.inline.allow", "true");
      Velocity.setProperty("velocimacro.inline.local_scope", "true");
      Velocity.setProperty("directive.foreach.counter.name", "velocityCount");
      Velocity.setProperty("parser.space_gobbling", "bc");
      Velocity.setProperty("runtime.log.logsystem", new LogProxy());
      Velocity.init(p);
      initialized = true;
    }
    catch (Exception ex) {
      ex.printStackTrace();
    }
  }
}
