/*
 * Presents one remote file as an IFile by pairing a RemoteFileAccess with a RemoteFileInfo
 * snapshot. Name, time, size and writability come from that snapshot as it was captured and are
 * not refreshed. Delete, read and write are forwarded to the access using the info's path.
 */
package com.fennerix.vfs.remote;

import com.fennerix.vfs.IFile;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * A file on a remote system.
 */
public class RemoteFile implements IFile {
    protected final RemoteFileAccess access;
    /**
     * The folder subclasses also build their child paths from this info's path.
     */
    protected final RemoteFileInfo fileInfo;

    RemoteFile(RemoteFileAccess access, RemoteFileInfo fileInfo) {
        this.access = access;
        this.fileInfo = fileInfo;
    }

    @Override
    public String getName() {
        return fileInfo.getName();
    }

    @Override
    public long getLastModified() {
        return fileInfo.getLastModified();
    }

    @Override
    public long getSize() {
        return fileInfo.getSize();
    }

    @Override
    public boolean isWritable() {
        return fileInfo.isWritable();
    }

    @Override
    public void delete() throws IOException {
        access.delete(fileInfo.getPath());
    }

    @Override
    public InputStream read() throws IOException {
        return access.read(fileInfo.getPath());
    }

    @Override
    public OutputStream write() throws IOException {
        return access.write(fileInfo.getPath());
    }

    @Override
    public String toString() {
        return getClass().getSimpleName() + "(" + fileInfo.getPath() + ")";
    }

    @Override
    public int hashCode() {
        return fileInfo.getPath().hashCode();
    }

    @Override
    public boolean equals(Object obj) {
        // Because RemoteFolder extends this class, a file object and a folder object with the same
        // path compare equal.
        if (obj instanceof RemoteFile) {
            return fileInfo.getPath().equals(((RemoteFile) obj).fileInfo.getPath());
        }
        return false;
    }

}
