/*
 * Builds and reads a grid of labelled editors, one row per index component of a MIB table row, and
 * turns the entered values into a dotted index suffix. setIndexStruct must be called first: it
 * stores the index structures and value converters, buildIndexFields creates a label/editor Pair
 * per component (optionally prefilled from old index values), and addIndexComponents places them
 * on the panel. isValidIndex and getObjectID then walk indexFields in order, using a running
 * counter to pick the matching indexStructs and valueConverters entry, so all three must stay
 * aligned by position.
 */
package com.taldatec.explorer;

import com.taldatec.mib.IndexStruct;
import com.taldatec.mib.MIBRepository;
import com.taldatec.mib.ObjectID;
import com.taldatec.snmp.ValueConverter;
import com.taldatec.snmp.types.ComparableIpAddress;
import com.klg.jclass.field.JCFieldComponent;
import com.objectspace.jgl.Pair;

import java.awt.Component;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.util.Enumeration;
import java.util.NoSuchElementException;
import java.util.StringTokenizer;
import java.util.Vector;

import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;

import org.snmp4j.smi.OID;
import org.snmp4j.smi.OctetString;
import org.snmp4j.smi.Variable;

/**
 * The <code>IndexPanel</code> displays the fields for entering the MIB instance
 * index.
 */
public class IndexPanel extends JPanel {
    /**
     * One Pair per index component, first the JLabel and second the JCFieldComponent editor, at
     * the same position as its entry in indexStructs and valueConverters; empty until
     * setIndexStruct, so the readers return early results before then.
     */
    private Vector      indexFields = new Vector();

    private IndexStruct[] indexStructs = null;
    private ValueConverter[] valueConverters = null;

    private String      indexToolTip = null;
    /**
     * A single constraints object is mutated for every cell and registered with
     * layout.setConstraints; GridBagLayout keeps its own copy, so later changes do not move cells
     * already placed.
     */
    private GridBagConstraints constraints = new GridBagConstraints();
    private GridBagLayout layout = new GridBagLayout();
    private MIBRepository repository = null;
    /**
     * Handed to MIBInstance.getEditor, which uses it for octet-string syntaxes that lack their own
     * display hint; null means no such hint.
     */
    private String octetDisplayHint;

    /**
     * Create a new IndexPanel
     */
    public IndexPanel(String octetDisplayHint) {
        this.octetDisplayHint = octetDisplayHint;
        // Editors stretch to the cell width, and every cell gets 10 pixels of space above and to
        // the left.
        constraints.fill = GridBagConstraints.HORIZONTAL;
        constraints.insets = new Insets(10, 10, 0, 0);
        setLayout(layout);
    }

    /**
     * Set the tooltip text that is to be shown for an index field.
     * A number is appended to the text to be able to distinguish
     * multiple index fields.
     * @param toolTip the text to show when hovering over an index field
     */
    public void setIndexToolTip(String toolTip) {
        // Read only while buildIndexFields creates labels, so it must be set before
        // setIndexStruct; with "Index" the labels get "Index 1", "Index 2" and so on.
        indexToolTip = toolTip;
    }

