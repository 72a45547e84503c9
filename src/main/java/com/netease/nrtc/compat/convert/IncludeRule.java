package com.netease.nrtc.compat.convert;

import org.json.JSONArray;

import java.io.Serializable;
import java.lang.reflect.Array;

/**
 * A compat value that lists items to include. {@link CompatManager#findAll(String)} sums the
 * includes of every compat item.
 */
public class IncludeRule<T> implements Serializable {

    final T[] mIncludes;

    IncludeRule(T[] includes) {
        mIncludes = includes;
    }

    /**
     * A built rule as it is, or a JSON array of elements of the given type; else null.
     */
    static Object convert(Class<?> elementType, Object value) {
        if (value instanceof IncludeRule) {
            return value;
        }
        Object[] includes = value instanceof JSONArray ? toArray(elementType, (JSONArray) value) : null;
        return includes == null ? null : new IncludeRule<>(includes);
    }

    /**
     * The array's elements (none for null), or null when one is not of the given type.
     */
    static Object[] toArray(Class<?> type, JSONArray json) {
        Object[] items = (Object[]) Array.newInstance(type, json == null ? 0 : json.length());
        for (int i = 0; i < items.length; i++) {
            Object item = json.opt(i);
            if (!type.isInstance(item)) {
                return null;
            }
            items[i] = item;
        }
        return items;
    }
}
