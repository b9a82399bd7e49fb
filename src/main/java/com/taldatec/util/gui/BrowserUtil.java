/*
 * Opens a web address in the desktop browser by running the platform's launcher command, chosen
 * from the OS type that getOS detects, and checks whether the JavaFX Swing bridge class can be
 * loaded. The OS type is computed once from the os.name property and cached in a static field.
 * openURL waits for the launcher process to exit and returns false on unknown systems or when
 * starting or waiting fails.
 */
package com.taldatec.util.gui;

import java.io.IOException;
import java.util.Locale;

import org.snmp4j.log.LogAdapter;
import org.snmp4j.log.LogFactory;

/**
 * The <code>BrowserUtil</code> provides methods to open a browser window
 * using the URI of the web-site.
 */
public class BrowserUtil {

    private static final LogAdapter logger = LogFactory.getLogger(BrowserUtil.class);

    public enum OSType {Windows, MacOS, Linux, Unix, Unknown}

    private static OSType osType;

    public static boolean openURL(String domain) {
        String url = "https://"+domain;
        Runtime rt = Runtime.getRuntime();
        try {
            switch (getOS()) {
                case Windows:
                    // Windows hands the URL to the shell protocol handler through rundll32; this
                    // command is a single string that Runtime.exec splits on spaces.
                    rt.exec( "rundll32 url.dll,FileProtocolHandler " + url).waitFor();
                    return true;
                case MacOS:
                    String[] cmd = new String[2];
                    cmd[0] = "open"; cmd[1] = url;
                    rt.exec(cmd).waitFor();
                    return true;
                case Linux:
                case Unix:
                    String[] xdgCmd = new String[2];
                    xdgCmd[0] = "xdg-open"; xdgCmd[1] = url;
                    rt.exec(xdgCmd).waitFor();
                    return true;
                default:
                    logger.warn("Cannot open browser on unknown operating system, URL="+url);
                    break;
            }
        }
        catch (IOException | InterruptedException e) {
            logger.error("Failed to open browser for "+url+": "+e.getMessage(), e);
        }
        return false;
    }

    public static OSType getOS() {
        if (osType == null) {
            // mac is checked before win because "darwin" contains "win"; "nux" catches Linux, and
            // "nix" catches other Unix names only after Linux was ruled out.
            String os = System.getProperty("os.name", "generic").toLowerCase(Locale.ENGLISH);
            if ((os.contains("mac")) || (os.contains("darwin")))
                osType = OSType.MacOS;
            else if (os.contains("win"))
                osType = OSType.Windows;
            else if (os.contains("nux"))
                osType = OSType.Linux;
            else if ((os.contains("aix")) || (os.contains("nix")))
                osType = OSType.Unix;
            else
                osType = OSType.Unknown;
        }
        return osType;
    }

    /**
     * Check whether java-fx is available, or not.
     * @return <code>true</code> if java-fx can be loaded, <code>false</code> otherwise.
     */
    public static boolean isJfxAvailable() {
        // When set, the com.taldatec.jfx property overrides detection. Any value other than "true"
        // (ignoring case) gives false.
        String taldatecJavaFX = System.getProperty("com.taldatec.jfx", null);
        if (taldatecJavaFX == null) {
            try {
                ClassLoader.getSystemClassLoader().loadClass("javafx.embed.swing.JFXPanel");
                return true;
            } catch (Exception e) {
                return false;
            }
        }
        else {
            return Boolean.valueOf(taldatecJavaFX);
        }
    }

}
