/*
 * Turns named statement texts from a repository into JDBC prepared statements and runs them.
 * createStatement and createScript look up text by context and name, parse it with a fresh tag
 * handler that renders the parameters, prepare the SQL, and wrap it in an SQLStatement, which
 * keeps the parameter names in placeholder order and binds the initial values. Later calls to
 * setParameters or addBatch rebuild the values by those names from a new map and bind them through
 * the shared private setParameters, recording each set. executeQuery, executeUpdate and
 * executeBatch run the wrapped statement and clear the recorded sets. The context field is read at
 * call time by every lookup, including re-binds of existing statements.
 */
package com.taldatec.slimdao;

import com.taldatec.slimdao.parser.ParameterResolver;
import com.taldatec.slimdao.parser.ParseException;
import com.taldatec.slimdao.parser.StatementParser;
import com.taldatec.slimdao.parser.TagHandler;
import com.taldatec.slimdao.parser.TagHandlerImpl;
import com.taldatec.slimdao.sql.PlaceholderParameter;

import java.io.InputStream;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import org.snmp4j.log.LogAdapter;
import org.snmp4j.log.LogFactory;

/**
 * The <code>SlimDAOImpl</code> implements a simple
 * <code>{@link PreparedStatement}</code> generator for database communication
 * using JDBC.
 */
public class SlimDAOImpl implements SlimDAO {

    /**
     * Used for debug traces of each execution and for warnings when closing fails.
     */
    private static final LogAdapter logger =
            LogFactory.getLogger(SlimDAOImpl.class.getName());

    /**
     * Supplies statement and script texts by context and name, and is also handed to every tag
     * handler.
     */
    private StatementRepository repository;
    /**
     * Changing it with setContext affects statements created afterwards and also later re-binds of
     * existing SQLStatement instances, since the inner class reads this field.
     */
    private String context;
    private ParameterRenderer renderer;
    /**
     * When null, the tag handler's resolver is left unset.
     */
    private ParameterResolver resolver;

    /**
     * The resolver stays null until setParameterResolver is called.
     */
    public SlimDAOImpl(StatementRepository repository, String context,
                       ParameterRenderer renderer) {
        this.repository = repository;
        this.context = context;
        this.renderer = renderer;
    }

    public SlimDAOImpl(StatementRepository repository, String context,
                       ParameterRenderer renderer, ParameterResolver resolver) {
        this(repository, context, renderer);
        this.resolver = resolver;
    }

    /**
     * Affects only handlers made by createTagHandler; SQLStatement.addBatch and setParameters
     * build their handlers without a resolver.
     */
    public void setParameterResolver(ParameterResolver resolver) {
        this.resolver = resolver;
    }

    /**
     * A new tag handler per statement; the resolver is set only when one is configured.
     */
    private TagHandler createTagHandler(Map parameters) {
        TagHandlerImpl th = new TagHandlerImpl(context, repository, parameters, renderer);
        if (resolver != null) {
            th.setParameterResolver(resolver);
        }
        return th;
    }

    @Override
    public SlimStatement createStatement(Connection c, String name,
                                         Map parameters) throws
            SQLException {
        // An unknown name throws IllegalArgumentException with the name; parse errors are wrapped
        // in RuntimeException.
        String stmtText = repository.getStatement(context, name);
        if (stmtText == null) {
            throw new IllegalArgumentException(name);
        }
        TagHandler th = createTagHandler(parameters);
        try {
            String stmt = StatementParser.parse(stmtText, th);
            // The untrimmed parsed text is prepared; only the stored source text is trimmed.
            PreparedStatement ps = c.prepareStatement(stmt);
            // Read only after parsing, once rendering has run.
            List values = th.getParameters();
            return new SQLStatement(stmt.trim(), ps, values);
        } catch (ParseException ex) {
            throw new RuntimeException("Failed to parse statement: " +
                                               ex.getMessage(), ex);
        }
    }

