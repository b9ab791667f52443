package com.hp.ov.activator.xmaps.gui;

import com.hp.ov.activator.xmaps.XException;
import com.hp.ov.activator.xmaps.gui.model.TagInfo;
import com.hp.ov.activator.xmaps.model.XAttribute;
import com.hp.ov.activator.xmaps.model.XBackgroundImage;
import com.hp.ov.activator.xmaps.model.XBackgroundText;
import com.hp.ov.activator.xmaps.model.XCondition;
import com.hp.ov.activator.xmaps.model.XConnection;
import com.hp.ov.activator.xmaps.model.XConnectionType;
import com.hp.ov.activator.xmaps.model.XEmbeddedDiagram;
import com.hp.ov.activator.xmaps.model.XFindBy;
import com.hp.ov.activator.xmaps.model.XGroup;
import com.hp.ov.activator.xmaps.model.XGroupType;
import com.hp.ov.activator.xmaps.model.XNodeType;
import com.hp.ov.activator.xmaps.model.XOperation;
import com.hp.ov.activator.xmaps.model.XPortType;
import javax.swing.JPanel;

/**
 * Builds the tree of TagInfo items shown by the design view from the X model objects. Each
 * mapToUIModel_ method handles one model type and returns a fresh subtree. String fields that are
 * null or empty are left out, so a model with nothing set gives a bare item.
 */
public class DesignGUI extends JPanel {

    /**
     * Maps a group to a "Group" item. The group's name becomes the item text, and its other
     * settings become property items and child nodes. Find-bys and type references are mapped
     * through the matching helpers, so their XException passes straight out.
     */
    public TagInfo mapToUIModel_XGroup(XGroup xgroup) throws XException {

    	TagInfo model = TagInfo.createEmptyItem("Group", null);
    	// Keeps the source model object on the item, so the item can be traced back to the object
    	// it came from.
    	model.setUserObject(xgroup);
    	if ((xgroup.getName() != null) && !"".equals(xgroup.getName())) {
    		model.setText(xgroup.getName());
		}

    	if ((xgroup.getId() != null) && !"".equals(xgroup.getId())) {
    		model.addPropertyItem("Id", xgroup.getId());
		}

    	if (xgroup.getCondition() != null) {
        	XCondition xf = xgroup.getCondition();
        	// addPropertyItem returns the new property item, so the role attribute hangs on the
        	// Condition entry, not on the group item. It is added whatever value getRole returns.
        	model.addPropertyItem("Condition", xf.getCondition()).
        		addAttributeItem("role", xf.getRole());
		}

    	if ((xgroup.getClassName() != null) && !"".equals(xgroup.getClassName())) {
    		model.addPropertyItem("Class-Name", xgroup.getClassName());
		}

    	// A null array is skipped. An empty array adds nothing.
    	if (xgroup.getFindBys() != null) {
    		XFindBy[] xfindbys = xgroup.getFindBys();
			for (XFindBy xfindby : xfindbys) {
				model.addNodeItem(mapToUIModel_XFindBy(xfindby));
			}
		}

        // Each type reference name is mapped together with its own condition, looked up by that
        // name.
        if (xgroup.hasTypeReferences()) {
			String[] typeReferenceNames = xgroup.getTypeReferenceNames();
			for (String s: typeReferenceNames)
			{
				model.addNodeItem(mapToUIModel_XTypeReference(s, xgroup.getTypeReferenceCondition(s), "Group-Type-Reference"));
			}
        }

        // Text is written when the text is non-empty, or when the text is empty but a colour is
        // set. Example: text null and colour "red" give a Text item "" with color="red". Text null
        // and colour null give no Text item.
        if ((((xgroup.getText() == null) || "".equals(xgroup.getText())) && ((xgroup.getTextColor() != null) && !"".equals(xgroup.getTextColor()))) || ((xgroup.getText() != null) && !"".equals(xgroup.getText()))) {
			// A null text is written as "" so that the colour attribute still has an item to hang
			// on.
			TagInfo propItem = model.addPropertyItem("Text", (xgroup.getText() == null ? "" : xgroup.getText()));
			if ((xgroup.getTextColor() != null) && !"".equals(xgroup.getTextColor())) {
				propItem.addAttributeItem("color", xgroup.getTextColor());
			}
		}

    	if ((xgroup.getBackgroundColor() != null) && !"".equals(xgroup.getBackgroundColor())) {
    		model.addPropertyItem("Background", xgroup.getBackgroundColor());
		}
    	if ((xgroup.getCollapsedColor() != null) && !"".equals(xgroup.getCollapsedColor())) {
    		model.addPropertyItem("Collapsed-Background", xgroup.getCollapsedColor());
		}
    	if ((xgroup.getFrontImage() != null) && !"".equals(xgroup.getFrontImage())) {
    		model.addPropertyItem("Front-Image", xgroup.getFrontImage());
		}
    	if ((xgroup.getImage() != null) && !"".equals(xgroup.getImage())) {
    		model.addPropertyItem("Image", xgroup.getImage());
		}
    	if ((xgroup.getCollapsedReference() != null) && !"".equals(xgroup.getCollapsedReference())) {
    		model.addPropertyItem("Collapsed", xgroup.getCollapsedReference());
		}
    	String[] nodeReferences = xgroup.getXNodeReferences();
    	// The Node-References container is created only when there is at least one reference. An
    	// empty array leaves no empty container behind.
    	if ((nodeReferences != null) && (nodeReferences.length > 0)) {
    		TagInfo nodeReferencesItem = TagInfo.createEmptyItem("Node-References", null);
    		model.addNodeItem(nodeReferencesItem);
    		for (String nodeReference : nodeReferences) {
    			TagInfo nodeReferenceItem = TagInfo.createEmptyItem("Node-Reference", null);
    			nodeReferenceItem.setText(nodeReference);
    			nodeReferencesItem.addNodeItem(nodeReferenceItem);
			}
		}
    	if ((xgroup.getOnCollapseEvent() != null) && !"".equals(xgroup.getOnCollapseEvent())) {
    		model.addPropertyItem("On-Collapse", xgroup.getOnCollapseEvent());
		}
    	if ((xgroup.getOnExpandEvent() != null) && !"".equals(xgroup.getOnExpandEvent())) {
    		model.addPropertyItem("On-Expand", xgroup.getOnExpandEvent());
		}

    	return model;
    }

