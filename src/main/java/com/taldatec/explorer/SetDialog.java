/*
 * Dialog that builds one SNMP variable binding (an OID plus a value) for a set request from a MIB
 * tree node. The constructor picks a ValueConverter from the node's user object. initEditor then
 * chooses the editor shown above the form and creates the value field: the index panel for object
 * types and their instances, an OID panel otherwise. jbInit lays out the editor and value field,
 * so it has to run after initEditor. onSet checks the index and the value and closes the dialog
 * with approved set. Callers then read isApproved and getVariableBinding. For nodes that are not
 * typed objects, the type combo stays enabled and each selection replaces the converter.
 */
package com.taldatec.explorer;

import com.taldatec.explorer.editors.ObjectIDPanel;
import com.taldatec.mib.IndexStruct;
import com.taldatec.mib.MIBObject;
import com.taldatec.mib.MIBObjectType;
import com.taldatec.mib.MIBRepository;
import com.taldatec.mib.MIBTextualConvention;
import com.taldatec.mib.ObjectID;
import com.taldatec.mib.ObjectIDFormatException;
import com.taldatec.smiparser.SMI;
import com.taldatec.snmp.ValueConverter;
import com.klg.jclass.field.JCFieldComponent;
import com.klg.jclass.field.JCTextField;
import com.objectspace.jgl.Pair;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.border.Border;
import javax.swing.border.EtchedBorder;
import javax.swing.border.TitledBorder;
import javax.swing.tree.DefaultMutableTreeNode;

import org.snmp4j.smi.OID;
import org.snmp4j.smi.Variable;
import org.snmp4j.smi.VariableBinding;

public class SetDialog extends JDialog implements ItemListener {
  private JPanel mainPanel = new JPanel();
  private BorderLayout mainLayout = new BorderLayout();
  private DefaultMutableTreeNode node;
  private JPanel southPanel = new JPanel();
  private BorderLayout southLayout = new BorderLayout();
  private JPanel separator = new JPanel();
  private Border separatorBorder;
  private JPanel buttonPanel = new JPanel();
  private JButton setButton = new JButton();
  private FlowLayout buttonLayout = new FlowLayout();
  private JButton cancelButton = new JButton();
  private JPanel centerPanel = new JPanel();
  private BorderLayout centerLayout = new BorderLayout();
  private IndexPanel indexPanel;
  private JPanel editorPanel = new JPanel();
  private ObjectIDPanel objectIdPanel;
  private Border etchedBorder;
  private TitledBorder indexBorder;
  private Border indexPanelBorder;
  private JPanel formPanel = new JPanel();
  private GridBagLayout formLayout = new GridBagLayout();
  private JLabel typeLabel = new JLabel();
  private JComboBox typeCombo = new JComboBox();
  private JLabel valueLabel = new JLabel();
  private JCFieldComponent valueField;
  private IndexStruct[] indexStructs;
  private MIBRepository repository;
  /**
   * Set only by initEditor when the node holds a MIBInstance whose class is an object type;
   * otherwise it stays null.
   */
  private MIBInstance instance = null;
  private ValueConverter valueConverter;
  /**
   * Becomes true only when onSet passes both checks; onCancel resets it, and closing the window
   * any other way leaves it false.
   */
  private boolean approved = false;
  /**
   * Object OID without its index. getVariableBinding appends the index OID to it when the index
   * panel has fields.
   */
  private String baseOid = "";
  /**
   * Fallback display hint for string syntaxes that have none of their own; it is also handed to
   * the index panel and the value editor.
   */
  private String octetDisplayHint;

