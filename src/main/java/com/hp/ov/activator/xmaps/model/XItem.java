/*
 * Base of every diagram item: it carries an id, the owning diagram, and ordered lists of find-bys,
 * layer attributes, attributes, operations and type references, filled through add methods. The
 * find-by, attribute and operation adders reject blank names with XModelException. Getters return
 * array copies of the lists. validate collects the errors of attributes and operations, prefixed
 * with the class simple name and id, and returns null when there are none; equality uses only the
 * runtime class, the attribute list and the id.
 */
package com.hp.ov.activator.xmaps.model;

import com.hp.ov.activator.xmapsNLS.MsgHandler;

import java.io.Serializable;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

public abstract class XItem implements Serializable {
	private static final long serialVersionUID = 6037788185459359339L;

	/**
	 * Marks an int as unset; XEmbeddedDiagram starts its x and y at this value.
	 */
	public static final int NULL_VALUE = Integer.MIN_VALUE;
	/**
	 * XEmbeddedDiagram appends a counter to this prefix when it is given no id, so the first
	 * generated id is gen_emb_dg1.
	 */
	protected static final String DEFAULT_EMBEDDED_DIAGRAM_ID = "gen_emb_dg";

	/**
	 * Fixed at construction; XEmbeddedDiagram overrides getXDiagram with its own changeable field
	 * instead.
	 */
	private final XDiagram xdiagram;
	private final String id;
	private String name;
	private String className;
	private List<XFindBy> findBys;
	private List<XAttribute> layerAttributes;
	private List<XAttribute> attributes;
	private List<XOperation> operations;
	private XCondition condition;
	private Object bean;
	private String tooltip;
	private List<XItemTypeReference> typeReferences;

	/**
	 * Constructs a basic XItem under the passed parent XDiagram.
	 * If no parent XDiagram is passed, this XItem itself is taken as the diagram.
	 * @param id the id for this XItem.
	 * @param xdiagram the xdiagram under which the XItem stands.
	 */
	protected XItem(String id, XDiagram xdiagram) {
		super();
		this.id = id;
		// With a null diagram the item becomes its own diagram, which only works when this
		// instance is an XDiagram; any other subclass gets a ClassCastException here.
		this.xdiagram = (xdiagram == null ? (XDiagram) this : xdiagram);
		this.findBys = new ArrayList<>();
		this.layerAttributes = new ArrayList<>();
		this.attributes = new ArrayList<>();
		this.operations = new ArrayList<>();
		this.bean = null;
		this.condition = null;
		this.tooltip = null;
		this.typeReferences = new ArrayList<>();
	}

	public String getId() {
		return this.id;
	}

	public XDiagram getXDiagram() {
		return this.xdiagram;
	}

	public String getName() {
		return this.name;
	}

	public String getTooltip() {
		return this.tooltip;
	}

