package com.fennerix.location;

import com.fennerix.vfs.IFolder;

import java.util.Map;

/**
 * A generic location. Locations may be for bundles (bundle specific) or specific to a project.
 */
public interface Location
{
    Area getArea();

    IFolder getFolder();

    /**
     * The create flag asks for missing folders to be made on demand.
     */
    IFolder getUserFolder(String user, boolean create);
	
	Map<String,IFolder> getUserFolders();
}
