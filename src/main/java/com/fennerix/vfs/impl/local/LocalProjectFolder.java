/*
 * A local folder recognized as a project, carrying the name that getRef pairs with the folder's
 * URI. One constructor takes the name from the directory itself, and the other re-wraps an
 * existing folder under a given name.
 */
package com.fennerix.vfs.impl.local;

import com.fennerix.vfs.IProjectFolder;
import com.fennerix.vfs.ProjectRef;

import java.nio.file.Path;

public class LocalProjectFolder extends LocalFolder implements IProjectFolder {
    
    private final String name;

    LocalProjectFolder(LocalFolder folder, Path path) {
        super(folder, path, false);
        
        name = path.getFileName().toString();
    }

    LocalProjectFolder(LocalFolder folder, String name) {
        super(folder.parent, folder.getPath(), false);
        
        this.name = name;
    }
    
    @Override
    public ProjectRef getRef() {        
        return new ProjectRef(path.toUri(), name);
    }
}
