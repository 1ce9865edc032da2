package com.fennerix.vfs.remote;

import com.fennerix.vfs.IProjectFolder;

/**
 * Helpers for remote files, folders and project folders on a remote system.
 */
public class RemoteResolver {

	/**
	 * The URI scheme.
	 */
	public static final String SCHEME = "rvfs";

	/**
	 * Get root folder.
	 *
	 * @param access the remote file access implementation.
	 * @return the root folder.
	 */
	public static RemoteFolder rootFolder(RemoteFileAccess access) {
        // The empty string counts as a root path, so this asks access for the root folder's info.
        return toFolder(access, access.getFolderInfo(""));
    }

	/**
	 * Convert to a folder.
	 *
	 * @param access the remote file access implementation.
	 * @param info the remote file info.
	 *
	 * @return the folder.
	 */
    static RemoteFolder toFolder(RemoteFileAccess access, RemoteFileInfo info) {
        // Exact class comparison. Only info typed IProjectFolder becomes a project folder;
        // IFolder, IFile and other types all become a plain RemoteFolder.
        if (IProjectFolder.class.equals(info.getType())) {
            return new RemoteProjectFolder(access, info);
        } else {
            return new RemoteFolder(access, info);
        }
    }

    /**
     * Check if this the root path.
     *
     * @param path the path.
     *
     * @return <code>true</code> the root path.
     */
    static boolean isRootPath(String path) {
        // Null, empty and "/" are treated as root; "//" and "/a/" are not.
        if (path == null || path.isEmpty() || path.equals(RemoteFileAccess.PATH_DIV)) {
            return true;
        }
        return false;
    }

    /**
     * Create a sub path.
     *
     * @param parentPath the parent path.
     * @param name the name.
     *
     * @return the path.
     */
    static String subPath(String parentPath, String name) {
        // For example, a root parent and "a" give "/a", while "a" and "b" give "a/b". Names are
        // joined without checking them for "/".
        if (isRootPath(parentPath)) {
        	return RemoteFileAccess.PATH_DIV + name; // TODO For real remote access you may need to keep the path relative
        } else {
        	return parentPath + RemoteFileAccess.PATH_DIV + name; // TODO For real remote access you may need to keep the path relative
        }
    }
	
}
