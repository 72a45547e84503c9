/*
 * Robolectric tests of MainActivity's bridge between Android and the Qt native side: calls the Qt
 * code would make are invoked directly, while the native callbacks, crash reporting, IM auto-login
 * and the native camera callback are captured by Robolectric shadows that append to static lists
 * the tests compare. The tests cover startup wiring, permission results, the dialer, toasts, the
 * location service, contacts, opening and sharing files, routing notification taps, APK download
 * and install, image checks, the share panel, file picking, QR scanning and face checks. Native
 * graphics mode lets bitmaps really be encoded, decoded and drawn.
 */
package com.belrelix.app.pro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.NotificationManager;
import android.app.Service;
import android.content.ComponentName;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.content.pm.ProviderInfo;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.location.Location;
import android.location.LocationManager;
import android.media.AudioManager;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.provider.ContactsContract;
import android.provider.DocumentsContract;
import android.support.v4.content.FileProvider;
import android.view.Gravity;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.idl.face.platform.FaceSDKManager;
import com.belrelix.app.pro.faceplatfrom.Config;
import com.belrelix.app.pro.faceplatfrom.FaceLivenessExpActivity;
import com.belrelix.app.pro.localdoc.MediaStoreProvider;
import com.belrelix.app.pro.nim.NIMServiceListenerManager;
import com.bjcontinent.app.R;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.activity.CaptureActivity;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.netease.nimlib.sdk.msg.MessageBuilder;
import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum;
import com.netease.nimlib.sdk.msg.model.IMMessage;
import com.sun.net.httpserver.HttpServer;
import com.tencent.bugly.crashreport.CrashReport;

import net.brineza.helper.NativeUtils;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowDisplay;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

