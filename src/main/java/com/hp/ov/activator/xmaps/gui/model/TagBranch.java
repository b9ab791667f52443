package com.hp.ov.activator.xmaps.gui.model;

import com.hp.ov.activator.jworkshop.utility.StringMap;
import com.hp.ov.activator.xmaps.XException;
import com.hp.ov.activator.xmaps.gui.model.definition.TDAttribute;
import com.hp.ov.activator.xmaps.gui.model.definition.TDElement;
import com.hp.ov.activator.xmaps.gui.model.definition.TDElementBranch;
import com.hp.ov.activator.xmaps.gui.model.definition.TDManager;
import com.hp.ov.activator.xmaps.gui.model.definition.ViewInfo;
import com.hp.ov.activator.xmapsNLS.MsgHandler;

import java.util.Vector;

/**
 * Element tag that holds its attributes by name and its child tags grouped by child name.
 */
public class TagBranch extends TagInfo
{

    public StringMap<TagAttribute> attributeObjList;

    /**
     * StringMap<"Tag Name", Vector<Children>>.<br>
     * Keys follow the children map of the definition object; arrays keep all children of the same
     * name in one vector.
     */
    public StringMap<Vector<TagInfo>> childrenMap;

    /**
     * Set by calculateIndex when the target is found, which ends the group loop at each level.
     * getIndex resets it after every search so the next search starts clean.
     */
    private boolean tagReached = false;

    /** Creates an empty child list for each child defined in the definition */
    public TagBranch(TDElementBranch tdDefinition, TagInfo parentTagInfo)
    {
        super(tdDefinition, parentTagInfo);

        if (tdDefinition != null)
            nodeName = tdDefinition.getName();

        childrenMap = new StringMap<Vector<TagInfo>>();
        for (int idx = 0; idx < tdDefinition.getChildrenMap().size(); idx++)
        {
            childrenMap.add(tdDefinition.getChildrenMap().getKey(idx), new Vector<TagInfo>());
        }
    }

    @Override
    public TDElementBranch getTDDefinitionObject()
    {
        return (TDElementBranch) theTDDefinitionObject;
    }

    @Override
    public StringMap<TagAttribute> getAttributeObjList()
    {
        return attributeObjList;
    }

    @Override
    public void setAttributeObjList(StringMap<TagAttribute> attributeObjList)
    {
        this.attributeObjList = attributeObjList;
    }

    @Override
    public TagInfo addPropertyItem(String childNodeName, Object value) throws XException
    {
        // - getting new TagInfo using Factory
        TagInfo childNode = TagInfo.createEmptyItem(childNodeName, this);
        if (childNode == null)
            return null;

        // A null value becomes empty text. Other types use String.valueOf, e.g. Integer 5 becomes
        // "5".
        if (value == null)
            childNode.setText("");
        else if (value.getClass() == String.class)
            childNode.setText((String) value);
        else
            childNode.setText(String.valueOf(value));

        // addChild either returns true or throws, so a rejected child shows up as an XException.
        return addChild(childNode, -1) ? childNode : null;
    }

    @Override
    public TagInfo addNodeItem(TagInfo childNode) throws XException
    {
        return addChild(childNode, -1) ? childNode : null;
    }

    /**
     * An index of -1 appends. An index of 0 or more inserts into the same-name vector and must lie
     * within 0..size, or Vector.add throws. The occurrence rule is checked before anything is
     * changed.
     */
    public boolean addChild(TagInfo childNode, int index) throws XException
    {
        // - checks
        if (!isMoreChildAllowed(childNode.getName()))
        {
            throw new XException(
                MsgHandler
                    .getString("186", "Create tag relation <{0}> failed because of occurrence rule"),
                TDManager.formatFieldName(this.getName(), childNode.getName()));
        }

        // - adding to proper children vector
        {
            Vector<TagInfo> children = this.getChildren(childNode.getName());
            if (children != null)
            {
                if (index >= 0)
                    children.add(index, childNode);
                else
                    children.add(childNode);

                // The parent is set only after the child has been inserted.
                childNode.setParent(this);
                return true;
            }
        }

        throw new XException(
            MsgHandler
                .getString("187", "Create tag relation <{0}> failed because this sub-tag is not allowed"),
            TDManager.formatFieldName(this.getName(), childNode.getName()));
    }



