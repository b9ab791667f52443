package com.hp.ov.activator.xmaps.model;

import com.hp.ov.activator.xmapsNLS.MsgHandler;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The XConnection class extends the XItem and provides the connection paths between XNode objects
 * by specifying the connecting XPort objects, along with presentation attributes
 */
public class XConnection extends XItem {

	/** The serialVersionUID of the class. */
	private static final long serialVersionUID = 3191221417222209693L;

	/** Enumeration containing the all possible line types which this connection can present */
	public enum LineType {
		/** Connection is drawn with one straight line */
		STRAIGHT,
		/** Connection is drawn with two elbow (dual bend) connections. */
		DOUBLE_ELBOW,
		/** Connection is drawn with two elbow (dual bend) connections and first bend should be horizontal */
		DOUBLE_ELBOW_HORIZONTAL,
		/** Connection is drawn with two elbow (dual bend) connections and first bend should be vertical */
		DOUBLE_ELBOW_VERTICAL,
		/** Connection is drawn with two elbow (dual bend) connections which are placed at the top of the link */
		DOUBLE_ELBOW_TOP,
		/** Connection is drawn with two elbow (dual bend) connections which are placed at the left side of the link */
		DOUBLE_ELBOW_LEFT,
		/** Connection is drawn with two elbow (dual bend) connections which are placed at the bottom side of the link */
		DOUBLE_ELBOW_BOTTOM,
		/** Connection is drawn with two elbow (dual bend) connections which are placed at the right side of the link */
		DOUBLE_ELBOW_RIGHT,
		/** Single elbow connection, with horizontal first bend */
		ELBOW_HORIZONTAL,
		/** Single elbow connection, with vertical first bend */
		ELBOW_VERTICAL
	}
	
	/** Variable holding the parent port*/
	private XPort origin;
	
	/** Variable holding the end child port */
	private XPort destination;
	
	/** Variable holding the flag which indicates if the connection should be end with an arrow at parent port */
	private boolean originArrow;
	
	/** Variable holding the flag which indicates if the connection should be end with an arrow at child port */
	private boolean destinationArrow;
	
	/** Variable holding the image to be used for the arrow of the parent port */
	private String originArrowReference;
	

	/** Variable holding the image to be used for the arrow of the child port */
	private String destinationArrowReference;
	
	/** Variable holding the color (in string form) to be used for the XConnection object */
	private String color = null;
	
	/** Variable holding the width of the XConnection object */
	private int width = Integer.MIN_VALUE;
	
	/** Variable holding the image to be used as background for the title of the XConnection object */
	private String image;

	/** Variable holding the text (title) to be used for the XConnection object */
	private String text;
	
	/** Variable holding the dash property of the XConnection object. A value of zero (0) means that
	 * the XConnection is presented as a solid line. */
	private int dash = Integer.MIN_VALUE;
	
	/** Variable holding the line type to be used for the XConnection object */
	private LineType lineType = null;

	/** Variable holding the ID of the parent XItem object */
	private String originReference;

	/** Variable holding the ID of the child XItem object */
	private String destinationReference;

	/** Variable holding the name of the reference to the XItem object that holds the width of the XConnection.
	 * If it is defined, it overrides the width defined in {@link #width}. */
	private String widthReference = null;

	/** Variable holding the name of the reference to the XItem object that holds the dash property of the XConnection.
	 * If it is defined, it overrides the dash defined in {@link #dash}. */
	private String dashReference = null;

	/** Variable holding the name of the reference to the XItem object that holds the line type of the XConnection.
	 * If it is defined, it overrides the line type defined in {@link #lineType}. */
	private String lineTypeReference = null;

	/** Select property of the connection - initially this property is false */ 
	private boolean select;
	
	/** Variable holding the name of the reference to the XItem object that holds the select property of the XConnection.
	 * If it is defined, it overrides the select property defined in {@link #select}. */
	private String selectReference;
	
	/** Variable holding the JavaScript code that is executed when this XConnection is selected */
	private String onSelectEvent = null;

	/** Variable holding the JavaScript code that is executed when this XConnection is unselected */
	private String onUnselectEvent = null;

	/**
	 * A private constructor of the class.
	 * 
	 * @param id The ID of this element. {@link XItem#id}.
	 * @param xdiagram The XDiagram object of which this object is associated with. {@link XItem#xdiagram}.
	 * 
	 */
	private XConnection(String id, XDiagram xdiagram) {
		super(id, xdiagram);
	}

