/*
 * Reads an RFC as ISO-8859-1 lines, strips the page breaks with removePageBreaks, then scans the
 * cleaned lines for MIB modules and writes each one to "<name>.mib" in a target directory. extract
 * keeps a small scan state: the module text being collected, its name, and a depth count of nested
 * BEGIN blocks, so that an inner END does not close the module. extractGUI wraps extract in a
 * Swing dialog that is shown again after each error until an extraction succeeds or the user
 * cancels.
 */
package com.taldatec.common.smi;

import java.awt.Component;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.swing.JButton;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JSpinner;
import javax.swing.JTextField;
import javax.swing.SpinnerNumberModel;

/**
 * Extracts the MIB modules from the text of an RFC: page footers, form feeds and page headers
 * are removed, and each module from "... DEFINITIONS ::= BEGIN" to "END" is written to a file
 * named after the module.
 */
public class SmiFromRfcExtractor {

    /**
     * A footer is any line that ends in "[Page n]", optionally followed by whitespace, for example
     * "Author   Standards Track   [Page 12]".
     */
    private static final Pattern PAGE_FOOTER = Pattern.compile(".*\\[Page \\d+\\]\\s*$");
    /**
     * This pattern is only tested on the lines right after a footer, so a body line that starts
     * with "RFC 1213" is kept unless it directly follows a footer.
     */
    private static final Pattern PAGE_HEADER = Pattern.compile("^\\f?\\s*RFC \\d+.*$");
    /**
     * Group 1 captures the module name, which starts with a letter and continues with letters,
     * digits and hyphens: "IF-MIB DEFINITIONS ::= BEGIN" gives "IF-MIB". The module's own start
     * line does not match MACRO_BEGIN, so it does not raise the depth.
     */
    private static final Pattern MODULE_START =
        Pattern.compile("^\\s*([A-Za-z][-A-Za-z0-9]*)\\s+DEFINITIONS\\s*::=\\s*BEGIN.*$");
    private static final Pattern MODULE_END = Pattern.compile("^\\s*END\\s*$");
    /**
     * Matches a bare BEGIN line, or one that follows "... MACRO ::=". Such a line opens a nested
     * block whose END must not close the module.
     */
    private static final Pattern MACRO_BEGIN = Pattern.compile("^(.*\\sMACRO\\s*::=)?\\s*BEGIN\\s*$");

    private SmiFromRfcExtractor() {
    }

    /**
     * Removes the page breaks from RFC text: a page footer line ("... [Page n]") and, up to
     * <code>skipLinesAtPageBreak</code> lines in all, the form feed, page header and blank lines
     * that follow it.
     */
    public static List<String> removePageBreaks(List<String> lines, int skipLinesAtPageBreak) {
        // The footer itself counts as the first skipped line, so a skip count of 1 drops only the
        // footer, and 0 acts like 1 because the inner loop never runs. With a count of 3 and the
        // lines footer, "\f", "RFC 1213 ...", "", the footer, form feed and header are dropped and
        // the blank line is kept.
        List<String> result = new ArrayList<String>(lines.size());
        int i = 0;
        while (i < lines.size()) {
            String line = lines.get(i);
            if (PAGE_FOOTER.matcher(line).matches()) {
                int skipped = 1;
                i++;
                while (i < lines.size() && skipped < skipLinesAtPageBreak) {
                    String next = lines.get(i);
                    // The skip stops at the first line with content that is neither a lone form
                    // feed nor a header. The outer loop then handles that line, so it can itself
                    // be a footer.
                    if (!next.trim().isEmpty() && !next.equals("\f") && !PAGE_HEADER.matcher(next).matches()) {
                        break;
                    }
                    skipped++;
                    i++;
                }
                // i already points at the first line that was not skipped, so there is no i++
                // here.
                continue;
            }
            // Form feeds that are not part of a page break are removed from the lines that are
            // kept.
            result.add(line.replace("\f", ""));
            i++;
        }
        return result;
    }

    /**
     * Extracts the MIB modules of an RFC into the target directory.
     *
     * @return the names of the modules written.
     */
    public static List<String> extract(File rfc, File targetDirectory, int skipLinesAtPageBreak) throws IOException {
        // ISO-8859-1 maps every byte to one char, so reading cannot fail on bad encodings, and
        // writing with the same charset gives back the same bytes.
        List<String> lines = removePageBreaks(
            Files.readAllLines(rfc.toPath(), StandardCharsets.ISO_8859_1), skipLinesAtPageBreak);
        List<String> modules = new ArrayList<String>();
        // A non-null module means a module is being collected; name and depth belong to that
        // module.
        StringBuilder module = null;
        String name = null;
        int depth = 0;
        for (String line : lines) {
            // Start lines are only looked for while no module is open, so a DEFINITIONS line
            // inside a module is copied as plain text.
            if (module == null) {
                Matcher m = MODULE_START.matcher(line);
                if (m.matches()) {
                    name = m.group(1);
                    depth = 0;
                    module = new StringBuilder();
                }
            }
            // The start line also reaches this branch, so it is written as the first line of the
            // module.
            if (module != null) {
                module.append(line).append(System.lineSeparator());
                if (MACRO_BEGIN.matcher(line).matches()) {
                    depth++;
                }
                else if (MODULE_END.matcher(line).matches() && (depth-- == 0)) {
                    // Files.write replaces an existing file, so a second module with the same name
                    // overwrites the first one and the name appears twice in the result.
                    Files.write(new File(targetDirectory, name + ".mib").toPath(),
                                module.toString().getBytes(StandardCharsets.ISO_8859_1));
                    modules.add(name);
                    module = null;
                }
            }
        }
        // A module with no END before the end of the text is never written or listed.
        return modules;
    }

