/*
 * Base for parsers that turn a stream or file into a string-keyed map. An optional ValueFilter can
 * transform or drop each value before it is stored.
 */
package com.netease.nrtc.parser;

import java.io.InputStream;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public abstract class ConfigParser {
    private final ValueFilter filter;

    public ConfigParser(ValueFilter filter) {
        this.filter = filter;
    }

    /**
     * Without a filter the value passes through unchanged.
     */
    protected Object applyFilter(String key, Object value) {
        if (filter != null) {
            return filter.filter(key, value);
        }
        return value;
    }

    /**
     * A null map gives an immutable empty map. Entries whose filtered value is null are dropped.
     * With no filter, {a=1, b=null} becomes {a=1}.
     */
    public Map<String, Object> filterAll(Map<String, Object> map) {
        if (map == null) {
            return Collections.emptyMap();
        }
        Iterator<String> keys = map.keySet().iterator();
        Map<String, Object> result = new HashMap<>();
        while (keys.hasNext()) {
            String key = keys.next();
            Object value = map.get(key);
            if ((value = applyFilter(key, value)) != null) {
                result.put(key, value);
            }
        }
        return result;
    }

    public abstract Map<String, Object> parseStream(InputStream is);

    public abstract Map<String, Object> parseFile(String path);

    public interface ValueFilter {
        Object filter(String key, Object value);
    }

}
