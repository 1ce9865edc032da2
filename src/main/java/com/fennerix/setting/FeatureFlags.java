/*
 * Holds experimental feature switches as Boolean settings, all off by default, in their own config
 * preferences node. Callers get the single lazily created instance through instance() and read or
 * write flags with the inherited get and set. listDefined finds the flag constants by reflection,
 * so there is no list to keep by hand.
 */
package com.fennerix.setting;

import com.fennerix.location.Locations;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Collection;

/**
 * Allows the user to enable some experimental or work-in-progress features.
 * </p>
 * Intended for features not yet ready for public use or regular audiences.
 */
public class FeatureFlags extends PreferencesSettings {

	public static final Setting<Boolean> DEVELOPMENT_VIEWS = new Setting<>("developmentViews", Boolean.class, false);

	public static final Setting<Boolean> PROPERTIES_AD = new Setting<>("propertiesAD", Boolean.class, false);

	public static final Setting<Boolean> IPINSIGHT = new Setting<>("ipinsight", Boolean.class, false);

	public static final Setting<Boolean> BILLING = new Setting<>("billing", Boolean.class, false);

	public static final Setting<Boolean> SERVICEMAPPING = new Setting<>("servicemapping", Boolean.class, false);

	/**
	 * Singleton
	 */
	private static FeatureFlags instance = null;

	public static synchronized FeatureFlags instance() {
		if (instance == null) {
			instance = new FeatureFlags();
		}
		return instance;
	}

	public static Collection<Setting<?>> listDefined() {
		final Collection<Setting<?>> list = new ArrayList<>();
		for (final Field field : FeatureFlags.class.getDeclaredFields()) {
			if (!Modifier.isStatic(field.getModifiers())) {
				continue;
			}
			// Requires the exact type Setting, so the static singleton field is skipped and only
			// the flag constants are collected. Their order follows getDeclaredFields, which is
			// not fixed.
			if (!field.getType().equals(Setting.class)) {
				continue;
			}
			try {
				list.add((Setting<?>) field.get(FeatureFlags.class));
			} catch (final Exception ex) {
				// continue
			}
		}
		return list;
	}

	private FeatureFlags() {
		super("featureflags", Locations.getConfigPreferences("com.fennerix.backend.featureflags"));

	}

	/**
	 * Converts the text with the setting's own parser, then uses the typed set, so it returns true
	 * only when the stored value changed.
	 */
	public <T> boolean set(Setting<T> setting, final String valStr) {
		return set(setting, setting.valueFromString(valStr));
	}
}
