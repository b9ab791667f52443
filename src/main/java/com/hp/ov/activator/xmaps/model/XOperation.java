package com.hp.ov.activator.xmaps.model;

import com.hp.ov.activator.xmapsNLS.MsgHandler;

import java.io.Serializable;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.List;

/**
 * Operation
 * 
 */
public class XOperation implements Serializable {

	private static final long serialVersionUID = 8371117090503624692L;

	/**
	 * All fields are final, so the operation's name, action, type, condition and item never change
	 * after construction.
	 */
	private final XItem xitem;
	private final String type;
	private final String name;
	private final String action;
	private final XCondition condition;
	
	/**
	 * Create an instance
	 * @param name Name
	 * @param action Action
	 * @param type Operation type
	 * @param condition Condition
	 * @param xitem XItem 
	 */
	public XOperation(String name, String action, String type, XCondition condition, XItem xitem) {
		// Blank or null input is stored as null, so validate() reports a missing name or action
		// for "  " as well as for null.
		this.name = name != null && !name.trim().isEmpty() ? name.trim() : null;
		this.action = action != null && !action.trim().isEmpty() ? action.trim() : null;
		this.condition = condition;
		this.type = type != null && !type.trim().isEmpty() ? type.trim() : null;
		this.xitem = xitem; 
	}

	/**
	 * Get name
	 * @return the name
	 */
	public String getName() {
		return name;
	}
	
	/**
	 * Get action
	 * @return the action
	 */
	public String getAction() {
		return action;
	}

	/**
	 * Get condition
	 * @return the condition
	 */
	public XCondition getCondition() {
		return condition;
	}

	/**
	 * Get type
	 * @return the type
	 */
	public String getType() {
		return type;
	}

	/**
	 * Validate the operation
	 * @return the error messages or null
	 */
	public String[] validate() {
		List<String> errors = new ArrayList<String>();

		// Name
		if (name == null || name.isEmpty()) {
			errors.add(MsgHandler.getString("275", "XOperation - name is required"));
		}
		
		// Action
		if (action == null || action.isEmpty()) {
			// If the name is also missing, MessageFormat prints "null" in its place.
			errors.add(MessageFormat.format(MsgHandler.getString("276", "XOperation {0} - action is required"), name));
		}

		// Item
		if (xitem == null) {
			errors.add(MessageFormat.format(MsgHandler.getString("261", "XOperation {0} - item is required"), name));
		}

		// Type
		else if (!xitem.getXDiagram().isValidOperationType(type)) {
			errors.add(MessageFormat.format(MsgHandler.getString("262", "XOperation {0} - no operation type exists with that name"), name));
		}

		// Returns null rather than an empty array when the operation is valid.
		return errors.isEmpty() ? null : errors.toArray(new String[0]);
	}
}
