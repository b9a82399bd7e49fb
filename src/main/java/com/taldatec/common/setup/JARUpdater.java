package com.taldatec.common.setup;

import java.awt.Component;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.Proxy;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLEncoder;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.security.CodeSigner;
import java.security.CodeSource;
import java.security.cert.Certificate;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Properties;
import java.util.function.BooleanSupplier;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;

import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

import org.snmp4j.log.LogAdapter;
import org.snmp4j.log.LogFactory;

/**
 * Checks for a newer version of the program's JAR and replaces the JAR with it on request.
 * <p>
 * The update server answers a GET of <code>&lt;update URL&gt;/&lt;product&gt;/latest</code>
 * (with the current version and the system ID as query parameters) with properties:
 * <code>version</code>, the newest version, and <code>url</code>, where its JAR can be
 * downloaded. Only a JAR signed by a signer of the running program replaces it, and before
 * it does, the current one is copied to a backup file.
 */
public class JARUpdater {

  private static final LogAdapter logger = LogFactory.getLogger(JARUpdater.class);

  public enum CheckResult {
    /** The check has not run yet. */
    notChecked,
    /** No newer version exists (or the newer one is the ignored version). */
    upToDate,
    /** A newer version exists and the user has not installed it now. */
    updateAvailable,
    /** The user chose to ignore the newer version. */
    updateIgnored,
    /** The JAR has been replaced by the newer version. */
    updated,
    /** The server could not be asked, or the update could not be installed. */
    errorOnUpdateCheck
  }

  private JARUpdater() {
  }

  /**
   * Returns the path of the JAR (or class directory) the class has been loaded from, or
   * <code>null</code> if it is not known.
   */
  public static String getPathFor(Class c) {
    try {
      CodeSource cs = c.getProtectionDomain().getCodeSource();
      if ((cs == null) || (cs.getLocation() == null)) {
        return null;
      }
      return new File(cs.getLocation().toURI()).getPath();
    }
    catch (Exception ex) {
      return null;
    }
  }

  /**
   * Returns whether the JAR belongs to an installation made by a native installer, which is then
   * to be updated by the installer: the directory of the JAR, or the one above it, holds the
   * product's launcher (<code>product</code>, <code>product.exe</code> or
   * <code>product.vmoptions</code>).
   */
  public static boolean isInstallerBasedInstallation(File jarPath, String product) {
    File dir = jarPath.getAbsoluteFile().getParentFile();
    for (int i = 0; (i < 2) && (dir != null); i++, dir = dir.getParentFile()) {
      if (new File(dir, product).isFile() || new File(dir, product + ".exe").isFile() ||
          new File(dir, product + ".vmoptions").isFile()) {
        return true;
      }
    }
    return false;
  }

  /**
   * Returns the path of the backup copy of a JAR of the given version.
   */
  public static String getUpdateBackupFilePath(String jarPath, String version) {
    return jarPath + "." + version + ".bak";
  }

  /**
   * Compares two dotted version numbers numerically ("5.0.10" &gt; "5.0.9"); parts that are not
   * numbers are compared as text.
   */
  public static int compareVersions(String v1, String v2) {
    String[] a = v1.trim().split("\\.");
    String[] b = v2.trim().split("\\.");
    for (int i = 0; i < Math.max(a.length, b.length); i++) {
      String x = (i < a.length) ? a[i] : "0";
      String y = (i < b.length) ? b[i] : "0";
      int c;
      try {
        c = Long.compare(Long.parseLong(x), Long.parseLong(y));
      }
      catch (NumberFormatException ex) {
        c = x.compareTo(y);
      }
      if (c != 0) {
        return c;
      }
    }
    return 0;
  }

  /**
   * Returns whether every entry of the JAR, but those right in META-INF (the manifest and the
   * signature files), is signed, and unchanged since, with the certificate of one of the signers.
   */
  static boolean isSignedBy(File jar, CodeSigner[] signers) throws IOException {
    List<Certificate> certificates = new ArrayList<>();
    for (CodeSigner signer : signers) {
      certificates.add(signer.getSignerCertPath().getCertificates().get(0));
    }
    try (JarFile jarFile = new JarFile(jar, true)) {
      for (JarEntry e : Collections.list(jarFile.entries())) {
        try (InputStream in = jarFile.getInputStream(e)) {
          in.readAllBytes();
        }
        boolean signed = e.isDirectory() || (e.getName().startsWith("META-INF/") &&
            (e.getName().lastIndexOf('/') == "META-INF".length()));
        if (e.getCodeSigners() != null) {
          for (CodeSigner signer : e.getCodeSigners()) {
            signed |= certificates.contains(signer.getSignerCertPath().getCertificates().get(0));
          }
        }
        if (!signed) {
          return false;
        }
      }
      return true;
    }
    catch (SecurityException ex) {
      return false;
    }
  }