    /**
     * Maps a background image to a "Background-Image" item. It has the same name, id, condition,
     * class-name and find-by handling as a group, followed by the image and its X/Y references.
     */
    public TagInfo mapToUIModel_XBackgroundImage(XBackgroundImage xbgimg) throws XException {

    	TagInfo model = TagInfo.createEmptyItem("Background-Image", null);
    	model.setUserObject(xbgimg);
    	if ((xbgimg.getName() != null) && !"".equals(xbgimg.getName())) {
    		model.setText(xbgimg.getName());
		}

    	if ((xbgimg.getId() != null) && !"".equals(xbgimg.getId())) {
    		model.addPropertyItem("Id", xbgimg.getId());
		}

    	if (xbgimg.getCondition() != null) {
        	XCondition xf = xbgimg.getCondition();
        	model.addPropertyItem("Condition", xf.getCondition()).
        		addAttributeItem("role", xf.getRole());
		}

    	if ((xbgimg.getClassName() != null) && !"".equals(xbgimg.getClassName())) {
    		model.addPropertyItem("Class-Name", xbgimg.getClassName());
		}

    	if (xbgimg.getFindBys() != null) {
    		XFindBy[] xfindbys = xbgimg.getFindBys();
			for (XFindBy xfindby : xfindbys) {
				model.addNodeItem(mapToUIModel_XFindBy(xfindby));
			}
		}

    	if ((xbgimg.getImage() != null) && !"".equals(xbgimg.getImage())) {
    		model.addPropertyItem("Text", xbgimg.getImage());
		}

    	if ((xbgimg.getXReference() != null) && !"".equals(xbgimg.getXReference())) {
    		model.addPropertyItem("X", xbgimg.getXReference());
		}

    	if ((xbgimg.getYReference() != null) && !"".equals(xbgimg.getYReference())) {
    		model.addPropertyItem("Y", xbgimg.getYReference());
		}

    	return model;
    }

