// Stand-in for the JClass interface com.klg.jclass.datasource.DataModelListener, written from the project's calls.
package com.klg.jclass.datasource;

import java.util.EventListener;

/**
 * Hears what happens to the tables of a data model, before and after each change.
 */
public interface DataModelListener extends EventListener {

  void beforeInsertRow(DataModelEvent e);

  void beforeReset(DataModelEvent e);

  void beforeRequery(DataModelEvent e);

  void beforeEditCell(DataModelEvent e);

  void beforeDeleteRow(DataModelEvent e);

  void beforeCommitAll(DataModelEvent e);

  void beforeCancelAll(DataModelEvent e);

  void beforeCancelRowChanges(DataModelEvent e);

  void beforeCommitConditional(DataModelEvent e);

  void beforeCommitRow(DataModelEvent e);

  void beforeMoveToCurrentRow(DataModelEvent e);

  void beforeDeleteTable(DataModelEvent e);

  void originatorNavigateRow(DataModelEvent e);

  void afterReset(DataModelEvent e);

  void afterMoveToCurrentRow(DataModelEvent e);

  void afterRequeryRowAndDetails(DataModelEvent e);

  void afterRequeryTable(DataModelEvent e);

  void afterChangeOfRowData(DataModelEvent e);

  void afterInsertRow(DataModelEvent e);

  void afterDeleteRow(DataModelEvent e);

  void beginEvents(DataModelEvent e);

  void endEvents(DataModelEvent e);

  void initialize(DataModelEvent e);
}
