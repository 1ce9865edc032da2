package com.fennerix.setting;

/**
 * Get or Set settings
 */
public interface Settings {

	/**
	 * Provides some name for the class type of the implementation
	 */
	String name();

	<T> T get(Setting<T> setting);

	/**
	 * Sets or replaces an existing setting value
	 * 
	 * @param setting
	 * @param value
	 * @return true if state changed, false otherwise
	 */
	<T> boolean set(Setting<T> setting, final T value);

	/**
	 * Removes a value and reverts to the default value.
	 * 
	 * @param setting
	 * @return true if state changed, false otherwise
	 */
	<T> boolean unset(Setting<T> setting);
}
