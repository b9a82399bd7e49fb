/*
 * Starts the application: main hands the arguments as a list to the constructor, which runs the
 * whole startup in order. It probes for an optional monitor class, rejects old Java runtimes,
 * handles help flags, resolves and reads the configuration file, and migrates an older one if
 * needed. It then installs the Metal theme and a look and feel, builds the main frame, retrying
 * once with the cross-platform look and feel, and centres, shows and finalises it. The look and
 * feel is set before the frame is built, so the frame's components are created with it.
 */
package com.taldatec.explorer;

import com.taldatec.common.lf.MetalTheme;
import com.taldatec.util.UserConfigFile;

import java.awt.Dimension;
import java.awt.Frame;
import java.awt.Toolkit;
import java.util.Arrays;
import java.util.List;

import javax.swing.JOptionPane;
import javax.swing.UIManager;
import javax.swing.UnsupportedLookAndFeelException;
import javax.swing.plaf.metal.MetalLookAndFeel;

import org.snmp4j.log.JavaLogFactory;
import org.snmp4j.log.LogFactory;

/**
 * This is the MIB Explorer main class. It evaluates the command line options,
 * sets up the look and feel and displays the MIB Explorer frame.
 */
public class MIBExplorer
{
    /**
     * Runs when the class is initialised, before main, so SNMP4J log output goes through
     * java.util.logging.
     */
    static
    {
        // Enable or disable logging
        boolean logging = true;
        // Use a LogFactory that is based on java.util.logging
        LogFactory.setLogFactory(new JavaLogFactory(logging));
    }

    private boolean initialized = false;

