package com.hp.ov.activator.xmaps.model;

import com.hp.ov.activator.xmapsNLS.MsgHandler;

import java.io.Serializable;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.List;

/**
 * The XDockOperation class creates a clickable image, along with information about the action to perform.
 */
public class XDockOperation implements Serializable {

	/** The serialVersionUID of the class. */
	private static final long serialVersionUID = -299190057403903623L;

	/** Variable holding the image to be associated with this object. */
	private final String image;

	/** Variable holding the action that will be performed once the image associated with this object is clicked. */
	private final String action;

	/** Variable holding the alt of the image associated with this object. */
	private final String alt;

	/** Variable defining whether the image associated with this object is presented as toggle (two-phase) button. */
	private final boolean toggle;

	/** Variable defining whether the image of the toggle (two-phase) button is initially pressed. */
	private final boolean toggled;

	/** Variable holding the condition defined for the dock operation. */
	private final XCondition condition;

	/** Variable holding the type of item that this dock operation refers to. */
	private final String type;

	/** Variable holding the instance of the XItem object in which the dock operation is associated with. */
	private final XItem xitem;

	/**
	 * The constructor of the class.
	 * 
	 * @param image The image to be associated with this object. {@link XDockOperation#image}.
	 * @param action The action that will be performed once the image associated with this object is clicked. {@link XDockOperation#action}.
	 * @param alt The alt of the image associated with this object. {@link XDockOperation#alt}.
	 * @param toggle Whether the image associated with this object is presented as toggle (two-phase) button. {@link XDockOperation#toggle}.
	 * @param toggled Whether the image of the toggle (two-phase) button is initially pressed. {@link XDockOperation#toggled}.
	 * @param type the type of item that this dock operation refers to. {@link XDockOperation#type}.
	 * @param condition Presents the conditions defined for the dock operation. {@link XDockOperation#condition}.
	 * @param xitem The XItem object in which the dock operation is associated with. {@link XDockOperation#xitem}.
	 * 
	 */
	public XDockOperation(String image, String action, String alt, boolean toggle, boolean toggled, String type, XCondition condition, XItem xitem) {
		// The strings are trimmed and a blank one becomes null, so validate only has to test for
		// null or empty. All fields are final, so an instance cannot change after construction.
		image = image == null || image.trim().isEmpty() ? null : image.trim();
		action = action == null || action.trim().isEmpty() ? null : action.trim();
		alt = alt == null || alt.trim().isEmpty() ? null : alt.trim();
		type = type == null || type.trim().isEmpty() ? null : type.trim();
		this.image = image;
		this.action = action;
		this.alt = alt;
		this.toggle = toggle;
		// The pressed state only has meaning for a toggle button, so it is forced to false when
		// toggle is false.
		this.toggled = toggle ? toggled : false;
		// The condition and the item are kept as the same objects the caller passed in.
		this.condition = condition;
		this.type = type;
		this.xitem = xitem;
	}

	/**
	 * Gets the image to be associated with this object.
	 * 
	 * @return The image to be associated with this object. {@link XDockOperation#image}.
	 */
	public String getImage() {
		return image;
	}

	/**
	 * Gets the alt of the image associated with this object.
	 * 
	 * @return The alt of the image associated with this object. {@link XDockOperation#alt}.
	 */
	public String getAlt() {
		return alt;
	}

	/**
	 * Gets whether the image associated with this object is presented as toggle (two-phase) button.
	 * 
	 * @return The value of the toggle.
	 */
	public boolean isToggle() {
		return toggle;
	}

	/**
	 * Gets whether the image of the toggle (two-phase) button is initially pressed.
	 * 
	 * @return The value whether the button is initially pressed.
	 */
	public boolean isToggled() {
		return toggled;
	}

	/**
	 * Gets the action that will be performed once the image associated with this object is clicked.
	 * 
	 * @return The action that will be performed once the image associated with this object is clicked.
	 * {@link XDockOperation#action}.
	 */
	public String getAction() {
		return action;
	}

	/**
	 * Gets the condition defined for the dock operation.
	 * 
	 * @return The condition defined for the dock operation. {@link #condition}.
	 * 
	 */
	public XCondition getCondition() {
		return this.condition;
	}

	/**
	 * Gets the type that this operation refers to.
	 * 
	 * @return The type that this operation refers to {@link XDockOperation#type}.
	 */
	public String getType() {
		return type;
	}

	/**
	 * Verifies whether the configuration of this object are valid and consistent.
	 * 
	 * @return An array of all detected errors or warnings as strings. If there are no any problems
	 *         then returns {@code null}.
	 */
	public String[] validate() {
		// Returns null, not an empty array, when no error is found.
		List<String> errors = new ArrayList<String>();

		// The constructor already trimmed the image, so checking for empty is enough to catch a
		// blank one.
		if (image == null || image.isEmpty())
			errors.add(MsgHandler.getString("259", "XDockOperation - image is required"));
		if (action == null || action.isEmpty())
			errors.add(MsgHandler.getString("260", "XDockOperation - action is required"));
		// The item is checked for null before the diagram is asked whether the type is valid. Both
		// messages name the operation by its image, which may be null.
		if (xitem == null)
			errors.add(MessageFormat.format(MsgHandler.getString("261", "XOperation {0} - item is required"), image));
		else if (!xitem.getXDiagram().isValidOperationType(type))
			errors.add(MessageFormat.format(MsgHandler.getString("262", "XOperation {0} - no operation type exists with that name"), image));

		return errors.isEmpty() ? null : errors.toArray(new String[0]);
	}

}
