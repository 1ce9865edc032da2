/*
 * Pairs a project folder's URI with its display name; both are fixed at construction and neither
 * is checked for null.
 */
package com.fennerix.vfs;

import java.net.URI;

/**
 * Refers to a project folder by its URI and project name.
 */
public class ProjectRef {

    private final URI uri;
    private final String name;

    public ProjectRef(URI uri, String name) {
        this.uri = uri;
        this.name = name;
    }

    public URI getUri() {
        return uri;
    }

    public String getName() {
        return name;
    }
}
