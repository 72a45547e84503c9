/*
 * Builds compat items the way the library reads them, each with a JsonConfigParser that checks
 * values through CompatKeys.verify. file writes the JSON to compat.json in the given directory,
 * replacing any earlier file there; manager wraps that item and reloads it at once so its keys can
 * be read.
 */
package com.netease.nrtc.compat;

import com.netease.nrtc.compat.convert.CompatManager;
import com.netease.nrtc.compatcore.CompatKeys;
import com.netease.nrtc.parser.JsonConfigParser;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;

/**
 * Test side: compat settings from a JSON config file, read as the library reads one.
 */
public class Configs {

    public static CompatInfo info(String key, int priority) {
        return new CompatInfo(key, priority, new JsonConfigParser(CompatKeys::verify));
    }

    public static FileCompatItem file(File dir, String json) throws IOException {
        File file = new File(dir, "compat.json");
        Files.writeString(file.toPath(), json);
        return new FileCompatItem(file.getPath(), info("file", 1));
    }

    public static CompatManager manager(File dir, String json) throws IOException {
        CompatManager manager = new CompatManager(file(dir, json));
        manager.reload(false);
        return manager;
    }
}
