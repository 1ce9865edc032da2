/*
 * Holds an in-memory tree in which each folder keeps its child files and subfolders in maps keyed
 * by name. Children are built through newFile, newFolder or getFolder with create, so they get
 * this folder as parent and a path resolved from its path. The public constructor makes the root
 * at "/", and the package-private constructor links a child to its parent. MemFile reads this
 * folder's path and removes itself from the files map. Names are unique within each map, but a
 * file and a subfolder may share a name because the two maps are separate.
 */
package com.fennerix.vfs.impl.mem;

import com.fennerix.vfs.IFile;
import com.fennerix.vfs.IFolder;

import java.io.IOException;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

/**
 * A simple in-memory file system.
 * Useful for testing purposes or for cases were you do not need persistence.
 */
public class MemFolder implements IFolder {

    private MemFolder parent;
    /**
     * Package-private so MemFile can resolve its own path from it.
     */
    Path path;
    private long lastModified;
    Map<String, MemFile> files;
    private Map<String, MemFolder> folders;

    public MemFolder() {
        this.files = new HashMap<>();
        this.folders = new HashMap<>();
        this.path = Paths.get("/");
        this.lastModified = System.currentTimeMillis();
    }

    MemFolder(MemFolder parent, String name) {
        this.files = new HashMap<>();
        this.folders = new HashMap<>();
        this.parent = parent;
        this.path = parent.path.resolve(name);
        this.lastModified = System.currentTimeMillis();
    }

    @Override
    public String getName() {
        // The root path "/" has no file name: the root's name is empty.
        return path.getFileName() == null ? "" : path.getFileName().toString();
    }

    @Override
    public long getLastModified() {
        return lastModified;
    }

    @Override
    public boolean isWritable() {
        return true;
    }

    @Override
    public void delete() throws IOException {
        // TODO recursive delete???
        if (parent != null) {
            // Only the parent's map entry and this folder's own maps are dropped, and child
            // objects are not visited. The root, which has no parent, just loses its maps.
            parent.folders.remove(getName());
        }
        files = null;
        folders = null;
    }

    @Override
    public IFile getFile(String name) {
        return files.get(name);
    }

    @Override
    public Collection<IFile> listFiles() {
        // Returns the map's live values view, cast raw to widen MemFile to IFile, so it changes as
        // files are added or deleted.
        return (Collection) files.values();
    }

    @Override
    public IFile newFile(String name) throws IOException {
        if (files.containsKey(name)) {
            throw new IOException("File already exists: " + name);
        }
        MemFile file = new MemFile(this, name);
        files.put(name, file);
        return file;
    }

    @Override
    public IFolder getFolder(String name) {
        return folders.get(name);
    }

    @Override
    public IFolder getFolder(String name, boolean create) {
        // An existing folder is returned as is; otherwise one is made only when create is true,
        // and null is returned when it is false.
        MemFolder folder = folders.get(name);
        if (folder != null) {
            return folder;
        }
        if (create) {
            folder = new MemFolder(this, name);
            folders.put(name, folder);
        }
        return folder;
    }

    @Override
    public Collection<IFolder> listFolders() {
        return (Collection) folders.values();
    }

    @Override
    public IFolder newFolder(String name) throws IOException {
        if (folders.containsKey(name)) {
            throw new IOException("Folder already exists: " + name);
        }
        MemFolder folder = new MemFolder(this, name);
        folders.put(name, folder);
        return folder;
    }

    @Override
    public String toString() {
        return getClass().getSimpleName() + "(" + path + ")";
    }

    @Override
    public int hashCode() {
        return path.hashCode();
    }

    @Override
    public boolean equals(Object obj) {
        if (obj instanceof MemFolder) {
            return path.equals(((MemFolder) obj).path);
        }
        return false;
    }
}
