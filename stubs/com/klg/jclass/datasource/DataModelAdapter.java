// Stand-in for the JClass class com.klg.jclass.datasource.DataModelAdapter, written from the project's calls.
package com.klg.jclass.datasource;

/**
 * A DataModelListener that does nothing, to extend or to stand where a listener is required.
 */
public class DataModelAdapter implements DataModelListener {

  public void beforeInsertRow(DataModelEvent e) {
  }

  public void beforeReset(DataModelEvent e) {
  }

  public void beforeRequery(DataModelEvent e) {
  }

  public void beforeEditCell(DataModelEvent e) {
  }

  public void beforeDeleteRow(DataModelEvent e) {
  }

  public void beforeCommitAll(DataModelEvent e) {
  }

  public void beforeCancelAll(DataModelEvent e) {
  }

  public void beforeCancelRowChanges(DataModelEvent e) {
  }

  public void beforeCommitConditional(DataModelEvent e) {
  }

  public void beforeCommitRow(DataModelEvent e) {
  }

  public void beforeMoveToCurrentRow(DataModelEvent e) {
  }

  public void beforeDeleteTable(DataModelEvent e) {
  }

  public void originatorNavigateRow(DataModelEvent e) {
  }

  public void afterReset(DataModelEvent e) {
  }

  public void afterMoveToCurrentRow(DataModelEvent e) {
  }

  public void afterRequeryRowAndDetails(DataModelEvent e) {
  }

  public void afterRequeryTable(DataModelEvent e) {
  }

  public void afterChangeOfRowData(DataModelEvent e) {
  }

  public void afterInsertRow(DataModelEvent e) {
  }

  public void afterDeleteRow(DataModelEvent e) {
  }

  public void beginEvents(DataModelEvent e) {
  }

  public void endEvents(DataModelEvent e) {
  }

  public void initialize(DataModelEvent e) {
  }
}