    /**
     * Maps a background text to a "Background-Text" item. It has the same common fields as a
     * background image, plus text, colour and font.
     */
    public TagInfo mapToUIModel_XBackgroundText(XBackgroundText xbgtext) throws XException {

    	TagInfo model = TagInfo.createEmptyItem("Background-Text", null);
    	model.setUserObject(xbgtext);
    	if ((xbgtext.getName() != null) && !"".equals(xbgtext.getName())) {
    		model.setText(xbgtext.getName());
		}

    	if ((xbgtext.getId() != null) && !"".equals(xbgtext.getId())) {
    		model.addPropertyItem("Id", xbgtext.getId());
		}

    	if (xbgtext.getCondition() != null) {
        	XCondition xf = xbgtext.getCondition();
        	model.addPropertyItem("Condition", xf.getCondition()).
        		addAttributeItem("role", xf.getRole());
		}

    	if ((xbgtext.getClassName() != null) && !"".equals(xbgtext.getClassName())) {
    		model.addPropertyItem("Class-Name", xbgtext.getClassName());
		}

    	if (xbgtext.getFindBys() != null) {
    		XFindBy[] xfindbys = xbgtext.getFindBys();
			for (XFindBy xfindby : xfindbys) {
				model.addNodeItem(mapToUIModel_XFindBy(xfindby));
			}
		}

        // Same text rule as for groups, with getColor standing in for the text colour. A colour
        // with no text still gives a Text item "".
        if ((((xbgtext.getText() == null) || "".equals(xbgtext.getText())) && ((xbgtext.getColor() != null) && !"".equals(xbgtext.getColor()))) || ((xbgtext.getText() != null) && !"".equals(xbgtext.getText()))) {
			TagInfo propItem = model.addPropertyItem("Text", (xbgtext.getText() == null ? "" : xbgtext.getText()));
			if ((xbgtext.getColor() != null) && !"".equals(xbgtext.getColor())) {
				propItem.addAttributeItem("color", xbgtext.getColor());
			}
		}

    	if ((xbgtext.getFont() != null) && !"".equals(xbgtext.getFont())) {
    		model.addPropertyItem("Font", xbgtext.getFont());
		}

    	if ((xbgtext.getXReference() != null) && !"".equals(xbgtext.getXReference())) {
    		model.addPropertyItem("X", xbgtext.getXReference());
		}

    	if ((xbgtext.getYReference() != null) && !"".equals(xbgtext.getYReference())) {
    		model.addPropertyItem("Y", xbgtext.getYReference());
		}

    	return model;
    }

