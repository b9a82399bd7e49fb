/*
 * Turns the rows of a table data model into an XML document, which is either written to a stream
 * or returned as text. buildDocument first maps module IDs to module names using every non-null
 * column converter. It then declares one xmlns prefix per module name on the root "snmp-data"
 * element and adds a "context" element that describes the target. buildRows adds one element per
 * model row, filled by buildAttributes for index columns and by buildElements for the rest. The
 * row builders read moduleNames, which buildDocument fills first; write and toString each rebuild
 * the whole document.
 */
package com.taldatec.common.xml;

import com.taldatec.snmp.JCValueConverter;
import com.taldatec.mib.MIBEnum;
import com.taldatec.mib.MIBModule;
import com.taldatec.mib.MIBObject;
import com.taldatec.mib.MIBObjectType;
import com.taldatec.mib.MIBRepository;
import com.taldatec.snmp.GenTarget;
import com.taldatec.snmp.ValueConverter;
import com.klg.jclass.table.TableDataModel;

import java.io.IOException;
import java.io.OutputStream;
import java.io.StringWriter;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Vector;

import org.dom4j.Attribute;
import org.dom4j.QName;
import org.dom4j.dom.DOMAttribute;
import org.dom4j.dom.DOMDocument;
import org.dom4j.dom.DOMElement;
import org.dom4j.io.OutputFormat;
import org.dom4j.io.XMLWriter;
import org.snmp4j.smi.UdpAddress;

/**
 * <p>Table2XML class.</p>
 */
public class Table2XML {
    /**
     * valueConverters is indexed by table column. The first indexColumnCount columns are index
     * columns written as XML attributes, and the rest become child elements. A column without a
     * converter (null) is left out.
     */
    private GenTarget target;
    private TableDataModel model;
    private MIBObject parentObject;
    private MIBRepository repository;
    /**
     * With zero, buildAttributes loops no times and every column with a converter becomes a child
     * element.
     */
    private int indexColumnCount = 0;
    private List<JCValueConverter> valueConverters;
    /**
     * Maps module ID to module name. Because it is a field that is never cleared, entries persist
     * across builds, and later documents declare every module seen so far.
     */
    private Hashtable moduleNames = new Hashtable();


    /**
     * <p>Constructor for Table2XML.</p>
     *
     * @param target a {@link GenTarget} object.
     * @param model a {@link TableDataModel} object.
     * @param indexColumnCount a int.
     * @param repository a {@link MIBRepository} object.
     * @param valueConverters a {@link List} object.
     * @param parentObject a {@link MIBObject} object.
     */
    public Table2XML(GenTarget target, TableDataModel model, int indexColumnCount,
                     MIBRepository repository, List<JCValueConverter> valueConverters,
                     MIBObject parentObject) {
        this.target = target;
        this.model = model;
        this.parentObject = parentObject;
        this.repository = repository;
        this.indexColumnCount = indexColumnCount;
        this.valueConverters = valueConverters;
    }

    /**
     * <p>buildDocument.</p>
     *
     * @return a {@link DOMDocument} object.
     */
    private DOMDocument buildDocument() {
        // Entries are keyed by module ID, so several columns from one module give a single
        // namespace declaration.
        for (int i=0; i<valueConverters.size(); i++) {
            ValueConverter converter = valueConverters.get(i);
            if (converter == null) {
                continue;
            }
            MIBModule module = repository.getModule(converter.getObjectType().getModuleID());
            moduleNames.put(module.getModuleID(), module.getModuleName());
        }

        DOMDocument document = new DOMDocument();
        DOMElement root = new DOMElement("snmp-data");
        document.add(root);
        // Hashtable iteration order is unspecified, so the order of the xmlns attributes on the
        // root is not fixed.
        Iterator iter = moduleNames.values().iterator();
        while (iter.hasNext()) {
            String moduleName = (String) iter.next();
            // The module name is both the prefix and the last URI segment: a module named M gives
            // xmlns:M pointing at .../mibs/M.
            DOMAttribute moduleAttribute =
                    new DOMAttribute(new QName("xmlns:" + moduleName),
                            "http://www.schemas.example/xsd/mibs/" + moduleName);
            root.add(moduleAttribute);
        }

        DOMElement context = new DOMElement("context");
        context.addAttribute("agent", target.getHostname());
        // A port attribute is written only for UDP addresses; other address types give just the
        // agent host name.
        if (target.getAddress() instanceof UdpAddress) {
            context.addAttribute("port",
                    "" + ((UdpAddress) target.getAddress()).getPort());
        }
        // The context is written as hex; without one, an empty contextName attribute is still
        // written, so the attribute is always present.
        if (target.getContext() != null) {
            context.addAttribute("contextName", target.getContext().toHexString());
        } else {
            context.addAttribute("contextName", "");
        }

        root.add(context);

        // Rows are built after moduleNames is filled, so prefixed element names can resolve their
        // module.
        Vector rows = buildRows();
        for (int i = 0; i < rows.size(); i++) {
            context.add((DOMElement) rows.get(i));
        }
        return document;
    }

