package com.talvador.smi;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.InputStream;

/**
 * The <code>NamedInputStream</code> class contains an input stream and its name.
 *
 */
public class NamedInputStream {
    /**
     * Enum for indication how ZIP archives are used.
     */
    public enum ZipFormat {
        /**
         * Indicates a non ZIP archive.
         */
        none,
        /**
         * Indicates a ZIP archive.
         */
        ZIP
    }

    private final InputStream inputStream;
    private final String name;
    /**
     * Stays none unless the three-argument constructor is used; that constructor stores whatever
     * it is given, including null.
     */
    private ZipFormat zipFormat = ZipFormat.none;

    /**
     * Creates the <code>NamedInputStream</code> using given file as input stream and its path as name.
     *
     */
    public NamedInputStream(File file) throws FileNotFoundException {
        // Opens the file at once, so a missing file fails here with FileNotFoundException; closing
        // the stream is left to whoever calls getInputStream.
        this.inputStream = new FileInputStream(file);
        // The name is the path as given to the File, not necessarily an absolute one.
        this.name = file.getPath();
    }

    /**
     * Creates the <code>NamedInputStream</code> from the given input stream and name.
     *
     */
    public NamedInputStream(InputStream inputStream, String name) {
        this.inputStream = inputStream;
        this.name = name;
    }

    /**
     * Creates the <code>NamedInputStream</code> from the given input stream, name and ZIP format.
     *
     */
    public NamedInputStream(InputStream inputStream, String name, ZipFormat zipFormat) {
        this(inputStream, name);
        this.zipFormat = zipFormat;
    }

    public synchronized InputStream getInputStream() {
        return inputStream;
    }

    public String getName() {
        return name;
    }

    public ZipFormat getZipFormat() {
        return zipFormat;
    }

    public String toString() {
        return "NamedInputStream{" +
                "name='" + name + '\'' +
                ", zipFormat=" + zipFormat +
                '}';
    }
}