    /**
     * Check if the entered index is valid.
     * @return the name of the first invalid index field or <code>null</code> if
     * the index is valid.
     */
    public String isValidIndex() {
        // i tracks the enumeration position so it indexes the matching indexStructs and
        // valueConverters entries.
        int i=0;
        for(Enumeration elements = indexFields.elements(); elements.hasMoreElements();) {
            Pair p = (Pair)elements.nextElement();
            JCFieldComponent field = (JCFieldComponent)p.second;
            if (field.getValue() == null) {
                return indexStructs[i].name;
            }
            // A null from the converter means the text could not be turned into an SNMP value,
            // which makes the component invalid.
            Variable v = valueConverters[i].fromNative(field.getValue());
            if (v == null) {
                return indexStructs[i].name;
            }
            switch (indexStructs[i].baseType) {
                case IndexStruct.OCTET_STRING:
                    // The byte count must lie within minLength..maxLength; with limits 1..4, five
                    // bytes are rejected.
                    OctetString os =
                            (OctetString)valueConverters[
                                    i
                                    ].fromNative(
                                    field.getValue());
                    byte[] bytes = os.getValue();
                    if ((bytes.length < indexStructs[i].minLength) ||
                            (bytes.length > indexStructs[i].maxLength)) {
                        return indexStructs[i].name;
                    }
                    break;
                case IndexStruct.OBJECT_IDENTIFIER:
                    // The text is parsed as an OID, which must be valid and have a sub-identifier
                    // count within minLength..maxLength.
                    ObjectID oid = new ObjectID(field.getValue().toString());
                    if (!oid.isValid()) return indexStructs[i].name;
                    if ((oid.size() < indexStructs[i].minLength) ||
                            (oid.size() > indexStructs[i].maxLength)) {
                        return indexStructs[i].name;
                    }
                    break;
                case IndexStruct.IP_ADDRESS:
                case IndexStruct.NETWORK_ADDRESS:
                    Integer in = null;
                    StringTokenizer tk = new StringTokenizer(
                            field.getValue().toString(), ".");
                    if (tk.countTokens() != 4) {
                        return indexStructs[i].name;
                    }
                    for (int j=0; j<4; j++) {
                        String token = tk.nextToken();
                        try {
                            in = Integer.valueOf(token);
                            if ((in.intValue() < 0) || (in.intValue() > 255)) {
                                return indexStructs[i].name;
                            }
                        }
                        catch (NumberFormatException ex) {
                            return indexStructs[i].name;
                        }
                    }
                    break;
                // Any other base type must parse as a long; negatives pass only for INTEGER, so
                // "-5" is accepted there and rejected for other types, and non-numeric text is
                // rejected.
                default:
                    Long l = null;
                    try {
                        l = Long.valueOf(field.getValue().toString());
                        if ((l.longValue() < 0) && (indexStructs[i].baseType != IndexStruct.INTEGER)) {
                            return indexStructs[i].name;
                        }
                    }
                    catch (NumberFormatException ex) {
                        return indexStructs[i].name;
                    }
            }
            // Reached only when the component passed, so the first failing component's name is
            // what gets returned.
            i++;
        }
        return null;
    }

    /**
     * Set the index to use. This method creates the components that
     * are needed to enter the value for each index component.
     * @param rep the <code>MIBRepository</code>.
     * @param vcs the value converters.
     * @param index the index structure.
     * @param oldIndexIDs the old index values.
     */
    public void setIndexStruct(MIBRepository rep,
                               ValueConverter[] vcs,
                               IndexStruct[] index,
                               ObjectID[] oldIndexIDs) {
        // Old labels and editors are removed and the list replaced, so repeated calls never stack
        // rows. vcs and any oldIndexIDs must have at least index.length entries.
        removeAll();
        indexFields =
                new Vector(index.length);
        this.indexStructs = index;
        this.valueConverters = vcs;
        this.repository = rep;
        // The structures are stored first because buildIndexFields reads them; components are
        // added only after their constraints are registered.
        buildIndexFields(oldIndexIDs);
        addIndexComponents();
    }

    private void buildIndexFields(ObjectID[] oldIndexIDs) {
        for (int i=0; i<indexStructs.length; i++) {
            JLabel label = new JLabel();
            // Row i holds the label in column 0 and the editor in column 1; weights of 1.0 let
            // both share extra space.
            label.setText(indexStructs[i].name+":");
            if (indexToolTip != null) {
                label.setToolTipText(indexToolTip+" "+(i+1));
            }
            constraints.weightx = 1.0;
            constraints.weighty = 1.0;
            constraints.gridx = 0;
            constraints.gridy = i;
            layout.setConstraints(label, constraints);
            // The editor is created empty; any previous value is applied below.
            JCFieldComponent fc = MIBInstance.getEditor(repository, valueConverters[i],
                                                        null, octetDisplayHint);
            if (oldIndexIDs != null) {
                // The old index sub-identifiers are decoded into an SNMP variable, then into the
                // converter's native form for the editor.
                Variable indexVar = IndexConverter.getIndexVariable(
                        indexStructs[i], oldIndexIDs[i]);
                Object indexValue = valueConverters[i].toNative(indexVar);
                // IP address values are given to the editor as their string form, other values as
                // the native object.
                if (indexValue instanceof ComparableIpAddress) {
                    fc.setValue(indexValue.toString());
                }
                else {
                    fc.setValue(indexValue);
                }
            }

            constraints.weightx = 1.0;
            constraints.weighty = 1.0;
            constraints.gridx = 1;
            constraints.gridy = i;
            layout.setConstraints((JComponent)fc, constraints);
            // The label-first, editor-second order is what addIndexComponents and the readers cast
            // against.
            Pair pair = new Pair(label, fc);
            indexFields.addElement(pair);
        }
    }

