/*
 * Loads the file as ISO-8859-1 text into the editor panel and keeps a modified flag that document
 * edits set and a successful save clears. Checking compiles the current editor text from memory in
 * check-only mode on a separate thread and hands the results back to the event thread, which fills
 * the error list and marks the errors in the editor. Compiling instead reads the saved file and
 * stores it into the repository, so "Save & Compile" saves first and compiles only if that save
 * succeeded. Both return doing nothing until setImporter has been called. One non-repeating timer
 * delays background checks until typing pauses, and dispose stops it.
 */
package com.taldatec.commons.mib.editor;

import com.taldatec.util.UserConfigFile;
import com.talvador.smi.CompilationResult;
import com.talvador.smi.NamedInputStream;
import com.talvador.smi.SmiCompiler;
import com.talvador.smi.SmiError;
import com.talvador.smibridge.SmiManagerBridge;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import javax.swing.DefaultListModel;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.SwingUtilities;
import javax.swing.Timer;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

import org.snmp4j.log.LogAdapter;
import org.snmp4j.log.LogFactory;

/**
 * Edits a MIB file in a modal dialog: checks it, lists its errors (a click moves to the error),
 * saves it and compiles it into the MIB repository. With background checks enabled, the text is
 * checked shortly after each change.
 */
public class SmiEditorDialog extends JDialog {

    private static final long serialVersionUID = 2990233939811427431L;
    private static final LogAdapter logger = LogFactory.getLogger(SmiEditorDialog.class);

    private final File file;
    private final SmiEditorPanel editorPanel = new SmiEditorPanel();
    private final DefaultListModel<SmiError> errorModel = new DefaultListModel<SmiError>();
    private final JList<SmiError> errorList = new JList<SmiError>(errorModel);
    /**
     * Non-repeating 1.5 s timer; since every edit restarts it, a background check runs only 1.5 s
     * after the last change.
     */
    private final Timer checkTimer;
    private UserConfigFile config;
    private SmiManagerBridge importer;
    private boolean backgroundChecksEnabled;
    /**
     * Set by every insert or removal in the document and cleared by a successful save; save writes
     * the file only while it is set.
     */
    private boolean modified;

    public SmiEditorDialog(Frame owner, int width, int height, File file) {
        super(owner, file.getName(), true);
        this.file = file;
        setDefaultCloseOperation(DISPOSE_ON_CLOSE);
        try {
            // ISO-8859-1 maps each byte to exactly one char, so any file content loads without
            // decoding errors and is written back with the same bytes.
            editorPanel.setText(new String(Files.readAllBytes(file.toPath()), StandardCharsets.ISO_8859_1));
        }
        catch (IOException ex) {
            // After a read failure the dialog is still built, just without the file's text.
            JOptionPane.showMessageDialog(owner, "Cannot read '" + file + "': " + ex.getMessage(),
                                          "Edit MIB File", JOptionPane.ERROR_MESSAGE);
        }
        // Shows each error as "row:column: short message".
        errorList.setCellRenderer(new javax.swing.DefaultListCellRenderer() {
            public java.awt.Component getListCellRendererComponent(JList<?> list, Object value, int index,
                                                                   boolean selected, boolean focus) {
                SmiError e = (SmiError) value;
                return super.getListCellRendererComponent(list, e.getRow() + ":" + e.getColumn() + ": " +
                    e.getShortMessage(), index, selected, focus);
            }
        });
        errorList.addListSelectionListener(e -> {
            SmiError error = errorList.getSelectedValue();
            // Ignoring adjusting events moves the caret once per selection instead of on every
            // intermediate event while the mouse drags.
            if (error != null && !e.getValueIsAdjusting()) {
                editorPanel.gotoPosition(error.getRow(), error.getColumn());
            }
        });
        // Background checks pass false, so they never pop up the "No errors found." message.
        checkTimer = new Timer(1500, e -> check(false));
        checkTimer.setRepeats(false);
        editorPanel.getEditor().getDocument().addDocumentListener(new DocumentListener() {
            public void insertUpdate(DocumentEvent e) {
                changed();
            }

            public void removeUpdate(DocumentEvent e) {
                changed();
            }

            // This event reports attribute changes only, not text edits, so it does not mark the
            // text modified.
            public void changedUpdate(DocumentEvent e) {
            }
        });

        JButton checkButton = new JButton("Check");
        checkButton.addActionListener(e -> check(true));
        JButton saveButton = new JButton("Save");
        saveButton.addActionListener(e -> save());
        JButton compileButton = new JButton("Save & Compile");
        compileButton.setToolTipText("Saves the file and compiles it into the MIB repository");
        compileButton.addActionListener(e -> {
            // compile reads the file from disk, so unsaved text would not be compiled; a failed
            // save stops here.
            if (save()) {
                compile();
            }
        });
        JButton closeButton = new JButton("Close");
        closeButton.addActionListener(e -> dispose());
        JPanel buttons = new JPanel(new FlowLayout(FlowLayout.RIGHT));
        buttons.add(checkButton);
        buttons.add(saveButton);
        buttons.add(compileButton);
        buttons.add(closeButton);

        JSplitPane split = new JSplitPane(JSplitPane.VERTICAL_SPLIT, editorPanel, new JScrollPane(errorList));
        split.setResizeWeight(0.85);
        getContentPane().setLayout(new BorderLayout());
        getContentPane().add(split, BorderLayout.CENTER);
        getContentPane().add(buttons, BorderLayout.SOUTH);
        setPreferredSize(new Dimension(width, height));
        pack();
        // Starts unmodified, so saving right after opening writes nothing.
        modified = false;
    }

