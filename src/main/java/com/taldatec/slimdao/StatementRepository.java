package com.taldatec.slimdao;

public interface StatementRepository {

    /**
     * Returns the statement text for an id within a script; callers treat null as not found.
     */
    String getStatement(String scriptname, String id);

    /**
     * Gets a statement script.
     * @return
     *    a String array with the lines of a statement script.
     */
    String[] getScript(String scriptname, String id);

}
