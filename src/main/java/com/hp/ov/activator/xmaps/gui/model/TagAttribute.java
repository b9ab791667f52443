/*
 * A TagInfo subclass for an attribute node, named after its attribute definition when one is
 * given, with a typed getter for that definition and a clone that copies through the protected
 * copy constructor.
 */
package com.hp.ov.activator.xmaps.gui.model;

import com.hp.ov.activator.xmaps.gui.model.definition.TDAttribute;

public class TagAttribute extends TagInfo
{

    public TagAttribute(TDAttribute tdDefinition, TagInfo parentTagInfo)
    {
        super(tdDefinition, parentTagInfo);

        if (tdDefinition != null)
            nodeName = tdDefinition.getName();
    }

    @Override
    public TDAttribute getTDDefinitionObject()
    {
        return (TDAttribute) theTDDefinitionObject;
    }

    /** Copy constructor used by clone */
    protected TagAttribute(TagAttribute from)
    {
        super(from);
    }

    @Override
    public TagAttribute clone()
    {
        return new TagAttribute(this);
    }
}