  public SetDialog(DefaultMutableTreeNode node, MIBRepository rep,
                   JFrame frame, String title, boolean modal,
                   String octetDisplayHint) {
    super(frame, title, modal);
    this.octetDisplayHint = octetDisplayHint;
    indexPanel = new IndexPanel(octetDisplayHint);
    repository = rep;
    this.node = node;
    // The converter follows the node's user object. For other user objects initEditor takes it
    // from the type selected in the combo.
    if ((node != null) && (node.getUserObject() instanceof MIBObjectType)) {
      MIBObjectType objectType = (MIBObjectType)node.getUserObject();
      MIBTextualConvention effSyntax = rep.getEffectiveSyntax(objectType.getSyntax());
      String displayHint = effSyntax.getDisplayHint();
      // The syntax's own display hint takes precedence; the octet hint fills in only when that
      // hint is missing and SMI.isString accepts the base syntax.
      if ((displayHint == null) &&
          (octetDisplayHint != null)) {
        if (SMI.isString(effSyntax.getSyntax().getSyntax())) {
          displayHint = octetDisplayHint;
        }
      }
      valueConverter = new ValueConverter(objectType, effSyntax.getSyntax(),
                                          displayHint);
    }
    else if ((node != null) && (node.getUserObject() instanceof MIBInstance)) {
      valueConverter =
          ((MIBInstance) node.getUserObject()).getValueConverter();
    }
    // initEditor must come before jbInit, because jbInit places the editorPanel and valueField
    // that initEditor creates.
    initEditor();
    try {
      jbInit();
    }
    catch(Exception e) {
      e.printStackTrace();
    }
  }

  public SetDialog() {
    // With no node and no repository, initEditor takes its generic branch: an OID panel, an
    // enabled type combo and a plain text field.
    this(null, null, null, "", false, null);
  }

  /**
   * Fills the index panel only when the object's parent is a table row type. Otherwise the panel
   * keeps no index fields, and getVariableBinding uses baseOid alone. A null instanceOid leaves
   * the index fields without initial values.
   */
  private void updateIndexPanel(MIBObjectType objectType, ObjectID instanceOid) {
    MIBObject parent = repository.getParent(objectType);
    if (!(parent instanceof MIBObjectType)) {
      return;
    }
    MIBObjectType rowObtype = (MIBObjectType) parent;
    if ((rowObtype != null) && (rowObtype.isTable())) {
      indexStructs = rowObtype.getIndexPart().getIndexStruct(repository);
      ObjectID[] oid = null;
      if (instanceOid != null) {
        oid = repository.getIndexObjectIDs(instanceOid);
      }
      indexPanel.setIndexStruct(repository, IndexConverter.
                                getIndexValueConverter(
                                    repository, rowObtype),
                                indexStructs, oid);
    }
  }

