package com.hp.ov.activator.xmaps.gui;

import com.hp.ov.activator.xmaps.XException;
import com.hp.ov.activator.xmaps.gui.model.TagInfo;
import com.hp.ov.activator.xmaps.model.XAttribute;
import com.hp.ov.activator.xmaps.model.XCondition;
import com.hp.ov.activator.xmaps.model.XDockOperation;
import com.hp.ov.activator.xmaps.model.XFindBy;
import com.hp.ov.activator.xmaps.model.XFindByKey;
import com.hp.ov.activator.xmaps.model.XNode;
import com.hp.ov.activator.xmaps.model.XOperation;
import com.hp.ov.activator.xmaps.model.XPort;
import javax.swing.JPanel;

/**
 * Turns xmaps model objects into TagInfo trees for this panel. Each mapper makes one item named
 * after its tag and adds only the fields that are set.
 */
public class DesignGUI extends JPanel {

    /**
     * Builds the Node item and skips blank names and fields. Children appear in the order they are
     * added below, so reordering these blocks changes the tree.
     */
    public TagInfo mapToUIModel_XNode(XNode node) throws XException {
	TagInfo treeNode = TagInfo.createEmptyItem("Node", null);
	treeNode.setUserObject(node);
	if (node.getName() != null && !"".equals(node.getName())) {
	    treeNode.setText(node.getName());
	}
	if (node.getId() != null && !"".equals(node.getId())) {
	    treeNode.addPropertyItem("Id", node.getId());
	}
	if (node.getCondition() != null) {
	    // Condition: special case with sub-tag inside the property
	    XCondition cond = node.getCondition();
	    // The role attribute is added even when the role is null or empty; Find-By is the one
	    // mapper that skips an empty role.
	    treeNode.addPropertyItem("Condition", cond.getCondition())
	    .addAttributeItem("role", cond.getRole());
	}
	if (node.getClassName() != null && !"".equals(node.getClassName())) {
	    treeNode.addPropertyItem("Class-Name", node.getClassName());
	}

	if (node.getFindBys() != null) {
	    for (XFindBy fb : node.getFindBys()) {
		treeNode.addNodeItem(mapToUIModel_XFindBy(fb));
	    }
	}
	// Each type reference becomes its own Node-Type-Reference tag; a reference without a condition
	// gets no Condition property.
	if (node.hasTypeReferences()){
	    for (String refName : node.getTypeReferenceNames()) {
		final XCondition tCon = node.getTypeReferenceCondition(refName);
		treeNode.addNodeItem(mapToUIModel_XTypeReference(refName, tCon, "Node-Type-Reference"));
	    }
	}

	// Text and Text-Color - both must be in one tag so adding special case processing here
	if ( (node.getText() == null || "".equals(node.getText())) && node.getTextColor() != null && !"".equals(node.getTextColor())
		|| (node.getText() != null && !"".equals(node.getText())) ){
	    // add empty node if Text-Color is non-null
	    final TagInfo textTag = treeNode.addPropertyItem("Text", node.getText()==null ? "" : node.getText());
	    // The Text property above is created when either the text or the color is non-empty. With
	    // only a color set, Text gets an empty value so the color attribute still has a tag (text
	    // null, color set gives Text "" with color).
	    if (node.getTextColor() != null && !"".equals(node.getTextColor())) {
		textTag.addAttributeItem("color", node.getTextColor());
	    }
	}

	if (node.getImage() != null && !"".equals(node.getImage())) {
	    treeNode.addPropertyItem("Image", node.getImage());
	}
	if (node.getBackgroundColor() != null && !"".equals(node.getBackgroundColor())) {
	    treeNode.addPropertyItem("Background", node.getBackgroundColor());
	}
	if (node.getBorderColor() != null && !"".equals(node.getBorderColor())) {
	    treeNode.addPropertyItem("Border-Color", node.getBorderColor());
	}
	if (node.getBorderWidthReference() != null && !"".equals(node.getBorderWidthReference())) {
	    treeNode.addPropertyItem("Border-Width", node.getBorderWidthReference());
	}
	if (node.getCenterPortsReference() != null && !"".equals(node.getCenterPortsReference())) {
	    treeNode.addPropertyItem("Center-Ports", node.getCenterPortsReference());
	}
	if (node.getLevelReference() != null && !"".equals(node.getLevelReference())) {
	    treeNode.addPropertyItem("Sorting-Level", node.getLevelReference());
	}
	if (node.getTooltip() != null && !"".equals(node.getTooltip())) {
	    treeNode.addPropertyItem("Tooltip", node.getTooltip());
	}
	if (node.getXReference() != null && !"".equals(node.getXReference())) {
	    treeNode.addPropertyItem("X", node.getXReference());
	}
	if (node.getYReference() != null && !"".equals(node.getYReference())) {
	    treeNode.addPropertyItem("Y", node.getYReference());
	}
	if (node.getWidthReference() != null && !"".equals(node.getWidthReference())) {
	    treeNode.addPropertyItem("Width", node.getWidthReference());
	}
	if (node.getHeightReference() != null && !"".equals(node.getHeightReference())) {
	    treeNode.addPropertyItem("Height", node.getHeightReference());
	}

	// Containers are added only for non-empty arrays, so these calls never add an empty
	// Layer-Attributes, Attributes, Operations or Ports item.
	final XAttribute[] layerAttrs = node.getLayerAttributes();
	if (layerAttrs != null && layerAttrs.length != 0) {
	    final TagInfo layerAttrsTi = mapToUIModel_XLayerAttr(layerAttrs);
	    treeNode.addNodeItem(layerAttrsTi);
	}
	final XAttribute[] attrs = node.getAttributes();
	if (attrs != null && attrs.length != 0)	{
	    final TagInfo attrTi = mapToUIModel_XAttrs(attrs);
	    treeNode.addNodeItem(attrTi);
	}
	final XOperation[] ops = node.getOperations();
	if (ops != null && ops.length>0 ) {
	    final TagInfo opsTi = mapToUIModel_XOperations(ops);
	    treeNode.addNodeItem(opsTi);
	}
	if (node.getOnSelectEvent() != null && !"".equals(node.getOnSelectEvent())) {
	    treeNode.addPropertyItem("On-Select", node.getOnSelectEvent());
	}
	if (node.getOnUnselectEvent() != null && !"".equals(node.getOnUnselectEvent())) {
	    treeNode.addPropertyItem("On-Unselect", node.getOnUnselectEvent());
	}
	final XPort[] prts = node.getXports();
	if (prts != null && prts.length > 0) {
	    final TagInfo prtsTi = mapToUIModel_XPorts(prts);
	    treeNode.addNodeItem(prtsTi);
	}

	// Unlike most fields here, drag and select are only null-checked, so an empty reference is
	// still added as an attribute.
	if (node.getDragReference() != null) {
	    treeNode.addAttributeItem("drag", node.getDragReference());
	}
	if (node.getSelectReference() != null) {
	    treeNode.addAttributeItem("select", node.getSelectReference());
	}

	return treeNode;
    }