    /**
     * Maps a connection to a "Connection" item. The common fields come first, then the type
     * references, styling, endpoints, attributes, operations and events.
     */
    public TagInfo mapToUIModel_XConnection(XConnection xconn) throws XException {

    	TagInfo model = TagInfo.createEmptyItem("Connection", null);
    	model.setUserObject(xconn);

    	if ((xconn.getName() != null) && !"".equals(xconn.getName())) {
    		model.setText(xconn.getName());
		}

    	if ((xconn.getId() != null) && !"".equals(xconn.getId())) {
    		model.addPropertyItem("Id", xconn.getId());
		}

    	if (xconn.getCondition() != null) {
        	XCondition xf = xconn.getCondition();
        	model.addPropertyItem("Condition", xf.getCondition()).
        		addAttributeItem("role", xf.getRole());
		}

    	if ((xconn.getClassName() != null) && !"".equals(xconn.getClassName())) {
    		model.addPropertyItem("Class-Name", xconn.getClassName());
		}

		// The find-by array is read once and reused for both the null check and the loop.
		XFindBy[] xfindbys = xconn.getFindBys();
    	if (xfindbys != null) {
			for (XFindBy xfindby : xfindbys) {
				model.addNodeItem(mapToUIModel_XFindBy(xfindby));
			}
		}

        if (xconn.hasTypeReferences()) {
			String[] typeReferenceNames = xconn.getTypeReferenceNames();
			for (String s: typeReferenceNames)
			{
				model.addNodeItem(mapToUIModel_XTypeReference(s, xconn.getTypeReferenceCondition(s), "Connection-Type-Reference"));
			}
        }

    	if ((xconn.getText() != null) && !"".equals(xconn.getText())) {
    		model.addPropertyItem("Text", xconn.getText());
		}

    	if ((xconn.getColor() != null) && !"".equals(xconn.getColor())) {
    		model.addPropertyItem("Color", xconn.getColor());
		}

    	if (!"".equals(xconn.getWidth())) {
    		model.addPropertyItem("Width", xconn.getWidth());
		}

    	if ((xconn.getImage() != null) && !"".equals(xconn.getImage())) {
    		model.addPropertyItem("Image", xconn.getImage());
		}

    	if (!"".equals(xconn.getDash())) {
    		model.addPropertyItem("Dash", xconn.getDash());
		}

    	if (!"".equals(xconn.getLineTypeReference())) {
    		model.addPropertyItem("Line-Type", xconn.getLineTypeReference());
		}

    	if ((xconn.getTooltip() != null) && !"".equals(xconn.getTooltip())) {
    		model.addPropertyItem("Tooltip", xconn.getTooltip());
		}

	    if ((xconn.getOriginReference() != null) && !"".equals(xconn.getOriginReference())) {
    		// The arrow attribute is attached to the Origin-Id property item. It is written only
    		// when an origin reference is present, and then whatever its value.
    		model.addPropertyItem("Origin-Id", xconn.getOriginReference()).
    			addAttributeItem("arrow", xconn.getOriginArrowReference());
		}

	    if ((xconn.getDestinationReference() != null) && !"".equals(xconn.getDestinationReference())) {
    		// Same as the origin: the destination arrow is written only together with a non-empty
    		// destination reference.
    		model.addPropertyItem("Destination-Id", xconn.getDestinationReference()).
    			addAttributeItem("arrow", xconn.getDestinationArrowReference());
		}

	    // Attributes and operations are each grouped under one child node. They are added only
	    // when the array is non-null and non-empty.
	    XAttribute[] xattrs = xconn.getAttributes();
		if ((xattrs != null) && (xattrs.length != 0)) {
			model.addNodeItem(mapToUIModel_XAttrs(xattrs));
		}

	    XOperation[] xopers = xconn.getOperations();
		if ((xopers != null) && (xopers.length != 0)) {
			model.addNodeItem(mapToUIModel_XOperations(xopers));
		}

    	if ((xconn.getOnSelectEvent() != null) && !"".equals(xconn.getOnSelectEvent())) {
    		model.addPropertyItem("On-Select", xconn.getOnSelectEvent());
		}

    	if ((xconn.getOnUnselectEvent() != null) && !"".equals(xconn.getOnUnselectEvent())) {
    		model.addPropertyItem("On-Unselect", xconn.getOnUnselectEvent());
		}

    	if ((xconn.getSelectReference() != null) && !"".equals(xconn.getSelectReference())) {
    		// The select reference is an attribute of the connection item itself, not of a
    		// property item.
    		model.addAttributeItem("select", xconn.getSelectReference());
		}

    	return model;
    }

    /**
     * Maps an embedded diagram. Unlike groups, it sets no item text; the diagram name goes into a
     * "name" attribute instead.
     */
    public TagInfo mapToUIModel_XEmbeddedDiagram(XEmbeddedDiagram xemd) throws XException {

    	TagInfo model = TagInfo.createEmptyItem("Embedded-Diagram", null);
    	model.setUserObject(xemd);

    	if ((xemd.getId() != null) && !"".equals(xemd.getId())) {
    		model.addPropertyItem("Id", xemd.getId());
		}

    	if ((xemd.getBackgroundColor() != null) && !"".equals(xemd.getBackgroundColor())) {
    		model.addPropertyItem("Background", xemd.getBackgroundColor());
		}
    	if ((xemd.getCollapsedColor() != null) && !"".equals(xemd.getCollapsedColor())) {
    		model.addPropertyItem("Collapsed-Background", xemd.getCollapsedColor());
		}
    	if ((xemd.getFrontImage() != null) && !"".equals(xemd.getFrontImage())) {
    		model.addPropertyItem("Front-Image", xemd.getFrontImage());
		}
    	if ((xemd.getImage() != null) && !"".equals(xemd.getImage())) {
    		model.addPropertyItem("Image", xemd.getImage());
		}

    	// Collapsed, X and Y are always written, with no null or empty check, unlike the optional
    	// fields around them.
    	model.addPropertyItem("Collapsed", xemd.isCollapsed());
    	model.addPropertyItem("X", xemd.getXReference());
    	model.addPropertyItem("Y", xemd.getYReference());

    	if ((xemd.getSolution() != null) && !"".equals(xemd.getSolution())) {
    		model.addAttributeItem("Solution", xemd.getSolution());
		}

    	if ((xemd.getDiagramName() != null) && !"".equals(xemd.getDiagramName())) {
    		model.addAttributeItem("name", xemd.getDiagramName());
		}

    	return model;
    }

