/*
 * Exercises the compat settings layer: built-in tables chosen by the device model, a JSON file
 * source with an on-disk cache, a remote source that uses ETags, a local gray-level source, the
 * value conversion rules and the JSON section parser. CompatManager combines items and answers
 * find and findAll. A manager or item must be reloaded before its keys show up, and keys inside a
 * section stay absent until that section is loaded. Robolectric lets ShadowBuild fake the device,
 * and ShadowLog lets the remote test wait for fetches that run on another thread.
 */
package com.netease.nrtc.compat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.netease.nrtc.compat.convert.CompatConverter;
import com.netease.nrtc.compat.convert.CompatConverter.ValueType;
import com.netease.nrtc.compat.convert.CompatManager;
import com.netease.nrtc.compatcore.CompatKeys;
import com.netease.nrtc.parser.JsonConfigParser;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowLog;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

@RunWith(RobolectricTestRunner.class)
public class CompatTest {
    /**
     * Empty list of allowed values, passed where a conversion has no restriction; a non-empty list
     * rejects any value outside it.
     */
    private static final String[] ANY = {};

    @Rule
    public TemporaryFolder dir = new TemporaryFolder();

    @Test
    public void builtinsFollowTheDeviceAndLoadItsSection() {
        // The faked model picks its built-in entry: the encoder flag reads true, and device_mode
        // stays null until the device section is loaded, after which it reads 2.
        ShadowBuild.setManufacturer("Xiaomi");
        ShadowBuild.setModel("MI 5");
        CompatManager manager = new CompatManager(new BuiltinCompatItem(Configs.info("builtin", 3)));
        manager.reload(false);
        assertEquals(true, manager.find(CompatKeys.H264_ENCODER.key));
        assertNull(manager.find(CompatKeys.DEVICE_MODE.key));
        manager.loadSection(new CompatKeys.CompatEvent(CompatKeys.DEVICE_SECTION.key));
        assertEquals(2, (int) manager.find(CompatKeys.DEVICE_MODE.key));

        // A different model gets its own built-in values: the encoder flag is false and one audio
        // MIME type is blacklisted.
        ShadowBuild.setManufacturer("samsung");
        ShadowBuild.setModel("vivo X5V");
        manager = new CompatManager(new BuiltinCompatItem(Configs.info("builtin", 3)));
        manager.reload(false);
        assertEquals(false, manager.find(CompatKeys.H264_ENCODER.key));
        assertEquals(List.of("audio/x-ms-wma"), manager.findAll(CompatKeys.AUDIO_MIME_BLACKLIST.key));
    }

    @Test
    public void findAllSumsIncludesAndTakesOutExcludes() throws Exception {
        // For this model the built-in list holds audio/x-ms-wma; the file's default section
        // includes audio/flac and excludes that entry, so findAll returns only audio/flac.
        ShadowBuild.setModel("vivo X5V");
        CompatManager manager = new CompatManager(new BuiltinCompatItem(Configs.info("builtin", 3)), Configs.file(dir.getRoot(),
                "{\"default\":{\"audio_mime_blacklist\":{\"include\":[\"audio/flac\"],\"exclude\":[\"audio/x-ms-wma\"]}}}"));
        manager.reload(false);
        assertEquals(List.of("audio/flac"), manager.findAll(CompatKeys.AUDIO_MIME_BLACKLIST.key));
    }

