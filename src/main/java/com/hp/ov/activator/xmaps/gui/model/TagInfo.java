/*
 * Models one node of an XML-like tag tree whose shape comes from definition objects (TDElement,
 * TDAttribute) looked up through TDManager. Each node knows its parent, name, text and display
 * flags. The subclasses TagBranch, TagProperty and TagAttribute supply children and attribute
 * storage, while the base class returns null or false for those hooks. Paths such as
 * "Adapter[1].Device" are split by splitNodePath and resolved by _getNodes, which walks down from
 * the node; getNodes, getNode, returnNodeItem and returnPropertyValue all build on that walk.
 * getTagName and getSequenceArray instead walk up parent links to describe where a node sits.
 */
package com.hp.ov.activator.xmaps.gui.model;

import com.hp.ov.activator.jworkshop.utility.StringMap;
import com.hp.ov.activator.jworkshop.utility.Utility;
import com.hp.ov.activator.xmaps.XException;
import com.hp.ov.activator.xmaps.gui.Tracer;
import com.hp.ov.activator.xmaps.gui.model.definition.TDAttribute;
import com.hp.ov.activator.xmaps.gui.model.definition.TDElement;
import com.hp.ov.activator.xmaps.gui.model.definition.TDElementBranch;
import com.hp.ov.activator.xmaps.gui.model.definition.TDManager;
import com.hp.ov.activator.xmapsNLS.MsgHandler;