  /**
   * Handles three cases by user object: an object type, where a new instance is entered with its
   * index; an instance of an object type, where the OID and current value are prefilled; and
   * anything else, where the OID and type are typed freely.
   */
  private void initEditor() {
    Object obj = null;
    if (node != null) {
      obj = node.getUserObject();
    }
    MIBObjectType objectType = null;
    if (obj instanceof MIBObjectType) {
      objectType = (MIBObjectType)obj;
      setTitle("Set "+objectType.getName());
      baseOid = objectType.getPrintableOid();
      if (objectType.isColumnarObject()) {
        updateIndexPanel(objectType, null);
      }
      else {
        // Scalars have the fixed instance suffix .0 and need no index, so an object at x is set at
        // x.0.
        baseOid += ".0";
        setTitle(getTitle() + ".0");
      }
      // The syntax is fixed by the object type, so the combo only shows it.
      typeCombo.setEnabled(false);
      editorPanel = indexPanel;
    }
    else if ((obj instanceof MIBInstance) &&
             (((MIBInstance)obj).getObjectClass() instanceof MIBObjectType)) {
      instance = (MIBInstance)obj;
      objectType = (MIBObjectType)instance.getObjectClass();
      setTitle("Set "+objectType.getName());
      try {
        // Splits the instance OID into object part and index suffix, and the suffix goes into the
        // title. Without index fields (a scalar) baseOid is the whole instance OID. On a format
        // error baseOid stays empty and the title has no suffix.
        Pair splittedIndex = repository.getSplittedObjectID(
            new ObjectID( ((MIBInstance)obj).getOid().toString()));
        baseOid = splittedIndex.first.toString();
        setTitle(getTitle() + "." + splittedIndex.second.toString());
        updateIndexPanel(objectType, new ObjectID( ((MIBInstance)obj).getOid().toString()));
        if (indexPanel.getIndexFieldCount() == 0) {
          baseOid = ((MIBInstance)obj).getOid().toString();
        }
      }
      catch (ObjectIDFormatException confe) {
      }
      typeCombo.setEnabled(false);
      editorPanel = indexPanel;
    }
    else {
      typeCombo.setEnabled(true);
      objectIdPanel = new ObjectIDPanel();
      objectIdPanel.setRepository(repository);
      // A plain MIBObject that is neither an object type nor an instance only prefills the OID
      // panel with its OID.
      if (obj instanceof MIBObject) {
        objectIdPanel.setObjectID(((MIBObject)obj).getOid());
      }
      editorPanel = objectIdPanel;
    }
    // Items are added in SMI_SYNTAX order, so a combo index doubles as an SMI syntax code for
    // getSMISyntax and the ValueConverter(int) constructor.
    for (int i=0; i<SMI.SMI_SYNTAX.length; i++) {
      typeCombo.addItem(SMI.SMI_SYNTAX[i]);
    }
    if ((objectType != null) && (valueConverter != null)) {
      int syntax = valueConverter.getSMISyntax();
      // A negative syntax code falls back to the first combo entry.
      typeCombo.setSelectedIndex((syntax >= 0) ? syntax : 0);
      // set default value
      Variable defaultValue = ValueConverter.getDefaultValue(repository,
          objectType, valueConverter.getEffectiveSyntax());
      Object o = null;
      if (defaultValue != null) {
        o = valueConverter.toNative(defaultValue);
        // An ObjectID default is handed to the editor as its string form.
        if (o instanceof ObjectID) {
          o = o.toString();
        }
      }
      valueField = MIBInstance.getEditor(repository, valueConverter,
                                         o, octetDisplayHint);
      // take display value from instance
      if (obj instanceof MIBInstance) {
        o = ((MIBInstance)obj).getDisplayValue();
        if (o != null) {
          valueField.setValue(o);
        }
      }
    }
    else {
      // The converter comes from the current combo selection, which is the first syntax because
      // adding the first item selects it. The listener is added only after filling, so filling
      // fires no change.
      valueConverter = new ValueConverter(typeCombo.getSelectedIndex());
      typeCombo.addItemListener(this);
      valueField = new JCTextField(20);
    }
  }

  public void setNode(DefaultMutableTreeNode node) {
    this.node = node;
  }

  public DefaultMutableTreeNode getNode() {
    return node;
  }

  /**
   * Index errors are reported before value errors. The dialog closes only when isValidIndex
   * returns null and the value converts.
   */
  void onSet() {
    String invIndex = indexPanel.isValidIndex();
    if (invIndex != null) {
      JOptionPane.showMessageDialog(this,
                                    new String[] {
                                    "The sub-index value '" + invIndex +
                                    "' is invalid.",
                                    "Please enter a valid value and try again!"},
                                    "Invalid Index",
                                    JOptionPane.ERROR_MESSAGE);
      return;
    }
    if (!isValidValue()) {
      JOptionPane.showMessageDialog(this,
                                    new String[] {
                                    "The entered value is not a valid",
                                    "'" + typeCombo.getSelectedItem() + "'.",
                                    "Please enter a valid value and try again!"},
                                    "Invalid Value",
                                    JOptionPane.ERROR_MESSAGE);
      return;
    }
    approved = true;
    dispose();
  }

  public boolean isApproved() {
    return approved;
  }
  
  /**
   * A value is valid exactly when the converter yields a Variable; a null result from fromNative
   * or fromString means invalid.
   */
  public boolean isValidValue() {
    Variable var = toVariable();
    if (var != null) {
      return true;
    }
    return false;
  }
  
  /**
   * Index-panel editors pass the field's native value to fromNative, with null turned into an
   * empty string. The OID-panel editor converts the field's text with fromString.
   */
  private Variable toVariable() {
    Variable var = null;
    if (editorPanel instanceof IndexPanel) {
      Object value = valueField.getValue();
      if (value == null) {
        value = "";
      }
      var = valueConverter.fromNative(value);
    }
    else {
      var = valueConverter.fromString(valueField.getValue().toString());
    }
    return var;
  }

