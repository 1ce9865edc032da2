/*
 * Represents a local directory that may not exist yet: a lazy folder stands for a path to be
 * created on first write. Each folder keeps its parent so that creating a file or subfolder first
 * makes every missing lazy ancestor, top-down. Listings return LocalFile children for regular
 * files and LocalFolder children for directories, leaving out names that start with a dot.
 * Directories pass through LocalResolver.upgradeIfProjectFolder so that project directories come
 * back as LocalProjectFolder. Public methods synchronize on the folder instance.
 */
package com.fennerix.vfs.impl.local;

import com.fennerix.vfs.IFile;
import com.fennerix.vfs.IFolder;
import com.fennerix.vfs.RenamableFolder;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.file.DirectoryStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collection;

public class LocalFolder extends LocalFile implements IFolder, RenamableFolder {
    /**
     * This is the parent in the chain that doLazyCreate walks. It is null for a folder made
     * directly by LocalResolver, which ends the walk.
     */
    protected final LocalFolder parent;
    /**
     * When true the directory may be absent: listings then come back empty, and creation calls
     * make the directory.
     */
    private final boolean lazyCreate;

    LocalFolder(LocalFolder parent, Path path, boolean lazyCreate) {
        super(path);

        // A non-lazy folder must already be a directory at construction, so only lazy folders may
        // stand for missing paths.
        if (!lazyCreate && !Files.isDirectory(path)) throw new IllegalArgumentException("Not a directory: " + path);
        
        this.parent = parent;
        this.lazyCreate = lazyCreate;
    }

    @Override
    public synchronized IFile getFile(String name) {
        final Path file = path.resolve(name);
        
        // Returns null for anything that is not a regular file, including a subdirectory or a
        // missing name.
        return Files.isRegularFile(file) ? new LocalFile(file) : null;
    }
    
    @Override
    public synchronized Collection<IFile> listFiles() {
        // A lazy folder not yet on disk lists as empty instead of failing in newDirectoryStream.
        if (lazyCreate && !Files.isDirectory(path)) return new ArrayList<IFile>(); 
        
        final Collection<IFile> files = new ArrayList<IFile>();
        
        try (DirectoryStream<Path> stream = Files.newDirectoryStream(path)) {
            for (Path entry : stream) {
                // Dot-prefixed entries such as ".git" count as hidden and are skipped.
                boolean hidden = entry.getFileName().toString().startsWith(".");
                
                if (!hidden && Files.isRegularFile(entry)) files.add(new LocalFile(entry));
            }
        } catch (IOException e) {
            throw new RuntimeException("Failed listing files in: " + path, e);
        }
        
        return files;
    }
    
    /**
     * Create a new file in this folder. If the parent folder is a lazy folder (not yet on disk) it will be created. 
     * @throws IOException If this folder can not be created on disk or the file named exists
     */
    @Override
    public synchronized IFile newFile(String name) throws IOException {
        if (name == null) throw new IllegalArgumentException("File name can not be null");
        
        // This must come before the writability check, since a lazy folder's directory only exists
        // after this call.
        doLazyCreate();
        
        if (!Files.isWritable(path)) throw new IOException("Can not create file '" + name + "' because parent folder not writable: " + path);
        
        final Path newPath = path.resolve(name);
        
        if (Files.exists(newPath)) throw new IOException("File/folder already exists: " + newPath);
        
        // Only reserves the path: nothing is written until the returned file's write() opens a
        // stream.
        return new LocalFile(newPath);
    }
    
    @Override
    public synchronized IFolder getFolder(String name) {
        return getFolder(name, false);
    }

    @Override
    public synchronized IFolder getFolder(String name, boolean lazy) {
        final Path folderPath = path.resolve(name);
        
        
        
        // Existing directories come back as non-lazy folders, possibly upgraded to project
        // folders. The lazy branch is reached only when the path is not a directory, and the
        // folder it returns is not checked for project status.
        if (Files.isDirectory(folderPath)) return LocalResolver.upgradeIfProjectFolder(new LocalFolder(this, folderPath, false));
        if (lazy)                          return new LocalFolder(this, folderPath, true);
        
        return null;
    }
    
    @Override
    public synchronized Collection<IFolder> listFolders() {
        if (lazyCreate && !Files.isDirectory(path)) return new ArrayList<IFolder>(); 
        
        final Collection<IFolder> folders = new ArrayList<IFolder>();
        
        try (DirectoryStream<Path> stream = Files.newDirectoryStream(path)) {
            for (Path entry : stream) {
                boolean hidden = entry.getFileName().toString().startsWith(".");
                
                if (!hidden && Files.isDirectory(entry)) folders.add(LocalResolver.upgradeIfProjectFolder(new LocalFolder(this, entry, false)));
            }
        } catch (IOException e) {
            throw new RuntimeException("Failed listing folders in: " + path, e);
        }
        
        return folders;
    }
    
    /**
     * Create a folder below this folder. Also, if this folder is a lazy folder and only partially created, this folder with also be created.
     * @throws IOException If this folder can not be created on disk or the folder named exists
     */
    @Override
    public synchronized IFolder newFolder(String name) throws IOException {
        if (name == null) throw new IllegalArgumentException("Folder name can not be null");
        
        doLazyCreate();
        
        // Follows the same order as newFile: create lazy ancestors, check writability, refuse an
        // existing name, then create exactly one directory level with createDirectory.
        if (!Files.isWritable(path)) throw new IOException("Can not create file '" + name + "' because parent folder not writable: " + path);
        
        final Path newPath = path.resolve(name);
        
        if (Files.exists(newPath)) throw new IOException("File/folder already exists: " + newPath);
        
        Files.createDirectory(newPath);
        
        return new LocalFolder(this, newPath, false);
    }
    
    @Override
    public synchronized LocalFolder rename(String name) throws IOException {
        // The renamed folder keeps this folder's parent and lazy flag, and it is not passed
        // through the project-folder upgrade.
        return new LocalFolder(parent, renameFile(name), lazyCreate); 
    }
    
    @Override
    public InputStream read() throws IOException {
        throw new UnsupportedOperationException("Not supported on folder");
    }

    @Override
    public OutputStream write() throws IOException {
        throw new UnsupportedOperationException("Not supported on folder");
    }
    
    protected synchronized void doLazyCreate() throws IOException {
        // Ancestors are created first. With lazy "a" under an existing root and lazy "b" under
        // "a", calling this on "b" makes "a" and then "b". Each level takes its own lock while the
        // child's lock is held, so locks are acquired from the child up toward the root.
        if (parent != null) parent.doLazyCreate();
        
        if (lazyCreate && !Files.isDirectory(path)) Files.createDirectory(path);
    }
}
