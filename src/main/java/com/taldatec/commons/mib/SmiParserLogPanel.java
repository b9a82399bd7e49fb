/*
 * Turns a list of compilation results into two parallel lists, rows for the table and errors for
 * the detail view, which setCompilationResults always rebuilds together so that a model row index
 * picks the matching error. The inner table model reads the rows list directly, so the table shows
 * new data only after the change notification that setCompilationResults fires. Selecting a row
 * fills the text area below with the full message of that error. recompileLeniently returns
 * without doing anything until setImporter has been called, and it feeds its new results back
 * through setCompilationResults and the summary dialog.
 */
package com.taldatec.commons.mib;

import com.taldatec.util.UserConfigFile;
import com.talvador.smi.CompilationResult;
import com.talvador.smi.SmiCompiler;
import com.talvador.smi.SmiError;
import com.talvador.smibridge.SmiManagerBridge;

import java.awt.BorderLayout;
import java.awt.Font;
import java.awt.Toolkit;
import java.awt.datatransfer.StringSelection;
import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JFrame;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JTable;
import javax.swing.JTextArea;
import javax.swing.ListSelectionModel;
import javax.swing.table.AbstractTableModel;

/**
 * Lists the errors of a MIB compilation, one row per error, with the full message of the
 * selected error below. The log can be copied as text, and the failed files recompiled with
 * lenient error checking.
 */
public class SmiParserLogPanel extends JPanel {

    private static final long serialVersionUID = 4394562215375651016L;

    private static final String[] COLUMNS = {"File", "Module", "Line", "Column", "Error"};

    private final JFrame frame;
    /**
     * One cell array per error, in the column order of COLUMNS; index i here and index i in errors
     * always refer to the same error.
     */
    private final List<Object[]> rows = new ArrayList<Object[]>();
    private final List<SmiError> errors = new ArrayList<SmiError>();
    private final ErrorTableModel model = new ErrorTableModel();
    private final JTable table = new JTable(model);
    private final JTextArea detail = new JTextArea(6, 80);
    /**
     * Starts empty, so getLogText and recompileLeniently work on nothing before any results are
     * set.
     */
    private List<CompilationResult> results = new ArrayList<CompilationResult>();
    private SmiManagerBridge importer;

    public SmiParserLogPanel(JFrame frame, UserConfigFile config) {
        super(new BorderLayout());
        this.frame = frame;
        table.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        // Every selection change refreshes the detail text below the table.
        table.getSelectionModel().addListSelectionListener(e -> showSelected());
        detail.setEditable(false);
        detail.setFont(new Font(Font.MONOSPACED, Font.PLAIN, 12));
        JSplitPane split = new JSplitPane(JSplitPane.VERTICAL_SPLIT, new JScrollPane(table),
                                          new JScrollPane(detail));
        // The table gets 80% of any extra height, the detail area the rest.
        split.setResizeWeight(0.8);
        add(split, BorderLayout.CENTER);
    }

    /**
     * Shows the errors of the given results.
     */
    public void setCompilationResults(List<CompilationResult> results) {
        // The list is copied, so later changes to the caller's list do not change what the panel
        // holds or recompiles.
        this.results = new ArrayList<CompilationResult>(results);
        rows.clear();
        errors.clear();
        for (CompilationResult r : results) {
            for (SmiError e : r.getSmiErrorList()) {
                // A result without errors adds no row here; it appears only in the text from
                // getLogText.
                rows.add(new Object[] {fileName(r), e.getModuleName(), e.getRow(), e.getColumn(),
                                       e.getShortMessage()});
                errors.add(e);
            }
        }
        // Needed because the model reads rows directly; without it the table keeps showing the old
        // row count and cells.
        model.fireTableDataChanged();
        // The old detail text belongs to an error that may no longer be listed.
        detail.setText("");
    }

    public List<CompilationResult> getCompilationResults() {
        return results;
    }

    /**
     * Sets the bridge that recompiles the failed files.
     */
    public void setImporter(SmiManagerBridge importer) {
        this.importer = importer;
    }

