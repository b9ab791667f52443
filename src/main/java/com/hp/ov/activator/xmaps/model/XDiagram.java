/*
 * Holds an in-memory diagram model: nodes, their ports, connections between ports, background
 * texts and images, and groups of nodes. It also holds the type registries, dock operations,
 * operation types, variables and request parameters that go with them. Node, port, text, image and
 * port-based connection creation runs validateId and inserts through addXItem, which keeps each
 * list ordered by identifier. Removal cascades: a port or node drags along its connection and the
 * far port, and a connection drags along both ports. embedXDiagram copies another diagram's items
 * in with prefixed identifiers and shifted coordinates, then groups the copied nodes; validate
 * returns null or every error message found.
 */
package com.hp.ov.activator.xmaps.model;

import com.hp.ov.activator.xmapsNLS.MsgHandler;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class XDiagram extends XItem {

	private static final long serialVersionUID = -1154877849317062956L;

	/**
	 * Border width used until setBorderWidth is called; validate accepts 0 to 5 inclusive, so this
	 * default passes.
	 */
	protected static final int DEFAULT_BORDER_WIDTH = 4;
	/**
	 * Returned by getBorderStyle while no style is set; the field itself stays null, so
	 * hasBorderStyle reports false and validate skips the style check.
	 */
	protected static final String DEFAULT_BORDER_STYLE = "inset";
	/**
	 * Returned by getBorderColor while no colour is set; the field stays null, so hasBorderColor
	 * still reports false.
	 */
	protected static final String DEFAULT_BORDER_COLOR = "#b5affe";
	
	/**
	 * The CSS border-style keywords; validate lowercases an explicitly set style before looking it
	 * up here, so "Inset" is accepted.
	 */
	public static final List<String> BORDER_STYLES = Arrays.asList(
	        "none",
	        "hidden",
	        "dotted",
	        "dashed",
	        "solid",
	        "double",
	        "groove",
	        "ridge",
	        "inset",
	        "outset");
	
	/**
	 * Every string setter in this class stores a trimmed value, or null for null or
	 * whitespace-only input, so these fields never hold an empty string.
	 */
	private String sessionKey;
	private String databaseKey;
	private String datasourceName;
	private String diagramName;
	private String solution;
	private String description;

	private String title;
	private String backgroundColor;
	
	/**
	 * Null means "not set"; the getters for colour and style substitute the defaults above, while
	 * the has* methods reveal whether a value was given.
	 */
	private String borderColor;
	private int borderWidth;
	private String borderWidthReference;
	private String borderStyle;
	
	private String boxBackgroundColor;
	private String boxBackgroundColorTitle;
	private String boxBackgroundColorOdd;
	private String boxBackgroundColorEven;
	private String boxBorderColor;
	
	/**
	 * Drag and select start enabled; both flags take part in hashCode and equals.
	 */
	private boolean drag = true;
	private boolean select = true;
	private boolean hiddenDock = false;
	/**
	 * When true, embedding copies an item even if its identifier is already used, so the create
	 * call throws instead of the item being skipped.
	 */
	private boolean strict = false;

	/**
	 * Node, port, connection, text and image lists are kept sorted ascending by identifier through
	 * addXItem, but lookups by id still scan linearly.
	 */
	private List<XNode> xnodes = new ArrayList<>();
	/**
	 * Type registries are keyed by type name; each create*Type method rejects a name that is
	 * already a key.
	 */
	private Map<String, XNodeType> xnodeTypes;
	
	private List<XPort> xports = new ArrayList<>();
	private Map<String, XPortType> xportTypes;
	
	private List<XConnection> xconns = new ArrayList<>();
	private Map<String, XConnectionType> xconnTypes;

	private List<XBackgroundText> xtexts = new ArrayList<>();
	private List<XBackgroundImage> ximages = new ArrayList<>();
	
	/**
	 * Groups are appended in creation order, not sorted, and are not part of the identifier scan
	 * in hasXItemWithIdentifier.
	 */
	private List<XGroup> xgroups = new ArrayList<>();
	private Map<String, XGroupType> xgroupTypes;
	
	private List<String> scripts;
	private List<XDockOperation> dockOperations;
	private List<XOperationType> operationTypes;
	
	/**
	 * Name-to-value map; addVariable replaces an existing value, and getVariableNames returns
	 * names in HashMap order, not insertion order.
	 */
	private Map<String, String> variables;
	
	private String onSelectEvent;
	private String onUnselectEvent;
	private String onSelectMultipleStartEvent;
	private String onSelectMultipleEndEvent;
	private String onCollapseEvent;
	private String onExpandEvent;
	private String onDragStartEvent;
	private String onDragEndEvent;

	/**
	 * Filled by addRequestParameter; a repeated name replaces the earlier value.
	 */
	private Map<String, String> requestParameters;
	
	/**
	 * Set only through setXLayer; while null, getParameterMapping hands names back unchanged.
	 */
	private XLayer xlayer;
	/**
	 * Descriptors created by createXEmbeddedDiagram; their content is copied in only by
	 * embedXDiagram.
	 */
	private List<XEmbeddedDiagram> embeddedDiagrams;

	/**
	 * Passes null as the parent to XItem and creates every collection up front, so the add, get
	 * and validate methods do not meet a null list; the null assignments below restate Java's
	 * field defaults.
	 */
	public XDiagram(String id) {
		super(id, null);
		
		xnodeTypes = new HashMap<>();
		xportTypes = new HashMap<>();
		xconnTypes = new HashMap<>();
		xgroupTypes = new HashMap<>();
		dockOperations = new ArrayList<>();
	
		// defaults
		
		
		borderColor = null;
		borderWidth = DEFAULT_BORDER_WIDTH;
		borderStyle = null;
		
		datasourceName = null;
		borderWidthReference = null;
		solution = null;
		description = null;
		
		sessionKey = null;
		databaseKey = null;
		
		scripts = new ArrayList<>();
		operationTypes = new ArrayList<>();
		
		variables = new HashMap<>();

		onSelectEvent = null;
        onUnselectEvent = null;
        onCollapseEvent = null;
        onExpandEvent = null;
        onDragEndEvent = null;
        onDragStartEvent = null;
        onSelectMultipleEndEvent = null;
        onSelectMultipleStartEvent = null;

		xlayer = null;
		requestParameters = new HashMap<>();

		embeddedDiagrams = new ArrayList<>();
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		// Example: "  Map " is stored as "Map" and "   " as null; the other string setters apply
		// the same rule.
		this.title = (title == null || title.trim().isEmpty()) ? null : title.trim();
	}

	public String getDiagramName() {
		return diagramName;
	}

	public void setDiagramName(String diagramName) {
		this.diagramName = (diagramName == null || diagramName.trim().isEmpty()) ? null : diagramName.trim();
	}
	
	public String getBackgroundColor() {
		return backgroundColor;
	}

	public void setBackgroundColor(String backgroundColor) {
		this.backgroundColor = (backgroundColor == null || backgroundColor.trim().isEmpty()) ? null : backgroundColor.trim();
	}

	/**
	 * Tells an explicitly set colour from the fallback, which getBorderColor cannot do because it
	 * returns DEFAULT_BORDER_COLOR for null.
	 */
	public boolean hasBorderColor() {
		return borderColor != null && !borderColor.trim().isEmpty();
	}
	
	public String getBorderColor() {
	    return borderColor == null ? DEFAULT_BORDER_COLOR : borderColor;
	}

	public void setBorderColor(String borderColor) {
		this.borderColor = (borderColor == null || borderColor.trim().isEmpty()) ? null : borderColor.trim();
	}

	public int getBorderWidth() {
		return borderWidth;
	}

	/**
	 * No range check here; a width outside 0..5 is reported only later by validate.
	 */
	public void setBorderWidth(int borderWidth) {
		this.borderWidth = borderWidth;
	}

	public String getBorderWidthReference() {
		return borderWidthReference;
	}

	public void setBorderWidthReference(String borderWidthReference) {
		this.borderWidthReference = (borderWidthReference == null || borderWidthReference.trim().isEmpty()) ? null : borderWidthReference.trim();
	}
	
	public boolean hasBorderStyle() {
		return borderStyle != null && !borderStyle.trim().isEmpty();
	}

	public String getBorderStyle() {
		return borderStyle == null ? DEFAULT_BORDER_STYLE : borderStyle;
	}

	public void setBorderStyle(String borderStyle) {
		this.borderStyle = (borderStyle == null || borderStyle.trim().isEmpty()) ? null : borderStyle.trim();
	}

	public String getBoxBackgroundColor() {
		return boxBackgroundColor;
	}

	public void setBoxBackgroundColor(String boxBackgroundColor) {
		this.boxBackgroundColor = (boxBackgroundColor == null || boxBackgroundColor.trim().isEmpty()) ? null : boxBackgroundColor.trim();
	}

	public String getBoxBackgroundColorTitle() {
		return boxBackgroundColorTitle;
	}

	public void setBoxBackgroundColorTitle(String boxBackgroundColorTitle) {
		this.boxBackgroundColorTitle = (boxBackgroundColorTitle == null || boxBackgroundColorTitle.trim().isEmpty()) ? null : boxBackgroundColorTitle.trim();
	}

	public String getBoxBackgroundColorOdd() {
		return boxBackgroundColorOdd;
	}

	public void setBoxBackgroundColorOdd(String boxBackgroundColorOdd) {
		this.boxBackgroundColorOdd = (boxBackgroundColorOdd == null || boxBackgroundColorOdd.trim().isEmpty()) ? null : boxBackgroundColorOdd.trim();
	}

	public String getBoxBackgroundColorEven() {
		return boxBackgroundColorEven;
	}

	public void setBoxBackgroundColorEven(String boxBackgroundColorEven) {
		this.boxBackgroundColorEven = (boxBackgroundColorEven == null || boxBackgroundColorEven.trim().isEmpty()) ? null : boxBackgroundColorEven.trim();
	}

	public String getBoxBorderColor() {
		return boxBorderColor;
	}

	public void setBoxBorderColor(String boxBorderColor) {
		this.boxBorderColor = (boxBorderColor == null || boxBorderColor.trim().isEmpty()) ? null : boxBorderColor.trim();
	}

	public boolean isDrag() {
		return drag;
	}

	public void setDrag(boolean drag) {
		this.drag = drag;
	}

	public boolean isSelect() {
		return select;
	}

	public void setSelect(boolean select) {
		this.select = select;
	}

	public boolean isHiddenDock() {
		return hiddenDock;
	}

	public void setHiddenDock(boolean hiddenDock) {
		this.hiddenDock = hiddenDock;
	}

	public boolean isStrict() {
		return strict;
	}

	public void setStrict(boolean strict) {
		this.strict = strict;
	}

	public String getDatasourceName() {
		return datasourceName;
	}

	public void setDatasourceName(String datasourceName) {
		this.datasourceName = (datasourceName == null || datasourceName.trim().isEmpty()) ? null : datasourceName.trim();
	}

	public String getSolution() {
		return solution;
	}

	public void setSolution(String solution) {
		this.solution = (solution == null || solution.trim().isEmpty()) ? null : solution.trim();
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = (description == null || description.trim().isEmpty()) ? null : description.trim();
	}

	public String getSessionKey() {
		return sessionKey;
	}

	public void setSessionKey(String sessionKey) {
		this.sessionKey = (sessionKey == null || sessionKey.trim().isEmpty()) ? null : sessionKey.trim();
	}

	public String getDatabaseKey() {
		return databaseKey;
	}

	public void setDatabaseKey(String databaseKey) {
		this.databaseKey = (databaseKey == null || databaseKey.trim().isEmpty()) ? null : databaseKey.trim();
	}

	/**
	 * Null or blank scripts are dropped; others are stored trimmed, in call order, and duplicates
	 * are kept.
	 */
	public void addScript(String script) {
		if (script != null && !script.trim().isEmpty()) {
			scripts.add(script.trim());
		}
	}
	
	/**
	 * toArray builds a new array, so changing the returned array does not change the stored
	 * scripts.
	 */
	public String[] getScripts() {
		return scripts.toArray(new String[0]);
	}
	
	/**
	 * No duplicate or null check: the same name can be registered twice, and each XOperationType
	 * reports its own errors when validate runs.
	 */
	public void addOperationType(String name, String description) {
		operationTypes.add(new XOperationType(name, description));
	}
	
	/**
	 * Linear search that stops at the first equal name; an empty list gives false.
	 */
	public boolean isOperationTypeAllowed(String name) {
		boolean valid = false;
		for (XOperationType xoperationType : operationTypes) {
			valid = xoperationType.getName().equals(name);
			if (valid)  {
				break;
			}
		}
		return valid;
	}

	/*
	 * Valid if no type is specified or if it is already registered for the diagram
	 */
	protected boolean isValidOperationType(String type) {
		// Starts true so a null type passes; for a non-null type the result is reset to false and
		// only a name match turns it back on, e.g. "edit" against [view, edit] is true after the
		// second pass.
		boolean valid = true;
		if (type != null) {
			valid = false;
			if (operationTypes != null) {
				for (XOperationType otype : operationTypes) {
					valid = type.equals(otype.getName());
					if (valid)  {
						break;
					}
				}
			}
		}
		return valid;
	}
	
	public XOperationType[] getOperationTypes() {
		return operationTypes.toArray(new XOperationType[0]);
	}

	public void addVariable(String name, String value) {
		variables.put(name, value);
	}

	public boolean containsVariable(String name) {
		return variables.containsKey(name);
	}

	public String getVariable(String name) {
		return variables.get(name);
	}

	/**
	 * Order follows HashMap iteration, not the order of addVariable calls.
	 */
	public String[] getVariableNames() {
		return variables.keySet().toArray(new String[0]);
	}

	public String getOnSelectEvent() {
		return onSelectEvent;
	}

	public void setOnSelectEvent(String onSelectEvent) {
		this.onSelectEvent = (onSelectEvent == null || onSelectEvent.trim().isEmpty()) ? null : onSelectEvent.trim();
	}

	public String getOnUnselectEvent() {
		return onUnselectEvent;
	}

	public void setOnUnselectEvent(String onUnselectEvent) {
		this.onUnselectEvent = (onUnselectEvent == null || onUnselectEvent.trim().isEmpty()) ? null : onUnselectEvent.trim();
	}

	public String getOnSelectMultipleStartEvent() {
		return onSelectMultipleStartEvent;
	}

	public void setOnSelectMultipleStartEvent(String onSelectMultipleStartEvent) {
		this.onSelectMultipleStartEvent = (onSelectMultipleStartEvent == null || onSelectMultipleStartEvent.trim().isEmpty()) ? null : onSelectMultipleStartEvent.trim();
	}

	public String getOnSelectMultipleEndEvent() {
		return onSelectMultipleEndEvent;
	}

	public void setOnSelectMultipleEndEvent(String onSelectMultipleEndEvent) {
		this.onSelectMultipleEndEvent = (onSelectMultipleEndEvent == null || onSelectMultipleEndEvent.trim().isEmpty()) ? null : onSelectMultipleEndEvent.trim();
	}

	public String getOnCollapseEvent() {
		return onCollapseEvent;
	}

	public void setOnCollapseEvent(String onCollapseEvent) {
		this.onCollapseEvent = (onCollapseEvent == null || onCollapseEvent.trim().isEmpty()) ? null : onCollapseEvent.trim();
	}

	public String getOnExpandEvent() {
		return onExpandEvent;
	}

	public void setOnExpandEvent(String onExpandEvent) {
		this.onExpandEvent = (onExpandEvent == null || onExpandEvent.trim().isEmpty()) ? null : onExpandEvent.trim();
	}

	public String getOnDragStartEvent() {
		return onDragStartEvent;
	}

	public void setOnDragStartEvent(String onDragStartEvent) {
		this.onDragStartEvent = (onDragStartEvent == null || onDragStartEvent.trim().isEmpty()) ? null : onDragStartEvent.trim();
	}

	public String getOnDragEndEvent() {
		return onDragEndEvent;
	}

	public void setOnDragEndEvent(String onDragEndEvent) {
		this.onDragEndEvent = (onDragEndEvent == null || onDragEndEvent.trim().isEmpty()) ? null : onDragEndEvent.trim();
	}

	public XNode[] getAllXNodes() {
		return xnodes.toArray(new XNode[0]);
	}

	/**
	 * Linear scan comparing identifiers with equals, returning the first match or null; the other
	 * lookups by id below work the same way.
	 */
	public XNode getXNode(String id) {
		XNode xnode = null;
		for (XNode currentXNode : xnodes) {
			if (currentXNode.getId().equals(id)) {
				xnode = currentXNode;
				break;
			}
		}
		return xnode;
	}

	/**
	 * Direct map lookup by type name; null for an unknown name.
	 */
	public XNodeType getXNodeType(String name) {
		return xnodeTypes.get(name);
	}

	public XNodeType[] getAllXNodeTypes() {
		return xnodeTypes.values().toArray(new XNodeType[0]);
	}
	
	public XPort[] getAllXPorts() {
		return xports.toArray(new XPort[0]);
	}

	public XPort getXPort(String id) {
		XPort xport = null;
		for (XPort currentXPort : xports) {
			if (currentXPort.getId().equals(id)) {
				xport = currentXPort;
				break;
			}
		}
		return xport;
	}
	
	public XPortType getXPortType(String name) {
		return xportTypes.get(name);
	}

	public XPortType[] getAllXPortTypes() {
		return xportTypes.values().toArray(new XPortType[0]);
	}

	public XConnection[] getAllXConnections() {
		return xconns.toArray(new XConnection[0]);
	}

	public XConnection getXConnection(String id) {
		XConnection xconn = null;
		for (XConnection currentXConnection : xconns) {
			if (currentXConnection.getId().equals(id)) {
				xconn = currentXConnection;
				break;
			}
		}
		return xconn;
	}

	public XConnectionType getXConnectionType(String name) {
		return xconnTypes.get(name);
	}

	public XConnectionType[] getAllXConnectionTypes() {
		return xconnTypes.values().toArray(new XConnectionType[0]);
	}
		
	public XBackgroundText[] getAllXBackgroundTexts() {
		return xtexts.toArray(new XBackgroundText[0]);
	}

	public XBackgroundText getXBackgroundText(String id) {
		XBackgroundText xbgText = null;
		for (XBackgroundText currentXText : xtexts) {
			if (currentXText.getId().equals(id)) {
				xbgText = currentXText;
				break;
			}
		}
		return xbgText;
	}
	
	public XBackgroundImage[] getAllXBackgroundImages() {
		return ximages.toArray(new XBackgroundImage[0]);
	}

	public XBackgroundImage getXBackgroundImage(String id) {
		XBackgroundImage xbgImage = null;
		for (XBackgroundImage currentXImage : ximages) {
			if (currentXImage.getId().equals(id)) {
				xbgImage = currentXImage;
				break;
			}
		}
		return xbgImage;
	}
	
	public XGroup[] getAllXGroups() {
		return xgroups.toArray(new XGroup[0]);
	}

	public XGroup getXGroup(String id) {
		XGroup xgroup = null;
		for (XGroup currentXGroup : xgroups) {
			if (currentXGroup.getId().equals(id)) {
				xgroup = currentXGroup;
				break;
			}
		}
		return xgroup;
	}

	public XGroupType getXGroupType(String name) {
		return xgroupTypes.get(name);
	}

	public XGroupType[] getAllXGroupTypes() {
		return xgroupTypes.values().toArray(new XGroupType[0]);
	}

	/**
	 * Finds the first item whose identifier compares greater than or equal to the new one and
	 * inserts before it. Setting index = i also ends the loop, because i<index then fails.
	 * Example: ids [a, c] plus b: a<b at i=0, c>=b at i=1, so index becomes 1 and the list becomes
	 * [a, b, c]. With no larger id, index stays at size and the item is appended.
	 */
	private <T extends XItem> void addXItem(T item, List<T> listOfItems) {
		String id = item.getId();
		int index = listOfItems.size();
		for (int i=0; i<index; i++) {
			if (listOfItems.get(i).getId().compareTo(id) >= 0) {
				index = i;
			}
		}
		listOfItems.add(index, item);
	}

	/**
	 * validateId runs before the node is built, so a rejected identifier leaves the node list
	 * unchanged.
	 */
	public XNode createXNode(String id) throws XModelException {
		String error = validateId(id);
		if (error != null) {
			throw new XModelException(MessageFormat.format(MsgHandler.getString("238", "XNode - {0}"), error));
		}

		XNode node = new XNode(id, this);
		addXItem(node, xnodes);
		return node;
	}

	/**
	 * Type names are neither trimmed nor null-checked; only an exact existing key is rejected, and
	 * type names are separate from item identifiers.
	 */
	public XNodeType createXNodeType(String name) throws XModelException {
		if (xnodeTypes.containsKey(name)) {
			throw new XModelException(MessageFormat.format(MsgHandler.getString("239", "There is another node type with the name {0}"), name));
		}
		XNodeType xnt = new XNodeType(name);
		xnodeTypes.put(name, xnt);
		return xnt;
	}

	/**
	 * Registers the port twice, with its node through addXPort and in the diagram list; the
	 * private removeXPort undoes both. xnode is dereferenced, so it must be non-null.
	 */
	public XPort createXPort(String id, XNode xnode) throws XModelException {
		String error = validateId(id);
		if (error != null) {
			throw new XModelException(MessageFormat.format(MsgHandler.getString("240", "XPort - {0}"), error));
		}

		XPort xport = new XPort(id, this, xnode);
		xnode.addXPort(xport);
		addXItem(xport, xports);
		return xport;
	}
	
	public XPortType createXPortType(String name) throws XModelException {
		if (xportTypes.containsKey(name)) {
			throw new XModelException(MessageFormat.format(MsgHandler.getString("241", "There is another port type with the name {0}"), name));
		}
		XPortType xpt = new XPortType(name);
		xportTypes.put(name, xpt);
		return xpt;
	}

	/*
	 * This is a deferred creation, meaning that origin and destination XPorts may not exists.
	 */
	public XConnection createXConnection(String id, String originId,
			String destinationId) throws XModelException {
		// Hands the endpoint identifiers straight to XConnection without looking up ports or
		// calling validateId, so the connection can exist before its ports do.
		XConnection xconn = new XConnection(id, this, originId, destinationId);
		addXItem(xconn, xconns);
		return xconn;
	}

	/**
	 * Both ports get this connection through setXConnection; removeXPort and removeXNode follow
	 * that link to find the connection and the far port. Both ports must be non-null.
	 */
	public XConnection createXConnection(String id, XPort origin, XPort destination) throws XModelException {
		String error = validateId(id);
		if (error != null) {
			throw new XModelException(MessageFormat.format(MsgHandler.getString("242", "XConnection - {0}"), error));
		}
		XConnection xconn = new XConnection(id, this, origin, destination);
		origin.setXConnection(xconn);
		destination.setXConnection(xconn);
		addXItem(xconn, xconns);
		return xconn;
	}

	/* 
	 * Connects two XNodes through automatically created hidden XPorts
	 */
	public XConnection createXConnection(String id, XNode origin, XNode destination) throws XModelException {
		String error = validateId(id);
		if (error != null) {
			throw new XModelException(MessageFormat.format(MsgHandler.getString("242", "XConnection - {0}"), error));
		}
		if (origin != null && destination != null) {
			// Each node gets a new hidden port named from its current port count, e.g. n1 with 2
			// ports gets n1__atport2, and createXPort then raises the count. If the destination
			// name is taken, createXPort throws after the origin port was already added.
			XPort originXPort = createXPort(generatePortId(origin), origin);
			originXPort.setHidden(true);
			XPort destinationXPort = createXPort(generatePortId(destination), destination);
			destinationXPort.setHidden(true);
			return createXConnection(id, originXPort, destinationXPort);
		} else {
			// Reached when either node is null; the identifier has already passed validateId.
			throw new XModelException(MessageFormat.format(MsgHandler.getString("230", "XConnection {0} - origin and destination XPorts are required"), id));
		}
	}

	public XConnectionType createXConnectionType(String name) throws XModelException {
		if (xconnTypes.containsKey(name)) {
			throw new XModelException(MessageFormat.format(MsgHandler.getString("243", "There is another connection type with the name {0}"), name));
		}
		XConnectionType xct = new XConnectionType(name);
		xconnTypes.put(name, xct);
		return xct;
	}

	public XBackgroundText createXBackgroundText(String id, String text) throws XModelException {
		String error = validateId(id);
		if (error != null) {
			throw new XModelException(MessageFormat.format(MsgHandler.getString("244", "XBackgroundText - {0}"), error));
		}
		XBackgroundText etext = new XBackgroundText(id, this, text);
		addXItem(etext, xtexts);
		return etext;
	}

	public XBackgroundImage createXBackgroundImage(String id, String image) throws XModelException {
		String error = validateId(id);
		if (error != null) {
			throw new XModelException(MessageFormat.format(MsgHandler.getString("245", "XBackgroundImage - {0}"), error));
		}
		XBackgroundImage eimage = new XBackgroundImage(id, this, image);
		addXItem(eimage, ximages);
		return eimage;
	}

	public XGroup createXGroup(String id, String title) throws XModelException {
		String error = validateId(id);
		if (error != null) {
			throw new XModelException(MessageFormat.format(MsgHandler.getString("246", "XGroup - {0}"), error));
		}
		XGroup group = new XGroup(id, this, title);
		// Appended rather than sorted, so getAllXGroups returns groups in creation order.
		xgroups.add(group);
		return group;
	}

	public XGroupType createXGroupType(String name) throws XModelException {
		if (xgroupTypes.containsKey(name)) {
			throw new XModelException(MessageFormat.format(MsgHandler.getString("247", "There is another group type with the name {0}"), name));
		}
		XGroupType xgt = new XGroupType(name);
		xgroupTypes.put(name, xgt);
		return xgt;
	}
	
	/*
	 * By removing an XPort, its underlying XConnection is removed as well
	 */
	public void removeXPort(String portId) throws XModelException {
		XPort originXPort = getXPort(portId);
		XPort destinationXPort = null;
		if (originXPort == null) {
			throw new XModelException(MessageFormat.format(MsgHandler.getString("248", "XPort {0} - not found"), portId));
		} else {
			XConnection xconn = originXPort.getXConnection();
			if (xconn != null) {
				// The far port is whichever connection end is not this port, e.g. removing p2 from
				// p1->p2 also removes p1. The connection is dropped before either port.
				destinationXPort = xconn.getDestination() == originXPort ? xconn.getOrigin() : xconn.getDestination();
				removeXConnection(xconn);
			}
		}
		// Always true at this point, since a missing port threw above.
		if (originXPort != null) {
			removeXPort(originXPort);
		}
		if (destinationXPort != null) {
			removeXPort(destinationXPort);
		}
	}

	/*
	 * By removing an XConnection, its underlying XPorts are removed as well
	 */
	public void removeXConnection(String xconnId) throws XModelException {
		XConnection xconn = getXConnection(xconnId);
		if (xconn != null) {
			// Both ends are read before the connection is removed; each non-null end is then taken
			// out of the diagram and off its node.
			XPort destinationXPort = xconn.getDestination();
			XPort originXPort = xconn.getOrigin();
			removeXConnection(xconn);
			if (destinationXPort != null) {
				removeXPort(destinationXPort);
			}
			if (originXPort != null) {
				removeXPort(originXPort);
			}
		} else {
			throw new XModelException(MessageFormat.format(MsgHandler.getString("249", "XConnection {0} - not found"), xconnId));
		}
	}
	
	/*
	 * By removing an XNode, all its underlying XPorts and both possible ends of each XPort's XConnection is removed too
	 */
	public void removeXNode(String xnodeId) throws XModelException {
		XNode xnode = getXNode(xnodeId);
		if (xnode == null) {
			throw new XModelException(MessageFormat.format(MsgHandler.getString("250", "XNode {0} - not found"), xnodeId));
		} else {
			// The ports come as an array, so later removals from the node do not change its length
			// while the loop runs.
			XPort[] xportOfNode = xnode.getXports();
			if (xportOfNode != null) {
				for (int i=0; i<xportOfNode.length; i++) {
					XPort originXPort = xportOfNode[i];
					XConnection xconn = originXPort.getXConnection();
					XPort destinationXPort = null;
					if (xconn != null) {
						// The far port may belong to another node, which loses it too: with n1.p1
						// connected to n2.p5, removing n1 removes the connection, p1 and p5.
						destinationXPort = xconn.getDestination() == originXPort ? xconn.getOrigin() : xconn.getDestination();
						removeXConnection(xconn);
					}
					removeXPort(originXPort);
					if (destinationXPort != null) {
						removeXPort(destinationXPort);
					}
				}
			}
			// The node goes last, after all of its ports, and is also taken out of every group.
			removeXNode(xnode);
		}
	}
	
	public void removeXGroup(String xgroupId) throws XModelException {
		XGroup xgroup = getXGroup(xgroupId);
		if (xgroup == null) {
			throw new XModelException(MessageFormat.format(MsgHandler.getString("251", "XGroup {0} - not found"), xgroupId));
		} else {
			removeXGroup(xgroup);
		}
	}
	
	/**
	 * Updates both the diagram list and the owning node, so getXNode on the port must return a
	 * node.
	 */
	private void removeXPort(XPort xport) {
		xports.remove(xport);
		XNode node = xport.getXNode();
		node.removeXPort(xport);
	}

	private void removeXConnection(XConnection connection) {
		xconns.remove(connection);
	}

	/**
	 * Each group is asked to drop the node as well.
	 */
	private void removeXNode(XNode node) {
		xnodes.remove(node);
		for (XGroup group : xgroups) {
			group.removeXNode(node);
		}
	}

	private void removeXGroup(XGroup group) {
		xgroups.remove(group);
	}

	public void removeXBackgroundImage(String xbgImageId) throws XModelException {
		XBackgroundImage xbgImage = getXBackgroundImage(xbgImageId);
		if (xbgImage == null) {
			throw new XModelException(MessageFormat.format(MsgHandler.getString("252", "XBackgroundImage {0} - not found"), xbgImageId));
		} else {
			removeXBackgroundImage(xbgImage);
		}
	}

	private void removeXBackgroundImage(XBackgroundImage eimage) {
		ximages.remove(eimage);
	}
	
	public void removeXBackgroundText(String xbgTextId) throws XModelException {
		XBackgroundText xbgText = getXBackgroundText(xbgTextId);
		if (xbgText == null) {
			throw new XModelException(MessageFormat.format(MsgHandler.getString("253", "XBackgroundText {0} - not found"), xbgTextId));
		} else {
			removeXBackgroundText(xbgText);
		}
	}

	private void removeXBackgroundText(XBackgroundText etext) {
		xtexts.remove(etext);
	}
	
	/**
	 * Appended in call order with this diagram as owner; hasDockOperations becomes true after the
	 * first call.
	 */
	public void addDockOperation(String image, String action, String alt, boolean toggle, boolean toggled, String type, XCondition condition) {
		dockOperations.add(new XDockOperation(image, action, alt, toggle, toggled, type, condition, this));
	}
	
	public XDockOperation[] getDockOperations() {
		return dockOperations.toArray(new XDockOperation[0]);
	}

	public boolean hasDockOperations() {
		return !dockOperations.isEmpty();
	}
	
	protected void setXLayer(XLayer xlayer) {
		this.xlayer = xlayer;
	}
	
	/**
	 * Falls back to the name itself when there is no layer or the layer has no mapping, e.g. "id"
	 * with no layer gives "id".
	 */
	public String getParameterMapping(String name) {
		String mapping = xlayer != null ? xlayer.getParameterMapping(name) : null;
		return mapping == null ? name : mapping;
	}
	
	
	public void addRequestParameter(String name, String value) throws XModelException {
		requestParameters.put(name, value);
	}
	
	public String[] getRequestParameterNames() throws XModelException {
		return requestParameters.keySet().toArray(new String[0]);
	}
	
	public String getRequestParameter(String name) throws XModelException {
		return requestParameters.get(name);
	}

	/**
	 * Builds a fresh HashMap from the stored names and values, so changing the result does not
	 * change this diagram's parameters.
	 */
	public Map<String, String> getRequestParameters() throws XModelException {
		Map<String, String> parameters = new HashMap<>(requestParameters.size());
		String[] parameterNames = getRequestParameterNames();
		if (parameterNames != null) {
			for (String parameterName : parameterNames) {
				parameters.put(parameterName, getRequestParameter(parameterName));
			}
		}
		return parameters;
	}

	/**
	 * Scans nodes, ports, connections, texts and images from getAllXItems; groups and embedded
	 * diagrams are not in that list, and the diagram's own id is checked in validateId.
	 */
	public boolean hasXItemWithIdentifier(String itemId) {
		boolean exists = false;
		List<XItem> xitems = getAllXItems();
		if (xitems != null) {
			for (XItem xitem : xitems) {
				if (xitem.getId().equals(itemId)) {
					exists = true;
					break;
				}
			}
		}
		return exists;
	}

	/**
	 * Returns null when the identifier may be used, otherwise a localized message that the create
	 * methods wrap in an XModelException. Trimming only decides blankness, so " a" and "a" are
	 * different identifiers.
	 */
	private String validateId(String itemId) {
		String error = null;
		if (itemId == null || itemId.trim().isEmpty()) {
			error = MsgHandler.getString("254", "XItem identifier cannot be null or empty");
		} else {
			if (itemId.equals(getId()) 				// my map identifier
					|| hasXItemWithIdentifier(itemId)) { 	// or someone else
				error = MessageFormat.format(MsgHandler.getString("255", "Identifier {0} is already in use"), itemId);
			}
		}
		return error;
	}

	@Override
	public String[] validate() {
		List<String> errors = new ArrayList<>();
		List<XItem> xitems = getAllXItems();
		
		String[] errArray = super.validate();
		if (errArray != null) {
			errors.addAll(Arrays.asList(errArray));
		}
		
		// Accepts 0 through 5 inclusive; a width of 6 or -1 adds a message quoting that width.
		if (borderWidth < 0 || borderWidth > 5) {
		    errors.add(MessageFormat.format(MsgHandler.getString("256", "XDiagram - invalid width {0} - allowed is [0..5]"), borderWidth));
		}
		
		// Only an explicitly set style is checked, in lower case; the default returned by
		// getBorderStyle is never validated.
		if (borderStyle != null && !BORDER_STYLES.contains(borderStyle.toLowerCase())) {
            errors.add(MessageFormat.format(MsgHandler.getString("257", "XDiagram - invaid border style - valid values are {0}"), BORDER_STYLES.toString()));
		}
		
		// items
		for (XItem xitem : xitems) {
			errArray = xitem.validate();
			if (errArray != null) {
				errors.addAll(Arrays.asList(errArray));
			}
		}

		// groups
		for (XGroup xgroup : xgroups) {
			errArray = xgroup.validate();
			if (errArray != null) {
				errors.addAll(Arrays.asList(errArray));
			}
		}
		
		// operation types
		if (operationTypes != null) {
			for (XOperationType xoperationType : operationTypes) {
				errArray = xoperationType.validate();
				if (errArray != null) {
					errors.addAll(Arrays.asList(errArray));
				}
			}
		}

		// dock operations
		if (dockOperations != null) {
			for (XDockOperation xdockOperation : dockOperations) {
				errArray = xdockOperation.validate();
				if (errArray != null) {
					errors.addAll(Arrays.asList(errArray));
				}
			}
		}
		
		return errors.isEmpty() ? null : errors.toArray(new String[0]);
	}
	
	public boolean isLayer() {
	    return false;
	}
	
	/**
	 * Builds a new list on each call in the order nodes, ports, connections, texts, images; the
	 * initial capacity counts only the first three lists.
	 */
	private List<XItem> getAllXItems() {
		List<XItem> xitems = new ArrayList<>(xnodes.size() + xports.size() + xconns.size());
		xitems.addAll(xnodes);
		xitems.addAll(xports);
		xitems.addAll(xconns);
		xitems.addAll(xtexts);
		xitems.addAll(ximages);
		return xitems;
	}

	private String generatePortId(XNode node) {
		// Example: node "a" with no ports gives "a__atport0", and after that port is added the
		// next is "a__atport1".
		return node.getId() + "__atport" + node.getXPortsSize();
	}

	@Override
	public int hashCode() {
		final int prime = 31;
		int result = super.hashCode();
		result = prime * result + ((backgroundColor == null) ? 0 : backgroundColor.hashCode());
		result = prime * result + (drag ? 1231 : 1237);
		result = prime * result + (select ? 1231 : 1237);
		result = prime * result + ((title == null) ? 0 : title.hashCode());
		result = prime * result + ((xconns == null) ? 0 : xconns.hashCode());
		result = prime * result + ((ximages == null) ? 0 : ximages.hashCode());
		result = prime * result + ((xnodes == null) ? 0 : xnodes.hashCode());
		result = prime * result + ((xports == null) ? 0 : xports.hashCode());
		result = prime * result + ((xtexts == null) ? 0 : xtexts.hashCode());
		return result;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj) {
			return true;
		}
		if (!super.equals(obj)) {
			return false;
		}
		if (getClass() != obj.getClass()) {
			return false;
		}
		XDiagram other = (XDiagram) obj;
		if (backgroundColor == null) {
			if (other.backgroundColor != null) {
				return false;
			}
		} else if (!backgroundColor.equals(other.backgroundColor)) {
			return false;
		}
		if (drag != other.drag) {
			return false;
		}
		if (select != other.select) {
			return false;
		}
		if (title == null) {
			if (other.title != null) {
				return false;
			}
		} else if (!title.equals(other.title)) {
			return false;
		}
		if (xconns == null) {
			if (other.xconns != null) {
				return false;
			}
		} else if (!xconns.equals(other.xconns)) {
			return false;
		}
		if (ximages == null) {
			if (other.ximages != null) {
				return false;
			}
		} else if (!ximages.equals(other.ximages)) {
			return false;
		}
		if (xgroups == null) {
			if (other.xgroups != null) {
				return false;
			}
		} else if (!xgroups.equals(other.xgroups)) {
			return false;
		}
		if (xnodes == null) {
			if (other.xnodes != null) {
				return false;
			}
		} else if (!xnodes.equals(other.xnodes)) {
			return false;
		}
		if (xports == null) {
			if (other.xports != null) {
				return false;
			}
		} else if (!xports.equals(other.xports)) {
			return false;
		}
		if (xtexts == null) {
			if (other.xtexts != null) {
				return false;
			}
		} else if (!xtexts.equals(other.xtexts)) {
			return false;
		}
		return true;
	}
	
	/**
	 * Only records a descriptor; nothing is copied until embedXDiagram is called with the diagram
	 * to embed, and the identifier is not passed through validateId.
	 */
	public XEmbeddedDiagram createXEmbeddedDiagram(String id, String diagramName, String solutionName) {
		XEmbeddedDiagram xembeddedDiagram = new XEmbeddedDiagram(id, diagramName, solutionName, this);
		embeddedDiagrams.add(xembeddedDiagram);
		return xembeddedDiagram;
	}
	
	public boolean hasEmbeddedDiagrams() {
		return embeddedDiagrams != null && !embeddedDiagrams.isEmpty();
	}
	
	public XEmbeddedDiagram[] getEmbeddedDiagrams() {
		// Returns null rather than an empty array when no embedded diagram was created.
		return embeddedDiagrams != null && !embeddedDiagrams.isEmpty() ? embeddedDiagrams.toArray(new XEmbeddedDiagram[0]) : null;
	}

	public void embedXDiagram(XEmbeddedDiagram xembeddedDiagram, XDiagram emap) throws XModelException {
		// A null or blank descriptor id is rejected; otherwise the trimmed id is used below for
		// both the prefix and the group name.
		String xitemId = xembeddedDiagram.getId() != null && !xembeddedDiagram.getId().trim().isEmpty() ? xembeddedDiagram.getId().trim() : null;
		if (xitemId == null) {
			throw new XModelException(MsgHandler.getString("258", "Embedded diagram identifier cannot be null or empty"));
		}

		// An id starting with DEFAULT_EMBEDDED_DIAGRAM_ID gives no prefix, so copied items keep
		// their source identifiers; any other id, say e1, yields e1.n1, e1.p1 and so on.
		String embeddedId = xitemId.startsWith(DEFAULT_EMBEDDED_DIAGRAM_ID) ? null : xitemId;

		// With no diagram to embed, the call returns without changes.
		if (emap != null) {
			XNode[] embeddedNodes = embedXNodes(embeddedId, xembeddedDiagram.getName(), xembeddedDiagram.getX(), xembeddedDiagram.getY(), emap.getAllXNodes());
			// Connections, images and texts are copied only when at least one node was copied.
			// Nodes and their ports go first because embedXConnection finds the copied ports by
			// identifier.
			if (embeddedNodes != null) {
				// The group id is the trimmed id plus ".embed" even when items are unprefixed,
				// titled with the embedded diagram's title; createXGroup throws if the diagram or
				// an item already uses that id.
				XGroup embeddedNodesGroup = createXGroup(xitemId + "." + "embed", emap.getTitle());
				for (XNode xnode : embeddedNodes) {
					embeddedNodesGroup.addXNode(xnode);
					// The group's colours and images are taken from the descriptor, not from the
					// embedded diagram.
					embeddedNodesGroup.setBackgroundColor(xembeddedDiagram.getBackgroundColor());
					embeddedNodesGroup.setCollapsedColor(xembeddedDiagram.getCollapsedColor());
					embeddedNodesGroup.setFrontImage(xembeddedDiagram.getFrontImage());
					embeddedNodesGroup.setImage(xembeddedDiagram.getImage());
				}

				embedXConnections(embeddedId, xembeddedDiagram.getName(), emap.getAllXConnections());
				embedXBackgroundImages(embeddedId, xembeddedDiagram.getName(), xembeddedDiagram.getX(), xembeddedDiagram.getY(), emap.getAllXBackgroundImages());
				embedXBackgroundTexts(embeddedId, xembeddedDiagram.getName(), xembeddedDiagram.getX(), xembeddedDiagram.getY(), emap.getAllXBackgroundTexts());
			}
		}
	}

	/*
	 * Copies the given XNodes into this diagram, returns the created ones
	 */
	private XNode[] embedXNodes(String embedFrom, String embedDescription, int xoffset, int yoffset, XNode[] xnodes) throws XModelException {
		// Returns only the nodes actually created, or null when none were: null input, empty input
		// or every node skipped.
		List<XNode> newXNodes = null;
		if (xnodes != null) {
			newXNodes = new ArrayList<>(xnodes.length);
			for (XNode xnode : xnodes) {
				XNode newXNode = embedXNode(embedFrom, embedDescription, xoffset, yoffset, xnode);
				if (newXNode != null) {
					newXNodes.add(newXNode);
				}
			}
		}
		return newXNodes != null && !newXNodes.isEmpty() ? newXNodes.toArray(new XNode[0]) : null; 
	}

	private XNode embedXNode(String embedFrom, String embedDescription, int xoffset, int yoffset, XNode xnode) throws XModelException {
		XNode newXNode = null;
		if (xnode != null) {
			// Non-blank embedFrom gives embedFrom, a dot and the source id, e.g. e1 and n1 give
			// e1.n1; otherwise the source id is reused.
			String newXNodeId = (embedFrom != null && !embedFrom.trim().isEmpty()) ? (embedFrom + "." + xnode.getId()) : xnode.getId();
			// In non-strict mode an id already in use skips this node and therefore all of its
			// ports; in strict mode createXNode runs anyway and throws on the duplicate.
			if (isStrict() || !hasXItemWithIdentifier(newXNodeId)) {
				newXNode = createXNode(newXNodeId);
				
				newXNode.setBackgroundColor(xnode.getBackgroundColor());
				newXNode.setBorderColor(xnode.getBorderColor());
				// Integer.MIN_VALUE marks an unset number in the source; only set values are
				// copied, each paired with its text form through the matching Reference setter.
				if (xnode.getBorderWidth() != Integer.MIN_VALUE) { 
					newXNode.setBorderWidth(xnode.getBorderWidth()); 
					newXNode.setBorderWidthReference(newXNode.getBorderWidth() + ""); 
				}
				// Boolean flags are always copied, with their text form such as "true" stored as
				// the reference.
				newXNode.setCenterPorts(xnode.isCenterPorts());
				newXNode.setCenterPortsReference(newXNode.isCenterPorts() + "");
				newXNode.setDrag(xnode.isDrag());
				newXNode.setDragReference(newXNode.isDrag() + "");
				if (xnode.getHeight() != Integer.MIN_VALUE) { 
					newXNode.setHeight(xnode.getHeight()); 
					newXNode.setHeightReference(newXNode.getHeight() + ""); 
				}
				newXNode.setImage(xnode.getImage());
				newXNode.setLevel(xnode.getLevel());
				newXNode.setOnSelectEvent(xnode.getOnSelectEvent());
				newXNode.setOnUnselectEvent(xnode.getOnUnselectEvent());
				newXNode.setSelect(xnode.isSelect());
				newXNode.setSelectReference(newXNode.isSelect() + "");
				newXNode.setText(xnode.getText());
				newXNode.setTextColor(xnode.getTextColor());
				newXNode.setTooltip(xnode.getTooltip());
				if (xnode.getWidth() != Integer.MIN_VALUE) { 
					newXNode.setWidth(xnode.getWidth()); 
					newXNode.setWidthReference(newXNode.getWidth() + ""); 
				}
				
				// Coordinates are shifted by the offset when one is given
				
				if (xnode.getX() != Integer.MIN_VALUE) {
					newXNode.setX(xnode.getX()); 
					newXNode.setXReference(newXNode.getX() + ""); 
				} 
				// The offset then shifts the copied x: source x 10 with offset 100 gives 110, no
				// source x gives 100, and an unset offset (MIN_VALUE) leaves 10.
				if (xoffset != Integer.MIN_VALUE) {
					newXNode.setX(newXNode.getX() == Integer.MIN_VALUE ? xoffset : xoffset + newXNode.getX()); 
					newXNode.setXReference(newXNode.getX() + ""); 
				}
				
				if (xnode.getY() != Integer.MIN_VALUE) {
					newXNode.setY(xnode.getY()); 
					newXNode.setYReference(newXNode.getY() + ""); 
				} 
				// Same rule for y: copied value plus offset, the offset alone when the source has
				// no y, unchanged when the offset is unset.
				if (yoffset != Integer.MIN_VALUE) {
					newXNode.setY(newXNode.getY() == Integer.MIN_VALUE ? yoffset : yoffset + newXNode.getY()); 
					newXNode.setYReference(newXNode.getY() + ""); 
				}

				// Attributes and operations
				
				embedAttributes(newXNode, xnode.getAttributes());
				// Operations keep name, action, type and condition; ports are then copied under
				// the new node, which is why a skipped node also skips its ports.
				embedOperations(newXNode, xnode.getOperations());

				// Ports
				
				embedXPorts(embedFrom, embedDescription, newXNode, xnode.getXports());
			}
		}
		return newXNode;
	}

	private void embedXPorts(String embedFrom, String embedDescription, XNode newXNode, XPort[] xports) throws XModelException {
		if (xports != null) {
			for (XPort xport : xports) {
				embedXPort(embedFrom, embedDescription, newXNode, xport);
			}
		}
	}
	
	private void embedXPort(String embedFrom, String embedDescription, XNode newXNode, XPort xport) throws XModelException {
		if (xport != null) {
			// Ports follow the same prefix rule and the same strict-or-skip rule as nodes; a
			// skipped port is not attached to the new node.
			String newXPortId = (embedFrom != null && !embedFrom.trim().isEmpty()) ? (embedFrom + "." + xport.getId()) : xport.getId();
			if (isStrict() || !hasXItemWithIdentifier(newXPortId)) {
				// The copy is attached to newXNode, not to the source port's node.
				XPort newXPort = createXPort(newXPortId, newXNode);

				newXPort.setBackgroundColor(xport.getBackgroundColor());
				newXPort.setBorderColor(xport.getBorderColor());
				newXPort.setHidden(xport.isHidden());
				newXPort.setHiddenReference(newXPort.isHidden() + "");
				newXPort.setOnSelectEvent(xport.getOnSelectEvent());
				newXPort.setOnUnselectEvent(xport.getOnUnselectEvent());
				newXPort.setText(xport.getText());
				newXPort.setTextColor(xport.getTextColor());
				newXPort.setTooltip(xport.getTooltip());
				newXPort.setSelect(xport.isSelect());
				newXPort.setSelectReference(newXPort.isSelect() + "");

				embedAttributes(newXPort, xport.getAttributes());
				embedOperations(newXPort, xport.getOperations());
			}
		}
	}

	private void embedXConnections(String embedFrom, String embedDescription, XConnection[] xconnections) throws XModelException {
		if (xconnections != null) {
			for (XConnection xconnection : xconnections) {
				embedXConnection(embedFrom, embedDescription, xconnection);
			}
		}
	}
	
	private void embedXConnection(String embedFrom, String embedDescription, XConnection xconnection) throws XModelException {
		if (xconnection != null) {
			String newXConnectionId = (embedFrom != null && !embedFrom.trim().isEmpty()) ? (embedFrom + "." + xconnection.getId()) : xconnection.getId();
			if (isStrict() || !hasXItemWithIdentifier(newXConnectionId)) {
				// The endpoint ids are rebuilt with the same prefix, so they name the copies made
				// by embedXPort; a port that was not copied makes getXPort return null.
				String newXPortId = (embedFrom != null && !embedFrom.trim().isEmpty()) ? (embedFrom + "." + xconnection.getOrigin().getId()) : xconnection.getOrigin().getId();
				String newXPortDestinationId = (embedFrom != null && !embedFrom.trim().isEmpty()) ? (embedFrom + "." + xconnection.getDestination().getId()) : xconnection.getDestination().getId();
				XPort xport = getXPort(newXPortId);
				XPort xportDestination = getXPort(newXPortDestinationId);
				// Outside strict mode a connection is skipped unless both copied ends exist; in
				// strict mode the lookup results are passed on as found.
				if (isStrict() || (xport != null && xportDestination != null)) {
					// Uses the port-based creator, so both copied ports point back to the new
					// connection and later removals cascade through it.
					XConnection newXConnection = createXConnection(newXConnectionId, xport, xportDestination);
	
					newXConnection.setColor(xconnection.getColor());
					// Dash and width are copied only when set (not Integer.MIN_VALUE), each with
					// its text reference.
					if (xconnection.getDash() != Integer.MIN_VALUE) { 
						newXConnection.setDash(xconnection.getDash()); 
						newXConnection.setDashReference(newXConnection.getDash() + ""); 
					}
					newXConnection.setDestinationArrow(xconnection.isDestinationArrow());
					newXConnection.setDestinationArrowReference(newXConnection.isDestinationArrow() + "");
					newXConnection.setImage(xconnection.getImage());
					newXConnection.setOnSelectEvent(xconnection.getOnSelectEvent());
					newXConnection.setOnUnselectEvent(xconnection.getOnUnselectEvent());
					newXConnection.setOriginArrow(xconnection.isOriginArrow());
					newXConnection.setOriginArrowReference(newXConnection.isOriginArrow() + "");
					newXConnection.setSelect(xconnection.isSelect());
					newXConnection.setSelectReference(newXConnection.isSelect() + "");
					newXConnection.setText(xconnection.getText());
					newXConnection.setTooltip(xconnection.getTooltip());
					if (xconnection.getWidth() != Integer.MIN_VALUE) { 
						newXConnection.setWidth(xconnection.getWidth()); 
						newXConnection.setWidthReference(newXConnection.getWidth() + ""); 
					}

					embedAttributes(newXConnection, xconnection.getAttributes());
					embedOperations(newXConnection, xconnection.getOperations());
				}
			}
		}
	}

	/**
	 * Unlike embedXNodes, skipped images are added as null entries, so the array may contain
	 * nulls; the result is null only for null or empty input.
	 */
	private XBackgroundImage[] embedXBackgroundImages(String embedFrom, String embedDescription, int xoffset, int yoffset, XBackgroundImage[] xbackgroundImages) throws XModelException {
		List<XBackgroundImage> newXBackgroundImages = null;
		if (xbackgroundImages != null) {
			newXBackgroundImages = new ArrayList<>(xbackgroundImages.length);
			for (XBackgroundImage xbackgroundImage : xbackgroundImages) {
				XBackgroundImage newXBackgroundImage = embedXBackgroundImage(embedFrom, embedDescription, xoffset, yoffset, xbackgroundImage);
				newXBackgroundImages.add(newXBackgroundImage);
			}
		}
		return newXBackgroundImages != null && !newXBackgroundImages.isEmpty() ? newXBackgroundImages.toArray(new XBackgroundImage[0]) : null; 
	}

	private XBackgroundImage embedXBackgroundImage(String embedFrom, String embedDescription, int xoffset, int yoffset, XBackgroundImage xbackgroundImage) throws XModelException {
		XBackgroundImage newXBackgroundImage = null;
		if (xbackgroundImage != null) {
			String newXBackgroundImageId = (embedFrom != null && !embedFrom.trim().isEmpty()) ? (embedFrom + "." + xbackgroundImage.getId()) : xbackgroundImage.getId();
			// Same prefix and strict-or-skip rule as nodes; the image content is handed to
			// createXBackgroundImage.
			if (isStrict() || !hasXItemWithIdentifier(newXBackgroundImageId)) {
				newXBackgroundImage = createXBackgroundImage(newXBackgroundImageId, xbackgroundImage.getImage());
	
				// Coordinates follow the node rule: copied value plus offset, the offset alone
				// when the source is unset, unchanged when the offset is unset.
				if (xbackgroundImage.getX() != Integer.MIN_VALUE) { 
					newXBackgroundImage.setX(xbackgroundImage.getX()); 
					newXBackgroundImage.setXReference(newXBackgroundImage.getX() + ""); 
				}
				if (xoffset != Integer.MIN_VALUE) {
					newXBackgroundImage.setX(newXBackgroundImage.getX() == Integer.MIN_VALUE ? xoffset : xoffset + newXBackgroundImage.getX()); 
					newXBackgroundImage.setXReference(newXBackgroundImage.getX() + ""); 
				}

				if (xbackgroundImage.getY() != Integer.MIN_VALUE) { 
					newXBackgroundImage.setY(xbackgroundImage.getY()); 
					newXBackgroundImage.setYReference(newXBackgroundImage.getY() + ""); 
				}
				if (yoffset != Integer.MIN_VALUE) {
					newXBackgroundImage.setY(newXBackgroundImage.getY() == Integer.MIN_VALUE ? yoffset : yoffset + newXBackgroundImage.getY()); 
					newXBackgroundImage.setYReference(newXBackgroundImage.getY() + ""); 
				}
			}
		}
		return newXBackgroundImage;
	}

	/**
	 * As with images, skipped texts are returned as null entries; the caller ignores the returned
	 * array.
	 */
	private XBackgroundText[] embedXBackgroundTexts(String embedFrom, String embedDescription, int xoffset, int yoffset, XBackgroundText[] xbackgroundTexts) throws XModelException {
		List<XBackgroundText> newXBackgroundTexts = null;
		if (xbackgroundTexts != null) {
			newXBackgroundTexts = new ArrayList<>(xbackgroundTexts.length);
			for (XBackgroundText xbackgroundText : xbackgroundTexts) {
				XBackgroundText newXBackgroundText = embedXBackgroundText(embedFrom, embedDescription, xoffset, yoffset, xbackgroundText);
				newXBackgroundTexts.add(newXBackgroundText);
			}
		} 
		return newXBackgroundTexts != null && !newXBackgroundTexts.isEmpty() ? newXBackgroundTexts.toArray(new XBackgroundText[0]) : null;
	}
	
	private XBackgroundText embedXBackgroundText(String embedFrom, String embedDescription, int xoffset, int yoffset, XBackgroundText xbackgroundText) throws XModelException {
		XBackgroundText newXBackgroundText = null;
		if (xbackgroundText != null) {
			String newXBackgroundTextId = (embedFrom != null && !embedFrom.trim().isEmpty()) ? (embedFrom + "." + xbackgroundText.getId()) : xbackgroundText.getId();
			if (isStrict() || !hasXItemWithIdentifier(newXBackgroundTextId)) {
				// The text content goes to the creator; colour and font are copied straight after.
				newXBackgroundText = createXBackgroundText(newXBackgroundTextId, xbackgroundText.getText()); 

				newXBackgroundText.setColor(xbackgroundText.getColor());
				newXBackgroundText.setFont(xbackgroundText.getFont());
	
				// Coordinates follow the same copy-then-offset rule as nodes and images.
				if (xbackgroundText.getX() != Integer.MIN_VALUE) { 
					newXBackgroundText.setX(xbackgroundText.getX()); 
					newXBackgroundText.setXReference(newXBackgroundText.getX() + ""); 
				}
				if (xoffset != Integer.MIN_VALUE) {
					newXBackgroundText.setX(newXBackgroundText.getX() == Integer.MIN_VALUE ? xoffset : xoffset + newXBackgroundText.getX()); 
					newXBackgroundText.setXReference(newXBackgroundText.getX() + ""); 
				}

				if (xbackgroundText.getY() != Integer.MIN_VALUE) { 
					newXBackgroundText.setY(xbackgroundText.getY()); 
					newXBackgroundText.setYReference(newXBackgroundText.getY() + ""); 
				}
				if (yoffset != Integer.MIN_VALUE) {
					newXBackgroundText.setY(newXBackgroundText.getY() == Integer.MIN_VALUE ? yoffset : yoffset + newXBackgroundText.getY()); 
					newXBackgroundText.setYReference(newXBackgroundText.getY() + ""); 
				}
			}
		}
		return newXBackgroundText;
	}
	
	/**
	 * Copies each attribute by name and value onto the new item; a null array adds nothing.
	 */
	private void embedAttributes(XItem newXElement, XAttribute[] xattributes) throws XModelException {
		if (xattributes != null) {
			for (XAttribute attribute : xattributes) {
				newXElement.addAttribute(attribute.getName(), attribute.getValue());
			}
		}
	}

	/**
	 * Copies each operation's name, action, type and condition onto the new item; a null array
	 * adds nothing.
	 */
	private void embedOperations(XItem newXElement, XOperation[] xoperations) throws XModelException {
		if (xoperations != null) {
			for (XOperation xoperation : xoperations) {
				newXElement.addOperation(xoperation.getName(), xoperation.getAction(), xoperation.getType(), xoperation.getCondition());
			}
		}
	}

}
