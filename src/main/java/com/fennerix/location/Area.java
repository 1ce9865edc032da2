package com.fennerix.location;

import java.util.Dictionary;
import java.util.Hashtable;

/**
 * Location areas. Indicates and identifies various locations for storage.
 */
public enum Area {
    /**
     * Persistent area.
     */
    PERSISTENT,

    /**
     * Older persistent area, see <code>PERSISTENT</code>.
     */
    OLD_PERSISTENT,

    /**
     * Project folder, contents is related to project configuration.
     */
    PROJECT,

    /**
     * Bundle folder, resolved from the root of the bundle.
     */
    BUNDLE;

    /**
     * Service properties carrying the "area" key that Locations filters on, so a registered
     * Location can be found by its area name.
     */
    public Dictionary<String, ?> serviceProps() {
        final Dictionary<String, Object> props = new Hashtable<String, Object>();
        props.put("area", name());
        return props;
    }
}