    /**
     * The Main Constructor for this class.
     * @param args Array of Parameters passed to the application
     * via the command line.
     */
    public MIBExplorer( List<String> args ) {
        // Used only as the parent of the version error dialog.
        final Frame frame = new Frame();

        boolean monitorAvailable = false;
        try {
            // NoClassDefFoundError is caught as well, so a class that is present but whose
            // dependencies fail to load also counts as unavailable.
            Class.forName("com.taldatec.explorer.monitor.MonitorConfigPanel");
            monitorAvailable = true;
        } catch (ClassNotFoundException | NoClassDefFoundError ex) {}

        // This is a string comparison: "1.8.0_202" is below "1.9" and exits, while "11.0.2" and
        // "9.0.4" compare higher and pass.
        if (System.getProperty("java.version").compareTo("1.9") <0) {
            JOptionPane.showMessageDialog(frame, new String[]{
                    "MIB Explorer 5.x needs Java Runtime Environment 9 or later installed!",
                    "Current version is: "+System.getProperty("java.version")},
                    "Unsupported JRE", JOptionPane.ERROR_MESSAGE);
            System.exit(1);
        }
        if (args.contains("-help") || args.contains("-?") || args.contains("-h")) {
            printUsage();
            System.exit(0);
        }

        String defaultConfigFileName = "mxp4.cf";
        String configFileName = null;
        // The file name is the argument after -configFile; if none follows, startup exits with
        // status 1.
        int configIndex = args.indexOf("-configFile");
        if (configIndex >= 0) {
            // There is a -configFile given, so parse and use it
            if (args.size() <= configIndex + 1) {
                // There is no config file name given, so abort
                System.out.println("There is no config file name given " +
                        "for the -config option, aborting.");
                System.exit(1);
            }
            else {
                configFileName = args.get(configIndex + 1);
            }
        }

        UserConfigFile config = new UserConfigFile();

        if (configFileName == null) {
            config.setConfigName(defaultConfigFileName);
        }
        else {
            config.setConfigFile(configFileName);
        }

        // Only for the default name: if it cannot be read, the older file is tried; if found, it
        // is saved under the default name with the installer keys cleared, so the next start reads
        // it directly.
        if (!config.read(true) && (configFileName == null)) {
            config.setConfigName("MIBExplorer3.cf");
            if (config.read(true)) {
                // converted config file from previous version
                config.setConfigName("mxp4.cf");
                config.put("mibexplorer.installer.installedPath", null);
                config.put("mibexplorer.installer.installedVersion", null);
                config.write();
            }
            else {
                config.setConfigName(defaultConfigFileName);
            }
        }

        MetalTheme metalTheme = new MetalTheme(config);
        // The theme is refreshed from the configuration before it is made current.
        metalTheme.propertiesChanged();
        MetalLookAndFeel.setCurrentTheme(metalTheme);
        // A non-empty configured class wins; the flag- and OS-based choice below runs only when
        // the stored value is empty or null.
        String lnf = config.get("LookAndFeel", "com.formdev.flatlaf.FlatIntelliJLaf");
        if (lnf != null && lnf.length() > 0) {
            try {
                UIManager.setLookAndFeel(lnf);
            }
            catch (Exception ex) {
                System.out.println("Unable to load look&feel: "+lnf);
            }
        }
        else {
            try {
                // Order of precedence: -native, then -kunststoff, then Plastic on Windows, then
                // the system look and feel; any failure keeps the current one.
                if (args.contains("-native")) {
                    UIManager.setLookAndFeel(UIManager.getSystemLookAndFeelClassName());
                }
                else if (args.contains("-kunststoff")) {
                    UIManager.setLookAndFeel("com.incors.plaf.kunststoff.KunststoffLookAndFeel");
                }
                else if (System.getProperty("os.name", "").startsWith("Windows")) {
                    UIManager.setLookAndFeel("com.jgoodies.looks.plastic.Plastic3DLookAndFeel");
                }
                else {
                    UIManager.setLookAndFeel(UIManager.getSystemLookAndFeelClassName());
                }
            }
            catch (Exception ex) {
                // leave look and feel unchanged.
            }
        }

        MIBExplorerFrame mibFrame;
        try {
            // A failure here is treated as a look-and-feel problem; the second attempt is not
            // guarded, so its exception reaches main.
            mibFrame = new MIBExplorerFrame(config, monitorAvailable);
        }
        catch (Exception lfEx) {
            lfEx.printStackTrace();
            // retry with the cross platform look and feel
            try {
                UIManager.setLookAndFeel(UIManager.getCrossPlatformLookAndFeelClassName());
            }
            catch (UnsupportedLookAndFeelException ex1) {
            }
            catch (IllegalAccessException ex1) {
            }
            catch (InstantiationException ex1) {
            }
            catch (ClassNotFoundException ex1) {
            }
            mibFrame = new MIBExplorerFrame(config, monitorAvailable);
        }
        // validate lays out the frame so getSize is current. The size is clamped to the screen,
        // then centred: a 1000x800 frame on 1920x1080 is placed at (460, 140).
        mibFrame.validate();
        //center the window
        Dimension screenSize = Toolkit.getDefaultToolkit().getScreenSize();
        Dimension frameSize = mibFrame.getSize();

        if ( frameSize.height > screenSize.height ) {
          frameSize.height = screenSize.height;
        }
        if ( frameSize.width > screenSize.width ) {
          frameSize.width = screenSize.width;
        }
        mibFrame.setLocation( ( screenSize.width - frameSize.width ) / 2,
                              ( screenSize.height - frameSize.height ) / 2 );

        mibFrame.setVisible(true);
        // Called after the frame is visible.
        mibFrame.initDone();
        
    }


    private static void printUsage() {
        final String[] usage = {
            "MIBExplorer [-help|h] [-?] [-configFile <configFile>]",
            " where ",
            "    -configFile    Specifies the config file to be used " +
            "by MIB Explorer",
            "                   and <configFile> is the complete path to " +
            "the file.",
            "    -help,-h       Prints out this usage information " +
            "and then exits.",
            "    -?             Prints out the usage information " +
            "for the Server."
        };

        for ( int i = 0; i < usage.length; i++ ) {
            System.out.println( usage[i] );
        }
    }


    /**
     * The Main Method for this class.
     * @param args Array of Parameters passed to the application
     * via the command line.
     */
    public static void main( String args[] ) {
        try
        {
            // Exceptions from startup are printed here; System.exit calls in the constructor end
            // the JVM directly.
            new MIBExplorer(Arrays.asList(args));
        } catch (Exception ex)
        {
            ex.printStackTrace();
        }
    }

}