	public void setTooltip(String tooltip) {
		this.tooltip = tooltip;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getClassName() {
		return this.className;
	}

	public void setClassName(String className) {
		this.className = className;
	}

	public XCondition getCondition() {
		return this.condition;
	}

	public void setCondition(XCondition condition) {
		this.condition = condition;
	}

	/**
	 * Only the method name is checked; the condition and keys may be null. XFindBy trims the name
	 * again when it stores it.
	 */
	public void addFindBy(XCondition condition, String method, XFindByKey[] keys) throws XModelException {
		if (method == null || method.trim().isEmpty())
			throw new XModelException(MessageFormat.format(MsgHandler.getString("267", "{0} {1} - find-by method name is required"),
							this.getClass().getSimpleName(), this.getId()));

		this.findBys.add(new XFindBy(condition, method, keys));
	}

	public XFindBy[] getFindBys() {
		return (this.findBys == null ? null : this.findBys.toArray(new XFindBy[0]));
	}

	public boolean hasFindBys() {
		return (this.findBys != null && !this.findBys.isEmpty());
	}

	/**
	 * Duplicate names are kept, and the list keeps insertion order.
	 */
	public void addLayerAttribute(String name, Object value) throws XModelException {
		if (name == null || name.trim().isEmpty())
			throw new XModelException(MessageFormat.format(MsgHandler.getString("268", "{0} {1} - layer attribute name is required"),
							this.getClass().getSimpleName(), this.getId()));

		this.layerAttributes.add(new XAttribute(name, value));
	}

	public XAttribute[] getLayerAttributes() {
		return this.layerAttributes.toArray(new XAttribute[0]);
	}

	public boolean hasLayerAttributes() {
		return !this.layerAttributes.isEmpty();
	}

	/**
	 * Removes every entry with that name, not just the first.
	 */
	public void removeLayerAttribute(String name) {
		this.layerAttributes.removeIf(layerAttr -> layerAttr.getName().equals(name));
	}

	public void addAttribute(String name, Object value) throws XModelException {
		if (name == null || name.trim().isEmpty())
			throw new XModelException(MessageFormat.format(MsgHandler.getString("269", "{0} {1} - attribute name is required"),
							this.getClass().getSimpleName(), this.getId()));

		this.attributes.add(new XAttribute(name, value));
	}

	public XAttribute[] getAttributes() {
		return this.attributes.toArray(new XAttribute[0]);
	}

	public boolean hasAttributes() {
		return !this.attributes.isEmpty();
	}

	public void removeAttribute(String name) {
		this.attributes.removeIf(attr -> attr.getName().equals(name));
	}

	public void addOperation(String name, String action, String type, XCondition condition) throws XModelException {
		if (name == null || name.trim().isEmpty())
			throw new XModelException(MessageFormat.format(MsgHandler.getString("270", "{0} {1} - operation name is required"),
							this.getClass().getSimpleName(), this.getId()));

		// The item passes itself to the operation, so each operation knows its owner.
		this.operations.add(new XOperation(name, action, type, condition, this));
	}

	public XOperation[] getOperations() {
		return this.operations.toArray(new XOperation[0]);
	}

	public boolean hasOperations() {
		return !this.operations.isEmpty();
	}

	public void removeOperation(String name) {
		this.operations.removeIf(operation -> operation.getName().equals(name));
	}

	public Object getBean() {
		return this.bean;
	}

	public void setBean(Object bean) {
		this.bean = bean;
	}

	/**
	 * Unlike the other adders, this one does no name check. Duplicates are kept, and
	 * getTypeReferenceCondition returns the first match.
	 */
	public void addTypeReference(String typeName, XCondition xcondition) {
		typeReferences.add(new XItemTypeReference(typeName, xcondition));
	}

	public boolean hasTypeReferences() {
		return !typeReferences.isEmpty();
	}

	/**
	 * Returns null rather than an empty array when there are no references.
	 */
	public String[] getTypeReferenceNames() {
		List<String> typeNames = null;

		if (this.hasTypeReferences()) {
			typeNames = new ArrayList<>(typeReferences.size());
			
			for (XItemTypeReference typeRef : typeReferences)
				typeNames.add(typeRef.getName());
		}

		return ((typeNames == null || typeNames.isEmpty()) ? null : typeNames.toArray(new String[0]));
	}

	/**
	 * Uses the first reference whose name matches; returns null when none matches.
	 */
	public XCondition getTypeReferenceCondition(String typeName) {
		XItemTypeReference typeRef = null;

		for (XItemTypeReference _typeRef : typeReferences) {
			// Objects.equals lets a null typeName match a reference whose name is null.
			if (Objects.equals(_typeRef.getName(), typeName)) {
				typeRef = _typeRef;
				break;
			}
		}

		return (typeRef == null ? null : typeRef.getXcondition());
	}

	/**
	 * With the default pattern, an attribute error for an XGroup with id g1 becomes "XGroup g1 - "
	 * followed by the error. A child validate that returns null adds nothing. XGroup.validate adds
	 * these errors after its own checks.
	 */
	public String[] validate() {
		List<String> validationErrors = new ArrayList<>();

		if (this.attributes != null) {
			for (XAttribute attr : this.attributes) {
				String[] attrValidationErrors = attr.validate();

				if (attrValidationErrors != null) {
					for (String attrValidationError : attrValidationErrors)
						validationErrors.add(MessageFormat.format(MsgHandler.getString("271", "{0} {1} - {2}"),
								this.getClass().getSimpleName(), this.id, attrValidationError));
				}
			}
		}

		if (this.operations != null) {
			for (XOperation oper : this.operations) {
				String[] operationValidationErrors = oper.validate();

				if (operationValidationErrors != null) {
					for (String operationValidationError : operationValidationErrors)
						validationErrors.add(MessageFormat.format(MsgHandler.getString("271", "{0} {1} - {2}"),
								this.getClass().getSimpleName(), this.id, operationValidationError));
				}
			}
		}

		// Returns null instead of an empty array, which callers such as XGroup.validate test for.
		return (validationErrors.isEmpty() ? null : validationErrors.toArray(new String[0]));
	}

	/**
	 * The hash uses the same fields as equals, so equal items share a hash. It follows the current
	 * attribute list and changes whenever addAttribute or removeAttribute runs.
	 */
	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		result = prime * result + ((this.attributes == null) ? 0 : this.attributes.hashCode());
		result = prime * result + ((this.id == null) ? 0 : this.id.hashCode());
		return result;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;

		if (obj == null)
			return false;

		// An exact class match is required, so a subclass instance never equals one of another
		// class, even when the id and attributes match.
		if (this.getClass() != obj.getClass())
			return false;

		XItem other = (XItem) obj;
		
		if (this.attributes == null) {
			if (other.attributes != null)
				return false;
		} else if (!this.attributes.equals(other.attributes)) {
			return false;
		}
		
		if (this.id == null) {
			if (other.id != null)
				return false;
		} else if (!this.id.equals(other.id)) {
			return false;
		}

		return true;
	}
	
	@Override
	public String toString() {
		return "XItem [id=" + this.id + "]";
	}

	/**
	 * Pairs a type name with an optional condition. As a non-static inner class, each instance
	 * also refers to its enclosing XItem and is serialized along with it.
	 */
	private class XItemTypeReference implements Serializable {
		private static final long serialVersionUID = 6083531677553553654L;

		private final String name;
		private final XCondition xcondition;

		private XItemTypeReference(String name, XCondition xcondition) {
			this.name = name;
			this.xcondition = xcondition;
		}

		public String getName() {
			return this.name;
		}

		public XCondition getXcondition() {
			return this.xcondition;
		}
	}
}
