package com.hp.ov.activator.xmaps.model;

/**
 * An item that shows another diagram, named by diagramName and solution, inside its own bounds at
 * x and y.
 */
public class XEmbeddedDiagram extends XCoordinateItem {

	private static final long serialVersionUID = -1826532647723721134L;

	/**
	 * This counter is shared by every instance in the JVM and is not serialized, so generated ids
	 * restart from 1 in each run.
	 */
	private static long counter = 0L;

	private XDiagram xdiagram;
	private final String diagramName;
	private final String solution;
	private String backgroundColor;
	private String collapsedColor;
	private String frontImage;
	private String image;
	private int x;
	private int y;
	private boolean collapsed;

	/**
	 * Constructs the embedding diagram with the referenced diagram id (mandatory).
	 * However, the referenced diagram id is not used as the embedding diagram id.
	 * If the embedding diagram id is <i>null</i> (or the empty String), then the
	 * diagram id is <i>gen_emb_dg<code>counter</code></i>, where <code>counter</code>
	 * is an auto-incremented number. The referenced diagram is the one
	 * to be displayed within the bounds of this diagram.
	 * @param id The embedding diagram id.
	 * @param diagramName The name of the diagram to be embedded.
	 * @param solutionName The solution in which the diagram to be embedded resides.
	 * @param xdiagram The embedding diagram where this item lives (must never be <i>null</i>).
	 */
	public XEmbeddedDiagram(String id, String diagramName, String solutionName, XDiagram xdiagram) {
		// The id is resolved in a static method because nothing can run before the super call, and
		// XItem keeps the id final.
		super(generateId(id), xdiagram);

		this.xdiagram = xdiagram;
		this.diagramName = (diagramName == null || diagramName.trim().isEmpty() ? null : diagramName.trim());
		this.solution = (solutionName == null || solutionName.trim().isEmpty() ? null : solutionName.trim());
		this.backgroundColor = null;
		this.collapsed = false;
		this.collapsedColor = null;
		this.frontImage = null;
		this.image = null;
		// NULL_VALUE marks a coordinate that has not been set yet.
		this.x = XItem.NULL_VALUE;
		this.y = XItem.NULL_VALUE;
	}

	private static String generateId(String id) {
		String _id = id;

		// A null or blank id gets a generated one, such as gen_emb_dg1 and then gen_emb_dg2. The
		// modulo wraps the counter to 0 after Long.MAX_VALUE - 1 instead of overflowing. A
		// non-blank id is returned untrimmed.
		if (_id == null || _id.trim().isEmpty())
			_id = DEFAULT_EMBEDDED_DIAGRAM_ID + (counter = (counter + 1) % Long.MAX_VALUE);
	
		return _id;
	}

	/**
	 * Returns this class's own field, which the constructor sets to the diagram passed to super and
	 * setXDiagram can change.
	 */
	@Override
	public XDiagram getXDiagram() {
		return this.xdiagram;
	}

	public void setXDiagram(XDiagram xdiagram) {
		this.xdiagram = xdiagram;
	}

	public String getDiagramName() {
		return this.diagramName;
	}

	public String getSolution() {
		return this.solution;
	}

	public String getBackgroundColor() {
		return this.backgroundColor;
	}

	public void setBackgroundColor(String backgroundColor) {
		this.backgroundColor = (backgroundColor == null || backgroundColor.trim().isEmpty() ? null : backgroundColor.trim());
	}

	public String getCollapsedColor() {
		return this.collapsedColor;
	}

	public void setCollapsedColor(String collapsedColor) {
		this.collapsedColor = (collapsedColor == null || collapsedColor.trim().isEmpty() ? null : collapsedColor.trim());
	}

	public String getFrontImage() {
		return this.frontImage;
	}

	public void setFrontImage(String frontImage) {
		this.frontImage = (frontImage == null || frontImage.trim().isEmpty() ? null : frontImage.trim());
	}

	public String getImage() {
		return this.image;
	}

	public void setImage(String image) {
		this.image = (image == null || image.trim().isEmpty() ? null : image.trim());
	}

	@Override
	public int getX() {
		return this.x;
	}

	@Override
	public void setX(int x) {
		this.x = x;
	}

	@Override
	public int getY() {
		return this.y;
	}

	@Override
	public void setY(int y) {
		this.y = y;
	}

	public boolean isCollapsed() {
		return this.collapsed;
	}

	public void setCollapsed(boolean collapsed) {
		this.collapsed = collapsed;
	}
}
