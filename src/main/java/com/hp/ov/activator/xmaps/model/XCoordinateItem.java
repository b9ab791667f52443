package com.hp.ov.activator.xmaps.model;

/**
 * The XCoordinateItem class extends the XItem and provides the coordinates (geographical) and their
 * references, in addition to the features provided by XItem objects
 */
public abstract class XCoordinateItem extends XItem {

	/** The serialVersionUID of the class. */
	private static final long serialVersionUID = -880559440950533136L;

	/** Variable holding the x-axis coordinate of the element */
	private int x = Integer.MIN_VALUE;
	
	/** Variable holding the y-axis coordinate of the element */
	private int y = Integer.MIN_VALUE;
	
	/** Variable holding the name of the reference to the XItem object that holds the x-orientation of the XNode.
	 * If it is defined, it overrides the x coordinate defined in {@link #x}. */
	private String xReference = null;

	/** Variable holding the name of the reference to the XItem object that holds the y-orientation of the XNode.
	 * If it is defined, it overrides the y coordinate defined in {@link #y}. */
	private String yReference = null;

	/**
	 * Constructor of the class
	 * 
	 * @param id ID of the element in the XMaps model.
	 * @param xdiagram The XDiagram object to which the element is attached. 
	 * 
	 */
	protected XCoordinateItem(String id, XDiagram xdiagram) {
		// Both coordinates start as Integer.MIN_VALUE, which means unset, and both references
		// start as null.
		super(id, xdiagram);
	}

	/**
     * <p>Gets the x-axis coordinate of an XNode element within the canvas area of the XDiagram.</p>
     * 
     * @return x-axis coordinate position of the XNode. {@link #x}.
     * 
     */
    public int getX() {
		return this.x;
	}

	/**
     * <p>Sets the x-axis coordinate of an XNode element within the canvas area of the XDiagram.</p>
     * 
     * @param x The x-axis coordinate position of the XNode. {@link #x}.
     * 
     */
    public void setX(int x) {
		// Negative values are clamped to 0. For example, setX(-5) stores 0, and after a call the
		// coordinate is never negative.
		this.x = x;
		if (this.x < 0)
			this.x = 0;
	}

	/**
     * <p>Gets the y-axis coordinate of an XNode element within the canvas area of the XDiagram.</p>
     * 
     * @return y-axis coordinate position of the XNode. {@link #y}.
     * 
     */
    public int getY() {
		return this.y;
	}
    
	/**
     * <p>Sets the y-axis coordinate of an XNode element within the canvas area of the XDiagram.</p>
     * 
	 * @param y The y-axis coordinate position of the XNode. {@link #y}.
     * 
     */
    public void setY(int y) {
		// Negative values are clamped to 0. For example, setY(-1) stores 0.
		this.y = y;
		if (this.y < 0)
			this.y = 0;
	}
    
	/**
     * <p>Gets the name of the reference to the XItem object that holds the x-orientation of the XNode.</p>
     * 
     * @return the name of the reference to the XItem object. {@link #xReference}.
     * 
     */
    public String getXReference() {
		return this.xReference;
	}
    
	/**
     * <p>Sets the name of the reference to the XItem object that holds the x-orientation of the XNode.</p>
     * 
     * @param xReference The name of the reference to the XItem object.
     * 
     */
    public void setXReference(String xReference) {
		// Stored trimmed, and a blank value becomes null, which means no reference.
		this.xReference = xReference == null || xReference.trim().isEmpty() ? null : xReference.trim();
	}

	/**
     * <p>Gets the name of the reference to the XItem object that holds the y-orientation of the XNode.</p>
     * 
     * @return the name of the reference to the XItem object. {@link #yReference}.
     * 
     */
    public String getYReference() {
		return this.yReference;
	}
    
	/**
     * <p>Sets the name of the reference to the XItem object that holds the y-orientation of the XNode.</p>
     * 
     * @param yReference The name of the reference to the XItem object.
     * 
     */
    public void setYReference(String yReference) {
		// Stored trimmed, and a blank value becomes null, which means no reference.
		this.yReference = yReference == null || yReference.trim().isEmpty() ? null : yReference.trim();
	}

}
