/*
 * Holds a user's export settings: target directory, chart and data file extensions, auto-save flag
 * and interval, backup file count, and separate enable flags for chart and data export. Three
 * parallel static tables (extensions, chart encodings, MIME types) share one index, the
 * CHART_TYPE_* constants. Through that index an extension string resolves to an encoding or MIME
 * type. The object is Serializable, so its fields form its persisted state.
 */
package com.taldatec.explorer.monitor;

import com.klg.jclass.util.swing.encode.JCEncodeComponent;

import java.io.File;
import java.io.Serializable;

public class ExportProperty implements Serializable {
    public static final long serialVersionUID = -8820693811640417470L;
    
    /**
     * CHART_EXTENSIONS, CHART_ENCODINGS and MIME_TYPES are parallel: entry i of each describes the
     * same format and matches CHART_TYPE_* value i, so reordering or adding to one means changing
     * all three.
     */
    public static final String[] CHART_EXTENSIONS = new String[] {
        ".JPG", ".PNG", ".PDF", ".PS", ".EPS", ".PCL", ".GIF"
    };
    
    private static final JCEncodeComponent.Encoding[] CHART_ENCODINGS = new JCEncodeComponent.Encoding[] {
        JCEncodeComponent.JPEG,
        JCEncodeComponent.PNG,
        JCEncodeComponent.PDF,
        JCEncodeComponent.PS,
        JCEncodeComponent.EPS,
        JCEncodeComponent.PCL,
        JCEncodeComponent.GIF
    };
    
    /**
     * The PCL slot is null, so getMimeType skips it and a PCL extension falls back to the PNG
     * type.
     */
    private static final String[] MIME_TYPES = new String[] {
        "image/jpeg", 
        "image/x-png", 
        "application/pdf",
        "application/postscript",
        "image/x-eps",
        null,
        "image/gif"
    };

    public static final String EXTENSION_XLS = ".XLS";
    public static final String EXTENSION_CSV = ".CSV";
    
    public static final String[] DATA_EXTENSIONS = new String[] {
        EXTENSION_CSV, EXTENSION_XLS
    };
    
    public static final int CHART_TYPE_JPG = 0;
    public static final int CHART_TYPE_PNG = 1;
    public static final int CHART_TYPE_PDF = 2;
    public static final int CHART_TYPE_PS = 3;
    public static final int CHART_TYPE_EPS = 4;
    public static final int CHART_TYPE_PCL = 5;
    public static final int CHART_TYPE_GIF = 6;
    
    private File exportDirectory = new File("");
    /**
     * Defaults to ".JPG" (index CHART_TYPE_JPG) and ".CSV", the first data extension.
     */
    private String chartExtension = CHART_EXTENSIONS[CHART_TYPE_JPG];
    private String dataExtension = DATA_EXTENSIONS[0];
    private boolean autoSave = false;
    private boolean enabledDataExport;
    private boolean enabledChartExport;
    private int autoSaveInterval = 1;
    private int numBackupFiles = 1;
    
    public ExportProperty() {
    }
    
    public File getExportDirectory() {
        return exportDirectory;
    }

    public void setExportDirectory(File exportDirectory) {
        this.exportDirectory = exportDirectory;
    }

    public void setChartExtension(String extension) {
        this.chartExtension=extension;
    }
    
    public String getChartExtension() {
        return chartExtension;
    }
    
    public void setDataExtension(String extension) {
        this.dataExtension=extension;
    }
    
    public String getDataExtension() {
        return dataExtension;
    }

    public void setAutoSave(boolean flag) {
        this.autoSave=flag;
    }
    
    public boolean isAutoSave() {
        return autoSave;
    }
    
    /**
     * Upper-cases the input and uses endsWith, so a lower-case suffix or a full file name matches.
     * For example, "chart.pdf" gives "application/pdf", while "plot.pcl" hits the null entry, is
     * skipped, and gets "image/x-png". A null argument throws NullPointerException at toUpperCase.
     */
    public static String getMimeType(String extension) {
        extension = extension.toUpperCase();
        for (int i=0; i<MIME_TYPES.length; i++) {
            if (MIME_TYPES[i] != null && extension.endsWith(CHART_EXTENSIONS[i])) {
                return MIME_TYPES[i];
            }
        }
        return MIME_TYPES[CHART_TYPE_PNG];
    }
    
    /**
     * Matches the same way as getMimeType but has no null entries to skip, so "plot.pcl" yields
     * PCL. Unknown suffixes yield PNG.
     */
    public static JCEncodeComponent.Encoding getChartEncoding(String extension) {
        extension = extension.toUpperCase();
        for (int i=0; i<CHART_ENCODINGS.length; i++) {
            if (extension.endsWith(CHART_EXTENSIONS[i])) {
                return CHART_ENCODINGS[i];
            }
        }
        return JCEncodeComponent.PNG;
    }
    
    
    /**
     * Unlike the static overload, this compares with case-sensitive equals against the stored
     * extension. A value set as ".pdf" therefore falls back to PNG.
     */
    public JCEncodeComponent.Encoding getChartEncoding() {
        for (int i=0; i<CHART_ENCODINGS.length; i++) {
            if (chartExtension.equals(CHART_EXTENSIONS[i])) {
                return CHART_ENCODINGS[i];
            }
        }
        return JCEncodeComponent.PNG;
    }
    
    /**
     * Returns the index, which equals the matching CHART_TYPE_* constant, or -1 when there is no
     * exact, case-sensitive match; getChartEncoding falls back to PNG instead.
     */
    public int getChartEncodingType() {
        for (int i=0; i<CHART_EXTENSIONS.length; i++) {
            if (chartExtension.equals(CHART_EXTENSIONS[i])) {
                return i;
            }
        }
        return -1;
    }
    
    /**
     * True only for a non-null, existing directory that the process can write to.
     */
    public boolean isValid() {
        if (exportDirectory != null && exportDirectory.isDirectory() && exportDirectory.canWrite()) {
            return true;
        }
        return false;
    }

    public void setEnabledDataExport(boolean b) {
        enabledDataExport = b;
    }
    
    public boolean isEnabledDataExport() {
        return enabledDataExport;
    }
    
    public void setEnabledChartExport(boolean b) {
        enabledChartExport = b;
    }

    /**
     * Stored unchecked; zero or negative values are kept as given.
     */
    public void setAutoSaveInterval(int seconds) {
        autoSaveInterval = seconds;
    }
    
    public void setNumBackupFiles(int num) {
        numBackupFiles = num;
    }
    
    public boolean isEnabledChartExport() {
        return enabledChartExport;
    }

    public int getAutoSaveInterval() {
        return autoSaveInterval;
    }
    
    public int getNumBackupFiles() {
        return numBackupFiles;
    }
}