    /**
     * One tag handler is shared by all texts of the script, which are parsed and prepared in
     * order.
     */
    @Override
    public List<SlimStatement> createScript(Connection c, String name,
                                         Map parameters) throws
            SQLException {
        String[] stmtTexts = repository.getScript(context, name);
        // A missing script throws IllegalArgumentException carrying the name.
        if (stmtTexts == null) {
            throw new IllegalArgumentException(name);
        }
        TagHandler th = createTagHandler(parameters);
        try {
            List<SlimStatement> stmts = new ArrayList<SlimStatement>(stmtTexts.length);
            // Set only after every text has been prepared; if parsing or preparing throws, the
            // finally block closes the statements already created, and the exception still
            // propagates.
            boolean complete = false;
            try {
                for (String stmtText : stmtTexts) {
                    String stmt = StatementParser.parse(stmtText, th);
                    PreparedStatement ps = c.prepareStatement(stmt);
                    List values = th.getParameters();
                    stmts.add(new SQLStatement(stmt.trim(), ps, values));
                }
                complete = true;
                // The finally block still runs here but skips closing, because complete is already
                // true.
                return stmts;
            } finally {
                if (!complete) {
                    for (SlimStatement created : stmts) {
                        created.close();
                    }
                }
            }
        } catch (ParseException ex) {
            throw new RuntimeException("Failed to parse statement: " +
                                               ex.getMessage(), ex);
        }
    }

    /**
     * The caller owns the returned result and releases it through SQLResult.close.
     */
    @Override
    public SlimResult executeQuery(SlimStatement statement) throws
            SQLException {
        if (logger.isDebugEnabled()) {
            logger.debug("Executing query " + statement);
        }
        // Clears only the recorded sets; values already bound to the PreparedStatement stay.
        statement.clearParameters();
        return new SQLResult(statement.getStatement().executeQuery());
    }

    @Override
    public SlimUpdateResult executeUpdate(SlimStatement statement) throws
            SQLException {
        // In batch mode the currently bound values are queued as the last batch entry before
        // executing.
        if (statement.isBatch()) {
            // E.g. the initial set, then addBatch(m1), then addBatch(m2) leaves the m2 values
            // pending; this call queues them, so three entries run: initial, m1, m2.
            statement.getStatement().addBatch();
            if (logger.isDebugEnabled()) {
                logger.debug("Executing batch " + statement);
            }
            statement.clearParameters();
            return new SQLUpdateResult(statement.getStatement().executeBatch());
        }
        if (logger.isDebugEnabled()) {
            logger.debug("Executing update " + statement);
        }
        statement.clearParameters();
        // Not in batch mode, so only the values currently bound are executed once.
        return new SQLUpdateResult(statement.getStatement().executeUpdate());
    }


    /**
     * Inner class: it uses the enclosing context, repository and renderer whenever it rebuilds
     * values.
     */
    public class SQLStatement implements SlimStatement {
        PreparedStatement stmt;
        String stmtText;
        /**
         * Fixed at construction, so every later value set has the same size and order as the
         * placeholders.
         */
        List parameterNames;
        /**
         * Set by the first addBatch and never reset, so executeUpdate takes the batch path from
         * then on.
         */
        boolean batch;
        /**
         * Sets recorded for toString and getBatchSize; emptied by each execution.
         */
        List parameterSets = new LinkedList();

        /**
         * Keeps parameter names in placeholder order so that later sets are looked up by name in
         * the same order. The initial values are bound at once, and recorded only if one is not a
         * placeholder.
         */
        private SQLStatement(String source, PreparedStatement stmt,
                             List<Parameter> values) throws
                SQLException {
            this.stmt = stmt;
            this.stmtText = source;
            boolean nonPlaceholder = false;
            List l = new ArrayList(values.size());
            for (Parameter p : values) {
                // E.g. if every value is a placeholder, the initial set is not recorded and
                // getBatchSize returns 0.
                nonPlaceholder |= !(p instanceof PlaceholderParameter);
                l.add(p.getName());
            }
            if (nonPlaceholder) {
                parameterSets.add(values);
            }
            parameterNames = l;
            // Calls the outer binder, because this class's own setParameters takes a Map.
            SlimDAOImpl.this.setParameters(stmt, values);
        }

