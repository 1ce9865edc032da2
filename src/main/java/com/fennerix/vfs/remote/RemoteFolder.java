/*
 * Presents a remote folder as an IFolder by forwarding child lookups, listings and creation to the
 * shared RemoteFileAccess, using paths built from this folder's path. Each answer's RemoteFileInfo
 * is wrapped in a new RemoteFile or folder object. Folder results from lookups and listings go
 * through RemoteResolver.toFolder, which picks RemoteProjectFolder when the info's type is
 * IProjectFolder.
 */
package com.fennerix.vfs.remote;

import com.fennerix.vfs.IFile;
import com.fennerix.vfs.IFolder;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;

/**
 * A folder on a remote system.
 */
public class RemoteFolder extends RemoteFile implements IFolder {

    RemoteFolder(RemoteFileAccess access, RemoteFileInfo fileInfo) {
        super(access, fileInfo);
    }

    @Override
    public IFile getFile(String name) {
        // A null info from the access means there is no such file, so null is returned.
        RemoteFileInfo info = access.getFileInfo(genSubPath(name));
        if (info == null) {
            return null;
        }
        return new RemoteFile(access, info);
    }

    @Override
    public Collection<IFile> listFiles() {
        Collection<RemoteFileInfo> infos = access.listFiles(fileInfo.getPath());
        Collection<IFile> files = new ArrayList<IFile>(infos.size());
        for (RemoteFileInfo i : infos) {
            files.add(new RemoteFile(access, i));
        }
        return files;
    }

    @Override
    public IFile newFile(String name) throws IOException {
        RemoteFileInfo info = access.newFile(fileInfo.getPath(), name);
        if (info == null) {
            return null;
        }
        return new RemoteFile(access, info);
    }

    @Override
    public IFolder getFolder(String name) {
        RemoteFileInfo info = access.getFolderInfo(genSubPath(name));
        if (info == null) {
            return null;
        }
        return RemoteResolver.toFolder(access, info);
    }

    @Override
    public IFolder getFolder(String name, boolean create) {
        RemoteFileInfo info = access.getFolderInfo(genSubPath(name));
        if (info == null) {
            if (create) {
                // When the folder is absent and create is true, nothing is sent to the access. The
                // returned folder holds a made-up info with -1 for time and size and writable set
                // to true.
                return new RemoteFolder(access, new RemoteFileInfo(genSubPath(name), name, -1, -1, true, IFolder.class));
            } else {
                return null;
            }
        }
        return RemoteResolver.toFolder(access, info);
    }

    @Override
    public Collection<IFolder> listFolders() {
        Collection<RemoteFileInfo> infos = access.listFolders(fileInfo.getPath());
        Collection<IFolder> folders = new ArrayList<IFolder>(infos.size());
        for (RemoteFileInfo i : infos) {
            folders.add(RemoteResolver.toFolder(access, i));
        }
        return folders;
    }

    @Override
    public IFolder newFolder(String name) throws IOException {
        // Unlike getFolder, the result is always a plain RemoteFolder and is not passed through
        // toFolder.
        RemoteFileInfo info = access.newFolder(fileInfo.getPath(), name);
        if (info == null) {
            return null;
        }
        return new RemoteFolder(access, info);
    }

    @Override
    public String toString() {
        return getClass().getSimpleName() + ":" + fileInfo.getPath();
    }

    // Private methods

    private String genSubPath(String name) {
        return RemoteResolver.subPath(fileInfo.getPath(), name);
    }

}