  /**
   * A version offered by the update server.
   */
  public static class UpdateVersion {
    private String version;
    private String url;

    public UpdateVersion(String version, String url) {
      this.version = version;
      this.url = url;
    }

    public String getVersion() {
      return version;
    }

    public String getUrl() {
      return url;
    }
  }

  /**
   * What the check found out.
   */
  public static class UpdateResult {
    private int statusCode;
    private UpdateVersion updateVersion;
    private String currentJarPath;

    /**
     * Returns the HTTP status of the server's answer, 0 if there has been none.
     */
    public int getStatusCode() {
      return statusCode;
    }

    public UpdateVersion getUpdateVersion() {
      return updateVersion;
    }

    public String getCurrentJarPath() {
      return currentJarPath;
    }
  }

  /**
   * Runs one update check; {@link #run()} asks the server, offers a newer version to the user,
   * installs it if wanted and then runs the result handler.
   */
  public static class UpdateChecker implements Runnable {

    private Component parent;
    private String updateUrl;
    private int timeoutSeconds;
    private String title;
    private String product;
    private String currentVersion;
    private String systemId;
    private BooleanSupplier saveSettings;
    private Proxy proxy;
    private String ignoredVersion;
    private Runnable processResult;
    private CheckResult checkResult = CheckResult.notChecked;
    private UpdateResult updateResult = new UpdateResult();

    /**
     * @param parent the parent of the dialogs.
     * @param updateUrl the base URL of the update server.
     * @param timeoutSeconds the connect and read timeout.
     * @param title the program name shown in the dialogs.
     * @param product the product name, part of the request path.
     * @param key the licence key; it is not sent to the server.
     * @param currentVersion the version running.
     * @param systemId the ID of this system (see {@link SystemIdGenerator}).
     * @param saveSettings saves the program's settings before the JAR is replaced; returns
     *    <code>false</code> if they could not be saved, which stops the update.
     * @param proxy the proxy to use, <code>null</code> for the system's default.
     * @param ignoredVersion a version the user does not want to be offered, or
     *    <code>null</code>.
     */
    public UpdateChecker(Component parent, String updateUrl, int timeoutSeconds, String title,
                         String product, byte[] key, String currentVersion, String systemId,
                         BooleanSupplier saveSettings, Proxy proxy, String ignoredVersion) {
      this.parent = parent;
      this.updateUrl = updateUrl;
      this.timeoutSeconds = timeoutSeconds;
      this.title = title;
      this.product = product;
      this.currentVersion = currentVersion;
      this.systemId = systemId;
      this.saveSettings = saveSettings;
      this.proxy = proxy;
      this.ignoredVersion = ignoredVersion;
      updateResult.currentJarPath = getPathFor(JARUpdater.class);
    }

    /**
     * Sets what runs when the check has finished (on the event dispatch thread).
     */
    public void setProcessResult(Runnable processResult) {
      this.processResult = processResult;
    }

    public CheckResult getCheckResult() {
      return checkResult;
    }

    public UpdateResult getUpdateResult() {
      return updateResult;
    }

    public String getCurrentVersion() {
      return currentVersion;
    }

    public void run() {
      checkResult = check();
      if (processResult != null) {
        onEventThread(processResult);
      }
    }

    private URLConnection open(URL url) throws IOException {
      URLConnection c = (proxy == null) ? url.openConnection() : url.openConnection(proxy);
      c.setConnectTimeout(timeoutSeconds * 1000);
      c.setReadTimeout(timeoutSeconds * 1000);
      return c;
    }

