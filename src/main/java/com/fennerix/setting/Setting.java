/*
 * Holds an id, a value type and a default for one setting, and converts between that type and the
 * text kept under the id in a Properties object. get falls back to the default only when the key
 * is missing. set writes the value's toString or removes the key, and valueFromString parses text
 * for get and for any caller.
 */
package com.fennerix.setting;

import java.util.Properties;

/**
 * A named, typed setting with an optional default value. The value is stored as text under the
 * id and parsed back into the setting's type.
 */
public class Setting<T> {

	private final String id;
	private final Class<T> type;
	/**
	 * May be null, in which case a missing key reads as null.
	 */
	private final T defaultValue;

	public Setting(final String id, final Class<T> type) {
		this(id, type, null);
	}

	public Setting(final String id, final Class<T> type, final T defaultValue) {
		this.id = id;
		this.type = type;
		this.defaultValue = defaultValue;
	}

	public String getId() {
		return id;
	}

	public Class<T> getType() {
		return type;
	}

	public T getDefaultValue() {
		return defaultValue;
	}

	/**
	 * Parses the text into the setting's type. Only Boolean, Integer, Long and String are handled.
	 */
	public T valueFromString(final String valStr) {
		if (valStr == null) {
			return null;
		} else if (type == Boolean.class) {
			// Boolean, Integer and Long text is trimmed, so " true " gives TRUE; any text other
			// than true, ignoring case, gives FALSE rather than an error.
			return type.cast(Boolean.valueOf(valStr.trim()));
		} else if (type == Integer.class) {
			// Text that is not a number throws NumberFormatException, and Long below does the
			// same.
			return type.cast(Integer.valueOf(valStr.trim()));
		} else if (type == Long.class) {
			return type.cast(Long.valueOf(valStr.trim()));
		} else if (type == String.class) {
			// String values keep their surrounding spaces, since only the other types are trimmed.
			return type.cast(valStr);
		}
		// program error
		throw new IllegalArgumentException("Unhandled type: " + type.getName());
	}

	/**
	 * The stored value, or the default object itself when the key is absent.
	 */
	public T get(final Properties properties) {
		final String valStr = properties.getProperty(id);
		// A key present with empty text is parsed, not replaced by the default, so an Integer
		// setting stored as "" throws NumberFormatException.
		return valStr == null ? defaultValue : valueFromString(valStr);
	}

	/**
	 * Stores the text form of the value; null removes the key.
	 */
	public void set(final Properties properties, final T value) {
		if (value == null) {
			properties.remove(id);
		} else {
			properties.setProperty(id, value.toString());
		}
	}

	/**
	 * Same id and type with another default value.
	 */
	public Setting<T> copy(final T defaultValue) {
		return new Setting<T>(id, type, defaultValue);
	}
}