        @Override
        public PreparedStatement getStatement() {
            return stmt;
        }

        @Override
        public String getStatementSource() {
            return stmtText;
        }

        @Override
        public List getParameterNames() {
            return parameterNames;
        }

        /**
         * The bound values are queued before the new ones are bound, so each call queues the
         * previous set and the new one is still pending.
         */
        @Override
        public void addBatch(Map params) throws
                SQLException {
            batch = true;
            stmt.addBatch();
            List values = new ArrayList();
            TagHandlerImpl th = new TagHandlerImpl(context,
                    repository,
                    params,
                    renderer);
            Iterator it = parameterNames.iterator();
            while (it.hasNext()) {
                String pname = (String) it.next();
                Parameter p = th.getParameter(pname);
                // As in setParameters, a name absent from params is bound as a null
                // ParameterValue.
                values.add((p != null) ? p : new ParameterValue(pname, null));
            }
            SlimDAOImpl.this.setParameters(stmt, values);
            parameterSets.add(values);
        }

        @Override
        public boolean isBatch() {
            return batch;
        }

        @Override
        public String toString() {
            // Shown in debug logs; each recorded set prints through its parameters' toString, e.g.
            // quoted CHAR and VARCHAR values.
            return stmtText + " <- " + parameterSets;
        }

        /**
         * Never throws: a failure is logged and false is returned, which lets createScript close a
         * partial script without a new exception.
         */
        @Override
        public boolean close() {
            try {
                stmt.close();
                return true;
            } catch (SQLException sqlex) {
                logger.warn("Closing of statement " + getStatementSource() +
                                    " failed: " + sqlex.getMessage());
            }
            return false;
        }

        /**
         * Names missing from params are bound as a null ParameterValue, keeping every position
         * filled.
         */
        @Override
        public void setParameters(Map params) throws SQLException {
            List values = new ArrayList();
            TagHandlerImpl th = new TagHandlerImpl(context,
                    repository,
                    params,
                    renderer);
            Iterator it = parameterNames.iterator();
            while (it.hasNext()) {
                String pname = (String) it.next();
                Parameter p;
                if ((p = th.getParameter(pname)) != null) {
                    values.add(p);
                } else {
                    values.add(new ParameterValue(pname, null));
                }
            }
            if (logger.isDebugEnabled()) {
                logger.debug("Setting parameters " + values);
            }
            SlimDAOImpl.this.setParameters(stmt, values);
            parameterSets.add(values);
        }

        @Override
        public int getBatchSize() {
            // Counts recorded sets, including the initial one; executing clears them.
            return parameterSets.size();
        }

        @Override
        public void clearParameters() {
            // PreparedStatement.clearParameters is not called, so the bound values remain in
            // place.
            parameterSets.clear();
        }
    }

    /**
     * JDBC indices are the 1-based positions in values; placeholder parameters are skipped but
     * still use their position.
     */
    private void setParameters(PreparedStatement stmt, List values) throws
            SQLException {
        // The list index i maps to the JDBC index i + 1.
        for (int i = 0; i < values.size(); i++) {
            Parameter p = (Parameter) values.get(i);
            if (p instanceof PlaceholderParameter) {
                continue;
            }
            Object value = p.getRendererValue();
            // E.g. a value 5 of type 0 at position 0 becomes setObject(1, 5).
            if ((value != null) && (0 == p.getType())) {
                // An untyped non-null value is left to the driver's own type mapping.
                stmt.setObject(i + 1, value);
            } else if (value instanceof InputStream) {
                // Streams with type 0 never reach this branch, because a non-null value of type 0
                // is taken by the first case.
                if (java.sql.Types.CLOB == p.getType()) {
                    // Scale is used as the stream length.
                    stmt.setAsciiStream(i + 1, (InputStream) value, p.getScale());
                } else if (java.sql.Types.BLOB == p.getType()) {
                    // The scale again serves as the stream length.
                    stmt.setBinaryStream(i + 1, (InputStream) value, p.getScale());
                } else {
                    // A stream of any other SQL type is passed to setObject with that type and
                    // scale.
                    stmt.setObject(i + 1, value, p.getType(), p.getScale());
                }
            } else {
                // Typed values and nulls are bound with their SQL type and scale.
                stmt.setObject(i + 1, value, p.getType(), p.getScale());
            }
        }
    }

