package com.hp.ov.activator.xmaps.model;

import com.hp.ov.activator.xmapsNLS.MsgHandler;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Node
 * <pre>
 * XItem
 * </pre>
 * 
 */
public class XNode extends XCoordinateItem {

	/**
	 * Kept fixed so serialized nodes stay readable; changing it makes earlier serialized forms
	 * fail to deserialize.
	 */
	private static final long serialVersionUID = 8337188153523414953L;

	private String text;
	private String textColor;
	private String image;
	private String backgroundColor;
	private String borderColor;
	private int borderWidth;
	private String borderWidthReference;
	
	private int level;
	private String levelReference;
	private int width; 
	private String widthReference;
	private int height;
	private String heightReference;
	private boolean centerPorts; 
	private String centerPortsReference;

	private boolean drag, select;
	private String dragReference, selectReference;
	private String onSelectEvent, onUnselectEvent;
	
	
	private List<XPort> xports = new ArrayList<XPort>(); 


	/**
	 * Create an instance
	 * @param id Node Id
	 * @param diagram Diagram where the Node belongs
	 */
	public XNode(String id, XDiagram diagram) {
		super(id, diagram);
		
		text = null;
		textColor = null;
		image = null;
		backgroundColor = null;
		borderColor = null;
		// Integer.MIN_VALUE marks a numeric property as not set. validate() skips the border range
		// check for it. setWidth and setHeight clamp negatives to 0, so width and height can only
		// hold this marker until they are first set.
		borderWidth = Integer.MIN_VALUE;
		width = Integer.MIN_VALUE;
		height = Integer.MIN_VALUE;
		centerPorts = false;
		level = Integer.MIN_VALUE;
		
		borderWidthReference = null;
		centerPortsReference = null;
		heightReference = null;
		levelReference = null;
		widthReference = null;
		
		// Nodes start draggable and selectable. XPort leaves its select field at the Java default
		// of false.
		drag = true;
		select = true;
		dragReference = null;
		selectReference = null;
		onSelectEvent = null;
		onUnselectEvent = null;
	}
	
	/**
	 * Get text
	 * @return text string
	 */
	public String getText() {
		return text;
	}
	
	/**
	 * Set text
	 * @param text Text string
	 */
	public void setText(String text) {
		// Like the other String setters here, this trims the value and stores null for null or
		// blank input, e.g. "  red " becomes "red" and "   " becomes null.
		this.text = text != null && !text.trim().isEmpty() ? text.trim() : null;
	}
	
	/**
	 * Get textColor
	 * @return textColor string
	 */
	public String getTextColor() {
		return textColor;
	}

	/**
	 * Set textColor
	 * @param textColor Text color string
	 */
	public void setTextColor(String textColor) {
		this.textColor = textColor != null && !textColor.trim().isEmpty() ? textColor.trim() : null;
	}
	
	/**
	 * Get image
	 * @return Image address
	 */
	public String getImage() {
		return image;
	}

	/**
	 * Set image
	 * @param image String address
	 */
	public void setImage(String image) {
		this.image = image == null || image.trim().isEmpty() ? null : image.trim(); 
	}
	
	/**
	 * Get backgroundColor
	 * @return Node background color
	 */
	public String getBackgroundColor() {
		return backgroundColor;
	}

	/**
	 * Set node backgroundColor
	 * @param backgroundColor String color
	 */
	public void setBackgroundColor(String backgroundColor) {
		this.backgroundColor = backgroundColor != null && !backgroundColor.trim().isEmpty() ? backgroundColor.trim() : null;
	}
	
	/**
	 * Get borderColor
	 * @return Node border color
	 */
	public String getBorderColor() {
		return borderColor;
	}

	/**
	 * Set node border color
	 * @param borderColor String color
	 */
	public void setBorderColor(String borderColor) {
		this.borderColor = borderColor != null && !borderColor.trim().isEmpty() ? borderColor.trim() : null;
	}

	/**
	 * Get borderWidth
	 * @return Node border width number
	 */
	public int getBorderWidth() {
		return borderWidth;
	}

	/**
	 * Set node border width
	 * @param borderWidth Border width number
	 */
	public void setBorderWidth(int borderWidth) {
		// Not clamped. The allowed range [0..5] is only checked by validate(), so out-of-range
		// values are stored as given.
		this.borderWidth = borderWidth;
	}

	/**
	 * Get node width
	 * @return Node width number
	 */
	public int getWidth() {
		return width;
	}

	/**
	 * Set node width
	 * @param width Node width number
	 */
	public void setWidth(int width) {
		// Negative input becomes 0, e.g. -5 gives 0. Integer.MIN_VALUE passed here also becomes 0,
		// not the "not set" marker.
		this.width = width < 0 ? 0 : width;
	}

