/*
 * Loads one compat source from a config file and keeps a serialized cache next to it, so parsing
 * can be skipped when the file is unchanged. The constructor stores the path, the parser from the
 * info and the info key, then calls loadFromFile. loadFromFile tries the cache first and falls
 * back to parsing the file and rewriting the cache. On both paths only the map under "default" is
 * passed to addEntries as defaults, and extras are never filled here. As in the base class, the
 * values become readable only after reload.
 */
package com.netease.nrtc.compat;

import android.os.SystemClock;

import com.netease.nrtc.base.IoUtils;
import com.netease.nrtc.base.StringUtils;
import com.netease.nrtc.base.Trace;
import com.netease.nrtc.parser.ConfigParser;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.Map;

/**
 * 基于文件的兼容项。
 * <p>
 * 解析结果会缓存到同目录下的文件中，
 * 用来加速初始化时间。
 *
 */
public class FileCompatItem extends CompatItem {

    private final String name;
    private final String filePath;
    private final ConfigParser parser;

    public FileCompatItem(String filePath, CompatInfo info) {
        super(info);
        this.filePath = filePath;
        this.parser = info.parser;
        this.name = info.key;
        // Runs last because loadFromFile reads parser, filePath and name, which are assigned just
        // above.
        loadFromFile();
    }


    /**
     * 从文件加载兼容项。<br>
     * 可以首先尝试从Cache加载。加载成功
     * 则返回。加载失败会尝试解析配置文件。
     */
    @SuppressWarnings("unchecked")
    public void loadFromFile() {
        // Each early return leaves the item with no defaults and throws nothing.
        if (parser == null) {
            Trace.error("Compat", "prepare " + name + " config error: no parser!");
            return;
        }

        if (StringUtils.isBlank(filePath)) {
            Trace.error("Compat", "prepare " + name + " config error: file path is blank!");
            return;
        }

        final long start = SystemClock.elapsedRealtime();
        final File file = new File(filePath);
        if (!file.exists() || !file.isFile() || !file.canRead()) {
            Trace.error("Compat", "prepare " + name + " config error: file error!");
            return;
        }

        // 创建Cache文件。
        final File parentDir = file.getParentFile();
        // The cache is named after the info key plus "_config" in the config file's directory, so
        // two items with the same key and directory share one cache file.
        final File cache = new File(parentDir, name + "_config");
        if (cache.exists() && cache.isFile() && cache.canRead()) {
            FileInputStream fis = null;
            ObjectInputStream ois = null;
            try {
                // 验证文件有效性。否则重新解析。
                fis = new FileInputStream(cache);
                ois = new ObjectInputStream(fis);
                // The cache holds the config file's lastModified time followed by the parsed map.
                // A different time means the file has changed: control falls through to reparse
                // once the finally block closes the streams.
                long lastTime = ois.readLong();
                if (file.lastModified() == lastTime) {
                    Map<String, Object> entries = (Map<String, Object>) ois.readObject();
                    if (entries != null) {
                        Map<String, Object> defaults = (Map<String, Object>) entries.get("default");
                        if (defaults != null) {
                            addEntries(defaults, false);
                        }
                    }
                    Trace.info("Compat", "prepare " + name + " config from cache used "
                            + (SystemClock.elapsedRealtime() - start) + " ms");
                    return ;
                }
            } catch (IOException | ClassNotFoundException e) {
                // An unreadable cache is deleted, and the file is then parsed as if no cache
                // existed.
                cache.delete();
                Trace.error("Compat", "prepare " + name + " config from cache error: exception " + e.getMessage());
            } finally {
                IoUtils.close(ois);
                IoUtils.close(fis);
            }
        }

        // 解析Compat文件列表。
        Map<String, Object> entries = null;
        ObjectOutputStream oos = null;
        try {
            entries = parser.parseFile(filePath);
            if (entries != null) {
                Map<String, Object> defaults = (Map<String, Object>) entries.get("default");
                if (defaults != null) {
                    addEntries(defaults, false);
                }
            }
            // Deleting first also removes a cache whose stored time no longer matched.
            if (cache.exists()) {
                cache.delete();
            }
            oos = new ObjectOutputStream(new FileOutputStream(cache));
            oos.writeLong(file.lastModified());
            // Written even when the parser returned null. In that case a null map is cached, and a
            // later cache hit adds nothing.
            oos.writeObject(entries);
            oos.flush();
            Trace.info("Compat", "prepare " + name + " config from file used " + (SystemClock.elapsedRealtime() - start) + " ms");
        } catch (IOException e) {
            Trace.error("Compat", "prepare " + name + " config from file error: " + e.getMessage());
        } finally {
            IoUtils.close(oos);
        }
    }
}