	/**
	 * A protected constructor of the class.
	 * 
	 * @param id The ID of this element. {@link XItem#id}.
	 * @param xdiagram The XDiagram object of which this object is associated with. {@link XItem#xdiagram}.
	 * @param origin The parent XPort object of the connection. {@link #origin}.
	 * @param destination The child XPort object of the connection. {@link #destination}.
	 * @throws XModelException An illegal operation occurred.
	 * 
	 */
	protected XConnection(String id, XDiagram xdiagram, XPort origin, XPort destination) throws XModelException {
		this(id, xdiagram);
		// Null ports are rejected before any field is set. Validate still checks the links that
		// the ports have back to this connection.
		if (origin == null || destination == null)
			throw new XModelException(MessageFormat.format(MsgHandler.getString("230", "XConnection {0} - origin and destination XPorts are required"), id));

		this.origin = origin;
		this.destination = destination;
		// The port ids are copied into the reference fields, so both constructors leave
		// originReference and destinationReference set.
		this.originReference = origin == null ? null : origin.getId();
		this.destinationReference = destination == null ? null : destination.getId();
	}

	/**
	 * Builds a connection from port ids only. Both port fields stay null, so validate reports both
	 * ports as missing for an object built this way.
	 */
	protected XConnection(String id, XDiagram xdiagram, String originReference, String destinationReference) throws XModelException {
		this(id, xdiagram);
		// Blank ids are rejected as well as null ones. The ids that are accepted are stored
		// trimmed.
		if (originReference == null || originReference.trim().isEmpty() || destinationReference == null || destinationReference.trim().isEmpty())
			throw new XModelException(MessageFormat.format(MsgHandler.getString("231", "XConnection {0} - origin reference and destination reference are required"), id));

		this.origin = null;
		this.destination = null;
		this.originReference = originReference.trim();
		this.destinationReference = destinationReference.trim();
	}

	/**
	 * Gets the color to be used for the XConnection object.
	 * 
	 * @return The color to be used for the XConnection object. {@link #color}.
	 */
	public String getColor() {
		return this.color;
	}

	/**
	 * Sets the color to be used for the XConnection object.
	 * 
	 * @param color The color to be used for the XConnection object.
	 */
	public void setColor(String color) {
		// A blank color is stored as null, which means no color is set. The other string setters
		// that trim do the same.
		this.color = color == null || color.trim().isEmpty() ? null : color.trim();
	}

	/**
	 * Gets the width of the XConnection object.
	 * 
	 * @return The width of the XConnection object. {@link #width}.
	 * 
	 */
	public int getWidth() {
		return this.width;
	}

	/**
	 * Sets the width of the XConnection object.
	 * 
	 * @param width The width of the XConnection object.
	 * 
	 */
	public void setWidth(int width) {
		// No range check is done here. Validate accepts 0 to 5, or the initial Integer.MIN_VALUE,
		// which means the width is not set.
		this.width = width;
	}


	/**
	 * Gets the image to be used as background for the title of the XConnection object.
	 * 
	 * @return The image to be used as background for the title of the XConnection object. {@link #image}.
	 */
	public String getImage() {
		return this.image;
	}

	/**
	 * Sets the image to be used as background for the title of the XConnection object.
	 * 
	 * @param image The image to be used as background for the title of the XConnection object.
	 */
	public void setImage(String image) {
		this.image = image == null || image.trim().isEmpty() ? null : image.trim();
	}

	/**
	 * Gets the text (title) to be used for the XConnection object.
	 * 
	 * @return The text (title) to be used for the XConnection object. {@link #text}.
	 */
	public String getText() {
		return this.text;
	}

	/**
	 * Sets the text (title) to be used for the XConnection object.
	 * 
	 * @param text The text (title) to be used for the XConnection object. {@link #text}.
	 * 
	 */
	public void setText(String text) {
		this.text = text == null || text.trim().isEmpty() ? null : text.trim();
	}

	/**
	 * Gets the dash property of the XConnection object.
	 * 
	 * @return The dash property of the XConnection object. {@link #dash}.
	 * 
	 */
	public int getDash() {
		return this.dash;
	}

	/**
	 * Sets the dash property of the XConnection object. A value of zero (0) means that the XConnection is presented as a solid line.
	 * 
	 * @param dash The dash property of the XConnection object.
	 * 
	 */
	public void setDash(int dash) {
		// No range check is done here. Validate accepts 0 to 20, or the initial Integer.MIN_VALUE,
		// which means the dash is not set.
		this.dash = dash;
	}
	
