/*
 * Presents a directory inside an OSGi bundle as a read-only folder. Child names are appended to
 * this folder's entry path and looked up through the bundle. Entries are sorted into files and
 * folders by BundleResolver.isFolder, that is, by a trailing slash. Lookups return new BundleFile
 * or BundleFolder objects on the same bundle, and every creating or streaming call throws
 * UnsupportedOperationException.
 */
package com.fennerix.vfs.impl.bundle;

import com.fennerix.vfs.IFile;
import com.fennerix.vfs.IFolder;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Enumeration;

import org.osgi.framework.Bundle;

public class BundleFolder extends BundleFile implements IFolder {

    BundleFolder(Bundle bundle, URL url) {
        super(bundle, url);
    }
    
    @Override
    public IFile getFile(String name) {
        // The child path is plain concatenation, so it relies on this folder's path ending in "/":
        // for "/conf/" and "app.xml" the entry looked up is "/conf/app.xml".
        URL url = bundle.getEntry(this.url.getPath() + name);
        
        if (url == null) return null;
        
        // A name that resolves to a directory entry is rejected rather than returned as a file, so
        // callers must use getFolder for those.
        if (BundleResolver.isFolder(url)) throw new IllegalArgumentException("Got a folder when expecting a file: " + url);      
                
        return new BundleFile(bundle, url);
    }

    @Override
    public Collection<IFile> listFiles() {
        Collection<IFile> files = new ArrayList<IFile>();
        
        // The lookup is non-recursive with a null pattern, so every direct child comes back,
        // folders included, and the loop skips the folders. findEntries may return null when
        // nothing matches, and the null check in the loop then yields an empty list.
        Enumeration<URL> entries = bundle.findEntries(this.url.getPath(), null, false);
        
        while (entries != null && entries.hasMoreElements()) {
            URL url = entries.nextElement();
            
            if (BundleResolver.isFolder(url)) continue;
                        
            files.add(new BundleFile(bundle, url));
        }
        
        return files;
    }
    
    @Override
    public IFile newFile(String name) throws IOException {
        throw new UnsupportedOperationException("Bundle folder is read only");
    }
    
    @Override
    public IFolder getFolder(String name) {
    	return getFolder(name, false);
    }
    
    /* (non-Javadoc)
     * @see com.fennerix.vfs.IFolder#getFolder(java.lang.String, boolean)
     */
    @Override
    public IFolder getFolder(String name, boolean lazy) {
        URL url = bundle.getEntry(this.url.getPath() + name);

	// A missing entry gives null unless lazy. A lazy lookup builds the URL itself, relative to
	// this folder and with a slash appended so that isFolder below accepts it: "lib" under
	// ".../conf/" becomes ".../conf/lib/". The returned folder then need not exist in the bundle.
	if (url == null) {
	    if (!lazy) return null;

	    try {
		url = new URL(this.url, name + "/");
	    } catch (MalformedURLException e) {
		throw new IllegalArgumentException("Invalid bundle folder name: " + name + " (" + url + ")");
	    }
	}

        // An existing entry without a trailing slash is a file and is refused.
        if (!BundleResolver.isFolder(url)) throw new IllegalArgumentException("Got a file when expecting a folder: " + url);
        
        return new BundleFolder(bundle, url);
    }

    @Override
    public Collection<IFolder> listFolders() {
        Collection<IFolder> folders = new ArrayList<IFolder>();
        
        // Does the same direct-children scan as listFiles but keeps only the entries that end in a
        // slash.
        for (Enumeration<URL> entries = bundle.findEntries(this.url.getPath(), null, false); entries != null && entries.hasMoreElements();) {
            URL url = entries.nextElement();
            
            if (BundleResolver.isFolder(url)) {
                folders.add(new BundleFolder(bundle, url));
            }
        }
        
        return folders;
    }    

    @Override
    public IFolder newFolder(String name) throws IOException {
        throw new UnsupportedOperationException("Bundle folder is read only");
    }

    @Override
    public InputStream read() throws IOException {
        throw new UnsupportedOperationException("Not supported on folder");
    }
    
    @Override
    public OutputStream write() throws IOException {
        throw new UnsupportedOperationException("Not supported on folder");
    }
}
