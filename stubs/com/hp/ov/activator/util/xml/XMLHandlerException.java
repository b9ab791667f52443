/*
 * Stand-in for the outside activator util library's XMLHandlerException.
 */
package com.hp.ov.activator.util.xml;

public class XMLHandlerException extends Exception {

    private static final long serialVersionUID = 1L;

    public XMLHandlerException(String message, Throwable cause) {
        super(message, cause);
    }
}
