package com.netease.nrtc.compat.convert;

import org.json.JSONObject;

import java.lang.reflect.Array;

/**
 * An {@link IncludeRule} that also lists items to take out of the summed includes.
 */
public class ExcludeRule<T> extends IncludeRule<T> {

    final T[] mExcludes;

    ExcludeRule(T[] includes, T[] excludes) {
        super(includes);
        mExcludes = excludes;
    }

    /**
     * A null array stands for none.
     */
    @SuppressWarnings("unchecked")
    public static <T> ExcludeRule<T> create(T[] includes, T[] excludes, Class<T> type) {
        T[] none = (T[]) Array.newInstance(type, 0);
        return new ExcludeRule<>(includes == null ? none : includes, excludes == null ? none : excludes);
    }

    /**
     * A built rule as it is, or a JSON object {"include": [...], "exclude": [...]}; else null.
     */
    static Object convert(Class<?> elementType, Object value) {
        if (value instanceof ExcludeRule) {
            return value;
        }
        if (!(value instanceof JSONObject)) {
            return null;
        }
        JSONObject rule = (JSONObject) value;
        Object[] includes = toArray(elementType, rule.optJSONArray("include"));
        Object[] excludes = toArray(elementType, rule.optJSONArray("exclude"));
        return includes == null || excludes == null ? null : new ExcludeRule<>(includes, excludes);
    }
}
