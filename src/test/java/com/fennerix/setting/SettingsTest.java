/*
 * Checks Setting's parsing and defaults, the change-reporting get, set and unset of
 * PropertiesSettings, and how ProgramSettings, IntervalSetting, BackendMode and SystemState behave
 * against system properties. Tests that use ProgramSettings first call initVolatile so they start
 * from default values. Several tests change JVM-wide system properties, so the order in which
 * tests run can matter.
 */
package com.fennerix.setting;

import static org.junit.Assert.*;

import java.util.Calendar;
import java.util.Properties;

import org.junit.Test;

public class SettingsTest {

    @Test
    public void settingParsesTextAndFallsBackToItsDefault() {
        Properties p = new Properties();
        Setting<Integer> port = new Setting<>("port", Integer.class, 4445);
        // assertSame shows that get hands back the default object itself when the key is missing.
        assertSame(port.getDefaultValue(), port.get(p));
        port.set(p, 80);
        // The value is stored as its toString text.
        assertEquals("80", p.getProperty("port"));
        assertEquals(Integer.valueOf(80), port.get(p));
        port.set(p, null);
        assertFalse(p.containsKey("port"));

        assertEquals(Boolean.TRUE, new Setting<>("b", Boolean.class).valueFromString(" true "));
        assertEquals(Long.valueOf(7), new Setting<>("l", Long.class).valueFromString("7"));
        assertEquals(" s ", new Setting<>("s", String.class).valueFromString(" s "));
        // Parse errors are not caught, so bad text throws from get just as it does from
        // valueFromString.
        assertThrows(NumberFormatException.class, () -> port.valueFromString("x"));
        // Double is not among the handled types, so parsing throws IllegalArgumentException
        // whatever the text.
        assertThrows(IllegalArgumentException.class, () -> new Setting<>("d", Double.class).valueFromString("1"));
        // copy(null) keeps the id but drops the default, so the now missing key reads as null.
        assertNull(port.copy(null).get(p));
        assertEquals("port", port.copy(1).getId());
    }

    @Test
    public void propertiesSettings() {
        Properties p = new Properties();
        Settings settings = new PropertiesSettings("props", p);
        Setting<Boolean> flag = new Setting<>("flag", Boolean.class, false);
        assertFalse(settings.get(flag));
        // set returns true only when the stored value changes, and unset returns true only when
        // there was a value to remove.
        assertTrue(settings.set(flag, true));
        assertFalse(settings.set(flag, true));
        assertTrue(settings.get(flag));
        assertTrue(settings.unset(flag));
        assertFalse(settings.unset(flag));
        assertFalse(settings.get(flag));
    }

    @Test
    public void systemPropertiesTakePriorityUntilSet() {
        // Called before instance() so the heartbeat interval starts at its default of 10.
        ProgramSettings.initVolatile();
        ProgramSettings settings = ProgramSettings.instance();
        assertEquals(Integer.valueOf(10), settings.get(ProgramSettings.HEARTBEAT_INTERVAL));
        // A system property overrides the stored value on read: 20 is seen although nothing was
        // set.
        System.setProperty("heartbeat.interval", "20");
        assertEquals(Integer.valueOf(20), settings.get(ProgramSettings.HEARTBEAT_INTERVAL));
        assertTrue(settings.set(ProgramSettings.HEARTBEAT_INTERVAL, 30));
        // set writes through to the system property, so the store and the property agree at 30.
        assertEquals("30", System.getProperty("heartbeat.interval"));
        assertEquals(Integer.valueOf(30), settings.get(ProgramSettings.HEARTBEAT_INTERVAL));
        assertTrue(settings.unset(ProgramSettings.HEARTBEAT_INTERVAL));
        // unset clears the property as well, so the default of 10 is seen again.
        assertNull(System.getProperty("heartbeat.interval"));
        assertEquals(Integer.valueOf(10), settings.get(ProgramSettings.HEARTBEAT_INTERVAL));
    }

    @Test
    public void intervalSettingModes() {
        ProgramSettings.initVolatile();
        Setting<String> setting = ProgramSettings.TABLE_FILTERING_INTERVAL;
        IntervalSetting interval = new IntervalSetting(setting);
        // With no value stored, the interval is neither enabled nor active.
        assertFalse(interval.isEnabled());
        assertFalse(interval.isActive());

        // "Auto" enables the interval at any hour, and text that is not recognized still counts as
        // active.
        ProgramSettings.instance().set(setting, "Auto");
        assertTrue(interval.isEnabled());
        ProgramSettings.instance().set(setting, "unknown");
        assertTrue(interval.isActive());

        int hour = Calendar.getInstance().get(Calendar.HOUR_OF_DAY);
        // Worked example at 14:00: the range 15-13 wraps and covers every hour except 14, so it is
        // active but not enabled now. The range 14-14 covers only the current hour, so it is
        // enabled. At 23:00 the first range becomes 0-22.
        ProgramSettings.instance().set(setting, (hour + 1) % 24 + "-" + (hour + 23) % 24);
        assertFalse(interval.isEnabled());
        assertTrue(interval.isActive());
        ProgramSettings.instance().set(setting, hour + "-" + hour);
        assertTrue(interval.isEnabled());
    }

    @Test
    public void intervalHoursWrapAroundMidnight() {
        // A start after the end wraps past midnight: 22-2 includes 22, 23, 0, 1 and 2 but not 3 or
        // 21, and 24 is outside as no hour of the day.
        IntervalSetting.Interval night = new IntervalSetting.Interval(22, 2);
        assertTrue(night.withinInterval(22));
        assertTrue(night.withinInterval(0));
        assertTrue(night.withinInterval(2));
        assertFalse(night.withinInterval(3));
        assertFalse(night.withinInterval(21));
        assertFalse(night.withinInterval(24));
        // An end above 23 is clamped rather than wrapped, so 5-30 reaches 23 but not 0.
        IntervalSetting.Interval clamped = new IntervalSetting.Interval(5, 30);
        assertTrue(clamped.withinInterval(23));
        assertFalse(clamped.withinInterval(0));
    }

    @Test
    public void backendModeFromSystemProperty() {
        System.clearProperty(BackendMode.SYSTEM_PROP_NAME);
        assertNull(BackendMode.getCurrent());
        // Matching ignores case, so "Server" selects SERVER, and unknown text gives null rather
        // than an error.
        System.setProperty(BackendMode.SYSTEM_PROP_NAME, "Server");
        assertEquals(BackendMode.SERVER, BackendMode.getCurrent());
        System.setProperty(BackendMode.SYSTEM_PROP_NAME, "other");
        assertNull(BackendMode.getCurrent());
    }

    @Test
    public void systemState() {
        ProgramSettings.initVolatile();
        // Both are expected to be false in a plain test run with dev mode unset, and dev mode then
        // follows the setting.
        assertFalse(SystemState.isLaunchedByEclipse());
        assertFalse(SystemState.isDevMode());
        ProgramSettings.instance().set(ProgramSettings.DEV_MODE, true);
        assertTrue(SystemState.isDevMode());

        // Docker detection is expected to follow whether /.dockerenv exists.
        assertEquals(new java.io.File("/.dockerenv").isFile(), SystemState.isRunningInDocker());
        SystemState.setModelDdOpen(true);
        assertTrue(SystemState.isModelDbOpen());
        assertNotNull(SystemState.getHostname());
        // The machine name is expected to equal the host name, and the machine id to be lowercase
        // hexadecimal.
        assertEquals(SystemState.getHostname(), SystemState.getMachineName());
        assertTrue(SystemState.getMachineId().matches("[0-9a-f]+"));
    }
}
