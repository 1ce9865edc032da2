/*
 * Static helpers that find storage locations in an OSGi framework and derive data folders from
 * them. getLocation handles the bundle area itself by wrapping the calling bundle's root, and
 * finds every other area as a Location service registered with a matching area property, as the
 * activator does for the persistent area. getDataFolder and getDataUsers build on getLocation,
 * laying data out as a shared global folder or a per-user folder, with an optional package
 * subfolder. Further helpers read the configuration area and preferences, and match a bundle back
 * to its source directory.
 */
package com.fennerix.location;

import com.fennerix.vfs.IFolder;
import com.fennerix.vfs.impl.bundle.BundleResolver;
import com.fennerix.vfs.impl.local.LocalResolver;

import java.io.File;
import java.io.IOException;
import java.net.URI;
import java.nio.file.Paths;
import java.util.Collection;
import java.util.Set;

import org.eclipse.core.runtime.preferences.ConfigurationScope;
import org.osgi.framework.Bundle;
import org.osgi.framework.BundleContext;
import org.osgi.framework.InvalidSyntaxException;
import org.osgi.framework.ServiceReference;
import org.osgi.service.prefs.Preferences;

public class Locations
{
	public static Preferences getConfigPreferences(String packageName) {
		return ConfigurationScope.INSTANCE.getNode(packageName);
	}

	public static IFolder getConfigurationArea() {
		String configLocPrefix = System.getProperty("osgi.configuration.area");
		// The property must hold a valid URI string: a null value makes URI.create throw
		// NullPointerException and a malformed one IllegalArgumentException.
		URI uri = URI.create(configLocPrefix);
		return LocalResolver.resolveFolder(new File(uri));
	}

    public static Location getLocation(BundleContext context, Area area)
    {
        // The bundle area is never a service; the cast relies on the resolver giving a folder for
        // the root path "/".
        if( area == Area.BUNDLE ){
            try{
                return new VfsLocation(area, (IFolder) BundleResolver.resolvePath(context.getBundle(), "/"));
            } catch( IOException ex ){
                throw new RuntimeException("Failed to get bundle base location: " + context.getBundle(), ex);
            }
        }
        
        Collection<ServiceReference<Location>> locationRefs;
        try
        {
            // The filter matches the area property set at registration, such as the one from
            // Area.serviceProps.
            locationRefs = context.getServiceReferences(Location.class, genLocationFilter(area));
        } catch (InvalidSyntaxException e)
        {
            throw new RuntimeException("Failed getting service references for locations", e);
        }
        // The first reference whose service can still be obtained wins; with none, null is
        // returned, which the getDataFolder and getDataUsers overloads that take a context turn
        // into a RuntimeException.
        for (ServiceReference<Location> locationRef : locationRefs)
        {
            Location locationInstance = context.getService(locationRef);
            if (locationInstance != null)
                return locationInstance;
        }

        return null;
    }

    public static IFolder getDataFolder(BundleContext context, Area datadomain, String pkg, String user) {
        Location data = Locations.getLocation(context, datadomain);
        if (data == null)
            throw new RuntimeException("Can not find location: " + datadomain);
        return getDataFolder(data, pkg, user);
    }

    public static IFolder getDataFolder(Location data, String pkg, String user) {
    	IFolder baseFolder;
        // Both branches create missing folders: with user "u1" and pkg "p" the result is
        // <root>/users/u1/p, and without a user it is <root>/global/p; a null pkg returns the base
        // folder itself.
        if (user == null)
            baseFolder = data.getFolder().getFolder("global", true);
        else
            baseFolder = data.getUserFolder(user, true);
        
    	IFolder dataFolder = baseFolder;
        if (dataFolder != null && pkg != null)
        	dataFolder = dataFolder.getFolder(pkg, true);
        
        return dataFolder;
    }

    public static Set<String> getDataUsers(BundleContext context, Area datadomain, String pkg) {
        Location data = Locations.getLocation(context, datadomain);
        if (data == null)
            throw new RuntimeException("Can not find location: " + datadomain);
        
        // The pkg argument is not used; the result is the name of every folder under the users
        // folder.
        return data.getUserFolders().keySet();
    }

	private static String genLocationFilter(Area area)
    {
        // For Area.PROJECT this gives
        // "(&(objectClass=com.fennerix.location.Location)(area=PROJECT))".
        return "(&(objectClass=" + Location.class.getName() + ")(area=" + area.name() + "))";
    }

    public static File getProjectDir(Bundle bundle) {
        String loc = bundle.getLocation();
        // Only bundles installed by reference to a file path are handled; any other location gives
        // null.
        int idx = loc.indexOf("reference:file:");
        if (idx < 0) {
            return null;
        }
        String cand = loc.substring(idx + "reference:file:".length());
        // Only the last path segment is kept, so entries are matched by their ending, not by their
        // full path.
        String bundleName = Paths.get(cand).getFileName().toString();

        for (String entry: System.getProperty("osgi.bundles").split(",")) {
            if (entry.startsWith("reference:file:")) {
                String path = entry.substring("reference:file:".length());
                // Drops the start-level suffix after '@' that osgi.bundles entries may carry.
                int lio = path.lastIndexOf('@');
                if (lio > 0) {
                    path = path.substring(0, lio);
                }
                // This is a plain string suffix test, and the first matching entry is returned.
                if (path.endsWith(bundleName)) {
                    return new File(path);
                }
            }
        }
        return null;
    }
	
}
