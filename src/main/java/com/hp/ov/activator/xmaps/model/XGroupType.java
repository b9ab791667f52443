package com.hp.ov.activator.xmaps.model;

/**
 * Group type: named presentation defaults (text, colours, images and collapsed flag) that groups
 * refer to by name. Every value is kept as text, as read from the XMap.
 */
public class XGroupType extends XItemType {

	private static final long serialVersionUID = 5375270654777870840L;

	private String text, textColor, backgroundColor, collapsedBackgroundColor, frontImage, image, collapsed;

	/**
	 * Create an instance
	 * @param name XGroupType name
	 */
	protected XGroupType(String name) {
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
	 * Get collapsedBackgroundColor
	 * @return the collapsedBackgroundColor
	 */
	public String getCollapsedBackgroundColor() {
		return collapsedBackgroundColor;
	}

	/**
	 * Set collapsedBackgroundColor
	 * @param collapsedBackgroundColor Collapsed background color string
	 */
	public void setCollapsedBackgroundColor(String collapsedBackgroundColor) {
		this.collapsedBackgroundColor = collapsedBackgroundColor != null && !collapsedBackgroundColor.trim().isEmpty() ? collapsedBackgroundColor.trim() : null;
	}

	/**
	 * Get frontImage
	 * @return the frontImage
	 */
	public String getFrontImage() {
		return frontImage;
	}

	/**
	 * Set frontImage
	 * @param frontImage Front image file name
	 */
	public void setFrontImage(String frontImage) {
		this.frontImage = frontImage != null && !frontImage.trim().isEmpty() ? frontImage.trim() : null;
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
	 * Get collapsed
	 * @return the collapsed
	 */
	public String getCollapsed() {
		return collapsed;
	}

	/**
	 * Set collapsed
	 * @param collapsed Collapsed flag
	 */
	public void setCollapsed(String collapsed) {
		this.collapsed = collapsed != null && !collapsed.trim().isEmpty() ? collapsed.trim() : null;
	}
}
