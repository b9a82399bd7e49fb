package com.taldatec.common.setup;

import com.taldatec.common.ProgressWatcher;
import com.taldatec.util.UserConfigFile;

import java.awt.Component;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.util.jar.Attributes;
import java.util.jar.JarEntry;
import java.util.jar.JarInputStream;
import java.util.jar.Manifest;

import org.snmp4j.log.LogAdapter;
import org.snmp4j.log.LogFactory;

/**
 * Installs the files that accompany the program (documentation, MIB files, examples) from a JAR
 * resource into a directory of the user's choice. The directory and the version of the installed
 * files are kept in the configuration under the given prefix ("installedPath",
 * "installedVersion"); the version of the files is the Implementation-Version of the JAR's
 * manifest.
 */
public class JARInstaller {

  private static final LogAdapter logger = LogFactory.getLogger(JARInstaller.class);

  public static final String CFG_INSTALLED_PATH = "installedPath";
  public static final String CFG_INSTALLED_VERSION = "installedVersion";

  /** Nothing to install: the files are installed and up to date, or there are none. */
  public static final int NOT_NEEDED = 0;
  /** The files have not been installed yet. */
  public static final int NEW_INSTALLATION = 1;
  /** Installed files of another version: the installation should be updated. */
  public static final int UPDATE = 2;

  private UserConfigFile config;
  private String prefix;
  private ClassLoader classLoader;
  private String resource;

  /**
   * @param config the configuration holding the installation state.
   * @param prefix the prefix of the configuration keys, e.g. "mibexplorer.installer.".
   * @param classLoader loads the JAR resource.
   * @param resource the name of the JAR resource, e.g. "install.jar".
   */
  public JARInstaller(UserConfigFile config, String prefix, ClassLoader classLoader,
                      String resource) {
    this.config = config;
    this.prefix = prefix;
    this.classLoader = classLoader;
    this.resource = resource;
  }

  /**
   * Returns the directory of the installed files, or <code>null</code> if none is known.
   */
  public File getInstallationDirectory() {
    String path = config.get(prefix + CFG_INSTALLED_PATH, null);
    return (path == null) ? null : new File(path);
  }

  /**
   * Returns {@link #NOT_NEEDED}, {@link #NEW_INSTALLATION} or {@link #UPDATE}.
   */
  public int needInstallation() {
    URL url = classLoader.getResource(resource);
    if (url == null) {
      return NOT_NEEDED;
    }
    File dir = getInstallationDirectory();
    if ((dir == null) || !dir.isDirectory()) {
      return NEW_INSTALLATION;
    }
    String installed = config.get(prefix + CFG_INSTALLED_VERSION, null);
    return getVersion(url).equals(installed) ? NOT_NEEDED : UPDATE;
  }

  private static String getVersion(URL url) {
    try (JarInputStream in = new JarInputStream(url.openStream())) {
      Manifest mf = in.getManifest();
      if (mf != null) {
        String v = mf.getMainAttributes().getValue(Attributes.Name.IMPLEMENTATION_VERSION);
        if (v != null) {
          return v;
        }
      }
    }
    catch (IOException ex) {
      logger.warn("Cannot read " + url + ": " + ex.getMessage());
    }
    return "";
  }

  /**
   * Extracts the files into <code>dir</code> (existing files are replaced) and records the
   * installation in the configuration.
   *
   * @param parent the parent of messages.
   * @param dir the installation directory.
   * @param watcher shows the progress; cancelling it stops the installation.
   * @return <code>true</code> if all files have been installed.
   */
  public boolean install(Component parent, File dir, ProgressWatcher watcher) {
    URL url = classLoader.getResource(resource);
    if (url == null) {
      logger.error("Installation resource " + resource + " not found");
      return false;
    }
    String canonicalDir;
    try {
      canonicalDir = dir.getCanonicalPath() + File.separator;
    }
    catch (IOException ex) {
      logger.error("Invalid installation directory " + dir + ": " + ex.getMessage());
      return false;
    }
    int count = 0;
    try (JarInputStream in = new JarInputStream(url.openStream())) {
      watcher.setMaximum(countEntries(url));
      byte[] buf = new byte[8192];
      JarEntry entry;
      while ((entry = in.getNextJarEntry()) != null) {
        if (watcher.isCanceled()) {
          logger.info("Installation canceled");
          return false;
        }
        File f = new File(dir, entry.getName());
        // entries must not point outside the installation directory
        if (!f.getCanonicalPath().startsWith(canonicalDir)) {
          logger.warn("Skipping entry outside of installation directory: " + entry.getName());
          continue;
        }
        watcher.setNote(entry.getName());
        if (entry.isDirectory()) {
          f.mkdirs();
        }
        else {
          f.getParentFile().mkdirs();
          try (OutputStream out = new FileOutputStream(f)) {
            int n;
            while ((n = in.read(buf)) >= 0) {
              out.write(buf, 0, n);
            }
          }
          if (entry.getTime() > 0) {
            f.setLastModified(entry.getTime());
          }
        }
        watcher.setProgress(++count);
      }
    }
    catch (IOException ex) {
      logger.error("Installation to " + dir + " failed: " + ex.getMessage());
      return false;
    }
    config.put(prefix + CFG_INSTALLED_PATH, dir.getPath());
    config.put(prefix + CFG_INSTALLED_VERSION, getVersion(url));
    return true;
  }

  private static int countEntries(URL url) throws IOException {
    int n = 0;
    try (InputStream is = url.openStream(); JarInputStream in = new JarInputStream(is)) {
      while (in.getNextJarEntry() != null) {
        n++;
      }
    }
    return n;
  }
}