	/**
	 * Get node height
	 * @return Node height number
	 */
	public int getHeight() {
		return height;
	}

	/**
	 * Set node height
	 * @param height Node height number
	 */
	public void setHeight(int height) {
		this.height = height < 0 ? 0 : height;
	}
	
	/**
	 * Set node Z level
	 * @param level Node Z level
	 */
	public void setLevel(int level) {
		this.level = level;
	}
	
	/**
	 * Get node Z level
	 * @return Node Z level
	 */
	public int getLevel() {
		return this.level;
	}

	/**
	 * To get state condition to trigger onSelect event
	 * @return a String
	 */	
	public String getOnSelectEvent() {
		return onSelectEvent;
	}
	
	/**
	 * To set state condition to trigger onSelect event
	 * @param onSelectEvent a String
	 */
	public void setOnSelectEvent(String onSelectEvent) {
		this.onSelectEvent = onSelectEvent != null && !onSelectEvent.trim().isEmpty() ? onSelectEvent.trim() : null;
	}

	/**
	 * To get state condition to trigger onUnselect event
	 * @return a String
	 */	
	public String getOnUnselectEvent() {
		return onUnselectEvent;
	}
	
	/**
	 * To set state condition to trigger onUnselect event
	 * @param onUnselectEvent a String
	 */
	public void setOnUnselectEvent(String onUnselectEvent) {
		this.onUnselectEvent = onUnselectEvent != null && !onUnselectEvent.trim().isEmpty() ? onUnselectEvent.trim() : null;
	}

	/**
	 * Add XPort
	 * @param xport Port
	 */
	protected void addXPort(XPort xport) {
		// Duplicates are not rejected, so the same port can be listed twice.
		xports.add(xport);
	}

	/**
	 * Get quantity of XPort
	 * @return the quantity
	 */
	public int getXPortsSize() {
		return xports.size();
	}

	/**
	 * Get array of XPort
	 * @return an array
	 */
	public XPort[] getXports() {
		// Returns a new array each call; changing it does not change this node's port list.
		return xports.toArray(new XPort[0]);
	}

	/**
	 * Get XPort
	 * @param id Port Id
	 * @return the Port or null
	 */
	public XPort getXport(String id) {
		XPort xport = null;
		for (XPort candidate : xports) {
			// Returns the first port with a matching id. A null id matches nothing, so the result
			// is null.
			if (candidate.getId().equals(id)) {
				xport = candidate;
				break;
			}
		}
		
		return xport;
	}

	/**
	 * Remove XPort
	 * @param xport Port
	 */
	protected void removeXPort(XPort xport) {
		// List.remove compares with XPort.equals, which compares values rather than instances. It
		// removes the first equal port, which need not be the same object.
		xports.remove(xport);
	}

	/**
	 * 
	 * @return whether the ports will be centered in the node
	 */
	public boolean isCenterPorts() {
		return centerPorts;
	}

	/**
	 * @param centerPorts Whether the ports will be centered inside the node
	 */
	public void setCenterPorts(boolean centerPorts) {
		this.centerPorts = centerPorts;
	}
	
	public String getBorderWidthReference() {
		return borderWidthReference;
	}

	public void setBorderWidthReference(String borderWidthReference) {
		this.borderWidthReference = borderWidthReference != null && !borderWidthReference.trim().isEmpty() 
				? borderWidthReference.trim() : null;
	}

	public String getLevelReference() {
		return levelReference;
	}

	public void setLevelReference(String levelReference) {
		this.levelReference = levelReference != null && !levelReference.trim().isEmpty() 
				? levelReference.trim() : null;
	}

	public String getWidthReference() {
		return widthReference;
	}

	public void setWidthReference(String widthReference) {
		this.widthReference = widthReference != null && !widthReference.trim().isEmpty() 
				? widthReference.trim() : null;
	}

	public String getHeightReference() {
		return heightReference;
	}

	public void setHeightReference(String heightReference) {
		this.heightReference = heightReference != null && !heightReference.trim().isEmpty() 
				? heightReference.trim() : null;
	}

	public String getCenterPortsReference() {
		return centerPortsReference;
	}

	public void setCenterPortsReference(String centerPortsReference) {
		this.centerPortsReference = centerPortsReference != null && !centerPortsReference.trim().isEmpty() 
				? centerPortsReference.trim() : null;
	}

	/**
	 * Get the drag.
	 *
	 * @return true if drag is allowed, else false
	 */
	public boolean isDrag() {
		return drag;
	}

	/**
	 * Set the drag.
	 *
	 * @param drag to set
	 */
	public void setDrag(boolean drag) {
		this.drag = drag;
	}

	/**
	 * Get the dragReference.
	 *
	 * @return the dragReference
	 */
	public String getDragReference() {
		return dragReference;
	}

