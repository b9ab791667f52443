package com.hp.ov.activator.xmaps.model;

/**
 * Port type: named presentation defaults (text, colours, hidden flag and tooltip) that ports refer
 * to by name. Every value is kept as text, as read from the XMap.
 */
public class XPortType extends XItemType {

	private static final long serialVersionUID = 6003810849197860622L;

	private String text, textColor, backgroundColor, borderColor, hidden, tooltip;

	/**
	 * Create an instance
	 * @param name XPortType name
	 */
	protected XPortType(String name) {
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
	 * Get hidden
	 * @return the hidden
	 */
	public String getHidden() {
		return hidden;
	}

	/**
	 * Set hidden
	 * @param hidden Hidden flag
	 */
	public void setHidden(String hidden) {
		this.hidden = hidden != null && !hidden.trim().isEmpty() ? hidden.trim() : null;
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
