package com.fennerix.vfs.remote;

import com.fennerix.vfs.IBase;
import com.fennerix.vfs.IFile;
import com.fennerix.vfs.IFolder;
import com.fennerix.vfs.IProjectFolder;

import java.io.Serializable;

/**
 * Information about a file, folder, or project folder on a remote system.
 */
public class RemoteFileInfo implements Serializable {

    /**
     * The fields make up the serialized form, so changing them calls for a new id.
     */
    private static final long serialVersionUID = 3293624798118059509L;

    private String path;
    private String name;
    private long lastModified;
    private long size;
    private boolean writable;
    /**
     * The IBase constructor sets this to IFile, IFolder or IProjectFolder. toFolder compares it
     * with equals, not by subtype.
     */
    private Class<? extends IBase> type;

    /**
     * Leaves every field at its default value.
     */
    RemoteFileInfo() {
    }

    /**
     * Constructor.
     *
     * @param path the path.
     * @param name the name.
     * @param lastModified the last modified.
     * @param size the size.
     * @param writable the is writable flag.
     * @param type the type.
     */
    public RemoteFileInfo(String path, String name, long lastModified, long size, boolean writable, Class<? extends IBase> type) {
        this.path = path;
        this.name = name;
        this.lastModified = lastModified;
        this.size = size;
        this.writable = writable;
        this.type = type;
    }

    /**
     * Constructor.
     *
     * @param path the path.
     * @param base the base.
     */
    public RemoteFileInfo(String path, IBase base) {
        // Order matters. RemoteProjectFolder is both an IProjectFolder and an IFolder, so testing
        // IFolder first would record it as a plain folder. Any other IBase is recorded as a file.
        if (base instanceof IProjectFolder) {
            type = IProjectFolder.class;
        } else if (base instanceof IFolder) {
            type = IFolder.class;
        } else {
            type = IFile.class;
        }
        this.path = path;
        name = base.getName();
        lastModified = base.getLastModified();
        writable = base.isWritable();
        // Size is read only for files, and folders keep 0. A MemFile that was never written throws
        // here.
        if (base instanceof IFile) {
            size = ((IFile) base).getSize();
        }
    }

    /**
     * @return the path.
     */
    public String getPath() {
        return path;
    }

    /**
     * @return the name.
     */
    public String getName() {
        return name;
    }

    /**
     * @return the last modified date/time.
     */
    public long getLastModified() {
        return lastModified;
    }

    /**
     * @return the size.
     */
    public long getSize() {
        return size;
    }

    /**
     * @return the writable flag.
     */
    public boolean isWritable() {
        return writable;
    }

    /**
     * @return the IBase type.
     */
    public Class<? extends IBase> getType() {
        return type;
    }

}
