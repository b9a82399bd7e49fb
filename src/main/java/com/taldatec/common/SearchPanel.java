package com.taldatec.common;

import java.awt.BorderLayout;
import java.awt.GridLayout;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.ButtonGroup;
import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;

/**
 * Asks for a regular expression to search for (with a history of the last
 * ones), whether to ignore case, and where to search: everywhere or in one of
 * the given categories. {@link #getSearchOptions()} has one entry for "All"
 * and one for each category, of which the chosen one is set.
 */
public class SearchPanel extends JPanel {

  private ExpressionHistory expressions = new ExpressionHistory();
  private JCheckBox ignoreCase = new JCheckBox("Ignore case");
  private JPanel categoryPanel = new JPanel(new GridLayout(0, 1));
  private JRadioButton[] categories = new JRadioButton[0];
  private int searchConfig = 0;

  public SearchPanel() {
    super(new BorderLayout(5, 5));
    setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));
    JPanel north = new JPanel(new BorderLayout(5, 5));
    north.add(new JLabel("Regular expression:"), BorderLayout.WEST);
    north.add(expressions, BorderLayout.CENTER);
    north.add(ignoreCase, BorderLayout.SOUTH);
    categoryPanel.setBorder(BorderFactory.createTitledBorder("Search in"));
    add(north, BorderLayout.NORTH);
    add(categoryPanel, BorderLayout.CENTER);
    setSearchCategories(new String[0]);
  }

  /**
   * Sets the categories to search in, besides "All".
   */
  public void setSearchCategories(String[] names) {
    categoryPanel.removeAll();
    ButtonGroup group = new ButtonGroup();
    categories = new JRadioButton[names.length + 1];
    for (int i = 0; i < categories.length; i++) {
      categories[i] = new JRadioButton((i == 0) ? "All" : names[i - 1]);
      group.add(categories[i]);
      categoryPanel.add(categories[i]);
    }
    setSearchConfig(searchConfig);
    categoryPanel.revalidate();
  }

  /**
   * Returns the index of the chosen category, 0 for "All".
   */
  public int getSearchConfig() {
    for (int i = 0; i < categories.length; i++) {
      if (categories[i].isSelected()) {
        return i;
      }
    }
    return 0;
  }

  public void setSearchConfig(int config) {
    searchConfig = ((config >= 0) && (config < categories.length)) ? config : 0;
    categories[searchConfig].setSelected(true);
  }

  /**
   * Returns for "All" and each category whether it is chosen.
   */
  public boolean[] getSearchOptions() {
    boolean[] options = new boolean[Math.max(categories.length, 5)];
    options[getSearchConfig()] = true;
    return options;
  }

  public boolean isIgnoreCase() {
    return ignoreCase.isSelected();
  }

  public void setIgnoreCase(boolean ignore) {
    ignoreCase.setSelected(ignore);
  }

  public String getSearchExpression() {
    return expressions.getExpression();
  }

  public String[] getSearchExpressions() {
    return expressions.getExpressions();
  }

  public void setSearchExpressions(List<String> history) {
    expressions.setExpressions(history);
  }
}
