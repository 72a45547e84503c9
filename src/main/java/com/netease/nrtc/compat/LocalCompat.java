/*
 * Holds fixed local compat values in a private Store seeded with two float entries, both 1.0.
 * Presence checks through contains ignore the gray level, while getValue hands back a stored value
 * only when the level set through setGrayLevel makes the store active, and null otherwise.
 */
package com.netease.nrtc.compat;

import com.netease.nrtc.compatcore.CompatKeys;

import java.util.HashMap;
import java.util.Map;

public class LocalCompat extends CompatItem {

    private Store store;

    public LocalCompat(CompatInfo info) {
        super(info);
        store = new Store();
        init();
    }

    public void init() {

    }

    @Override
    public boolean contains(String key) {
        return store.contains(key);
    }

    @Override
    public Object getValue(String key) {
        // The two seeded keys count as present even while the store is inactive, so this can
        // return null for a key that contains reports true.
        return store.contains(key) ? store.get(key) : null;
    }

    public void setGrayLevel(int grayLevel) {
        store.grayLevel = grayLevel;
    }

    private static class Store {
        /**
         * Starts at 0, so get yields null for every key until setGrayLevel picks an active level.
         */
        private int grayLevel;
        private Map<String, Object> values;

        Store() {
            this.values = new HashMap<>();
            values.put(CompatKeys.GRAY_FLOAT_PRIMARY.key, 1.0f);
            values.put(CompatKeys.GRAY_FLOAT_SECONDARY.key, 1.0f);
        }

        boolean contains(String key) {
            return values.containsKey(key);
        }

        // values are only served for gray levels 1 and 3
        private boolean isActive() {
            switch (grayLevel) {
                case 1:
                case 3:
                    return true;
                default:
                    return false;
            }
        }

        Object get(String key) {
            return isActive() ? values.get(key) : null;
        }
    }
}
