/*
 * Builds URIs from strings and URLs that may hold literal spaces by encoding each space as %20
 * before parsing; null in gives null out.
 */
package com.fennerix.location;

import java.net.URI;
import java.net.URL;

public class URIUtil
{
    public static URI create(final String uri) {
        if( uri == null ) return null;
        return URI.create(uri.replace(" ", "%20"));
    }

    public static URI toUri(final URL url) {
        if( url == null ) return null;
        return create(url.toString());
    }
}
