/*
 * Gives one lazily created, shared instance of the program-wide (not per-user) settings, stored in
 * their own config preferences node.
 */
package com.fennerix.setting;

import com.fennerix.location.Locations;

/**
 * Globally available (i.e. not user based) settings.
 */
public class GlobalSettings extends PreferencesSettings {

	public static final Setting<Boolean> AUTO_UPLOAD = new Setting<>("autoUpload", Boolean.class, false);

	/**
	 * Singleton
	 */
	private static GlobalSettings instance = null;

	public static synchronized GlobalSettings instance() {
		if (instance == null) {
			instance = new GlobalSettings();
		}
		return instance;
	}

	private GlobalSettings() {
		super("global", Locations.getConfigPreferences("com.fennerix.backend.global"));
	}
}