    @Override
    public boolean removeChild(TagInfo childNode)
    {
        // Attributes are removed by name, and the attribute's parent is left unchanged. For
        // children, only the first group that contains the node is changed.
        if (childNode instanceof TagAttribute)
        {
            int idx = attributeObjList.findKey(childNode.getName(), false);
            if (idx >= 0)
            {
                attributeObjList.RemoveAt(idx);
                return true;
            }
        }
        else
        {
            for (int idx = 0; idx < childrenMap.size(); idx++)
            {
                Vector<TagInfo> currentChildren = childrenMap.getValue(idx);
                if (!currentChildren.contains(childNode))
                    continue;

                currentChildren.remove(childNode);
                childNode.setParent(null);

                return true;
            }
        }

        return false;
    }

    public TagInfo getChild(String key, int index)
    {
        int idx = childrenMap.findKey(key, false);
        if (idx < 0)
            return null;

        Vector<TagInfo> currentChildren = childrenMap.getValue(idx);
        // An unknown key or an out-of-range index returns null instead of throwing.
        if ((currentChildren == null) || (index < 0) || (index >= currentChildren.size()))
            return null;

        return currentChildren.get(index);
    }

    public Vector<TagInfo> getChildren(String key)
    {
        int idx = childrenMap.findKey(key, false);
        if (idx < 0)
            return null;

        return childrenMap.getValue(idx);
    }
    
    /**
     * Get the index of a particular child.
     * @param indexInSiblings - if true the index is in relation to other children with the same name,
     *            otherwise in relation to all children
     * @param visibleOnly - if true count only visible children
     */
    public int getChildIndex(TagInfo child, boolean indexInSiblings, boolean visibleOnly)
    {

        // The child's name must be a key of childrenMap. Matching is by identity (==).
        if (indexInSiblings)
        {
            Vector<TagInfo> children = this.getChildren(child.getName());
            for (int idx = 0; idx < children.size(); ++idx)
            {
                if (children.get(idx) == child) { return idx; }
            }

        }
        else
        {
            // Flat position across all groups in childrenMap order. With groups A=[a0,a1] and
            // B=[b0], b0 gives 2. With visibleOnly and a1 hidden, it gives 1.
            int index = 0;
            for (int i = 0; i < childrenMap.size(); i++)
            {
                Vector<TagInfo> currentChildren = childrenMap.getValue(i);
                for (int idx = 0; idx < currentChildren.size(); ++idx)
                {
                    if (currentChildren.get(idx) == child) { return index; }
                    
                    // if visibleOnly flag set then only count those children that are visible
                    
                    if (visibleOnly)
                    {
                        if (currentChildren.get(idx).isVisible()) index++;
                    }
                    else index++;
                }
            }
        }
        return -1;
    }

    /**
     * The node must have a parent. Below a tag other than "Diagram", the index is counted over the
     * enclosing "Node" subtree; directly under "Diagram", it is the position among same-named
     * siblings in this branch.
     */
    public int getChildIndex(TagInfo node)
    {
      
        TagInfo parent = node.getParent();
        // if parent is not the diagram, count from the enclosing node, else among the siblings
        if (!parent.getName().equals("Diagram"))
        {
            return getIndex(parent, node);
        }
        else
        {
            return this.getChildIndex(node, true, false);
        }
    }
    