  /**
   * The OID is built in one of three ways. With index fields it is baseOid, a dot, then the index
   * OID: baseOid 1.3.6.1.2.1.2.2.1.7 with index 3 gives 1.3.6.1.2.1.2.2.1.7.3. Without index
   * fields it is baseOid for index-panel editors, and the OID typed into the OID panel otherwise.
   * The value is converted again here.
   */
  public VariableBinding getVariableBinding() {
    VariableBinding vb = new VariableBinding();
    vb.setOid(new OID((indexPanel.getIndexFieldCount() > 0) ?
                      baseOid+"."+indexPanel.getObjectID().toString() :
                      ((editorPanel instanceof IndexPanel) ? baseOid :
                      objectIdPanel.getObjectID().toString())));
    vb.setVariable(toVariable());
    return vb;
  }

  void onCancel() {
    approved = false;
    dispose();
  }

  /**
   * Each new selection replaces the converter with one built from the selected index; the value
   * field stays a plain text field.
   */
  public void itemStateChanged(ItemEvent e) {
    if (e.getStateChange() == ItemEvent.SELECTED) {
      valueConverter  = new ValueConverter(typeCombo.getSelectedIndex());
    }
  }

  /**
   * The index border is added only when the index panel has fields. Making setButton the default
   * button lets Enter trigger onSet, and pack sizes the dialog to its contents.
   */
  private void jbInit() throws Exception {
    separatorBorder = new EtchedBorder(EtchedBorder.RAISED,Color.white,new Color(142, 142, 142));
    etchedBorder = new EtchedBorder(EtchedBorder.RAISED,Color.white,new Color(142, 142, 142));
    indexBorder = new TitledBorder(etchedBorder,"Index");
    indexPanelBorder = BorderFactory.createCompoundBorder(indexBorder,BorderFactory.createEmptyBorder(5,5,5,5));
    mainPanel.setLayout(mainLayout);
    southPanel.setLayout(southLayout);
    separator.setBorder(separatorBorder);
    separator.setPreferredSize(new Dimension(14, 2));
    setButton.setText("Set");
    setButton.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        onSet();
      }
    });
    buttonPanel.setLayout(buttonLayout);
    buttonLayout.setAlignment(FlowLayout.RIGHT);
    cancelButton.setText("Cancel");
    cancelButton.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        onCancel();
      }
    });
    centerPanel.setLayout(centerLayout);
    if (indexPanel.getIndexFieldCount() > 0) {
      indexPanel.setBorder(indexPanelBorder);
    }
    formPanel.setLayout(formLayout);
    typeLabel.setText("Type:");

    valueLabel.setText("Value:");
    this.getContentPane().add(mainPanel);
    mainPanel.add(southPanel, BorderLayout.SOUTH);
    southPanel.add(separator, BorderLayout.NORTH);
    southPanel.add(buttonPanel, BorderLayout.EAST);
    buttonPanel.add(setButton, null);
    buttonPanel.add(cancelButton, null);
    mainPanel.add(centerPanel, BorderLayout.CENTER);
    centerPanel.add(editorPanel, BorderLayout.NORTH);
    centerPanel.add(formPanel, BorderLayout.CENTER);
    formPanel.add(typeLabel, new GridBagConstraints(0, 0, 1, 1, 0.0, 0.0
            ,GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(10, 10, 10, 10), 0, 0));
    formPanel.add(typeCombo, new GridBagConstraints(1, 0, 1, 1, 1.0, 0.0
            ,GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(10, 10, 10, 10), 0, 0));
    formPanel.add(valueLabel, new GridBagConstraints(0, 1, 1, 1, 0.0, 0.0
            ,GridBagConstraints.CENTER, GridBagConstraints.NONE, new Insets(10, 10, 10, 10), 0, 0));
    // The cast requires the value editor to be a Swing component.
    formPanel.add((JComponent) valueField, new GridBagConstraints(1, 1, 1, 1, 1.0, 0.0
            ,GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(10, 10, 10, 10), 0, 0));
    getRootPane().setDefaultButton(setButton);
    pack();
  }
}
