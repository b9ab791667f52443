/*
 * Holds one find-by entry: an optional condition, a method name trimmed to null when blank, and
 * the keys; getKeys builds a new array on each call, or returns null when the constructor received
 * null keys.
 */
package com.hp.ov.activator.xmaps.model;

import java.io.Serializable;
import java.util.Arrays;
import java.util.List;

public class XFindBy implements Serializable {

	private static final long serialVersionUID = -6797013496431646491L;

	private final XCondition condition;
	private final String method;
	private final List<XFindByKey> keys;

	public XFindBy(XCondition condition, String method, XFindByKey[] keys) {
		this.condition = condition;
		this.method = (method == null || method.trim().isEmpty() ? null : method.trim());
		this.keys = (keys == null ? null : Arrays.asList(keys));
	}

	public XCondition getCondition() {
		return this.condition;
	}

	public String getMethod() {
		return this.method;
	}

	public XFindByKey[] getKeys() {
		return (this.keys == null ? null : this.keys.toArray(new XFindByKey[0]));
	}
}
