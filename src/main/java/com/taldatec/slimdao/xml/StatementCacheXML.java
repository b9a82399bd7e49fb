package com.taldatec.slimdao.xml;

import com.taldatec.slimdao.StatementRepository;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.StringTokenizer;

import org.dom4j.DocumentException;
import org.dom4j.DocumentFactory;
import org.dom4j.dom.DOMDocument;
import org.dom4j.dom.DOMDocumentFactory;
import org.dom4j.dom.DOMElement;
import org.dom4j.io.SAXReader;
import org.snmp4j.log.LogAdapter;
import org.snmp4j.log.LogFactory;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

/**
 * The <code>StatementCacheXML</code> implements the <code>StatementRepository
 * </code> interface for a XML based SQL statement repository.
 */
public class StatementCacheXML implements StatementRepository {

    private static final LogAdapter logger =
        LogFactory.getLogger(StatementCacheXML.class.getName());
    
    /**
     * The <code>DEFAULT_CONTEXT</code> is the default context uses to retrieve
     * a statement or script from an XML.
     */
    public static final String DEFAULT_CONTEXT = ".";

    private String defaultContext = DEFAULT_CONTEXT;

    private DOMElement rootElement;
    
    /**
     * Both caches are filled lazily on first lookup and keyed as context + "." + name, e.g.
     * context "users" and name "find" give "users.find".
     */
    private Map<String,String> statements = new HashMap<String,String>();
    private Map<String, String[]> scripts = new HashMap<String, String[]>();

    /**
     * The document is parsed once. A parse failure is rethrown unchecked, so no instance exists
     * without a root element.
     */
    public StatementCacheXML(InputStream xmlConfig) {
        DOMDocument doc = null;
        try {
            doc = readDOMDocument(xmlConfig, new DOMDocumentFactory());
            rootElement = (DOMElement) doc.getRootElement();
            logger.info("Statement configuration loaded successfully");
        }
        catch (DocumentException ex) {
           throw new RuntimeException(ex);
        }
        catch (SAXException ex) {
            throw new RuntimeException(ex);
        }
    }

    /**
     * Retrieves the SQL statement by name from the specified context. If the
     * context is not configured or set to <code>defaultContext</code>
     * the <code>defaultContext</code> is searched. If still no SQL statement can
     * be found an empty string is returned.
     *
     * @param context
     *                the name of the context where the SQL statement is
     *                searched.
     * @param name
     *                the name of the SQL statement to return.
     * @return the SQL statement as a string.
     */
    public String getStatement(String context, String name) {
        String key = context+"."+name;
        String stmt = statements.get(key);
        if (stmt == null) {
            // A cached default-context entry is returned before the requested context's XML is
            // searched. It therefore takes precedence over an entry of the same name there that is
            // not yet cached.
            if (!defaultContext.equals(context)) {
                stmt = statements.get(defaultContext+"."+name);
                if (stmt != null) return stmt;
            }
            DOMElement ctx = getContext(context);
            if (ctx != null) {
                DOMElement e = selectElement(ctx, "statement", "name", name);
                if (e != null) {
                    stmt = e.getText();
                    // Only the key of the context where the statement was found is cached. A
                    // fallback hit is stored under the default-context key.
                    statements.put(key, stmt);
                    return stmt;
                }
                if (!defaultContext.equals(context)) {
                    // This recursion ends after one level, because the nested call has context
                    // equal to defaultContext.
                    return getStatement(defaultContext, name);
                }
                logger.error("SQL statement name="+name+" not found in context="+context);
                // A missing statement yields an empty string, not null; getScript returns null
                // instead.
                return "";
            }
            // a missing default context must not be searched again
            if (defaultContext.equals(context)) {
                logger.error("SQL statement name="+name+" not found in context="+context);
                return "";
            }
            return getStatement(defaultContext, name);
        }
        return stmt;
    }

