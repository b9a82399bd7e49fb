/*
 * Loads statement templates from an inline XML document into a SlimDAOImpl whose resolver supplies
 * SCHEMA and turns any other missing name into a placeholder. Each test calls createStatement with
 * a recording Connection built from dynamic proxies, so the expanded SQL and the bound values can
 * be checked without a database.
 */
package com.taldatec.slimdao.parser;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.taldatec.slimdao.Parameter;
import com.taldatec.slimdao.ParameterValue;
import com.taldatec.slimdao.SlimDAOImpl;
import com.taldatec.slimdao.SlimStatement;
import com.taldatec.slimdao.sql.PlaceholderParameter;
import com.taldatec.slimdao.sql.SQLParameterRenderer;
import com.taldatec.slimdao.xml.StatementCacheXML;

import java.io.ByteArrayInputStream;
import java.lang.reflect.Proxy;
import java.nio.charset.StandardCharsets;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.Test;

/**
 * Statement templates expanded by the DAO as the monitor's database export uses it: templates
 * from an XML statement file, SCHEMA inserted as text, everything else bound as parameters.
 */
public class StatementParserTest {

  private static final String STATEMENTS =
      "<statements><context name=\".\">" +
      "<statement name=\"select.values\">SELECT value FROM @insert[SCHEMA].monitor_value " +
      "WHERE dataset_id = @value[DATASET_ID] @IF[by.row, exists, ROW_ID]" +
      "@ifelse[by.name, no.name, =, NAME, 'eth0, eth1']</statement>" +
      "<statement name=\"by.row\">AND row_id = @value[ROW_ID] </statement>" +
      "<statement name=\"by.name\">AND name = @value[NAME]</statement>" +
      "<statement name=\"no.name\">AND name IS NULL</statement>" +
      "<statement name=\"broken\">SELECT @value[ROW_ID</statement>" +
      "</context></statements>";

  /**
   * Filled by the proxies: the SQL of each prepareStatement call and "index=value" for each setter
   * call.
   */
  private final List<String> prepared = new ArrayList<String>();
  private final List<String> bound = new ArrayList<String>();

  private SlimDAOImpl createDAO() {
    StatementCacheXML statements = new StatementCacheXML(
        new ByteArrayInputStream(STATEMENTS.getBytes(StandardCharsets.UTF_8)));
    // resolves names missing from the parameters as the monitor's DB export does
    return new SlimDAOImpl(statements, "mysql", new SQLParameterRenderer(),
                           new ParameterResolver() {
      // SCHEMA becomes the text "mon"; any other key becomes a placeholder, which still prints ?
      // but binds no value.
      public Parameter resolve(String key) {
        if ("SCHEMA".equals(key)) {
          return new ParameterValue("SCHEMA", "mon");
        }
        return new PlaceholderParameter(key);
      }
    });
  }

  /** A connection that records the SQL prepared and the values bound to it. */
  private Connection connection() {
    // Each set* call records its first two arguments, the parameter index and the value; every
    // method returns null.
    final PreparedStatement ps = (PreparedStatement) Proxy.newProxyInstance(
        getClass().getClassLoader(), new Class[] { PreparedStatement.class },
        (proxy, method, args) -> {
          if (method.getName().startsWith("set")) {
            bound.add(args[0] + "=" + args[1]);
          }
          return null;
        });
    return (Connection) Proxy.newProxyInstance(
        getClass().getClassLoader(), new Class[] { Connection.class },
        (proxy, method, args) -> {
          // prepareStatement records the SQL and returns the recording statement; other Connection
          // methods return null.
          if (method.getName().equals("prepareStatement")) {
            prepared.add((String) args[0]);
            return ps;
          }
          return null;
        });
  }

  @Test
  public void templateIsExpandedWithValuesBoundAsParameters() throws Exception {
    Map<String, Object> params = new HashMap<String, Object>();
    params.put("DATASET_ID", 42L);
    params.put("ROW_ID", 7);
    params.put("NAME", "eth0, eth1");
    SlimStatement s = createDAO().createStatement(connection(), "select.values", params);
    // Trace: SCHEMA is inserted as mon; DATASET_ID, ROW_ID and NAME each become ? and are bound 1
    // to 3 in order of appearance; ROW_ID exists, so by.row is added, and NAME equals the literal,
    // so by.name is chosen.
    assertEquals("SELECT value FROM mon.monitor_value WHERE dataset_id = ? " +
                 "AND row_id = ? AND name = ?", prepared.get(0));
    assertEquals("[1=42, 2=7, 3=eth0, eth1]", bound.toString());
    assertEquals("[DATASET_ID, ROW_ID, NAME]", s.getParameterNames().toString());
  }

  @Test
  public void missingParametersChooseTheOtherBranchesAndStayPlaceholders() throws Exception {
    Map<String, Object> params = new HashMap<String, Object>();
    params.put("NAME", "lo");
    createDAO().createStatement(connection(), "select.values", params);
    // ROW_ID is absent, so by.row is dropped; NAME "lo" differs from the literal, so no.name is
    // used; DATASET_ID resolves to a placeholder that prints ?.
    assertEquals("SELECT value FROM mon.monitor_value WHERE dataset_id = ? AND name IS NULL",
                 prepared.get(0));
    // DATASET_ID is bound later, when the statement is executed
    assertEquals("[]", bound.toString());
  }

  @Test
  public void unclosedTagFailsTheStatement() throws Exception {
    try {
      // The unclosed @value[ comes out as a RuntimeException wrapping a ParseException whose
      // message names the expected "]", and nothing is prepared.
      createDAO().createStatement(connection(), "broken", new HashMap());
      fail();
    }
    catch (RuntimeException ex) {
      assertTrue(ex.getCause() instanceof ParseException);
      assertTrue(ex.getMessage(), ex.getMessage().contains("\"]\""));
    }
    assertTrue(prepared.isEmpty());
  }
}
