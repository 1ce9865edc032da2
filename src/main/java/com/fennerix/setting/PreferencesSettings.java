/*
 * Stores typed settings in an OSGi Preferences node, keyed by each setting's id, and supports
 * Boolean, String, Integer and Long. A read falls back to the setting's default when the key is
 * absent. A write first compares with the stored value and flushes the node only when something
 * changed, so the boolean returned by set and unset reports a real change.
 */
package com.fennerix.setting;

import java.util.Arrays;

import org.osgi.service.prefs.BackingStoreException;
import org.osgi.service.prefs.Preferences;

/**
 * Settings backed by a Preferences object
 */
public class PreferencesSettings implements Settings {

	final private String name;
	final private Preferences prefs;

	public PreferencesSettings(final String name, final Preferences prefs) {
		this.name = name;
		this.prefs = prefs;
	}

	@Override
	public String name() {
		return name;
	}

	@Override
	@SuppressWarnings("unchecked")
	public <T> T get(final Setting<T> setting) {
		// Chooses a branch by the setting's declared type. For Boolean, Integer and Long the
		// default is unboxed, so those settings need a non-null default.
		if (setting.getType() == Boolean.class) {
			final Boolean valDef = (Boolean) setting.getDefaultValue();
			final boolean val = prefs.getBoolean(setting.getId(), valDef);
			return (T) Boolean.valueOf(val);
		} else if (setting.getType() == String.class) {
			return (T) prefs.get(setting.getId(), (String) setting.getDefaultValue());
		} else if (setting.getType() == Integer.class) {
			final Integer valDef = (Integer) setting.getDefaultValue();
			final int val = prefs.getInt(setting.getId(), valDef);
			return (T) Integer.valueOf(val);
		} else if (setting.getType() == Long.class) {
			final Long valDef = (Long) setting.getDefaultValue();
			final long val = prefs.getLong(setting.getId(), valDef);
			return (T) Long.valueOf(val);
		} else {
			// program error
			throw new IllegalArgumentException("Unhandled type: " + setting.getType().getName());
		}
	}

	@Override
	@SuppressWarnings("unchecked")
	public <T> boolean set(final Setting<T> setting, final T value) {
		final boolean changed;
		// A null value removes the key, which is how unset works. Removing an absent key reports
		// no change and skips the flush.
		if (value == null) {
			changed = hasKey(setting.getId());
			if (changed) {
				prefs.remove(setting.getId());
			}
		} else if (value instanceof Boolean) {
			final boolean valueActual = (boolean) value;
			// hasKey is checked first because, for an absent key, the read returns the fallback
			// passed in. That fallback equals the new value and would wrongly report no change.
			// Example: with no key, setting true gives getBoolean(id, true) == true, yet the value
			// must still be written.
			if (hasKey(setting.getId())
					&& (prefs.getBoolean(setting.getId(), valueActual) == valueActual)) {
				changed = false;
			} else {
				changed = true;
				prefs.putBoolean(setting.getId(), valueActual);
			}
		} else if (value instanceof String) {
			final String valueActual = (String) value;
			if (hasKey(setting.getId()) && prefs.get(setting.getId(), valueActual).equals(valueActual)) {
				changed = false;
			} else {
				changed = true;
				prefs.put(setting.getId(), valueActual);
			}
		} else if (value instanceof Integer) {
			final int valueActual = (int) value;
			if (hasKey(setting.getId()) && (prefs.getInt(setting.getId(), valueActual) == valueActual)) {
				changed = false;
			} else {
				changed = true;
				prefs.putInt(setting.getId(), valueActual);
			}
		} else if (value instanceof Long) {
			final long valueActual = (long) value;
			if (hasKey(setting.getId()) && (prefs.getLong(setting.getId(), valueActual) == valueActual)) {
				changed = false;
			} else {
				changed = true;
				prefs.putLong(setting.getId(), valueActual);
			}
		} else {
			// program error
			throw new IllegalArgumentException("Unhandled type: " + value.getClass().getName());
		}
		// If the flush fails, an unchecked exception is thrown after the put or remove above has
		// already run.
		if (changed) {
			try {
				prefs.flush();
			} catch (final BackingStoreException ex) {
				throw new RuntimeException("Failed writing Preferences changes", ex);
			}
		}
		return changed;
	}

	@Override
	public <T> boolean unset(final Setting<T> setting) {
		return set(setting, null);
	}

	private boolean hasKey(final String key) {
		try {
			// Lists every key of the node on each call, so each set does a full key scan.
			return Arrays.asList(prefs.keys()).contains(key);
		} catch (final BackingStoreException ex) {
			throw new RuntimeException("Failed reading Preference keys", ex);
		}
	}
}
