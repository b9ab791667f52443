/*
 * Stand-in for the outside activator util library's DSDetails: the connection settings of a
 * database, and the JDBC URL built from them (PostgreSQL only).
 */
package com.hp.ov.activator.util;

public class DSDetails {

    public String driver;
    public String databaseHost;
    public String port;
    public String instance;
    public String username;
    public String password;

    /** jdbc:postgresql://host:port/instance, or null when the driver is not PostgreSQL's or a part is missing. */
    public String getUrl() {
        if (!"org.postgresql.Driver".equals(driver) || databaseHost == null || port == null || instance == null) {
            return null;
        }
        return "jdbc:postgresql://" + databaseHost + ":" + port + "/" + instance;
    }
}