    /**
     * Climbs the ancestors up to the one named "Diagram", adding the number of elemName children
     * at each level. Every ancestor below "Diagram" must be a TagBranch. For example, a parent
     * with 2 "Port" children and a grandparent with 1 gives 3.
     */
    public int getChildIndexOfParent(TagInfo node,String elemName)
    {
        int count=0;
       
        TagInfo parent = node.getParent();
        while (!parent.getName().equals("Diagram"))
        {
            TagBranch parentNode=(TagBranch)parent;
            Vector<TagInfo> children=parentNode.getChildren(elemName);
            if (children!=null)// the branch may not define this child
            {
                for (TagInfo child : children)
                {
                    if (child.getName().equals(elemName))
                        count++;
                }
            }

            parent = parent.getParent();
        }
        return count;
    }

    public StringMap<Vector<TagInfo>> getChildrenMap()
    {
        return childrenMap;
    }

    /**
     * Returns index of a particular child among the same-named tags below the enclosing node.
     * @param node - tag from which the enclosing node is searched
     * @param childNode - the tag to get the index for
     * @return -1 as not found
     */
    public int getIndex(TagInfo node, TagInfo childNode)
    {
        // Climbs from node to the nearest ancestor-or-self named "Node"; the chain must contain
        // one.
        int index = -1;
       
        TagInfo tag = node;
        
        while (!tag.getName().equals("Node"))
        {
            tag = tag.getParent();   
        }
     
        index = calculateIndex(tag, childNode, index);
        
        tagReached = false;
        
        return index;
    }

    /** Counts same-named tags depth-first until childNode is reached */
    private int calculateIndex(TagInfo node, TagInfo childNode, int index)
    {
        TagBranch tagNode = (TagBranch) node;

        StringMap<Vector<TagInfo>> nodeChildrenMap = tagNode.getChildrenMap();
        int nodeIdx = 0;
        while (nodeIdx < nodeChildrenMap.size() && !tagReached)
        {
            final Vector<TagInfo> children = nodeChildrenMap.getValue(nodeIdx);

            for (TagInfo aChild : children)
            {
                if (aChild.getName().equals(childNode.getName()))
                {
                    ++index;
                }
                if (aChild != childNode)
                {
                    if (aChild instanceof TagBranch)
                    {
                        index = calculateIndex(aChild, childNode, index);
                        if (tagReached)
                            return index;
                    }
                }
                else
                {
                    tagReached = true;
                    return index;
                }
            }
            ++nodeIdx;
        }
        return index;
    }

    /**
     * Returns 0 for an unknown name as well as for an empty group.
     */
    public int getChildnum(String key)
    {
        final Vector<TagInfo> currentChildren = this.getChildren(key);
        if (currentChildren != null)
            return currentChildren.size();
        return 0;
    }

    /**
     * Allowed only when the definition is a TDElement with a non-empty attribute list, and either
     * no attributes exist yet or none has this name.
     */
    @Override
    public boolean isMoreAttributeAllowed(String attributeName)
    {
        if (this.getTDDefinitionObject() instanceof TDElement)
        {
            // - the template is TDElement
            // - checking attribute allowed occurrence
            Vector<TDAttribute> tdAttributeList = getTDDefinitionObject().getTDAttributeList();
            if (tdAttributeList == null)
                return false;

            // - allowed only for attributes in template
            for (int idx = 0; idx < tdAttributeList.size(); idx++)
            {
                if (attributeObjList == null)
                    return true;
                if (attributeObjList.findKey(attributeName, false) < 0)
                    return true;
            }
        }
        return false;
    }

    /** @return true if array */
    public boolean isArrayChild(String srcChildName)
    {
        // - in this forEach we will discover allowed children template
        for (int idx = 0; idx < getTDDefinitionObject().getChildrenMap().size(); idx++)
        {
            String currentChildName = getTDDefinitionObject().getChildrenMap().getKey(idx);
            int currentOccurrenceMode = getTDDefinitionObject().getChildrenMap().getValue(idx);

            // - not it
            if (!currentChildName.equalsIgnoreCase(srcChildName))
                continue;

            // - discovered currentChildName
            switch (currentOccurrenceMode)
            {
                case TDElementBranch.OCCUR_AT_LEAST_ONCE:
                case TDElementBranch.OCCUR_ZERO_OR_MORE:
                    return true;
            }
            return false;
        }

        return false;
    }

