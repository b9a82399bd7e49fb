/*
 * Swing panel that shows a trap receiver table in its center, with Open and Save As buttons on its
 * west side, and moves that table's notification history to and from files. Button clicks arrive
 * through the two listener classes and start the file-chooser flows. Those flows pick a .xml path,
 * call the XML writer or reader, and remember the path in the user config. The writer turns each
 * model row into a Notification element, and the reader rebuilds a new ten-column model and hands
 * it to the dialog. A separate binary path serializes the model and reads it back through a
 * class-restricted stream.
 */
package com.taldatec.explorer.traps;

import com.taldatec.common.base.io.ByteFilterInputStream;
import com.taldatec.util.ExampleFileFilter;
import com.taldatec.common.xml.XMLUtils;
import com.taldatec.explorer.MIBExplorerFrame;
import com.taldatec.mib.ObjectID;
import com.taldatec.util.UserConfigFile;
import com.taldatec.util.gui.VerticalFlowLayout;
import com.klg.jclass.table.data.JCEditableVectorDataSource;
import com.klg.jclass.table.data.JCVectorDataSource;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InvalidClassException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.ObjectStreamClass;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Vector;

import javax.swing.JButton;
import javax.swing.JFileChooser;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.SwingConstants;

import org.dom4j.QName;
import org.dom4j.dom.DOMAttribute;
import org.dom4j.dom.DOMDocument;
import org.dom4j.dom.DOMDocumentFactory;
import org.dom4j.dom.DOMElement;
import org.dom4j.io.OutputFormat;
import org.dom4j.io.XMLWriter;
import org.snmp4j.smi.AbstractVariable;
import org.snmp4j.smi.Counter64;
import org.snmp4j.smi.Integer32;
import org.snmp4j.smi.IpAddress;
import org.snmp4j.smi.OID;
import org.snmp4j.smi.OctetString;
import org.snmp4j.smi.SMIConstants;
import org.snmp4j.smi.TimeTicks;
import org.snmp4j.smi.UnsignedInteger32;
import org.snmp4j.smi.VariableBinding;
import org.w3c.dom.NodeList;

public class TrapTabbedPanel extends JPanel {

    /**
     * The date format to be used for the XML representation of the trap
     * history. Has no impact on serialized file format.
     */
    private SimpleDateFormat dateFormat =
            new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS");
    /**
     * Supplies and receives the table model for every save and load; it stays null until
     * setTrapPanel is called, so those methods need that call first.
     */
    private TrapReceiverDialog trapReceiverDialog;
    private BorderLayout borderLayout = new BorderLayout();
    private JPanel buttonPanel = new JPanel();
    private JButton openButton = new JButton();
    private JButton saveButton = new JButton();
    private VerticalFlowLayout flowLayout = new VerticalFlowLayout();
    /**
     * Holds the remembered history path and the overwrite setting; only the config constructor
     * sets it, so the chooser flows and isAskBeforeOverwrite need that constructor.
     */
    private UserConfigFile userConfig;

