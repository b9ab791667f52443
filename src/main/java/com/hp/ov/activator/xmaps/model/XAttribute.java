package com.hp.ov.activator.xmaps.model;

import com.hp.ov.activator.xmapsNLS.MsgHandler;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * The XAttribute class provides a name, value pair (attribute).
 */
public class XAttribute implements Serializable {

	/** The serialVersionUID of the class. */
	private static final long serialVersionUID = 6137089474987280314L;

	/** Variable holding the name of the attribute */
	private String name;
	
	/** Variable holding the value of the attribute */
	private Object value;
	
	/**
	 * The constructor of the class.
	 * 
	 * @param name The name of the attribute. {@link #name}.
	 * @param value The value of the attribute. {@link #value}.
	 * 
	 */
	public XAttribute(String name, Object value) {
		// The name is trimmed, and a null, empty or blank name becomes null, so validate reports
		// it as missing.
		name = name == null || name.trim().isEmpty() ? null : name.trim();
		this.name = name;
		this.value = value;
	}

	/**
	 * Gets the name of the attribute.
	 * 
	 * @return The name of the attribute. {@link #name}.
	 */
	public String getName() {
		return this.name;
	}

	/**
	 * Gets the value of the attribute.
	 * 
	 * @return The value of the attribute. {@link #value}.
	 */
	public Object getValue() {
		return this.value;
	}

	/**
	 * Only the name is checked; a null value is allowed. Returns null rather than an empty array
	 * when there are no errors.
	 */
	public String[] validate() {
		List<String> errors = new ArrayList<String>();

		if (this.name == null || this.name.trim().isEmpty())
			errors.add(MsgHandler.getString("222", "Attribute name is required"));

		return errors.isEmpty() ? null : errors.toArray(new String[0]);
	}

}