    /**
     * Maps a group type. The type's name is stored as a "name" attribute rather than as item text.
     * The same holds for the connection, port and node type mappings below.
     */
    public TagInfo mapToUIModel_XGroupType(XGroupType xgrptype) throws XException {

    	TagInfo model = TagInfo.createEmptyItem("Group-Type", null);
    	model.setUserObject(xgrptype);

        // Same text-or-colour rule as for groups: a text colour with no text still gives an empty
        // Text item carrying the colour.
        if ((((xgrptype.getText() == null) || "".equals(xgrptype.getText())) && ((xgrptype.getTextColor() != null) && !"".equals(xgrptype.getTextColor()))) || ((xgrptype.getText() != null) && !"".equals(xgrptype.getText()))) {
			TagInfo propItem = model.addPropertyItem("Text", (xgrptype.getText() == null ? "" : xgrptype.getText()));
			if ((xgrptype.getTextColor() != null) && !"".equals(xgrptype.getTextColor())) {
				propItem.addAttributeItem("color", xgrptype.getTextColor());
			}
		}

    	if ((xgrptype.getBackgroundColor() != null) && !"".equals(xgrptype.getBackgroundColor())) {
    		model.addPropertyItem("Background", xgrptype.getBackgroundColor());
		}
    	if ((xgrptype.getCollapsedBackgroundColor() != null) && !"".equals(xgrptype.getCollapsedBackgroundColor())) {
    		model.addPropertyItem("Collapsed-Background", xgrptype.getCollapsedBackgroundColor());
		}
    	if ((xgrptype.getFrontImage() != null) && !"".equals(xgrptype.getFrontImage())) {
    		model.addPropertyItem("Front-Image", xgrptype.getFrontImage());
		}
    	if ((xgrptype.getImage() != null) && !"".equals(xgrptype.getImage())) {
    		model.addPropertyItem("Image", xgrptype.getImage());
		}
    	if ((xgrptype.getCollapsed() != null) && !"".equals(xgrptype.getCollapsed())) {
    		model.addPropertyItem("Collapsed", xgrptype.getCollapsed());
		}

    	if ((xgrptype.getName() != null) && !"".equals(xgrptype.getName())) {
    		model.addAttributeItem("name", xgrptype.getName());
		}

    	return model;
    }

    /**
     * Maps a connection type. Unlike a connection, it has no endpoints, type references or events,
     * only styling and the name attribute.
     */
    public TagInfo mapToUIModel_XConnectionType(XConnectionType xconntype) throws XException {

    	TagInfo model = TagInfo.createEmptyItem("Connection-Type", null);
    	model.setUserObject(xconntype);

    	if ((xconntype.getText() != null) && !"".equals(xconntype.getText())) {
    		model.addPropertyItem("Text", xconntype.getText());
		}

    	if ((xconntype.getColor() != null) && !"".equals(xconntype.getColor())) {
    		model.addPropertyItem("Color", xconntype.getColor());
		}

    	if ((xconntype.getWidth() != null) && !"".equals(xconntype.getWidth())) {
    		model.addPropertyItem("Width", xconntype.getWidth());
		}

    	if ((xconntype.getImage() != null) && !"".equals(xconntype.getImage())) {
    		model.addPropertyItem("Image", xconntype.getImage());
		}

    	if ((xconntype.getDash() != null) && !"".equals(xconntype.getDash())) {
    		model.addPropertyItem("Dash", xconntype.getDash());
		}

    	if ((xconntype.getTooltip() != null) && !"".equals(xconntype.getTooltip())) {
    		model.addPropertyItem("Tooltip", xconntype.getTooltip());
		}

    	if ((xconntype.getName() != null) && !"".equals(xconntype.getName())) {
    		model.addAttributeItem("name", xconntype.getName());
		}

    	return model;
    }

