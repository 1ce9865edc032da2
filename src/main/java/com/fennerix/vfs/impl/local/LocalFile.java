/*
 * Wraps a java.nio Path on the local file system as a virtual file. Attribute queries, streams,
 * deletion, renaming and copying all go straight to java.nio.file.Files on that one path. Rename
 * and copy return a new LocalFile for the target and leave this object pointing at the old path.
 * Equality and hashing rest on the path alone, and LocalFolder extends this class for directories.
 */
package com.fennerix.vfs.impl.local;

import com.fennerix.vfs.IFile;
import com.fennerix.vfs.RenamableFile;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.nio.file.attribute.BasicFileAttributes;

public class LocalFile implements IFile, RenamableFile {
    /**
     * The path is never reassigned, so a renamed file is represented by a new object.
     */
    protected final Path path;
    
    LocalFile(Path path) {
        this.path = path;
    }

    @Override
    public String getName() {
        return path.getFileName().toString();
    }    

    @Override
    public long getLastModified() {
        try {
            // Attributes are read from disk on each call. An IOException, for example on a missing
            // file, is rethrown unchecked so these getters keep their IFile signatures.
            return Files.readAttributes(path, BasicFileAttributes.class).lastModifiedTime().toMillis();
        } catch (IOException e) {
            throw new RuntimeException("Failed read file attributes on: " + path, e); 
        }
    }

    @Override
    public long getSize() {
        try {
            return Files.readAttributes(path, BasicFileAttributes.class).size();
        } catch (IOException e) {
            throw new RuntimeException("Failed read file attributes on: " + path, e); 
        }
    }
    
    /**
     * Return true if this file is writable.
     * In the case of a file that does not yet exist and can be created true is returned. 
     * @return True if this file is writable or create-able.
     */
    @Override
    public boolean isWritable() {
        // A path that does not exist counts as writable when its nearest existing ancestor is,
        // since lazy folders make the missing ones on first use.
        Path existing = path.toAbsolutePath();
        while (existing != null && !Files.exists(existing)) existing = existing.getParent();
        return existing != null && Files.isWritable(existing);
    }

    @Override
    public void delete() throws IOException {
        Files.delete(path);
    }

    @Override
    public InputStream read() throws IOException {
        return Files.newInputStream(path);
    }

    @Override
    public OutputStream write() throws IOException {
        // With no options, Files.newOutputStream creates the file if needed and truncates an
        // existing one. This is how a file returned by LocalFolder.newFile comes into being on
        // disk.
        return Files.newOutputStream(path);
    }
    
    @Override
    public synchronized LocalFile rename(String name) throws IOException {
        return new LocalFile(renameFile(name)); 
    }
    
    @Override
    public synchronized LocalFile copy(String name) throws IOException {
        return new LocalFile(copyFile(name)); 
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
    public boolean equals(Object o) {
        // Paths are compared as given, without being made absolute or normalized, so two spellings
        // of the same location compare unequal.
        return (o instanceof LocalFile) ? path.equals(((LocalFile) o).path) : false;
    }
    
    public Path getPath() {
        return path;
    }
    
    public File getFile() {
        return path.toFile();
    }
    
    // Helpers ..
    
    protected Path renameFile(String name) throws IOException {
        if (name == null) throw new IllegalArgumentException("New name can not be null");

        // The new name is resolved against the parent directory, so the target is a sibling:
        // "/data/a.txt" renamed to "b.txt" gives "/data/b.txt".
        Path target = path.getParent().resolve(name);

        // When the source does not exist nothing is moved, but the target path is still returned.
        // ATOMIC_MOVE makes the move a single file-system operation or raises an IOException.
        if (Files.exists(path)) Files.move(path, target, StandardCopyOption.ATOMIC_MOVE);
        
        return target;
    }
    
    protected Path copyFile(String name) throws IOException {
        if (name == null) throw new IllegalArgumentException("New name can not be null");
        
        Path target = path.getParent().resolve(name);
        
        // An existing target is overwritten. A missing source again returns the target without
        // copying anything.
        if (Files.exists(path)) Files.copy(path, target, StandardCopyOption.REPLACE_EXISTING);
        
        return target;
    }
}
