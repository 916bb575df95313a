package com.jalnorex.jloader.processor.core.keymap;

/**
 * The ElementKey is a proxy key used to manage Elements. It contains the
 * type and name of an element and can be used to match against one or
 * more Elements. As a proxy key, only the identifying information of
 * the element is needed (not the appendant hierarchial information).
 *
 */
public class ElementKey {
	String _type;
	String _name;

	public ElementKey(String type, String name) {
		_type = type;
		_name = name;
	}

	/**
	 * Both fields must be non-null, since hashCode and equals dereference them; keys with the same
	 * type and name hash alike, as equals requires.
	 */
	public int hashCode() {
		return _type.hashCode() + (37 * _name.hashCode());
	}

	public boolean equals(Object obj) {
		if (!(obj instanceof ElementKey))
			return false;

		ElementKey key = (ElementKey) obj;
		return _name.equals(key._name) && _type.equals(key._type);
	}
}