	/**
	 * Gets the line type to be used for the XConnection object.
	 * 
	 * @return The line type to be used for the XConnection object. {@link #lineType}.
	 * 
	 */
	public LineType getLineType() {
		return this.lineType;
	}
	
	/**
	 * Sets the line type to be used for the XConnection object.
	 * 
	 * @param lineType The line type to be used for the XConnection object.
	 * 
	 */
	public void setLineType(LineType lineType) {
		this.lineType = lineType;
	}

	/**
	 * Sets the name of the reference to the XItem object that holds the line type of the XConnection.
	 * 
	 * @param lineTypeReference The name of the reference to the XItem object that holds the line type of the XConnection. {@link #lineTypeReference}.
	 * 
	 */
	public void setLineTypeReference(String lineTypeReference) {
		// Stored as given, without trimming. A blank value is kept as is, unlike the width and
		// dash references.
		this.lineTypeReference = lineTypeReference;
	}

	/**
	 * Gets the name of the reference to the XItem object that holds the line type of the XConnection.
	 * 
	 * @return The name of the reference to the XItem object that holds the line type of the XConnection. {@link #lineTypeReference}.
	 * 
	 */
	public String getLineTypeReference() {
		return this.lineTypeReference;
	}

	/**
	 * Gets whether the XConnection object will be presented with an arrow at parent port.
	 * 
	 * @return true if such arrow will be presented. {@link #originArrow}.
	 * 
	 */
	public boolean isOriginArrow() {
		return this.originArrow;
	}

	/**
	 * Sets whether the XConnection object will be presented with an arrow at parent port.
	 * 
	 * @param originArrow whether the XConnection object will be presented with an arrow at parent port.
	 * 
	 */
	public void setOriginArrow(boolean originArrow) {
		this.originArrow = originArrow;
	}

	/**
	 * Gets whether the XConnection object will be presented with an arrow at child port.
	 * 
	 * @return true if such arrow will be presented. {@link #destinationArrow}.
	 * 
	 */
	public boolean isDestinationArrow() {
		return this.destinationArrow;
	}

	/**
	 * Sets whether the XConnection object will be presented with an arrow at child port.
	 * 
	 * @param destinationArrow whether the XConnection object will be presented with an arrow at child port.
	 * 
	 */
	public void setDestinationArrow(boolean destinationArrow) {
		this.destinationArrow = destinationArrow;
	}

	/**
	 * Gets the image to be used as the arrow at the parent port of the XConnection object.
	 * 
	 * @return The image to be used as the arrow at the parent port of the XConnection object. {@link #originArrowReference}.
	 * 
	 */
	public String getOriginArrowReference() {
		return this.originArrowReference;
	}

	/**
	 * Sets the image to be used as the arrow at the parent port of the XConnection object.
	 * 
	 * @param originArrowReference The image to be used as the arrow at the parent port of the XConnection object. {@link #originArrowReference}
	 * 
	 */
	public void setOriginArrowReference(String originArrowReference) {
		this.originArrowReference = originArrowReference == null || originArrowReference.trim().isEmpty() ? null : originArrowReference.trim();
	}

	/**
	 * Gets the image to be used as the arrow at the child port of the XConnection object.
	 * 
	 * @return The image to be used as the arrow at the child port of the XConnection object. {@link #destinationArrowReference}.
	 * 
	 */
	public String getDestinationArrowReference() {
		return this.destinationArrowReference;
	}

	/**
	 * Sets the image to be used as the arrow at the child port of the XConnection object.
	 * 
	 * @param destinationArrowReference The image to be used as the arrow at the child port of the XConnection object.
	 * 
	 */
	public void setDestinationArrowReference(String destinationArrowReference) {
		this.destinationArrowReference = destinationArrowReference == null || destinationArrowReference.trim().isEmpty() ? null : destinationArrowReference.trim();
	}

	/**
     * <p>Gets the XPort object of the parent XNode.</p>
     * 
     * @return the XPort object of the parent XNode. {@link #origin}.
     * 
     */
    public XPort getOrigin() {
		return this.origin;
	}

	/**
     * <p>Gets the XPort object of the child XNode.</p>
     * 
     * @return the XPort object of the of the child XNode. {@link #destination}.
     * 
     */
    public XPort getDestination() {
		return this.destination;
	}

