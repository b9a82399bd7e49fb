/*
 * Provides the helper functions a running script calls: list and array conversion, sleeping and
 * stopping, random numbers, running external commands, sending mail through JavaMail, clearing or
 * saving script output, and fetching URLs with Apache HttpClient. The static Random and logger are
 * shared by every instance. The per-instance output buffer must be set through setOutputBuffer
 * before clearOutput or saveOutput can act on it. Command execution hands the child's streams to a
 * ProcessReader thread, waits for the process, signals the reader and joins it before building the
 * result.
 */
package com.taldatec.explorer.script;

import com.taldatec.explorer.script.external.LoopCondition;
import com.taldatec.explorer.script.external.Utils;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InterruptedIOException;
import java.io.OutputStream;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.net.UnknownHostException;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Properties;
import java.util.Random;
import java.util.Vector;

import javax.mail.AuthenticationFailedException;
import javax.mail.Message;
import javax.mail.Session;
import javax.mail.Transport;
import javax.mail.internet.InternetAddress;
import javax.mail.internet.MimeMessage;
import javax.net.ssl.SSLException;

import org.apache.http.HttpEntityEnclosingRequest;
import org.apache.http.HttpRequest;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.protocol.HttpClientContext;
import org.apache.http.client.utils.HttpClientUtils;
import org.apache.http.impl.client.HttpClientBuilder;
import org.apache.http.impl.client.HttpClients;
import org.apache.http.util.EntityUtils;
import org.snmp4j.log.LogAdapter;
import org.snmp4j.log.LogFactory;

public class UtilsContext implements Utils {
    /**
     * Shared by all instances, so every script draws from one sequence.
     */
    private static Random random = new Random();
    private static final LogAdapter logger = LogFactory.getLogger("Script.Utils");

    /**
     * Stays null until setOutputBuffer is called; while null, saveOutput returns false and
     * clearOutput does nothing.
     */
    private StringWriter outputBuffer = null;

    public UtilsContext() {
    }

    public void setOutputBuffer(StringWriter outputBuffer) {
        this.outputBuffer = outputBuffer;
    }

    @Override
    public Vector createVector() {
        return new Vector<Object>();
    }

    @Override
    public String[] toStringArray(List list) {
        // Null elements stay null instead of becoming "null", so [1, null, "a"] maps to {"1",
        // null, "a"}; a null list throws NullPointerException at size().
        String[] strs = new String[list.size()];
        for (int i=0; i<list.size(); i++) {
            Object item = list.get(i);
            if (item == null) {
                strs[i] = null;
            } else {
                strs[i] = item.toString();
            }
        }
        return strs;
    }

    @Override
    public void sleep(int millis) {
        // An interrupt ends the wait early and the method returns normally, so the caller cannot
        // tell a full sleep from a cut-short one.
        try {
            Thread.sleep(millis);
        }
        catch (InterruptedException ex) {
            // exit
        }
    }

    @Override
    public void stop() {
        // Stops the script by unwinding it with an unchecked exception; any script code that
        // catches RuntimeException would swallow the stop.
        throw new RuntimeException("Script stopped!");
    }

    @Override
    public Integer rand(int maxValue) {
        // Result lies in 0 to maxValue-1, e.g. rand(6) gives 0..5; Random.nextInt throws
        // IllegalArgumentException for maxValue of zero or less.
        return random.nextInt(maxValue);
    }

    @Override
    public Vector exec(List cmdarray) {
        return exec(cmdarray, null);
    }

    @Override
    public Vector exec(List cmdarray, List envp) {
        // A missing command and any failure during execution both return null, so callers must
        // null-check before reading the result.
        if ((cmdarray == null) || (cmdarray.size() == 0)) {
            logger.error("Cannot execute command because command not specified");
            return null;
        }
        try {
            // A null envp lets the child inherit this JVM's environment; list elements are
            // converted with toString and are expected in name=value form.
            Process p = Runtime.getRuntime().exec(toStringArray(cmdarray),
                    (envp == null) ? null : toStringArray(envp));
            ProcessReader pr = new ProcessReader(p);
            pr.start();
            int exitStatus;
            // The order matters: finished is set only after waitFor returns or is interrupted, so
            // the reader's last loop passes still collect bytes that were buffered before exit. join
            // then makes both buffers complete before they are read here.
            try {
                exitStatus = p.waitFor();
            } finally {
                pr.finished = true;
            }
            pr.join();
            // Result layout: index 0 is the Integer exit status, index 1 is standard output, index
            // 2 is standard error.
            Vector ret = new Vector(3);
            ret.add(exitStatus);
            ret.add(pr.output.toString());
            ret.add(pr.errorOutput.toString());
            logger.info("Command "+cmdarray.get(0)+" executed successfully with exit status "+exitStatus);
            return ret;
        }
        catch (Exception ex) {
            logger.error("Could not execute command: "+ex.getMessage());
        }
        return null;
    }

