/*
 * Checks a VfsLocation over a temporary folder. Data for a user lands under users/<user>/<id>, and
 * data for a null user under global/<id>. Only users with data are listed. It also checks that the
 * configuration area follows osgi.configuration.area, and the name and URI helpers of FileUtil and
 * URIUtil.
 */
package com.fennerix.location;

import static org.junit.Assert.*;

import com.fennerix.vfs.IFolder;
import com.fennerix.vfs.impl.local.LocalResolver;

import java.io.File;
import java.io.IOException;
import java.net.URI;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class LocationTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Test
    public void dataFoldersAndUsersOfVfsLocation() throws IOException {
        File root = tmp.getRoot();
        Location location = new VfsLocation(Area.PERSISTENT, LocalResolver.resolveFolder(root));
        // A fresh location has no users, and asking for one without creating it returns null
        // rather than making a folder.
        assertTrue(location.getUserFolders().isEmpty());
        assertNull(location.getUserFolder("alice", false));

        IFolder data = Locations.getDataFolder(location, "com.example", "alice");
        // Closing the empty write stream is enough to create the file together with its missing
        // parent folders.
        data.newFile("d.txt").write().close();
        assertTrue(new File(root, "users/alice/com.example/d.txt").isFile());
        // The user now appears in the map because data was written for them.
        assertEquals(java.util.Set.of("alice"), location.getUserFolders().keySet());

        Locations.getDataFolder(location, "com.example", null).newFile("g.txt").write().close();
        assertTrue(new File(root, "global/com.example/g.txt").isFile());
    }

    @Test
    public void configurationAreaFromSystemProperty() throws IOException {
        File conf = tmp.newFolder("my conf");
        // The folder name holds a space, so the property is a percent-encoded URI that must be
        // decoded back to "my conf".
        System.setProperty("osgi.configuration.area", conf.toURI().toString());
        assertEquals("my conf", Locations.getConfigurationArea().getName());
    }

    @Test
    public void fileSystemSafeNamesAndUris() throws Exception {
        // The expected output shows outer spaces dropped, slash, colon and star replaced by
        // underscores, and the doubled trailing dot reduced to one.
        assertEquals("a_b_c_.", FileUtil.makeFilesystemSafe(" a/b:c*.. "));
        // The expected output shows the run of space, dot and slash becoming a single underscore
        // while the hyphen stays; null input gives null.
        assertEquals("a_b-c", FileUtil.makeFilesystemSafeID(" a ./b-c"));
        assertNull(FileUtil.makeFilesystemSafeID(null));
        // The space is percent-encoded, where URI.create would reject the raw text.
        assertEquals(URI.create("file:/a%20b"), URIUtil.create("file:/a b"));
        assertEquals(URI.create("file:/x%20y/"), URIUtil.toUri(new java.net.URL("file:/x y/")));
        assertNull(URIUtil.toUri(null));
    }
}
