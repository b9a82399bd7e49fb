package com.taldatec.slimdao;

import java.sql.ResultSet;

/**
 * close() reports failure by returning false instead of throwing.
 */
public
interface SlimResult {

    /**
     * @return a java.sql.ResultSet.
     */
    public ResultSet getResultSet ();

    /**
     * Closes the associated resources.
     */
    boolean close();
}
