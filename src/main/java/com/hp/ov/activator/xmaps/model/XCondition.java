package com.hp.ov.activator.xmaps.model;

import java.io.Serializable;

/**
 * The XCondition class contains the condition and role which are used in the definition of an object's
 * {@link XOperation}
 */
public class XCondition implements Serializable {

	/** The serialVersionUID of the class. */
	private static final long serialVersionUID = -9192614641313063759L;

	/** Variable holding the condition of the XCondition object. */
	private String condition;

	/** Variable holding the role of the XCondition object. */
	private String role;

	/**
	 * Gets the condition defined for the operation.
	 * 
	 * @return The condition. {@link #condition}.
	 * 
	 */
	public String getCondition() {
		return this.condition;
	}

	/**
	 * Gets the role of the operation.
	 * 
	 * @return The role. {@link #role}.
	 * 
	 */
	public String getRole() {
		return this.role;
	}

	/**
	 * This constructor of the class.
	 * 
	 * @param condition The condition of the operation. {@link #condition}.
	 * @param role The role of the operation. {@link #role}.
	 * 
	 */
	public XCondition(String condition, String role) {
		// Both values are trimmed, and a blank value becomes null. No further checks are made, so
		// either value may end up null.
		condition = condition == null || condition.trim().isEmpty() ? null : condition.trim();
		role = role == null || role.trim().isEmpty() ? null : role.trim();

		this.condition = condition;
		this.role = role;
	}

}
