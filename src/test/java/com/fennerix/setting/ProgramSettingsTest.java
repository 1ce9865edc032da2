/*
 * Checks that ProgramSettings reads and writes config.ini in the folder named by
 * osgi.configuration.area. Values in the file are read, and missing ones fall back to defaults.
 * Set values are mirrored into system properties and written back without losing other keys, and
 * unset removes the key.
 */
package com.fennerix.setting;

import static org.junit.Assert.*;

import java.io.File;
import java.nio.file.Files;
import java.util.Properties;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class ProgramSettingsTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Test
    public void readsAndWritesConfigIniInConfigurationArea() throws Exception {
        File conf = tmp.getRoot();
        File ini = new File(conf, "config.ini");
        Files.writeString(ini.toPath(), "update.track=beta\nosgi.bundles=a,b\n");
        // Set before instance() is called, so the settings read this folder's config.ini.
        System.setProperty("osgi.configuration.area", conf.toURI().toString());

        ProgramSettings settings = ProgramSettings.instance();
        assertEquals("beta", settings.get(ProgramSettings.UPDATE_TRACK));
        // update.restart is absent from the file, so its default, night, is returned.
        assertEquals("night", settings.get(ProgramSettings.UPDATE_RESTART));

        assertTrue(settings.set(ProgramSettings.MAINTENANCE_MODE, true));
        // set also writes the matching system property.
        assertEquals("true", System.getProperty("maintenance.mode"));
        // The install id is created on the first request, stays the same afterwards, and is saved
        // to the file.
        String id = settings.getInstallId();
        assertEquals(id, settings.getInstallId());

        Properties written = new Properties();
        try (var in = Files.newInputStream(ini.toPath())) {
            written.load(in);
        }
        assertEquals("true", written.getProperty("maintenance.mode"));
        assertEquals(id, written.getProperty("install.id"));
        // Keys that are not program settings, such as the bundle list, survive the rewrite.
        assertEquals("a,b", written.getProperty("osgi.bundles"));

        assertTrue(settings.unset(ProgramSettings.UPDATE_TRACK));
        // After unset, the default, release, is reported and the key is gone from the file.
        assertEquals("release", settings.get(ProgramSettings.UPDATE_TRACK));
        assertFalse(Files.readString(ini.toPath()).contains("update.track"));
        assertTrue(ProgramSettings.listDefined().contains(ProgramSettings.INSTALL_ID));
    }
}