    @Test
    public void configFileIsParsedCachedAndReadBackFromTheCache() throws Exception {
        // String values are converted by key: "false" becomes Boolean false, "maybe" fails the
        // boolean rule and leaves the key out, and "1" under device becomes the int 1 once that
        // section is loaded.
        FileCompatItem item = Configs.file(dir.getRoot(),
                "{\"default\":{\"h264_encoder\":\"false\",\"h264_decoder\":\"maybe\",\"device\":{\"device_mode\":\"1\"}}}");
        item.reload(false);
        assertEquals(false, item.getValue(CompatKeys.H264_ENCODER.key));
        assertFalse(item.contains(CompatKeys.H264_DECODER.key));
        item.loadSection(CompatKeys.DEVICE_SECTION.key);
        assertEquals(1, item.getValue(CompatKeys.DEVICE_MODE.key));
        // Parsing also writes a cache file named file_config into the same directory.
        assertTrue(new File(dir.getRoot(), "file_config").isFile());

        // the same time stamp: the cache answers, not the changed file
        File config = new File(dir.getRoot(), "compat.json");
        long time = config.lastModified();
        Files.writeString(config.toPath(), "{\"default\":{\"h264_encoder\":true}}");
        config.setLastModified(time);
        item = new FileCompatItem(config.getPath(), Configs.info("file", 1));
        item.reload(false);
        assertEquals(false, item.getValue(CompatKeys.H264_ENCODER.key));

        // Moving the time stamp two seconds later marks the file as changed, so it is parsed again
        // and the new true is read.
        config.setLastModified(time + 2000);
        item = new FileCompatItem(config.getPath(), Configs.info("file", 1));
        item.reload(false);
        assertEquals(true, item.getValue(CompatKeys.H264_ENCODER.key));
    }

