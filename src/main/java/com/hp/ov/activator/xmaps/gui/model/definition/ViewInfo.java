package com.hp.ov.activator.xmaps.gui.model.definition;

import javax.swing.ImageIcon;

/**
 * The ViewInfo class describes specific properties of the GUI
 * (graphical user interface) view corresponding to an
 * element of the model definition
 */
public class ViewInfo {
	/** Variables and constants holding information used in the view. */
	protected String labelname;
	/**
	 * Visible and disabled are separate flags; the constructor starts every element visible and
	 * enabled.
	 */
	protected boolean bVisible;
	/**
	 * Holds one of the CREATE_* constants below; the setter stores any int without checking it
	 * against them.
	 */
	protected int creationMode;
	public static final int CREATE_USE_DEFAULT_RULE = 0;
	public static final int CREATE_WHEN_PARENT_CREATED = 1;
	public static final int CREATE_BY_MENU = 2;
	protected Class<?> valueType;

	/**
	 * Holds one of the GENERAL_VERIFY_* constants; the constructor starts with
	 * GENERAL_VERIFY_NULL, which means no verification.
	 */
	protected int generalVerificationMode;
	public static final int GENERAL_VERIFY_NULL = 0;
	public static final int GENERAL_VERIFY_EMPTY_NOT_ALLOWED = 1;
	public static final int GENERAL_VERIFY_EMPTY_NOT_ALLOWED_DEL_ALLOWED = 2;
	protected Object[] dropDownListItems;
	protected boolean bDropDownListEditable;
	protected String description;
	protected ImageIcon icon;
	protected boolean bDisabled;
	protected String defaultValue;

	/**
	 * Constructor
	 * By default the element is visible and has an empty description
	 * 
	 * @param labelname - name (label) for the element
	 */
	public ViewInfo(String labelname) {
		// Every field gets an explicit default: a String value type, an empty description and
		// default value, no icon and no drop-down list. The label is stored exactly as passed,
		// even if it is null.
		this.labelname = labelname;
		this.description = "";
		this.icon = null;
		this.bVisible = true;
		this.bDisabled = false;
		this.creationMode = CREATE_USE_DEFAULT_RULE;
		this.valueType = String.class;
		this.defaultValue = "";
		this.generalVerificationMode = GENERAL_VERIFY_NULL;
		this.dropDownListItems = null; // in this case editable should be ignored
		this.bDropDownListEditable = false;
	}

	/**
	 * Returns the element name (label)
	 *
	 * @return the name as string
	 */
	public String getName() {
		return labelname;
	}

	/**
	 * Returns the element description
	 *
	 * @return description - description
	 */
	public String getDescription() {
		return description;
	}

	/**
	 * Sets the element description
	 *
	 * @param description - new description
	 */
	public void setDescription(String description) {
		this.description = description;
	}

	/**
	 * Returns the element icon
	 *
	 * @return icon
	 */
	public ImageIcon getIcon() {
		return icon;
	}

	/**
	 * Sets the element icon
	 *
	 * @param icon - new icon
	 */
	public void setIcon(ImageIcon icon) {
		this.icon = icon;
	}

	/**
	 * Returns the visible flag
	 *
	 * @return <code>true</code> if element is visible,
	 *         <code>false</code> otherwize
	 */
	public boolean isVisible() {
		return bVisible;
	}

	/**
	 * Sets the visible attribute
	 *
	 * @param state - "true" or "false" flag
	 */
	public void setVisible(boolean state) {
		this.bVisible = state;
	}

	public boolean isDisabled() {
		return bDisabled;
	}
	
	/**
	 * This flag is independent of the visible flag, so an element can be visible and disabled at
	 * once.
	 */
	public void setDisabled(boolean state) {
		this.bDisabled = state;
	}
	
	/**
	 * Returns element valueType
	 *
	 * @return valueType (may be null)
	 */
	public Class<?> getValueType() {
		return valueType;
	}

	/**
	 * Sets the element valueType
	 *
	 * @param valueType - valueType (may be null)
	 */
	public void setValueType(Class<?> valueType) {
		// A null value type is accepted and passed back unchanged by getValueType.
		this.valueType = valueType;
	}

	/**
	 * Returns  the default value for the element
	 *
	 * @return default value for the element
	 */
	public String getDefaultValue() {
		return this.defaultValue;
	}

	/**
	 * Sets the default value for the element
	 *
	 * @param value - new default string value
	 */
	public void setDefaultValue(String value) {
		this.defaultValue = value;
	}

	/**
	 * Returns the element DynamicCreationMode
	 *
	 * @return DynamicCreationMode (may be CREATE_USE_DEFAULT_RULE, CREATE_WHEN_PARENT_CREATED or CREATE_BY_MENU)
	 */
	public int getCreationMode() {
		return creationMode;
	}

	/**
	 * Sets the element DynamicCreationMode
	 *
	 * @param creationMode - DynamicCreationMode
	 */
	public void setCreationMode(int creationMode) {
		// No range check is done here; callers must pass one of CREATE_USE_DEFAULT_RULE,
		// CREATE_WHEN_PARENT_CREATED or CREATE_BY_MENU.
		this.creationMode = creationMode;
	}

	/**
	 * Returns items for edit drop-down list
	 *
	 * @return array of editable element items, could be null
	 */
	public Object[] getDropDownListItems() {
		return dropDownListItems;
	}

	/**
	 * Returns true if drop-down list is editable
	 *
	 * @return true if drop-down list is editable
	 */
	public boolean isDropDownListEditable() {
		return bDropDownListEditable;
	}

	/**
	 * Sets items for edit drop-down list and sets if editable
	 *
	 * @param bEdit - true if editable
	 *
	 * @param items - array of editable element items
	 */
	public void setDropDownList(boolean bEdit, Object[] items) {
		// The flag and the items are always set together. Passing null items removes the list, but
		// the editable flag is still stored.
		this.bDropDownListEditable = bEdit;
		// The array reference is kept as given, so later changes the caller makes to the array
		// show through here.
		this.dropDownListItems = items;
	}

	/**
	 * Returns  the general element verification mode
	 * 
	 * @return GeneralVerificationMode
	 *
	 *    GENERAL_VERIFY_NULL (means not verify),
	 *    GENERAL_VERIFY_EMPTY_NOT_ALLOWED,
	 *    GENERAL_VERIFY_EMPTY_NOT_ALLOWED_DEL_ALLOWED,
	 */
	public int getGeneralVerificationMode() {
		return this.generalVerificationMode;
	}

	/**
	 * Sets  the general element verification mode
	 * 
	 * @param mode - GeneralVerificationMode
	 *
	 *    GENERAL_VERIFY_NULL (means not verify),
	 *    GENERAL_VERIFY_EMPTY_NOT_ALLOWED,
	 *    GENERAL_VERIFY_EMPTY_NOT_ALLOWED_DEL_ALLOWED,
	 */
	public void setGeneralVerificationMode(int mode) {
		// Stored without checking it against the GENERAL_VERIFY_* constants.
		this.generalVerificationMode = mode;
	}

}
