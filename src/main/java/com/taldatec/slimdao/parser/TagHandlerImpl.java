/*
 * Rewrites statement tags into SQL text. Named statements are looked up in a repository under one
 * fixed context, conditions are evaluated against the parameter map, and parameter values are
 * rendered through a ParameterRenderer. Every value and insert call hands the renderer the same
 * values list, which getParameters and getParameterNames later expose. A resolver is optional; it
 * must be set before parsing for names missing from the map to resolve.
 */
package com.taldatec.slimdao.parser;

import com.taldatec.slimdao.Parameter;
import com.taldatec.slimdao.ParameterRenderer;
import com.taldatec.slimdao.ParameterValue;
import com.taldatec.slimdao.StatementRepository;

import java.sql.Types;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.snmp4j.log.LogAdapter;
import org.snmp4j.log.LogFactory;

public class TagHandlerImpl implements TagHandler {

    private static final LogAdapter logger = LogFactory.getLogger(TagHandlerImpl.class.getName());

    private StatementRepository stmtRepo;
    /**
     * Script name passed as the first argument to every repository lookup.
     */
    private String context;
    /**
     * Maps names to raw values or Parameter objects; value and insert skip lookups when it is
     * null.
     */
    private Map parameters;
    private ParameterRenderer renderer;
    /**
     * List handed to the renderer on each value and insert call and returned as is by
     * getParameters.
     */
    private List values = new ArrayList();

    /**
     * Fallback consulted only for names absent from, or mapped to null in, parameters.
     */
    private ParameterResolver resolver;

    public TagHandlerImpl(String context, StatementRepository stmtRepo,
                          Map parameters, ParameterRenderer renderer) {
        this.stmtRepo = stmtRepo;
        this.context = context;
        this.parameters = parameters;
        this.renderer = renderer;
    }

    public void setParameterResolver(ParameterResolver resolver) {
        this.resolver = resolver;
    }

    /**
     * A false condition yields empty text, so the tag drops out of the statement.
     */
    @Override
    public String cond(String statement, String condition, String parameter, List optionalParameters) {
        if (evaluateCondition(condition, parameter, optionalParameters)) {
            return use(statement);
        }
        return "";
    }

    /**
     * Lists are flattened, so a parameter holding a 3-element list counts as 3 entries and a plain
     * value counts as 1. Only the count is used; entry values are never read. For "s" with 3
     * entries the loop asks for "s-1", "s-2" and "s-3", falling back to "s" for any that is
     * missing.
     */
    public String foreach(String statement, List<String> parameters) {
        ArrayList exploded = new ArrayList();
        for (String p : parameters) {
            Parameter param = getParameter(p);
            if (param.getValue() instanceof List) {
                exploded.addAll((List) param.getValue());
            } else {
                exploded.add(p);
            }
        }
        StringBuffer buf = new StringBuffer();
        int i = 1;
        int n = exploded.size();
        for (Iterator it = exploded.iterator(); it.hasNext(); i++) {
            it.next();
            String stmt = stmtRepo.getStatement(context, statement+"-"+i);
            if (stmt == null) {
                stmt = stmtRepo.getStatement(context, statement);
            }
            // On the last entry the "-N" statement is appended, but only when a body was found for
            // it.
            if (i == n) {
                String last = stmtRepo.getStatement(context, statement+"-N");
                if (stmt != null && last != null) {
                    stmt += last;
                }
            }
            // A missing statement is logged and skipped so the other iterations still render.
            if (stmt == null) {
                logger.warn("Statement '"+statement+"' not found in context '"+context+"'");
            } else {
                buf.append(stmt);
            }
        }
        return buf.toString();
    }

    /**
     * One of the two statements is always inserted; a missing one gives empty text via use.
     */
    public String ifelse(String statementTrue, String statementFalse, String condition, String parameter, List optionalParameters) {
        if (evaluateCondition(condition, parameter, optionalParameters)) {
            return use(statementTrue);
        }
        return use(statementFalse);
    }