    /**
     * Builds a name-to-parameter map and delegates to the Map-based createStatement.
     */
    @Override
    public SlimStatement createStatement(Connection c,
                                         String statementName,
                                         Parameter[] parameters) throws
            SQLException {
        Map params;
        if (parameters != null) {
            // For equal names the later parameter replaces the earlier one.
            params = new HashMap(parameters.length + 1);
            for (int i = 0; i < parameters.length; i++) {
                params.put(parameters[i].getName(), parameters[i]);
            }
        } else {
            // A null array gives an empty map, so the statement is parsed with no parameters.
            params = new HashMap(1);
        }
        return createStatement(c, statementName, params);
    }

    /**
     * Same as passing an empty map.
     */
    @Override
    public SlimStatement createStatement(Connection c, String statementName) throws
            SQLException {
        return createStatement(c, statementName, new HashMap(2));
    }

    /**
     * Unlike executeUpdate, no addBatch is done first, so the values bound last stay pending; e.g.
     * the initial set, then addBatch(m1), runs only the initial entry.
     */
    @Override
    public SlimUpdateResult executeBatch(SlimStatement statement) throws
            SQLException {
        if (logger.isDebugEnabled()) {
            logger.debug("Executing batch " + statement);
        }
        // The result is built before the recorded sets are cleared.
        SlimUpdateResult result = new SQLUpdateResult(statement.getStatement().executeBatch());
        statement.clearParameters();
        return result;
    }

    /**
     * Also changes the context used by SQLStatement re-binds that are already in existence.
     */
    @Override
    public void setContext(String context) {
        this.context = context;
    }

    /**
     * Holds either a single count or batch counts, depending on which constructor built it.
     */
    public class SQLUpdateResult implements SlimUpdateResult {
        private int updateCount;
        private int[] batchUpdateCount;

        /**
         * Single update; batchUpdateCounts() then returns null.
         */
        private SQLUpdateResult(int updateCount) {
            this.updateCount = updateCount;
        }

        /**
         * Batch update; updateCount() then returns 0.
         */
        private SQLUpdateResult(int[] updateCounters) {
            this.batchUpdateCount = updateCounters;
        }

        /* (non-Javadoc)
        * @see com.taldatec.slimdao.SlimUpdateResult#updateCount()
        */
        @Override
        public int updateCount() {
            return updateCount;
        }

        /* (non-Javadoc)
       * @see com.taldatec.slimdao.SlimUpdateResult#batchUpdateCounts()
       */
        @Override
        public int[] batchUpdateCounts() {
            return batchUpdateCount;
        }
    }

    public class SQLResult implements SlimResult {
        private ResultSet result;

        private SQLResult(ResultSet result) {
            this.result = result;
        }

        /* (non-Javadoc)
      * @see com.taldatec.slimdao.SlimResult#getResultSet()
      */
        @Override
        public ResultSet getResultSet() {
            return result;
        }

        /* (non-Javadoc)
      * @see com.taldatec.slimdao.SlimResult#close()
      */
        @Override
        public boolean close() {
            // On failure the warning is logged and false is returned instead of throwing.
            try {
                result.close();
                return true;
            } catch (SQLException ex) {
                logger.warn("Failed to close ResultSet: " + ex.getMessage());
            }
            return false;
        }

    }

}
