package com.fennerix.setting;

import java.util.Objects;
import java.util.Properties;

/**
 * {@linkplain Settings} backed by a properties instance. Note that this is not a global setting as
 * any instance of {@link Properties} can be provided. Currently only basic data-types are supported
 */
public class PropertiesSettings implements Settings {

	private final String name;
	private final Properties properties;

	/**
	 * Create a new instance, backed by a supplied properties.
	 * 
	 * @param name
	 * @param properties
	 */
	public PropertiesSettings(final String name, final Properties properties) {
		this.name = name;
		this.properties = properties;
	}

	@Override
	public String name() {
		return name;
	}

	@Override
	public <T> T get(final Setting<T> setting) {
		// Locks on the Properties object itself, so any other code synchronizing on the same
		// instance shares this lock.
		synchronized (properties) {
			return setting.get(properties);
		}
	}

	@SuppressWarnings(value = { "unused" })
	@Override
	public <T> boolean set(final Setting<T> setting, final T value) {
		synchronized (properties) {
			if (value == null) {
				// A null previous value means nothing was stored, so removing an absent key
				// reports no change.
				final boolean changed = properties.remove(setting.getId()) != null;
				if (changed) {
					modified(properties);
				}
				return changed;
			} else {
				// Values are stored as their toString text. Change detection compares that text
				// with the previous value returned by setProperty, so re-setting an equal value
				// returns false and skips modified.
				final String valueStr = value.toString();
				final boolean changed = !Objects.equals(valueStr, properties.setProperty(setting.getId(),
						valueStr));
				if (changed) {
					modified(properties);
				}
				return changed;
			}
		}
	}

	@Override
	public <T> boolean unset(final Setting<T> setting) {
		return set(setting, null);
	}

	/**
	 * Invoked when the Properties instance is modified by this class. Allows subclasses to persist
	 * modified data.
	 */
	protected void modified(final Properties properties) {

	}
}
