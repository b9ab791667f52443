/*
 * Exception type under XException whose constructors hand any message and cause straight to the
 * superclass.
 */
package com.hp.ov.activator.xmaps.utils;

import com.hp.ov.activator.xmaps.XException;

public class IEException extends XException {

   /**
	 * serial version UID
	 */
	private static final long serialVersionUID = 7637838435996078074L;

	/**
	 * Calls the implicit no-argument superclass constructor.
	 */
	public IEException() {
    }

    public IEException(String message) {
        super( message );
    }

    public IEException(String message, Throwable cause) {
        super( message, cause);
    }

    public IEException(Throwable cause) {
        super( cause );
    }
}