    /**
     * exists and not-null need every named parameter to pass, while is-null and not-exists pass if
     * any one does; these four read the raw map and match case-insensitively. The operators match
     * exactly, go through getParameter so literals work, and compare the first parameter against
     * each optional one.
     */
    private boolean evaluateCondition(String condition, String parameter, List optionalParameters) {
        if ("exists".equalsIgnoreCase(condition)) {
            boolean exists = parameters.containsKey(parameter);
            for (Iterator it = optionalParameters.iterator(); it.hasNext(); ) {
                exists &= parameters.containsKey(it.next());
            }
            return exists;
        } else if ("not-null".equalsIgnoreCase(condition)) {
            Object o = parameters.get(parameter);
            // A plain non-null map value counts as non-null; a ParameterValue counts only when its
            // wrapped value is non-null.
            boolean exists = (o != null) && (!(o instanceof ParameterValue) || (((ParameterValue) o).getValue() != null));
            for (Iterator it = optionalParameters.iterator(); it.hasNext(); ) {
                o = parameters.get(it.next());
                exists &= ((o != null) && (!(o instanceof ParameterValue) || (((ParameterValue) o).getValue() != null)));
            }
            return exists;
        } else if ("is-null".equalsIgnoreCase(condition)) {
            Object o = parameters.get(parameter);
            // && binds tighter than ||, so this reads as missing, or a ParameterValue wrapping
            // null.
            boolean exists = (o == null) || (o instanceof ParameterValue) && (((ParameterValue) o).getValue() == null);
            for (Iterator it = optionalParameters.iterator(); it.hasNext(); ) {
                o = parameters.get(it.next());
                exists |= ((o == null) || (o instanceof ParameterValue) && (((ParameterValue) o).getValue() == null));
            }
            return exists;
        } else if ("not-exists".equalsIgnoreCase(condition)) {
            boolean exists = !parameters.containsKey(parameter);
            for (Iterator it = optionalParameters.iterator(); it.hasNext(); ) {
                exists |= !parameters.containsKey(it.next());
            }
            return exists;
        } else if ("=".equals(condition)) {
            // With no optional parameters every operator returns true. For "<" with a=3 and
            // optional b=5, c=4, both checks pass and the result is true; c=2 makes it false.
            Parameter value = getParameter(parameter);
            for (Iterator it = optionalParameters.iterator(); it.hasNext(); ) {
                String pname = (String) it.next();
                Parameter p = getParameter(pname);
                if (!value.getValue().equals(p.getValue())) {
                    return false;
                }
            }
            return true;
        } else if ("!=".equals(condition)) {
            Parameter value = getParameter(parameter);
            for (Iterator it = optionalParameters.iterator(); it.hasNext(); ) {
                String pname = (String) it.next();
                Parameter p = getParameter(pname);
                if (value.getValue().equals(p.getValue())) {
                    return false;
                }
            }
            return true;
        } else if ("<".equals(condition)) {
            Parameter value = getParameter(parameter);
            for (Iterator it = optionalParameters.iterator(); it.hasNext(); ) {
                String pname = (String) it.next();
                Parameter p = getParameter(pname);
                // Both values must be mutually comparable types; numeric literals become Long
                // without a dot and Double with one.
                if (((Comparable) value.getValue()).compareTo(p.getValue()) >= 0) {
                    return false;
                }
            }
            return true;
        } else if (">".equals(condition)) {
            Parameter value = getParameter(parameter);
            for (Iterator it = optionalParameters.iterator(); it.hasNext(); ) {
                String pname = (String) it.next();
                Parameter p = getParameter(pname);
                if (((Comparable) value.getValue()).compareTo(p.getValue()) <= 0) {
                    return false;
                }
            }
            return true;
        } else if (">=".equals(condition)) {
            Parameter value = getParameter(parameter);
            for (Iterator it = optionalParameters.iterator(); it.hasNext(); ) {
                String pname = (String) it.next();
                Parameter p = getParameter(pname);
                if (((Comparable) value.getValue()).compareTo(p.getValue()) < 0) {
                    return false;
                }
            }
            return true;
        } else if ("<=".equals(condition)) {
            Parameter value = getParameter(parameter);
            for (Iterator it = optionalParameters.iterator(); it.hasNext(); ) {
                String pname = (String) it.next();
                Parameter p = getParameter(pname);
                if (((Comparable) value.getValue()).compareTo(p.getValue()) > 0) {
                    return false;
                }
            }
            return true;
        }
        // Any other condition name aborts the rewrite with this exception.
        throw new IllegalArgumentException("Unsupported condition function '" + condition + "'");
    }

