/*
 * Robolectric tests of the local document picker. DocHomeActivity lists file kinds and opens
 * FileListActivity for a result. The list merges files under the cache's doc folder with rows from
 * the in-memory MediaStoreProvider. Selecting items shows a finish bar. Finishing copies
 * media-store files into doc/copy and returns the chosen paths as a JSON array under
 * "selectFiles", which the home screen hands on as its own result. openTables runs before each
 * test and leaves the list showing the tables kind.
 */
package com.belrelix.app.pro.localdoc;

import static com.belrelix.app.pro.localdoc.LocalDocManagerTest.file;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Intent;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.bjcontinent.app.R;

import org.json.JSONArray;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.io.File;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
public class DocHomeActivityTest {
    /**
     * State set by openTables: the home screen, the recorded for-result start, the list screen,
     * its ListView and the spreadsheet placed in the cache.
     */
    private DocHomeActivity home;
    private ShadowActivity.IntentForResult started;
    private FileListActivity list;
    private ListView files;
    private File inCache;

    /** The user opens the picker, picks the tables kind and sees the table files. */
    @Before
    public void openTables() throws Exception {
        // Running AsyncTasks inline makes the file scan finish inside setup, so the list is
        // complete once the looper idles.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        home = Robolectric.buildActivity(DocHomeActivity.class).setup().get();
        // Setup places a.xls and c.pdf in the cache doc folder, plus b.xlsx (3000 bytes, modified
        // 100) in external storage through the media store. Only the two spreadsheets belong to
        // the tables kind, so the list is expected to hold two items.
        inCache = file(new File(home.getCacheDir(), "doc"), "a.xls", 10);
        file(new File(home.getCacheDir(), "doc"), "c.pdf", 10);
        MediaStoreProvider.install().add(file(Environment.getExternalStorageDirectory(), "b.xlsx", 3000), 100);

        ListView kinds = home.findViewById(R.id.listView);
        // populateItems makes the ListView create its child views, so the click at position 3
        // reaches the tables kind.
        shadowOf(kinds).populateItems();
        shadowOf(kinds).performItemClick(3);
        // The for-result start is only recorded, so the list screen is built by hand from its
        // intent.
        started = shadowOf(home).getNextStartedActivityForResult();
        list = Robolectric.buildActivity(FileListActivity.class, started.intent).setup().get();
        // Idling runs what the list screen posted after setup, so its adapter holds the scanned
        // files before the count is read.
        ShadowLooper.idleMainLooper();
        files = list.findViewById(R.id.listView);
        shadowOf(files).populateItems();
    }

    @Test
    public void selectedFilesAreCopiedIntoTheCacheAndReturnedToTheCaller() throws Exception {
        assertEquals(FileListActivity.class.getName(), started.intent.getComponent().getClassName());
        assertEquals(2, files.getCount());
        // a.xls is expected at position 0 and b.xlsx at position 1.
        shadowOf(files).performItemClick(0);
        shadowOf(files).performItemClick(1);
        ViewGroup finish = list.findViewById(R.id.relFinish);
        // The finish bar's first child is the control that ends the selection.
        finish.getChildAt(0).performClick();
        ShadowLooper.idleMainLooper();

        assertTrue(list.isFinishing());
        Intent result = shadowOf(list).getResultIntent();
        JSONArray selected = new JSONArray(result.getStringExtra("selectFiles"));
        // The media-store file is copied into doc/copy under its own name with all 3000 bytes.
        // a.xls, already in the cache, comes back under its original path.
        File copy = new File(home.getCacheDir(), "doc/copy/b.xlsx");
        assertEquals(inCache.getAbsolutePath(), selected.getJSONObject(0).getString("filePath"));
        assertEquals(copy.getPath(), selected.getJSONObject(1).getString("filePath"));
        assertEquals(3000, Files.readAllBytes(copy.toPath()).length);

        // Delivers the list's result to the home screen as Android would on return; home must
        // finish with the same JSON.
        shadowOf(home).receiveResult(started.intent, Activity.RESULT_OK, result);
        assertTrue(home.isFinishing());
        assertEquals(result.getStringExtra("selectFiles"), shadowOf(home).getResultIntent().getStringExtra("selectFiles"));
    }

    @Test
    public void aStoredFileWithoutASizeIsListed() {
        // Installing again gives a new provider with an empty in-memory table. The expected two
        // items are therefore a.xls and d.xls, a row that has a path but no size or date.
        ContentValues row = new ContentValues();
        row.put(MediaStore.Files.FileColumns.DATA, "/sdcard/d.xls");
        MediaStoreProvider.install().insert(MediaStoreProvider.FILES, row);
        list = Robolectric.buildActivity(FileListActivity.class, started.intent).setup().get();
        ShadowLooper.idleMainLooper();
        assertEquals(2, ((ListView) list.findViewById(R.id.listView)).getCount());
    }

    @Test
    public void deselectingHidesFinishAndBackingOutKeepsTheHome() {
        // Clicking the same item twice toggles it. The finish bar shows only while something is
        // selected, and the item's mark goes back to the unselect drawable.
        View finish = list.findViewById(R.id.relFinish);
        shadowOf(files).performItemClick(1);
        assertEquals(View.VISIBLE, finish.getVisibility());
        shadowOf(files).performItemClick(1);
        assertEquals(View.GONE, finish.getVisibility());
        View mark = files.getChildAt(1).findViewById(R.id.selectImage);
        // getCreatedFromResId tells which drawable resource the mark's background was loaded from.
        assertEquals(R.drawable.unselect, shadowOf(mark.getBackground()).getCreatedFromResId());

        ((ViewGroup) list.findViewById(R.id.titleActivity).getParent()).getChildAt(0).performClick();
        // The title's first sibling is the back control; it finishes the list. A cancelled result
        // with no data must leave the home screen open.
        assertTrue(list.isFinishing());
        shadowOf(home).receiveResult(started.intent, Activity.RESULT_CANCELED, null);
        assertFalse(home.isFinishing());
    }
}