    /**
     * Shared by nodes and ports, which pass the tag name. The reference name goes into a Name
     * attribute, not a property, and is left out when blank.
     */
    public TagInfo mapToUIModel_XTypeReference(String refName, XCondition tCon, String treeTag) throws XException {
	final TagInfo treeNode =  TagInfo.createEmptyItem(treeTag, null);
	if (tCon != null){
	    treeNode.addPropertyItem("Condition", tCon.getCondition())
	    .addAttributeItem("role", tCon.getRole());
	}
	if (refName != null && !"".equals(refName)) {
	    treeNode.addAttributeItem("Name", refName);
	}
	return treeNode;
    }
    public TagInfo mapToUIModel_XFindBy(XFindBy fb) throws XException {
	final TagInfo treeNode =  TagInfo.createEmptyItem("Find-By", null);
	if (fb.getCondition() != null) {
	    final XCondition cond = fb.getCondition();
	    final TagInfo condTag = treeNode.addPropertyItem("Condition", cond.getCondition());
	    if (cond.getRole() != null && !"".equals(cond.getRole())) {
		condTag.addAttributeItem("role", cond.getRole());
	    }
	}
	if (fb.getMethod() != null && !"".equals(fb.getMethod())) {
	    treeNode.addPropertyItem("Method", fb.getMethod());
	}

	if (fb.getKeys() != null) {
	    for (XFindByKey key : fb.getKeys()) {
		// One Key property per key, in array order and with duplicates kept. The key value is
		// passed even when null; only the type attribute is skipped when blank.
		final TagInfo keyTag = treeNode.addPropertyItem("Key", key.getKey());
		if (key.getKeyClassName() != null && !"".equals(key.getKeyClassName())) {
		    keyTag.addAttributeItem("type", key.getKeyClassName());
		}
	    }
	}

	return treeNode;
    }

