/*
 * Drives NativeUtils' static helpers against a Robolectric VPlayActivity and checks both what they
 * do to that activity and what they hand back through their callbacks. The QtSide shadow runs in
 * place of NativeUtils' callback methods and appends one string per call to a static list, which
 * each test compares at its end. @Before empties that list and builds the activity first, and the
 * helpers act on that activity without being given it. Dialogs are answered through Robolectric's
 * latest AlertDialog, and the main looper is idled after each answer.
 */
package net.brineza.helper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Environment;
import android.os.Vibrator;
import android.provider.MediaStore;
import android.telephony.TelephonyManager;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;

import com.belrelix.app.pro.localdoc.MediaStoreProvider;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Registering QtSide as a shadow makes Robolectric run its bodies in place of NativeUtils'
 * matching callback methods, so each answer stays in Java and is recorded.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = NativeUtilsTest.QtSide.class)
public class NativeUtilsTest {
    /** Qt's side: records what each callback hands back. */
    @Implements(NativeUtils.class)
    public static class QtSide {
        /**
         * The list is static, so it outlives each test; qtActivity clears it before every test.
         */
        static final List<String> calls = new ArrayList<>();
        /**
         * Each entry is the callback kind, then the reference, then the values, so a refused
         * message box with reference 3 reads "box 3 false".
         */
        @Implementation protected static void messageBoxCallback(long reference, boolean ok) { calls.add("box " + reference + " " + ok); }
        @Implementation protected static void alertSheetCallback(long reference, int index) { calls.add("sheet " + reference + " " + index); }
        @Implementation protected static void alertDialogCallback(long reference, boolean ok) { calls.add("alert " + reference + " " + ok); }
        @Implementation protected static void textInputCallback(long reference, boolean ok, String input) { calls.add("input " + reference + " " + ok + " " + input); }
        @Implementation protected static void cameraImageCallback(long reference, boolean ok, String path) { calls.add("camera " + reference + " " + ok + " " + path); }
    }

    private VPlayActivity activity;

    @Before
    public void qtActivity() {
        QtSide.calls.clear();
        // setup() takes the activity through create, start and resume, so it is in the foreground
        // before any helper runs.
        activity = Robolectric.buildActivity(VPlayActivity.class).setup().get();
    }

