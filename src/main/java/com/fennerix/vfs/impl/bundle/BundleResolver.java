/*
 * Resolves "bundle" URIs to BundleFile or BundleFolder objects. The URI host picks a bundle from
 * the BundleContext, and the URI path is looked up as an entry in that bundle. It also holds the
 * static helpers the bundle classes share for telling folders from files by a trailing slash and
 * for taking the last name from an entry URL.
 */
package com.fennerix.vfs.impl.bundle;

import com.fennerix.vfs.IBase;
import com.fennerix.vfs.IResolver;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.net.URI;
import java.net.URL;

import org.osgi.framework.Bundle;
import org.osgi.framework.BundleContext;

/**
 * Implements the Resolver interface OSGi bundles
 */
public class BundleResolver implements IResolver {
    /**
     * Its bundle is used when the URI has no host, and other bundles are found through it by ID or
     * symbolic name.
     */
    private final BundleContext context;
    
    public BundleResolver(BundleContext context) {
        if (context == null) throw new IllegalArgumentException("context can not be null");
        
        this.context = context;
    }

    /**
     * Returns true if this implementation supports the argument uri scheme: bundle
     * @return True if this implementation supports the argument uri scheme: bundle
     */
    @Override
    public boolean supportsScheme(String scheme) {
        return "bundle".equalsIgnoreCase(scheme);
    }
    
    @Override
    public IBase resolve(URI uri) throws IOException {
        Bundle bundle = null;
        
        if (uri.getHost() == null || uri.getHost().isEmpty()) {
            bundle = this.context.getBundle();
        } else {
            String host = uri.getHost();
            
            try {
                // A purely numeric host is a bundle ID. An ID that matches no bundle fails at once
                // instead of falling back to a name lookup.
                long id = Long.parseLong(host);
                
                bundle = this.context.getBundle(id);
                
                if (bundle == null) throw new IllegalArgumentException("Bundle with ID " + id + " not found");
            } catch (NumberFormatException nfe) {
                // Host may be "<id>.<something>"
                int i = host.indexOf('.');
                
                // Only the text before the first dot is tried as an ID. A non-numeric prefix, such
                // as "my" in "my.plugin", is ignored and the name search below decides.
                if (i > 0) {
                    try {
                        long id = Long.parseLong(host.substring(0, i));
                        
                        bundle = this.context.getBundle(id);
                        
                        if (bundle == null) throw new IllegalArgumentException("Bundle with ID " + id + " not found");
                    } catch (NumberFormatException nfe2) {
                        // Noop
                    }
                }
                
                // This search runs even when the prefix gave a bundle. A bundle whose symbolic
                // name equals the whole host, ignoring case, therefore wins over the ID match, and
                // with no name match the ID match stays.
                for (Bundle b : this.context.getBundles()) {
                    if (host.equalsIgnoreCase(b.getSymbolicName())) {
                        bundle = b;
                        break;
                    }
                }
                
                if (bundle == null) throw new IllegalArgumentException("Bundle not found: " + host);
            }
        }
        
        return resolvePath(bundle, uri.getPath());
    }  
    
    public static URL getUrl(BundleFile file) {
        return file.url; 
    }  
    
    public static BundleFile resolvePath(Bundle bundle, String path) throws IOException {
        // A missing entry becomes a FileNotFoundException, so resolve returns an object or throws
        // and never returns null.
        URL url = bundle.getEntry(path);
        
        if (url == null) throw new FileNotFoundException("Path '" + path + "' not found in bundle: " + bundle);
                
        return isFolder(url) ? new BundleFolder(bundle, url) : new BundleFile(bundle, url);
    }
    
    /**
     * A trailing slash on the entry URL's path is the only folder test the bundle classes use.
     */
    protected static boolean isFolder(URL url) {
        return url.getPath().endsWith("/");
    }
    
    protected static String getName(URL url) {
        String path = url.getPath();
        
        if (path == null) return null;
        if (path.isEmpty()) return "";
        
        // One trailing slash is dropped so that folders yield their own name: "/conf/lib/" becomes
        // "/conf/lib", and the text after the last slash, "lib", is returned. A path with no slash
        // is returned whole.
        if (path.endsWith("/")) path = path.substring(0, path.length() - 1);
        
        int i = path.lastIndexOf('/');
        
        return i < 0 ? path : path.substring(i + 1);
    }
}
