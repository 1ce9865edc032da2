package com.fennerix.setting;

/**
 * Available backend modes. The mode is determined by the setting of the system property 'backend'.
 */
public enum BackendMode {
	STANDALONE,
	CLIENT,
	SERVER,
	PROXY;

	public static final String SYSTEM_PROP_NAME = "backend";

	/**
	 * Gets the current Backend mode, determined on the setting of the {@value #SYSTEM_PROP_NAME}
	 * system property.
	 * 
	 * @return The {@code BackendMode}, or {@code null} if not/invalid set
	 */
	public static BackendMode getCurrent() {
		// A missing or unknown value yields null rather than a default mode, so callers must
		// handle null.
		final String modeStr = System.getProperty(SYSTEM_PROP_NAME);
		if (modeStr == null) {
			System.err.println("Property '" + SYSTEM_PROP_NAME + "' not set. Needed to determine "
					+ BackendMode.class.getSimpleName());
			return null;
		}
		try {
			// Only the input is upper-cased, so "server" or "Server" both map to SERVER; the enum
			// constants must stay upper case for this to match.
			return BackendMode.valueOf(modeStr.toUpperCase());
		} catch (final IllegalArgumentException ex) {
			System.err.println("Invalid " + BackendMode.class.getSimpleName() + " value '" + modeStr + "' > " + ex);
			return null;
		}
	}
}
