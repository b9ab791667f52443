package com.hp.ov.activator.xmaps.model;

import com.hp.ov.activator.xmapsNLS.MsgHandler;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * OperationType. The XOperationType is characterized by a name and a description to explain what operation does.
 * 
 */
public class XOperationType implements Serializable {

	private static final long serialVersionUID = -8923685212960758903L;
	
	private String name, description;

	/**
	 * Create an instance
	 * @param name XOperationType
	 * @param description XOperationType
	 */
	protected XOperationType(String name, String description) {
		// Stored as given, without the trimming or blank-to-null step the setters apply. A name of
		// "  " passed here is therefore not caught by validate().
		this.name = name;
		this.description = description;
	}
	
	/**
	 * Get name
	 * @return the name
	 */
	public String getName() {
		return name;
	}

	/**
	 * Set name
	 * @param name XOperationType name
	 */
	public void setName(String name) {
		this.name = name != null && !name.trim().isEmpty() ? name.trim() : null;
	}

	/**
	 * Get description
	 * @return the description
	 */
	public String getDescription() {
		return description;
	}

	/**
	 * Set description
	 * @param description Description of the operation type
	 */
	public void setDescription(String description) {
		this.description = description != null && !description.trim().isEmpty() ? description.trim() : null;
	}

	/**
	 * Validate the operation type
	 * @return the error messages or null
	 */
	public String[] validate() {
		List<String> errors = new ArrayList<String>();

		// Name
		if (name == null || name.isEmpty()) {
			errors.add(MsgHandler.getString("277", "XOperationType - name is required"));
		}

		// Returns null rather than an empty array when the type is valid.
		return errors.isEmpty() ? null : errors.toArray(new String[0]);
	}
}
