package com.taldatec.slimdao;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.List;
import java.util.Map;

/**
 * The <code>SlimDAO</code> generates <code>{@link java.sql.PreparedStatement}</code>
 * instances for parameterized SQL statements referenced by unique names in a
 * <code>{@link StatementRepository}</code>.
 */
public
interface SlimDAO {

    /**
     * Same as the Map variant with an empty parameter map.
     */
    public SlimStatement createStatement(Connection c,
                                         String statementName) throws SQLException;

    /**
     * Parameters are looked up by name in the map.
     */
    public SlimStatement createStatement(Connection c, String name, Map parameters) throws SQLException;

    /**
     * Prepares one statement per script text of the given name, all using the same parameters.
     */
    public List<SlimStatement> createScript(Connection c, String name, Map parameters) throws SQLException;

    /**
     * Parameters are keyed by getName(); for equal names the later one wins.
     */
    public SlimStatement createStatement(Connection c, String name, Parameter[] parameters) throws SQLException;

    /**
     *
     * @param statement a <code>SlimStatement</code>.
     * @return a <code>SlimResult</code>.
     * @throws SQLException if a database error occurs.
     */
    public SlimResult executeQuery(SlimStatement statement) throws SQLException;

    /**
     *
     * @param statement a <code>SlimStatement</code>.
     * @return a <code>SlimUpdateResult</code>.
     * @throws SQLException if a database error occurs.
     */
    public SlimUpdateResult executeUpdate(SlimStatement statement) throws SQLException;

    /**
     * This will start a batch execution.
     * @param statement a <code>SlimStatement</code>.
     * @return a <code>SlimUpdateResult</code>.
     * @throws SQLException if a database error occurs.
     */
    public SlimUpdateResult executeBatch(SlimStatement statement) throws SQLException;

    /**
     * Selects which statement texts the repository returns for a name.
     */
    public void setContext(String context);

}
