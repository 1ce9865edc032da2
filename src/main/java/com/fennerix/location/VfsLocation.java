/*
 * A Location backed by one VFS folder, with per-user folders kept as subfolders of a fixed users
 * folder under that root. getUserFolder reaches one user's folder and can create the chain on the
 * way, while getUserFolders only lists what already exists.
 */
package com.fennerix.location;

import com.fennerix.vfs.IFolder;

import java.util.HashMap;
import java.util.Map;

public class VfsLocation implements Location
{
	public final static String USERS_FOLDER_NAME = "users";

	private final Area area;
	private final IFolder folder;

	public VfsLocation(Area area, IFolder folder)
	{
		this.area = area;
		this.folder = folder;
	}

	@Override
    public Area getArea()
    {
	    return area;
    }

	@Override
	public IFolder getFolder()
	{
		return folder;
	}

	@Override
    public IFolder getUserFolder(String user, boolean createIfMissing) {
		IFolder usersFolder = folder.getFolder(USERS_FOLDER_NAME, createIfMissing);
		if (usersFolder == null)
			return null;

		return usersFolder.getFolder(user, createIfMissing);
	}

	@Override
    public Map<String, IFolder> getUserFolders()
    {
		Map<String,IFolder> userFolders = new HashMap<String,IFolder>();
		
		// Uses the one-argument lookup, which has no create flag, so listing creates nothing; a
		// missing users folder yields an empty map.
		IFolder usersFolder = folder.getFolder(USERS_FOLDER_NAME);
		if (usersFolder == null)
			return userFolders;
		
		// The loop variable hides the root field folder; entries are keyed by each user folder's
		// name.
		for (IFolder folder : usersFolder.listFolders())
			userFolders.put(folder.getName(), folder);

		return userFolders;
    }
}