	/**
	 * Set the dragReference.
	 *
	 * @param dragReference the dragReference to set
	 */
	public void setDragReference(String dragReference) {
		this.dragReference = dragReference;
	}

	/**
	 * Get the select.
	 *
	 * @return true if select is allowed, else false
	 */
	public boolean isSelect() {
		return select;
	}

	/**
	 * Set the select.
	 *
	 * @param select to set
	 */
	public void setSelect(boolean select) {
		this.select = select;
	}

	/**
	 * Get the selectReference.
	 *
	 * @return the selectReference
	 */
	public String getSelectReference() {
		return selectReference;
	}

	/**
	 * Set the selectReference.
	 *
	 * @param selectReference the selectReference to set
	 */
	public void setSelectReference(String selectReference) {
		this.selectReference = selectReference;
	}

	/*
	 * (non-Javadoc)
	 * @see com.hp.ov.activator.xmaps.model.XItem#validate()
	 */
	@Override
	public String[] validate() {
		// The order of errors is border width, then ports, then the inherited checks. The result
		// is null, not an empty array, when nothing is wrong.
		List<String> errors = new ArrayList<String>();
		
		// Border Width
		if (borderWidth != Integer.MIN_VALUE && (borderWidth < 0 || borderWidth > 5)) {
			errors.add(MessageFormat.format(MsgHandler.getString("273", "XNode {0} - invalid width {1} - allowed is [0..5]"), getId(), borderWidth));
		}
		
		// Ports
		for (XPort xport : xports) {
			// Compared by identity: each listed port must point back to this exact node instance.
			if (xport.getXNode() != this) {
				// Writes null into the message when the port has no node, instead of dereferencing
				// it.
				errors.add(MessageFormat.format(MsgHandler.getString("274", "XNode {0} - XPort {1} is referenced but it is attached to XNode {2}"), getId(), xport.getId(), xport.getXNode() == null ? null : xport.getXNode().getId()));
			}
		}

		// Generic
		String[] supererrors = super.validate();
		
		if (supererrors != null) {
			errors.addAll(Arrays.asList(supererrors));
		}

		return errors.isEmpty() ? null : errors.toArray(new String[0]);
	}
	
	/*
	 * (non-Javadoc)
	 * @see java.lang.Object#hashCode()
	 */
	@Override
	public int hashCode() {
		// Covers the same fields that equals compares. Level, the reference strings, drag, select
		// and the event strings are left out of both.
		final int prime = 31;
		int result = super.hashCode();
		result = prime * result + ((backgroundColor == null) ? 0 : backgroundColor.hashCode());
		result = prime * result + ((borderColor == null) ? 0 : borderColor.hashCode());
		result = prime * result + borderWidth;
		result = prime * result + (centerPorts ? 1231 : 1237);
		result = prime * result + height;
		result = prime * result + ((image == null) ? 0 : image.hashCode());
		result = prime * result + ((text == null) ? 0 : text.hashCode());
		result = prime * result + ((textColor == null) ? 0 : textColor.hashCode());
		result = prime * result + width;
		// The list hash calls XPort.hashCode. That method hashes only whether the port has a node,
		// so it does not recurse back into this node.
		result = prime * result + ((xports == null) ? 0 : xports.hashCode());
		return result;
	}

	/*
	 * (non-Javadoc)
	 * @see java.lang.Object#equals(java.lang.Object)
	 */
	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (!super.equals(obj))
			return false;
		if (getClass() != obj.getClass())
			return false;
		XNode other = (XNode) obj;
		if (backgroundColor == null) {
			if (other.backgroundColor != null)
				return false;
		} else if (!backgroundColor.equals(other.backgroundColor))
			return false;
		if (borderColor == null) {
			if (other.borderColor != null)
				return false;
		} else if (!borderColor.equals(other.borderColor))
			return false;
		if (borderWidth != other.borderWidth)
			return false;
		if (centerPorts != other.centerPorts)
			return false;
		if (height != other.height)
			return false;
		if (image == null) {
			if (other.image != null)
				return false;
		} else if (!image.equals(other.image))
			return false;
		if (text == null) {
			if (other.text != null)
				return false;
		} else if (!text.equals(other.text))
			return false;
		if (textColor == null) {
			if (other.textColor != null)
				return false;
		} else if (!textColor.equals(other.textColor))
			return false;
		if (width != other.width)
			return false;
		// Compares ports in order with XPort.equals. That method compares the port's node by id
		// only, so it does not call back into this method.
		if (xports == null) {
			if (other.xports != null)
				return false;
		} else if (!xports.equals(other.xports))
			return false;
		return true;
	}

	/*
	 * (non-Javadoc)
	 * @see java.lang.Object#toString()
	 * Only the id is printed to avoid cyclic references.
	 */
	@Override
	public String toString() {
		return "XNode [id=" + getId() + "]";
	}
	
}