    /**
     * Asks for the RFC file, the target directory and the lines to skip at page breaks, and
     * extracts the modules.
     *
     * @return source path, target path and skip count as chosen, or <code>null</code> if
     *         cancelled.
     */
    public static String[] extractGUI(Component parent, String source, String target, int skipLinesAtPageBreak) {
        final JTextField sourceField = new JTextField(source, 40);
        final JTextField targetField = new JTextField(target, 40);
        // The spinner limits the skip count to the range 0 to 20.
        JSpinner skipSpinner = new JSpinner(new SpinnerNumberModel(skipLinesAtPageBreak, 0, 20, 1));
        JButton sourceButton = new JButton("...");
        // The choosers only fill in the text fields, and the paths are read from the fields, so a
        // path typed by hand works as well.
        sourceButton.addActionListener(e -> choose(parent, sourceField, JFileChooser.FILES_ONLY));
        JButton targetButton = new JButton("...");
        targetButton.addActionListener(e -> choose(parent, targetField, JFileChooser.DIRECTORIES_ONLY));
        JPanel panel = new JPanel(new GridBagLayout());
        addRow(panel, 0, "RFC file:", sourceField, sourceButton);
        addRow(panel, 1, "Target directory:", targetField, targetButton);
        addRow(panel, 2, "Lines to skip at page breaks:", skipSpinner, null);
        // After an error the same panel is shown again with the user's entries, until OK succeeds
        // or the dialog is left some other way.
        while (true) {
            // Any result other than OK, including closing the window, returns null.
            if (JOptionPane.showConfirmDialog(parent, panel, "Extract SMI from RFC", JOptionPane.OK_CANCEL_OPTION,
                                              JOptionPane.PLAIN_MESSAGE) != JOptionPane.OK_OPTION) {
                return null;
            }
            File rfc = new File(sourceField.getText());
            File dir = new File(targetField.getText());
            int skip = ((Number) skipSpinner.getValue()).intValue();
            try {
                // A missing target directory is reported through the same error dialog as any I/O
                // failure.
                if (!dir.isDirectory()) {
                    throw new IOException("'" + dir + "' is no directory");
                }
                List<String> modules = extract(rfc, dir, skip);
                JOptionPane.showMessageDialog(parent, modules.isEmpty() ? "No MIB module found in '" + rfc + "'." :
                                                  "Extracted " + modules + " to '" + dir + "'.",
                                              "Extract SMI from RFC", JOptionPane.INFORMATION_MESSAGE);
                // The values actually used are returned, so the caller can offer them as defaults
                // next time.
                return new String[] {rfc.getPath(), dir.getPath(), String.valueOf(skip)};
            }
            catch (IOException ex) {
                // Only IOException is caught here; other exceptions leave the dialog loop.
                JOptionPane.showMessageDialog(parent, ex.getMessage(), "Extract SMI from RFC",
                                              JOptionPane.ERROR_MESSAGE);
            }
        }
    }

    private static void choose(Component parent, JTextField field, int mode) {
        JFileChooser fc = new JFileChooser();
        fc.setFileSelectionMode(mode);
        // The chooser opens on the path currently in the field.
        fc.setSelectedFile(new File(field.getText()));
        if (fc.showOpenDialog(parent) == JFileChooser.APPROVE_OPTION) {
            field.setText(fc.getSelectedFile().getPath());
        }
    }

    /**
     * The row's components share one constraints object and keep gridx at its default, so they are
     * placed left to right. The label does not stretch, the field takes the extra width, and the
     * button is reset so it does not stretch.
     */
    private static void addRow(JPanel panel, int row, String label, Component field, Component button) {
        GridBagConstraints c = new GridBagConstraints();
        c.gridy = row;
        c.insets = new Insets(2, 2, 2, 2);
        c.anchor = GridBagConstraints.WEST;
        panel.add(new JLabel(label), c);
        c.fill = GridBagConstraints.HORIZONTAL;
        c.weightx = 1;
        panel.add(field, c);
        if (button != null) {
            c.fill = GridBagConstraints.NONE;
            c.weightx = 0;
            panel.add(button, c);
        }
    }
}
