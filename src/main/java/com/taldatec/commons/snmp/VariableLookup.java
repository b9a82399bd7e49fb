package com.taldatec.commons.snmp;

import com.taldatec.snmp.GenTarget;

import java.awt.BorderLayout;
import java.util.List;
import java.util.function.BiFunction;

import javax.swing.DefaultListModel;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.ListSelectionModel;

import org.snmp4j.Snmp;
import org.snmp4j.smi.OID;
import org.snmp4j.smi.VariableBinding;
import org.snmp4j.util.DefaultPDUFactory;
import org.snmp4j.util.TableEvent;
import org.snmp4j.util.TableUtils;

/**
 * Reads columns of a table from the target's agent and offers the values, mapped from each row
 * (its index and the row's bindings), to choose one from a list.
 *
 * @param <T> the type of the values offered.
 */
public class VariableLookup<T> {

  private JPanel panel = new JPanel(new BorderLayout());
  private DefaultListModel<T> model = new DefaultListModel<>();
  private JList<T> list = new JList<>(model);

  /**
   * Reads the rows at once (up to <code>maxRows</code>); rows mapped to null are left out.
   */
  public VariableLookup(Snmp snmp, GenTarget target, OID[] columns,
                        BiFunction<OID, VariableBinding[], T> mapper, int maxRows) {
    list.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
    TableUtils tableUtils = new TableUtils(snmp, new DefaultPDUFactory() {
      {
        setContextName(target.getContext());
        setContextEngineID(target.getContextEngineID());
      }
    });
    String status = null;
    List<TableEvent> rows = tableUtils.getTable(target.getTarget(snmp), columns, null, null);
    for (TableEvent row : rows) {
      if (row.isError()) {
        status = "Error: " + row.getErrorMessage();
        break;
      }
      if (model.size() >= maxRows) {
        break;
      }
      T value = mapper.apply(row.getIndex(), row.getColumns());
      if (value != null) {
        model.addElement(value);
      }
    }
    panel.add(new JScrollPane(list), BorderLayout.CENTER);
    panel.add(new JLabel((status != null) ? status : model.size() + " values found"),
              BorderLayout.SOUTH);
  }

  public JPanel getPanel() {
    return panel;
  }

  /**
   * Returns the value chosen, or null.
   */
  public T getSelectedItem() {
    return list.getSelectedValue();
  }
}
