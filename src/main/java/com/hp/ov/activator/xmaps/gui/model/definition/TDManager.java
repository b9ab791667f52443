/*
 * Builds and holds the definition of the diagram XML: for each element, its allowed children with
 * occurrence counts and its attributes, plus view entries held in ViewInfo objects. initialize
 * fills the ordered element list through addTDElementBranch and addTDElement, registers views
 * keyed by element name or by a "Parent.Child" name, and returns the result of definitionValidate,
 * which checks the child names. Callers reach the shared instance through getInst and read
 * definitions with getTDRoot or getTDElementbyName and views with getViewInfobyName. Every lookup
 * reads state that initialize fills, so it must run first.
 */
package com.hp.ov.activator.xmaps.gui.model.definition;

import com.hp.ov.activator.xmaps.gui.Tracer;
import com.hp.ov.activator.xmapsNLS.MsgHandler;

import java.util.HashMap;
import java.util.Vector;

public class TDManager
{
	/**
	 * Element definitions in the order they were added; index 0 is the root returned by getTDRoot,
	 * and names are unique ignoring case because both add methods refuse a repeat.
	 */
	Vector<TDElement> TDElementDefList=new Vector<TDElement>();
	/**
	 * View entries keyed either by an element name or by a "Parent.Child" name built as in
	 * formatFieldName; lookups here are case-sensitive, unlike element lookups.
	 */
	HashMap<String,ViewInfo> ViewInfoList=new HashMap<String,ViewInfo>();
	
	public HashMap<String,String> ConcatenationRelationshipList=new HashMap<String,String>();
	
	public HashMap<String,String> nullcheckList=new HashMap<String,String>();
	

