package com.fennerix.vfs.remote;

import com.fennerix.vfs.IBase;
import com.fennerix.vfs.IFolder;
import com.fennerix.vfs.IResolver;

import java.io.IOException;
import java.net.URI;

/**
 * Resolves a remote VFS URI into a remote file, folder or project folder on the local system.
 * The URI uses the scheme <b>rvfs</b> and the host portion is ignored.
 */
public class RemoteLocalizedResolver extends RemoteResolver implements IResolver {

	/**
	 * The URI scheme.
	 */
	public static final String SCHEME = "rvfs";
	
    private final IFolder localRoot;

    public RemoteLocalizedResolver(IFolder localRoot) {
        this.localRoot = localRoot;
    }

    @Override
    public boolean supportsScheme(String scheme) {
        // Case-insensitive, so "RVFS" also matches.
        return SCHEME.equalsIgnoreCase(scheme);
    }

    @Override
    public IBase resolve(URI uri) throws IOException {
        // Only the URI path is used; scheme and host are not inspected here.
        return getLocal(uri.getPath());
    }

    /**
     * Walks folders by "/" segments. The last segment is tried as a folder first and then as a
     * file, so a folder shadows a file of the same name. Returns null if an intermediate folder is
     * missing.
     */
    private IBase getLocal(String path) {
        if (isRootPath(path)) {
            return localRoot;
        }
        IFolder folder = localRoot;
        while (true) {
            int index = path.indexOf(RemoteFileAccess.PATH_DIV);
            if (index > -1) {
                String name = path.substring(0, index);
                path = path.substring(index + 1);
                folder = folder.getFolder(name);
                if (folder == null) {
                    break;
                }
                continue;
            }
            IBase base = folder.getFolder(path);
            if (base == null) {
                base = folder.getFile(path);
            }
            return base;
        }
        return null;
    }

}
