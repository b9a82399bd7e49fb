/*
 * Declares a wrapper around a PreparedStatement that keeps its source text and parameter names,
 * takes parameters from a Map, and can collect several parameter maps as a batch.
 */
package com.taldatec.slimdao;

import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.util.List;
import java.util.Map;

public
interface SlimStatement {

    public PreparedStatement getStatement ();

    public void setParameters(Map params) throws SQLException;

    public String getStatementSource ();

    public List getParameterNames ();

    public void addBatch (Map params) throws SQLException;

    public boolean isBatch ();

    public int getBatchSize ();

    public boolean close();

    public void clearParameters();
}
