package com.hp.ov.activator.xmaps.gui.model.definition;

/**
 * Definition of one attribute allowed on an element: its name, declare type, value type, default
 * value, allowed values and description.
 */
public class TDAttribute
{	
	protected String name;
	protected int declare_type;
	protected int attr_type;
	protected String defaultValue;
	/**
	 * Null when the attribute has no fixed value list. The array is stored by reference, so later
	 * changes to it show through getEnumItems.
	 */
	protected Object[] enumItems;
	protected String description;
	
	public static final int ATTRTYPE_STRING = 0;
	public static final int ATTRTYPE_ENUM = 1;
	
	public static final int DECLARETYPE_IMPLICIT = 0;
	public static final int DECLARETYPE_REQUIRED = 1;
	public static final int DECLARETYPE_FIXED = 2;
	
	/**
	 * Defaults to an optional string attribute with an empty default value, no enum items and an
	 * empty description.
	 */
	public TDAttribute(String name) 
	{
		this.name=name;
		this.declare_type = DECLARETYPE_IMPLICIT;
		this.attr_type = ATTRTYPE_STRING;
		this.defaultValue = "";
		this.enumItems = null;
		this.description = "";
	}
	/**
	 * Values are stored as passed, with no range check. The two type arguments are expected to be
	 * one of the DECLARETYPE_ and ATTRTYPE_ constants.
	 */
	public TDAttribute(String name,
			int declare_type,
			int attr_type,
			String defaultValue,
			Object[] enumItems,
			String description) 
	{
		this.name=name;
		this.declare_type = declare_type;
		this.attr_type = attr_type;
		this.defaultValue = defaultValue;
		this.enumItems = enumItems;
		this.description = description;
	}
	
	public String getName() {
		return name;
	}
	/**
	 * @return Returns the declare_type.
	 */
	public int getDeclare_type() 
	{
		return declare_type;
	}
	/**
	 * @param declare_type The declare_type to set.
	 */
	public void setDeclare_type(int declare_type) 
	{
		this.declare_type = declare_type;
	}
	/**
	 * @return Returns the attr_type.
	 */
	public int getAttr_type() 
	{
		return attr_type;
	}
	/**
	 * @param attr_type The attr_type to set.
	 */
	public void setAttr_type(int attr_type)
	{
		this.attr_type = attr_type;
	}
	/**
	 * @return Returns the defaultValue.
	 */
	public String getDefaultValue()
	{
		return defaultValue;
	}
	/**
	 * @param defaultValue The defaultValue to set.
	 */
	public void setDefaultValue(String defaultValue) 
	{
		this.defaultValue = defaultValue;
	}
	/**
	 * @return Returns the enumItems.
	 */
	public Object[] getEnumItems() 
	{
		return enumItems;
	}
	/**
	 * @param enumItems The enumItems to set.
	 */
	public void setEnumItems(Object[] enumItems) 
	{
		this.enumItems = enumItems;
	}
	/**
	 * @return Returns the description.
	 */
	public String getDescription() 
	{
		return description;
	}
	/**
	 * @param description The description to set.
	 */
	public void setDescription(String description) 
	{
		this.description = description;
	}
}