    private CheckResult check() {
      Properties answer = new Properties();
      try {
        URL url = new URL(updateUrl + "/" + product + "/latest?version=" +
                          URLEncoder.encode(currentVersion, "UTF-8") + "&system=" +
                          URLEncoder.encode(systemId, "UTF-8"));
        URLConnection c = open(url);
        if (c instanceof HttpURLConnection) {
          updateResult.statusCode = ((HttpURLConnection) c).getResponseCode();
          if (updateResult.statusCode >= 400) {
            return CheckResult.errorOnUpdateCheck;
          }
        }
        try (InputStream in = c.getInputStream()) {
          answer.load(in);
        }
      }
      catch (IOException ex) {
        logger.warn("Update check at " + updateUrl + " failed: " + ex.getMessage());
        return CheckResult.errorOnUpdateCheck;
      }
      String version = answer.getProperty("version");
      if (version == null) {
        logger.warn("Update server gave no version");
        return CheckResult.errorOnUpdateCheck;
      }
      updateResult.updateVersion = new UpdateVersion(version, answer.getProperty("url"));
      if ((compareVersions(version, currentVersion) <= 0) || version.equals(ignoredVersion)) {
        return CheckResult.upToDate;
      }
      return offer(version);
    }

    private CheckResult offer(String version) {
      String jar = updateResult.currentJarPath;
      boolean replaceable = (jar != null) && jar.endsWith(".jar") && new File(jar).canWrite() &&
          (updateResult.updateVersion.getUrl() != null) && (signers() != null) &&
          !isInstallerBasedInstallation(new File(jar), product);
      final String[] options = replaceable ?
          new String[] { "Update Now", "Ignore This Version", "Later" } :
          new String[] { "Ignore This Version", "Later" };
      final String[] message = replaceable ?
          new String[] { title + " " + version + " is available (running: " + currentVersion +
              ").", "Update now? The new version is used after a restart." } :
          new String[] { title + " " + version + " is available (running: " + currentVersion +
              ").", "Please install it with the installer or from " + updateUrl + "." };
      final int[] choice = new int[] { JOptionPane.CLOSED_OPTION };
      onEventThread(() -> choice[0] = JOptionPane.showOptionDialog(parent, message,
          "Update Available", JOptionPane.DEFAULT_OPTION, JOptionPane.INFORMATION_MESSAGE,
          null, options, options[options.length - 1]));
      String chosen = (choice[0] >= 0) ? options[choice[0]] : "Later";
      if (chosen.startsWith("Ignore")) {
        return CheckResult.updateIgnored;
      }
      if (!chosen.startsWith("Update")) {
        return CheckResult.updateAvailable;
      }
      if ((saveSettings != null) && !saveSettings.getAsBoolean()) {
        return CheckResult.updateAvailable;
      }
      return install(new File(jar)) ? CheckResult.updated : CheckResult.errorOnUpdateCheck;
    }

    private boolean install(File jar) {
      File download = null;
      try {
        download = File.createTempFile(product, ".jar", jar.getParentFile());
        URLConnection c = open(new URL(updateResult.updateVersion.getUrl()));
        try (InputStream in = c.getInputStream()) {
          Files.copy(in, download.toPath(), StandardCopyOption.REPLACE_EXISTING);
        }
        if (!isSignedBy(download, signers())) {
          throw new IOException("the download is not signed by the signer of this program");
        }
        Files.copy(jar.toPath(), new File(getUpdateBackupFilePath(jar.getPath(),
            currentVersion)).toPath(), StandardCopyOption.REPLACE_EXISTING);
        Files.move(download.toPath(), jar.toPath(), StandardCopyOption.REPLACE_EXISTING);
        return true;
      }
      catch (IOException ex) {
        logger.error("Update of " + jar + " failed: " + ex.getMessage());
        if (download != null) {
          download.delete();
        }
        return false;
      }
    }

    /**
     * Returns the signers of the running program's code, or <code>null</code> if it is not
     * signed.
     */
    private static CodeSigner[] signers() {
      return JARUpdater.class.getProtectionDomain().getCodeSource().getCodeSigners();
    }

    private static void onEventThread(Runnable r) {
      if (SwingUtilities.isEventDispatchThread()) {
        r.run();
      }
      else {
        try {
          SwingUtilities.invokeAndWait(r);
        }
        catch (Exception ex) {
          logger.error("Update check dialog failed: " + ex.getMessage());
        }
      }
    }
  }
}