    /**
     * OCCUR_ONLY_ONCE and OCCUR_ZERO_OR_ONCE allow a single child, while OCCUR_AT_LEAST_ONCE and
     * OCCUR_ZERO_OR_MORE allow any number. Unknown names and other modes refuse. The count uses the
     * key's spelling from the definition.
     */
    public boolean isMoreChildAllowed(String childName)
    {
        // - in this forEach we will discover allowed children template
        for (int idx = 0; idx < getTDDefinitionObject().getChildrenMap().size(); idx++)
        {
            String currentChildName = getTDDefinitionObject().getChildrenMap().getKey(idx);
            int currentOccurrenceMode = getTDDefinitionObject().getChildrenMap().getValue(idx);

            // - not it
            if (!currentChildName.equalsIgnoreCase(childName))
                continue;

            // - discovered currentChildName
            switch (currentOccurrenceMode)
            {
                case TDElementBranch.OCCUR_ONLY_ONCE:
                {
                    int n = getChildnum(currentChildName);
                    if (n < 1)// only one allowed
                        return true;

                    return false;
                }
                case TDElementBranch.OCCUR_AT_LEAST_ONCE:
                    return true;// - more allowed
                case TDElementBranch.OCCUR_ZERO_OR_MORE:
                    return true;// - more allowed
                case TDElementBranch.OCCUR_ZERO_OR_ONCE:
                {
                    int n = getChildnum(currentChildName);
                    if (n < 1)// only one allowed
                        return true;

                    return false;
                }
            }
            return false;
        }

        return false;
    }

    /**
     * OCCUR_AT_LEAST_ONCE keeps at least one child, so deleting is allowed only from 2 upward.
     * OCCUR_ZERO_OR_MORE may drop to zero. OCCUR_ZERO_OR_ONCE refuses when the view's creation mode
     * is CREATE_WHEN_PARENT_CREATED. OCCUR_ONLY_ONCE and unknown names refuse.
     */
    public boolean isDelChildAllowed(String childName)
    {
        // - in this forEach we will discover allowed children template
        for (int idx = 0; idx < getTDDefinitionObject().getChildrenMap().size(); idx++)
        {
            String currentChildName = getTDDefinitionObject().getChildrenMap().getKey(idx);
            int currentOccurrenceMode = getTDDefinitionObject().getChildrenMap().getValue(idx);

            // - not it
            if (!currentChildName.equalsIgnoreCase(childName))
                continue;

            // - discovered currentChildName
            switch (currentOccurrenceMode)
            {
                case TDElementBranch.OCCUR_AT_LEAST_ONCE:
                {
                    // at least one child must remain
                    int n = getChildnum(currentChildName);
                    if (n <= 1)
                        return false;
                    return true;
                }

                case TDElementBranch.OCCUR_ZERO_OR_MORE:
                {
                    int n = getChildnum(currentChildName);

                    if (n <= 0)
                        return false;
                    return true;
                }
                case TDElementBranch.OCCUR_ZERO_OR_ONCE:
                {
                    ViewInfo viewInfo = TDManager.getInst().getViewInfobyName(getName(), currentChildName);

                    if ((viewInfo != null) && (viewInfo.getCreationMode() == ViewInfo.CREATE_WHEN_PARENT_CREATED)) { return false; }

                    return true;
                }
            }
            return false;
        }
        return false;
    }