/**
 * instrumentedPackages lets Robolectric apply the Bugly shadow, because it instruments only listed
 * packages besides Android's own.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@org.robolectric.annotation.Config(shadows = {MainActivityTest.QtSide.class, MainActivityTest.Bugly.class, MainActivityTest.ImListeners.class,
        MainActivityTest.Camera.class},
        instrumentedPackages = "com.tencent.bugly.crashreport")
public class MainActivityTest {
    /** Qt's side: each native callback of MainActivity, as "name args". */
    @Implements(MainActivity.class)
    public static class QtSide extends ShadowActivity {
        /**
         * Static so every MainActivity instance in a test appends to one list; clear empties it
         * before each test.
         */
        static final List<String> calls = new ArrayList<>();

        /**
         * Records the permission result as the granted flag and the request code.
         */
        @Implementation protected void accessResult(boolean ret, int code) { calls.add("accessResult " + ret + " " + code); }
        @Implementation protected void clickImNotify(boolean single, String id, int type) { calls.add("clickImNotify " + single + " " + id + " " + type); }
        @Implementation protected void selectLocalFileResult(String path) { calls.add("selectLocalFileResult " + path); }
        @Implementation protected void scanQrCodeResult(String text) { calls.add("scanQrCodeResult " + text); }
        @Implementation protected void refreshMyLiveFootprint() { calls.add("refreshMyLiveFootprint"); }
        @Implementation protected void setKeyboardHeight(int height) { calls.add("setKeyboardHeight " + height); }
        @Implementation protected void notifySkip(String data) { calls.add("notifySkip " + data); }
        @Implementation protected void shareDoument(String path) { calls.add("shareDoument " + path); }
        @Implementation protected void faceResult(ArrayList<String> files) { calls.add("faceResult " + files); }
        @Implementation protected void whereToGoChanged() { calls.add("whereToGoChanged"); }
    }

    @Implements(CrashReport.class)
    public static class Bugly {
        static final List<String> posted = new ArrayList<>();

        /**
         * Joins the thrown message and its cause's message, so reportException's two arguments
         * read as one line.
         */
        @Implementation protected static void postCatchedException(Throwable t) { posted.add(t.getMessage() + " " + t.getCause().getMessage()); }
    }

    @Implements(NIMServiceListenerManager.class)
    public static class ImListeners {
        static final List<Boolean> autoLogin = new ArrayList<>();

        /**
         * Each call appends the flag, so a test can see how many times auto-login was set and to
         * what.
         */
        @Implementation protected void setNimIsAutoLogin(boolean auto) { autoLogin.add(auto); }
    }

    @Implements(NativeUtils.class)
    public static class Camera {
        static final List<String> calls = new ArrayList<>();

        /**
         * Records only the reference and the ok flag, which is all the cancelled capture test
         * compares.
         */
        @Implementation protected static void cameraImageCallback(long reference, boolean ok, String path) { calls.add(reference + " " + ok); }
    }

    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void clear() {
        // Callback order is compared exactly, so entries from an earlier test must not carry over.
        QtSide.calls.clear();
    }

    // setup takes the activity through create, start, resume and visible.
    private MainActivity start(Intent intent) {
        return Robolectric.buildActivity(MainActivity.class, intent).setup().get();
    }

    private MainActivity launch() {
        // Grants storage and phone state before launching; without them the launch asks for
        // permissions with request code 0, as the first test checks.
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_PHONE_STATE);
        return start(app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()));
    }

    private static boolean registered(String action) {
        // Looks through every receiver registered on the application for one whose filter lists
        // the action.
        for (ShadowApplication.Wrapper wrapper : shadowOf(RuntimeEnvironment.getApplication()).getRegisteredReceivers()) {
            if (wrapper.getIntentFilter().hasAction(action)) {
                return true;
            }
        }
        return false;
    }

    @Test
    public void startWiresTheAppTheReceiversAndTheFaceSdk() {
        // Launched without the storage and phone grants, so the permission request made at start
        // can be seen.
        MainActivity main = start(app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()));
        App app = (App) main.getApplication();
        // Starting marks the UI as loaded and the app as in the foreground.
        assertTrue(app.isUILoaded);
        assertTrue(app.isForeground);
        // Receivers for the own footprint, toasts, the share panel and connectivity changes are
        // registered on the application.
        for (String action : new String[] {"UPDATE_MY_FOOTPRINT", "TOAST", "OPEN_SHARE_ACTION", ConnectivityManager.CONNECTIVITY_ACTION}) {
            assertTrue(action, registered(action));
        }
        // The face SDK is set up with the liveness actions from Config.
        assertEquals(Config.livenessList, FaceSDKManager.getInstance().getFaceConfig().livenessTypeList);
        // Without the storage and phone grants, start asks for permissions with request code 0.
        assertEquals(0, shadowOf(main).getLastRequestedPermission().requestCode);
        // A plain launch leaves no destination pending.
        assertEquals("", main.whereToGo);

        // a copy brought to the front finishes at once and leaves the running screen as it is
        Robolectric.buildActivity(MainActivity.class, app.getPackageManager().getLaunchIntentForPackage(app.getPackageName())
                .addFlags(Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT)).setup().destroy();
        // The copy's destroy must not clear the running instance's loaded flag or unregister its
        // receivers.
        assertTrue(app.isUILoaded);
        assertTrue(registered("TOAST"));
    }

    @Test
    public void permissionResultsReachQtAndGpsAsksForTheMissingOne() throws Exception {
        MainActivity main = launch();
        // requestCamera asks with request code 2.
        main.requestCamera();
        assertEquals(2, shadowOf(main).getLastRequestedPermission().requestCode);
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA);
        // Robolectric starts the permission request as an activity for result, so it is answered
        // through receiveResult with the names and results extras.
        shadowOf(main).receiveResult(shadowOf(main).getNextStartedActivityForResult().intent, Activity.RESULT_OK, new Intent()
                .putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES, new String[] {Manifest.permission.CAMERA})
                .putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_RESULTS, new int[] {0}));
        assertTrue(main.hasCameraPermission());
        // Contacts use request code 3, and a denied result is passed on as false.
        main.requestReadContacts();
        shadowOf(main).receiveResult(shadowOf(main).getNextStartedActivityForResult().intent, Activity.RESULT_OK, new Intent()
                .putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES, new String[] {Manifest.permission.READ_CONTACTS})
                .putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_RESULTS, new int[] {PackageManager.PERMISSION_DENIED}));
        // Each result reaches Qt as the granted flag and its code, in order.
        assertEquals(List.of("accessResult true 2", "accessResult false 3"), QtSide.calls);

        // Coarse location alone is not enough, since hasGpsPermission also wants fine location.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION);
        // hasGpsPermission is private, so reflection is used to call it.
        java.lang.reflect.Method hasGps = MainActivity.class.getDeclaredMethod("hasGpsPermission");
        hasGps.setAccessible(true);
        assertEquals(false, hasGps.invoke(main));
        // requestGps asks only for the missing fine permission, with request code 7.
        main.requestGps();
        ShadowActivity.PermissionsRequest gps = shadowOf(main).getLastRequestedPermission();
        assertEquals(List.of(Manifest.permission.ACCESS_FINE_LOCATION), List.of(gps.requestedPermissions));
        assertEquals(7, gps.requestCode);
    }

    @Test
    public void dialOpensTheDialerButNotForAnEmptyNumber() {
        MainActivity main = launch();
        // A blank number starts no activity.
        main.callPhone(" ");
        assertNull(shadowOf(main).getNextStartedActivity());
        // ACTION_DIAL opens the dialer with the number filled in and needs no call permission.
        main.callPhone("10086");
        Intent dial = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals(Uri.parse("tel:10086"), dial.getData());
    }

    @Test
    public void toastShowsItsTextInTheToastLayout() {
        MainActivity main = launch();
        main.toast("saved", "1", "0");
        // Runs the main looper so any toast posted to it is shown before it is read.
        ShadowLooper.idleMainLooper();
        Toast toast = ShadowToast.getLatestToast();
        // The toast uses a custom view whose text sits in toast_text; it is centred and short.
        assertEquals("saved", ((TextView) toast.getView().findViewById(R.id.toast_text)).getText().toString());
        assertEquals(Gravity.CENTER, toast.getGravity());
        assertEquals(Toast.LENGTH_SHORT, toast.getDuration());
    }

    @Test
    public void ownFootprintServiceFixReachesMainActivityAndQt() throws Exception {
        MainActivity main = launch();
        // userId is private, so reflection sets it; openFootprintService passes it on to the
        // service.
        java.lang.reflect.Field userId = MainActivity.class.getDeclaredField("userId");
        userId.setAccessible(true);
        userId.set(main, "u1");
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        main.openFootprintService("1");
        // The started service intent carries the user id.
        Intent started = shadowOf(app).getNextStartedService();
        assertEquals("u1", started.getStringExtra("USER_ID"));
        // a restart after the process is killed hands the service its user again
        assertEquals(Service.START_REDELIVER_INTENT, Robolectric.buildService(LocationService.class, started).create().get().onStartCommand(started, 0, 1));

        // A network-provider location pushed through the LocationManager shadow to every listener
        // registered for it.
        Location fix = new Location(LocationManager.NETWORK_PROVIDER);
        fix.setLatitude(31.25);
        fix.setLongitude(121.5);
        fix.setSpeed(2.5f);
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(fix);
        ShadowLooper.idleMainLooper();
        // MainActivity keeps the values as strings in the form Java prints them: 31.25, 121.5 and
        // 2.5.
        assertEquals("31.25", main.latitude);
        assertEquals("121.5", main.longitude);
        assertEquals("2.5", main.speed);
        // Qt is only told to refresh; it is not handed the coordinates.
        assertEquals(List.of("refreshMyLiveFootprint"), QtSide.calls);
        List<Intent> sent = shadowOf(app).getBroadcastIntents();
        // The broadcast about the new position goes only to the app's own package.
        assertEquals(app.getPackageName(), sent.get(sent.size() - 1).getPackage());

        // Closing stops LocationService by its class.
        main.closeFootprintService();
        assertEquals(LocationService.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
    }

    @Test
    public void othersFootprintIsBroadcast() {
        // The arguments are user id, nickname, photo URL, longitude, latitude, address, speed,
        // online flag and time; only speed and the photo URL are left unchecked.
        launch().updateFootprint("u2", "Bob", "http://127.0.0.1:1/b.png", "121.5", "31.25", "Bund", "0", "1", "9:00");
        List<Intent> sent = shadowOf(app).getBroadcastIntents();
        Intent footprint = sent.get(sent.size() - 1);
        assertEquals("UPDATE_OTHER_FOOTPRINT", footprint.getAction());
        // The footprint broadcast is limited to the app's own package, like the own-position
        // broadcast.
        assertEquals(app.getPackageName(), footprint.getPackage());
        assertEquals("u2 Bob 121.5 31.25 Bund 1 9:00", String.join(" ", footprint.getStringExtra("USER_ID"), footprint.getStringExtra("NICKNAME"),
                footprint.getStringExtra("longitude"), footprint.getStringExtra("latitude"), footprint.getStringExtra("address"),
                footprint.getStringExtra("online"), footprint.getStringExtra("time")));
    }

    @Test
    public void keyboardHeightReachesQt() {
        MainActivity main = launch();
        // Shrinking the display to 200 px less than the window makes the layout listener see 200
        // px covered, as when a keyboard opens.
        View decor = main.getWindow().getDecorView();
        shadowOf(ShadowDisplay.getDefaultDisplay()).setHeight(decor.getHeight() - 200);
        decor.getViewTreeObserver().dispatchOnGlobalLayout();
        // The reported height is the covered 200 px minus getDaoHangHeight(); with 48 from that
        // method, Qt gets 152.
        assertEquals(List.of("setKeyboardHeight " + (200 - main.getDaoHangHeight())), QtSide.calls);
    }

    /** The device's contacts, which the tests' host lacks: Ann Lee, one phone and one e-mail. */
    public static class Contacts extends ContentProvider {
        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
            // data1 is the number or address, data2 its type (or the given name), data3 its label (or the family name), data4 an e-mail's name
            MatrixCursor rows = new MatrixCursor(new String[] {"_id", "contact_id", "display_name", "has_phone_number", "data1", "data2", "data3", "data4"});
            // Email URIs get an address and every other URI the number.
            String data1 = uri.getPath().endsWith("emails") ? "ann@example.org" : "10086";
            // Only the /data path, where structured names are read, gets given and family names;
            // elsewhere data2 is type 2 and data3 is a null label.
            rows.addRow(new Object[] {1, 1, "Ann Lee", 1, data1, uri.getPath().equals("/data") ? "Ann" : "2", uri.getPath().equals("/data") ? "Lee" : null, "Ann Lee"});
            return rows;
        }

        /**
         * Returns true so the provider counts as loaded and can answer queries.
         */
        @Override public boolean onCreate() { return true; }
        @Override public String getType(Uri uri) { return null; }
        @Override public Uri insert(Uri uri, ContentValues values) { return null; }
        @Override public int delete(Uri uri, String selection, String[] args) { return 0; }
        @Override public int update(Uri uri, ContentValues values, String selection, String[] args) { return 0; }
    }

    @Test
    public void contactsLoadAsJsonAndAreAddedAndStoredThroughTheirScreens() throws Exception {
        // Registers Contacts under the contacts authority so MainActivity's queries reach it.
        Robolectric.setupContentProvider(Contacts.class, ContactsContract.AUTHORITY);
        MainActivity main = launch();
        // A null label stays null in the JSON, and the phone and e-mail lists each hold type,
        // label and value.
        assertEquals("[{\"fn\":\"Ann\",\"ln\":\"Lee\",\"p\":[{\"t\":2,\"l\":null,\"p\":\"10086\"}],"
                + "\"e\":[{\"t\":2,\"l\":null,\"p\":\"ann@example.org\"}]}]", main.loadContacts());
        // getContacts returns the provider's row as display name and number.
        NativeUtils.Contact ann = NativeUtils.getContacts()[0];
        assertEquals("Ann Lee 10086", ann.name + " " + ann.phoneNumber);

        // addContact opens the system's contact insert screen with the name and phone filled in.
        main.addContact("Bob", "10010");
        Intent insert = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_INSERT, insert.getAction());
        assertEquals("Bob 10010", insert.getStringExtra(ContactsContract.Intents.Insert.NAME) + " " + insert.getStringExtra(ContactsContract.Intents.Insert.PHONE));

        // storeContacts writes the vCard text to a file and opens it with a text/vcard view
        // intent; the file's bytes must match exactly.
        assertTrue(NativeUtils.storeContacts("BEGIN:VCARD\nFN:Bob\nEND:VCARD\n"));
        Intent view = shadowOf(main).getNextStartedActivity();
        assertEquals("text/vcard", view.getType());
        assertEquals("BEGIN:VCARD\nFN:Bob\nEND:VCARD\n", new String(Files.readAllBytes(new File(view.getData().getPath()).toPath())));

        // With no structured name row, fn falls back to the display name and ln is empty.
        Robolectric.setupContentProvider(Nameless.class, ContactsContract.AUTHORITY);
        assertEquals("[{\"fn\":\"Ann Lee\",\"ln\":\"\",\"p\":[{\"t\":2,\"l\":null,\"p\":\"10086\"}],"
                + "\"e\":[{\"t\":2,\"l\":null,\"p\":\"ann@example.org\"}]}]", main.loadContacts());
    }

    /** The same contact without a structured name. */
    public static class Nameless extends Contacts {
        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
            // The /data query returns an empty cursor with only contact_id, so no structured name
            // is found.
            return uri.getPath().equals("/data") ? new MatrixCursor(new String[] {"contact_id"}) : super.query(uri, projection, selection, args, sortOrder);
        }
    }

    @Test
    public void officeFileOpensInAViewerThroughTheFileProviderOrInTheReader() throws Exception {
        MainActivity main = launch();
        File pdf = new File(app.getCacheDir(), "report.pdf");
        Files.write(pdf.toPath(), "%PDF".getBytes());
        // Registers a viewer activity for application/pdf, so a view intent for the PDF resolves
        // to it.
        ComponentName viewer = new ComponentName("org.example.viewer", "org.example.viewer.View");
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(viewer);
        IntentFilter views = new IntentFilter(Intent.ACTION_VIEW);
        views.addCategory(Intent.CATEGORY_DEFAULT);
        views.addDataType("application/pdf");
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(viewer, views);

        // Mode "0" hands the file to an outside viewer through the app's FileProvider, with its
        // MIME type set.
        main.openOfficeFile("0", pdf.getPath());
        Intent view = shadowOf(main).getNextStartedActivity();
        assertEquals(FileProvider.getUriForFile(app, "com.bjcontinent.app.directory", pdf), view.getData());
        assertEquals("application/pdf", view.getType());
        // Reading through the content URI gives back the file's bytes, which shows the URI maps to
        // the cache file.
        try (InputStream in = app.getContentResolver().openInputStream(view.getData())) {
            assertEquals("%PDF", new String(in.readAllBytes()));
        }

        // An unknown extension shows a toast and starts no activity.
        main.openOfficeFile("0", new File(app.getCacheDir(), "notes.zzz").getPath());
        ShadowLooper.idleMainLooper();
        assertEquals("无法打开", ((TextView) ShadowToast.getLatestToast().getView().findViewById(R.id.toast_text)).getText().toString());
        assertNull(shadowOf(main).getNextStartedActivity());

        // Mode "1" opens the in-app reader with the plain path.
        main.openOfficeFile("1", pdf.getPath());
        Intent reader = shadowOf(main).getNextStartedActivity();
        assertEquals(OfficeReaderActivity.class.getName(), reader.getComponent().getClassName());
        assertEquals(pdf.getPath(), reader.getStringExtra("filePath"));
    }

    @Test
    public void sharedDocumentGoesToQtOnFirstLaunchAndWhileRunning() {
        // ShareActivity takes a shared PDF and starts MainActivity with it.
        Intent send = new Intent(Intent.ACTION_SEND).setType("application/pdf").putExtra(Intent.EXTRA_STREAM, Uri.parse("file:///sdcard/a.pdf"));
        Robolectric.buildActivity(ShareActivity.class, send).setup();
        Intent toMain = shadowOf(app).getNextStartedActivity();
        MainActivity main = start(toMain);
        // On first launch the share becomes the destination DOCUMENT, with the path taken from the
        // file URI.
        assertEquals("DOCUMENT /sdcard/a.pdf", main.whereToGo + " " + main.whereToGoMeta);

        // A media store entry lets a content URI resolve to its file path.
        MediaStoreProvider media = MediaStoreProvider.install();
        Uri stored = media.add(new File("/sdcard/b.pdf"), 0);
        // While running, shares go straight to Qt; these three intents give exactly two calls, the
        // media store path and then an empty path.
        main.onNewIntent(new Intent(Intent.ACTION_SEND).setType("application/pdf").putExtra(Intent.EXTRA_STREAM, stored));
        main.onNewIntent(new Intent(Intent.ACTION_SEND).setType("application/pdf"));
        Uri unnamed = FileProvider.getUriForFile(app, "com.bjcontinent.app.directory", new File(app.getCacheDir(), "c.pdf"));
        main.onNewIntent(new Intent(Intent.ACTION_SEND).setType("application/pdf").putExtra(Intent.EXTRA_STREAM, unnamed));
        assertEquals(List.of("shareDoument /sdcard/b.pdf", "shareDoument "), QtSide.calls);
    }

    @Test
    public void notificationTapsRouteToQtOnFirstLaunchAndWhileRunning() throws Exception {
        // The tap broadcast starts MainActivity with the notification type.
        app.sendBroadcast(new Intent("com.bjcontinent.app.NotifiReceiver").putExtra("notifiType", "1"));
        ShadowLooper.idleMainLooper();
        Intent tap = shadowOf(app).getNextStartedActivity();
        MainActivity main = start(tap);
        // On first launch the type is stored as the destination; while running, the same intent
        // tells Qt the destination changed and then passes the type on.
        assertEquals("notifiType 1", main.whereToGo + " " + main.whereToGoMeta);
        main.onNewIntent(tap);
        assertEquals(List.of("whereToGoChanged", "notifySkip 1"), QtSide.calls);

        // An IM notification carries a list of messages under the NIM extra; the destination
        // becomes IM with the session id inside a JSON object.
        ArrayList<IMMessage> messages = new ArrayList<>(List.of(MessageBuilder.createTextMessage("0086", SessionTypeEnum.P2P, "hi")));
        Intent imTap = new Intent(app, MainActivity.class).putExtra("com.netease.nim.EXTRA.NOTIFY_CONTENT", messages);
        main = start(imTap);
        assertEquals("IM", main.whereToGo);
        assertEquals("0086", new JSONObject(main.whereToGoMeta).getString("sessionId"));
        main.onNewIntent(imTap);
        // While running, the tap goes straight to Qt with true, the session id and type 0 for this
        // P2P session.
        assertEquals("clickImNotify true 0086 0", QtSide.calls.get(QtSide.calls.size() - 1));
    }

    @Test
    public void updateDownloadsWithProgressThenRefusesAForeignApkAndInstallsAGivenOne() throws Exception {
        // Serves 64 KiB of zeros for any path as the APK.
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            exchange.sendResponseHeaders(200, 64 * 1024);
            exchange.getResponseBody().write(new byte[64 * 1024]);
            exchange.close();
        });
        server.start();
        MainActivity main = launch();
        // The download runs in UpdateService; onHandleIntent is called directly so it completes
        // before the next line.
        main.downloadAndroidAPK("http://127.0.0.1:" + server.getAddress().getPort() + "/app.apk");
        Intent download = shadowOf(app).getNextStartedService();
        Robolectric.buildService(UpdateService.class, download).create().get().onHandleIntent(download);
        // Stops the server once the file has been written.
        server.stop(0);
        File apk = new File(Environment.getExternalStorageDirectory(), "proDirectory/BJContinent.apk");
        // The whole body lands in proDirectory under external storage.
        assertEquals(64 * 1024, apk.length());

        NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        int progress = 0;
        // Runs main-looper tasks one at a time while a notification remains, reading its progress
        // bar each time; the last reading must be 100.
        while (shadowOf(notifications).size() > 0) {
            View shown = shadowOf(notifications).getNotification(0).contentView.apply(app, null);
            progress = ((ProgressBar) shown.findViewById(R.id.progressBar)).getProgress();
            shadowOf(Looper.getMainLooper()).runOneTask();
        }
        assertEquals(100, progress);
        // The downloaded file is gone by the end, since the zeros are not a valid package.
        assertFalse(apk.exists());

        // Installing a given path opens a view of the APK through the FileProvider with the
        // package-archive MIME type.
        main.installNewAndroidAPK(apk.getPath());
        Intent install = shadowOf(main).getNextStartedActivity();
        assertEquals(FileProvider.getUriForFile(app, "com.bjcontinent.app.directory", apk), install.getData());
        assertEquals("application/vnd.android.package-archive", install.getType());
    }

    @Test
    public void imageSizeAndRealTypeOfAnImage() throws Exception {
        MainActivity main = launch();
        File photo = new File(app.getCacheDir(), "photo.jpg");
        try (FileOutputStream out = new FileOutputStream(photo)) {
            // A 30 by 20 PNG saved under a .jpg name.
            Bitmap.createBitmap(30, 20, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // The size packs width into the high 16 bits and height into the low ones: 30 << 16 | 20 =
        // 1966100.
        assertEquals(30 << 16 | 20, main.getImageSize(photo.getPath()));
        String real = main.checkImageType(photo.getPath());
        // The real type comes from the bytes, so the file is renamed to .png and the old name no
        // longer exists.
        assertEquals(new File(app.getCacheDir(), "photo.png").getPath(), real);
        assertTrue(new File(real).exists() && !photo.exists());
        // A file already named for its type comes back unchanged.
        assertEquals(real, main.checkImageType(real));
        File snap = new File(app.getCacheDir(), "snap");
        Files.copy(new File(real).toPath(), snap.toPath());
        // A name with no extension gets .png appended.
        assertEquals(snap.getPath() + ".png", main.checkImageType(snap.getPath()));
        // A path that no longer exists gives an empty string.
        assertEquals("", main.checkImageType(photo.getPath()));
    }

    @Test
    public void sharePanelHandsTheWebPageToMailAndAWeChatShareWithoutWeChatFails() {
        MainActivity main = launch();
        // The share broadcast opens a four-item panel for the page.
        app.sendBroadcast(new Intent("OPEN_SHARE_ACTION").putExtra("IMAGE_URL", "http://127.0.0.1:1/t.png")
                .putExtra("TARGET_URL", "http://127.0.0.1:1/news").putExtra("TITLE", "News").putExtra("CONTENT", "Today"));
        ShadowLooper.idleMainLooper();
        AlertDialog board = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(4, board.getListView().getCount());
        // Item 3 sends by mail with title, content and target URL on separate lines, then shows a
        // success toast.
        shadowOf(board).clickOnItem(3);
        Intent mail = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, mail.getAction());
        assertEquals("News\nToday\nhttp://127.0.0.1:1/news", mail.getStringExtra(Intent.EXTRA_TEXT));
        assertEquals("分享成功", ShadowToast.getTextOfLatestToast());

        // Text sharing opens a list too; item 0 needs an app that is not installed, so nothing
        // starts and a failure toast shows.
        main.socialShareText("hello");
        ShadowLooper.idleMainLooper();
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        assertNull(shadowOf(main).getNextStartedActivity());
        assertEquals("分享失败", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void reportedExceptionGoesToBugly() {
        // Qt's two strings become an exception message and its cause's message, posted to Bugly
        // once.
        launch().reportException("LoginError", "timeout");
        assertEquals(List.of("LoginError timeout"), Bugly.posted);
    }

    @Test
    public void pickedFileFromTheMediaStoreOrDownloadsReachesQtAsAPath() {
        MainActivity main = launch();
        // A video added to the media store, then a pick started for type 1.
        Uri video = MediaStoreProvider.install().add(new File("/sdcard/DCIM/a.mp4"), 0);
        main.selectLocalFile(1);
        ShadowActivity.IntentForResult pick = shadowOf(main).getNextStartedActivityForResult();
        assertEquals("video/* 1000", pick.intent.getType() + " " + pick.requestCode);
        // The media store URI resolves to its file path.
        shadowOf(main).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(video));

        // Registers the downloads documents authority and a provider holding one file, so a
        // document URI with id 1 resolves to that file's path.
        ResolveInfo downloads = new ResolveInfo();
        downloads.providerInfo = new ProviderInfo();
        downloads.providerInfo.authority = "com.android.providers.downloads.documents";
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(new Intent(DocumentsContract.PROVIDER_INTERFACE), downloads);
        Robolectric.setupContentProvider(MediaStoreProvider.class, "downloads").add(new File("/sdcard/Download/b.pdf"), 0);
        shadowOf(main).receiveResult(pick.intent, Activity.RESULT_OK,
                new Intent().setData(DocumentsContract.buildDocumentUri(downloads.providerInfo.authority, "1")));
        // Each picked file reaches Qt as a path, in the order picked.
        assertEquals(List.of("selectLocalFileResult /sdcard/DCIM/a.mp4", "selectLocalFileResult /sdcard/Download/b.pdf"), QtSide.calls);
    }

    /** Runs the screen that MainActivity started for a result and hands its result back. */
    private static void answer(MainActivity main, Class<? extends Activity> screen) {
        // Takes the next activity MainActivity started for a result and checks that it is the
        // expected screen.
        ShadowActivity.IntentForResult asked = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(screen.getName(), asked.intent.getComponent().getClassName());
        // Only create runs, so the screen must finish within create for its result to be ready.
        Activity shown = Robolectric.buildActivity(screen, asked.intent).create().get();
        assertTrue(shown.isFinishing());
        // Hands the screen's result code and intent back as MainActivity's activity result.
        shadowOf(main).receiveResult(asked.intent, shadowOf(shown).getResultCode(), shadowOf(shown).getResultIntent());
    }

    @Test
    public void scannedQrCodeReachesQt() throws Exception {
        // Draws a real 200 by 200 QR code pixel by pixel, black for set modules and white
        // elsewhere, then saves it as a PNG.
        BitMatrix matrix = new QRCodeWriter().encode("https://example.org/meet/42", BarcodeFormat.QR_CODE, 200, 200);
        Bitmap code = Bitmap.createBitmap(200, 200, Bitmap.Config.ARGB_8888);
        for (int x = 0; x < 200; x++) {
            for (int y = 0; y < 200; y++) {
                code.setPixel(x, y, matrix.get(x, y) ? Color.BLACK : Color.WHITE);
            }
        }
        File camera = new File(app.getCacheDir(), "qr.png");
        try (FileOutputStream out = new FileOutputStream(camera)) {
            code.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // Names the saved image through the capture.image system property before the capture
        // screen is started.
        System.setProperty("capture.image", camera.getPath());
        MainActivity main = launch();
        main.openCaptureActivity();
        answer(main, CaptureActivity.class);
        // The decoded text reaches Qt unchanged.
        assertEquals(List.of("scanQrCodeResult https://example.org/meet/42"), QtSide.calls);
    }

    @Test
    public void faceLivenessIsRefusedByItsLicenceSoQtGetsNoFaces() {
        MainActivity main = launch();
        // The face screen finishes during create without any faces, so Qt gets no faceResult call.
        main.openFaceView();
        answer(main, FaceLivenessExpActivity.class);
        assertEquals(List.of(), QtSide.calls);
    }

    @Test
    public void smallCallsFromQt() throws Exception {
        MainActivity main = launch();
        // setVolumeTypeToMusic is private; true makes the volume keys control the music stream,
        // and false restores the stream that was in use before.
        java.lang.reflect.Method music = MainActivity.class.getDeclaredMethod("setVolumeTypeToMusic", boolean.class);
        music.setAccessible(true);
        int original = main.getVolumeControlStream();
        music.invoke(main, true);
        assertEquals(AudioManager.STREAM_MUSIC, main.getVolumeControlStream());
        music.invoke(main, false);
        assertEquals(original, main.getVolumeControlStream());

        // setWhereToGoData stores both fields exactly as given.
        main.setWhereToGoData("IM", "{}");
        assertEquals("IM {}", main.whereToGo + " " + main.whereToGoMeta);
        // initIMListener sets IM auto-login to false, once.
        main.initIMListener();
        assertEquals(List.of(false), ImListeners.autoLogin);
    }

    @Test
    public void cameraPictureResultReachesQtThroughMainActivity() {
        MediaStoreProvider.install();
        MainActivity main = launch();
        // startCameraPicture(7) starts the camera for a result; cancelling reaches the native
        // callback with reference 7 and ok false.
        NativeUtils.startCameraPicture(7);
        ShadowActivity.IntentForResult camera = shadowOf(main).getNextStartedActivityForResult();
        shadowOf(main).receiveResult(camera.intent, Activity.RESULT_CANCELED, null);
        assertEquals(List.of("7 false"), Camera.calls);
    }
}