   	/**
   	 * Returns false when definitionValidate finds a branch naming an undefined child or listing
   	 * itself as a required child; everything added so far stays in place. It should run once: a
   	 * second run finds Diagram already defined, gets null back, and the setMode call below throws
   	 * NullPointerException. Inside, each name must be new for the same reason, since the following
   	 * setMode or addAttribute call uses the returned value.
   	 */
   	public boolean initialize()
   	{
		TDElement e;
		TDAttribute a;
		ViewInfo v;
		
		// Added first so that it lands at index 0 and becomes the root. The tokenizer splits on
		// the bar as on commas, so " | Layers?" only adds Layers as one more optional child, and
		// CHILDRENSEQMODE_MIXED is recorded as is. The cast is needed because e is declared as the
		// base type.
		e = addTDElementBranch("Diagram","Attributes?, Background?, Background-Image*, Background-Text*, Border-Color?, Border-Style?, Border-Width?, " +
				"Box-Background-Color?, Box-Background-Color-Even?," +
				" Box-Background-Color-Title?, Box-Background-Color-Odd?," +
				" Box-Border-Color?, Class-Name?, Connection*, Connection-Type*, Datasource?, Description?, Diagram-Name?, Dock-Operations?, Embedded-Diagram*," +
				" Find-By*, Group*, Group-Type*, Id?, Initial-Case-Packet?, Name?, Node*, Node-Type*, On-Collapse?, On-Drag-End?, On-Drag-Start?, On-Expand?," +
				" On-Select?, On-Select-Multiple-End?, On-Select-Multiple-Start?, On-Unselect?, Operations?," +
				" Operation-Type-Name*, Port-Type*, Script*, Solution?, Title?, | Layers?",TDElementBranch.CHILDRENSEQMODE_MIXED);
		((TDElementBranch)e).setMode(TDElementBranch.EXTENSIBLE_MODE);
		
		// Each of these four is an implicit enum attribute with the items "true" and "false" and
		// the default "true".
		a = new TDAttribute("dock",TDAttribute.DECLARETYPE_IMPLICIT,TDAttribute.ATTRTYPE_ENUM,"true",new Object[]{"true","false"},"");
		e.addAttribute(a);
		a = new TDAttribute("drag",TDAttribute.DECLARETYPE_IMPLICIT,TDAttribute.ATTRTYPE_ENUM,"true",new Object[]{"true","false"},"");
		e.addAttribute(a);
		a = new TDAttribute("select",TDAttribute.DECLARETYPE_IMPLICIT,TDAttribute.ATTRTYPE_ENUM,"true",new Object[]{"true","false"},"");
		e.addAttribute(a);
		a = new TDAttribute("strict",TDAttribute.DECLARETYPE_IMPLICIT,TDAttribute.ATTRTYPE_ENUM,"true",new Object[]{"true","false"},"");
		e.addAttribute(a);
		
		// Leaf elements: plain definitions with "#PCDATA" kept as text and no child map, so
		// definitionValidate checks them only as the target of some branch's child name. Dropping
		// one that a branch lists makes initialize return false.
		e = addTDElement("Action","#PCDATA");
		e = addTDElement("Background","#PCDATA");
		e = addTDElement("Border-Color","#PCDATA");
		e = addTDElement("Border-Style","#PCDATA");
		e = addTDElement("Border-Width","#PCDATA");
		e = addTDElement("Box-Background-Color","#PCDATA");
		e = addTDElement("Box-Background-Color-Even","#PCDATA");
		e = addTDElement("Box-Background-Color-Odd","#PCDATA");
		e = addTDElement("Box-Background-Color-Title","#PCDATA");
		e = addTDElement("Box-Border-Color","#PCDATA");
		e = addTDElement("Center-Ports","#PCDATA");
		e = addTDElement("Class-Name","#PCDATA");
		e = addTDElement("Collapsed","#PCDATA");
		e = addTDElement("Collapsed-Background","#PCDATA");
		e = addTDElement("Color","#PCDATA");
		e = addTDElement("Dash","#PCDATA");
		e = addTDElement("Line-Type","#PCDATA");
		e = addTDElement("Datasource","#PCDATA");
		e = addTDElement("Description","#PCDATA");
		e = addTDElement("Diagram-Name","#PCDATA");
		e = addTDElement("Font","#PCDATA");
		e = addTDElement("From","#PCDATA");
		e = addTDElement("Front-Image","#PCDATA");
		e = addTDElement("Height","#PCDATA");
		e = addTDElement("Hidden","#PCDATA");
		e = addTDElement("Id","#PCDATA");
		e = addTDElement("Image","#PCDATA");
		e = addTDElement("Sorting-Level","#PCDATA");
		e = addTDElement("Name","#PCDATA");
		e = addTDElement("Node-Reference","#PCDATA");
		e = addTDElement("Method","#PCDATA");
		e = addTDElement("On-Select","#PCDATA");
		e = addTDElement("On-Unselect","#PCDATA");
		e = addTDElement("On-Collapse","#PCDATA");
		e = addTDElement("On-Expand","#PCDATA");
		e = addTDElement("On-Select-Multiple-Start","#PCDATA");
		e = addTDElement("On-Select-Multiple-End","#PCDATA");
		e = addTDElement("On-Drag-Start","#PCDATA");
		e = addTDElement("On-Drag-End","#PCDATA");
		e = addTDElement("Operation-Type","#PCDATA");
		e = addTDElement("Script","#PCDATA");
		e = addTDElement("Solution","#PCDATA");
		e = addTDElement("Text-Color","#PCDATA");
		e = addTDElement("Title","#PCDATA");
		e = addTDElement("To","#PCDATA");
		e = addTDElement("Tooltip","#PCDATA");
		e = addTDElement("Value","#PCDATA");
		e = addTDElement("Width","#PCDATA");
		e = addTDElement("X","#PCDATA");
		e = addTDElement("Y","#PCDATA");
		
		// Leaves can carry attributes too; e is kept here only for the addAttribute call that
		// follows.
		e = addTDElement("Condition","#PCDATA");
		a = new TDAttribute("role",TDAttribute.DECLARETYPE_IMPLICIT,TDAttribute.ATTRTYPE_STRING,"",null,"");
		e.addAttribute(a);
				
		e = addTDElement("Key","#PCDATA");
		// The default is empty, which is not one of the seven enum items.
		a = new TDAttribute("type",TDAttribute.DECLARETYPE_IMPLICIT,TDAttribute.ATTRTYPE_ENUM,"",new Object[]{"boolean","date","double","float","int","long","string"},"");
		e.addAttribute(a);		

		// Parsed as Condition zero or once, Method exactly once (no suffix gives OCCUR_ONLY_ONCE)
		// and Key zero or more.
		e = addTDElementBranch("Find-By","Condition?, Method, Key*",TDElementBranch.CHILDRENSEQMODE_SEQ);
		
		e = addTDElementBranch("Operation-Type-Name","Description?",TDElementBranch.CHILDRENSEQMODE_SEQ);
		// CHILDRENSEQMODE_REQUIRED is only stored; the parsed child is Value with OCCUR_ONLY_ONCE,
		// just as in a sequence.
		e = addTDElementBranch("Attribute","Value",TDElementBranch.CHILDRENSEQMODE_REQUIRED);
		
		e = addTDElementBranch("Attributes","Attribute+",TDElementBranch.CHILDRENSEQMODE_SEQ);
		
		e = addTDElementBranch("Layer-Attributes","Attribute+",TDElementBranch.CHILDRENSEQMODE_SEQ);
		
		e = addTDElementBranch("Operation","Condition?, Operation-Type?, Action",TDElementBranch.CHILDRENSEQMODE_SEQ);
		e = addTDElementBranch("Operations","Operation+",TDElementBranch.CHILDRENSEQMODE_SEQ);
		
		// Image+ gives OCCUR_AT_LEAST_ONCE, so a Dock-Operation lists one or more images.
		e = addTDElementBranch("Dock-Operation","Condition?, Image+, Operation-Type?, Action",TDElementBranch.CHILDRENSEQMODE_SEQ);
		a = new TDAttribute("alt",TDAttribute.DECLARETYPE_IMPLICIT,TDAttribute.ATTRTYPE_STRING,"",null,"");
		e.addAttribute(a);
		a = new TDAttribute("toggle",TDAttribute.DECLARETYPE_IMPLICIT,TDAttribute.ATTRTYPE_STRING,"",new Object[]{"true","false"},"");
		e.addAttribute(a);
		a = new TDAttribute("toggled",TDAttribute.DECLARETYPE_IMPLICIT,TDAttribute.ATTRTYPE_STRING,"",new Object[]{"true","false"},"");
		e.addAttribute(a);
		
		e = addTDElementBranch("Dock-Operations","Dock-Operation+",TDElementBranch.CHILDRENSEQMODE_SEQ);
		
		e = addTDElement("Text","#PCDATA");
		a = new TDAttribute("color",TDAttribute.DECLARETYPE_IMPLICIT,TDAttribute.ATTRTYPE_STRING,"",null,"");
		e.addAttribute(a);
		
		e = addTDElementBranch("Node-References","Node-Reference+",TDElementBranch.CHILDRENSEQMODE_SEQ);
		
		// Port-Type and its reference element below each get their own "name" attribute object,
		// since attribute lists belong to one element.
		e = addTDElementBranch("Port-Type","Text?, Background?, Border-Color?, Hidden?, Tooltip?",TDElementBranch.CHILDRENSEQMODE_SEQ);
		a = new TDAttribute("name",TDAttribute.DECLARETYPE_IMPLICIT,TDAttribute.ATTRTYPE_STRING,"",null,"");
		e.addAttribute(a);     				
		e = addTDElementBranch("Port-Type-Reference","Condition?",TDElementBranch.CHILDRENSEQMODE_SEQ);
		a = new TDAttribute("name",TDAttribute.DECLARETYPE_IMPLICIT,TDAttribute.ATTRTYPE_STRING,"",null,"");
		e.addAttribute(a);      		
		// Id has no suffix and is the only child here parsed as OCCUR_ONLY_ONCE; every other child
		// is zero-or-once or zero-or-more.
		e = addTDElementBranch("Port","Attributes?, Background?, Border-Color?, Class-Name?, Condition?, " +
				"Find-By*, Hidden?, Id, On-Select?, On-Unselect?, Operations?, Port-Type-Reference*, Text?, Tooltip?",
				TDElementBranch.CHILDRENSEQMODE_SEQ);
		a = new TDAttribute("select",TDAttribute.DECLARETYPE_IMPLICIT,TDAttribute.ATTRTYPE_STRING,"",null,"");
		e.addAttribute(a);
				
		e = addTDElementBranch("Ports","Port+",TDElementBranch.CHILDRENSEQMODE_SEQ);
		
		e = addTDElementBranch("Node-Type",
				"Text?, Image?, Background?, Border-Color?, Border-Width?," +
				" Center-Ports?, Sorting-Level?, Tooltip?, X?, Y?, Width?, Height?",TDElementBranch.CHILDRENSEQMODE_SEQ);
		a = new TDAttribute("name",TDAttribute.DECLARETYPE_IMPLICIT,TDAttribute.ATTRTYPE_STRING,"",null,"");
		e.addAttribute(a);
		e = addTDElementBranch("Node-Type-Reference","Condition?",TDElementBranch.CHILDRENSEQMODE_SEQ);
		a = new TDAttribute("name",TDAttribute.DECLARETYPE_IMPLICIT,TDAttribute.ATTRTYPE_STRING,"",null,"");
		e.addAttribute(a);
		e = addTDElementBranch("Node","Attributes?, Background?, Border-Color?, Border-Width?, " +
				"Center-Ports?, Class-Name?, Condition?, Find-By*, Height?, Id, Image?, Layer-Attributes?, " +
				"Node-Type-Reference*, On-Select?, Operations?, On-Unselect?, " +
				"Ports?, Sorting-Level?, Text?, Tooltip?, Width?, X?, Y?",TDElementBranch.CHILDRENSEQMODE_SEQ);
		a = new TDAttribute("drag",TDAttribute.DECLARETYPE_IMPLICIT,TDAttribute.ATTRTYPE_STRING,"",null,"");
		e.addAttribute(a);
		a = new TDAttribute("select",TDAttribute.DECLARETYPE_IMPLICIT,TDAttribute.ATTRTYPE_STRING,"",null,"");
		e.addAttribute(a);

		e = addTDElement("Origin-Id","#PCDATA");
		a = new TDAttribute("arrow",TDAttribute.DECLARETYPE_IMPLICIT,TDAttribute.ATTRTYPE_STRING,"",null,"");
		e.addAttribute(a);
		e = addTDElement("Destination-Id","#PCDATA");		
		a = new TDAttribute("arrow",TDAttribute.DECLARETYPE_IMPLICIT,TDAttribute.ATTRTYPE_STRING,"",null,"");
		e.addAttribute(a);
		
		e = addTDElementBranch("Connection-Type","Text?, Color?, Width?, Image?, Dash?, Tooltip?",TDElementBranch.CHILDRENSEQMODE_SEQ);
		a = new TDAttribute("name",TDAttribute.DECLARETYPE_IMPLICIT,TDAttribute.ATTRTYPE_STRING,"",null,"");
		e.addAttribute(a);      		
		e = addTDElementBranch("Connection-Type-Reference","Condition?",TDElementBranch.CHILDRENSEQMODE_SEQ);
		a = new TDAttribute("name",TDAttribute.DECLARETYPE_IMPLICIT,TDAttribute.ATTRTYPE_STRING,"",null,"");
		e.addAttribute(a);
		// Destination-Id, Id and Origin-Id carry no suffix, so all three are parsed as
		// OCCUR_ONLY_ONCE.
		e = addTDElementBranch("Connection","Attributes?, Class-Name?, Color?, " +
				"Condition?, Connection-Type-Reference*, Dash?, Destination-Id, " +
				"Find-By*, Id, Image?, Line-Type?, Origin-Id, Operations?, " +
				"On-Select?, On-Unselect?, Text?, Tooltip?, Width?",TDElementBranch.CHILDRENSEQMODE_SEQ);
		a = new TDAttribute("select",TDAttribute.DECLARETYPE_IMPLICIT,TDAttribute.ATTRTYPE_STRING,"",null,"");
		e.addAttribute(a);

		e = addTDElementBranch("Background-Text","Id, Condition?, Class-Name?, Find-By*, Text?, Font?, X?, Y?",TDElementBranch.CHILDRENSEQMODE_SEQ);	
		e = addTDElementBranch("Background-Image","Id, Condition?, Class-Name?, Find-By*, Image, X?, Y?",TDElementBranch.CHILDRENSEQMODE_SEQ);
		
		e = addTDElementBranch("Group-Type","Text?, Background?, Collapsed-Background?, Front-Image?, Image?, Collapsed?",TDElementBranch.CHILDRENSEQMODE_SEQ);
		// Declared DECLARETYPE_REQUIRED, unlike the implicit "name" on the reference element
		// below.
		a = new TDAttribute("name",TDAttribute.DECLARETYPE_REQUIRED,TDAttribute.ATTRTYPE_STRING,"",null,"");
		e.addAttribute(a); 
		e = addTDElementBranch("Group-Type-Reference","Condition?",TDElementBranch.CHILDRENSEQMODE_SEQ);
		a = new TDAttribute("name",TDAttribute.DECLARETYPE_IMPLICIT,TDAttribute.ATTRTYPE_STRING,"",null,"");
		e.addAttribute(a);
		e = addTDElementBranch("Group","Id, Condition?, Class-Name?, Find-By*, Group-Type-Reference*, " +
				"Text?, Background?, Collapsed-Background?, Front-Image?, Image?, Collapsed?, " +
				"Node-References, On-Collapse?, On-Expand?",TDElementBranch.CHILDRENSEQMODE_SEQ);
		
		// Variable-Value is named here before it is defined on the next line; that order works
		// because definitionValidate runs only after every element is added.
		e = addTDElementBranch("Initial-Case-Packet","Variable-Value+",TDElementBranch.CHILDRENSEQMODE_SEQ);
		e = addTDElementBranch("Variable-Value","Value",TDElementBranch.CHILDRENSEQMODE_REQUIRED);
		
		// Neither child has a suffix, so From and To are each OCCUR_ONLY_ONCE.
		e = addTDElementBranch("Attribute-Mapping","From, To",TDElementBranch.CHILDRENSEQMODE_REQUIRED);
		e = addTDElementBranch("Diagram-Reference","Attribute-Mapping*",TDElementBranch.CHILDRENSEQMODE_SEQ);
		a = new TDAttribute("name",TDAttribute.DECLARETYPE_REQUIRED,TDAttribute.ATTRTYPE_STRING,"",null,"");
		e.addAttribute(a);
		a = new TDAttribute("solution",TDAttribute.DECLARETYPE_IMPLICIT,TDAttribute.ATTRTYPE_STRING,"",null,"");
		e.addAttribute(a);
		e = addTDElementBranch("Layers","Diagram-Reference+",TDElementBranch.CHILDRENSEQMODE_SEQ);
		
		// X and Y are zero-or-more here, whereas Node and the background elements allow at most
		// one of each.
		e = addTDElementBranch("Embedded-Diagram",
				"Id?, Background?, Collapsed-Background?, Front-Image?, Image?, Collapsed?, X*, Y*",TDElementBranch.CHILDRENSEQMODE_SEQ);
		a = new TDAttribute("name",TDAttribute.DECLARETYPE_REQUIRED,TDAttribute.ATTRTYPE_STRING,"",null,"");
		e.addAttribute(a);
		a = new TDAttribute("solution",TDAttribute.DECLARETYPE_IMPLICIT,TDAttribute.ATTRTYPE_STRING,"",null,"");
		e.addAttribute(a);
				
		
		// The verification modes passed to setGeneralVerificationMode are interpreted by
		// ViewInfo.
		v = new ViewInfo("Diagram");
		v.setDescription("Diagram");
		v.setDisabled(true);
		v.setGeneralVerificationMode(ViewInfo.GENERAL_VERIFY_EMPTY_NOT_ALLOWED);
		// Stored under the name the view itself reports; a later put with the same key replaces
		// the earlier entry.
		ViewInfoList.put(v.getName(),v);
		v = new ViewInfo("Diagram-Name");
		v.setDescription("Name of the Diagram");
		v.setGeneralVerificationMode(ViewInfo.GENERAL_VERIFY_EMPTY_NOT_ALLOWED);
		ViewInfoList.put(v.getName(),v);
		v = new ViewInfo("Id");
		v.setGeneralVerificationMode(ViewInfo.GENERAL_VERIFY_EMPTY_NOT_ALLOWED_DEL_ALLOWED);
		ViewInfoList.put(v.getName(),v);
		v = new ViewInfo("Layers");
		v.setDisabled(true);
		v.setDescription(MsgHandler.getString("194", "Layers consists of Diagram-References. Details can be edited after seleting one node from the above tree."));
		ViewInfoList.put(v.getName(),v);
		v = new ViewInfo("Diagram-Reference");
		v.setDisabled(true);
		ViewInfoList.put(v.getName(),v);
		v = new ViewInfo("Attribute-Mapping");
		v.setDisabled(true);
		ViewInfoList.put(v.getName(),v);
		v = new ViewInfo("Find-By");
		v.setDisabled(true);
		ViewInfoList.put(v.getName(),v);

		
		
		v = new ViewInfo("Operation-Type-Name");
		ViewInfoList.put(v.getName(),v);
						
		v = new ViewInfo("Attributes");
		v.setDisabled(true);
		ViewInfoList.put(v.getName(),v);
		v = new ViewInfo("Attribute");
		ViewInfoList.put(v.getName(),v);
		// Set after the put, yet it still takes effect, because the map holds a reference to this
		// same object.
		v.setGeneralVerificationMode(ViewInfo.GENERAL_VERIFY_EMPTY_NOT_ALLOWED_DEL_ALLOWED);
		v = new ViewInfo("Value");
		// Stored under the qualified key "Attribute.Value", the same text
		// formatFieldName("Attribute","Value") builds, so getViewInfobyName("Attribute","Value")
		// finds it; a lookup under another parent falls back to a plain "Value" key that this
		// method does not put.
		String realname = "Attribute".concat("."+ v.getName()); //$NON-NLS-1$
		ViewInfoList.put(realname,v);		
		v.setGeneralVerificationMode(ViewInfo.GENERAL_VERIFY_EMPTY_NOT_ALLOWED_DEL_ALLOWED);
		
				v = new ViewInfo("Dock-Operations");
		v.setDisabled(true);
		ViewInfoList.put(v.getName(),v);
		v = new ViewInfo("Dock-Operation");
		v.setDisabled(true);
		ViewInfoList.put(v.getName(),v);
		v = new ViewInfo("Operations");
		v.setDisabled(true);
		ViewInfoList.put(v.getName(),v);
		v = new ViewInfo("Operation");
		ViewInfoList.put(v.getName(),v);
		
						
		v = new ViewInfo("Node-Type");
		v.setDisabled(true);
		ViewInfoList.put(v.getName(),v);

		v = new ViewInfo("Port-Type");
		v.setDisabled(true);
		ViewInfoList.put(v.getName(),v);
		
		v = new ViewInfo("Connection-Type");
		v.setDisabled(true);
		ViewInfoList.put(v.getName(),v);
		
		v = new ViewInfo("Group-Type");
		v.setDisabled(true);
		ViewInfoList.put(v.getName(),v);
		
		v = new ViewInfo("Embedded-Diagram");
		v.setDisabled(true);
		ViewInfoList.put(v.getName(),v);
		
		v = new ViewInfo("Node");
		v.setDescription("Node");
		ViewInfoList.put(v.getName(),v);
		v = new ViewInfo("Diagram-Reference");
		v.setDisabled(true);
		ViewInfoList.put(v.getName(),v);
					
		v = new ViewInfo("Connection");
		ViewInfoList.put(v.getName(),v);
		
		v = new ViewInfo("Background-Text");
		ViewInfoList.put(v.getName(),v);
		
		v = new ViewInfo("Background-Image");
		ViewInfoList.put(v.getName(),v);
		
		v = new ViewInfo("Group");
		ViewInfoList.put(v.getName(),v);
		
		v = new ViewInfo("Initial-Case-Packet");
		v.setDisabled(true);
		ViewInfoList.put(v.getName(),v);
		v = new ViewInfo("Variable-Value");
		ViewInfoList.put(v.getName(),v);
		
		v = new ViewInfo("Layer-Attributes");
		v.setDisabled(true);
		ViewInfoList.put(v.getName(),v);
		
		v = new ViewInfo("Ports");
		v.setDisabled(true);
		ViewInfoList.put(v.getName(),v);		
		v = new ViewInfo("Port");
		ViewInfoList.put(v.getName(),v);
		
		nullcheckList.put("Attribute", "Name");	
		nullcheckList.put("Attribute", "Value");
		return definitionValidate();
   	}   		
  	   		