    /**
     * Returns the log as text, one line per error.
     */
    public String getLogText() {
        StringBuilder sb = new StringBuilder();
        for (CompilationResult r : results) {
            // Example: a file with two errors gives "a.mib: 2 error(s)" followed by two indented
            // messages, and a file without errors gives "b.mib: OK" followed by its module names.
            sb.append(fileName(r)).append(": ").append(r.hasErrors() ? r.getSmiErrorList().size() + " error(s)" :
                                                           "OK " + r.getModuleNames()).append('\n');
            for (SmiError e : r.getSmiErrorList()) {
                sb.append("  ").append(e.getMessage()).append('\n');
            }
        }
        return sb.toString();
    }

    public void copyLogToClipboard() {
        StringSelection text = new StringSelection(getLogText());
        // The selection serves as its own clipboard owner.
        Toolkit.getDefaultToolkit().getSystemClipboard().setContents(text, text);
    }

    /**
     * Compiles the files with errors again with lenient error checking into the repository and
     * loads them; the panel then shows the new results.
     */
    public void recompileLeniently(SmiCompiler.OverwriteMode overwriteMode) {
        List<File> files = new ArrayList<File>();
        // An entry from a zip archive is recompiled as the whole archive; the contains check
        // passes an archive only once, so failed entries x.zip!A and x.zip!B give the single file
        // x.zip.
        for (CompilationResult r : CompilationResult.getFailedFiles(results)) {
            File f = new File((r.getZipFileName() != null) ? r.getZipFileName() : r.getFileName());
            if (!files.contains(f)) {
                files.add(f);
            }
        }
        // Nothing failed, or no bridge has been set: nothing is compiled.
        if (files.isEmpty() || importer == null) {
            return;
        }
        try {
            List<CompilationResult> recompiled =
                importer.compile(files.toArray(new File[0]), null,
                                 SmiCompiler.TargetMode.storeIntoRepositoryAndLoad, overwriteMode,
                                 SmiCompiler.Strictness.lenient);
            // The lenient results replace the shown ones, so a second lenient pass only retries
            // the files that still fail.
            setCompilationResults(recompiled);
            SmiParserResultDialog.showDialog(frame, recompiled, overwriteMode);
        }
        catch (IOException ex) {
            JOptionPane.showMessageDialog(frame, "MIB compilation failed due to an IO error: " + ex.getMessage(),
                                          "IO Error", JOptionPane.ERROR_MESSAGE);
        }
    }

    private void showSelected() {
        int row = table.getSelectedRow();
        // Skips the lookup when the selection is cleared (row -1), which happens when the table is
        // refreshed.
        if (row >= 0 && row < errors.size()) {
            // Maps the view row to the model row, which differ only if the table is sorted or
            // filtered.
            SmiError e = errors.get(table.convertRowIndexToModel(row));
            detail.setText(e.getMessage() + ((e.getDefectiveText() != null) ?
                "\n\nFound: " + e.getDefectiveText() : ""));
            detail.setCaretPosition(0);
        }
    }

    /**
     * Example: entry IF-MIB.txt in mibs.zip becomes "mibs.zip!IF-MIB.txt".
     */
    private static String fileName(CompilationResult r) {
        return (r.getZipFileName() != null) ? r.getZipFileName() + "!" + r.getFileName() : r.getFileName();
    }

    private class ErrorTableModel extends AbstractTableModel {

        private static final long serialVersionUID = 1L;

        public int getRowCount() {
            return rows.size();
        }

        public int getColumnCount() {
            return COLUMNS.length;
        }

        public String getColumnName(int column) {
            return COLUMNS[column];
        }

        public Class<?> getColumnClass(int column) {
            // Line and column are declared as Integer, so the table renders and compares them as
            // numbers.
            return (column == 2 || column == 3) ? Integer.class : String.class;
        }

        public Object getValueAt(int row, int column) {
            return rows.get(row)[column];
        }
    }
}
