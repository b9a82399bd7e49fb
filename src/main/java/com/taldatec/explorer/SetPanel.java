/*
 * Panel form for editing the value of one existing SNMP variable binding, meant to sit inside
 * another container. The constructor builds a converter from the object type's effective syntax.
 * initFromBinding splits the binding's OID into baseOid, title suffix and index fields, and
 * prefills the value; jbInit then lays out the form. Callers check getInvalidSubIndex and
 * isValidValue, then call getVariableBinding, which builds a new binding from the edited index and
 * value. The title is only stored, for the caller to display.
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
import java.awt.FlowLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

import javax.swing.BorderFactory;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.border.Border;
import javax.swing.border.EtchedBorder;
import javax.swing.border.TitledBorder;

import org.snmp4j.smi.OID;
import org.snmp4j.smi.Variable;
import org.snmp4j.smi.VariableBinding;

public class SetPanel
    extends JPanel implements ItemListener {
  private IndexPanel indexPanel;
  private ObjectIDPanel objectIdPanel;
  private Border etchedBorder;
  private TitledBorder indexBorder;
  private Border indexPanelBorder;
  private JCFieldComponent valueField;
  private IndexStruct[] indexStructs;
  private MIBRepository repository;
  private MIBObjectType objectType;
  private ValueConverter valueConverter;
  /**
   * Holds the binding passed in until getVariableBinding replaces it with the rebuilt one.
   */
  private VariableBinding binding;
  private FlowLayout flowLayout = new FlowLayout();
  /**
   * Object OID without its index, with .0 added for scalars; it stays empty if the binding's OID
   * cannot be split.
   */
  private String baseOid = "";
  private String title;
  private String octetDisplayHint;
  private JLabel typeLabel = new JLabel();
  private JPanel formPanel = new JPanel();
  private JPanel topPanel = new JPanel();
  private JComboBox typeCombo = new JComboBox();
  private BorderLayout topLayout = new BorderLayout();
  private JLabel valueLabel = new JLabel();
  private GridBagLayout formLayout = new GridBagLayout();
  private JPanel editorPanel = new JPanel();
  private BorderLayout borderLayout = new BorderLayout();

  public SetPanel(VariableBinding binding, MIBObjectType objectType,
                  MIBRepository repository, String octetDisplayHint) {
    this.repository = repository;
    this.objectType = objectType;
    this.binding = binding;
    indexPanel = new IndexPanel(octetDisplayHint);
    this.octetDisplayHint = octetDisplayHint;
    // Without an object type (the no-argument constructor) the form gets a plain text field.
    // The converter always comes from the effective syntax.
    if (objectType != null) {
      MIBTextualConvention effSyntax = repository.getEffectiveSyntax(
          objectType.getSyntax());
      // Unlike SetDialog, only the syntax's own display hint is used here; octetDisplayHint
      // reaches just the index panel and the value editor.
      valueConverter = new ValueConverter(objectType, effSyntax.getSyntax(),
                                          effSyntax.getDisplayHint());
    }
    initFromBinding();
    try {
      jbInit();
    }
    catch(Exception e) {
      e.printStackTrace();
    }
  }

  public SetPanel() {
    // Everything is null, so initFromBinding skips the object-type steps and the form gets a plain
    // text field plus the combo listener.
    this(null, null, null, null);
  }

  /**
   * Unlike SetDialog, the editor here is always the index panel and the type combo is always
   * disabled, even without an object type.
   */
  private void initFromBinding() {
    if (objectType != null) {
      setTitle("Set "+objectType.getName());
      try {
        Pair splittedIndex =
            repository.getSplittedObjectID(new ObjectID(binding.getOid().toString()));
        baseOid = splittedIndex.first.toString();
        // Scalars get .0 on the object part, while the title still receives the split-off suffix.
        if (!objectType.isColumnarObject()) {
          baseOid += ".0";
        }
        setTitle(getTitle() + "." + splittedIndex.second.toString());

        // Passing the full binding OID prefills the index fields with the binding's current index
        // values.
        updateIndexPanel(objectType, new ObjectID(binding.getOid().toString()));

      }
      catch (ObjectIDFormatException confe) {
      }
    }
    typeCombo.setEnabled(false);
    editorPanel = indexPanel;

    for (int i=0; i<SMI.SMI_SYNTAX.length; i++) {
      typeCombo.addItem(SMI.SMI_SYNTAX[i]);
    }
    if ((objectType != null) && (valueConverter != null)) {
      int syntax = valueConverter.getSMISyntax();
      typeCombo.setSelectedIndex((syntax >= 0) ? syntax : 0);
      // set default value
      Variable defaultValue = ValueConverter.getDefaultValue(repository,
          objectType, valueConverter.getEffectiveSyntax());
      Object o = null;
      if (defaultValue != null) {
        o = valueConverter.toNative(defaultValue);
        if (o instanceof ObjectID) {
          o = o.toString();
        }
      }
      valueField = MIBInstance.getEditor(repository, valueConverter,
                                         o, octetDisplayHint);
      // take display value from instance
      if (binding.getVariable() != null) {
        try {
          MIBInstance instance = new MIBInstance(binding, objectType,
              valueConverter);
          o = instance.getDisplayValue();
          if (o != null) {
            valueField.setValue(o);
          }
        }
        catch (Exception ex) {
          ex.printStackTrace();
          valueField.setValue(null);
        }
      }
    }
    else {
      typeCombo.addItemListener(this);
      valueField = new JCTextField(20);
    }
  }

  /**
   * Works like SetDialog's version, but the OID always goes to getIndexObjectIDs, so the binding
   * needs a valid OID whenever the parent is a table row.
   */
  private void updateIndexPanel(MIBObjectType objectType,
                                ObjectID fullInstanceOid) {
    MIBObject parent = repository.getParent(objectType);
    if (!(parent instanceof MIBObjectType)) {
      return;
    }
    MIBObjectType rowObtype = (MIBObjectType) parent;
    if ((rowObtype != null) && (rowObtype.isTable())) {
      indexStructs = rowObtype.getIndexPart().getIndexStruct(repository);
      ObjectID[] oid = null;
      oid = repository.getIndexObjectIDs(fullInstanceOid);
      indexPanel.setIndexStruct(repository, IndexConverter.
                                getIndexValueConverter(
                                    repository, rowObtype),
                                indexStructs, oid);
    }
  }


  /**
   * Returns null when every sub-index is valid, otherwise the offending sub-index value, as
   * SetDialog's error message shows it.
   */
  public String getInvalidSubIndex() {
    return indexPanel.isValidIndex();
  }

  /**
   * Converts the same way getVariableBinding does and counts a non-null Variable as valid. Unlike
   * SetDialog, a null field value reaches fromNative unchanged.
   */
  public boolean isValidValue() {
    Variable var = null;
    if (editorPanel instanceof IndexPanel) {
      var = valueConverter.fromNative(valueField.getValue());
    }
    else {
      var = valueConverter.fromString(valueField.getValue().toString());
    }
    if (var != null) {
      return true;
    }
    return false;
  }

  /**
   * Since initFromBinding always makes the index panel the editor, the OID is baseOid plus a dot
   * and the index OID when index fields exist, and baseOid alone otherwise. The objectIdPanel
   * branch is never reached.
   */
  public VariableBinding getVariableBinding() {
    binding = new VariableBinding();
    binding.setOid(new OID((indexPanel.getIndexFieldCount() > 0) ?
                           baseOid+"."+indexPanel.getObjectID().toString() :
                           ((editorPanel instanceof IndexPanel) ? baseOid :
                            objectIdPanel.getObjectID().toString())));
    Variable var = null;
    if (editorPanel instanceof IndexPanel) {
      var = valueConverter.fromNative(valueField.getValue());
    }
    else {
      var = valueConverter.fromString(valueField.getValue().toString());
    }
    binding.setVariable(var);
    return binding;
  }

  /**
   * Registered only when there is no object type or converter, so typed objects keep their syntax.
   */
  public void itemStateChanged(ItemEvent e) {
    if (e.getStateChange() == ItemEvent.SELECTED) {
      valueConverter  = new ValueConverter(typeCombo.getSelectedIndex());
    }
  }


  /**
   * The index border appears only with index fields, and the whole form sits at the top of the
   * panel's BorderLayout.
   */
  private void jbInit() throws Exception {
    etchedBorder = new EtchedBorder(EtchedBorder.RAISED,Color.white,new Color(142, 142, 142));
    etchedBorder = new EtchedBorder(EtchedBorder.RAISED,Color.white,new Color(142, 142, 142));
    indexBorder = new TitledBorder(etchedBorder,"Index");
    indexPanelBorder = BorderFactory.createCompoundBorder(indexBorder,BorderFactory.createEmptyBorder(5,5,5,5));
    if (indexPanel.getIndexFieldCount() > 0) {
      indexPanel.setBorder(indexPanelBorder);
    }
    typeLabel.setText("Type:");
    formPanel.setLayout(formLayout);
    topPanel.setLayout(topLayout);
    valueLabel.setText("Value:");
    this.setLayout(borderLayout);
    formPanel.add((JComponent) valueField, new GridBagConstraints(1, 1, 1, 1, 1.0, 0.0
            ,GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(10, 10, 10, 10), 0, 0));
    this.add(topPanel, BorderLayout.NORTH);
    topPanel.add(editorPanel, BorderLayout.NORTH);
    topPanel.add(formPanel, BorderLayout.CENTER);
    formPanel.add(typeLabel, new GridBagConstraints(0, 0, 1, 1, 0.0, 0.0
            ,GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(10, 10, 10, 10), 0, 0));
    formPanel.add(typeCombo, new GridBagConstraints(1, 0, 1, 1, 1.0, 0.0
            ,GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(10, 10, 10, 10), 0, 0));
    formPanel.add(valueLabel, new GridBagConstraints(0, 1, 1, 1, 0.0, 0.0
            ,GridBagConstraints.CENTER, GridBagConstraints.NONE, new Insets(10, 10, 10, 10), 0, 0));
  }

  public void setTitle(String title) {
    this.title = title;
  }

  public String getTitle() {
    return title;
  }
}
