/*
 * Stand-in for org.monte.media.Format, which no registry serves. Written from the calls in this
 * project: a set of key/value pairs (keys from FormatKeys and VideoFormatKeys).
 */
package org.monte.media;

import java.util.HashMap;

public class Format {

    private final HashMap<Object, Object> properties = new HashMap<>();

    /** Takes key, value, key, value, ... */
    public Format(Object... keyValuePairs) {
        for (int i = 0; i + 1 < keyValuePairs.length; i += 2) {
            properties.put(keyValuePairs[i], keyValuePairs[i + 1]);
        }
    }

    /** Returns the value of the key, or null. */
    public Object get(Object key) {
        return properties.get(key);
    }
}
