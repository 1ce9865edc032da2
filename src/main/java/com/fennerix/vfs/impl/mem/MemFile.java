/*
 * Keeps one file's contents as a byte array, held by its parent MemFolder, which creates it and
 * tracks it by name in its files map. Contents change only when a stream from write() is closed,
 * so a file whose written stream was never closed has no data, and getSize and read throw.
 * Identity is the resolved path, so equality does not depend on contents.
 */
package com.fennerix.vfs.impl.mem;

import com.fennerix.vfs.IFile;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.file.Path;

/**
 * A simple in-memory file system.
 * Useful for testing purposes or for cases were you do not need persistence.
 */
public class MemFile implements IFile {

    private MemFolder parent;
    private Path path;
    private long lastModified;
    private byte[] data;

    MemFile(MemFolder parent, String name) {
        this.parent = parent;
        // The parent's path is resolved with the name, e.g. the root "/" and "a.txt" give
        // "/a.txt".
        this.path = parent.path.resolve(name);
        this.lastModified = System.currentTimeMillis();
    }

    @Override
    public String getName() {
        return path.getFileName().toString();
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
        parent.files.remove(getName());
        // Clearing the data makes later getSize and read calls throw, as for a file that was never
        // written.
        data = null;
    }

    @Override
    public long getSize() {
        if (data == null) {
            throw new RuntimeException("File does not exists: " + this);
        }
        return data.length;
    }

    @Override
    public InputStream read() throws IOException {
        if (data == null) {
            throw new RuntimeException("File does not exists: " + this);
        }
        return new ByteArrayInputStream(data);
    }

    @Override
    public OutputStream write() throws IOException {
        return new ByteArrayOutputStream() {
            @Override
            public void close() {
                // Each close replaces all contents with the whole buffer, so written bytes become
                // visible only after close.
                data = toByteArray();
                lastModified = System.currentTimeMillis();
            }
        };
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
        if (obj instanceof MemFile) {
            return path.equals(((MemFile) obj).path);
        }
        return false;
    }
}
