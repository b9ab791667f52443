package com.hp.ov.activator.xmaps.model;

import com.hp.ov.activator.xmapsNLS.MsgHandler;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Link Point
 * <pre>
 * XItem
 * </pre>
 * @see XNode
 * @see XConnection
 * 
 */
public class XPort extends XItem {

	/**
	 * Kept fixed so serialized ports stay readable; changing it makes earlier serialized forms
	 * fail to deserialize.
	 */
	private static final long serialVersionUID = 8304274382525249584L;
	
	private XNode xnode;
	private XConnection xconnection;
	private String backgroundColor, borderColor;
	private boolean hidden;
	private String hiddenReference;
	private boolean select, enabled;
	private String selectReference;
	private String onSelectEvent, onUnselectEvent, text, textColor;


	/*
	 * Create an instance
	 * @param id Port Id 
	 * @param diagram Diagram
	 */
	private XPort(String id, XDiagram diagram) {
		// Only the inherited fields are set. xnode stays null and enabled stays false.
		super(id, diagram);
	}
	
	/**
	 * Create an instance
	 * @param id Port Id 
	 * @param diagram Diagram
	 * @param xnode Node where the port connects to
	 * @throws XModelException
	 */
	protected XPort(String id, XDiagram diagram, XNode xnode) throws XModelException {
		super(id, diagram);

		// Checked before any field is set, so a port is never built without a node. This
		// constructor does not add the port to the node's list.
		if (xnode == null) throw new XModelException(MessageFormat.format(MsgHandler.getString("278", "XPort {0} - it must belong to a valid XNode"), getId()));
		
		this.xnode = xnode;
		backgroundColor = null;
		borderColor = null;
		hidden = false;
		hiddenReference = null;
		text = null;
		onSelectEvent = null;
		onUnselectEvent = null;
		// Ports start enabled. validate() sets enabled to false when there is no connection, and
		// nothing in this class sets it back to true.
		enabled = true;
	}

	/**
	 * Get backgroundColor
	 * @return Port background color
	 */
	public String getBackgroundColor() {
		return backgroundColor;
	}

	/**
	 * Set port backgroundColor
	 * @param backgroundColor String color
	 */
	public void setBackgroundColor(String backgroundColor) {
		this.backgroundColor = backgroundColor != null && !backgroundColor.trim().isEmpty() ? backgroundColor.trim() : null;
	}
	
	/**
	 * Get borderColor
	 * @return Port border color
	 */
	public String getBorderColor() {
		return borderColor;
	}