import java.text.MessageFormat;
import java.util.Vector;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class TagInfo {
    /**
     * Definition this node was built from; create and the subclasses pass a TDElement, and several
     * methods cast it to TDElement.
     */
    Object theTDDefinitionObject;
    /**
     * Null only for the root; getRoot, getTagName and getNearestParent stop there.
     */
    TagInfo parent;
    
	Object userObject; //storing extra object

    /**
     * Left null here; subclass constructors fill it from the definition name.
     */
    String nodeName;
    String nodeDisplayName;
    /**
     * Never null once built: the constructor starts it at "" and setText turns null into "".
     */
    String nodeText;

    boolean bExpanded;
    boolean bVisible;    
    
    public TagInfo(Object _theTDDefinitionObject, TagInfo _parent) {
    	theTDDefinitionObject = _theTDDefinitionObject;        
        parent = _parent;

        nodeName = null;
        nodeDisplayName = null;
        nodeText = "";
        userObject = null;
        // New nodes start expanded and visible.
        bExpanded = true;
        bVisible = true;
    }
    

    public TagInfo getParent() {
        return parent;
    }

    public void setParent(TagInfo parent) {
        this.parent = parent;
    }

    public String getName() {
        return nodeName;
    }

    
    public void setDisplayName(String nodeDisplayName) {
		this.nodeDisplayName = nodeDisplayName;
	}

	public String getDisplayName() {
    	if (nodeDisplayName != null) {
    		return nodeDisplayName;
    	}
    	
    	return getName();
    }

	public String getText() {
        return nodeText;
    }

    public void setText(String nodeText) {
        this.nodeText = nodeText == null? "" : nodeText;
    }

    public Object getTDDefinitionObject() {
    	return theTDDefinitionObject;
    }

    
    /**
     * The base node has no attribute storage and returns null; subclasses such as TagProperty
     * override this pair with a real map.
     */
    public StringMap<TagAttribute> getAttributeObjList() {
        return null;
    }

    public void setAttributeObjList(StringMap<TagAttribute> attributeList) {
    }
    
    public Object getUserObject() {
		return userObject;
	}

	public void setUserObject(Object userObject) {
		this.userObject = userObject;
	}

	public boolean isExpanded() {
		return bExpanded;
	}

    public void setExpanded(boolean bExpanded) {
		this.bExpanded = bExpanded;
	}

    public boolean isVisible() {
		return bVisible;
	}

    public void setVisible(boolean bVisible) {
		this.bVisible = bVisible;
	}




    //to get example: adapter.Device.Connection.delete.extract.Name
    //S style: 	adapters.Adapter["Name"].Device["ARUBA"]
    //1 style:  adapters.Adapter[1].Device
    public String getTagName(boolean best) {
    	// Builds a dotted path from the root down by recursing on the parent first, and attributes
    	// append their name to the parent's path. With best set, an element that the parent
    	// reports as an array child gets a key: a "Node" element uses its own text, and others use
    	// getCurrentArrTagName, e.g. adapters.Adapter["Name"].Device["ARUBA"]. Without best every
    	// step is the bare name, e.g. adapters.Adapter.Device.
    	TagInfo parentTag = getParent();
    	
    	// Exact class check, so a subclass of TagAttribute would take the element path below.
    	if (this.getClass() == TagAttribute.class) { //attribute
    		return parentTag.getTagName(best) + "." + getName();
    	}

    	if (parentTag == null) return getName(); //isRoot    	
    	
    	if (best) {
    		// The cast assumes every non-attribute parent is a TagBranch.
    		if (((TagBranch)parentTag).isArrayChild(getName())) {
    			if (getName().equalsIgnoreCase("Node")) {
    				// A "Node" element is keyed by its own text, its name, e.g. Node["x"].
    				return parentTag.getTagName(best) + "." + getName() + "[\"" + getText() + "\"]" ;
    			}
    			return parentTag.getTagName(best) + "." + getCurrentArrTagName();
    				    			
    		} else {
    			return parentTag.getTagName(best) + "." + getName();
    		}
    			
    	} else {   		
   			return parentTag.getTagName(best) + "." + getName();	
    	}
    }
    
    /**
     * Prefers a key from the concatenation relationship. TDManager maps this element's name to a
     * key child, and if that child exists with non-blank text the result is Name["text"], e.g. a
     * Device whose key child Name holds ARUBA gives Device["ARUBA"]. Otherwise it falls back to
     * the position that the parent's getChildIndex reports, e.g. Device[2].
     */
    public String getCurrentArrTagName() {
    	//Concatenation Relationship: switch node Name
    	String keyChildName = TDManager.getInst().ConcatenationRelationshipList.get(getName());
    	if (!Utility.isStringEmpty(keyChildName, false)) {
    		// getNode returns null for zero or several matches, so a repeated key child also falls
    		// back to the index form.
    		if (getNode(keyChildName) != null && !Utility.isStringEmpty(getNode(keyChildName).getText(), true)) {
    			return getName() + "[\"" + getNode(keyChildName).getText() + "\"]" ;
    		}
    	}
    	int idx = ((TagBranch)parent).getChildIndex(this, true, false);
    	return getName() + "[" + idx + "]" ;    	
    }
   
    /**
     * Collects indices into a vector and copies them to an int array. The helper inserts only one
     * index and does not recurse past the immediate parent, so the result has at most one entry:
     * this element's index in its parent, or for an attribute the index of its owning element. The
     * root and "Node" elements give an empty array.
     */
    public int[] getSequenceArray() {
    	Vector<Integer> sequence = new Vector<Integer>();
    	getSequenceArray(sequence);
    	int arr[] = new int[sequence.size()];
    	for (int i =0 ; i < sequence.size(); i++) arr[i] = sequence.get(i);
    	return arr;
    }
    
    private void getSequenceArray(Vector<Integer> sequence) {
    	TagInfo parentTag = getParent();
    	
    	if (this.getClass() == TagAttribute.class) { //attribute
    		parentTag.getSequenceArray(sequence);
    		return;
    	}

    	if (parentTag == null) return; //isRoot
    	
    	if (getName().equalsIgnoreCase("Node")) {
    		return;
    	}
        	
		int idx = ((TagBranch)parentTag).getChildIndex(this);		
		sequence.insertElementAt(idx, 0);
    }

    /**
     * Looks the name up in the attribute map; null when there is no map or no such key.
     */
    public TagInfo getAttributeChild(String path) {
    	if (getAttributeObjList() != null) {
	        int idx = getAttributeObjList().findKey(path, false);
	        if (idx >= 0) return getAttributeObjList().getValue(idx);
    	}
        return null;
    }

    /**
     * The base rule refuses every attribute; subclasses that store attributes override it, and
     * addAttribute depends on it.
     */
    public boolean isMoreAttributeAllowed(String name) {
        return false;
    }

    public boolean addAttribute(TagAttribute tagAttr) throws XException {
        // The occurrence check runs before the map is created or touched, so a refusal leaves the
        // node unchanged.
        if (!isMoreAttributeAllowed(tagAttr.getName())) throw new XException(MsgHandler.getString("188", "Add attribute <{0}> failed because of occurrence rule"), TDManager.formatFieldName(getName(), tagAttr.getName()));

        // The map is created lazily on the first accepted attribute.
        if (getAttributeObjList() == null) setAttributeObjList(new StringMap<TagAttribute>());

        getAttributeObjList().add(tagAttr.getName(), tagAttr);
        // Re-sorts after each add so attributes follow definition order, not insertion order.
        sortAttributeObjList();

        return true;
    }

    /**
     * Resolves the attribute definition from the parent's TDElement and returns null when the name
     * is not defined there. The text comes from data: null takes the definition default, a String
     * is used as is, and anything else goes through String.valueOf, e.g. Integer 8 gives "8". The
     * new attribute points to parent but is not added to its map.
     */
    public static TagAttribute createAttribute(TagInfo parent, String name, Object data) throws XException{
		TDAttribute tdAttribute = ((TDElement)parent.getTDDefinitionObject()).getTDAttributeByName(name);
		if (tdAttribute == null) return null;
		
        TagAttribute tagAttr = new TagAttribute(tdAttribute, parent);
        
        if (tagAttr != null) {
            if (data == null) tagAttr.setText(tdAttribute.getDefaultValue());
            else if (data.getClass() == String.class) tagAttr.setText((String)data);
            else tagAttr.setText(String.valueOf(data));
        }
        return tagAttr;
    }
    
    /**
     * Creates the attribute and adds it. An undefined name yields null and no change, while an
     * occurrence-rule refusal throws from addAttribute.
     */
    public TagInfo addAttributeItem(String attrName, Object data) throws XException{
		TagAttribute tagAttr = createAttribute(this, attrName, data);
		if (tagAttr != null) {
		    addAttribute(tagAttr);
		}
        return tagAttr;
    }

    //adjust the list order according to the definition
    private void sortAttributeObjList() {
		// Only nodes backed by a TDElement have an attribute order to follow.
		if (!(getTDDefinitionObject() instanceof TDElement)) {
			return;
		}
    	Vector<TDAttribute> vDefChildren = ((TDElement)getTDDefinitionObject()).getTDAttributeList();
    	if (vDefChildren == null) return;

    	StringMap<TagAttribute> oldList = getAttributeObjList();    	
    	// Zero or one entry is already in order.
    	if (oldList == null || oldList.size() <= 1) return;
    	
    	StringMap<TagAttribute> newList = new StringMap<TagAttribute>();

    	// Walks the definition rather than the old map, so the new map takes definition order.
    	for (int i = 0; i < vDefChildren.size(); i ++) {
    		TDAttribute tDef = vDefChildren.get(i);

    		int idx = oldList.findKey(tDef.getName(), false);
    		if (idx < 0) continue;
    		
    		TagAttribute child = oldList.getValue(idx);
    		newList.add(oldList.getKey(idx), child);
    	}
    	
		// An entry the definition does not know leaves the list as it is.
		if (oldList.size() > newList.size()) {
			System.err.println("sortAttributeObjList() warning");
			return;
		}

    	setAttributeObjList(newList);
    }    
  
    public TagInfo addPropertyItem(String propertyName, Object data) throws XException{
        return null;
    }

    public TagInfo addNodeItem(TagInfo childNode) throws XException{
        return null;
    }

    /**
     * Resolves path below this node and returns null when it does not resolve. With bHandleAsArray
     * false, one match is expected and more than one throws; with it true, the whole TagInfo[] is
     * returned, so callers must cast according to the flag.
     */
    public Object returnNodeItem(String path, boolean bHandleAsArray) throws XException {
        TagInfo[] arrTags = getNodes(path);
        if (arrTags == null) return null;
        if (!bHandleAsArray && arrTags.length > 1) {
        	throw new XException(MessageFormat.format(MsgHandler.getString("189", "Return nodeItem error (<{0}> can not be changed from array to single value)"),path));
        }
        
        if (!bHandleAsArray) {
            return arrTags[0];
        } else {
            return arrTags;
        }        
    }

    /**
     * Single-valued lookup of a named child's text, converted to cls.
     */
    public Object returnAttributeValue(String name, Class<?> cls) throws XException {
        return returnPropertyValue(name, cls, false);
    }

    /**
     * A null name converts this node's own text. Single mode returns null for empty text and
     * otherwise parses it as a String, Integer, Long or Boolean. Array mode returns a typed array:
     * String keeps every text, while the other types turn empty text into null, e.g. texts "5",
     * "", "7" as Integer give [5, null, 7]. Boolean.parseBoolean yields false for anything but
     * "true" in any case.
     */
    public Object returnPropertyValue(String name, Class<?> cls, boolean bHandleAsArray) throws XException {
    	TagInfo[] arrTags;
    	if (name != null) {    	
    		arrTags = getNodes(name);
    	} else {
    		arrTags = new TagInfo[1];
    		arrTags[0] = this;
    	}
        
        if (arrTags == null) return null;
        if (!bHandleAsArray && arrTags.length > 1) {
        	throw new XException(MessageFormat.format(MsgHandler.getString("190", "Parse value error (<{0}> can not be changed from array to single value)"),name));
       }

		// Every exception inside is rewrapped as a "Parse value error" XException, including the
		// unsupported error and a NumberFormatException from text such as "abc".
		try {

			if (!bHandleAsArray) {
	            if (Utility.isStringEmpty(arrTags[0].getText(), false)) return null;
	        	            
	    		if (cls == String.class) return arrTags[0].getText();
	    		if (cls == Integer.class) return Integer.parseInt(arrTags[0].getText());
	    		if (cls == Long.class) return Long.parseLong(arrTags[0].getText());
	    		if (cls == Boolean.class) return Boolean.parseBoolean(arrTags[0].getText());
			
			} else { //HandleAsArray
				
	    		if (cls == String.class) {
	    			String[] vobj = new String[arrTags.length];
	    			for (int i = 0 ; i < arrTags.length; i ++) {
	    				vobj[i] = arrTags[i].getText();
	    			}
	
	    			return vobj;
	    		}
	    			
	    		if (cls == Integer.class) {
	    			Integer[] vobj = new Integer[arrTags.length];
	    			for (int i = 0 ; i < arrTags.length; i ++) {
	    				if (Utility.isStringEmpty(arrTags[i].getText(), false)) { vobj[i] = null; continue; }
	    				vobj[i] = Integer.parseInt(arrTags[i].getText());
	    			}            
	    			return vobj;
	    		}
	    			
	    		if (cls == Long.class) {
	    			Long[] vobj = new Long[arrTags.length];
	    			for (int i = 0 ; i < arrTags.length; i ++) {
	    				if (Utility.isStringEmpty(arrTags[i].getText(), false)) { vobj[i] = null; continue; }
	    				vobj[i] = Long.parseLong(arrTags[i].getText());
	    			}            
	    			return vobj;
	    		}
	    		
	    		if (cls == Integer.class) {
	    			Long[] vobj = new Long[arrTags.length];
	    			for (int i = 0 ; i < arrTags.length; i ++) {
	    				if (Utility.isStringEmpty(arrTags[i].getText(), false)) { vobj[i] = null; continue; }
	    				vobj[i] = Long.parseLong(arrTags[i].getText());
	    			}            
	    			return vobj;
	    		}
	    		if (cls == Boolean.class) {
	    			Boolean[] vobj = new Boolean[arrTags.length];
	    			for (int i = 0 ; i < arrTags.length; i ++) {
	    				if (Utility.isStringEmpty(arrTags[i].getText(), false)) { vobj[i] = null; continue; }
	    				vobj[i] = Boolean.parseBoolean(arrTags[i].getText());
	    			}            
	    			return vobj;
	    		}            
	    		
			}
			
			throw new XException(MsgHandler.getString("191", "Parse value error (unsupported)"));
			    
		} catch (Exception e) {
		       throw new XException(MessageFormat.format(MsgHandler.getString("192", "Parse value error, {0}"),e));
		}
    }

    /**
     * Shallow copy: the definition and parent references are shared. userObject is not copied, so
     * a clone starts with it null, and attribute or child lists are left to subclasses.
     */
    protected TagInfo(TagInfo orig) {
    	theTDDefinitionObject = orig.theTDDefinitionObject;
        parent = orig.parent;

        nodeName = orig.nodeName;
        nodeDisplayName = orig.nodeDisplayName;
        nodeText = orig.nodeText;
                
        bExpanded = orig.bExpanded;
        bVisible = orig.bVisible;
    }
    
    /**
     * The clone refers to the same parent, but nothing here adds it to that parent.
     */
    public TagInfo clone() {
    	return new TagInfo(this);
    }
    
    
    /**
     * Looks the definition up by tag name in TDManager and throws if it is unknown; creation
     * itself is done by create.
     */
    public static TagInfo createEmptyItem(String tagName, TagInfo parent) throws XException {
		TDElement tdefEle = TDManager.getInst().getTDElementbyName(tagName);
		if (tdefEle == null) {
			throw new XException(MessageFormat.format(MsgHandler.getString("193", "Tag <{0}> is not configured"),tagName));
		}
    	
		return create(tdefEle, parent);
    }
    
	/**
	 * Chooses the node class by the definition's exact class: TDElementBranch gives a TagBranch, a
	 * plain TDElement gives a TagProperty, and any other TDElement subclass gives null.
	 */
	public static TagInfo create(TDElement tdefEle, TagInfo parent) {

        if (tdefEle.getClass() == TDElementBranch.class) {
            return new TagBranch((TDElementBranch)tdefEle, parent);
        } else if (tdefEle.getClass() == TDElement.class) {
            return new TagProperty(tdefEle, parent);
        }
        return null;
    }

    public boolean buildAllowedChildren() throws XException {
    	return true;
    }
    
	/**
	 * Rebuilds the attribute list in definition order and keeps existing attributes. A missing
	 * attribute is created with its default value: always when isAddAttr is set, otherwise only
	 * when its declare type is DECLARETYPE_REQUIRED.
	 */
	protected boolean buildAllowedAttributes(boolean isAddAttr) {
    	StringMap<TagAttribute> oldAttrList  = getAttributeObjList();
		if (!(getTDDefinitionObject() instanceof TDElement)) {
			return true;
		}
        Vector<TDAttribute> vDefChildren = ((TDElement)getTDDefinitionObject()).getTDAttributeList();
    	if (vDefChildren == null) return true;
    	
    	StringMap<TagAttribute> mapAttr = new StringMap<TagAttribute>();
    	int nKept = 0;

    	for (int i = 0; i < vDefChildren.size(); i ++) {
    		TDAttribute tDef = vDefChildren.get(i);

    		int idx;
    		// Existing attribute objects are reused, so their text and parent are kept; idx is
    		// assigned only when an old map exists.
    		if (oldAttrList != null && (idx = oldAttrList.findKey(tDef.getName(), false)) >= 0) {
    			TagAttribute child = oldAttrList.getValue(idx);
    			mapAttr.add(oldAttrList.getKey(idx), child);
    			// Matched entries are counted, so any old entry beyond the count is an attribute
    			// the definition does not know.
    			nKept++;
    		}
    		else {
    			if (isAddAttr) {
    				TagAttribute child = new TagAttribute(tDef, this);
    				child.setText(tDef.getDefaultValue());
    				mapAttr.add(child.getName(), child);     	        		
    			}
    			else {
    				if (tDef.getDeclare_type() == TDAttribute.DECLARETYPE_REQUIRED) {
    					TagAttribute child = new TagAttribute(tDef, this);
    					child.setText(tDef.getDefaultValue());
    					mapAttr.add(child.getName(), child);
    				}
    			}
    		}
    	}
    	
		// On leftovers the method returns false, and the old list is kept as it is.
		if (oldAttrList != null && oldAttrList.size() > nKept) {
			System.err.println("buildAllowedAttributes() warning");
			return false;
		}

    	// The map is replaced only after every old entry was matched, so no attribute is dropped.
    	setAttributeObjList(mapAttr);

        return true;
    }


/**
 * Follows parent links recursively until it reaches a node with no parent.
 */
public TagInfo getRoot() {    
 	 if (parent == null) return this;	 
	 return parent.getRoot();
 } 

/**
 * Checks this node's own name first, then walks up the parents by recursion; returns null when no
 * ancestor has the name.
 */
public TagInfo getNearestParent(String myName, boolean includingMe) {
	
	if (getName().equals(myName)) return this; 
	
	if (parent == null) return null;
	
	if (parent.getName().equals(myName)) {		
		return parent;
	}
	
	return parent.getNearestParent(myName, false);	
}

public boolean removeChild(TagInfo node) {
    return false;
}

/**
 * Null means the path did not resolve; on success the array holds at least one node.
 */
public TagInfo[] getNodes(String path) {
 	Vector<TagInfo> vTags = new Vector<TagInfo>();
 	if (!_getNodes(vTags,path)) return null;
 	
 	return vTags.toArray(new TagInfo[vTags.size()]);
}

/**
 * Returns a node only for exactly one match. No match and several matches both give null, and
 * several matches also write a trace.
 */
public TagInfo getNode(String path) {
	TagInfo[] arrTags = getNodes(path);
	if (arrTags != null) {
		if (arrTags.length == 0) return null;
		if (arrTags.length == 1) return arrTags[0];
		else {
			Tracer.getInst().TRACE(1, "getNode(\"" + path + "\") does not return a single xml tag");
		}
	}
    return null;
}

//example "xxx.xxx.xxx" or "xxx[0].xxxx.xx[2]"
private boolean _getNodes(Vector<TagInfo> vTarget,String path) {

    // Resolves one path segment per call and recurses into the chosen child with the rest. For
    // "Adapter[1].Device", the segment Adapter with index 1 selects the second Adapter child,
    // which then resolves Device and adds all of its Device children. Only TagBranch and
    // TagProperty can resolve; any other class, including attributes, reaches the final trace and
    // returns false.
    nodePathElem pathElem = splitNodePath(path,'.');
    if (pathElem == null) return false;
    
    // Exact class checks, so subclasses of TagBranch or TagProperty also end as unresolved.
    if (this.getClass() == TagBranch.class) {
    	
	    Vector<TagInfo> theChildren = ((TagBranch)this).getChildren(pathElem.strName);
    	// Element children win over an attribute of the same name.
    	if (theChildren == null) {
    		TagInfo theChild = getAttributeChild(pathElem.strName);
    		if (theChild != null) {
    			theChildren = new Vector<TagInfo>();
    			theChildren.add(theChild);
    		}
    	}
	    	
	    if (theChildren == null) {
	    	return false;
	    }
	    
	    if (theChildren.size() == 0) {
	    	return false;
	    }
	    	
	    // A segment that has more path after it and no index means its first child.
	    if (pathElem.strSubPath.length() > 0 && pathElem.idx == -1) {
	    	pathElem.idx = 0;
	    }
	    
	    if (pathElem.idx >= 0 && pathElem.idx >= theChildren.size()) {
	    	Tracer.getInst().TRACE(1, "_getNodes(\"" + path + "\") idx out of bound");
	    	return false;
	    }
	    
	    //leaf node
	    if (pathElem.strSubPath.length() == 0) {
	    	
	    	// An index picks one child; no index collects every child with that name.
	    	if (pathElem.idx >= 0) {
	    		vTarget.add(theChildren.get(pathElem.idx));
	    		return true;
	    	} else {
	    		for (int i = 0; i < theChildren.size(); i ++) {
	    			vTarget.add(theChildren.get(i));
	    		}
	    		return true;
	    	}

	    }
	    
	    if (pathElem.idx >= 0) {
	    	TagInfo theChildTop = theChildren.get(pathElem.idx);

	    	if (theChildTop instanceof TagBranch) {
	    		return theChildTop._getNodes(vTarget,pathElem.strSubPath);
	    	}
	    	
	    	Tracer.getInst().TRACE(1, "_getNodes(\"" + path + "\") next node should be a branch node");
	    	return false;
	    }
	    else if (!theChildren.isEmpty()) {
	    	TagInfo theChildTop = theChildren.get(0);
	    	
	    	if (theChildTop instanceof TagBranch) {
	    		
	    		if (!theChildTop._getNodes(vTarget,pathElem.strSubPath)) {
	    			return false;
	    		} 
	    	}
	    	
	    	Tracer.getInst().TRACE(1, "_getNodes(\"" + path + "\") next node should be a branch node");
	    	return false;
	    }
	    return true;
	    
    } else if (this.getClass() == TagProperty.class) {

	    // A property has no element children, so only an attribute name in the last segment
	    // resolves.
	    Vector<TagInfo> theChildren = null;
    	TagInfo theChild = getAttributeChild(pathElem.strName);
    	if (theChild != null) {
    		theChildren = new Vector<TagInfo>();
    		theChildren.add(theChild);
    	}
    	
	    if (theChildren == null) {
	    	return false;
	    }
	    
	    if (pathElem.idx != 0 && pathElem.idx >= theChildren.size()) {
	    	Tracer.getInst().TRACE(1, "_getNodes(\"" + path + "\") idx out of bound");
	    	return false;
	    }
	    
	    //leaf node
	    if (pathElem.strSubPath.length() == 0) {
	    	if (pathElem.idx >= 0) {
	    		vTarget.add(theChildren.get(pathElem.idx));
    		} else {
    			for (int i = 0; i < theChildren.size(); i ++) {
    				vTarget.add(theChildren.get(i));
    			}
    		}
    	
	    	return true;
	    }
    }
    
    Tracer.getInst().TRACE(1, "_getNodes(\"" + path + "\") reach the leaf node, can not continue");
    return false;
}

/**
 * Holds one split segment: the name, an optional index and the rest of the path; idx -1 means no
 * index was given.
 */
protected class nodePathElem {
	String strName;
	int idx;
	String strSubPath;
	
	public nodePathElem() {
		idx = -1;
	}
}

/**
 * Splits at the first sep: "Adapter[1].Device.Name" gives the name "Adapter[1]" and the sub path
 * "Device.Name". The pattern then strips the index, so the name becomes "Adapter" with idx 1. A
 * path without sep, or with sep at position 0, is kept whole as the name. An empty name traces and
 * returns null, which _getNodes treats as unresolved.
 */
protected nodePathElem splitNodePath(String path, char sep) {
    //branch: leftString.rightString
    nodePathElem pathElem = new nodePathElem();
    
    String strPath = path;
    int pdiff = strPath.indexOf(sep);
    if (pdiff > 0) {
    	pathElem.strName = strPath.substring(0,pdiff).trim();
    	pathElem.strSubPath = strPath.substring(pdiff+1).trim();
    } else {
    	pathElem.strName = strPath; 
    	pathElem.strSubPath = "";
    }
    
    if (pathElem.strName.length() == 0) {
    	Tracer.getInst().TRACE(1, "splitNodePath(\"" + path + "\") name field should not be empty");
    	return null;
    }
    
    Pattern pIdx = Pattern.compile("(\\w+)\\[(\\s*\\d+\\s*)]");
    Matcher mIdx = pIdx.matcher(pathElem.strName);
    // find searches anywhere in the name; a name without brackets keeps idx -1.
    if (mIdx.find()) {
	    if (mIdx.groupCount() == 2) {
	    	pathElem.strName = mIdx.group(1);
	    	pathElem.idx = Integer.parseInt(mIdx.group(2));
	    }
    }
    
    
    return pathElem;
}


}
