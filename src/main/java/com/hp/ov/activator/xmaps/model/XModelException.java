package com.hp.ov.activator.xmaps.model;

import com.hp.ov.activator.xmaps.XException;

/**
 * XModelException class is the parent class for XMaps Model Exceptions
 * <pre>
 * <b>Checked Exception</b>
 * Classification: <b>A checked exception</b>.
 * </pre>
 * 
 */
public class XModelException extends XException {

	/**
	 * Keep this value fixed: Java serialization rejects instances written with a different
	 * serialVersionUID, so changing it breaks reading previously serialized exceptions.
	 */
	private static final long serialVersionUID = -4721126647943340155L;
	
	/**
	 * Create an instance
	 */
	public XModelException() {
		
	}

	/**
	 * @param message Text message
	 */
	public XModelException(String message) {
		super(message);
	}

	/**
	 * @param message Text message
	 * @param cause a Throwable
	 */
	public XModelException(String message, Throwable cause) {
		super(message, cause);
	}

	/**
	 * @param cause a Throwable
	 */
	public XModelException(Throwable cause) {
		super(cause);
	}


}
