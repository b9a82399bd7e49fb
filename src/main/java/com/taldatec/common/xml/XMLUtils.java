package com.taldatec.common.xml;

import java.io.InputStream;

import org.dom4j.DocumentFactory;
import org.dom4j.dom.DOMDocument;
import org.dom4j.io.SAXReader;
import org.xml.sax.InputSource;

/**
 * <p>XMLUtils class.</p>
 *
 */
public class XMLUtils {

    /**
     * <p>readDOMDocument.</p>
     *
     * @param xml a {@link InputStream} object.
     * @param factory a {@link DocumentFactory} object.
     * @return a {@link DOMDocument} object.
     * @throws java.lang.Exception if any.
     */
    public static DOMDocument readDOMDocument(InputStream xml, DocumentFactory factory)
            throws Exception {
        // The reader is non-validating. The result is cast to DOMDocument, so the factory must
        // build DOMDocument instances, otherwise a ClassCastException follows.
        SAXReader reader = new SAXReader(factory, false);
        InputSource source = new InputSource(xml);
        reader.setFeature("http://xml.org/sax/features/validation", false);
        // do not resolve external entities or DTDs
        reader.setFeature("http://xml.org/sax/features/external-general-entities", false);
        reader.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
        reader.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);

        return (DOMDocument) reader.read(source);
    }

}