	/**
	 * Set port border color
	 * @param borderColor String color
	 */
	public void setBorderColor(String borderColor) {
		this.borderColor = borderColor != null && !borderColor.trim().isEmpty() ? borderColor.trim() : null;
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
	 * @param text Port text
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
	 * @param textColor Port textColor
	 */
	public void setTextColor(String textColor) {
		this.textColor = textColor != null && !textColor.trim().isEmpty() ? textColor.trim() : null;
	}

	/**
	 * Get the hidden.
	 *
	 * @return true if hidden is true, else false
	 */
	public boolean isHidden() {
		return hidden;
	}

	/**
	 * Set the hidden.
	 *
	 * @param hidden to set
	 */
	public void setHidden(boolean hidden) {
		this.hidden = hidden;
	}

	/**
	 * Get the hiddenReference.
	 *
	 * @return the hiddenReference
	 */
	public String getHiddenReference() {
		return hiddenReference;
	}

	/**
	 * Set the hiddenReference.
	 *
	 * @param hiddenReference the hiddenReference to set
	 */
	public void setHiddenReference(String hiddenReference) {
		this.hiddenReference = hiddenReference != null && !hiddenReference.trim().isEmpty() ? hiddenReference.trim() : null;
	}

	/**
	 * Get the select.
	 *
	 * @return true if select is true, else false
	 */
	public boolean isSelect() {
		return select;
	}

	/**
	 * Set the select.
	 *
	 * @param select to set
	 */
	public void setSelect(boolean select) {
		this.select = select;
	}

	/**
	 * Get the selectReference.
	 *
	 * @return the selectReference
	 */
	public String getSelectReference() {
		return selectReference;
	}

	/**
	 * Set the selectReference.
	 *
	 * @param selectReference the selectReference to set
	 */
	public void setSelectReference(String selectReference) {
		this.selectReference = selectReference;
	}
	
	/**
	 * Get node which port is connected to
	 * @return XNode
	 */
	public XNode getXNode() {
		return xnode;
	}
	
	/**
	 * Get XConnection which port belongs to
	 * @return XConnection
	 */
	public XConnection getXConnection() {
		return xconnection;
	}

	/**
	 * Set XConnection
	 * @param xconnection Connection where the port belongs to
	 */
	protected void setXConnection(XConnection xconnection) {
		this.xconnection = xconnection;
	}

	/**
	 * To get state condition in which port alerts onSelectEvent
	 * @return a String
	 */
	public String getOnSelectEvent() {
		return onSelectEvent;
	}

	/**
	 * To define state condition to alert onSelectEvent
	 * @param onSelectEvent a String
	 */
	public void setOnSelectEvent(String onSelectEvent) {
		this.onSelectEvent = onSelectEvent != null && !onSelectEvent.trim().isEmpty() ? onSelectEvent.trim() : null;
	}

	/**
	 * To get state condition in which port alerts onUnselectEvent
	 * @return a String
	 */
	public String getOnUnselectEvent() {
		return onUnselectEvent;
	}

	/**
	 * To define state condition to alert onUnselectEvent
	 * @param onUnselectEvent a String
	 */
	public void setOnUnselectEvent(String onUnselectEvent) {
		this.onUnselectEvent = onUnselectEvent != null && !onUnselectEvent.trim().isEmpty() ? onUnselectEvent.trim() : null;
	}
	
	/**
	 * To know if port is enabled
	 * @return a boolean
	 */
	public boolean isEnabled() { 
		return enabled; 
	}
	
	/*
	 * (non-Javadoc)
	 * @see com.hp.ov.activator.xmaps.model.XItem#validate()
	 */
	@Override
	public String[] validate() {
		// Assumes the port belongs to a diagram: getXDiagram() is dereferenced directly.
		boolean strict = getXDiagram().isStrict();
		List<String> errors = new ArrayList<String>();
		
		// Node
		if (xnode == null) {
			errors.add(MessageFormat.format(MsgHandler.getString("278", "XPort {0} - it must belong to a valid XNode"), getId()));
			
		} else {
			// The lookup by id must return this exact instance. Another port with the same id
			// listed earlier on the node fails the check.
			if (xnode.getXport(getId()) != this) {
				errors.add(MessageFormat.format(MsgHandler.getString("279", "XPort {0} - it is not referenced by its XNode {1}"), getId(), xnode.getId()));
			}
		}

		// Connection
		if (xconnection == null) {
			if (strict) errors.add(MessageFormat.format(MsgHandler.getString("280", "XPort {0} - it must belong to a valid XConnection"), getId()));
			// validate() changes state here. A port without a connection is disabled even in
			// non-strict mode, where no error is added.
			enabled = false;
			
		} else {
			// Compared by identity with the connection's two ends.
			if (this == xconnection.getOrigin() || this == xconnection.getDestination()) {
				// Ok
			} else {
				errors.add(MessageFormat.format(MsgHandler.getString("281", "XPort {0} - it is neither origin nor destination of its XConnection {1}"), getId(), xconnection.getId()));
			}
		}
		
		// Generic
		String[] supererrors = super.validate();
		
		if (supererrors != null) {
			errors.addAll(Arrays.asList(supererrors));
		}

		return errors.isEmpty() ? null : errors.toArray(new String[0]);
	}
	
	/*
	 * (non-Javadoc)
	 * @see java.lang.Object#hashCode()
	 */
	@Override
	public int hashCode() {
		final int prime = 31;
		int result = super.hashCode();
		result = prime * result + ((backgroundColor == null) ? 0 : backgroundColor.hashCode());
		result = prime * result + ((borderColor == null) ? 0 : borderColor.hashCode());
		result = prime * result + (hidden ? 1231 : 1237);
		// Only whether a connection or node is present is hashed. Hashing the node itself would
		// recurse, because XNode.hashCode hashes its port list. This stays consistent with equals,
		// since equal ports either both have a node and connection or both lack them.
		result = prime * result + ((xconnection == null) ? 0 : 1);
		result = prime * result + ((xnode == null) ? 0 : 1);
		
		return result;
	}

	/*
	 * (non-Javadoc)
	 * @see java.lang.Object#equals(java.lang.Object)
	 */
	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (!super.equals(obj))
			return false;
		if (getClass() != obj.getClass())
			return false;
		XPort other = (XPort) obj;
		if (backgroundColor == null) {
			if (other.backgroundColor != null)
				return false;
		} else if (!backgroundColor.equals(other.backgroundColor))
			return false;
		if (borderColor == null) {
			if (other.borderColor != null)
				return false;
		} else if (!borderColor.equals(other.borderColor))
			return false;
		if (hidden != other.hidden)
			return false;
		if (xconnection == null) {
			if (other.xconnection != null) {
				return false;
			}
		} else {
			if (other.xconnection == null) {
				return false;
			}
			// The connection is compared by id, not with equals, so the check does not walk the
			// connected graph.
			if (xconnection.getId() == null) {
				if (other.xconnection.getId() != null) {
					return false;
				}
			} else if (!xconnection.getId().equals(other.xconnection.getId())) {
				return false;
			}
		}
		if (xnode == null) {
			if (other.xnode != null) {
				return false;
			}
		} else {
			if (other.xnode == null) {
				return false;
			}
			// The node is compared by id only, so comparing a port does not call XNode.equals,
			// which would compare its ports again.
			if (xnode.getId() == null) {
				if (other.xnode.getId() != null) {
					return false;
				}
			} else if (!xnode.getId().equals(other.xnode.getId())) {
				return false;
			}
		}
		return true;
	}

	/*
	 * (non-Javadoc)
	 * @see java.lang.Object#toString()
	 * Only the id is printed to avoid cyclic references.
	 */
	@Override
	public String toString() {
		return "XPort [id=" + getId() + "]";
	}
}
