package com.hp.ov.activator.xmaps.model;

/**
 * Connection type: named presentation defaults (text, colour, width, image, dash, line type and
 * tooltip) that connections refer to by name. Every value is kept as text, as read from the XMap.
 */
public class XConnectionType extends XItemType {

	private static final long serialVersionUID = 7574918311415852851L;

	private String text, color, width, image, dash, lineType, tooltip;

	/**
	 * Create an instance
	 * @param name XConnectionType name
	 */
	protected XConnectionType(String name) {
		super(name);
	}

	/**
	 * Get text
	 * @return the text
	 */
	public String getText() {
		return text;
	}

	/**
	 * Set text
	 * @param text Text string
	 */
	public void setText(String text) {
		this.text = text != null && !text.trim().isEmpty() ? text.trim() : null;
	}

	/**
	 * Get color
	 * @return the color
	 */
	public String getColor() {
		return color;
	}

	/**
	 * Set color
	 * @param color Color string
	 */
	public void setColor(String color) {
		this.color = color != null && !color.trim().isEmpty() ? color.trim() : null;
	}

	/**
	 * Get width
	 * @return the width
	 */
	public String getWidth() {
		return width;
	}

	/**
	 * Set width
	 * @param width Line width
	 */
	public void setWidth(String width) {
		this.width = width != null && !width.trim().isEmpty() ? width.trim() : null;
	}

	/**
	 * Get image
	 * @return the image
	 */
	public String getImage() {
		return image;
	}

	/**
	 * Set image
	 * @param image Image file name
	 */
	public void setImage(String image) {
		this.image = image != null && !image.trim().isEmpty() ? image.trim() : null;
	}

	/**
	 * Get dash
	 * @return the dash
	 */
	public String getDash() {
		return dash;
	}

	/**
	 * Set dash
	 * @param dash Dash
	 */
	public void setDash(String dash) {
		this.dash = dash != null && !dash.trim().isEmpty() ? dash.trim() : null;
	}

	/**
	 * Get lineType
	 * @return the lineType
	 */
	public String getLineType() {
		return lineType;
	}

	/**
	 * Set lineType
	 * @param lineType Line type
	 */
	public void setLineType(String lineType) {
		this.lineType = lineType != null && !lineType.trim().isEmpty() ? lineType.trim() : null;
	}

	/**
	 * Get tooltip
	 * @return the tooltip
	 */
	public String getTooltip() {
		return tooltip;
	}

	/**
	 * Set tooltip
	 * @param tooltip Tooltip string
	 */
	public void setTooltip(String tooltip) {
		this.tooltip = tooltip != null && !tooltip.trim().isEmpty() ? tooltip.trim() : null;
	}
}
