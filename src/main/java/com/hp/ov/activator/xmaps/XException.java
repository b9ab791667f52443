/*
 * Checked exception for this package, built from a plain message, a cause, a message with a cause,
 * or a MessageFormat pattern filled in with the given parameters.
 */
package com.hp.ov.activator.xmaps;

import java.text.MessageFormat;

public class XException extends Exception {

	private static final long serialVersionUID = -1835108402234423336L;

	public XException() {
		super();
	}

	public XException(String message) {
		super(message);
	}

	public XException(String message, Object... params) {
		super(MessageFormat.format(message, params));
	}

	public XException(String message, Throwable cause) {
		super(message, cause);
	}

	public XException(Throwable cause) {
		super(cause);
	}

}
