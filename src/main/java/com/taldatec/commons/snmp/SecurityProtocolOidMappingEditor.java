/*
 * Lays out one labelled text field per entry of the given name-to-OID map, in the map's order, and
 * rebuilds a map with the same names from the edited fields. toOID reads each field as a numeric
 * OID first. Failing that, it reads the field as an object name looked up in the MIB repository.
 */
package com.taldatec.commons.snmp;

import com.taldatec.mib.MIBRepository;
import com.taldatec.mib.ObjectID;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.util.LinkedHashMap;
import java.util.Map;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;

import org.snmp4j.smi.OID;

/**
 * Edits the OIDs under which non-standard security protocols are known, one field per protocol
 * name. An OID can be given as numbers or as an object name known to the MIB repository; an
 * empty or unknown entry maps to null.
 */
public class SecurityProtocolOidMappingEditor {

  private MIBRepository mibs;
  private JPanel panel = new JPanel(new GridBagLayout());
  /**
   * Insertion ordered, so the rows and the map from getMapping keep the order of the constructor's
   * mapping.
   */
  private Map<String, JTextField> fields = new LinkedHashMap<>();

  public SecurityProtocolOidMappingEditor(MIBRepository mibs, Map<String, OID> mapping) {
    this.mibs = mibs;
    panel.setBorder(BorderFactory.createTitledBorder("Security protocol OIDs"));
    Insets insets = new Insets(2, 4, 2, 4);
    int row = 0;
    for (Map.Entry<String, OID> entry : mapping.entrySet()) {
      JTextField field = new JTextField(
          (entry.getValue() == null) ? "" : entry.getValue().toDottedString(), 30);
      fields.put(entry.getKey(), field);
      panel.add(new JLabel(entry.getKey() + ":"), new GridBagConstraints(0, row, 1, 1, 0.0, 0.0,
          GridBagConstraints.WEST, GridBagConstraints.NONE, insets, 0, 0));
      panel.add(field, new GridBagConstraints(1, row++, 1, 1, 1.0, 0.0,
          GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, insets, 0, 0));
    }
  }

  public JPanel getPanel() {
    return panel;
  }

  public Map<String, OID> getMapping() {
    Map<String, OID> mapping = new LinkedHashMap<>();
    for (Map.Entry<String, JTextField> entry : fields.entrySet()) {
      mapping.put(entry.getKey(), toOID(entry.getValue().getText().trim()));
    }
    return mapping;
  }

  private OID toOID(String text) {
    if (text.length() == 0) {
      return null;
    }
    ObjectID oid = new ObjectID(text);
    // Only text that is not a valid numeric OID is looked up by name; without a repository, or
    // when the lookup does not resolve it, the result is null.
    if (!oid.isValid() && (mibs != null)) {
      oid = mibs.getObjectID(text);
    }
    return ((oid != null) && oid.isValid()) ? new OID(oid.toString()) : null;
  }
}
