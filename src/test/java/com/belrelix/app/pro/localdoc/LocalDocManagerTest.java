/*
 * Tests LocalDocManager's document scan. getDocFile(type) gathers files from the cache doc folder
 * and the media store on an AsyncTask, then reports once through notifyFileInfo. The QtSide shadow
 * replaces notifyFileInfo and records each call as "type info" in a static list. host clears that
 * list, installs a fresh media store, makes AsyncTasks run inline and calls init, in that order,
 * before each test.
 */
package com.belrelix.app.pro.localdoc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.os.Environment;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = LocalDocManagerTest.QtSide.class)
public class LocalDocManagerTest {
    @Implements(LocalDocManager.class)
    public static class QtSide {
        /**
         * Static so tests can read it without the shadow instance; because it outlives a single
         * test, host clears it first.
         */
        static final List<String> infos = new ArrayList<>();

        @Implementation
        protected void notifyFileInfo(int type, String info) {
            // Type and info are joined by one space, so for a one-digit type the JSON starts at
            // index 2.
            infos.add(type + " " + info);
        }
    }

    private final Context app = RuntimeEnvironment.getApplication();
    private MediaStoreProvider media;

    /** A file of the given size under the given folder. */
    static File file(File dir, String name, int size) throws IOException {
        dir.mkdirs();
        File file = new File(dir, name);
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(new byte[size]);
        }
        return file;
    }

    @Before
    public void host() {
        QtSide.infos.clear();
        media = MediaStoreProvider.install();
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        LocalDocManager.instance().init(app);
    }

    @Test
    public void docFilesFromTheCacheAndTheMediaStoreReachQtAsJson() throws Exception {
        File doc = new File(app.getCacheDir(), "doc");
        File plan = file(doc, "plan.pdf", 2048);
        file(doc, "notes.txt", 10);
        // An empty copy folder is made under doc; the expected report lists neither it nor
        // notes.txt, nor photo.jpg from the media store.
        new File(doc, "copy").mkdirs();
        File shared = Environment.getExternalStorageDirectory();
        // 1024 * 1024 + 1 = 1048577 bytes is shown as 1MB, 2048 as 2KB and 10 as 1KB. fileType is
        // 5 for pdf, 1 for pptx and 3 for xls. The expected order is plan.pdf (modified now), then
        // slides (200), then sheet (100).
        media.add(file(shared, "sheet.xls", 1024 * 1024 + 1), 100);
        media.add(file(shared, "slides.pptx", 10), 200);
        media.add(file(shared, "photo.jpg", 10), 300);

        LocalDocManager.instance().getDocFile(0);
        ShadowLooper.idleMainLooper();

        // Exactly one report, for type 0, whose info is a JSON array.
        assertTrue(QtSide.infos.size() == 1 && QtSide.infos.get(0).startsWith("0 ["));
        JSONArray files = new JSONArray(QtSide.infos.get(0).substring(2));
        List<String> seen = new ArrayList<>();
        for (int i = 0; i < files.length(); i++) {
            JSONObject file = files.getJSONObject(i);
            seen.add(file.getString("fileName") + " " + file.getInt("fileType") + " " + file.getString("fileSize") + " " + file.getString("fileSizeInfo"));
        }
        assertEquals(List.of("plan.pdf 5 2048 2KB", "slides.pptx 1 10 1KB", "sheet.xls 3 1048577 1MB"), seen);
        assertEquals(plan.getAbsolutePath(), files.getJSONObject(0).getString("filePath"));
        // fileUpdateTime is a string of whole seconds: lastModified in milliseconds divided by
        // 1000.
        assertEquals(plan.lastModified() / 1000 + "", files.getJSONObject(0).getString("fileUpdateTime"));
    }

    @Test
    public void noMatchingFileGivesAnEmptyAnswerAndACancelledTaskNone() throws Exception {
        file(new File(app.getCacheDir(), "doc"), "plan.pdf", 10);
        media.add(file(Environment.getExternalStorageDirectory(), "notes.doc", 10), 100);
        // Neither plan.pdf nor notes.doc is type 1, so the report is "1 " with empty info rather
        // than an empty array.
        LocalDocManager.instance().getDocFile(1);
        ShadowLooper.idleMainLooper();
        LocalDocManager.instance().getDocFile(5);
        // With the inline executor the type-5 scan has already run. Cancelling before the looper
        // idles keeps its posted result from being delivered, so only the type-1 report remains.
        LocalDocManager.instance().cancelTask();
        ShadowLooper.idleMainLooper();
        assertEquals(List.of("1 "), QtSide.infos);
    }
}