   	/**
   	 * The list is created with the object and never set to null in this class, so the null test
   	 * passes; before initialize the list is empty and get(0) throws
   	 * ArrayIndexOutOfBoundsException, so initialize must come first.
   	 */
   	public TDElement getTDRoot()
   	{
   		if (TDElementDefList!= null)
   		{
   			return TDElementDefList.get(0);
   		}
   		return null;
   	}
   	
   	/**
   	 * A name already defined, compared ignoring case, is traced and rejected with null, leaving
   	 * the list unchanged; otherwise the child list is parsed before the element is appended, so
   	 * its children are ready when definitionValidate runs.
   	 */
   	TDElementBranch addTDElementBranch(String name, String definitionString, int childrenSeqMode)
   	{
   		if (getTDElementbyName(name)!=null)
   		{
   			Tracer.getInst().TRACE(0,MsgHandler.getString("195", "Xml element <{0}> was already configured"),name);			//$NON-NLS-1$ //$NON-NLS-2$
			return null;
		}
		TDElementBranch e = new TDElementBranch(name);
		e.setDefinitionString(definitionString,childrenSeqMode);
		TDElementDefList.add(e);
		return e;
	}
   	/**
   	 * Same duplicate rule as addTDElementBranch; the string goes through the one-argument setter,
   	 * so no children are parsed.
   	 */
   	TDElement addTDElement(String name, String definitionString)
   	{
   		if (getTDElementbyName(name)!=null)
   		{
   			Tracer.getInst().TRACE(0,MsgHandler.getString("195", "Xml element <{0}> was already configured"),name);			//$NON-NLS-1$ //$NON-NLS-2$
			return null;
		}
		TDElement e = new TDElement(name);
		e.setDefinitionString(definitionString);
		TDElementDefList.add(e);
		return e;
	}
   	/**
   	 * Linear scan ignoring case; returns the first match or null.
   	 */
   	public TDElement getTDElementbyName(String name)
   	{
   		TDElement e;
		for (int i=0; i<TDElementDefList.size(); i++)
		{
			e = TDElementDefList.get(i);
			if (e.getName().equalsIgnoreCase(name))
			{
				return e;
			}
		}
		return null;
	}
   	
