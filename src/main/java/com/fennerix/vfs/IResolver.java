/*
 * Turns URIs of the schemes it reports supporting into resources.
 */
package com.fennerix.vfs;

import java.io.IOException;
import java.net.URI;

public interface IResolver {

    boolean supportsScheme(String scheme);

    IBase resolve(URI relHref) throws IOException;
}
