package com.hp.ov.activator.xmaps.model;

import com.hp.ov.activator.xmapsNLS.MsgHandler;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.List;

/**
 * The XBackgroundText class extends the XCoordinateItem class and provides a text reference along with
 * its geographical coordinates, and which is associated with the XDiagram object.
 */
public class XBackgroundText extends XCoordinateItem {

	/** The serialVersionUID of the class. */
	private static final long serialVersionUID = -1708294934490397472L;

	/** Variable holding the text to be linked with the XBackgroundText object */
	private String text;

	/** Variable holding the color (in string form) to be used with the XBackgroundText object */
	private String color;

	/** Variable holding the font (in string form) to be used with the XBackgroundText object */
	private String font;

	/**
	 * A private constructor of the class.
	 * 
	 * @param id The ID of this element. {@link XItem#id}.
	 * @param xdiagram The XDiagram object of which this object is associated with. {@link XItem#xdiagram}.
	 * 
	 */
	private XBackgroundText(String id, XDiagram xdiagram) {
		super(id, xdiagram);
	}

	/**
	 * A protected constructor of the class.
	 * 
	 * @param id The ID of this element. {@link XItem#id}.
	 * @param xdiagram The XDiagram object of which this object is associated with. {@link XItem#xdiagram}.
	 * @param text The text to be linked with the XBackgroundText object. {@link #text}.
	 * 
	 */
	protected XBackgroundText(String id, XDiagram xdiagram, String text) {
		this(id, xdiagram);
		// The text is trimmed, and a blank text is stored as null, as every setter of this class
		// also does.
		text = text == null || text.trim().isEmpty() ? null : text.trim();
		this.text = text;
	}

	/**
	 * Gets the text linked with the XBackgroundText object.
	 * 
	 * @return The text to be linked with the XBackgroundText object.
	 */
	public String getText() {
		return this.text;
	}

	/**
	 * Sets the text linked with the XBackgroundText object.
	 * 
	 * @param text The text to be linked with the XBackgroundText object.
	 */
	public void setText(String text) {
		text = text == null || text.trim().isEmpty() ? null : text.trim();
		this.text = text;
	}

	/**
	 * Gets the color linked with the XBackgroundText object.
	 * 
	 * @return The color to be linked with the XBackgroundText object.
	 */
	public String getColor() {
		return this.color;
	}

	/**
	 * Sets the color linked with the XBackgroundText object.
	 * 
	 * @param color The color to be linked with the XBackgroundText object.
	 */
	public void setColor(String color) {
		// A blank color becomes null, which means no color is set.
		color = color == null || color.trim().isEmpty() ? null : color.trim();
		this.color = color;
	}

	/**
	 * Gets the font linked with the XBackgroundText object.
	 * 
	 * @return The font to be linked with the XBackgroundText object.
	 */
	public String getFont() {
		return this.font;
	}

	/**
	 * Sets the font linked with the XBackgroundText object.
	 * 
	 * @param font The font to be linked with the XBackgroundText object.
	 */
	public void setFont(String font) {
		font = font == null || font.trim().isEmpty() ? null : font.trim();
		this.font = font;
	}

	/**
	 * Background texts never carry attributes, so this always throws.
	 */
	@Override
	public void addAttribute(String name, Object value) throws XModelException {
		throw new XModelException(MessageFormat.format(MsgHandler.getString("226", "XBackgroundText {0} - attributes are not allowed"), getId()));
	}

	/**
	 * Background texts never carry operations, so this always throws.
	 */
	@Override
	public void addOperation(String name, String action, String type, XCondition condition) throws XModelException {
		throw new XModelException(MessageFormat.format(MsgHandler.getString("227", "XBackgroundText {0} - operations are not allowed"), getId()));
	}

	@Override
	public String[] validate() {
		// Unlike XBackgroundImage, this does not call super.validate. Only the id and the text are
		// checked here.
		List<String> errors = new ArrayList<String>();

		if (getId() == null || getId().trim().isEmpty())
			errors.add(MessageFormat.format(MsgHandler.getString("228", "XBackgroundText - id is required"), getId()));
		if (this.text == null || this.text.trim().isEmpty())
			errors.add(MessageFormat.format(MsgHandler.getString("229", "XBackgroundText {0} - text is required"), getId()));

		return errors.isEmpty() ? null : errors.toArray(new String[0]);
	}

	@Override
	public int hashCode() {
		final int prime = 31;
		int result = super.hashCode();
		// Only the text is added to the superclass hash. Color and font take part in neither
		// hashCode nor equals.
		result = prime * result + ((this.text == null) ? 0 : this.text.hashCode());
		return result;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (!super.equals(obj))
			return false;
		// Exact class match is required, so subclass instances are never equal to instances of
		// this class.
		if (getClass() != obj.getClass())
			return false;
		XBackgroundText other = (XBackgroundText) obj;
		if (this.text == null) {
			if (other.text != null)
				return false;
		}
		else if (!this.text.equals(other.text))
			return false;
		return true;
	}

}