   	/**
   	 * Tries the parent-qualified key first, then the plain name. Example: ("Attribute","Value")
   	 * finds "Attribute.Value"; ("Operation","Condition") builds "Operation.Condition", misses, and
   	 * falls back to "Condition", which initialize does not put, so the result is null. A null
   	 * parentname goes straight to the plain lookup.
   	 */
   	public ViewInfo getViewInfobyName(String parentname, String name)
   	{
   		ViewInfo v=null;
   		if (parentname!= null){
   			String realname = formatFieldName(parentname,name);
   			v = ViewInfoList.get(realname);
   		}
   		if (v==null)
   			v = ViewInfoList.get(name);
		return v;
	}
   	
   	
   	
	/**
	 * Checks every branch's children in list order and stops at the first problem, tracing it and
	 * returning false. A child name must match a defined element ignoring case, and a branch may
	 * list itself only as zero-or-more or zero-or-once. The test compares the found element with
	 * the branch itself, so it catches only direct self-reference: "A*" inside A passes, "A+"
	 * fails.
	 */
	private boolean definitionValidate()
	{
   		
		TDElementBranch eb;
		TDElement e;
		String key;
		
		/* all subelements known */
		for (int i=0; i<TDElementDefList.size(); i++)
		{
			if (TDElementDefList.get(i) instanceof TDElementBranch)
			{
				eb = (TDElementBranch)TDElementDefList.get(i);
				for (int j=0; j<eb.childrenMap.size(); j++)
				{
					key = eb.childrenMap.getKey(j);
					e = getTDElementbyName(key);
					if (e==null)
					{
						Tracer.getInst().TRACE(0,MsgHandler.getString("196", "Xml element <{0}> : subElement <{1}> is not configured"),eb.getName(),key);			//$NON-NLS-1$ //$NON-NLS-2$
						return false;
					}
					else
					if (e==eb && eb.getOccurrenceType(e.getName())!=TDElementBranch.OCCUR_ZERO_OR_MORE && eb.getOccurrenceType(e.getName())!=TDElementBranch.OCCUR_ZERO_OR_ONCE)
					{
						Tracer.getInst().TRACE(0,MsgHandler.getString("197", "Xml element <{0}> : subElement <{1}> loop definition found."),eb.getName(),key);			//$NON-NLS-1$ //$NON-NLS-2$
						return false;
					}
				}
			}
		}
		
		return true;
	}
	
	/**
	 * Created eagerly when the class loads; every caller of getInst shares this object and its
	 * lists, so initialize runs against that one instance.
	 */
	private static TDManager instance = new TDManager();
	
	public static TDManager getInst()
	{
		return instance;
	}
	
	

	/**
	 * Example: ("Attribute","Value") gives "Attribute.Value"; a null argument becomes the text
	 * "null".
	 */
	public static String formatFieldName(String parentname, String name)
	{
		return parentname + "." + name; //$NON-NLS-1$
	}   	

}
