/*
 * A tabbed panel of PDU editors that can also add trap PDU tabs, and that loads and saves each
 * tab's variable binding table either as a Java-serialized JClass data source or as XML. Load and
 * save choose XML when the file name ends in ".XML", ignoring case. Every other file name is
 * treated as serialized data. Each table row holds four columns: OID, SMI syntax number, value and
 * converter. Row 0 is never written on save, and loading starts the table with one initial row, so
 * the two stay aligned. The XML form is a PDU root with VariableBinding children, each holding an
 * OID, a Variable with type and value, and an optional Converter. elementToSyntax and
 * syntaxToElement read and write the Syntax element of the converter.
 */
package com.taldatec.explorer;

import com.taldatec.common.base.io.ByteFilterInputStream;
import com.taldatec.common.xml.XMLUtils;
import com.taldatec.mib.MIBEnum;
import com.taldatec.mib.MIBObjectType;
import com.taldatec.mib.MIBRange;
import com.taldatec.mib.MIBRepository;
import com.taldatec.mib.MIBSyntax;
import com.taldatec.mib.ObjectID;
import com.taldatec.mib.event.MIBObjectListener;
import com.taldatec.snmp.GenTarget;
import com.taldatec.snmp.ValueConverter;
import com.taldatec.snmp.types.ComparableIpAddress;
import com.taldatec.util.UserConfigFile;
import com.klg.jclass.table.data.JCEditableVectorDataSource;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InvalidClassException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.math.BigDecimal;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Vector;

import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.event.UndoableEditEvent;
import javax.swing.event.UndoableEditListener;

import org.dom4j.QName;
import org.dom4j.dom.DOMAttribute;
import org.dom4j.dom.DOMDocument;
import org.dom4j.dom.DOMDocumentFactory;
import org.dom4j.dom.DOMElement;
import org.dom4j.io.OutputFormat;
import org.dom4j.io.XMLWriter;
import org.snmp4j.Snmp;

public class PDUTabbedPanel extends MultiTabbedPanel {

  private JButton newTrapButton = new JButton();

  public PDUTabbedPanel(UserConfigFile config, JFrame frame,
                        MIBObjectListener listener, Snmp session,
                        MIBRepository rep, Map<String, GenTarget> targets) {
    super(config, frame, listener, session, rep, null, targets, "PDU", new String[]{".PDU", ".XML"});
    newTrapButton.setIcon(MIBExplorerFrame.imageNew16);
    newTrapButton.setToolTipText("Create a new TRAP, NOTIFICATION, or INFORM PDU panel");
    newTrapButton.setText("New Trap");
    newTrapButton.addActionListener(new ActionListener() {
      public final void actionPerformed(ActionEvent e) {
        addTrapPanel();
      }
    });
    // The button is inserted at index 1 of jPanel1, so it sits second among that panel's controls.
    jPanel1.add(newTrapButton, 1);
  }

  /**
   * Unlike createPanel, this builds a trap panel, wires this panel, the frame listener and the
   * current target into it, and adds it as a new tab at once.
   */
  final void addTrapPanel() {
    MultiVariablePanel panel =
        new MultiVariablePanel(myFrame, session, rep, targets, config);
    // The trap objects receive the milliseconds elapsed since applicationStart. For example, a
    // start at 1000 and a current time of 91000 pass 90000 to addTrapObjects.
    long l = System.currentTimeMillis() - applicationStart;
    panel.addTrapObjects(l);
    panel.setTarget(target);
    panel.addComponentLinkListener(this);
    panel.addActionListener(this);
    panel.addMIBObjectListener(listener);
    // The title number is the current tab count plus one, so with two tabs open the new tab is
    // titled "PDU 3".
    String title = "PDU " + (jTabbedPane.getComponentCount() + 1);
    jTabbedPane.addTab(title, panel);
    panel.setTitle(title);
    updateButtons();
  }

  public TabbedControlledPanel createPanel() {
    MultiVariablePanel panel =
        new MultiVariablePanel(myFrame, session, rep, targets, config);
    // Each undoable edit in the panel refreshes the buttons, so their enabled state follows the
    // panel's edit history.
    panel.addUndoableEditListener(new UndoableEditListener() {
      public final void undoableEditHappened(UndoableEditEvent e) {
        updateButtons();
      }
    });
    return panel;
  }