    public void setConfig(UserConfigFile config) {
        this.config = config;
    }

    /**
     * Sets the bridge that checks and compiles the text.
     */
    public void setImporter(SmiManagerBridge importer) {
        this.importer = importer;
    }

    public void setBackgroundChecksEnabled(boolean enabled) {
        this.backgroundChecksEnabled = enabled;
    }

    public SmiEditorPanel getEditorPanel() {
        return editorPanel;
    }

    private void changed() {
        modified = true;
        if (backgroundChecksEnabled) {
            // Restarting discards the pending delay, so fast typing keeps pushing the check back.
            checkTimer.restart();
        }
    }

    private SmiCompiler.Strictness strictness() {
        // Lenient only when a configuration is set and its flag is true; otherwise standard
        // strictness.
        return ((config != null) && config.getBoolean("mibexplorer.compile.leniently", false)) ?
            SmiCompiler.Strictness.lenient : SmiCompiler.Strictness.standard;
    }

    /**
     * Checks the text without storing anything and shows its errors.
     *
     * @param report if <code>true</code>, a message tells that the text has no errors.
     */
    void check(final boolean report) {
        if (importer == null) {
            return;
        }
        // The text is taken on the calling thread before the worker starts; the worker itself
        // touches no Swing component.
        final String text = editorPanel.getText();
        new Thread(() -> {
            try {
                final List<CompilationResult> results = compileText(text, SmiCompiler.TargetMode.checkOnly);
                // Showing the errors changes Swing models, so it runs back on the event thread.
                SwingUtilities.invokeLater(() -> {
                    showErrors(results);
                    // Only the Check button passes true; an empty error list after the check means
                    // no errors.
                    if (report && errorModel.isEmpty()) {
                        JOptionPane.showMessageDialog(this, "No errors found.", "Check MIB",
                                                      JOptionPane.INFORMATION_MESSAGE);
                    }
                });
            }
            catch (IOException ex) {
                // An IO failure is only logged; the error list keeps its previous contents.
                logger.warn("MIB check failed: " + ex.getMessage());
            }
        }, "SmiEditorCheck").start();
    }

    private List<CompilationResult> compileText(String text, SmiCompiler.TargetMode mode) throws IOException {
        // Encodes with the same charset used for loading, and names the stream with the file's
        // path so the errors refer to that file.
        NamedInputStream in = new NamedInputStream(
            new ByteArrayInputStream(text.getBytes(StandardCharsets.ISO_8859_1)), file.getPath());
        return importer.compile(Collections.singletonList(in), null, mode,
                                SmiCompiler.OverwriteMode.overwriteAlways, strictness());
    }

    private void showErrors(List<CompilationResult> results) {
        List<SmiError> errors = new ArrayList<SmiError>();
        for (CompilationResult r : results) {
            errors.addAll(r.getSmiErrorList());
        }
        // The list is replaced, not extended, so errors from earlier checks disappear.
        errorModel.clear();
        for (SmiError e : errors) {
            errorModel.addElement(e);
        }
        editorPanel.showErrors(errors);
    }

    boolean save() {
        if (!modified) {
            // Unmodified text counts as saved, so "Save & Compile" still compiles the file as it
            // is on disk.
            return true;
        }
        try {
            Files.write(file.toPath(), editorPanel.getText().getBytes(StandardCharsets.ISO_8859_1));
            modified = false;
            return true;
        }
        catch (IOException ex) {
            JOptionPane.showMessageDialog(this, "Cannot save '" + file + "': " + ex.getMessage(),
                                          "Save MIB File", JOptionPane.ERROR_MESSAGE);
            return false;
        }
    }

    /**
     * Compiles the saved file into the repository and loads it.
     */
    void compile() {
        if (importer == null) {
            return;
        }
        try {
            List<CompilationResult> results =
                importer.compile(new File[] {file}, null, SmiCompiler.TargetMode.storeIntoRepositoryAndLoad,
                                 SmiCompiler.OverwriteMode.overwriteAlways, strictness());
            showErrors(results);
            // Any failed file means the warning; otherwise the message names the modules of the
            // first result.
            if (!CompilationResult.getFailedFiles(results).isEmpty()) {
                JOptionPane.showMessageDialog(this, "The file has errors; nothing has been stored.",
                                              "Compile MIB", JOptionPane.WARNING_MESSAGE);
            }
            else {
                JOptionPane.showMessageDialog(this, "Compiled " + results.get(0).getModuleNames() + ".",
                                              "Compile MIB", JOptionPane.INFORMATION_MESSAGE);
            }
        }
        catch (IOException ex) {
            JOptionPane.showMessageDialog(this, "MIB compilation failed due to an IO error: " + ex.getMessage(),
                                          "IO Error", JOptionPane.ERROR_MESSAGE);
        }
    }

    public void dispose() {
        // Stops a pending background check from firing after the dialog is gone.
        checkTimer.stop();
        super.dispose();
    }
}
