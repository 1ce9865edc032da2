/*
 * Reads a folder's project.prefs properties and takes a project name from them.
 */
package com.fennerix.vfs;

import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

public class ProjectFolderUtil {

    public static final String PROP_FILENAME = "project.prefs";
    public static final String PROP_NAME = "name";

    /**
     * Returns null when the folder has no project.prefs, and the folder's own name when the file
     * lacks a name key.
     */
    public static String getProjectName(IFolder folder) throws IOException {
        Properties p = readProperties(folder, PROP_FILENAME);
        if (p == null) {
            return null;
        }

        String name = p.getProperty(PROP_NAME);
        if (name == null) {
            name = folder.getName();
        }

        return name;
    }

    /**
     * Returns null for a missing file; the stream is closed even if load throws.
     */
    public static Properties readProperties(IFolder folder, String filename) throws IOException {
        IFile file = folder.getFile(filename);
        if (file == null) {
            return null;
        }

        InputStream is = file.read();

        Properties p = new Properties();
        try {
            p.load(is);
        } finally {
            is.close();
        }

        return p;
    }
}
