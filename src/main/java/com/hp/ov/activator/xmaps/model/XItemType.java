/*
 * Abstract base for item types that holds a single name, set once by the subclass constructor.
 */
package com.hp.ov.activator.xmaps.model;

import java.io.Serializable;

public abstract class XItemType implements Serializable {

	private static final long serialVersionUID = -4466295154917999882L;
	private final String name;

	protected XItemType(String name) {
		this.name = name;
	}

	public String getName() {
		return this.name;
	}
}
