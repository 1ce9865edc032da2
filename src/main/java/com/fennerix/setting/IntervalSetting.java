/*
 * Reads a string setting as a schedule: AUTO, DISABLED, or an hour range such as 8-17, with case
 * ignored. getMode parses the current value on every call, so a change takes effect immediately.
 * isEnabled and isActive turn the mode into a yes/no answer, and any text that is neither keyword
 * nor range counts as AUTO. Interval precomputes a 24-entry table, so checking an hour is a single
 * lookup.
 */
package com.fennerix.setting;

import java.util.Calendar;
import java.util.Objects;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.slf4j.LoggerFactory;

/**
 * Allows checking a setting to see if the current time corresponds to when the something should be
 * active. This is intended to allow doing something at times when resources are available.
 */
public class IntervalSetting {
	private final Setting<String> setting;

	public IntervalSetting(final Setting<String> setting) {
		this.setting = setting;
	}

	private static enum StaticMode {
		AUTO, DISABLED;
	};

	private static interface Mode {
	}

	private static class ModeAuto implements Mode {
	}

	private static class ModeDisabled implements Mode {
	}

	private static class ModeInterval implements Mode {
		private final Interval interval;

		public ModeInterval(final Interval interval) {
			this.interval = interval;
		}

		public Interval getInterval() {
			return interval;
		}
	}

	/**
	 * Reads through ProgramSettings.instance() rather than another store. A null value makes
	 * toUpperCase throw, and both callers catch this and answer true.
	 */
	private Mode getMode() {
		final String modeRaw = ProgramSettings.instance().get(setting).toUpperCase();
		// possible setting
		for (final StaticMode type : StaticMode.values()) {
			if (!Objects.equals(modeRaw, type.toString())) {
				continue;
			}
			if (type == StaticMode.AUTO) {
				return new ModeAuto();
			}
			if (type == StaticMode.DISABLED) {
				return new ModeDisabled();
			}
		}

		// check if specific time-period
		final Matcher matcher = intervalPattern.matcher(modeRaw);
		// The whole text must match, so "8 - 17" with spaces falls through to AUTO. Digit runs too
		// long for an int make parseInt throw.
		if (matcher.matches()) {
			return new ModeInterval(new Interval(Integer.parseInt(matcher.group(1)), Integer
					.parseInt(matcher.group(2))));
		}

		// default is auto
		return new ModeAuto();
	}

	public boolean isEnabled() {
		try {
			final Mode mode = getMode();
			if (mode instanceof ModeAuto) {
				return true;
			} else if (mode instanceof ModeDisabled) {
				return false;
			} else if (mode instanceof ModeInterval) {
				final Calendar calendar = Calendar.getInstance();
				calendar.setTimeInMillis(System.currentTimeMillis());
				final Interval interval = ((ModeInterval) mode).getInterval();
				// Uses the hour 0-23 in the JVM's default time zone.
				return interval.withinInterval(calendar.get(Calendar.HOUR_OF_DAY));
			} else {
				return false;
			}
		} catch (final Exception ex) {
			LoggerFactory.getLogger(getClass()).warn(
					"Failed to parse setting: " + ProgramSettings.instance().get(setting));
			// A failure to read or parse leans toward enabled, the same answer AUTO gives.
			return true;
		}
	}

	/**
	 * Unlike isEnabled, this ignores the clock: an hour range counts as active at any time, and
	 * only DISABLED gives false.
	 */
	public boolean isActive() {
		try {
			final Mode mode = getMode();
			if (mode instanceof ModeAuto) {
				return true;
			} else if (mode instanceof ModeInterval) {
				return true;
			} else if (mode instanceof ModeDisabled) {
				return false;
			} else {
				return false;
			}
		} catch (final Exception ex) {
			LoggerFactory.getLogger(getClass()).warn(
					"Failed to parse setting: " + ProgramSettings.instance().get(setting));
			return true;
		}
	}

	private static final Pattern intervalPattern = Pattern.compile("([0-9]+)-([0-9]+)");

	protected static class Interval {
		private final int low;
		private final int high;
		/** A lookup table for each hour indicating if it corresponds to this interval */
		private final boolean[] acceptedHours;

		/**
		 * Out-of-range bounds are clamped before the table is built, so 5-30 becomes 5-23.
		 */
		public Interval(int low, int high) {
			if (low < 0) {
				low = 0;
			}
			if (low > 23) {
				low = 23;
			}
			if (high < 0) {
				high = 0;
			}
			if (high > 23) {
				high = 23;
			}
			this.low = low;
			this.high = high;

			acceptedHours = new boolean[24];
			int current = low;
			boolean accept = true;
			// Walks all 24 hours starting at low, wrapping from 23 to 0. It marks hours true up to
			// and including high, and false after that. For 22-2 this marks 22, 23, 0, 1 and 2.
			// When low equals high, only that one hour is true.
			for (int loop = 0; loop < acceptedHours.length; loop++) {
				acceptedHours[current] = accept;
				if (current == high) {
					// last one included
					accept = false;
				}
				current++;
				if (current > 23) {
					current = 0;
				}
			}
		}

		@Override
		public String toString() {
			return low + " - " + high;
		}

		/** Determines if a specific hour corresponds to the Interval */
		public boolean withinInterval(final int hour) {
			if (hour < 0 || hour > 23) {
				// not day-hour
				return false;
			}
			return acceptedHours[hour];
		}
	}
}
