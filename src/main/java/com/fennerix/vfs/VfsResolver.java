/*
 * Keeps a static, ordered list of scheme resolvers and hands each URI to the first resolver that
 * supports its scheme. A local resolver is registered when the class loads, and a bundle resolver
 * is added too when the class comes from an OSGi bundle. More resolvers can be registered or
 * removed at runtime, with access to the list synchronized on the list itself.
 */
package com.fennerix.vfs;

import com.fennerix.vfs.impl.bundle.BundleResolver;
import com.fennerix.vfs.impl.local.LocalResolver;

import java.io.IOException;
import java.net.URI;
import java.util.ArrayList;
import java.util.List;

import org.osgi.framework.Bundle;
import org.osgi.framework.FrameworkUtil;

public class VfsResolver {

    private static List<IResolver> resolvers = new ArrayList<IResolver>();

    static {
        // register the local resolver
        resolvers.add(new LocalResolver());

        // getBundle returns null when the class was not loaded from an OSGi bundle, so the bundle
        // resolver is skipped there.
        Bundle bundle = FrameworkUtil.getBundle(VfsResolver.class);
        if (bundle != null) {
            resolvers.add(new BundleResolver(bundle.getBundleContext()));
        }
    }

    public static IBase resolve(URI href) throws IOException {
        IResolver resolver = getResolver(href);
        if (resolver == null) {
            throw new IOException("No resolver for: " + href);
        }

        return resolver.resolve(href);
    }

    public static IResolver getResolver(URI href) {
        String scheme = href.getScheme();
        // A URI without a scheme, or with one no resolver supports, yields null, which resolve
        // turns into an IOException.
        if (scheme == null) {
            return null;
        }

        synchronized (resolvers) {
            // Registration order decides which resolver wins when several support one scheme.
            for (IResolver resolver : resolvers) {
                if (resolver.supportsScheme(scheme)) {
                    return resolver;
                }
            }
        }

        return null;
    }

    public static boolean registerResolver(IResolver resolver) {
        synchronized (resolvers) {
            return resolvers.add(resolver);
        }
    }

    public static boolean unregisterResolver(IResolver resolver) {
        synchronized (resolvers) {
            return resolvers.remove(resolver);
        }
    }
}
