/*
 * Loads a cached config for one compat name and passes its "default" section, and in some cases
 * its "extra" section, to addEntries. It then decides whether to fetch a fresh copy from url on a
 * background thread. That thread sends the cached ETag as a conditional request and writes any new
 * data back to the same cache file. New data is not applied at once and is only read by the next
 * refresh call. The constructor runs refresh, so every field must be set before that call.
 */
package com.netease.nrtc.compat;

import com.netease.nrtc.base.IoUtils;
import com.netease.nrtc.base.StringUtils;
import com.netease.nrtc.base.Trace;
import com.netease.nrtc.parser.ConfigParser;
import com.netease.nrtc.engine.rawapi.IRtcEngine;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;

public class RemoteCompat extends CompatItem {

    private final String cachePath;
    private final String url;
    private final long intervalMillis;
    private final ConfigParser parser;
    private final String configName;

    /**
     * parser and configName are taken from info and must be assigned before refresh runs, because
     * refresh reads them.
     */
    public RemoteCompat(String url, String cachePath, long intervalMillis, CompatInfo info) {
        super(info);
        this.url = url;
        this.cachePath = cachePath;
        this.intervalMillis = intervalMillis;
        this.parser = info.parser;
        this.configName = info.key;
        refresh();
    }

    /**
     * Each missing prerequisite (parser, url or cache path) only logs and returns, which leaves
     * nothing loaded and starts no fetch.
     */
    public void refresh() {
        if (parser == null) {
            Trace.error("Compat", "prepare " + configName + " config error: no parser!");
            return;
        }
        if (StringUtils.isBlank(url)) {
            Trace.error("Compat", "prepare " + configName + " config error: url is blank!");
            return;
        }
        if (StringUtils.isBlank(cachePath)) {
            Trace.error("Compat", "prepare " + configName + " config error: cache path is blank!");
            return;
        }
        // With no usable cache, lastModified stays 0, so interval becomes the full current epoch
        // time and exceeds any ordinary intervalMillis, which forces a fetch.
        long lastModified = 0;
        int lastVer = 0;
        String etag = null;
        boolean isGray = false;
        // cache layout: engine version, ETag, parsed config map
        File f = new File(cachePath, configName + "_config");
        if (f.exists() && f.isFile() && f.canRead()) {
            FileInputStream fis = null;
            ObjectInputStream ois = null;
            try {
                long start = System.currentTimeMillis();
                fis = new FileInputStream(f);
                ois = new ObjectInputStream(fis);
                // The read order of int, UTF string, then map must match the write order used in
                // the fetch thread below.
                lastVer = ois.readInt();
                etag = ois.readUTF();
                @SuppressWarnings("unchecked")
                Map<String, Map<String, Object>> configs = (Map<String, Map<String, Object>>) ois.readObject();
                if (configs != null) {
                    Map<String, Object> defaultConf = configs.get("default");
                    if (defaultConf != null) {
                        addEntries(defaultConf, false);
                    }
                    Map<String, Object> extraConf = configs.get("extra");
                    // Extra entries apply only when the cache was written by the current engine
                    // version and the name is "official". Setting isGray then forces a refetch
                    // below, whatever the cache age.
                    if (extraConf != null && !extraConf.isEmpty() && lastVer == IRtcEngine.versionCode() && configName.equals("official")) {
                        isGray = true;
                        addEntries(extraConf, true);
                    }
                }
                lastModified = f.lastModified();
                Trace.info("Compat", "prepare " + configName + " config from cache used " + (System.currentTimeMillis() - start) + " ms");
            } catch (Exception e) {
                Trace.error("Compat", "prepare " + configName + " config from cache error:" + e.getMessage());
                f.delete();
            } finally {
                IoUtils.close(ois);
                IoUtils.close(fis);
            }
        }
        long interval = System.currentTimeMillis() - lastModified;
        Trace.info("Compat", configName + " compat need refresh? (interval=" + interval + ", lastVer=" + lastVer + ", currentVer="
                 + IRtcEngine.versionCode() + ", gray=" + isGray);
        // Example: with intervalMillis of 3600000 and a cache written 7200000 ms ago, interval
        // exceeds the limit and a fetch starts. A version change or an active gray config also
        // triggers a fetch.
        final boolean refresh = interval > intervalMillis || lastVer != IRtcEngine.versionCode() || isGray;
        if (refresh) {
            // Copied into a final local so the lambda can capture it.
            final String requestEtag = etag;
            Thread t = new Thread(() -> {
                ObjectOutputStream oos = null;
                HttpURLConnection conn = null;
                try {
                    conn = (HttpURLConnection) new URL(url).openConnection();
                    conn.setConnectTimeout(5000);
                    // With a stored ETag the server can answer 304 when the config has not
                    // changed.
                    if (StringUtils.isNotBlank(requestEtag)) {
                        conn.setRequestProperty("If-None-Match", requestEtag);
                        Trace.info("Compat", "request new " + configName + " compat from server(" + requestEtag + ")");
                    }
                    int code = conn.getResponseCode();
                    if (code == HttpURLConnection.HTTP_OK) {
                        // The parsed map goes only to the cache file, not to addEntries, so it
                        // takes effect on the next refresh.
                        Map<String, Object> data = parser.parseStream(conn.getInputStream());
                        String newEtag = conn.getHeaderField("ETag");
                        conn.disconnect();
                        // An empty map, for example from unparsable JSON, leaves the existing
                        // cache untouched.
                        if (!data.isEmpty()) {
                            if (f.exists()) {
                                if (!f.delete()) {
                                    Trace.error("Compat", "prepare " + configName + " config from server: delete old config error");
                                }
                            }
                            // FileOutputStream truncates the file, so the write still replaces the
                            // contents even if the delete above failed.
                            oos = new ObjectOutputStream(new FileOutputStream(f));
                            oos.writeInt(IRtcEngine.versionCode());
                            // writeUTF rejects null, so a missing ETag header is stored as an
                            // empty string.
                            oos.writeUTF(newEtag == null ? "" : newEtag);
                            oos.writeObject(data);
                            oos.flush();
                            Trace.info("Compat", "prepare " + configName + " config from server: updated(" + newEtag + ")");
                        } else {
                            Trace.info("Compat", "prepare " + configName + " config from server: flush error");
                        }
                    } else if (code == HttpURLConnection.HTTP_NOT_MODIFIED) {
                        // Touching the modification time restarts the interval clock without
                        // rewriting the cached contents.
                        f.setLastModified(System.currentTimeMillis());
                        Trace.info("Compat", "prepare " + configName + " config from server: unmodified");
                    } else {
                        Trace.info("Compat", "prepare " + configName + " config from server: http error code " + code);
                    }
                } catch (Exception e) {
                    Trace.error("Compat", "prepare " + configName + " config from server: " + e.getMessage());
                } finally {
                    IoUtils.close(oos);
                    if (conn != null) {
                        conn.disconnect();
                    }
                }
            });
            t.start();
        }
    }

}