    /**
     * Maps a port type with text, colours, hidden flag and tooltip.
     */
    public TagInfo mapToUIModel_XPortType(XPortType xnodetype) throws XException {

    	TagInfo model = TagInfo.createEmptyItem("Port-Type", null);
    	model.setUserObject(xnodetype);

        // Same text-or-colour rule: a null text is written as "" when a text colour is present.
        if ((((xnodetype.getText() == null) || "".equals(xnodetype.getText())) && ((xnodetype.getTextColor() != null) && !"".equals(xnodetype.getTextColor()))) || ((xnodetype.getText() != null) && !"".equals(xnodetype.getText()))) {
			TagInfo propItem = model.addPropertyItem("Text", (xnodetype.getText() == null ? "" : xnodetype.getText()));
			if ((xnodetype.getTextColor() != null) && !"".equals(xnodetype.getTextColor())) {
				propItem.addAttributeItem("color", xnodetype.getTextColor());
			}
		}

    	if ((xnodetype.getBackgroundColor() != null) && !"".equals(xnodetype.getBackgroundColor())) {
    		model.addPropertyItem("Background", xnodetype.getBackgroundColor());
		}
    	if ((xnodetype.getBorderColor() != null) && !"".equals(xnodetype.getBorderColor())) {
    		model.addPropertyItem("Border-Color", xnodetype.getBorderColor());
		}
    	if ((xnodetype.getHidden() != null) && !"".equals(xnodetype.getHidden())) {
    		model.addPropertyItem("Hidden", xnodetype.getHidden());
		}
    	if ((xnodetype.getTooltip() != null) && !"".equals(xnodetype.getTooltip())) {
    		model.addPropertyItem("Tooltip", xnodetype.getTooltip());
		}

    	if ((xnodetype.getName() != null) && !"".equals(xnodetype.getName())) {
    		model.addAttributeItem("name", xnodetype.getName());
		}

    	return model;
    }

    /**
     * Maps a node type with text, image, colours, border, port centring, sorting level, tooltip,
     * position and size.
     */
    public TagInfo mapToUIModel_XNodeType(XNodeType xnodetype) throws XException {

    	TagInfo model = TagInfo.createEmptyItem("Node-Type", null);
    	model.setUserObject(xnodetype);

        if ((((xnodetype.getText() == null) || "".equals(xnodetype.getText())) && ((xnodetype.getTextColor() != null) && !"".equals(xnodetype.getTextColor()))) || ((xnodetype.getText() != null) && !"".equals(xnodetype.getText()))) {
			TagInfo propItem = model.addPropertyItem("Text", (xnodetype.getText() == null ? "" : xnodetype.getText()));
			if ((xnodetype.getTextColor() != null) && !"".equals(xnodetype.getTextColor())) {
				propItem.addAttributeItem("color", xnodetype.getTextColor());
			}
		}

    	if ((xnodetype.getImage() != null) && !"".equals(xnodetype.getImage())) {
    		model.addPropertyItem("Image", xnodetype.getImage());
		}
    	if ((xnodetype.getBackgroundColor() != null) && !"".equals(xnodetype.getBackgroundColor())) {
    		model.addPropertyItem("Background", xnodetype.getBackgroundColor());
		}
    	if ((xnodetype.getBorderColor() != null) && !"".equals(xnodetype.getBorderColor())) {
    		model.addPropertyItem("Border-Color", xnodetype.getBorderColor());
		}
    	if ((xnodetype.getBorderWidth() != null) && !"".equals(xnodetype.getBorderWidth())) {
    		model.addPropertyItem("Border-Width", xnodetype.getBorderWidth());
		}
    	if ((xnodetype.getCenterPorts() != null) && !"".equals(xnodetype.getCenterPorts())) {
    		model.addPropertyItem("Center-Ports", xnodetype.getCenterPorts());
		}
    	if ((xnodetype.getLevel() != null) && !"".equals(xnodetype.getLevel())) {
    		model.addPropertyItem("Sorting-Level", xnodetype.getLevel());
		}
    	if ((xnodetype.getTooltip() != null) && !"".equals(xnodetype.getTooltip())) {
    		model.addPropertyItem("Tooltip", xnodetype.getTooltip());
		}
    	if ((xnodetype.getX() != null) && !"".equals(xnodetype.getX())) {
    		model.addPropertyItem("X", xnodetype.getX());
		}
    	if ((xnodetype.getY() != null) && !"".equals(xnodetype.getY())) {
    		model.addPropertyItem("Y", xnodetype.getY());
		}
    	if ((xnodetype.getWidth() != null) && !"".equals(xnodetype.getWidth())) {
    		model.addPropertyItem("Width", xnodetype.getWidth());
		}
    	if ((xnodetype.getHeight() != null) && !"".equals(xnodetype.getHeight())) {
    		model.addPropertyItem("Height", xnodetype.getHeight());
		}

    	// Only null is checked here, so an empty name is still written as a "name" attribute.
    	if (xnodetype.getName() != null) {
    		model.addAttributeItem("name", xnodetype.getName());
		}

    	return model;
    }

}
