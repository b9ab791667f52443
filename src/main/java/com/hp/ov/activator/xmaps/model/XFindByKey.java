/*
 * Describes one search key: a trimmed key string plus a type name that the constructor resolves,
 * ignoring case, to a Java class. An unsupported type name makes construction fail with
 * XModelException, so a built instance always has a non-null key class.
 */
package com.hp.ov.activator.xmaps.model;

import com.hp.ov.activator.xmapsNLS.MsgHandler;

import java.io.Serializable;
import java.text.MessageFormat;
import java.util.Date;

public class XFindByKey implements Serializable {
	private static final long serialVersionUID = 2181134797335903677L;

	// Supported Java data types as search keys - case is irrelevant
	public static final String BOOLEAN_KEY_TYPE = "boolean";
	public static final String DATE_KEY_TYPE = "date";
	public static final String DOUBLE_KEY_TYPE = "double";
	public static final String FLOAT_KEY_TYPE = "float";
	public static final String INTEGER_KEY_TYPE = "int";
	public static final String LONG_KEY_TYPE = "long";
	public static final String STRING_KEY_TYPE = "string";

	private final String key;
	private final String keyClassName;
	private final Class<?> keyClass;

	public XFindByKey(String key, String keyClassName) throws XModelException {
		this.key = (key == null || key.trim().isEmpty() ? null : key.trim());
		this.keyClassName = (keyClassName == null || keyClassName.trim().isEmpty() ? null : keyClassName.trim());
		// keyClassName keeps the null from a blank input, while keyClass still resolves to
		// String.class, so the two getters can disagree.
		this.keyClass = this.resolveKeyClass(this.keyClassName);
	}

	private Class<?> resolveKeyClass(String keyClassName) throws XModelException {
		Class<?> keyClass;
		// A null or blank name defaults to string. Other names arrive already trimmed by the
		// constructor, so " INT " becomes "INT" and matches int.
		String _keyClassName = (keyClassName == null || keyClassName.trim().isEmpty() ? STRING_KEY_TYPE : keyClassName); 

		// boolean, double, float, int and long map to primitive TYPE classes rather than wrapper
		// classes; date maps to java.util.Date. The error message shows the name as passed in.
		if (_keyClassName.equalsIgnoreCase(BOOLEAN_KEY_TYPE))
			keyClass = Boolean.TYPE;
		else if (_keyClassName.equalsIgnoreCase(DATE_KEY_TYPE))
			keyClass = Date.class;
		else if (_keyClassName.equalsIgnoreCase(DOUBLE_KEY_TYPE))
			keyClass = Double.TYPE;
		else if (_keyClassName.equalsIgnoreCase(FLOAT_KEY_TYPE))
			keyClass = Float.TYPE;
		else if (_keyClassName.equalsIgnoreCase(INTEGER_KEY_TYPE))
			keyClass = Integer.TYPE;
		else if (_keyClassName.equalsIgnoreCase(LONG_KEY_TYPE))
			keyClass = Long.TYPE;
		else if (_keyClassName.equalsIgnoreCase(STRING_KEY_TYPE))
			keyClass = String.class;
		else
			throw new XModelException(MessageFormat.format(MsgHandler.getString("263", "Key class {0} is not supported"), keyClassName));

		return keyClass;
	}
	
	public String getKey() {
		return this.key;
	}

	public Class<?> getKeyClass() {
		return this.keyClass;
	}

	public String getKeyClassName() {
		return this.keyClassName;
	}
}
