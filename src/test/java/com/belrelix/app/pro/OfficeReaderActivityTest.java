/*
 * Robolectric tests of OfficeReaderActivity. Opening a path first waits for the X5 core, which
 * AdvanceLoadX5Service brings up once the test runs it. Only then does the activity show a
 * TbsReaderView and a share button, whose three-entry board sends the file out as a FileProvider
 * content URI. A second test checks that a file the core cannot open keeps one X5ViewInitFinished
 * receiver registered until the screen is destroyed.
 */
package com.belrelix.app.pro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.support.v4.content.FileProvider;
import android.widget.RelativeLayout;

import com.bjcontinent.app.R;
import com.tencent.smtt.sdk.TbsReaderView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class OfficeReaderActivityTest {
    /**
     * One Robolectric application serves the activity, the service and the package manager shadow,
     * so started services and installed packages are all read from it.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void readerLoadsItsCoreThenShowsTheFileWhoseShareBoardHandsItToWeChat() throws Exception {
        // A real file in the cache dir; the expected share URI further down is built from this
        // same File with the same authority.
        File doc = new File(app.getCacheDir(), "plan.txt");
        Files.write(doc.toPath(), "plan".getBytes());
        OfficeReaderActivity reader = Robolectric.buildActivity(OfficeReaderActivity.class,
                new Intent(app, OfficeReaderActivity.class).putExtra("filePath", doc.getPath())).setup().get();
        // A short idle runs the posted start-up work; with the core not yet loaded, the root
        // layout must still have no children.
        ShadowLooper.idleMainLooper(10, TimeUnit.MILLISECONDS);
        RelativeLayout root = reader.findViewById(R.id.rl_root);
        assertEquals(0, root.getChildCount());

        // Robolectric records a started service instead of running it, so the test takes the
        // recorded intent and builds and starts AdvanceLoadX5Service itself.
        Intent service = shadowOf(app).getNextStartedService();
        assertEquals(AdvanceLoadX5Service.class.getName(), service.getComponent().getClassName());
        // startCommand(0, 1) means no flags and start id 1.
        Robolectric.buildService(AdvanceLoadX5Service.class, service).create().startCommand(0, 1);
        // A full idle delivers whatever the service posted; after that the progress dialog must be
        // closed and the reader view must be the root's first child.
        ShadowLooper.idleMainLooper();
        assertFalse(reader.progressDialog.isShowing());
        assertEquals(TbsReaderView.class, root.getChildAt(0).getClass());

        // The root's second child is the share button; clicking it opens the board as an
        // AlertDialog list with three entries.
        root.getChildAt(1).performClick();
        AlertDialog board = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(3, board.getListView().getCount());
        // While no package named com.tencent.mm is installed, the first entry only shows a toast
        // and starts no activity.
        shadowOf(board).clickOnItem(0);
        assertEquals("请安装微信", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(reader).getNextStartedActivity());

        // Adding a PackageInfo with that package name to the shadow package manager makes the app
        // count as installed for the second entry.
        PackageInfo weChat = new PackageInfo();
        weChat.packageName = "com.tencent.mm";
        shadowOf(app.getPackageManager()).installPackage(weChat);
        shadowOf(board).clickOnItem(1);
        // The second entry is expected to target the AddFavoriteUI component and attach the file
        // as EXTRA_STREAM, with the MIME type text/plain that fits the .txt name.
        Intent sent = shadowOf(reader).getNextStartedActivity();
        assertEquals("com.tencent.mm.ui.tools.AddFavoriteUI", sent.getComponent().getClassName());
        Uri file = FileProvider.getUriForFile(app, "com.bjcontinent.app.directory", doc);
        assertEquals(file, sent.getParcelableExtra(Intent.EXTRA_STREAM));
        assertEquals("text/plain", sent.getType());
    }

    /**
     * Counts registered receivers whose filter carries the init-finished action; a receiver
     * registered twice would count twice, so the expected 1 also rules out duplicates.
     */
    private int coreReceivers() {
        int count = 0;
        for (ShadowApplication.Wrapper wrapper : shadowOf(app).getRegisteredReceivers()) {
            count += wrapper.getIntentFilter().hasAction("com.belrelix.app.pro.X5ViewInitFinished") ? 1 : 0;
        }
        return count;
    }

    @Test
    public void aFileTheCoreCannotOpenWaitsOnOneReceiverThatGoesWithTheScreen() {
        // The path has an extension the core cannot open, and no file is created for it.
        ActivityController<OfficeReaderActivity> reader = Robolectric.buildActivity(OfficeReaderActivity.class,
                new Intent(app, OfficeReaderActivity.class).putExtra("filePath", "/sdcard/notes.zzz")).setup();
        ShadowLooper.idleMainLooper(10, TimeUnit.MILLISECONDS);
        // The init-finished broadcast is sent directly; afterwards the activity is expected to
        // still hold exactly one receiver for it.
        app.sendBroadcast(new Intent("com.belrelix.app.pro.X5ViewInitFinished"));
        ShadowLooper.idleMainLooper();
        assertEquals(1, coreReceivers());
        // Destroying through the controller runs onDestroy, which must unregister that receiver
        // for the count to drop to zero.
        reader.destroy();
        assertEquals(0, coreReceivers());
    }
}
