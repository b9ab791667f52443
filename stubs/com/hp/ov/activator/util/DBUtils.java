/*
 * Stand-in for the outside activator util library's DBUtils: opens a JDBC connection from DSDetails.
 */
package com.hp.ov.activator.util;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.SQLException;

public class DBUtils {

    /** A connection, or null with the reason on stderr. */
    public static Connection getDBConnection(DSDetails details) {
        String url = details.getUrl();
        if (url == null) {
            System.err.println("No JDBC URL for driver " + details.driver + ", host " + details.databaseHost
                    + ", port " + details.port + ", database " + details.instance);
            return null;
        }
        try {
            return DriverManager.getConnection(url, details.username, details.password);
        } catch (SQLException e) {
            System.err.println("Cannot connect to " + url + ": " + e.getMessage());
            return null;
        }
    }
}
