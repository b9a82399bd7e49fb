/*
 * Provides a monospaced text area for MIB source, with a line-number gutter kept in step by a
 * document listener. It marks lines that have compiler errors in pink and can move the caret to a
 * given row and column. The static helpers read the whole document text and ask a Regex for match
 * positions, each a start and end offset pair. They then either highlight every match or select
 * the next or previous match relative to the current selection. showErrors and highlightMatches
 * both clear every highlight of their component first, so on the same text area the later call
 * removes the marks of the earlier one.
 */
package com.taldatec.commons.mib.editor;

import com.taldatec.commons.ui.InstantSearchListener;
import com.taldatec.util.Regex;
import com.talvador.smi.SmiError;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Font;
import java.util.List;

import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.text.BadLocationException;
import javax.swing.text.DefaultHighlighter;
import javax.swing.text.Element;
import javax.swing.text.Highlighter;
import javax.swing.text.JTextComponent;

/**
 * A text editor for MIB source text that marks the lines with compilation errors. The static
 * helpers highlight and select regular expression matches in any text component.
 */
public class SmiEditorPanel extends JPanel {

    private static final long serialVersionUID = -6411237437262981839L;

    private static final Highlighter.HighlightPainter MATCH_PAINTER =
        new DefaultHighlighter.DefaultHighlightPainter(Color.yellow);
    private static final Highlighter.HighlightPainter ERROR_PAINTER =
        new DefaultHighlighter.DefaultHighlightPainter(new Color(255, 200, 200));

    private final JTextArea editor = new JTextArea();
    /**
     * Starts with "1" because an empty document still has one line element; after that the text
     * comes from updateLineNumbers.
     */
    private final JTextArea lineNumbers = new JTextArea("1");

    public SmiEditorPanel() {
        super(new BorderLayout());
        Font font = new Font(Font.MONOSPACED, Font.PLAIN, 12);
        editor.setFont(font);
        editor.setTabSize(8);
        lineNumbers.setFont(font);
        lineNumbers.setEditable(false);
        lineNumbers.setBackground(new Color(235, 235, 235));
        // Insert and remove events are the ones that can change the number of lines; changedUpdate
        // reports attribute changes only, so it is left empty.
        editor.getDocument().addDocumentListener(new javax.swing.event.DocumentListener() {
            public void insertUpdate(javax.swing.event.DocumentEvent e) {
                updateLineNumbers();
            }

            public void removeUpdate(javax.swing.event.DocumentEvent e) {
                updateLineNumbers();
            }

            public void changedUpdate(javax.swing.event.DocumentEvent e) {
            }
        });
        JScrollPane scrollPane = new JScrollPane(editor);
        // As the row header, the gutter scrolls vertically together with the editor but stays
        // fixed when the editor scrolls horizontally.
        scrollPane.setRowHeaderView(lineNumbers);
        add(scrollPane, BorderLayout.CENTER);
    }

    public JTextArea getEditor() {
        return editor;
    }

    public String getText() {
        return editor.getText();
    }

    public void setText(String text) {
        editor.setText(text);
        // Puts the caret at the start of the new text, so editing begins at the first line.
        editor.setCaretPosition(0);
    }

    /**
     * Marks the lines of the given errors; an empty list removes the marks.
     */
    public void showErrors(List<SmiError> errors) {
        Highlighter h = editor.getHighlighter();
        h.removeAllHighlights();
        Element root = editor.getDocument().getDefaultRootElement();
        for (SmiError e : errors) {
            // SmiError rows count from 1 while root elements count from 0, so row 1 maps to
            // element 0; rows outside the current document are skipped.
            int line = e.getRow() - 1;
            if (line >= 0 && line < root.getElementCount()) {
                Element l = root.getElement(line);
                try {
                    // The highlight spans the whole line element, from its start offset up to its
                    // end offset, which includes the line's newline.
                    h.addHighlight(l.getStartOffset(), l.getEndOffset(), ERROR_PAINTER);
                }
                catch (BadLocationException ex) {
                    // the text changed since the check
                }
            }
        }
    }

    /**
     * Moves the caret to the given line (1 based) and column.
     */
    public void gotoPosition(int row, int column) {
        Element root = editor.getDocument().getDefaultRootElement();
        if (row >= 1 && row <= root.getElementCount()) {
            Element l = root.getElement(row - 1);
            // The column is clamped into the line: for a line at offsets 20 to 31, column 5 gives
            // min(20 + 4, 30) = 24, column 0 gives 20, and column 99 gives 30, the position of the
            // newline.
            editor.setCaretPosition(Math.min(l.getStartOffset() + Math.max(0, column - 1), l.getEndOffset() - 1));
            editor.requestFocusInWindow();
        }
    }

    private void updateLineNumbers() {
        // Rebuilds the whole gutter on each edit, one number per root element; for 3 lines it sets
        // "1\n2\n3\n", so gutter rows line up with editor rows in the same font.
        int lines = editor.getDocument().getDefaultRootElement().getElementCount();
        StringBuilder sb = new StringBuilder();
        for (int i = 1; i <= lines; i++) {
            sb.append(i).append('\n');
        }
        lineNumbers.setText(sb.toString());
    }

    /**
     * Highlights all matches of the regular expression in the text component; a
     * <code>null</code> expression removes the highlights.
     */
    public static void highlightMatches(Regex regex, JTextComponent text) {
        Highlighter h = text.getHighlighter();
        h.removeAllHighlights();
        if (regex == null) {
            return;
        }
        String s = documentText(text);
        // Each int[] is used as a start offset at index 0 and an end offset at index 1 within s.
        List<int[]> matches = regex.allMatchPositions(s);
        for (int[] m : matches) {
            try {
                h.addHighlight(m[0], m[1], MATCH_PAINTER);
            }
            catch (BadLocationException ex) {
                // not in the text
            }
        }
        if (!matches.isEmpty()) {
            // The caret goes to the start of the first entry in the list; with no matches the
            // caret stays where it was.
            text.setCaretPosition(matches.get(0)[0]);
        }
    }

    /**
     * Selects the next match after (or the previous before) the current selection.
     *
     * @return <code>true</code> if a match was selected.
     */
    public static boolean selectNextMatch(Regex regex, JTextComponent text, InstantSearchListener.Direction direction) {
        String s = documentText(text);
        List<int[]> matches = regex.allMatchPositions(s);
        // With a selection of 10 to 15 and matches [3,7], [12,14] and [20,25], down picks [20,25]
        // because 12 < 15, and up picks [3,7] because [12,14] ends after 10.
        if (direction == InstantSearchListener.Direction.down) {
            int from = text.getSelectionEnd();
            for (int[] m : matches) {
                // Empty matches (start equal to end) are skipped, so an empty range is never
                // selected; there is no wrap-around, so past the last match the method returns
                // false.
                if (m[0] >= from && m[1] > m[0]) {
                    text.select(m[0], m[1]);
                    return true;
                }
            }
        }
        else {
            int to = text.getSelectionStart();
            for (int i = matches.size() - 1; i >= 0; i--) {
                int[] m = matches.get(i);
                if (m[1] <= to && m[1] > m[0]) {
                    text.select(m[0], m[1]);
                    return true;
                }
            }
        }
        return false;
    }

    private static String documentText(JTextComponent text) {
        try {
            // Reads the document directly; a BadLocationException yields an empty string, in which
            // callers then find no matches.
            return text.getDocument().getText(0, text.getDocument().getLength());
        }
        catch (BadLocationException ex) {
            return "";
        }
    }
}