    @Test
    public void remoteConfigIsFetchedWithItsEtagThenNotModified() throws Exception {
        // Holds the If-None-Match header of each request, stored as the string "null" when it is
        // missing. It is a copy-on-write list because the handler runs on a server thread while
        // the test reads it.
        List<String> etags = new CopyOnWriteArrayList<>();
        // Port 0 lets the system choose a free port, which is read back later through getAddress.
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/compat", exchange -> {
            String etag = exchange.getRequestHeaders().getFirst("If-None-Match");
            etags.add(String.valueOf(etag));
            // A request that carries the ETag from the first answer gets 304 with no body; any
            // other request gets the JSON body and ETag "v1".
            if ("\"v1\"".equals(etag)) {
                exchange.sendResponseHeaders(304, -1);
            } else {
                byte[] body = "{\"default\":{\"h264_decoder\":false}}".getBytes();
                exchange.getResponseHeaders().set("ETag", "\"v1\"");
                exchange.sendResponseHeaders(200, body.length);
                exchange.getResponseBody().write(body);
            }
            exchange.close();
        });
        server.start();
        try {
            String url = "http://127.0.0.1:" + server.getAddress().getPort() + "/compat";
            // The constructor starts the fetch by itself, so the test waits for the log line
            // instead of a return value.
            new RemoteCompat(url, dir.getRoot().getPath(), 0, Configs.info("remote", 2));
            awaitLog("remote config from server: updated(\"v1\")");

            // A second instance over the same directory sends the saved ETag and gets 304, yet
            // after reload it still serves the cached body.
            RemoteCompat cached = new RemoteCompat(url, dir.getRoot().getPath(), -1, Configs.info("remote", 2));
            awaitLog("remote config from server: unmodified");
            cached.reload(false);
            assertEquals(false, cached.getValue(CompatKeys.H264_DECODER.key));
            // Exactly two requests arrived: the first without an ETag and the second with "v1".
            assertEquals(List.of("null", "\"v1\""), etags);
        } finally {
            server.stop(0);
        }
    }

    /**
     * Checks the Compat-tag logs up to 100 times, 50 ms apart (about five seconds), for a message
     * that ends with end, and throws AssertionError if none appears.
     */
    private static void awaitLog(String end) throws InterruptedException {
        for (int i = 0; i < 100; i++) {
            if (ShadowLog.getLogsForTag("Compat").stream().anyMatch(log -> log.msg.endsWith(end))) {
                return;
            }
            Thread.sleep(50);
        }
        throw new AssertionError("no log " + end);
    }

    @Test
    public void localCompatServesGrayValuesAtLevelsOneAndThreeOnly() {
        LocalCompat local = new LocalCompat(Configs.info("local", 0));
        CompatManager manager = new CompatManager(local);
        // A manager built on a single item takes that item as its primary.
        assertSame(local, manager.getPrimary());
        // The index is the gray level: only levels 1 and 3 give 1.0f for the secondary gray key,
        // and the other levels give null.
        Object[] expected = {null, 1.0f, null, 1.0f, null};
        for (int level = 0; level < expected.length; level++) {
            local.setGrayLevel(level);
            assertEquals(expected[level], manager.find(CompatKeys.GRAY_FLOAT_SECONDARY.key));
        }
    }

    @Test
    public void converterRules() throws Exception {
        // "TRUE" converts to true but "yes" gives null; "3.7" truncates to 3 as INT; 3 is outside
        // the allowed {"1","2"} and gives null, while 2 is inside and becomes 2L.
        assertEquals(true, CompatConverter.convertByType("TRUE", ValueType.BOOL, null, ANY));
        assertNull(CompatConverter.convertByType("yes", ValueType.BOOL, null, ANY));
        assertEquals(3, CompatConverter.convertByType("3.7", ValueType.INT, null, ANY));
        assertNull(CompatConverter.convertByType(3, ValueType.INT, null, new String[]{"1", "2"}));
        assertEquals(2L, CompatConverter.convertByType(2, ValueType.LONG, null, new String[]{"1", "2"}));
        assertNull(CompatConverter.convertByType("x", ValueType.DOUBLE, null, ANY));
        assertEquals("5", CompatConverter.convertByType(5, ValueType.STRING, null, ANY));
        // Array conversion checks each element against the element type, so an array mixing a
        // string and a number fails; the same string array under MA gives null.
        assertNotNull(CompatConverter.convertByType(new JSONArray("[\"a\"]"), ValueType.IMA, ValueType.STRING, ANY));
        assertNull(CompatConverter.convertByType(new JSONArray("[\"a\",1]"), ValueType.IMA, ValueType.STRING, ANY));
        assertNull(CompatConverter.convertByType(new JSONArray("[\"a\"]"), ValueType.MA, ValueType.STRING, ANY));
        // A JSON object becomes a map, while a plain string asked for as JSON gives an empty map
        // instead of null.
        assertEquals(Map.of("a", 1), CompatConverter.convertByType(new JSONObject("{\"a\":1}"), ValueType.JSON, null, ANY));
        assertEquals(Collections.emptyMap(), CompatConverter.convertByType("a", ValueType.JSON, null, ANY));

        // verify converts by each key's declared type: the float key parses "1.5", the section key
        // keeps its map, and an unknown key gives null.
        assertEquals(1.5f, CompatKeys.verify(CompatKeys.GRAY_FLOAT_PRIMARY.key, "1.5"));
        assertEquals(Map.of("device_mode", 2), CompatKeys.verify(CompatKeys.DEVICE_SECTION.key, Map.of("device_mode", 2)));
        assertNull(CompatKeys.verify("unknown", true));
    }

    @Test
    public void parserReadsTheChosenSectionsAndRefusesBadJson() {
        JsonConfigParser parser = new JsonConfigParser(CompatKeys::verify);
        // Only the android subsection of each top-level section is read, so ios is dropped.
        // default's value is verified to Boolean true, while extra's value comes back as the
        // string "7".
        parser.setKeys(Arrays.asList("android", "", "android"));
        Map<String, Object> parsed = parser.parseStream(new ByteArrayInputStream(("{\"default\":{\"android\":{\"h264_encoder\":true},"
                + "\"ios\":{\"h264_decoder\":true}},\"extra\":{\"android\":{\"audio_mode\":7}}}").getBytes()));
        assertEquals(Map.of("h264_encoder", true), parsed.get("default"));
        assertEquals(Map.of("audio_mode", "7"), parsed.get("extra"));
        // Unparseable input gives an empty map instead of throwing.
        assertEquals(Collections.emptyMap(), parser.parseStream(new ByteArrayInputStream("{broken".getBytes())));
    }
}
