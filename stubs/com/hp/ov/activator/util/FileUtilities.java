/*
 * Stand-in for the outside activator util library's FileUtilities: a file's checksum.
 */
package com.hp.ov.activator.util;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.HexFormat;

public class FileUtilities {

    /** MD5 of the file's bytes in hex, or null (reason on stderr) when it cannot be read. */
    public static String getChecksum(String file) {
        try {
            return HexFormat.of().formatHex(MessageDigest.getInstance("MD5").digest(Files.readAllBytes(Paths.get(file))));
        } catch (IOException | NoSuchAlgorithmException e) {
            System.err.println("Cannot compute the checksum of " + file + ": " + e.getMessage());
            return null;
        }
    }
}
