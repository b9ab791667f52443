/*
 * Stand-in for the outside activator util library's XMLHelper: only the members this project calls,
 * built on the JDK's DOM and the serializer that xercesImpl serves.
 */
package com.hp.ov.activator.util;

import java.io.IOException;
import java.io.Writer;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.apache.xml.serialize.OutputFormat;
import org.apache.xml.serialize.XMLSerializer;
import org.w3c.dom.Document;

public class XMLHelper {

    /** A new, empty DOM document. */
    public static Document newDocument() {
        try {
            return DocumentBuilderFactory.newInstance().newDocumentBuilder().newDocument();
        } catch (ParserConfigurationException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Writes the document as indented XML with an UTF-8 declaration; the writer stays open. */
    public static void write(Document doc, Writer writer, boolean omitDeclaration) throws IOException {
        OutputFormat format = new OutputFormat("xml", "UTF-8", true);
        format.setIndent(2);
        format.setLineWidth(0);
        format.setOmitXMLDeclaration(omitDeclaration);
        new XMLSerializer(writer, format).serialize(doc);
        writer.flush();
    }
}
