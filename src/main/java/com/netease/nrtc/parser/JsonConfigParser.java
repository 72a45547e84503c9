/*
 * Reads a whole stream as text, parses it as one JSON object, and builds a result with up to two
 * sections, "default" and "extra". Each section is a flat map of filtered values. setKeys switches
 * from taking each section's direct children to merging the listed nested objects.
 */
package com.netease.nrtc.parser;

import android.text.TextUtils;

import com.netease.nrtc.base.Trace;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class JsonConfigParser extends ConfigParser {

    /**
     * An empty list means all mode, in which each section's direct children become entries.
     */
    private final List<String> keys = new ArrayList<>(0);

    public JsonConfigParser(ValueFilter filter) {
        super(filter);
    }

    /**
     * Replaces the list and skips empty or duplicate keys. A null or empty argument restores all
     * mode.
     */
    public void setKeys(List<String> keys) {
        this.keys.clear();
        if (keys != null && keys.size() > 0) {
            for (String key : keys) {
                if (!TextUtils.isEmpty(key) && !this.keys.contains(key)) {
                    this.keys.add(key);
                }
            }
        }
    }

    @Override
    public Map<String, Object> parseFile(String path) {
        try {
            // The stream is closed when parseStream's try-with-resources closes the reader that
            // wraps it.
            return parseStream(new FileInputStream(path));
        } catch (FileNotFoundException e) {
            throw sneakyThrow(e);
        }
    }

    @Override
    public Map<String, Object> parseStream(InputStream is) {
        Map<String, Object> result;
        String jsonAllString;
        StringBuilder builder = new StringBuilder();
        try (BufferedReader rd = new BufferedReader(new InputStreamReader(is))) {
            String line;
            // readLine strips line terminators, so the lines are joined with no separator.
            while ((line = rd.readLine()) != null) {
                builder.append(line);
            }
            jsonAllString = builder.toString();
        } catch (IOException e) {
            throw sneakyThrow(e);
        }
        if (jsonAllString.length() > 0) {
            JSONObject object;
            try {
                object = new JSONObject(jsonAllString);
            } catch (JSONException e) {
                Trace.error("JsonParser", "parse error: " + e.getMessage());
                // Invalid JSON gives an empty map, and RemoteCompat's fetch thread then skips
                // writing the cache.
                return Collections.emptyMap();
            }
            result = new HashMap<>();
            boolean all = keys.size() == 0;
            if (!object.isNull("default")) {
                JSONObject globalConf = object.optJSONObject("default");
                if (globalConf != null) {
                    Map<String, Object> defaultConf = new HashMap<>();
                    // Example: {"default":{"a":1}} gives a default section of {a=1}.
                    if (all) {
                        defaultConf.putAll(parseObject(globalConf));
                    } else {
                        // Each listed key's nested object is flattened into one map, and later
                        // keys overwrite the same inner key. With keys [x, y] and
                        // {"x":{"a":1},"y":{"a":2}}, the result is {a=2}. A missing key adds
                        // nothing.
                        for (String key : keys) {
                            defaultConf.putAll(parseObject(globalConf.optJSONObject(key)));
                        }
                    }
                    result.put("default", defaultConf);
                }
            }
            if (!object.isNull("extra")) {
                JSONObject enterpriseConf = object.optJSONObject("extra");
                if (enterpriseConf != null) {
                    Map<String, Object> extraConf = new HashMap<>();
                    if (all) {
                        extraConf.putAll(parseObject(enterpriseConf));
                    } else {
                        for (String key : keys) {
                            extraConf.putAll(parseObject(enterpriseConf.optJSONObject(key)));
                        }
                    }
                    result.put("extra", extraConf);
                }
            }
        } else {
            // Empty input gives an immutable empty map. Absent or null sections are simply left
            // out of a non-empty result.
            result = Collections.emptyMap();
        }
        return result;
    }

    private Map<String, Object> parseObject(JSONObject object) {
        if (object == null) {
            return Collections.emptyMap();
        }
        Iterator<String> keys = object.keys();
        Map<String, Object> conf = new HashMap<>();
        while (keys.hasNext()) {
            String key = keys.next();
            Object value = object.opt(key);
            if ((value = applyFilter(key, value)) != null) {
                conf.put(key, value);
            } else {
                // Entries the filter rejects are logged and left out of the section.
                Trace.warn("JsonParser", "verify fails, discard by key -> " + key);
            }
        }
        return conf;
    }

    // rethrows a checked exception without declaring it
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // The cast to T is erased, so a checked exception escapes undeclared. The RuntimeException
        // return type lets callers write throw sneakyThrow(e).
        throw (T) thrown;
    }
}
