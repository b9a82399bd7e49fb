/*
 * Panel pairing a label with an ObjectIDField in a two-column grid bag layout. setRepository
 * passes through to the field so names can be resolved. setObjectID writes the OID's string form,
 * and getObjectID casts the field's value back to ObjectID, which can be null.
 */
package com.taldatec.explorer.editors;

import com.taldatec.mib.MIBRepository;
import com.taldatec.mib.ObjectID;

import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;

import javax.swing.JLabel;
import javax.swing.JPanel;

public class ObjectIDPanel
    extends JPanel {
  private JLabel label = new JLabel();
  private ObjectIDField idField = new ObjectIDField();
  private GridBagLayout layout = new GridBagLayout();

  public ObjectIDPanel() {
    try {
      // Layout set-up exceptions are printed and swallowed, so the panel is still constructed even
      // if set-up failed part way.
      jbInit();
    }
    catch (Exception ex) {
      ex.printStackTrace();
    }
  }

  private void jbInit() throws Exception {
    label.setText("Object ID:");
    this.setLayout(layout);
    this.setPreferredSize(new Dimension(97, 50));
    // The label column has zero weight and does not stretch; the last constructor argument, 283,
    // is the internal vertical padding (ipady).
    this.add(label, new GridBagConstraints(0, 0, 1, 1, 0.0, 0.0
                                           , GridBagConstraints.WEST,
                                           GridBagConstraints.NONE,
                                           new Insets(10, 10, 10, 10), 0,
                                           283));
    // The field takes all horizontal weight (1.0) and fills horizontally, so it alone grows as the
    // panel widens.
    this.add(idField, new GridBagConstraints(1, 0, 1, 1, 1.0, 0.0
                                             , GridBagConstraints.CENTER,
                                             GridBagConstraints.HORIZONTAL,
                                             new Insets(10, 10, 10, 10), 0, 0));
  }

  public void setRepository(MIBRepository rep) {
    idField.setRepository(rep);
  }

  public void setObjectID(ObjectID oid) {
    idField.setValue(oid.toString());
  }

  public ObjectID getObjectID() {
    return (ObjectID)idField.getValue();
  }

}
