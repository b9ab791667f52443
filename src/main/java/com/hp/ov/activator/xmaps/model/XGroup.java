package com.hp.ov.activator.xmaps.model;

import com.hp.ov.activator.xmapsNLS.MsgHandler;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * A group of nodes drawn over a shared background that can be shown collapsed or expanded. A valid
 * group holds at least one node.
 */
public class XGroup extends XItem {

	private static final long serialVersionUID = 3354602296409794007L;

	private String text;
	private String backgroundColor;
	private String textColor;
	private String collapsedColor;
	private String image;
	private String frontImage;
	private boolean collapsed;
	private String collapsedReference;
	private List<XNode> xnodes;
	private List<String> xnodeReferences;
	private String onCollapseEvent;
	private String onExpandEvent;

	/**
	 * Base constructor of the {@code XGroup} class.
	 * @param id The group id (mandatory).
	 */
	private XGroup(String id, XDiagram xdiagram) {
		// Only reached through the protected constructor, which then sets every field, so a
		// subclass cannot create a group with its lists left null.
		super(id, xdiagram);
	}
	
	/**
	 * Constructor of a concrete {@code XGroup} class (a JavaBean).
	 * @param id The group id (mandatory).
	 * @param text An optional label (or text) to be displayed over the group background. 
	 */
	protected XGroup(String id, XDiagram xdiagram, String text) {
		this(id, xdiagram);
		// The text is trimmed and a blank value becomes null, the same rule every String setter in
		// this class applies.
		this.text = (text == null || text.trim().isEmpty() ? null : text.trim());
		this.backgroundColor = null;
		this.collapsedColor = null;
		this.textColor = null;
		this.image = null;
		this.frontImage = null;
		this.collapsed = false;
		this.collapsedReference = null;
		// Both lists start empty, so xnodes is never null and validate and getXNodes can use it
		// directly.
		this.xnodes = new ArrayList<>();
		this.xnodeReferences = new ArrayList<>();
		this.onCollapseEvent = null;
		this.onExpandEvent = null;
	}

	/**
	 * Gets the optional label (or text) to be displayed over the group background.
	 * @return The label (or text) to be displayed over the group background.
	 */
	public String getText() {
		return this.text;
	}

	/**
	 * Sets the label to be displayed over the group background. If <i>null</i>
	 * (or the empty String), the label of this group is removed.
	 * @param text The name to be displayed over the group background.
	 */
	public void setText(String text) {
		this.text = (text == null || text.trim().isEmpty() ? null : text.trim());
	}

	/**
	 * Gets the group background color, either the internal color specification, a CSS style selector
	 * or an image file name (relative to the diagram image repository).
	 * 
	 * @return The group background color.
	 */
	public String getBackgroundColor() {
		return this.backgroundColor;
	}

	/**
	 * Sets the group background color. The group background color is represented by an internal
	 * color specification, a CSS style selector or an image file name (relative to the diagram image
	 * repository). If <i>null</i> (or the empty String), the group background color is removed.
	 * 
	 * @param backgroundColor The group background color.
	 */
	public void setBackgroundColor(String backgroundColor) {
		this.backgroundColor = (backgroundColor == null || backgroundColor.trim().isEmpty() ? null : backgroundColor.trim());
	}

	/**
	 * Gets the group label text color, either an internal color specification or a CSS style selector.
	 * @return The group label text color.
	 */
	public String getTextColor() {
		return this.textColor;
	}

	/**
	 * Sets the group label text color. The group label text color is represented by an internal
	 * color specification or a CSS style selector. If <i>null</i> (or the empty String), the group
	 * label text color is removed.
	 * @param textColor The group label text color.
	 */
	public void setTextColor(String textColor) {
		this.textColor = (textColor == null || textColor.trim().isEmpty() ? null : textColor.trim());
	}
	
	/**
	 * Gets the group border color when the group is collapsed, either an internal color specification or a CSS style selector.
	 * @return The group border color (when in collapsed state).
	 */
	public String getCollapsedColor() {
		return this.collapsedColor;
	}

	/**
	 * Sets the group border color when the group is collapsed. The group border color is represented
	 * by an internal color specification or a CSS style selector. If <i>null</i> (or the empty String)
	 * the group border color is removed.
	 * @param collapsedColor The group border color (when collapsed).
	 */
	public void setCollapsedColor(String collapsedColor) {
		this.collapsedColor = (collapsedColor == null || collapsedColor.trim().isEmpty() ? null : collapsedColor.trim());
	}

	/**
	 * Gets the group background image, relative to the diagram image repository.
	 * @return The group background image.
	 */
	public String getImage() {
		return this.image;
	}

	/**
	 * Sets the group background image. The image must be relative to the diagram image
	 * repository (it is just the img file name, not path there-to). If <i>null</i> (or the
	 * empty String), then no group background image will exist.
	 * @param image The group background image - relative to the diagram image repository.
	 */
	public void setImage(String image) {
		this.image = (image == null || image.trim().isEmpty() ? null : image.trim());
	}

	/**
	 * Gets the group front image, relative to the diagram image repository. The front image
	 * is displayed on top of the group background image (in fact, it is the group collapsed image).
	 * @return The group image that overlaps the group background.
	 */
	public String getFrontImage() {
		return this.frontImage;
	}

	/**
	 * Sets the image that is over imposed to the group background image - the so called group
	 * front image. The image must be relative to the diagram image repository (it is just the img
	 * file name, not path there-to). If <i>null</i> (or the empty String), the group front image
	 * is removed.
	 * @param frontImage The group front image - relative to the diagram image repository.
	 */
	public void setFrontImage(String frontImage) {
		this.frontImage = (frontImage == null || frontImage.trim().isEmpty() ? null : frontImage.trim());
	}
	