	/**
	 * Gets the ID of the parent XNode, to which this XConnection is attached.
	 * 
	 * @return The ID of the parent XNode, to which this XConnection is attached. {@link #originReference}.
	 * 
	 */
	public String getOriginReference() {
		return this.originReference;
	}

	/**
	 * Gets the ID of the child XNode, to which this XConnection is attached.
	 * 
	 * @return The ID of the child XNode, to which this XConnection is attached. {@link #destinationReference}.
	 * 
	 */
	public String getDestinationReference() {
		return this.destinationReference;
	}
	
	/**
     * <p>Gets the name of the reference to the XItem object that holds the dash property of the XConnection.</p>
     * 
     * @return the name of the reference to the XItem object that holds the dash property of the XConnection. {@link #dashReference}.
     * 
     */
    public String getDashReference() {
		return this.dashReference;
	}

	/**
     * <p>Sets the name of the reference to the XItem object that holds the dash property of the XConnection.</p>
     * 
     * @param dashReference the name of the reference to the XItem object that holds the dash property of the XConnection.
     * 
     */
    public void setDashReference(String dashReference) {
		this.dashReference = dashReference == null || dashReference.trim().isEmpty() ? null : dashReference.trim();
	}

	/**
     * <p>Gets the name of the reference to the XItem object that holds the width of the XConnection.</p>
     * 
     * @return the name of the reference to the XItem object that holds the width of the XConnection. {@link #widthReference}.
     * 
     */
    public String getWidthReference() {
        return this.widthReference;
    }

    /**
     * <p>Sets the name of the reference to the XItem object that holds the width of the XConnection.</p>
     * 
     * @param widthReference the name of the reference to the XItem object that holds the width of the XConnection.
     * 
     */
    public void setWidthReference(String widthReference) {
        this.widthReference = widthReference == null || widthReference.trim().isEmpty() ? null : widthReference.trim();
    }
    
    /**
     * <p>Gets the JavaScript code executed when this XConnection is selected.</p>
     * 
     * @return the JavaScript code. {@link #onSelectEvent}.
     * 
     */
    public String getOnSelectEvent() {
		return this.onSelectEvent;
	}

	/**
     * <p>Sets the JavaScript code executed when this XConnection is selected.</p>
     * 
     * @param onSelectEvent The JavaScript code executed when this XConnection is selected.
     * 
     */
    public void setOnSelectEvent(String onSelectEvent) {
		this.onSelectEvent = onSelectEvent == null || onSelectEvent.trim().isEmpty() ? null : onSelectEvent.trim();
	}

	/**
     * <p>Gets the name of the reference to the XItem object that holds the select property of the XConnection.</p>
     * 
     * @return the name of the reference to the XItem object. {@link #selectReference}.
     * 
     */
    public String getSelectReference() {
		return this.selectReference;
	}

	/**
     * <p>Sets the name of the reference to the XItem object that holds the select property of the XConnection.</p>
     * 
     * @param selectReference The name of the reference to the XItem object.
     * 
     */
    public void setSelectReference(String selectReference) {
		// Stored as given, without trimming, unlike the other reference setters of this class.
		this.selectReference = selectReference;
	}

	/**
     * <p>Gets the select property of the connection - initially this property is false.</p>
     * 
     * @return If the connection is selected. {@link #select}.
     * 
     */
    public boolean isSelect() {
		return this.select;
	}
	
    /**
     * <p>Sets the select property of the connection.</p>
     * 
     * @param select If the connection is selected.
     * 
     */
    public void setSelect(boolean select) {
		this.select = select;
	}

	/**
     * <p>Gets the JavaScript code which is executed when this XConnection is unselected.</p>
     * 
     * @return the onUnselectEvent. {@link #onUnselectEvent}.
     * 
     */
    public String getOnUnselectEvent() {
		return this.onUnselectEvent;
	}

	/**
     * <p>Sets the JavaScript code which is executed when this XConnection is unselected.</p>
     * 
     * @param onUnselectEvent the onUnselectEvent.
     * 
     */
    public void setOnUnselectEvent(String onUnselectEvent) {
		this.onUnselectEvent = onUnselectEvent == null || onUnselectEvent.trim().isEmpty() ? null : onUnselectEvent.trim();
	}
	
