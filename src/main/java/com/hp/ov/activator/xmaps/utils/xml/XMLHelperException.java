package com.hp.ov.activator.xmaps.utils.xml;

/**
 * Exception for the {@link XMLHelper} operations
 */
public class XMLHelperException extends Exception {

	/** The serial version ID */
	private static final long serialVersionUID = -1578805430819432715L;

	/**
	 * Class constructor
	 */
	public XMLHelperException() {
		super();
	}

	/**
	 * Class constructor
	 * 
	 * @param message
	 */
	public XMLHelperException(final String message) {
		super(message);
	}

	/**
	 * Class constructor
	 * 
	 * @param message
	 * @param cause
	 */
	public XMLHelperException(final String message, final Throwable cause) {
		super(message, cause);
	}

	/**
	 * Class constructor
	 * 
	 * @param cause
	 */
	public XMLHelperException(final Throwable cause) {
		// With only a cause, getMessage() returns cause.toString(), as parseString and
		// documentToString produce.
		super(cause);
	}
}
