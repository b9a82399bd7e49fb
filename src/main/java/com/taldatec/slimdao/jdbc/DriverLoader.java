/*
 * Loads JDBC driver classes, each from its own class path URL through a separate URLClassLoader,
 * then instantiates them and registers them with DriverManager wrapped in a DriverProxy. The
 * static loadDrivers does this work and keeps no state. registerDrivers adds its result to the
 * instance map that isRegistered consults.
 */
package com.taldatec.slimdao.jdbc;

import java.io.IOException;
import java.net.URL;
import java.net.URLClassLoader;
import java.sql.Driver;
import java.sql.DriverManager;
import java.util.HashMap;
import java.util.Map;

import org.snmp4j.log.LogAdapter;
import org.snmp4j.log.LogFactory;

/**
 * The DriverLoader class loads JDBC drivers from URLs.
 */
public class DriverLoader {

    private static final LogAdapter logger =
            LogFactory.getLogger(DriverLoader.class.getName());

    private Map<URL, Class> loaded = new HashMap<URL, Class>();

    public DriverLoader() {
    }

    public static Map<URL, Class> loadDrivers(Map<URL, String> urls) {
        Map<URL, Class> loaded = new HashMap<URL, Class>();
        // Each entry maps a class path URL to the driver class name to load from it; a failure on
        // one entry is logged and the loop goes on to the next.
        for (Map.Entry<URL, String> url : urls.entrySet()) {
            // Create a new class loader with the specified class path URL
            URLClassLoader ucl = new URLClassLoader(new URL[]{url.getKey()});
            try {
                // Passing true runs the class's static initializer; newInstance needs an
                // accessible no-argument constructor, and a class that is not a Driver fails the
                // cast and lands in the catch.
                Class c = Class.forName(url.getValue(), true, ucl);
                if (c != null) {
                    Driver d = (Driver) c.newInstance();
                    DriverManager.registerDriver(new DriverProxy(d));
                    loaded.put(url.getKey(), c);
                }
            } catch (Exception ex) {
                logger.warn("Failed to load JDBC driver from '"+ url.getKey() +
                        "' for class name '" + url.getValue() + ": " + ex.getMessage());
                // The loader is closed only after a failure; a loaded driver keeps its loader
                // open.
                try {
                    ucl.close();
                } catch (IOException ioex) {
                    logger.warn("Failed to close class loader for '" + url.getKey() + "': " +
                            ioex.getMessage());
                }
            }
        }
        return loaded;
    }

    public Map<URL, Class> registerDrivers(Map<URL, String> urls) {
        Map<URL, Class> loaded = loadDrivers(urls);
        this.loaded.putAll(loaded);
        return loaded;
    }

    /**
     * Only drivers recorded through registerDrivers on this instance are seen; loadDrivers alone
     * leaves this map empty.
     */
    public boolean isRegistered(URL url, String className) {
        if (loaded.containsKey(url)) {
            for (Class c : loaded.values()) {
                if (c.getName().equals(className)) {
                    return true;
                }
            }
        }
        return false;
    }
}