  protected void loadData(TabbedControlledPanel tp, File f) throws IOException, ClassNotFoundException {
    if (f.getName().toUpperCase().endsWith(".XML")) {
      loadDataXML(tp, f);
      return;
    }
    MultiVariablePanel panel = (MultiVariablePanel) tp;
    // Plain deserialization is tried first. On an InvalidClassException, such as a
    // serialVersionUID mismatch, the file is reopened and read through ByteFilterInputStream with
    // the two LiveTable serialVersionUID patterns.
    try {
      FileInputStream fin = new FileInputStream(f);
      try {
        ObjectInputStream in =
            new ObjectInputStream(fin);
        panel.setData((JCEditableVectorDataSource) in.readObject());
      } finally {
        fin.close();
      }
    } catch (InvalidClassException ex) {
      FileInputStream fin = new FileInputStream(f);
      try {
        ObjectInputStream in =
            new ObjectInputStream(new ByteFilterInputStream(fin,
                                                            ByteFilterInputStream.
                                                            serialVersionUIDPatternLiveTable5,
                                                            ByteFilterInputStream.
                                                            serialVersionUIDPatternLiveTable62));
        panel.setData((JCEditableVectorDataSource) in.readObject());
      } finally {
        fin.close();
      }
    }
  }

  /**
   * Any failure here is printed and rethrown as a single IOException. This includes a missing OID
   * or Variable element, a non-numeric attribute or a bad value string. setData is reached only
   * after the whole document has been read, so on failure the panel keeps its previous data.
   */
  protected void loadDataXML(TabbedControlledPanel tp, File f) throws IOException, ClassNotFoundException {
    MultiVariablePanel panel = (MultiVariablePanel) tp;
    try {
      DOMDocument doc =
          XMLUtils.readDOMDocument(new FileInputStream(f), DOMDocumentFactory.getInstance());

      JCEditableVectorDataSource pduData =
          new JCEditableVectorDataSource();
      // The four columns match the row vector built below: OID, syntax, value and converter. The
      // table starts with one row, and the bindings are added after it.
      pduData.setNumColumns(4);
      pduData.setNumRows(1);
      // Only a root element named PDU is read. Without it the panel gets a table that holds only
      // the initial row.
      DOMElement pdu = (DOMElement) doc.selectSingleNode("PDU");
      if (pdu != null) {
        List nodes = pdu.selectNodes("VariableBinding");
        for (Iterator it = nodes.iterator(); it.hasNext(); ) {
          DOMElement vbElement = (DOMElement) it.next();
          DOMElement converterElement = (DOMElement) vbElement.element("Converter");
          DOMElement oidElement = (DOMElement) vbElement.element("OID");
          DOMElement varElement = (DOMElement) vbElement.element("Variable");
          Vector v = new Vector(5);
          ObjectID oid = new ObjectID(oidElement.getText());
          // A binding whose OID text is not valid is skipped without an error.
          if (oid.isValid()) {
            v.add(oid);
            // The syntax attribute must be an integer. A non-numeric value throws a
            // NumberFormatException, which ends up as the IOException below.
            v.add(Integer.valueOf(vbElement.getAttribute("syntax")));

            String value = varElement.getAttribute("value");
            Object o;
            String type = varElement.getAttribute("type");
            // These type names are the ones saveDataXML writes. Any other name, including
            // "String", keeps the raw attribute text as the value.
            if (type.equals("Long")) {
              o = new Long(value);
            }
            else if (type.equals("IpAddress")) {
              o = new ComparableIpAddress(value);
            }
            else if (type.equals("OID")) {
              o = new ObjectID(value);
            }
            else if (type.equals("BigDecimal")) {
              o = new BigDecimal(value);
            }
            else {
              o = value;
            }
            v.add(o);
            ValueConverter conv = null;
            // A missing Converter element gives a null fourth column, which is what saveDataXML
            // reads as the cue to omit the element.
            if (converterElement == null) {
              conv = null;
            }
            else {
              int smiSyntax = Integer.parseInt(converterElement.attributeValue("smiSyntax"));
              ValueConverter convert = new ValueConverter(smiSyntax);
              String dh = converterElement.attributeValue("displayHint");
              convert.setDisplayHint(dh);
              // set object type
              DOMElement otElement = (DOMElement) converterElement.element("ObjectType");
              if (otElement != null) {
                // The object type is rebuilt from its oid and name attributes, with -1 as the
                // third constructor argument.
                MIBObjectType ot = new MIBObjectType(new ObjectID(otElement.attributeValue("oid")),
                                                     otElement.attributeValue("name"), -1);
                DOMElement stElement = (DOMElement) otElement.element("Syntax");
                ot.setSyntax(elementToSyntax(stElement));
                convert.setObjectType(ot);
              }
              // set effective syntax
              DOMElement syntaxElement = (DOMElement) converterElement.element("Syntax");
              // When the Syntax child is missing, elementToSyntax returns null, and that null is
              // passed on as the effective syntax.
              convert.setEffectiveSyntax(elementToSyntax(syntaxElement));
              conv = convert;
            }
            v.add(conv);
            pduData.addRow(Integer.MAX_VALUE, new Integer(pduData.getNumRows()), v);
          }
        }
      }
      panel.setData(pduData);
    } catch (Exception ex) {
      ex.printStackTrace();
      throw new IOException("The XML input file could not be read, please check its format");
    }
  }

