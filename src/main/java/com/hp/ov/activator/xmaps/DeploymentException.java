package com.hp.ov.activator.xmaps;

/**
 * Failure while deploying, listing, downloading or deleting diagram definitions in the database.
 */
public class DeploymentException extends XException {

	private static final long serialVersionUID = 4310716243826525877L;

	public DeploymentException(String message) {
		super(message);
	}

	public DeploymentException(Throwable cause) {
		super(cause);
	}

	public DeploymentException(String message, Throwable cause) {
		super(message, cause);
	}

}
