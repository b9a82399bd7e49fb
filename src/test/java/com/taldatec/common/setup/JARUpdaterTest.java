/*
 * Creates two RSA keys in a PKCS12 keystore, builds JARs that carry the updater's compiled
 * classes, and signs them with jarsigner. An in-process HTTP server on a free loopback port serves
 * a version answer and a download. Each check loads the updater from the program JAR in an
 * isolated class loader and runs it on the test thread, while a second thread waits for the update
 * dialog and clicks its button. Assertions compare the program JAR's bytes before and after, and
 * check the backup left behind.
 */
package com.taldatec.common.setup;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.io.File;
import java.io.FileOutputStream;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.URL;
import java.net.URLClassLoader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.function.BooleanSupplier;
import java.util.jar.JarEntry;
import java.util.jar.JarOutputStream;

import javax.swing.AbstractButton;
import javax.swing.SwingUtilities;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.snmp4j.log.LogFactory;

import com.sun.net.httpserver.HttpServer;

/**
 * The update check as the frame runs it, from a signed program JAR, against a local update
 * server: the user answers "Update Now", and the download replaces the JAR only if it is signed
 * by the program's signer. Needs a display (CI runs the tests under xvfb-run) and the JDK's
 * keytool and jarsigner.
 */
public class JARUpdaterTest {

  @Rule
  public TemporaryFolder folder = new TemporaryFolder();

  /**
   * Single slot read by the download handler on each request, so each round can swap the served
   * JAR without restarting the server.
   */
  private final byte[][] served = new byte[1][];

  private void run(String... command) throws Exception {
    Process p = new ProcessBuilder(command).redirectErrorStream(true).start();
    // The output is read to its end before waitFor, so a full pipe cannot stall the process, and
    // it becomes the failure message if the exit code is not 0.
    String out = new String(p.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
    assertEquals(out, 0, p.waitFor());
  }

  private void key(String alias) throws Exception {
    run(System.getProperty("java.home") + "/bin/keytool", "-genkeypair", "-keystore",
        folder.getRoot() + "/keys.p12", "-storetype", "PKCS12", "-storepass", "secret", "-alias",
        alias, "-keyalg", "RSA", "-dname", "CN=" + alias, "-validity", "2");
  }

  /** Writes a JAR with the entry and the updater's classes, signed by the key alias if given. */
  private File jar(String name, String entry, byte[] content, String signer) throws Exception {
    File jar = new File(folder.getRoot(), name);
    try (JarOutputStream out = new JarOutputStream(new FileOutputStream(jar))) {
      out.putNextEntry(new JarEntry(entry));
      out.write(content);
      // Copies every compiled class whose name starts with JARUpdater, nested classes included, so
      // the class loader in update finds the updater inside this JAR.
      for (File f : new File("target/classes/com/taldatec/common/setup").listFiles()) {
        if (f.getName().startsWith("JARUpdater")) {
          out.putNextEntry(new JarEntry("com/taldatec/common/setup/" + f.getName()));
          out.write(Files.readAllBytes(f.toPath()));
        }
      }
    }
    // jarsigner signs the file in place; with no signer the JAR stays unsigned.
    if (signer != null) {
      run(System.getProperty("java.home") + "/bin/jarsigner", "-keystore",
          folder.getRoot() + "/keys.p12", "-storepass", "secret", jar.getPath(), signer);
    }
    return jar;
  }

  /**
   * Depth-first search through nested containers for a button with the given text.
   */
  private static AbstractButton button(Container c, String text) {
    for (Component child : c.getComponents()) {
      if ((child instanceof AbstractButton) && text.equals(((AbstractButton) child).getText())) {
        return (AbstractButton) child;
      }
      AbstractButton b = (child instanceof Container) ? button((Container) child, text) : null;
      if (b != null) {
        return b;
      }
    }
    return null;
  }

  /** Runs one check from the program JAR, answers "Update Now" and returns the result. */
  private String update(File program, int port) throws Exception {
    URL snmp4j = LogFactory.class.getProtectionDomain().getCodeSource().getLocation();
    // The parent is the platform loader, not the test's, so the updater classes are defined from
    // the program JAR itself; the library holding LogFactory is added beside it.
    try (URLClassLoader loader = new URLClassLoader(new URL[] { program.toURI().toURL(), snmp4j },
                                                    ClassLoader.getPlatformClassLoader())) {
      Class<?> c = loader.loadClass("com.taldatec.common.setup.JARUpdater$UpdateChecker");
      Object checker = c.getConstructors()[0].newInstance(null, "http://127.0.0.1:" + port, 5,
          "MIB Explorer", "mxp", null, "5.0.9", "system", (BooleanSupplier) () -> true,
          Proxy.NO_PROXY, null);
      // Polls all windows every 50 ms, up to 200 times, for a showing one with an Update Now
      // button, and clicks that button once on the event dispatch thread.
      Thread clicker = new Thread(() -> {
        try {
          for (int i = 0; i < 200; i++) {
            for (Window w : Window.getWindows()) {
              AbstractButton b = w.isShowing() ? button(w, "Update Now") : null;
              if (b != null) {
                SwingUtilities.invokeLater(b::doClick);
                return;
              }
            }
            Thread.sleep(50);
          }
        }
        catch (InterruptedException ex) {
          // the check has finished
        }
      });
      clicker.start();
      ((Runnable) checker).run();
      // The check has returned by now; the interrupt ends the poller if no dialog ever showed.
      clicker.interrupt();
      return c.getMethod("getCheckResult").invoke(checker).toString();
    }
  }

  @Test
  public void onlyADownloadSignedByTheProgramsSignerReplacesTheJar() throws Exception {
    key("updates");
    key("other");
    File program = jar("program.jar", "version.txt", "5.0.9".getBytes(), "updates");
    HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
    // Port 0 lets the system choose a free port, which is read back before the handlers are built
    // because the version answer embeds it.
    int port = server.getAddress().getPort();
    server.createContext("/mxp/latest", x -> {
      byte[] answer = ("version=5.1.0\nurl=http://127.0.0.1:" + port + "/new.jar\n").getBytes();
      x.sendResponseHeaders(200, answer.length);
      x.getResponseBody().write(answer);
      x.close();
    });
    server.createContext("/new.jar", x -> {
      x.sendResponseHeaders(200, served[0].length);
      x.getResponseBody().write(served[0]);
      x.close();
    });
    server.start();
    try {
      byte[] before = Files.readAllBytes(program.toPath());
      // An unsigned JAR (named null.jar by the string concatenation) and one signed by the other
      // key must both end in errorOnUpdateCheck, leaving the program JAR byte for byte as it was.
      for (String signer : new String[] { null, "other" }) {
        served[0] = Files.readAllBytes(jar(signer + ".jar", "version.txt", "6".getBytes(), signer)
                                           .toPath());
        assertEquals("errorOnUpdateCheck", update(program, port));
        assertArrayEquals(before, Files.readAllBytes(program.toPath()));
      }
      Path signed = jar("signed.jar", "version.txt", "5.1.0".getBytes(), "updates").toPath();
      served[0] = Files.readAllBytes(signed);
      assertEquals("updated", update(program, port));
      assertArrayEquals(served[0], Files.readAllBytes(program.toPath()));
      // The old program bytes end up at the backup path derived from the JAR path and the old
      // version.
      assertArrayEquals(before, Files.readAllBytes(
          new File(JARUpdater.getUpdateBackupFilePath(program.getPath(), "5.0.9")).toPath()));
    }
    finally {
      server.stop(0);
    }
  }
}