    @Override
    public boolean sendEmail(String smtpHost, String user, String password,
                             String from, String to, String charset, String subject,
                             String mimeType, String message) {
        try {
            // The SMTP settings are written into the JVM-wide system properties object, so they
            // stay visible to other code after this call.
            Properties props = System.getProperties();
            props.put("mail.smtp.host", smtpHost);
            props.put("mail.transport.protocol", "smtp");
            // Authentication is switched on only for a non-empty user name; null and "" both mean
            // anonymous sending.
            props.put("mail.smtp.auth", (user != null) && (user.length()>0) ? "true" : "false");
            Session mailSession = Session.getDefaultInstance(props, null);
            MimeMessage msg = new MimeMessage(mailSession);
            // The MIME type wins over the charset: with mimeType "text/html" the body is set as
            // HTML and the charset is not used for it; with no type but charset "UTF-8" the text
            // is encoded in UTF-8.
            if ((mimeType != null) && (mimeType.length()>0)) {
                msg.setContent(message, mimeType);
            } else if ((charset != null) && (charset.length()>0)){
                msg.setText(message, charset);
            } else {
                msg.setText(message);
            }
            msg.setFrom(new InternetAddress(from));
            msg.setRecipients(Message.RecipientType.TO,
                    InternetAddress.parse(to, false));
            if ((charset != null) && (charset.length()>0)){
                msg.setSubject(subject, charset);
            } else {
                msg.setSubject(subject);
            }
            msg.setHeader("X-Mailer", "MIB Explorer");
            msg.setSentDate(new Date());

            // The authenticated path opens its own connection with the credentials and closes it
            // in finally even if sending fails; the anonymous path lets Transport.send connect
            // using the session settings.
            if ((user != null) && (user.length()>0)) {
                Transport t = mailSession.getTransport();
                logger.debug("Connection to SMTP host "+smtpHost+" with user "+user);
                t.connect(smtpHost, user, password);
                try {
                    t.sendMessage(msg, InternetAddress.parse(to));
                } finally {
                    t.close();
                }
            } else {
                Transport.send(msg);
            }
            if (logger.isInfoEnabled()) {
                logger.info("Email sent to '"+to+"' via STMP host '"+smtpHost);
            }
            return true;
        } catch (AuthenticationFailedException afex) {
            logger.error("Failed to send email because authentication a SMTP host failed");
        } catch (Exception ex) {
            logger.error("Failed to send email: "+ex.getMessage());
            // The full stack trace is logged only at debug level, so normal logs carry just the
            // message.
            StringWriter sw = new StringWriter();
            PrintWriter pw = new PrintWriter(sw, false);
            ex.printStackTrace(pw);
            logger.debug("Email send failure details: "+sw.toString());
        }
        return false;
    }

    @Override
    public String getCharacter(int code) {
        // The cast keeps the low 16 bits, so 65 gives "A" and 0x10041 also gives "A".
        Character ch = new Character((char)code);
        return ch.toString();
    }

    @Override
    public boolean sendEmail(String smtpHost, String from, String to, String charset, String subject, String mimeType, String message) {
        // Null user and password select the anonymous path of the full overload.
        return sendEmail(smtpHost, null, null, from, to, charset, subject, mimeType, message);
    }

    @Override
    public List asList(Object[] table) {
        // Arrays.asList returns a fixed-size view over the array: set writes through to the array,
        // while add or remove throws UnsupportedOperationException.
        return Arrays.asList(table);
    }

    @Override
    public List asList(int[] table) {
        // The primitive overloads copy each value into a new boxed Vector, which can grow; an
        // empty array gives an empty Vector.
        Vector v = new Vector(table.length+1);
        for (int i=0; i<table.length; i++) {
            v.add(new Integer(table[i]));
        }
        return v;
    }

    @Override
    public List asList(byte[] table) {
        Vector v = new Vector(table.length+1);
        for (int i=0; i<table.length; i++) {
            v.add(new Byte(table[i]));
        }
        return v;
    }

