/*
 * Lays out a two-row form, a find field and a replace field, each an ExpressionHistory with a
 * label to its left. The accessors pass straight through to the two histories, and
 * setReplaceEnabled hides or shows the whole replace row.
 */
package com.taldatec.common;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JPanel;

/**
 * Asks for a regular expression to find and, if replacing is enabled, the
 * text to replace the matches with; both keep a history of the last ones.
 */
public class SearchReplacePanel extends JPanel {

  private ExpressionHistory searchExpressions = new ExpressionHistory();
  private ExpressionHistory substitutions = new ExpressionHistory();
  private JLabel replaceLabel = new JLabel("Replace with:");

  public SearchReplacePanel() {
    super(new GridBagLayout());
    setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));
    // Labels in column 0 keep their natural size; the fields in column 1 take all extra width
    // (weightx 1.0) and are padded 200 pixels wider than their preferred size.
    add(new JLabel("Find (regular expression):"), new GridBagConstraints(0, 0, 1, 1, 0.0, 0.0,
        GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(2, 2, 2, 5), 0, 0));
    add(searchExpressions, new GridBagConstraints(1, 0, 1, 1, 1.0, 0.0,
        GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(2, 2, 2, 2), 200, 0));
    add(replaceLabel, new GridBagConstraints(0, 1, 1, 1, 0.0, 0.0,
        GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(2, 2, 2, 5), 0, 0));
    add(substitutions, new GridBagConstraints(1, 1, 1, 1, 1.0, 0.0,
        GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(2, 2, 2, 2), 200, 0));
  }

  public void setReplaceEnabled(boolean enabled) {
    // Label and field are hidden together; GridBagLayout skips invisible components, so the
    // replace row then takes no space.
    replaceLabel.setVisible(enabled);
    substitutions.setVisible(enabled);
  }

  public String getSearchExpression() {
    return searchExpressions.getExpression();
  }

  public String[] getSearchExpressions() {
    return searchExpressions.getExpressions();
  }

  public void setSearchExpressions(List<String> history) {
    searchExpressions.setExpressions(history);
  }

  public String getSubstitutionString() {
    return substitutions.getExpression();
  }

  public String[] getSubstitutionStrings() {
    return substitutions.getExpressions();
  }

  public void setSubstitutionStrings(List<String> history) {
    substitutions.setExpressions(history);
  }
}
