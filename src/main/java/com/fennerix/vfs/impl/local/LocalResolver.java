/*
 * Maps "file" URIs and java.nio paths to LocalFile and LocalFolder objects, and maps them back for
 * callers that need a java.io.File or Path. Directories reached through resolve are checked for
 * being project folders and then wrapped as LocalProjectFolder.
 */
package com.fennerix.vfs.impl.local;

import com.fennerix.vfs.IBase;
import com.fennerix.vfs.IResolver;
import com.fennerix.vfs.ProjectFolderUtil;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.net.URI;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;

/**
 * Implements the Resolver interface to local computers
 */
public class LocalResolver implements IResolver {
    
    /**
     * Returns true if this implementation supports the argument uri scheme: file
     * @return True if this implementation supports the argument uri scheme: file
     */
    @Override
    public boolean supportsScheme(String scheme) {
        return "file".equalsIgnoreCase(scheme);
    }
    
    @Override
    public LocalFile resolve(URI uri) {
        Path path = Paths.get(uri);

        // A missing path yields null rather than an exception, unlike resolveFile.
        if (!Files.exists(path)) return null;

        if (Files.isDirectory(path)) return upgradeIfProjectFolder(new LocalFolder(null, path, false));
        
        return new LocalFile(path);
    }
    
    public static LocalFolder resolveFolder(Path path) {
        // Unlike resolve, this does not check the folder for project status, and the path must
        // already be a directory.
        return new LocalFolder(null, path, false);
    }
    
    public static LocalFolder resolveFolder(File file) {
        return resolveFolder(file.toPath());
    }
    
    public static LocalFile resolveFile(Path modelFolder, Path path) throws FileNotFoundException {
        // Relative paths are taken against modelFolder and then normalized, so "../b.txt" under
        // "/m/x" becomes "/m/b.txt".
        Path filePath = path.isAbsolute() ? path : modelFolder.resolve(path);
        Path normPath = filePath.normalize();
        
        if (!Files.exists(normPath)) throw new FileNotFoundException("File not found: " + normPath);
        
        return new LocalFile(normPath);
    }

    public static File reverseResolve(IBase base) {
        // Any other implementation yields null.
        return base instanceof LocalFile ? ((LocalFile) base).path.toFile() : null;
    }
    
    public static Path reverseResolvePath(IBase base) {
        return base instanceof LocalFile ? ((LocalFile) base).path : null;
    }
    
    protected static LocalFolder upgradeIfProjectFolder(LocalFolder folder) {
    	try {
	        // A null name means the directory is not a project. A read failure is printed and the
	        // plain folder returned, so resolution carries on.
	        String projectName = ProjectFolderUtil.getProjectName(folder);
	        
	        return projectName == null ? folder : new LocalProjectFolder(folder, projectName);
    	} catch (IOException e) {
    		e.printStackTrace();
    		
    		return folder;
    	}
    }
}