    @Override
    public List asList(long[] table) {
        Vector v = new Vector(table.length+1);
        for (int i=0; i<table.length; i++) {
            v.add(new Long(table[i]));
        }
        return v;
    }

    @Override
    public List asList(double[] table) {
        Vector v = new Vector(table.length+1);
        for (int i=0; i<table.length; i++) {
            v.add(new Double(table[i]));
        }
        return v;
    }

    @Override
    public List asList(short[] table) {
        Vector v = new Vector(table.length+1);
        for (int i=0; i<table.length; i++) {
            v.add(new Short(table[i]));
        }
        return v;
    }

    @Override
    public List asList(char[] table) {
        Vector v = new Vector(table.length+1);
        for (int i=0; i<table.length; i++) {
            v.add(new Character(table[i]));
        }
        return v;
    }

    /**
     * Polls the process's standard output and error streams, so neither pipe fills up and blocks
     * the child while exec waits.
     */
    final class ProcessReader extends Thread {
        private Process p;
        public StringBuffer output = new StringBuffer();
        public StringBuffer errorOutput = new StringBuffer();
        /**
         * Volatile so the reader thread sees the flag that exec sets from its own thread.
         */
        public volatile boolean finished = false;


        public ProcessReader(Process p) {
            this.p = p;
        }

        @Override
        public final void run() {
            try {
                InputStream in = p.getInputStream();
                InputStream err = p.getErrorStream();
                // Keeps looping after finished is set while either stream still has bytes
                // available, so output buffered before exit is still drained.
                while (!finished || (in.available()>0) || (err.available()>0)) {
                    int read;
                    if (in.available() > 0) {
                        // The buffer is sized to exactly the bytes available, so one read never
                        // blocks; bytes are decoded with the platform default charset.
                        byte[] b = new byte[in.available()];
                        if ((read = in.read(b)) > 0) {
                            output.append(new String(b, 0, read));
                        }
                    }
                    if (err.available() > 0) {
                        byte[] b = new byte[err.available()];
                        if ((read = err.read(b)) > 0) {
                            errorOutput.append(new String(b, 0, read));
                        }
                    }
                    // The 100 ms pause is skipped once finished is set, so the final drain passes
                    // run without delay.
                    if (!finished) {
                        try {
                            Thread.sleep(100);
                        } catch (InterruptedException iex) {
                            // not interested
                        }
                    }
                }
            } catch (IOException e) {
                logger.error("IO error while reading process output: "+ e.getMessage());
            }
        }
    }

    @Override
    public void clearOutput() {
        // Acts only when the buffer is the script panel's writer; then the panel's output area is
        // set to empty text, and any other buffer is left untouched.
        if ((outputBuffer != null) && (outputBuffer instanceof ScriptPanel.OutputWriter)) {
            ScriptPanel.OutputWriter ow = (ScriptPanel.OutputWriter) outputBuffer;
            ow.panel.outputArea.setText("");
        }
    }

    @Override
    public boolean saveOutput(String filename) {
        if (outputBuffer == null) {
            logger.warn("Output cannot be saved in the current context!");
            return false;
        }
        // The buffer is read once up front, so text written after this point is not saved; an
        // existing file is overwritten, using the platform default encoding.
        String buffer = outputBuffer.toString();
        try {
            FileOutputStream fos = new FileOutputStream(new File(filename));
            try {
                fos.write(buffer.getBytes());
                fos.flush();
            } finally {
                fos.close();
            }
        } catch (Exception cause) {
            logger.error("Could not save script output to file '" + filename+"': "+cause.getMessage());
            return false;
        }
        return true;
    }

    @Override
    public Integer asInteger(String name) {
        return new Integer(name);
    }

