package com.hp.ov.activator.xmaps.model;

import com.hp.ov.activator.xmapsNLS.MsgHandler;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The XBackgroundImage class extends the XCoordinateItem class and provides an image reference along
 * with its geographical coordinates, and which is associated with the XDiagram object.
 */
public class XBackgroundImage extends XCoordinateItem {

	/** The serialVersionUID of the class. */
	private static final long serialVersionUID = -1853240965498335785L;

	/** Variable holding the image to be linked with the XBackgroundImage object */
	private String image;

	/**
	 * A private constructor of the class.
	 * 
	 * @param id The ID of this element. {@link XItem#id}.
	 * @param xdiagram The XDiagram object of which this object is associated with. {@link XItem#xdiagram}.
	 * 
	 */
	private XBackgroundImage(String id, XDiagram xdiagram) {
		super(id, xdiagram);
	}

	/**
	 * A protected constructor of the class.
	 * 
	 * @param id The ID of this element. {@link XItem#id}.
	 * @param xdiagram The XDiagram object of which this object is associated with. {@link XItem#xdiagram}.
	 * @param image The image to be linked with the XBackgroundImage object. {@link #image}.
	 * 
	 */
	protected XBackgroundImage(String id, XDiagram xdiagram, String image) {
		this(id, xdiagram);
		// The image path is trimmed in the constructor, and a blank path is stored as null.
		image = image == null || image.trim().isEmpty() ? null : image.trim();
		this.image = image;
	}

	/**
	 * Gets the image linked with the XBackgroundImage object.
	 * 
	 * @return The image to be linked with the XBackgroundImage object.
	 */
	public String getImage() {
		return this.image;
	}

	/**
	 * Sets the image linked with the XBackgroundImage object.
	 * 
	 * @param image The image to be linked with the XBackgroundImage object.
	 */
	public void setImage(String image) {
		// Unlike the constructor, this stores the value untrimmed. Validate still treats a blank
		// value as missing.
		this.image = image;
	}

	/**
	 * Background images never carry attributes, so this always throws.
	 */
	@Override
	public void addAttribute(String name, Object value) throws XModelException {
		throw new XModelException(MessageFormat.format(MsgHandler.getString("223", "XBackgroundImage {0} - attributes are not allowed"), getId()));
	}

	/**
	 * Background images never carry operations, so this always throws.
	 */
	@Override
	public void addOperation(String name, String action, String type, XCondition condition) throws XModelException {
		throw new XModelException(MessageFormat.format(MsgHandler.getString("224", "XBackgroundImage {0} - operations are not allowed"), getId()));
	}

	@Override
	public String[] validate() {
		// Errors from the superclass come first, followed by the image check. The result is null
		// when both parts find nothing.
		String[] superErrors = super.validate();
		List<String> errors = superErrors == null ? new ArrayList<String>() : new ArrayList<String>(Arrays.asList(superErrors));

		if (this.image == null || this.image.trim().isEmpty())
			errors.add(MessageFormat.format(MsgHandler.getString("225", "{0} {1} - image path is required"), this.getClass().getSimpleName(), getId()));

		return errors.isEmpty() ? null : errors.toArray(new String[0]);
	}

	@Override
	public int hashCode() {
		final int prime = 31;
		int result = super.hashCode();
		// The image is added to the superclass hash, which matches equals comparing the image
		// after super.equals.
		result = prime * result + ((this.image == null) ? 0 : this.image.hashCode());
		return result;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (!super.equals(obj))
			return false;
		// Exact class match is required, so an instance of a subclass never equals an instance of
		// this class.
		if (getClass() != obj.getClass())
			return false;
		XBackgroundImage other = (XBackgroundImage) obj;
		if (this.image == null) {
			if (other.image != null)
				return false;
		}
		else if (!this.image.equals(other.image))
			return false;
		return true;
	}
	
}