    /**
     * layerAttrs must not be null. Each attribute maps through mapToUIModel_XAttr, the same as in
     * mapToUIModel_XAttrs, only under a Layer-Attributes item.
     */
    public TagInfo mapToUIModel_XLayerAttr(XAttribute[] layerAttrs) throws XException {
	final TagInfo otiTi = TagInfo.createEmptyItem("Layer-Attributes", null);
	for (XAttribute attr : layerAttrs) {
	    final TagInfo attrTi = mapToUIModel_XAttr(attr);
	    otiTi.addNodeItem(attrTi);
	}
	return otiTi;
    }

    public TagInfo mapToUIModel_XPorts(XPort[] prts) throws XException {
	final TagInfo prtsTi = TagInfo.createEmptyItem("Ports", null);
	for(XPort prt : prts) {
	    final TagInfo prtTi = mapToUIModel_XPort(prt);
	    prtsTi.addNodeItem(prtTi);
	}
	return prtsTi;
    }

    public TagInfo mapToUIModel_XAttrs(XAttribute[] attr) throws XException {
	final TagInfo otiTi = TagInfo.createEmptyItem("Attributes", null);
	for (XAttribute op : attr) {
	    final TagInfo opTi = mapToUIModel_XAttr(op);
	    otiTi.addNodeItem(opTi);
	}
	return otiTi;
    }

    /**
     * The only list mapper that accepts a null array; it then returns an empty Dock-Operations
     * item instead of throwing.
     */
    public TagInfo mapToUIModel_XDockOperations(XDockOperation[] dops) throws XException {
	final TagInfo otiTi = TagInfo.createEmptyItem("Dock-Operations", null);
	if (dops != null) {
	    for (XDockOperation op : dops) {
		final TagInfo dopTi = mapToUIModel_XDockOperation(op);
		otiTi.addNodeItem(dopTi);
	    }
	}
	return otiTi;
    }

    /**
     * ops must not be null, since the for-each throws NullPointerException. An empty array yields
     * an empty Operations item, which is why callers check the length first.
     */
    public TagInfo mapToUIModel_XOperations(XOperation[] ops) throws XException {
	final TagInfo otiTi = TagInfo.createEmptyItem("Operations", null);
	for (XOperation op : ops) {
	    final TagInfo opTi = mapToUIModel_XOperation(op);
	    otiTi.addNodeItem(opTi);
	}
	return otiTi;
    }
    public TagInfo mapToUIModel_XDockOperation(XDockOperation dop) throws XException {
	final TagInfo treeNode =  TagInfo.createEmptyItem("Dock-Operation", null);
	if (dop.getImage() != null && !"".equals(dop.getImage())) {
	    treeNode.addPropertyItem("Image", dop.getImage());
	}
	if (dop.getCondition() != null) {
	    final XCondition cond = dop.getCondition();
	    treeNode.addPropertyItem("Condition", cond.getCondition())
	    .addAttributeItem("role", cond.getRole());
	}
	if (dop.getType() != null && !"".equals(dop.getType())) {
	    treeNode.addPropertyItem("Operation-Type", dop.getType());
	}
	if (dop.getAction() != null && !"".equals(dop.getAction())) {
	    treeNode.addPropertyItem("Action", dop.getAction());
	}
	if (dop.getAlt() != null && !"".equals(dop.getAlt())) {
	    treeNode.addAttributeItem("alt", dop.getAlt());
	}
	// Both flags are always written, so every Dock-Operation carries toggle and toggled.
	treeNode.addAttributeItem("toggle", dop.isToggle());
	treeNode.addAttributeItem("toggled", dop.isToggled());

	return treeNode;
    }

    public TagInfo mapToUIModel_XOperation(XOperation op) throws XException {
	final TagInfo treeNode =  TagInfo.createEmptyItem("Operation", null);
	if (op.getName() != null && !"".equals(op.getName())) {
	    treeNode.setText(op.getName());
	}
	if (op.getCondition() != null) {
	    final XCondition cond = op.getCondition();
	    treeNode.addPropertyItem("Condition", cond.getCondition())
	    .addAttributeItem("role", cond.getRole());
	}
	if (op.getType() != null && !"".equals(op.getType())) {
	    treeNode.addPropertyItem("Operation-Type", op.getType());
	}
	// Only null is skipped here, so an empty action still becomes an Action property, whereas the
	// dock operation drops it.
	if (op.getAction() != null) {
	    treeNode.addPropertyItem("Action", op.getAction());
	}

	return treeNode;
    }

