/*
 * Stand-in for the outside activator util library's DataSourceReader: finds a datasource by its JNDI
 * name in the JBoss-style *-ds.xml files under JBOSS_HOME/standalone/deployments and splits its
 * connection URL (jdbc:<db>://host:port/name) into host, port and database name.
 */
package com.hp.ov.activator.util;

import java.io.File;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class DataSourceReader {

    private static final Pattern URL = Pattern.compile("jdbc:[^:]+://([^:/]+)(?::(\\d+))?/([^?;]+).*");

    private String dbHost;
    private String dbPort;
    private String dbName;
    private String dbDriver;

    /** Never null; the values stay null (reason on stderr) when no such datasource is found. */
    public static DataSourceReader getDataSourceDetails(String jbossHome, String jndiName) {
        DataSourceReader reader = new DataSourceReader();
        File[] files = new File(jbossHome, "standalone" + File.separator + "deployments").listFiles((dir, n) -> n.endsWith("-ds.xml"));
        if (files != null) {
            for (File file : files) {
                try {
                    NodeList sources = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(file).getElementsByTagName("datasource");
                    for (int i = 0; i < sources.getLength(); i++) {
                        Element source = (Element) sources.item(i);
                        if (jndiName.equals(source.getAttribute("jndi-name"))) {
                            reader.dbDriver = text(source, "driver-class");
                            String url = text(source, "connection-url");
                            Matcher m = URL.matcher(url == null ? "" : url);
                            if (m.matches()) {
                                reader.dbHost = m.group(1);
                                reader.dbPort = m.group(2);
                                reader.dbName = m.group(3);
                            }
                            return reader;
                        }
                    }
                } catch (Exception e) {
                    System.err.println("Cannot read " + file + ": " + e.getMessage());
                }
            }
        }
        System.err.println("No datasource " + jndiName + " found in " + jbossHome + File.separator + "standalone" + File.separator + "deployments");
        return reader;
    }

    private static String text(Element parent, String tag) {
        NodeList nodes = parent.getElementsByTagName(tag);
        return nodes.getLength() == 0 ? null : nodes.item(0).getTextContent().trim();
    }

    public String getDbHost() {
        return dbHost;
    }

    public String getDbPort() {
        return dbPort;
    }

    public String getDbName() {
        return dbName;
    }

    public String getDbDriver() {
        return dbDriver;
    }
}