  /**
   * Returns null for a null element. An Enumeration child takes priority over Ranges, matching
   * syntaxToElement, which writes at most one of the two.
   */
  private static MIBSyntax elementToSyntax(DOMElement stElement) {
    MIBSyntax st = null;
    if (stElement != null) {
      int stType = Integer.parseInt(stElement.attributeValue("type"));
      String s = stElement.attributeValue("syntax");
      st = new MIBSyntax(s, stType);
      DOMElement eElement = (DOMElement) stElement.element("Enumeration");
      if (eElement != null) {
        List enums = eElement.selectNodes("Enum");
        for (Iterator iterator = enums.iterator(); iterator.hasNext(); ) {
          DOMElement enumElement = (DOMElement) iterator.next();
          MIBEnum mibenum =
              new MIBEnum(enumElement.attributeValue("label"),
                          enumElement.attributeValue("value"));
          st.addEnum(mibenum);
        }
      }
      else {
        DOMElement rElement = (DOMElement) stElement.element("Ranges");
        if (rElement != null) {
          List ranges = rElement.selectNodes("Range");
          for (Iterator iterator = ranges.iterator(); iterator.hasNext(); ) {
            DOMElement rangeElement = (DOMElement) iterator.next();
            // The bounds are passed to MIBRange as the attribute strings, exactly as
            // syntaxToElement wrote them.
            MIBRange range = new MIBRange(rangeElement.attributeValue("lowerBound"),
                                          rangeElement.attributeValue("upperBound"));
            st.addRange(range);
          }
        }
      }
    }
    return st;
  }

  protected void saveData(TabbedControlledPanel tp, File f) throws IOException {
    // The file is recorded on the panel before writing, for both the XML and the serialized
    // format.
    tp.setFile(f);
    if (f.getName().toUpperCase().endsWith(".XML")) {
      saveDataXML(tp, f);
      return;
    }
    MultiVariablePanel panel = (MultiVariablePanel) tp;
    FileOutputStream out = new FileOutputStream(f);
    try {
      // During writeObject the table's data view is removed as a listener of the data source. The
      // finally block adds it back, so the view is registered again even when writing fails.
      ObjectOutputStream oout = new ObjectOutputStream(out);
      ((JCEditableVectorDataSource)panel.getData()).removeTableDataListener(panel.getTable().getDataView());
      try {
        oout.writeObject(panel.getData());
        oout.flush();
        oout.close();
      } finally {
        ((JCEditableVectorDataSource)panel.getData()).addTableDataListener(panel.getTable().getDataView());
      }
    } finally {
      out.close();
    }
  }

