/*
 * Keeps one setting, the default directory for opening files, in config/xmap-config.xml under the
 * directory named by the ACTIVATOR_ETC system property. getInst lazily creates one shared
 * instance. loadConfiguration validates the file against xmap-config.xsd and reads the
 * xml-directory value through an XPath. saveConfiguration rewrites the whole file from the current
 * field and then reloads it. setDefaultFileOpenDirectory updates the field and persists it at
 * once.
 */
package com.hp.ov.activator.xmaps;

import com.hp.ov.activator.util.XMLHelper;
import com.hp.ov.activator.util.xml.XMLHandler;
import com.hp.ov.activator.util.xml.XMLHandlerException;
import com.hp.ov.activator.xmaps.gui.Tracer;
import com.hp.ov.activator.xmapsNLS.MsgHandler;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStreamWriter;
import java.text.MessageFormat;
import java.util.HashMap;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * XMDContext is a wrapper to the config file access.
 * 
 */
public class XMDContext {

	/**
     * Filename of the configuration file
     */
	private static String CONFIG_FILE = "config"+File.separator+"xmap-config.xml";

	/**
	 * XPath that readConfigFile evaluates to fetch the directory; its key in the result map is
	 * XML_DIRECTORY.
	 */
	private static final String XPATH_XML_DIRECTORY = "/xmap-config/xml-directory";

	/**
	 * Used both as the element name when writing the file and as the result key when reading it.
	 */
	private static final String XML_DIRECTORY = "xml-directory";
	
	/**
     * Instance to this singleton
     */
    private static XMDContext instance = null;

    /**
     * Null until a configuration with a non-empty xml-directory is read or a value is set; reading
     * a file without such a value leaves the current one untouched.
     */
    private String defaultFileOpenDirectory = null;

    /**
     * @return Returns an instance to this singelton
     */
    public static XMDContext getInst()
    {
        // Created on first use and returned to every later call.
        if ( instance == null)
            instance = new XMDContext();

        return instance;
    }

	/**
	 * Default constructor, should not do anything else than
	 * create the object
	 */
	private XMDContext() {
	}


	public boolean loadConfiguration()
	{
		try
		{
			File file = new File(System.getProperty("ACTIVATOR_ETC") +
					File.separator +
					CONFIG_FILE);
			// A missing file returns false and keeps the current directory; any exception from
			// reading or validation is also reported as false.
			if ( !file.exists() )
			{
				Tracer.getInst().TRACE(1, "Read configuration file failed");
				return false;
			}

			readConfigFile(file);

			return true;
		}
		catch ( Exception e)
		{
			return false;
		}
	}

	/**
     * Saves current configuration.
     * @return <code>true</code> - configuration was saved and re-loaded successfully
     *         <code>false</code> - otherwise
     */
    public boolean saveConfiguration()
    {
    	Tracer.getInst().TRACE(2, "Saving configuration file.");

		DocumentBuilderFactory	dbFactory		= null;
		DocumentBuilder			db				= null;
		Document				dom				= null;

    	dbFactory = DocumentBuilderFactory.newInstance();
    	db = null;
		dom = null;

		try
		{
			db = dbFactory.newDocumentBuilder();
			dom = db.newDocument();

			// The written document holds only the root and a single xml-directory element, so the
			// file is replaced rather than merged.
			Element root = dom.createElement("xmap-config");
			dom.appendChild(root);
			Node elem = buildTextNode(dom, XML_DIRECTORY, this.defaultFileOpenDirectory);

			root.appendChild(elem);

            File file		= new File(System.getProperty("ACTIVATOR_ETC") +
										File.separator +
                                        CONFIG_FILE);

            // FileOutputStream truncates the existing file before the new XML is written.
            FileOutputStream fos = new FileOutputStream(file);
            try (OutputStreamWriter out = new OutputStreamWriter(fos, "UTF8")) {
                XMLHelper.write(dom, out, false);
                out.flush();
            }

            // The reload re-validates the written file; its result does not change the true
            // returned here.
            loadConfiguration();

			return true;
		}
		catch (Exception ex) {
			// Any failure is printed and reported as false.
			ex.printStackTrace();
		}
		return false;
	}

	/**
	 * Builds an element with the given name whose only child is a text node holding value.
	 */
	public static Node buildTextNode(Document doc, String name, String value) {
		Element nameNode = doc.createElement(name);
		nameNode.appendChild(doc.createTextNode(value));
		return nameNode;
	}

	public String getDefaultFileOpenDirectory() {
		return defaultFileOpenDirectory;
	}

	public void setDefaultFileOpenDirectory(String directory) {
		defaultFileOpenDirectory = directory;
		// Persisting on every set lets the new directory survive a restart.
		saveConfiguration();
		loadConfiguration();
	}
	
	/*
     * Returns the value of the given system property; fails if it is unset or empty.
     */
	public static String checkSystemProperty(String aPropertyName) throws XException
	{
		String propertyValue = null;
		// A null or blank property name skips the lookup and returns null without error.
		if ( ( aPropertyName != null ) && ( ! aPropertyName.trim().equals("")) )
		{
	        propertyValue = System.getProperty(aPropertyName);
	        // Unset and empty values are both treated as missing.
	        if ( (propertyValue == null) || ("".equals(propertyValue)) )
	        {
	            String errorMessage = MessageFormat.format (MsgHandler.getString("61","Unable to get system property: \"{0}\"."), aPropertyName);
	            throw new XException(errorMessage);
	        }
		}
		return propertyValue;
	}	

	private boolean readConfigFile(File file)
		throws XException, XMLHandlerException
	{
		XMLHandler handler = new XMLHandler("W3CSchema", 3);
		handler.setXmlFile(file);
		handler.setPreserveVariableIndex(false);

		// The schema and DTD are looked up in the same config directory as the file; an unset
		// ACTIVATOR_ETC throws XException here.
		String activatorEtcPath = XMDContext.checkSystemProperty ("ACTIVATOR_ETC") +File.separatorChar + "config" + File.separatorChar ;

		
		handler.setDefinitionFile(activatorEtcPath + "xmap-config.xsd");
		handler.setDefaultDTDLocation(activatorEtcPath);
		// Validation runs before extraction, so an invalid file throws and loadConfiguration
		// returns false.
		handler.validate();
		
		// Maps the result key to its XPath; the return-type map below asks for the value as a
		// String.
		HashMap<String,String>xpaths = new HashMap<String,String>();
		xpaths.put(XML_DIRECTORY, XPATH_XML_DIRECTORY);
		handler.setXpaths(xpaths);

		HashMap<String,String>xpathReturnTypes = new HashMap<String,String>();
		xpathReturnTypes.put(XML_DIRECTORY, "String");
		handler.setXpathReturnTypes(xpathReturnTypes);

		HashMap result = handler.processXPath();

		String xmlDirectory = (String)result.get(XML_DIRECTORY);
		if ( xmlDirectory != null && !"".equals(xmlDirectory)) {
			this.defaultFileOpenDirectory = xmlDirectory;
		}

		// True whenever reached; failures surface as exceptions instead.
		return true;
	}

}