	@Override
	public String[] validate()
	{
		List<String> errors = new ArrayList<String>();

		// Each port must point back to this exact instance, because the check compares identity. A
		// port that is attached to another connection, or to none, is reported.
		if (this.origin == null)
			errors.add(MessageFormat.format(MsgHandler.getString("232", "XConnection {0} - origin XPort is required"), getId()));
		else if (this.origin.getXConnection() != this)
			errors.add(MessageFormat.format(MsgHandler.getString("233", "XConnection {0} - XPort {1} is referenced as origin but it is attached to XConnection {2}"), getId(), this.origin.getId(), this.origin.getXConnection() == null ? null : this.origin.getXConnection().getId()));
		if (this.destination == null)
			errors.add(MessageFormat.format(MsgHandler.getString("234", "XConnection {0} - destination XPort is required"), getId()));
		else if (this.destination.getXConnection() != this)
			errors.add(MessageFormat.format(MsgHandler.getString("283", "XConnection {0} - XPort {1} is referenced as destination but it is attached to XConnection {2}"), getId(), this.destination.getId(), this.destination.getXConnection() == null ? null : this.destination.getXConnection().getId()));
		// The null guard keeps two missing ports from also being reported as the same port.
		if (this.origin != null && this.origin == this.destination)
			errors.add(MessageFormat.format(MsgHandler.getString("235", "XConnection {0} - destination and origin XPorts cannot be the same XPort {1}"), getId(), this.origin.getId()));
		// Integer.MIN_VALUE means the dash is not set, so it skips the range check. For example,
		// dash 0 (a solid line) passes and dash 25 is reported.
		if (this.dash != Integer.MIN_VALUE && (this.dash < 0 || this.dash > 20))
			errors.add(MessageFormat.format(MsgHandler.getString("236", "XConnection {0} - invalid dash {1} - allowed is [0..20]"), getId(), this.dash));
		// The same rule applies to the width. For example, width 5 passes and width 6 or -1 is
		// reported.
		if (this.width != Integer.MIN_VALUE && (this.width < 0 || this.width > 5))
			errors.add(MessageFormat.format(MsgHandler.getString("237", "XConnection {0} - invalid width {1} - allowed is [0..5]"), getId(), this.width));

		// This connection's own errors are listed before the superclass errors.
		String[] err = super.validate();
		if (err != null)
			errors.addAll(Arrays.asList(err));

		// Returns null, not an empty array, when no error is found.
		return errors.isEmpty() ? null : errors.toArray(new String[0]);
	}

    @Override
	public int hashCode() {
		final int prime = 31;
		// Only color, the ports, the arrow flags, image, text and width are mixed in. Dash, line
		// type, the select fields, the events and the references are ignored, which matches
		// equals.
		int result = super.hashCode();
		result = prime * result + ((this.color == null) ? 0 : this.color.hashCode());
		result = prime * result + ((this.destination == null) ? 0 : this.destination.hashCode());
		// The values 1231 and 1237 are the same ones Boolean.hashCode uses for true and false.
		result = prime * result + (this.destinationArrow ? 1231 : 1237);
		result = prime * result + ((this.image == null) ? 0 : this.image.hashCode());
		result = prime * result + ((this.text == null) ? 0 : this.text.hashCode());
		result = prime * result + ((this.origin == null) ? 0 : this.origin.hashCode());
		result = prime * result + (this.originArrow ? 1231 : 1237);
		result = prime * result + this.width;
		return result;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (!super.equals(obj))
			return false;
		// Exact class match is required, so subclass instances never compare equal.
		if (getClass() != obj.getClass())
			return false;
		XConnection other = (XConnection) obj;
		if (this.color == null) {
			if (other.color != null)
				return false;
		}
		else if (!this.color.equals(other.color))
			return false;
		if (this.destination == null) {
			if (other.destination != null)
				return false;
		}
		else if (!this.destination.equals(other.destination))
			return false;
		if (this.destinationArrow != other.destinationArrow)
			return false;
		if (this.image == null) {
			if (other.image != null)
				return false;
		}
		else if (!this.image.equals(other.image))
			return false;
		if (this.text == null) {
			if (other.text != null)
				return false;
		}
		else if (!this.text.equals(other.text))
			return false;
		if (this.origin == null) {
			if (other.origin != null)
				return false;
		}
		else if (!this.origin.equals(other.origin))
			return false;
		if (this.originArrow != other.originArrow)
			return false;
		if (this.width != other.width)
			return false;
		return true;
	}

    /** 
     * Returns a short representation of the XConnection as a short string. 
     */
    @Override
    public String toString() {
        // Only the id is printed, so ports and other fields are never formatted here.
        return "XConnection [id=" + getId() + "]";
    }

}
