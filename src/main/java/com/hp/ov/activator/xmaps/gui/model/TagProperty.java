/*
 * Implements a leaf element that owns a public map of attributes and has no element children. It
 * supplies the attribute storage that the base class leaves empty and removes attributes by name.
 * Its clone deep-copies every attribute and points each copy at the new property. New attributes
 * are accepted only while the definition lists at least one attribute and the name is not already
 * present.
 */
package com.hp.ov.activator.xmaps.gui.model;

import com.hp.ov.activator.jworkshop.utility.StringMap;
import com.hp.ov.activator.xmaps.gui.model.definition.TDAttribute;
import com.hp.ov.activator.xmaps.gui.model.definition.TDElement;

import java.util.Vector;

public class TagProperty extends TagInfo {
    public StringMap<TagAttribute> attributeObjList;

    public TagProperty(TDElement tdefEle, TagInfo parent) {
        super(tdefEle, parent);

        // A null definition leaves the name null.
        if (tdefEle != null) {
            nodeName = tdefEle.getName();
        }
    }

    public TDElement getTDDefinitionObject() {
    	return (TDElement)theTDDefinitionObject;
    }
    
    @Override
	public StringMap<TagAttribute> getAttributeObjList() {
        return attributeObjList;
    }

    @Override
	public void setAttributeObjList(StringMap<TagAttribute> attributeList) {
        this.attributeObjList = attributeList;
    }

    @Override
    public boolean removeChild(TagInfo node) {
        // Only attributes are removable, and they are matched by name, so a different attribute
        // object with the same name is also removed.
        if (!(node instanceof TagAttribute)) return false;

        int index = attributeObjList.findKey(node.getName(), false);
        if (index < 0) return false;

        attributeObjList.RemoveAt(index);
        return true;
    }
    
	protected TagProperty(TagProperty orig) {
    	super(orig);
    	
        // Each attribute is cloned and re-parented, so the copy never shares attribute objects
        // with the original.
        if (orig.attributeObjList != null) {
        	attributeObjList = new StringMap<TagAttribute>();
        	
            for (int idx = 0; idx < orig.attributeObjList.size(); idx ++) {
            	
                TagAttribute child = orig.attributeObjList.getValue(idx).clone();
                child.setParent(this);
                
            	attributeObjList.add(child.getName(), child);
            }
        }
    }
    
    @Override
    public TagProperty clone() {
    	return new TagProperty(this);
    }
    
    @Override
    public boolean isMoreAttributeAllowed(String name) {
		if (!(getTDDefinitionObject() instanceof TDElement)) {
			return false;
		}
        // Returns true as soon as the first loop pass finds no map or no entry with this name; an
        // empty definition list or an existing name gives false.
        Vector<TDAttribute> definitionAttrs = getTDDefinitionObject().getTDAttributeList();
        if (definitionAttrs == null) return false;

        for (int index = 0; index < definitionAttrs.size(); index ++) {
            if (attributeObjList == null) return true;
            if (attributeObjList.findKey(name, false) < 0) return true;
        }
        return false;
    }   
}
