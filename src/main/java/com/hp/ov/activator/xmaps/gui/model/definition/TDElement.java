/*
 * Describes one XML element definition: its name, the raw definition string passed to
 * setDefinitionString, and the attributes it may carry, kept in the order they were added.
 */
package com.hp.ov.activator.xmaps.gui.model.definition;

import java.util.Vector;

public class TDElement
{
	protected String definitionString;
	
	protected String name;
	protected Vector<TDAttribute> TDAttributeList;
	
	public TDElement(String name)
	{
		this.name=name;
		definitionString = null;
		TDAttributeList = null;
	}
	public String getName()
	{
		return name;
	}
	public void addAttribute(TDAttribute attribute)
	{
		// The list is created on the first add, so getTDAttributeList returns null for an element
		// that never got an attribute.
		if (TDAttributeList==null){
			TDAttributeList = new Vector<TDAttribute>();
		}
		TDAttributeList.add(attribute);
	}
	public Vector<TDAttribute> getTDAttributeList()
	{
		return TDAttributeList;
	}
	/**
	 * Compares names ignoring case and returns the first match, or null when nothing matches or no
	 * attribute was ever added.
	 */
	public TDAttribute getTDAttributeByName(String name) 
	{
		if (TDAttributeList==null)
			return null;
		for (int i=0; i<TDAttributeList.size(); i++){
			TDAttribute attribute = TDAttributeList.get(i);
			if (attribute.getName().equalsIgnoreCase(name))
				return attribute;
		}
		return null;
	}	
	public String getDefinitionString() {
		return definitionString;
	}
	public void setDefinitionString(String definitionString) {
		this.definitionString = definitionString;
	}
}