    /**
     * Any exception from jbInit is printed and swallowed, so construction never fails but may
     * leave the buttons partly set up.
     */
    public TrapTabbedPanel() {
        try {
            jbInit();
        }
        catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    public TrapTabbedPanel(UserConfigFile config) {
        this();
        userConfig = config;
    }

    /**
     * Stacks the Open and Save As buttons vertically in a panel on the west side, each wired
     * through its listener class back to this panel.
     */
    private void jbInit() throws Exception {
        this.setLayout(borderLayout);
        openButton.setToolTipText("Open Trap History File");
        openButton.setHorizontalAlignment(SwingConstants.LEFT);
        openButton.setText("Open...");
        openButton.setIcon(MIBExplorerFrame.imageOpen16);
        openButton.addActionListener(new
                                         OpenTrapHistoryListener(this));
        saveButton.setToolTipText("Save Trap History as File");
        saveButton.setHorizontalAlignment(SwingConstants.LEFT);
        saveButton.setText("Save As...");
        saveButton.setIcon(MIBExplorerFrame.imageSaveAs16);
        saveButton.addActionListener(new
                                         SaveTrapHistoryListener(this));
        buttonPanel.setLayout(flowLayout);
        this.add(buttonPanel, BorderLayout.WEST);
        buttonPanel.add(openButton);
        buttonPanel.add(saveButton);
    }

    /**
     * Always passes true, since saveTrapHistory(false) returns without writing.
     */
    public void saveAsTrapHistory_actionPerformed(ActionEvent e) {
        saveTrapHistory(true);
    }

    public void openTrapHistory_actionPerformed(ActionEvent e) {
        loadTrapHistory();
    }

    /**
     * Stores the dialog used by all save and load methods and places it in the center region of
     * the layout.
     */
    public void setTrapPanel(TrapReceiverDialog trapPanel) {
        this.trapReceiverDialog = trapPanel;
        this.add(trapPanel, BorderLayout.CENTER);
    }

    /**
     * Writes the live model as one Java-serialized object, the format that loadTrapHistory(File)
     * reads back.
     */
    public void saveTrapHistory(File f) throws IOException {
        JCVectorDataSource model = trapReceiverDialog.getModel();
        // Detaches the dialog's table view from the model while it is written; the outer finally
        // reattaches it even when opening or writing the file throws.
        model.removeTableDataListener(trapReceiverDialog.getTableDataView());
        try {
            FileOutputStream fos = new FileOutputStream(f);
            try {
                ObjectOutputStream oos = new ObjectOutputStream(fos);
                oos.writeObject(model);
                oos.flush();
                oos.close();
            }
            finally {
                fos.close();
            }
        }
        finally {
            model.addTableDataListener(trapReceiverDialog.getTableDataView());
        }
    }

    /**
     * Builds a DOM tree with a TrapHistory root holding one Notification element per table row and
     * writes it to the file, with attributes in the forms loadTrapHistoryXML parses back.
     */
    public void saveTrapHistoryXML(File f) throws IOException {
        JCVectorDataSource model = trapReceiverDialog.getModel();
        DOMDocument doc = new DOMDocument();
        DOMElement historyE = new DOMElement("TrapHistory");
        historyE.add(new DOMAttribute(new QName("xmlns:xsi"),
                                      "http://www.w3.org/2001/XMLSchema-instance"));
        historyE.add(new DOMAttribute(new QName("xsi:noNamespaceSchemaLocation"),
                                      "MIBExplorerCaptureFile.xsd"));
        doc.setRootElement(historyE);

        // Starts at row 1, so row 0 is not written; the loader likewise creates one initial row
        // with setNumRows(1) and appends every Notification after it.
        for (int row = 1; row < model.getNumRows(); row++) {
            DOMElement rowE = new DOMElement("Notification");
            // The row label must be a Date; it is written with the millisecond pattern of
            // dateFormat, which the loader uses to parse it back into the row label.
            rowE.addAttribute("time",
                              dateFormat.format( (Date) model.getTableRowLabel(row)));
            rowE.addAttribute("acknowledged",
                              model.getTableDataItem(row, TrapReceiverDialog.COL_ACK).toString());
            rowE.addAttribute("source",
                              (String) model.getTableDataItem(row, TrapReceiverDialog.COL_ORIGINATOR));
            rowE.addAttribute("destination",
                              (String) model.getTableDataItem(row, TrapReceiverDialog.COL_DESTINATION));
            rowE.addAttribute("notificationID",
                              model.getTableDataItem(row, TrapReceiverDialog.COL_NOTIFICATION_ID).toString());
            // Stores the raw TimeTicks count as a decimal number, for example 12345, rather than
            // formatted text, because the loader rebuilds it with Long.parseLong.
            rowE.addAttribute("timestamp", "" +
                              ( (TimeTicks) model.getTableDataItem(row, TrapReceiverDialog.COL_SYS_UPTIME)).getValue());
            // Hex keeps arbitrary bytes intact; the securityNameEnc marker tells the loader to
            // decode with base 16, while files without it are read as plain text.
            rowE.addAttribute("securityName",
                              ( (OctetString) model.getTableDataItem(row, TrapReceiverDialog.COL_SEC_NAME)).toString(16));
            rowE.addAttribute("securityNameEnc", "hex");
            rowE.addAttribute("version", (String) model.getTableDataItem(row, TrapReceiverDialog.COL_VERSION));
            // Context name and engine ID carry no encoding marker; the loader always decodes them
            // as hex.
            rowE.addAttribute("contextName",
                              ( (OctetString) model.getTableDataItem(row, TrapReceiverDialog.COL_CONTEXT)).toString(16));
            rowE.addAttribute("contextEngineID",
                              ( (OctetString) model.getTableDataItem(row, TrapReceiverDialog.COL_CONTEXT_ENGINE_ID)).toString(16));
            // The bindings column holds a Vector of VariableBinding objects; each becomes one
            // child element with its OID as an attribute and its value in a nested element.
            Vector vb = (Vector) model.getTableDataItem(row, TrapReceiverDialog.COL_VBS);
            for (int i = 0; i < vb.size(); i++) {
                VariableBinding var = (VariableBinding) vb.get(i);
                DOMElement varE = new DOMElement("VariableBinding");
                varE.addAttribute("oid", var.getOid().toString());

                // The element name carries the syntax. The loader looks only at this name, not at
                // the numeric syntax attribute. Syntaxes with no case below get an empty element.
                // Octet strings and OIDs get the fixed names OctetString and ObjectIdentifier,
                // which loadTrapHistoryXML maps back (the library names hold a space).
                String syntaxName =
                        (var.getSyntax() == SMIConstants.SYNTAX_OCTET_STRING) ? "OctetString" :
                        (var.getSyntax() == SMIConstants.SYNTAX_OBJECT_IDENTIFIER) ?
                        "ObjectIdentifier" : AbstractVariable.getSyntaxString(var.getSyntax());
                DOMElement sE = new DOMElement(syntaxName);
                switch (var.getSyntax()) {
                    case SMIConstants.SYNTAX_OCTET_STRING:
                    case SMIConstants.SYNTAX_OPAQUE: {
                        // Opaque keeps the library name and, like OctetString, is written as hex.
                        sE.setText(( (OctetString) var.getVariable()).toString(16));
                    }
                    break;
                    // OIDs are written as plain dotted text as well
                    case SMIConstants.SYNTAX_OBJECT_IDENTIFIER:
                    case SMIConstants.SYNTAX_INTEGER32:
                    case SMIConstants.SYNTAX_IPADDRESS:
                    case SMIConstants.SYNTAX_COUNTER32:
                    case SMIConstants.SYNTAX_GAUGE32:
                    case SMIConstants.SYNTAX_COUNTER64: {
                        sE.setText(var.getVariable().toString());
                    }
                    break;
                    // TimeTicks values are written as the plain count, like the row timestamp,
                    // because the loader parses them with Long.parseLong.
                    case SMIConstants.SYNTAX_TIMETICKS: {
                        sE.setText(( (TimeTicks) var.getVariable()).getValue() +
                                   "");
                    }
                }
                varE.addAttribute("syntax", var.getSyntax() + "");
                varE.add(sE);
                rowE.add(varE);
            }
            historyE.add(rowE);
        }

        // OutputFormat indents with one space per level and puts elements on new lines; the stream
        // is closed after the writer is flushed.
        FileOutputStream fos = new FileOutputStream(f);
        XMLWriter writer = new XMLWriter(fos,
                new OutputFormat(" ", true));
        writer.write(doc);
        writer.flush();
        fos.close();
    }

    /**
     * Package prefixes that every class name in a binary history file must start with to be
     * resolved during deserialization.
     */
    private static final String[] HISTORY_CLASS_PREFIXES = {
            "java.", "com.klg.jclass.", "org.snmp4j.", "com.taldatec."
    };

    /**
     * Throws InvalidClassException unless the name, or for an array its element type, starts with
     * one of HISTORY_CLASS_PREFIXES; primitive arrays always pass.
     */
    private static void checkHistoryClass(String name) throws InvalidClassException {
        // Skips all leading array brackets: for "[[Ljava.lang.String;" lastIndexOf gives 1, so
        // start is 2 and base is "Ljava.lang.String;"; a plain class name gives start 0 and the
        // whole name.
        int start = name.lastIndexOf('[') + 1;
        String base = name.substring(start);
        if (start > 0) {
            if (base.length() == 1) {
                return;
            }
            // Strips the L and the ; of an object element descriptor, leaving for example
            // java.lang.String to match against the prefixes.
            if (base.startsWith("L") && base.endsWith(";")) {
                base = base.substring(1, base.length() - 1);
            }
        }
        for (String prefix : HISTORY_CLASS_PREFIXES) {
            if (base.startsWith(prefix)) {
                return;
            }
        }
        // Because loadTrapHistory(File) catches InvalidClassException, a rejected class also
        // triggers its retry, where the same check runs again and the second exception propagates
        // to the caller.
        throw new InvalidClassException(name, "Unsupported class in trap history file");
    }

    /**
     * Wraps the stream in an ObjectInputStream that runs checkHistoryClass on each class and proxy
     * interface name before resolving it, so both binary load attempts share the same restriction.
     */
    private static ObjectInputStream createHistoryInputStream(InputStream in) throws IOException {
        return new ObjectInputStream(in) {
            @Override
            protected Class<?> resolveClass(ObjectStreamClass desc)
                    throws IOException, ClassNotFoundException {
                checkHistoryClass(desc.getName());
                return super.resolveClass(desc);
            }

            @Override
            protected Class<?> resolveProxyClass(String[] interfaces)
                    throws IOException, ClassNotFoundException {
                // Every interface of a dynamic proxy must pass the check before the proxy class is
                // built.
                for (String name : interfaces) {
                    checkHistoryClass(name);
                }
                return super.resolveProxyClass(interfaces);
            }
        };
    }

    /**
     * Reads a binary history written by saveTrapHistory(File) and installs it in the dialog; the
     * object read must be a JCEditableVectorDataSource, or the cast throws ClassCastException. On
     * InvalidClassException the file is read again from its start.
     */
    public void loadTrapHistory(File f) throws Exception {
        try {
            FileInputStream fis = new FileInputStream(f);
            try {
                ObjectInputStream ois = createHistoryInputStream(fis);

                JCEditableVectorDataSource model =
                        (JCEditableVectorDataSource) ois.readObject();

                // The dialog gets the model only after the whole object has been read, so a failed
                // read leaves the current table in place.
                trapReceiverDialog.setModel(model);
                ois.close();
            }
            finally {
                fis.close();
            }
        }
        catch (InvalidClassException ex) {
            // retry with the old serialVersionUID pattern of the table classes replaced
            FileInputStream fis = new FileInputStream(f);
            try {
                // The byte filter sits between the file and the object stream, so the rewritten
                // bytes still pass through the class check in createHistoryInputStream.
                ByteFilterInputStream bfis =
                        new ByteFilterInputStream(fis,
                                                  ByteFilterInputStream.
                                                  serialVersionUIDPatternLiveTable5,
                                                  ByteFilterInputStream.
                                                  serialVersionUIDPatternLiveTable62);
                ObjectInputStream ois = createHistoryInputStream(bfis);

                JCEditableVectorDataSource model =
                        (JCEditableVectorDataSource) ois.readObject();

                trapReceiverDialog.setModel(model);
                ois.close();
            }
            finally {
                fis.close();
            }
        }
    }

    /**
     * Parses an XML history written by saveTrapHistoryXML into a new model and installs it in the
     * dialog; any parse or format error propagates before setModel is reached, leaving the current
     * table in place.
     */
    public void loadTrapHistoryXML(File f) throws Exception {
        DOMDocument doc = XMLUtils.readDOMDocument(new
                FileInputStream(f), DOMDocumentFactory.getInstance());
        JCEditableVectorDataSource model = new JCEditableVectorDataSource();
        // Ten columns match the ten values added to each row below: acknowledged, notification ID,
        // source, destination, uptime, security name, version, context name, context engine ID and
        // the bindings vector.
        model.setNumColumns(10);
        // One initial row comes first, matching the writer, which starts at row 1.
        model.setNumRows(1);


        // Collects Notification elements anywhere in the document, in document order.
        NodeList rows = doc.getElementsByTagName("Notification");
        for (int i=0; i<rows.getLength(); i++) {
            DOMElement rowE = (DOMElement)rows.item(i);
            // Uses the same dateFormat pattern as the writer; a time in any other form makes parse
            // throw ParseException and aborts the whole load.
            Date rowTime = dateFormat.parse(rowE.attributeValue("time"));
            Vector row = new Vector(model.getNumColumns());
            // Boolean.valueOf yields true only for the text true, ignoring case; a missing
            // attribute gives false.
            row.add(Boolean.valueOf(rowE.attributeValue("acknowledged")));
            row.add(new ObjectID(rowE.attributeValue("notificationID")));
            row.add(rowE.attributeValue("source"));
            row.add(rowE.attributeValue("destination"));
            // A missing or non-numeric timestamp throws NumberFormatException and aborts the load.
            row.add(new TimeTicks(Long.parseLong(rowE.attributeValue("timestamp"))));
            // Files without securityNameEnc set to hex take the security name as plain text, so
            // both forms load.
            String enc = rowE.attributeValue("securityNameEnc");
            if (enc != null && enc.equals("hex")) {
                row.add(OctetString.fromString(rowE.attributeValue("securityName"), 16));
            }
            else {
                row.add(new OctetString(rowE.attributeValue("securityName")));
            }
            row.add(rowE.attributeValue("version"));
            row.add(OctetString.fromString(rowE.attributeValue("contextName"), 16));
            row.add(OctetString.fromString(rowE.attributeValue("contextEngineID"), 16));
            NodeList varBinds =
                    rowE.getElementsByTagName("VariableBinding");
            Vector vb = new Vector(varBinds.getLength()+1);
            for (int v=0; v < varBinds.getLength(); v++) {
                DOMElement e = (DOMElement)varBinds.item(v);
                VariableBinding var = new VariableBinding(new OID(e.attributeValue("oid")));
                // Takes the first child element as the value; a binding with no child element
                // makes get(0) throw and aborts the load.
                DOMElement sE = (DOMElement)e.elements().get(0);
                String syntaxName = sE.getName();
                if ("OctetString".equals(syntaxName)) {
                    syntaxName = AbstractVariable.getSyntaxString(SMIConstants.SYNTAX_OCTET_STRING);
                }
                else if ("ObjectIdentifier".equals(syntaxName)) {
                    syntaxName = AbstractVariable.getSyntaxString(SMIConstants.SYNTAX_OBJECT_IDENTIFIER);
                }
                // The syntax name resolves to a syntax constant, and createFromSyntax makes an
                // empty variable of that type for the cases below to fill; a syntax with no case
                // keeps that empty value.
                int syntax = AbstractVariable.getSyntaxFromString(syntaxName);
                var.setVariable(AbstractVariable.createFromSyntax(syntax));
                switch (syntax) {
                    case SMIConstants.SYNTAX_OCTET_STRING:
                    case SMIConstants.SYNTAX_OPAQUE: {
                        ((OctetString)var.getVariable()).setValue(OctetString.fromString(sE.getText(),16).getValue());
                        break;
                    }
                    // OID and IpAddress values are replaced with new objects parsed from the text
                    // rather than filled in.
                    case SMIConstants.SYNTAX_OBJECT_IDENTIFIER: {
                        var.setVariable(new OID(sE.getText()));
                        break;
                    }
                    case SMIConstants.SYNTAX_INTEGER32: {
                        ((Integer32)var.getVariable()).setValue(Integer.parseInt(sE.getText()));
                        break;
                    }
                    case SMIConstants.SYNTAX_IPADDRESS: {
                        var.setVariable(new IpAddress(sE.getText()));
                        break;
                    }
                    // Counter32, Gauge32 and TimeTicks share the UnsignedInteger32 setter and take
                    // the decimal text the writer produced, for example 12345.
                    case SMIConstants.SYNTAX_COUNTER32:
                    case SMIConstants.SYNTAX_GAUGE32:
                    case SMIConstants.SYNTAX_TIMETICKS: {
                        ((UnsignedInteger32)var.getVariable()).setValue(Long.parseLong(sE.getText()));
                        break;
                    }
                    case SMIConstants.SYNTAX_COUNTER64: {
                        ((Counter64)var.getVariable()).setValue(Long.parseLong(sE.getText()));
                        break;
                    }
                }
                vb.add(var);
            }
            row.add(vb);
            // Adds the row with the parsed Date as its row label, the value the writer reads back
            // through getTableRowLabel; Integer.MAX_VALUE is passed as the position.
            model.addRow(Integer.MAX_VALUE, rowTime, row);
        }
        trapReceiverDialog.setModel(model);
    }

    /**
     * Lets the user pick a history file and loads it as XML. Returns true when it is loaded or the
     * chooser is cancelled, and false after showing an error dialog for any exception.
     */
    public boolean loadTrapHistory() {
        File file;
        File f = new File(userConfig.get("mibexplorer.NotificationHistoryPath",
                                          ""));
        try {
            JFileChooser fc = new JFileChooser();
            ExampleFileFilter ff = new ExampleFileFilter();
            ff.addExtension("xml");
            ff.setDescription("MIB Explorer Trap History Files");
            fc.setFileFilter(ff);
            // Opens the chooser at the path remembered from the last successful load or save.
            fc.setSelectedFile(new File(userConfig.get(
                    "mibexplorer.NotificationHistoryPath", "")));
            fc.setFileSelectionMode(fc.FILES_ONLY);
            int retval = fc.showOpenDialog(TrapTabbedPanel.this);
            if (retval == JFileChooser.APPROVE_OPTION) {
                //check if user specified a file suffix and add it if necessary
                file = new File(fc.getSelectedFile().getPath());
                // Appends .xml when the name lacks it, compared ignoring case: traps becomes
                // traps.xml, while traps.XML is kept.
                if (!file.getName().toUpperCase().endsWith(".XML")) {
                    file = new File(file.getParentFile(), file.getName() + ".xml");
                }

                loadTrapHistoryXML(file);
                JOptionPane.showMessageDialog(this,
                                              "Loaded trap history from " + file.getPath(),
                                              "Trap History Loaded",
                                              JOptionPane.INFORMATION_MESSAGE);
                // The path is stored only after a successful load, so the next chooser opens
                // there.
                userConfig.put("mibexplorer.NotificationHistoryPath",
                               file.getPath());
            }
            return true;
        }
        catch (Exception e) {
            e.printStackTrace();
            JOptionPane.showMessageDialog(this,
                                          "Error while loading trap history: " +
                                          e.getMessage(),
                                          "IO Error",
                                          JOptionPane.ERROR_MESSAGE);
        }
        return false;
    }

    /**
     * With askForPath false, returns true without writing anything. Otherwise asks for a path and
     * writes XML; returns true when saved or cancelled, and false when overwrite is declined or
     * any exception occurs, which is shown in an error dialog.
     */
    public boolean saveTrapHistory(boolean askForPath) {
        File f = new File(userConfig.get("mibexplorer.NotificationHistoryPath",
                                          ""));
        try {
            if (!askForPath) {
                return true;
            }
            else {
                JFileChooser fc = new JFileChooser();
                ExampleFileFilter ff = new ExampleFileFilter();
                ff.addExtension("xml");
                ff.setDescription("MIB Explorer Trap History Files");
                fc.setFileFilter(ff);
                fc.setSelectedFile(new File(userConfig.get(
                        "mibexplorer.NotificationHistoryPath", "")));
                fc.setFileSelectionMode(fc.FILES_ONLY);
                int retval = fc.showSaveDialog(TrapTabbedPanel.this);
                if (retval == JFileChooser.APPROVE_OPTION) {
                    //check if user specified a file suffix and add it if necessary
                    File file = new File(fc.getSelectedFile().getPath());
                    // Same suffix rule as the load flow, so a saved name like traps is written as
                    // traps.xml and can be found by the xml filter.
                    if (!file.getName().toUpperCase().endsWith(".XML")) {
                        file = new File(file.getParentFile(),
                                        file.getName() + ".xml");
                    }

                    // Writes when the file is new, when overwrite prompting is off, or when the
                    // answer is anything but No; closing the confirm dialog returns CLOSED_OPTION,
                    // which also counts as consent.
                    if (!file.exists() || !isAskBeforeOverwrite() ||
                        (JOptionPane.showConfirmDialog(this,
                                "File '" + file +
                                "' already exists! Overwrite it anyway?",
                                "Confirm Overwrite",
                                JOptionPane.YES_NO_OPTION,
                                JOptionPane.QUESTION_MESSAGE) != JOptionPane.
                         NO_OPTION)) {
                        saveTrapHistoryXML(file);
                        JOptionPane.showMessageDialog(this,
                                "Saved trap history to " + file.getPath(),
                                "File Saved",
                                JOptionPane.INFORMATION_MESSAGE);
                        // Remembers the saved path for the next open or save chooser.
                        userConfig.put("mibexplorer.NotificationHistoryPath",
                                       file.getPath());
                    }
                    else {
                        return false;
                    }
                }
                return true;
            }
        }
        catch (Exception e) {
            e.printStackTrace();
            JOptionPane.showMessageDialog(this,
                                          "Error while saving trap history: " +
                                          e.getMessage(),
                                          "IO Error",
                                          JOptionPane.ERROR_MESSAGE);
        }
        return false;
    }

    /**
     * Reads the overwrite prompt setting, defaulting to true; any stored value other than true,
     * ignoring case, turns the prompt off.
     */
    public boolean isAskBeforeOverwrite() {
        return Boolean.valueOf(userConfig.get(
                "mibexplorer.AskBeforeOverwritingFile", "true"));
    }
}
