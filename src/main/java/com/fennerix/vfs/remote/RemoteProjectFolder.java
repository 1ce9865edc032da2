/*
 * Adds a project reference to a remote folder, built from its info's path and name.
 */
package com.fennerix.vfs.remote;

import com.fennerix.vfs.IProjectFolder;
import com.fennerix.vfs.ProjectRef;

import java.net.URI;
import java.net.URISyntaxException;

/**
 * A project folder on a remote system.
 */
public class RemoteProjectFolder extends RemoteFolder implements IProjectFolder {

    RemoteProjectFolder(RemoteFileAccess access, RemoteFileInfo fileInfo) {
        super(access, fileInfo);
    }

    @Override
    public ProjectRef getRef() {
        try {
            // With no host, an absolute path such as "/proj" gives "rvfs:/proj", while a relative
            // path makes the constructor throw URISyntaxException.
            URI uri = new URI(RemoteResolver.SCHEME, null, fileInfo.getPath(), null);
            return new ProjectRef(uri, fileInfo.getName());
        } catch (URISyntaxException e) {
            throw new RuntimeException("Failed to create URI from path: " + fileInfo.getPath(), e);
        }
    }
}
