package com.hp.ov.activator.xmaps.utils.xml;

import com.hp.ov.activator.util.xml.XMLHandler;
import com.hp.ov.activator.util.xml.XMLHandlerException;
import org.apache.xml.serialize.OutputFormat;
import org.apache.xml.serialize.XMLSerializer;

import java.io.File;
import java.io.IOException;
import java.io.StringReader;
import java.io.StringWriter;
import java.text.MessageFormat;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

/**
 * XML Helper entity that holds different methods to manage XML documents
 */
public class XMLHelper extends com.hp.ov.activator.util.XMLHelper {

	/**
	 * Method that validates an XML file against a definition file (XSD)
	 * 
	 * @param xmlFile
	 *            The XML file
	 * @param xsdFile
	 *            The definition file as a path
	 * 
	 * @throws XMLHelperException
	 */
	public static void validateXML(final File xmlFile, final String xsdFile) throws XMLHelperException {
		// A null xsdFile makes this a no-op and the file is not checked at all.
		XMLHandler xmlHandler = null;

		// Validation is skipped when no XSD definition file is provided
		if (xsdFile != null) {
			try {
				// Create an XMLHandler instance that will help to validate the XML file against the
				// XSD
				xmlHandler = new XMLHandler("W3CSchema", 2);
				xmlHandler.setValidate(true);
				xmlHandler.setXmlFile(xmlFile);
				xmlHandler.setDefinitionFile(xsdFile);

				// Make the XML validation
				xmlHandler.validate();
			} catch (XMLHandlerException e) {
				// If an error occurs we throw a XMLHelperException
				String msg = MessageFormat.format("Error validating the XML: {0}", e.getMessage());
				// The handler's message is kept in the text and the handler exception is kept as
				// the cause.
				throw new XMLHelperException(msg, e);
			}
		}
	}

	/**
	 * Method that validates an XML document against a definition file (XSD)
	 * 
	 * @param xmlDoc
	 *            The XML document to be validated
	 * @param xsdFile
	 *            The definition file as a path
	 * 
	 * @throws XMLHelperException
	 */
	public static void validateXML(final String xmlDoc, final String xsdFile) throws XMLHelperException {
		XMLHandler xmlHandler = null;

		// Validation is skipped when no XSD definition file is provided
		if (xsdFile != null) {
			try {
				// Creates an XMLHandler instance that will help to validate the XML document against
				// the XSD
				xmlHandler = new XMLHandler("W3CSchema", 2);
				xmlHandler.setValidate(true);
				// This overload validates the string in memory and needs no file on disk.
				xmlHandler.setXmlAsString(xmlDoc);
				xmlHandler.setDefinitionFile(xsdFile);

				// Makes the XML validation
				xmlHandler.validate();
			} catch (XMLHandlerException e) {
				// If an error occurs we throw a XMLHelperException
				String msg = MessageFormat.format("Error validating the XML: {0}", e.getMessage());
				throw new XMLHelperException(msg, e);
			}
		}
	}

	/**
	 * Parses a {@link File} to a {@link Document} and validates it against a provided XML
	 * Definition File (XSD)
	 * 
	 * @param file
	 *            The {@link File}
	 * @param definitionFile
	 *            The XML Definition File (XSD)
	 * 
	 * @return {@link Document}
	 * @throws XMLHelperException
	 */
	public static Document parseFile(final File file, final String definitionFile) throws XMLHelperException {
		// Validation runs before parsing, so an XSD failure stops the call before the file is
		// parsed into a Document.
		Document document = null;
		try {
			// Create a document parse configuration factory
			DocumentBuilderFactory docBuilderFactory = DocumentBuilderFactory.newInstance();
			// Coalescing merges CDATA sections into the adjacent text nodes, so callers see one
			// text node per run of character data.
			docBuilderFactory.setCoalescing(true);
			// Do not resolve external entities or DTDs
			docBuilderFactory.setFeature("http://xml.org/sax/features/external-general-entities", false);
			// setFeature throws ParserConfigurationException when the parser implementation does
			// not know a feature; that is reported as "Wrong parser configuration".
			docBuilderFactory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			docBuilderFactory.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
			DocumentBuilder docBuilder = docBuilderFactory.newDocumentBuilder();

			// Validate the XML file against the XSD given if any
			validateXML(file, definitionFile);

			// Do the parse
			document = docBuilder.parse(file);
		} catch (ParserConfigurationException e) {
			// Each failure keeps the original exception as cause and adds a prefix telling whether
			// configuration, structure or reading failed.
			String msg = MessageFormat.format("Wrong parser configuration: {0}", e.getMessage());
			throw new XMLHelperException(msg, e);
		} catch (SAXException e) {
			String msg = MessageFormat.format("Wrong XML file structure: {0}", e.getMessage());
			throw new XMLHelperException(msg, e);
		} catch (IOException e) {
			String msg = MessageFormat.format("Could not read source file: {0}", e.getMessage());
			throw new XMLHelperException(msg, e);
		}

		return document;
	}

	/**
	 * Parses a XML {@link String} to a {@link Document} and validates it against a provided XML
	 * Definition File (XSD)
	 * 
	 * @param xml
	 *            String containing the XML document
	 * @param definitionFile
	 *            The XML Definition File (XSD)
	 * 
	 * @return {@link Document}
	 * @throws XMLHelperException
	 */
	public static Document parseString(final String xml, final String definitionFile) throws XMLHelperException {
		Document document = null;
		try {
			// A null xml string returns null without parsing or validating.
			if (xml != null) {

				// Make the document parser
				DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
				// Do not resolve external entities or DTDs
				factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
				// Coalescing is not enabled here, unlike parseFile, so CDATA sections stay as
				// separate nodes in the returned Document.
				factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
				factory.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
				DocumentBuilder parser = factory.newDocumentBuilder();
				InputSource is = new InputSource();

				// Convert from String to Document
				is.setCharacterStream(new StringReader(xml));
				// Here parsing comes before validation, the reverse of parseFile, so malformed XML
				// fails as SAXException before the XSD check runs.
				document = parser.parse(is);

				// Validate the XML document against the XSD given if any
				validateXML(xml, definitionFile);
			}
		} catch (ParserConfigurationException e) {
			// These exceptions are wrapped without a prefix, so the message becomes the cause's
			// toString().
			throw new XMLHelperException(e);
		} catch (SAXException e) {
			throw new XMLHelperException(e);
		} catch (IOException e) {
			throw new XMLHelperException(e);
		}

		return document;
	}

	/**
	 * Makes a {@link String} with the {@link Document} contents
	 * 
	 * @param doc
	 *            The {@link Document}
	 * 
	 * @return {@link String}
	 * @throws XMLHelperException
	 */
	public static String documentToString(final Document doc) throws XMLHelperException {

		// The output is pretty-printed with a 2 space indent and 120 column lines, so it need not
		// match the text that was parsed.
		OutputFormat outputFormat = new OutputFormat(doc);

		outputFormat.setLineWidth(120);
		outputFormat.setIndenting(true);
		outputFormat.setIndent(2);

		// Save the Document to a String
		StringWriter stringWriter = new StringWriter();
		XMLSerializer xmlSerializer = new XMLSerializer(stringWriter, outputFormat);

		try {
			xmlSerializer.serialize(doc);
		} catch (IOException e) {
			throw new XMLHelperException(e);
		}

		return stringWriter.toString();
	}
}