    /**
     * Builds the attributes first. CHILDRENSEQMODE_CHOICE creates no children. A defined child
     * without an element definition returns false, and children created before it are kept.
     */
    @Override
    public boolean buildAllowedChildren() throws XException
    {
        // - add Attributes
        buildAllowedAttributes(false);
        // - add Children
        TDElementBranch tdElementBranch = getTDDefinitionObject();

        // a choice of children has no fixed set, nothing to build
        if (tdElementBranch.getChildrenSeqMode() == TDElementBranch.CHILDRENSEQMODE_CHOICE) { return true; }
        // - in this forEach we will discover allowed children template
        for (int idx = 0; idx < tdElementBranch.getChildrenMap().size(); idx++)
        {
            String childName = tdElementBranch.getChildrenMap().getKey(idx);
            int occurrence = tdElementBranch.getChildrenMap().getValue(idx);

            // - check for exists
            TDElement tdElement = TDManager.getInst().getTDElementbyName(childName);
            if (null == tdElement)
                return false;

            // the mixed content tag does not create a dummy 'children' tag.
            int currentChildCount = 0;
            currentChildCount = getChildnum(childName);
            if (childName.equalsIgnoreCase("Children"))
            {
                continue;
            }

            boolean createNeeded = false;
            TagInfo childNode = null;
            ViewInfo viewInfo = TDManager.getInst().getViewInfobyName(getName(), childName);

            // CREATE_WHEN_PARENT_CREATED means one child is created if none exists. CREATE_BY_MENU
            // never creates one. Otherwise OCCUR_ONLY_ONCE or OCCUR_AT_LEAST_ONCE creates one if none
            // exists.
            if ((viewInfo != null) && (viewInfo.getCreationMode() == ViewInfo.CREATE_WHEN_PARENT_CREATED))
            {
                // singular view: create one if none exists yet
                if (currentChildCount < 1)
                    createNeeded = true;
            }
            else if ((viewInfo == null) || (viewInfo.getCreationMode() != ViewInfo.CREATE_BY_MENU))
            {
                switch (occurrence)
                {
                    case TDElementBranch.OCCUR_ONLY_ONCE:
                    case TDElementBranch.OCCUR_AT_LEAST_ONCE:
                    {
                        if (currentChildCount < 1)
                            createNeeded = true;
                        break;
                    }
                    default:
                        break;
                }
            }
            // The new child builds its own subtree before it is attached, so the whole default
            // tree is created depth-first.
            if (createNeeded)
            {
                // create it !!!
                childNode = TagInfo.create(tdElement, this);// child
                if (childNode == null)
                    return false;

                if (viewInfo != null)
                    childNode.setText(viewInfo.getDefaultValue());

                // - build child allowed children sub-nodes
                childNode.buildAllowedChildren();

                // - add to the tree
                if (!addChild(childNode, -1))
                    return false;
            }

        }

        return true;
    }

    /**
     * Deep copy: every attribute and child is cloned and re-parented to this copy, with the group
     * order kept. A null attribute list stays null.
     */
    protected TagBranch(TagBranch from)
    {
        super(from);

        childrenMap = new StringMap<Vector<TagInfo>>();

        // clone attributes
        if (from.attributeObjList != null)
        {

            attributeObjList = new StringMap<TagAttribute>();
            for (int idx = 0; idx < from.attributeObjList.size(); idx++)
            {

                TagAttribute newAttributeObj = from.attributeObjList.getValue(idx).clone();
                attributeObjList.add(newAttributeObj.getName(), newAttributeObj);
                newAttributeObj.setParent(this);
            }
        }

        // clone children
        for (int childTypeIdx = 0; childTypeIdx < from.childrenMap.size(); childTypeIdx++)
        {
            Vector<TagInfo> fromChildList = from.childrenMap.getValue(childTypeIdx);
            Vector<TagInfo> myChildList = new Vector<TagInfo>();

            for (int idx = 0; idx < fromChildList.size(); idx++)
            {
                TagInfo newChild = fromChildList.get(idx).clone();

                // - add to my tree, parents
                myChildList.add(newChild);
                newChild.setParent(this);
            }

            childrenMap.add(from.childrenMap.getKey(childTypeIdx), myChildList);
        }
    }

    @Override
    public TagBranch clone()
    {
        return new TagBranch(this);
    }

}