    /**
     * <p>buildAttributes.</p>
     *
     * @param row a int.
     * @return a {@link Vector} object.
     */
    private Vector buildAttributes(int row) {
        Vector vector = new Vector(indexColumnCount);
        for (int column=0; column<this.indexColumnCount; column++) {
            ValueConverter converter = valueConverters.get(column);
            Object value = null;
            // The cell is read only when a converter exists; a missing converter or a null cell
            // leaves that attribute out instead of writing an empty one.
            if ((converter != null) && (value = model.getTableDataItem(row, column)) != null) {
                DOMAttribute attribute =
                        new DOMAttribute(new QName(converter.getObjectType().getName()));
                attribute.setValue(value.toString());
                vector.add(attribute);
            }
        }
        return vector;
    }

    /**
     * <p>buildElements.</p>
     *
     * @param row a int.
     * @return a {@link Vector} object.
     */
    private Vector buildElements(int row) {
        Vector vector = new Vector(indexColumnCount);
        // Runs from the first non-index column up to the model's column count, so valueConverters
        // needs an entry for every model column.
        for (int column=indexColumnCount; column < this.model.getNumColumns(); column++) {
            ValueConverter converter = valueConverters.get(column);
            if (converter == null) {
                continue;
            }
            Object value = model.getTableDataItem(row, column);
            DOMElement element = new DOMElement(converter.getObjectType().getName());
            try {
                MIBObjectType type = null;
                if ((type = converter.getObjectType()) != null) {
                    String namespace = (String) moduleNames.get(type.getModuleID());
                    String name = converter.getObjectType().getName();
                    // Without a namespace for the column's module, the element keeps its plain,
                    // unprefixed name.
                    if (namespace != null) {
                        element.setQName(new QName(name, null, namespace + ":" + name));
                    }
                    // A null cell still yields an element, only without text.
                    if (value != null) {
                        // An Integer on an enumerated syntax is shown by label: value 2 with an
                        // enum defined for 2 writes that label, and with none defined it writes
                        // "2".
                        if ((value instanceof Integer) &&
                                (converter.getEffectiveSyntax().hasEnums())) {
                            MIBEnum mibe;
                            if ((mibe = converter.getEffectiveSyntax().getEnum(((Integer) value).intValue())) != null) {
                                element.setText(mibe.getLabel());
                            } else {
                                element.setText(value.toString());
                            }
                        } else {
                            element.setText(value.toString());
                        }
                    }
                    // The element is added only once the object type is known; an exception in
                    // this block is printed and that column is skipped for the row.
                    vector.add(element);
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
        return vector;
    }

    /**
     * <p>buildRows.</p>
     *
     * @return a {@link Vector} object.
     */
    private Vector buildRows() {
        Vector vector = new Vector();
        // Index attributes are written only when the parent is a table object type; otherwise
        // index columns vanish entirely, since buildElements starts past them.
        boolean hasAttributes = (parentObject instanceof MIBObjectType) &&
                ((MIBObjectType)parentObject).isTable();

        for (int row = 0; row < this.model.getNumRows(); row++) {
            DOMElement element = new DOMElement(parentObject.getName());

            // The row element uses the parent object's module prefix when that module was
            // registered from a column converter.
            String namespace = (String) moduleNames.get(parentObject.getModuleID());
            String name = parentObject.getName();
            if (namespace != null) {
                element.setQName(new QName(name, null, namespace + ":" + name));
            }

            if (hasAttributes) {
                Vector attributes = buildAttributes(row);
                for (int i = 0; i < attributes.size(); i++) {
                    element.add((Attribute) attributes.get(i));
                }
            }

            Vector elements = buildElements(row);
            for (int i = 0; i < elements.size(); i++) {
                element.add((DOMElement) elements.get(i));
            }
            vector.add(element);
        }
        return vector;
    }

    /**
     * <p>write.</p>
     *
     * @param buf a {@link OutputStream} object.
     * @throws java.io.IOException if any.
     */
    public void write(OutputStream buf) throws IOException {
        DOMDocument document = buildDocument();

        // Output is indented with two spaces and new lines; flush pushes buffered text out, and
        // the stream is left open for the caller.
        XMLWriter writer =
                new XMLWriter(buf, new OutputFormat("  ", true));
        writer.write(document);
        writer.flush();
    }

    /**
     * <p>toString.</p>
     *
     * @return a {@link String} object.
     */
    @Override
    public String toString() {
        DOMDocument document = buildDocument();

        // The number is only an initial capacity; the buffer grows as the document needs.
        StringWriter writer = new StringWriter(32387);
        XMLWriter xmlserializer =
                new XMLWriter(writer, new OutputFormat("  ", true));

        try {
            xmlserializer.write(document);
            xmlserializer.flush();
            return writer.getBuffer().toString();
        } catch (IOException e) {
            e.printStackTrace();
        }
        // Reached only when serialization throws, so callers receive null instead of partial text.
        return null;
    }

}
