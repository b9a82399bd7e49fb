package com.taldatec.slimdao.parser;

import java.util.List;

/**
 * The <code>TagHandler</code> interface defines all methods that need
 * to be implemented in order to process statement parameter tags, like
 * e.g. <code>{@code @use(stmt-name)}</code>.
 * Those methods are invoked by the stored statement parser (STMT)
 * to rewrite the corresponding tags in a DAO statement.
 */
public interface TagHandler {
    /**
     * Processes a <code>@use(stmt)</code> tag.
     *
     * @param statement
     *            the name of the statement to insert.
     *
     * @return the text to insert.
     */
    String use(String statement);

    /**
     * Processes a <code>@if(stmt, condition, param [, param2])</code> tag.
     *
     * @param statement
     *            the name of the statement to insert if the condition is true.
     * @param condition
     *            the condition to evaluate, for example &quot;exists&quot;.
     * @param param
     *            the name of the parameter to evaluate the condition for.
     */
    String cond(String statement, String condition, String param,
                List<String> optParams);

    /**
     * Processes a <code>@ifelse(stmt-true, stmt-false, condition, param
     * [, param2])</code> tag.
     *
     * @param statementTrue
     *            the name of the statement to insert if the condition is true.
     * @param statementFalse
     *            the name of the statement to insert if the condition is false.
     * @param condition
     *            the condition to evaluate, for example &quot;exists&quot;.
     * @param param
     *            the name of the parameter to evaluate the condition for.
     */
    String ifelse(String statementTrue, String statementFalse,
                 String condition, String param,
                 List<String> optParams);

    /**
     * Processes a <code>@foreach(stmt,param [, param2, param3, ...])</code>
     * tag.
     *
     * @param statement
     *    the name of the statement to insert.
     * @param params
     *    the parameter names that have the values.
     * @return
     *    the text to insert.
     */
    String foreach(String statement, List<String> params);

    /**
     * Processes a <code>@value(param)</code> tag. The handler should remember
     * that this parameter/value is used in the query.
     *
     * @param param
     *            the parameter name.
     *
     */
    String value(String param);

    /**
     * Processes a <code>@insert(param)</code> tag.
     *
     * @param param
     *            the parameter name.
     */
    String insert(String param);

    /**
     * Gets the names of all parameters passed through this handler to generate
     * a complete statement.
     *
     * @return a <tt>List&lt;String&gt;</tt> with the names of the parameters.
     */
    List getParameterNames();

    /**
     * Gets the parameters passed to this helper.
     * @return
     *    the parameters.
     */
    List getParameters();
}
