/*
 * Stand-in for the outside activator util library's XMLHandler: W3C XML Schema validation through
 * javax.xml.validation and XPath queries that return Strings. Only the members this project calls.
 */
package com.hp.ov.activator.util.xml;

import java.io.File;
import java.io.StringReader;
import java.util.HashMap;
import java.util.Map;

import javax.xml.XMLConstants;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.Source;
import javax.xml.transform.stream.StreamSource;
import javax.xml.validation.SchemaFactory;
import javax.xml.xpath.XPathFactory;

import org.w3c.dom.Document;
import org.xml.sax.InputSource;

public class XMLHandler {

    private File xmlFile;
    private String xmlString;
    private String definitionFile;
    private String defaultDTDLocation;
    private HashMap<String, String> xpaths = new HashMap<String, String>();

    /** The schema language is W3C XML Schema, the only one this project uses. */
    public XMLHandler(String schemaLanguage, int traceLevel) {
    }

    public void setXmlFile(File file) {
        this.xmlFile = file;
        this.xmlString = null;
    }

    public void setXmlAsString(String xml) {
        this.xmlString = xml;
        this.xmlFile = null;
    }

    /** A relative name not found as given resolves against the default DTD location. */
    public void setDefinitionFile(String definitionFile) {
        this.definitionFile = definitionFile;
    }

    public void setDefaultDTDLocation(String directory) {
        this.defaultDTDLocation = directory;
    }

    /** Validation always runs in validate(). */
    public void setValidate(boolean validate) {
    }

    public void setPreserveVariableIndex(boolean preserve) {
    }

    public void setXpaths(HashMap<String, String> xpaths) {
        this.xpaths = xpaths;
    }

    /** Every query returns a String. */
    public void setXpathReturnTypes(HashMap<String, String> returnTypes) {
    }

    private Source source() {
        return xmlFile != null ? new StreamSource(xmlFile) : new StreamSource(new StringReader(xmlString));
    }

    public void validate() throws XMLHandlerException {
        File schema = new File(definitionFile);
        if (!schema.isAbsolute() && !schema.exists() && defaultDTDLocation != null) {
            schema = new File(defaultDTDLocation, definitionFile);
        }
        try {
            SchemaFactory factory = SchemaFactory.newInstance(XMLConstants.W3C_XML_SCHEMA_NS_URI);
            factory.newSchema(schema).newValidator().validate(source());
        } catch (Exception e) {
            throw new XMLHandlerException(e.getMessage(), e);
        }
    }

    /** Runs each XPath query on the document; the result has the same keys, with String values. */
    public HashMap<String, String> processXPath() throws XMLHandlerException {
        HashMap<String, String> result = new HashMap<String, String>();
        try {
            DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
            factory.setNamespaceAware(true);
            Document doc = xmlFile != null ? factory.newDocumentBuilder().parse(xmlFile)
                    : factory.newDocumentBuilder().parse(new InputSource(new StringReader(xmlString)));
            for (Map.Entry<String, String> query : xpaths.entrySet()) {
                result.put(query.getKey(), XPathFactory.newInstance().newXPath().evaluate(query.getValue(), doc));
            }
        } catch (Exception e) {
            throw new XMLHandlerException(e.getMessage(), e);
        }
        return result;
    }
}