	/**
	 * Gets whether this group shall be displayed initially collapsed or not.
	 * @return {@code true} if the group is to be displayed collapsed and {@code false} otherwise (i.e. expanded).
	 */
	public boolean isCollapsed() {
		return this.collapsed;
	}

	/**
	 * Sets whether this group shall be displayed initially collapsed or expanded.
	 * @param collapsed A boolean which tells whether the group shall be displayed initially collapsed of expanded.
	 */
	public void setCollapsed(boolean collapsed) {
		this.collapsed = collapsed;
	}

	/**
	 * Gets the reference to a collapsed group (nested group), i.e. the collapsed icon reference.
	 * The value of this field is the id of a group declared as collapsed (this makes only sense is
	 * this group is not collapsed). The collapsed icon to be used for this (expanded) group is the
	 * same as the one used for the referenced group (here, there is no need to specify collapsed
	 * and collapsedColor attributes because they are inherited from the referenced group definition).
	 * @return A reference to a collapsed group (its id) to obtain its icon that shall be used as the collapsed icon.
	 */
	public String getCollapsedReference() {
		return this.collapsedReference;
	}

	/**
	 * Sets the reference to a collapsed group (nested group), i.e. the collapsed icon reference. The
	 * value of the {@code collapsedReference} field is the id of a group declared as collapsed. This
	 * has only sense if the group being declared is not itself collapsed.
	 * @param collapsedReference The reference to a collapsed group (its id) to obtain its icon that
	 * shall be used as the collapsed icon of the current group.
	 */
	public void setCollapsedReference(String collapsedReference) {
		this.collapsedReference = (collapsedReference == null || collapsedReference.trim().isEmpty() ? null : collapsedReference.trim());
	}

	/**
	 * Gets a function name to handle the group collapse event.
	 * 
	 * @return A group collapse event handler, i.e. a function name.
	 */
	public String getOnCollapseEvent() {
		return this.onCollapseEvent;
	}

	/**
	 * Sets a function name to handle the group collapse event.
	 * 
	 * @param onCollapseEvent A group collapse event handler, i.e. a function name.
	 */
	public void setOnCollapseEvent(String onCollapseEvent) {
		this.onCollapseEvent = (onCollapseEvent == null || onCollapseEvent.trim().isEmpty() ? null : onCollapseEvent.trim());
	}

	/**
	 * Gets a function name to handle the group expand event.
	 * 
	 * @return A group expand event handler, i.e. a function name.
	 */
	public String getOnExpandEvent() {
		return this.onExpandEvent;
	}

	/**
	 * Sets a function name to handle the group expand event.
	 * 
	 * @param onExpandEvent A group expand event handler, i.e. a function name.
	 */
	public void setOnExpandEvent(String onExpandEvent) {
		this.onExpandEvent = (onExpandEvent == null || onExpandEvent.trim().isEmpty() ? null : onExpandEvent.trim());
	}

	/**
	 * Adds a new XNode to the list of group nodes.
	 * @param xnode The node to add to the group.
	 * @throws XModelException If the node is <i>null</i>.
	 */
	public void addXNode(XNode xnode) throws XModelException {
		// Null is rejected with an exception. Duplicates are accepted, so the same node can appear
		// twice.
		if (xnode == null)
			throw new XModelException(MsgHandler.getString("264", "XGroup does not accept null XNodes"));

		this.xnodes.add(xnode);
	}

	/**
	 * Removes only the first entry equal to xnode under XItem.equals, which compares class, id and
	 * attributes rather than identity.
	 */
	protected void removeXNode(XNode xnode) {
		this.xnodes.remove(xnode);
	}

	/**
	 * Returns a fresh array, so changes to it do not affect the group.
	 */
	public XNode[] getXNodes() {
		return this.xnodes.toArray(new XNode[0]);
	}

	public boolean hasXNodes() {
		return !(this.xnodes == null || this.xnodes.isEmpty());
	}

	/**
	 * Blank references are dropped without an error. Accepted ones are stored untrimmed, unlike
	 * the other text values in this class.
	 */
	public void addXNodeReference(String reference) {
		if (reference != null && !reference.trim().isEmpty())
			this.xnodeReferences.add(reference);
	}

	public String[] getXNodeReferences() {
		return (this.xnodeReferences == null ? null : this.xnodeReferences.toArray(new String[0]));
	}

	/**
	 * Returns null, not an empty array, when there are no errors. The id and the node count are
	 * checked here, followed by the attribute and operation checks of XItem.validate.
	 */
	@Override
	public String[] validate() {
		List<String> validationErrors = new ArrayList<>();

		if (this.getId() == null || this.getId().trim().isEmpty())
			validationErrors.add(MsgHandler.getString("265", "XGroup - id is required"));

		if (this.xnodes.isEmpty())
			validationErrors.add(MessageFormat.format(MsgHandler.getString("266", "XGroup {0} - it must contain at least one XNode"), this.getId()));

		String[] supererrors = super.validate();
		if (supererrors != null)
			validationErrors.addAll(Arrays.asList(supererrors));

		return (validationErrors.isEmpty() ? null : validationErrors.toArray(new String[0]));
	}

	/**
	 * Lists only the id, text and colors; nodes, images and event handlers are left out.
	 */
	@Override
	public String toString() {
		return "XGroup [id=" + this.getId() + " text=" + this.text + ", backgroundColor=" + this.backgroundColor + "; textColor=" + this.textColor
				+ ", collapsedColor=" + this.collapsedColor + "]";
	}
}
