/*
 * Stand-in for the outside activator util library's ActivatorVersion: the version of this build.
 */
package com.hp.ov.activator.util;

public class ActivatorVersion {

    private static final String VERSION = "1.0-SNAPSHOT";

    public static String getVersion() {
        return VERSION;
    }
}