    private static String downloadWithRetries(String url, int maxAttemps) {
        HttpClientBuilder builder = HttpClients.custom();
        final int retriesCount = 3;
        // A new client is built on every call, carrying its own retry policy.
        HttpClient client = builder.setRetryHandler((exception, executionCount, context) -> {
            // executionCount starts at 1, so with a limit of 3 a request runs at most three times:
            // failures on runs 1 and 2 are retried, and a failure on run 3 stops.
            if (executionCount >= retriesCount) {
                // Do not retry if over max retry count
                return false;
            }
            if (exception instanceof InterruptedIOException) {
                // Timeout
                return false;
            }
            if (exception instanceof UnknownHostException) {
                // Unknown host
                return false;
            }
            if (exception instanceof SSLException) {
                // SSL handshake exception
                return false;
            }
            // Timeouts, unknown hosts and SSL failures are never retried; other I/O errors are
            // retried only for requests without a body, which includes the plain GET used here.
            HttpClientContext clientContext = HttpClientContext.adapt(context);
            HttpRequest request = clientContext.getRequest();
            boolean idempotent = !(request instanceof HttpEntityEnclosingRequest);
            if (idempotent) {
                // Retry if the request is considered idempotent
                return true;
            }
            return false;
        }).build();
        HttpGet get = new HttpGet(url);
        try {
            HttpResponse response = client.execute(get);
            // A non-200 status is only logged; the response body, such as an error page, is still
            // returned.
            if (response.getStatusLine().getStatusCode() != HttpStatus.SC_OK) {
                logger.error("Download failed for URL '" + url+"' with: "+response.getStatusLine().getReasonPhrase());
            }
            // EntityUtils uses the charset from the response's content type, falling back to
            // ISO-8859-1 when none is given.
            return EntityUtils.toString(response.getEntity());
        } catch (IOException ioex) {
            logger.error("Fatal transport error while accessing URL '" + url+ ": "+ioex.getMessage());
            return null;
        } finally {
            // Runs on success and on failure, freeing the connection and closing the per-call
            // client.
            get.releaseConnection();
            HttpClientUtils.closeQuietly(client);
        }
    }

    @Override
    public String downloadString(String url) {
        return downloadWithRetries(url, 3);
    }

    @Override
    public String downloadFile(String url, String fileName) {
        FileOutputStream fos = null;
        try {
            // The false flag truncates any existing file. The result is null on success and an
            // error message otherwise, and the stream is closed in finally either way.
            fos = new FileOutputStream(fileName, false);
            return downloadToStream(url, fos, 1);
        } catch (FileNotFoundException fnfe) {
            String msg = "Target file '" + fileName + "' not found: " + fnfe.getMessage();
            logger.error(msg);
            return msg;
        } finally {
            if (fos != null) {
                try {
                    fos.close();
                } catch (IOException e) {
                    // ignore
                }
            }
        }
    }

    private static String downloadToStream(String url, OutputStream os, int maxAttemps) {
        HttpClientBuilder builder = HttpClients.custom();
        // With a limit of 1 the check below is already true on the first failure, so this policy
        // never retries.
        final int retriesCount = 1;
        HttpClient client = builder.setRetryHandler((exception, executionCount, context) -> {
            if (executionCount >= retriesCount) {
                // Do not retry if over max retry count
                return false;
            }
            if (exception instanceof InterruptedIOException) {
                // Timeout
                return false;
            }
            if (exception instanceof UnknownHostException) {
                // Unknown host
                return false;
            }
            if (exception instanceof SSLException) {
                // SSL handshake exception
                return false;
            }
            HttpClientContext clientContext = HttpClientContext.adapt(context);
            HttpRequest request = clientContext.getRequest();
            boolean idempotent = !(request instanceof HttpEntityEnclosingRequest);
            if (idempotent) {
                // Retry if the request is considered idempotent
                return true;
            }
            return false;
        }).build();
        HttpGet get = new HttpGet(url);
        try {
            HttpResponse response = client.execute(get);
            if (response.getStatusLine().getStatusCode() != HttpStatus.SC_OK) {
                logger.error("Download failed for URL '" + url+"' with: "+response.getStatusLine().getReasonPhrase());
            }
            // Unlike downloadString, a non-200 response body is written to the target stream.
            InputStream is = response.getEntity().getContent();
            // Copies in chunks of up to 65535 bytes until read returns -1; the target stream is
            // left open for the caller to close.
            byte[] buf = new byte[0xFFFF];
            int read;
            while ((read = is.read(buf)) >= 0) {
                os.write(buf, 0, read);
            }
            is.close();
            // Null signals success; any I/O failure returns the logged message instead.
            return null;
        } catch (IOException ioex) {
            String msg = "Fatal transport error while accessing URL '" + url+ ": "+ioex.getMessage();
            logger.error(msg);
            return msg;
        } finally {
            get.releaseConnection();
            HttpClientUtils.closeQuietly(client);
        }
    }

    @Override
    public LoopCondition loopCondition() {
        // Each call returns a new, independent LoopConditionImpl.
        return new LoopConditionImpl();
    }
}