    /**
     * Converts a parameter name or constant into a {@link Parameter} instance.
     * @param nameOrConstant
     *    a parameter name, a date constant <code>&lt;yyyy-MM-dd HH:mm:ss.SSS&gt;</code>, a string constant surrounded by
     *    single quotes, or a numerical constant.
     * @return
     *    the parameter instance or <code>null</code> if the supplied string is a name and the parameter with that name does not exist.
     */
    public Parameter getParameter(String nameOrConstant) {
        Parameter p = null;
        // The name is the whole literal and the value is the text between the first character and
        // the last quote, so 'abc' yields abc.
        if (nameOrConstant.startsWith("'")) {
            // String literal
            p = new ParameterValue(nameOrConstant, nameOrConstant.substring(1, nameOrConstant.lastIndexOf("'")), Types.VARCHAR);
        }
        else if (nameOrConstant.startsWith("<")) {
            // The pattern includes the angle brackets, so the whole token, brackets and all, is
            // matched against it.
            SimpleDateFormat sdf = new SimpleDateFormat("<yyyy-MM-dd HH:mm:ss.SSS>");
            try {
                Date time = sdf.parse(nameOrConstant);
                p = new ParameterValue(nameOrConstant, time, Types.TIMESTAMP);
            } catch (java.text.ParseException ex) {
                throw new RuntimeException("Invalid date constant '"+nameOrConstant+"': "+ex.getMessage(), ex);
            }
        }
        else if (nameOrConstant.charAt(0) == '-' ||
                Character.isDigit(nameOrConstant.charAt(0))) {
            // Numeric literal
            if (nameOrConstant.indexOf('.') > 0) {
                // A dot after the first character selects Double, so "-1.5" gives -1.5 while "42"
                // gives Long 42.
                p = new ParameterValue(nameOrConstant, new Double(nameOrConstant), Types.DOUBLE);
            }
            else {
                p = new ParameterValue(nameOrConstant, new Long(nameOrConstant), Types.BIGINT);
            }
        }
        else {
            // Non-Parameter map values are wrapped under their name; when the value is missing and
            // no resolver is set, the result is null.
            Object o = parameters.get(nameOrConstant);
            if (o == null) {
                if (resolver != null) {
                    p = resolver.resolve(nameOrConstant);
                }
            }
            else if (!(o instanceof Parameter)) {
                p = new ParameterValue(nameOrConstant, o);
            } else {
                p = (Parameter) o;
            }
        }
        return p;
    }

    /**
     * Renders with the second flag true, unlike value; an unknown parameter yields empty text.
     */
    public String insert(String parameter) {
        Parameter value = null;
        if (parameters != null) {
            value = getParameter(parameter);
        }
        if (value != null) {
            return renderer.render(value, true, values);
        }
        return "";
    }

    /**
     * A missing statement is logged and replaced by empty text rather than failing the rewrite.
     */
    public String use(String statement) {
        String stmt = stmtRepo.getStatement(context, statement);
        if (stmt == null) {
            logger.warn("Statement '"+statement+"' not found in context '"+context+"'");
            return "";
        }
        return stmt;
    }

    /**
     * An unknown parameter falls back to a lone "?", the JDBC placeholder, instead of the empty
     * text insert returns.
     */
    public String value(String parameter) {
        Parameter value = null;
        if (parameters != null) {
            value = getParameter(parameter);
        }
        if (value != null) {
            return renderer.render(value, false, values);
        } else {
            return "?";
        }
    }

    /**
     * Names come in the same order as values; each entry must be a Parameter for the cast to
     * succeed.
     */
    public List getParameterNames() {
        List l = new ArrayList(values.size());
        for (Iterator it = values.iterator(); it.hasNext(); ) {
            l.add(((Parameter) it.next()).getName());
        }
        return l;
    }

    /**
     * Returns the field itself, the same list the renderer was given, not a copy.
     */
    public List getParameters() {
        return values;
    }
}
