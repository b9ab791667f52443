/*
 * Stand-in for the outside activator util library's DBAccessFileReader: reads the username= and
 * password= lines of a credentials file.
 */
package com.hp.ov.activator.util;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;

public class DBAccessFileReader {

    private String dbUsername;
    private String dbPassword;

    /** Credentials from the file; a value it lacks, or an unreadable file, gives null. */
    public static DBAccessFileReader getDBAccessCredentials(String path) {
        DBAccessFileReader reader = new DBAccessFileReader();
        try {
            for (String line : Files.readAllLines(Paths.get(path), StandardCharsets.UTF_8)) {
                int eq = line.indexOf('=');
                if (eq < 0) {
                    continue;
                }
                String key = line.substring(0, eq).trim();
                if (key.equals("username")) {
                    reader.dbUsername = line.substring(eq + 1).trim();
                } else if (key.equals("password")) {
                    reader.dbPassword = line.substring(eq + 1).trim();
                }
            }
        } catch (IOException e) {
            System.err.println("Cannot read " + path + ": " + e.getMessage());
        }
        return reader;
    }

    public String getDbUsername() {
        return dbUsername;
    }

    public String getDbPassword() {
        return dbPassword;
    }
}