    /**
     * Retrieves the SQL script (multiple statements) specified by <code>name</code>
     * from the context specified by <code>context</code>.
     * @param context
     *    the context from which the script is to be retrieved.
     * @param name
     *    an identifier to uniquely identify the script in the context.
     * @return the script found as a String array where each element represent a different
     * SQL statement to execute in this script.
     */
    public String[] getScript(String context, String name) {
      String key = context+"."+name;
      String[] stmts = scripts.get(key);
      if (stmts == null) {
        if (!defaultContext.equals(context)) {
          stmts = scripts.get(defaultContext+"."+name);
          if (stmts != null) {
            return stmts;
          }
        }
        DOMElement ctx = getContext(context);
        if (ctx != null) {
          DOMElement e = selectElement(ctx, "script", "name", name);
          if (e != null) {
            String script = e.getText();
            // A missing attribute can come back as an empty string, so both null and empty fall
            // back to ";".
            String separator = e.getAttribute("separator");
            if ((separator == null) || (separator.length()==0)) {
              separator = ";";
            }
            // The separator is a regular expression, so metacharacters such as "|" or "." must be
            // escaped in the attribute. Trimmed empty pieces are dropped, e.g. "a; ;b;" gives
            // ["a", "b"].
            stmts = script.split(separator);
            List cleanedStmts = new ArrayList();
            for (int i=0; i<stmts.length; i++) {
                String s = stmts[i].trim();
                if (s.length() > 0) {
                  cleanedStmts.add(s);
                }
            }
            stmts = (String[])cleanedStmts.toArray(new String[cleanedStmts.size()]);
            scripts.put(key, stmts);
            return stmts;
        }
        if (!defaultContext.equals(context)) {
          return getScript(defaultContext, name);
        }
        logger.error("SQL script name="+name+" not found in context="+context);
        // A missing script yields null, unlike getStatement.
        return null;
        }
        // a missing default context must not be searched again
        if (defaultContext.equals(context)) {
          logger.error("SQL script name="+name+" not found in context="+context);
          return null;
        }
        return getScript(defaultContext, name);
      }
      return stmts;
    }
    
    /**
     * Returns the context element with the specified <code>context</code>
     * attribute 'name'.
     *
     * @param context
     *            the name of the context.
     * @return the context element.
     */
    private DOMElement getContext(String context) {
        return selectElement(rootElement, "context", "name", context);
    }

    /**
     * Only direct children named elementName are searched, and the first match wins when names
     * repeat. attrValue must not be null.
     */
    private static DOMElement selectElement(DOMElement root, String elementName, String attrName, String attrValue) {
        for (Iterator it = root.elementIterator(elementName); it.hasNext();) {
            DOMElement e = (DOMElement) it.next();
            if (attrValue.equals(e.attributeValue(attrName))) {
                return e;
            }
        }
        return null;
    }

    private String trim(String s) {
        StringBuffer buf = new StringBuffer(s.length());
        StringTokenizer st = new StringTokenizer(s, "\n\r");
        while (st.hasMoreTokens()) {
            buf.append(st.nextToken().trim());
            if (st.hasMoreTokens())
                buf.append(' ');
        }
        return buf.toString();
    }

    private static DOMDocument readDOMDocument(InputStream xml,
            DocumentFactory factory) throws SAXException, DocumentException {
        // A non-validating reader with a DOMDocumentFactory builds DOMDocument and DOMElement
        // nodes, which the casts in the constructor and selectElement rely on.
        SAXReader builder = new SAXReader(factory, false);
        InputSource src = new InputSource(xml);
        builder.setFeature("http://xml.org/sax/features/validation", false);
        // do not resolve external entities or DTDs
        builder.setFeature("http://xml.org/sax/features/external-general-entities", false);
        builder.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
        builder.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
        return (DOMDocument)builder.read(src);
    }

    /**
     * Sets the default context to be used.
     *
     * @param defaultContext
     *            the default context to use.
     */
    public void setDefaultContext(String defaultContext) {
        this.defaultContext = defaultContext;
    }

    /**
     * Returns the default context.
     *
     * @return the default context.
     */
    public String getDefaultContext() {
        return defaultContext;
    }

}