  protected void saveDataXML(TabbedControlledPanel tp, File f) throws IOException {
    MultiVariablePanel panel = (MultiVariablePanel) tp;
    JCEditableVectorDataSource data = (JCEditableVectorDataSource) panel.getData();
    DOMDocument doc = new DOMDocument();
    DOMElement pduElement = new DOMElement("PDU");
    // The root declares the XML Schema instance namespace and names MIBExplorerPDU.xsd as its
    // schema location.
    pduElement.add(new DOMAttribute(new QName("xmlns:xsi"),
                                    "http://www.w3.org/2001/XMLSchema-instance"));
    pduElement.add(new DOMAttribute(new QName("xsi:noNamespaceSchemaLocation"),
                                    "MIBExplorerPDU.xsd"));
    doc.setRootElement(pduElement);
    // The loop starts at row 1, skipping the initial row that loadDataXML creates.
    for (int i = 1; i < data.getNumRows(); i++) {
      DOMElement vbElement = new DOMElement("VariableBinding");
      DOMElement converterElement = new DOMElement("Converter");
      DOMElement oidElement = new DOMElement("OID");
      DOMElement varElement = new DOMElement("Variable");
      vbElement.add(oidElement);
      vbElement.add(varElement);
      // Column 1 holds the SMI syntax number and column 0 holds the OID.
      vbElement.addAttribute("syntax", data.getTableDataItem(i, 1).toString());
      oidElement.setText(data.getTableDataItem(i, 0).toString());
      Object o = data.getTableDataItem(i, 2);
      // The value's class picks a type tag that loadDataXML turns back into the same class. Any
      // other class is tagged "String" and written using its toString form.
      String type = "String";
      if (o instanceof Long) {
        type = "Long";
      }
      else if (o instanceof ComparableIpAddress) {
        type = "IpAddress";
      }
      else if (o instanceof ObjectID) {
        type = "OID";
      }
      else if (o instanceof BigDecimal) {
        type = "BigDecimal";
      }
      varElement.addAttribute("type", type);
      varElement.addAttribute("value", o.toString());

      // Column 3 holds the converter. When it is null, no Converter element is added to the
      // binding.
      ValueConverter conv = (ValueConverter) data.getTableDataItem(i, 3);
      if (conv != null) {
        converterElement.addAttribute("smiSyntax", "" + conv.getSMISyntax());
        converterElement.addAttribute("displayHint", conv.getDisplayHint());
        // set object type
        if (conv.getObjectType() != null) {
          DOMElement otElement = new DOMElement("ObjectType");
          otElement.addAttribute("name", conv.getObjectType().getName());
          otElement.addAttribute("oid", conv.getObjectType().getOid().toString());
          if (conv.getObjectType().hasDefaultValue()) {
            otElement.addAttribute("defaultValue", conv.getObjectType().getDefaultValue());
          }
          if (conv.getObjectType().getSyntax() != null) {
            DOMElement syntaxElement = syntaxToElement(conv.getObjectType().getSyntax());
            otElement.add(syntaxElement);
          }
          converterElement.add(otElement);
        }
        // Whenever a converter is present, its effective syntax is written as the Converter's own
        // Syntax child, next to the object type's Syntax.
        DOMElement effSyntaxElement = syntaxToElement(conv.getEffectiveSyntax());
        converterElement.add(effSyntaxElement);
        vbElement.add(converterElement);
      }
      pduElement.add(vbElement);
    }
    FileOutputStream out = new FileOutputStream(f);
    try {
      // The dom4j output format indents with one space and puts each element on a new line.
      XMLWriter w = new XMLWriter(out, new OutputFormat(" ", true));
      w.write(doc);
      w.flush();
    } finally {
      out.close();
    }
  }

  /**
   * Writes the syntax type and name as attributes. Enums take priority over ranges, so a syntax
   * that reports both keeps only its enums.
   */
  private static DOMElement syntaxToElement(MIBSyntax syntax) {
    DOMElement syntaxElement = new DOMElement("Syntax");
    syntaxElement.addAttribute("type", "" + syntax.getType());
    syntaxElement.addAttribute("syntax", syntax.getSyntax());
    // add enums or ranges
    if (syntax.hasEnums()) {
      DOMElement enumsElement = new DOMElement("Enumeration");
      Vector<MIBEnum> enums = syntax.getEnumsVector();
      for (Iterator<MIBEnum> iterator = enums.iterator(); iterator.hasNext(); ) {
        MIBEnum e = iterator.next();
        DOMElement enumElement = new DOMElement("Enum");
        enumElement.addAttribute("value", e.getValue());
        enumElement.addAttribute("label", e.getLabel());
        enumsElement.add(enumElement);
      }
      syntaxElement.add(enumsElement);
    }
    else if (syntax.hasRanges()) {
      DOMElement rangesElement = new DOMElement("Ranges");
      Vector<MIBRange> ranges = syntax.getRangesVector();
      for (Iterator<MIBRange> iterator = ranges.iterator(); iterator.hasNext(); ) {
        MIBRange r = iterator.next();
        DOMElement rangeElement = new DOMElement("Range");
        rangeElement.addAttribute("lowerBound", "" + r.getLowerValue());
        rangeElement.addAttribute("upperBound", "" + r.getUpperValue());
        rangesElement.add(rangeElement);
      }
      syntaxElement.add(rangesElement);
    }
    return syntaxElement;
  }

}
