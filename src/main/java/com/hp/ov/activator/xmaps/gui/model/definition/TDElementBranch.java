/*
 * Extends an element definition with its child elements: setDefinitionString parses a child list
 * such as "Condition?, Method, Key*" into childrenMap, pairing each child name with an occurrence
 * type, and getOccurrenceType answers for one child. The children sequence mode and the mode are
 * stored as given; the parser itself does not use them.
 */
package com.hp.ov.activator.xmaps.gui.model.definition;

import com.hp.ov.activator.jworkshop.utility.StringMap;

import java.util.StringTokenizer;

public class TDElementBranch extends TDElement
{
	protected int mode;
	protected int childrenSeqMode;
	protected StringMap<Integer> childrenMap;
	
	public static final int GENERAL_MODE = 0;
	public static final int WITHVALUE_MODE = 1;
	public static final int EXTENSIBLE_MODE = 2;
	
	public static final int OCCUR_DO_NOT_CARE = 0;
	public static final int OCCUR_ONLY_ONCE = 1;
	public static final int OCCUR_AT_LEAST_ONCE = 2;
	public static final int OCCUR_ZERO_OR_MORE = 3;
	public static final int OCCUR_ZERO_OR_ONCE = 4;
	
	public static final int CHILDRENSEQMODE_SEQ = 0;
	public static final int CHILDRENSEQMODE_MIXED = 1;
	public static final int CHILDRENSEQMODE_CHOICE = 2;
	public static final int CHILDRENSEQMODE_REQUIRED = 3;
	
	public TDElementBranch(String name)
	{
		super(name);
		mode = GENERAL_MODE;
		childrenSeqMode = CHILDRENSEQMODE_SEQ;
		childrenMap = new StringMap<Integer>();
	}	
	public int getMode() {
		return mode;
	}
	public void setMode(int mode) {
		this.mode = mode;
	}
	/**
	 * Clears the earlier children, then splits on commas and bars alike, so a bar only separates
	 * names. Example: "Title?, | Layers?" gives "Title?", then an all-space token that trimming
	 * empties and the length check skips, then " Layers?"; the result is Title and Layers, each
	 * OCCUR_ZERO_OR_ONCE. The inherited one-argument setter changes only the string and leaves
	 * childrenMap alone.
	 */
	public void setDefinitionString(String definitionString,int childrenSeqMode)
	{
		this.definitionString = definitionString;
		
		if (childrenMap!=null)
			childrenMap.RemoveAll();
		
		this.childrenSeqMode = childrenSeqMode;
		
		String entry=null;
		StringTokenizer st = new StringTokenizer(definitionString,",|");
		while (st.hasMoreTokens()) {
			entry = st.nextToken().trim();
		    
			if (entry.length()>0){
				// a trailing *, ? or + gives the child's occurrence type
				int occurtype = 0;
				if (entry.endsWith("*")){
					entry = entry.substring(0,entry.length()-1);
					occurtype = OCCUR_ZERO_OR_MORE;
				}
				else if(entry.endsWith("?")){
					entry = entry.substring(0,entry.length()-1);
					occurtype = OCCUR_ZERO_OR_ONCE;
				}
				else if(entry.endsWith("+")){
					entry = entry.substring(0,entry.length()-1);
					occurtype = OCCUR_AT_LEAST_ONCE;
				}else{
					occurtype = OCCUR_ONLY_ONCE;
				}
				childrenMap.add(entry.trim(),occurtype);
			}
	    }
	}
	public int getChildrenSeqMode() 
	{
		return childrenSeqMode;
	}
	public StringMap<Integer> getChildrenMap() 
	{
		return childrenMap;
	}
	/**
	 * Matches names ignoring case and returns the first hit; -1 means the name is not a child.
	 * Values stored by the parser are 1 to 4, never OCCUR_DO_NOT_CARE.
	 */
	public int getOccurrenceType(String tagName)
	{
		for (int i = 0; i < childrenMap.size(); i++) 
		{
			if (childrenMap.getKey(i).equalsIgnoreCase(tagName))
				return childrenMap.getValue(i);
		}
		return -1;
	}
}
