package com.hp.ov.activator.xmaps.model;

/**
 * Node type: named presentation defaults (text, image, colours, border, size, position, sorting
 * level and tooltip) that nodes refer to by name. Every value is kept as text, as read from the XMap.
 */
public class XNodeType extends XItemType {

	private static final long serialVersionUID = 8742514861359412280L;

	private String text, textColor, image, backgroundColor, borderColor, borderWidth, centerPorts, level, tooltip, x, y, width, height;

	/**
	 * Create an instance
	 * @param name XNodeType name
	 */
	protected XNodeType(String name) {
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
	 * Get textColor
	 * @return the textColor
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
	 * Get backgroundColor
	 * @return the backgroundColor
	 */
	public String getBackgroundColor() {
		return backgroundColor;
	}

	/**
	 * Set backgroundColor
	 * @param backgroundColor Background color string
	 */
	public void setBackgroundColor(String backgroundColor) {
		this.backgroundColor = backgroundColor != null && !backgroundColor.trim().isEmpty() ? backgroundColor.trim() : null;
	}

	/**
	 * Get borderColor
	 * @return the borderColor
	 */
	public String getBorderColor() {
		return borderColor;
	}

	/**
	 * Set borderColor
	 * @param borderColor Border color string
	 */
	public void setBorderColor(String borderColor) {
		this.borderColor = borderColor != null && !borderColor.trim().isEmpty() ? borderColor.trim() : null;
	}

	/**
	 * Get borderWidth
	 * @return the borderWidth
	 */
	public String getBorderWidth() {
		return borderWidth;
	}

	/**
	 * Set borderWidth
	 * @param borderWidth Border width
	 */
	public void setBorderWidth(String borderWidth) {
		this.borderWidth = borderWidth != null && !borderWidth.trim().isEmpty() ? borderWidth.trim() : null;
	}

	/**
	 * Get centerPorts
	 * @return the centerPorts
	 */
	public String getCenterPorts() {
		return centerPorts;
	}

	/**
	 * Set centerPorts
	 * @param centerPorts Center ports flag
	 */
	public void setCenterPorts(String centerPorts) {
		this.centerPorts = centerPorts != null && !centerPorts.trim().isEmpty() ? centerPorts.trim() : null;
	}

	/**
	 * Get level
	 * @return the level
	 */
	public String getLevel() {
		return level;
	}

	/**
	 * Set level
	 * @param level Sorting level
	 */
	public void setLevel(String level) {
		this.level = level != null && !level.trim().isEmpty() ? level.trim() : null;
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

	/**
	 * Get x
	 * @return the x
	 */
	public String getX() {
		return x;
	}

	/**
	 * Set x
	 * @param x X coordinate
	 */
	public void setX(String x) {
		this.x = x != null && !x.trim().isEmpty() ? x.trim() : null;
	}

	/**
	 * Get y
	 * @return the y
	 */
	public String getY() {
		return y;
	}

	/**
	 * Set y
	 * @param y Y coordinate
	 */
	public void setY(String y) {
		this.y = y != null && !y.trim().isEmpty() ? y.trim() : null;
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
	 * @param width Width
	 */
	public void setWidth(String width) {
		this.width = width != null && !width.trim().isEmpty() ? width.trim() : null;
	}

	/**
	 * Get height
	 * @return the height
	 */
	public String getHeight() {
		return height;
	}

	/**
	 * Set height
	 * @param height Height
	 */
	public void setHeight(String height) {
		this.height = height != null && !height.trim().isEmpty() ? height.trim() : null;
	}
}
