/*
 * Publishes the persistent storage area as a Location service at bundle start, so that
 * Locations.getLocation can find it by its area property. It takes the first Eclipse
 * instance-location service, turns its URL into a local directory, makes sure that directory
 * exists, wraps it as a VFS folder and registers it with area set to PERSISTENT. When a product is
 * set whose id lacks "backend", nothing is registered. stop does nothing, since the framework
 * unregisters a bundle's services when it stops.
 */
package com.fennerix.location.impl;

import com.fennerix.location.Area;
import com.fennerix.location.URIUtil;
import com.fennerix.location.VfsLocation;
import com.fennerix.vfs.impl.local.LocalFolder;
import com.fennerix.vfs.impl.local.LocalResolver;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.Collection;
import java.util.Dictionary;
import java.util.Hashtable;

import org.eclipse.osgi.service.datalocation.Location;
import org.osgi.framework.BundleActivator;
import org.osgi.framework.BundleContext;
import org.osgi.framework.InvalidSyntaxException;
import org.osgi.framework.ServiceReference;

public class Activator implements BundleActivator {

	@Override
	public void start(BundleContext context) throws IOException {
		// With no product property set, registration goes ahead.
		String eclipseProduct = System.getProperty("eclipse.product", null);
		if (eclipseProduct != null && !eclipseProduct.contains("backend")) {
            // Only register the location for backend products.
			return;
		}
        Location loc = null;
		try {
			// Location here is the Eclipse data-location type, not this package's interface; only
			// the first matching reference is used.
			Collection<ServiceReference<Location>> locationRefs = context.getServiceReferences(Location.class, Location.INSTANCE_FILTER);
			for (ServiceReference<Location> locationRef : locationRefs) {
				loc = context.getService(locationRef);
				break;
			}
		} catch (InvalidSyntaxException ex) {
			throw new RuntimeException("Failed to get Eclipse Location service", ex);
		}
		if (loc == null) {
			throw new FileNotFoundException("No Eclipse instance location service found");
		}

		File persistentDir;
		try {
			// URIUtil encodes spaces so that a path holding them still parses; any failure here,
			// such as a URL that is not a file URL, is rethrown as IOException.
			persistentDir = new File(URIUtil.toUri(loc.getURL()));
		} catch (Exception ex) {
			throw new IOException("Failed to get directory from: " + loc.getURL(), ex);
		}

		// The framework does not make the instance area on a first start.
		persistentDir.mkdirs();
		final LocalFolder locFolder = LocalResolver.resolveFolder(persistentDir);
		if (locFolder == null) {
			throw new IOException("Failed to resolve folder for persistent-area directory: " + persistentDir);
		}

		final VfsLocation location = new VfsLocation(Area.PERSISTENT, locFolder);

		final Dictionary<String, Object> props = new Hashtable<String, Object>();
		// Same property as Area.serviceProps gives, which is what the filter in
		// Locations.genLocationFilter matches.
		props.put("area", Area.PERSISTENT.name());

		context.registerService(com.fennerix.location.Location.class, location, props);
	}

	@Override
	public void stop(BundleContext context) throws Exception {
	}
}
