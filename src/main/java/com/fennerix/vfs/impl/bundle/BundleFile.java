/*
 * Exposes one entry of an OSGi bundle, addressed by its URL, as a read-only file. Size and
 * modification time come from a new URL connection on each call, content comes from the URL's
 * stream, and the name is derived by BundleResolver. Every write or delete is refused with
 * UnsupportedOperationException.
 */
package com.fennerix.vfs.impl.bundle;

import com.fennerix.vfs.IFile;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLConnection;

import org.osgi.framework.Bundle;

/**
 * Read-only file over one bundle entry.
 */
public class BundleFile implements IFile {
    protected final Bundle bundle;
    protected final URL url;

    BundleFile(Bundle bundle, URL url) {
        this.bundle = bundle;
        this.url = url;
    }

    @Override
    public String getName() {
        return BundleResolver.getName(url);
    }

    @Override
    public long getLastModified() {
        // An IOException from opening the connection surfaces as a RuntimeException, because these
        // methods declare no checked exception.
        return connection().getLastModified();
    }

    @Override
    public long getSize() {
        // Returns -1 when the connection reports no content length.
        return connection().getContentLengthLong();
    }

    @Override
    public boolean isWritable() {
        return false;
    }

    @Override
    public void delete() throws IOException {
        throw new UnsupportedOperationException("Bundle file is read only");
    }

    @Override
    public InputStream read() throws IOException {
        // The caller owns and must close the returned stream.
        return url.openStream();
    }

    @Override
    public OutputStream write() throws IOException {
        throw new UnsupportedOperationException("Bundle file is read only");
    }

    /**
     * Not cached: each metadata call opens its own connection.
     */
    private URLConnection connection() {
        try {
            return url.openConnection();
        } catch (IOException e) {
            throw new RuntimeException("Failed reading bundle entry: " + url, e);
        }
    }
}
