/*
 * Answers RemoteFileAccess requests by walking a local IFolder tree from a root, splitting each
 * path on "/" in the private getFolder and getFile helpers. Lookups build fresh RemoteFileInfo
 * snapshots from what they find, and listings and newly created entries get their paths from
 * RemoteResolver.subPath. Methods whose interface signature declares no IOException turn checked
 * failures into UncheckedIOException. Info and listing calls return null for a missing path
 * instead of throwing.
 */
package com.fennerix.vfs.remote;

import com.fennerix.vfs.IBase;
import com.fennerix.vfs.IFile;
import com.fennerix.vfs.IFolder;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.util.ArrayList;
import java.util.Collection;

/**
 * Serves RemoteFileAccess calls from a local folder tree. Paths that do not exist give a
 * FileNotFoundException, or an IllegalArgumentException where no IOException is declared.
 */
public class RemoteFileAccessImpl implements RemoteFileAccess {

    private IFolder root;

    public RemoteFileAccessImpl(IFolder root) {
        this.root = root;
    }

    @Override
    public RemoteFileInfo getFolderInfo(String path) {
        IFolder folder = getFolder(path);
        if (folder == null) {
            return null;
        }
        return new RemoteFileInfo(path, folder);
    }

    @Override
    public RemoteFileInfo getFileInfo(String path) {
        IFile file = getFile(path);
        if (file == null) {
            return null;
        }
        return new RemoteFileInfo(path, file);
    }

    @Override
    public void delete(String path) {
        // A file at the path is tried before a folder, so if a file and a folder share the path,
        // the file is deleted.
        IBase base = getFile(path);
        if (base == null) {
            base = getFolder(path);
        }
        if (base == null) {
            throw new IllegalArgumentException("Not found: " + path);
        }
        try {
            base.delete();
        } catch (IOException e) {
            // The interface's delete declares no IOException, so the checked failure is wrapped.
            throw new UncheckedIOException("Failed to delete: " + path, e);
        }
    }

    @Override
    public InputStream read(String path) throws IOException {
        IFile file = getFile(path);
        if (file == null) {
            throw new FileNotFoundException("File not found: " + path);
        }
        return file.read();
    }

    @Override
    public OutputStream write(String path) {
        IFile file = getFile(path);
        if (file == null) {
            throw new IllegalArgumentException("File not found: " + path);
        }
        try {
            return file.write();
        } catch (IOException e) {
            throw new UncheckedIOException("Failed to write: " + path, e);
        }
    }

    @Override
    public Collection<RemoteFileInfo> listFiles(String path) {
        IFolder folder = getFolder(path);
        if (folder == null) {
            return null;
        }
        Collection<IFile> files = folder.listFiles();
        Collection<RemoteFileInfo> infos = new ArrayList<RemoteFileInfo>(files.size());
        for (IFile f : files) {
            // Child paths follow subPath: parent "docs" and name "a.txt" give "docs/a.txt", while
            // a root parent gives "/a.txt".
            infos.add(new RemoteFileInfo(RemoteResolver.subPath(path, f.getName()), f));
        }
        return infos;
    }

    @Override
    public Collection<RemoteFileInfo> listFolders(String path) {
        IFolder folder = getFolder(path);
        if (folder == null) {
            return null;
        }
        Collection<IFolder> folders = folder.listFolders();
        Collection<RemoteFileInfo> infos = new ArrayList<RemoteFileInfo>(folders.size());
        for (IFolder f : folders) {
            infos.add(new RemoteFileInfo(RemoteResolver.subPath(path, f.getName()), f));
        }
        return infos;
    }

    @Override
    public RemoteFileInfo newFile(String basePath, String name) throws IOException {
        // A missing base folder gives FileNotFoundException, and a clash with an existing name is
        // left to the folder's own newFile.
        IFile file = existingFolder(basePath).newFile(name);
        // Written empty so that it exists, with a size and time for its info and listings.
        file.write().close();
        return new RemoteFileInfo(RemoteResolver.subPath(basePath, name), file);
    }

    @Override
    public RemoteFileInfo newFolder(String basePath, String name) throws IOException {
        IFolder folder = existingFolder(basePath).newFolder(name);
        return new RemoteFileInfo(RemoteResolver.subPath(basePath, name), folder);
    }

    private IFolder existingFolder(String path) throws FileNotFoundException {
        IFolder folder = getFolder(path);
        if (folder == null) {
            throw new FileNotFoundException("Folder not found: " + path);
        }
        return folder;
    }

    private IFolder getFolder(String path) {
        // Null, empty or "/" all mean the root itself.
        if (RemoteResolver.isRootPath(path)) {
            return root;
        }
        IFolder folder = root;
        while (true) {
            // Each pass strips the segment before the next divider and descends into it; e.g.
            // "a/b" visits "a" and then looks up "b" in it. The last segment, with no divider
            // left, is looked up as a folder.
            int index = path.indexOf(PATH_DIV);
            if (index > -1) {
                String name = path.substring(0, index);
                path = path.substring(index + 1);
                folder = folder.getFolder(name);
                // A missing intermediate folder ends the walk with null.
                if (folder == null) {
                    break;
                }
                continue;
            }
            folder = folder.getFolder(path);
            break;
        }
        return folder;
    }

    /**
     * Unlike getFolder, there is no root check, so a bare name such as "x.txt" is looked up
     * directly in the root.
     */
    private IFile getFile(String path) {
        IFolder folder = root;
        while (true) {
            int index = path.indexOf(PATH_DIV);
            if (index > -1) {
                String name = path.substring(0, index);
                path = path.substring(index + 1);
                folder = folder.getFolder(name);
                if (folder == null) {
                    return null;
                }
            } else {
                // The remaining segment is taken as a file name in the folder reached.
                return folder.getFile(path);
            }
        }
    }
}