    public TagInfo mapToUIModel_XPort(XPort prt) throws XException {
	final TagInfo treeNode =  TagInfo.createEmptyItem("Port", null);
	if (prt.getName() != null && !"".equals(prt.getName())) {
	    treeNode.setText(prt.getName());
	}
	if (prt.getId() != null && !"".equals(prt.getId())) {
	    treeNode.addPropertyItem("Id", prt.getId());
	}

	if (prt.getCondition() != null) {
	    final XCondition cond = prt.getCondition();
	    treeNode.addPropertyItem("Condition", cond.getCondition())
	    .addAttributeItem("role", cond.getRole());
	}
	if (prt.getClassName() != null && !"".equals(prt.getClassName())) {
	    treeNode.addPropertyItem("Class-Name", prt.getClassName());
	}

	// Find-By and Type reference tags
	if (prt.getFindBys() != null) {
	    for (XFindBy fb : prt.getFindBys()) {
		treeNode.addNodeItem(mapToUIModel_XFindBy(fb));
	    }
	}
	if (prt.hasTypeReferences()){
	    for (String refName : prt.getTypeReferenceNames()) {
		final XCondition tCon = prt.getTypeReferenceCondition(refName);
		treeNode.addNodeItem(mapToUIModel_XTypeReference(refName, tCon, "Port-Type-Reference"));
	    }
	}

	// Text and Text-Color - both must be in one tag
	if ( (prt.getText() == null || "".equals(prt.getText())) && prt.getTextColor() != null && !"".equals(prt.getTextColor())
		|| (prt.getText() != null && !"".equals(prt.getText())) ){
	    // add empty node if Text-Color is non-null
	    final TagInfo textTag = treeNode.addPropertyItem("Text", prt.getText()==null ? "" : prt.getText());
	    // Same rule as for nodes: a color alone still produces an empty Text property that carries
	    // the color attribute.
	    if (prt.getTextColor() != null && !"".equals(prt.getTextColor())) {
		textTag.addAttributeItem("color", prt.getTextColor());
	    }
	}

	if (prt.getBackgroundColor() != null && !"".equals(prt.getBackgroundColor())) {
	    treeNode.addPropertyItem("Background", prt.getBackgroundColor());
	}
	if (prt.getBorderColor() != null && !"".equals(prt.getBorderColor())) {
	    treeNode.addPropertyItem("Border-Color", prt.getBorderColor());
	}
	if (prt.getHiddenReference() != null && !"".equals(prt.getHiddenReference())) {
	    treeNode.addPropertyItem("Hidden", prt.getHiddenReference());
	}
	if (prt.getTooltip() != null && !"".equals(prt.getTooltip())) {
	    treeNode.addPropertyItem("Tooltip", prt.getTooltip());
	}

	final XAttribute[] attrs = prt.getAttributes();
	if (attrs != null && attrs.length != 0)	{
	    final TagInfo attrTi = mapToUIModel_XAttrs(attrs);
	    treeNode.addNodeItem(attrTi);
	}
	final XOperation[] ops = prt.getOperations();
	if (ops != null && ops.length>0) {
	    final TagInfo opsTi = mapToUIModel_XOperations(ops);
	    treeNode.addNodeItem(opsTi);
	}

	if (prt.getOnSelectEvent() != null && !"".equals(prt.getOnSelectEvent())) {
	    treeNode.addPropertyItem("On-Select", prt.getOnSelectEvent());
	}
	if (prt.getOnUnselectEvent() != null && !"".equals(prt.getOnUnselectEvent())) {
	    treeNode.addPropertyItem("On-Unselect", prt.getOnUnselectEvent());
	}

	// add select attribute
	if (prt.getSelectReference() != null && !"".equals(prt.getSelectReference())){
	    treeNode.addAttributeItem("select", prt.getSelectReference());
	}

	return treeNode;
    }

    /**
     * Name and value are set unconditionally, so a null name or value reaches the item as is.
     */
    public TagInfo mapToUIModel_XAttr(XAttribute attr) throws XException {
	TagInfo attrTree = TagInfo.createEmptyItem("Attribute", null);
	attrTree.setText(attr.getName());
	attrTree.addPropertyItem("Value", attr.getValue());
	return attrTree;
    }

    /**
     * Builds a standalone Key item with the key as its text, whereas mapToUIModel_XFindBy adds
     * keys as Key properties of the Find-By item.
     */
    public TagInfo mapToUIModel_XFindByKey2(XFindByKey key) throws XException {
	TagInfo treeNode =  TagInfo.createEmptyItem("Key", null);
	treeNode.setText(key.getKey());
	if (key.getKeyClassName() != null && !"".equals(key.getKeyClassName())) {
	    treeNode.addAttributeItem("type", key.getKeyClassName());
	}
	return treeNode;
    }
}