    private void addIndexComponents() {
        for (int i=0; i<indexFields.size(); i++) {
            Pair p  = (Pair)indexFields.elementAt(i);
            // Each row adds its label and then its editor.
            add((Component)p.first);
            add((Component)p.second);
        }
    }


    /**
     * Get the <code>ObjectID</code> that has been entered.
     * @return an <code>ObjectID</code> or an empty one if none has been
     * entered.
     */
    public ObjectID getObjectID() {
        // Returns null as soon as any editor has no value; with no editors the string stays empty
        // and an empty ObjectID is returned.
        int i=0;
        String indexString = new String();
        for(Enumeration elements = indexFields.elements(); elements.hasMoreElements();) {
            Pair p = (Pair)elements.nextElement();
            JCFieldComponent field = (JCFieldComponent)p.second;
            if (field.getValue() == null) return null;
            // When a display hint applies, the converted variable's type decides the encoding.
            if (valueConverters[i].getDisplayHint() != null) {
                Variable var = valueConverters[i].fromNative(field.getValue());
                if (var instanceof OctetString) {
                    if (indexStructs[i].impliedLength) {
                        // Implied-length values contribute their sub-identifiers directly.
                        // Otherwise the count is prefixed: three sub-identifiers a.b.c become
                        // ".3.a.b.c", and an empty value becomes ".0".
                        indexString = indexString+"."+ObjectID.asOID(((OctetString)var).getValue());
                    }
                    else {
                        ObjectID oid = ObjectID.asOID(((OctetString)var).getValue());
                        if (oid.size() > 0) {
                            indexString = indexString+"."+oid.size()+"."+oid.toString();
                        }
                        else {
                            indexString = indexString+".0";
                        }
                    }
                }
                else if (var instanceof OID) {
                    if (indexStructs[i].impliedLength) {
                        indexString = indexString+"."+var.toString();
                    }
                    else {
                        OID oid = (OID)var;
                        if (oid.size() > 0) {
                            indexString = indexString+"."+oid.size()+"."+oid.toString();
                        }
                        else {
                            indexString = indexString+".0";
                        }
                    }
                }
                else {
                    // Other display-hinted values are appended as their field text.
                    indexString = indexString + "."+field.getValue().toString();
                }
            }
            else if (indexStructs[i].baseType == IndexStruct.OCTET_STRING) {
                OctetString os =
                        (OctetString)valueConverters[
                                i
                                ].fromNative(
                                field.getValue());
                if (indexStructs[i].impliedLength) {
                    indexString = indexString+"."+ObjectID.asOID(os.getValue());
                }
                else {
                    ObjectID oid = ObjectID.asOID(os.getValue());
                    if (oid.size() > 0) {
                        indexString = indexString+"."+oid.size()+"."+oid.toString();
                    }
                    else {
                        indexString = indexString+".0";
                    }
                }
            }
            else if (indexStructs[i].baseType == IndexStruct.OBJECT_IDENTIFIER) {
                OID oid = (OID)valueConverters[i].fromNative(field.getValue());
                if (indexStructs[i].impliedLength) {
                    indexString = indexString + "."+oid.toString();
                }
                else {
                    if (oid.size() > 0) {
                        indexString = indexString+"."+oid.size()+"."+oid.toString();
                    }
                    else {
                        indexString = indexString+".0";
                    }
                }
            }
            else {
                indexString = indexString + "."+field.getValue().toString();
            }
            i++;
        }
        if (indexString.length() > 0) {
            // Every component starts with ".", so the first character is dropped: ".3.1.2.3.7"
            // becomes "3.1.2.3.7".
            return new ObjectID(indexString.substring(1));
        }
        return new ObjectID();
    }
    
    public JComponent getLastComponent() {
        try {
            // Vector.lastElement throws NoSuchElementException on an empty list, which is turned
            // into a null result.
            Pair p = (Pair)indexFields.lastElement();
            return (JComponent)p.second;
        }
        catch (NoSuchElementException ex) {
            return null;
        }
    }

    public int getIndexFieldCount() {
        return indexFields.size();
    }
    
    /**
     * Returns all textfields/comboboxes and their associated labels used
     * for defining the index.
     *
     * @return Enumeration
     */
    public Enumeration getIndexFields() {
        // Enumerates the live list of label/editor Pairs.
        return indexFields.elements();
    }

    /**
     * Returns the IndexPanels' GridBagLayout
     *
     * @return GridBagLayout
     */
    public GridBagLayout getGridBagLayout() {
        return layout;
    }

}