    private static AlertDialog latest() {
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    /**
     * Idling the main looper runs whatever the click queued there, so a callback posted by the
     * click is recorded before the next dialog opens.
     */
    private static void press(int which) {
        latest().getButton(which).performClick();
        ShadowLooper.idleMainLooper();
    }

    /**
     * Cancelling stands for dismissing the dialog without a button; the looper is idled for the
     * same reason as in press.
     */
    private static void cancel() {
        latest().cancel();
        ShadowLooper.idleMainLooper();
    }

    @Test
    public void eachDialogAnswersItsCallbackWithTheCallersReference() {
        // A positive press answers true and a negative press answers false, giving "box 1 true"
        // and then "box 2 false".
        NativeUtils.displayMessageBox(1, "Title", "Text", 2);
        press(AlertDialog.BUTTON_POSITIVE);
        NativeUtils.displayMessageBox(2, "Title", "Text", 2);
        press(AlertDialog.BUTTON_NEGATIVE);
        // With 1 in place of 2 as the last argument, the negative button is hidden; cancelling
        // still answers false, giving "box 3 false".
        NativeUtils.displayMessageBox(3, "", "", 1);
        assertEquals(View.GONE, latest().getButton(AlertDialog.BUTTON_NEGATIVE).getVisibility());
        cancel();
        NativeUtils.displayAlertDialog(4, "Title", "Text", "Yes", "No");
        assertEquals("Yes", latest().getButton(AlertDialog.BUTTON_POSITIVE).getText().toString());
        press(AlertDialog.BUTTON_NEGATIVE);
        // Empty labels fall back to "OK" for the positive button, and cancelling answers false
        // just as the negative button did for reference 4.
        NativeUtils.displayAlertDialog(5, "Title", "Text", "", "");
        assertEquals("OK", latest().getButton(AlertDialog.BUTTON_POSITIVE).getText().toString());
        cancel();
        NativeUtils.displayTextInput(6, "Name", "", "hint", "old", "", "");
        ((EditText) shadowOf(latest()).getView()).setText("new");
        press(AlertDialog.BUTTON_POSITIVE);
        // Empty labels give a "Cancel" negative button, and both that button and cancelling answer
        // false with a null input.
        NativeUtils.displayTextInput(7, "Name", "", "", "", "", "");
        assertEquals("Cancel", latest().getButton(AlertDialog.BUTTON_NEGATIVE).getText().toString());
        press(AlertDialog.BUTTON_NEGATIVE);
        NativeUtils.displayTextInput(8, "Name", "", "", "", "", "");
        cancel();
        // clickOnItem(2) answers with index 2 of the items, while cancelling the one-item sheet
        // for reference 10 answers -1.
        NativeUtils.displayAlertSheet(9, "Pick", new String[]{"a", "b", "c"}, true);
        shadowOf(latest()).clickOnItem(2);
        ShadowLooper.idleMainLooper();
        NativeUtils.displayAlertSheet(10, "Pick", new String[]{"a"}, true);
        cancel();
        // Passing false as the last argument makes the sheet non-cancelable; it is never answered,
        // so the list ends at ten entries with nothing for reference 11.
        NativeUtils.displayAlertSheet(11, "", new String[0], false);
        assertFalse(shadowOf(latest()).isCancelable());
        assertEquals(List.of("box 1 true", "box 2 false", "box 3 false", "alert 4 false", "alert 5 false",
                "input 6 true new", "input 7 false null", "input 8 false null", "sheet 9 2", "sheet 10 -1"), QtSide.calls);
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE) // decodes the photo for real
    public void deviceHelpersActOnTheQtActivity() throws Exception {
        // The same params object is read again after each status-bar call below.
        WindowManager.LayoutParams window = activity.getWindow().getAttributes();
        // Passing false keeps the screen on, and passing true lets it sleep again.
        NativeUtils.setDisplaySleepEnabled(false);
        assertTrue(activity.getWindow().getDecorView().getKeepScreenOn());
        NativeUtils.setDisplaySleepEnabled(true);
        assertFalse(activity.getWindow().getDecorView().getKeepScreenOn());
        // Style 0 sets FLAG_FULLSCREEN; style 1 clears it and tints the status bar with alpha 51
        // of 255, which is about 20 percent black.
        NativeUtils.setStatusBarStyle(0);
        assertTrue((window.flags & WindowManager.LayoutParams.FLAG_FULLSCREEN) != 0);
        NativeUtils.setStatusBarStyle(1);
        assertEquals(0, window.flags & WindowManager.LayoutParams.FLAG_FULLSCREEN);
        assertEquals(Color.argb(51, 0, 0, 0), activity.getWindow().getStatusBarColor());
        assertTrue(NativeUtils.getStatusBarHeight() > 0);

        NativeUtils.vibrate();
        // One vibrate call runs for 300 milliseconds, as read back from the shadow vibrator.
        assertEquals(300, shadowOf((Vibrator) activity.getSystemService(Context.VIBRATOR_SERVICE)).getMilliseconds());
        NativeUtils.share("Title", "text");
        // The share intent carries the title and the text joined by one space.
        assertEquals("Title text", shadowOf(activity).getNextStartedActivity().getStringExtra(Intent.EXTRA_TEXT));
        TelephonyManager phone = (TelephonyManager) activity.getSystemService(Context.TELEPHONY_SERVICE);
        shadowOf(phone).setLine1Number("+8610123");
        shadowOf(phone).setSimCountryIso("cn");
        assertEquals("+8610123", NativeUtils.getPhoneNumber());
        assertEquals("cn", NativeUtils.getPhoneCountryIso());

        // The other package gets a MAIN/LAUNCHER activity, so openApp finds it and starts it; a
        // package with no such activity yields false.
        ComponentName other = new ComponentName("com.example.other", "com.example.other.Main");
        shadowOf(activity.getPackageManager()).addActivityIfNotPresent(other);
        IntentFilter launcher = new IntentFilter(Intent.ACTION_MAIN);
        launcher.addCategory(Intent.CATEGORY_LAUNCHER);
        shadowOf(activity.getPackageManager()).addIntentFilterForActivity(other, launcher);
        assertTrue(NativeUtils.openApp("com.example.other"));
        assertEquals(other, shadowOf(activity).getNextStartedActivity().getComponent());
        assertFalse(NativeUtils.openApp("com.example.none"));

        Uri photo = Uri.parse("content://media/external/images/1");
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        Bitmap.createBitmap(2, 2, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, png);
        // The photo URI serves a real 2x2 PNG, and the decoded image is written to the target
        // path, which is what the call returns.
        shadowOf(activity.getContentResolver()).registerInputStream(photo, new ByteArrayInputStream(png.toByteArray()));
        File target = new File(activity.getCacheDir(), "photo.png");
        assertEquals(target.getPath(), NativeUtils.resolvePhotoUri(photo, target.getPath()));
        assertTrue(target.exists());
        // A URI without a content scheme gives an empty string, and so does content that is plain
        // text rather than an image.
        assertEquals("", NativeUtils.resolvePhotoUri(Uri.parse("photo.png"), target.getPath()));
        Uri notes = Uri.parse("content://media/external/file/2");
        shadowOf(activity.getContentResolver()).registerInputStream(notes, new ByteArrayInputStream("notes".getBytes()));
        assertEquals("", NativeUtils.resolvePhotoUri(notes, target.getPath()));
    }

    @Test
    public void cameraResultReachesQtThroughTheActivityAndItsListenerGoesAfterAnyResult() {
        MediaStoreProvider.install();
        // This starts ACTION_IMAGE_CAPTURE for a result, which is answered later with reference
        // 42.
        NativeUtils.startCameraPicture(42);
        ShadowActivity.IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, started.intent.getAction());
        // Launching the camera has already created the picture file in the external Pictures
        // folder, so the path Qt should get is known before any result arrives.
        String shot = "file:" + activity.getExternalFilesDir(Environment.DIRECTORY_PICTURES).listFiles()[0].getAbsolutePath();
        // The OK result reaches Qt as "camera 42 true file:...". Delivering the same request code
        // a second time records nothing, so the listener is gone once it has had a result.
        shadowOf(activity).receiveResult(started.intent, Activity.RESULT_OK, null);
        shadowOf(activity).callOnActivityResult(started.requestCode, Activity.RESULT_OK, null);
        NativeUtils.startCameraPicture(43);
        // A cancelled result still answers Qt, with false and a file path.
        shadowOf(activity).callOnActivityResult(started.requestCode, Activity.RESULT_CANCELED, null);
        NativeUtils.startCameraPicture(44);
        // The result with unknown code 99 records nothing for reference 44, and the matching
        // result that follows records nothing either; the list stays at two entries, so any result
        // removes the listener.
        shadowOf(activity).callOnActivityResult(99, Activity.RESULT_OK, null);
        shadowOf(activity).callOnActivityResult(started.requestCode, Activity.RESULT_OK, null);
        assertEquals(List.of("camera 42 true " + shot), QtSide.calls.subList(0, 1));
        assertEquals(2, QtSide.calls.size());
        // Only the prefix of the second entry is checked, since the path made for reference 43 is
        // not captured.
        assertTrue(QtSide.calls.get(1).startsWith("camera 43 false file:"));
    }
}
