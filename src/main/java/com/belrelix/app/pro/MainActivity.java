/*
 * Bridges this activity and native code: public methods give the native layer permissions, file
 * and QR pickers, face liveness capture, contacts, toasts, sharing, footprint service control and
 * updates, and results return through the native methods declared at the end. Launch and new
 * intents are scanned for a notification type, IM notification messages and a shared office
 * document. On first launch these are stored in whereToGo and whereToGoMeta; later intents call
 * native handlers at once. Picker, scanner and liveness results are told apart by request codes
 * 1000, 2000 and 3000, and one receiver registered in onCreate handles footprint, toast and share
 * broadcasts.
 */
package com.belrelix.app.pro;

import android.Manifest;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.graphics.BitmapFactory;
import android.graphics.Rect;
import android.media.AudioManager;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.PersistableBundle;
import android.os.Process;
import android.provider.ContactsContract;
import android.provider.DocumentsContract;
import android.provider.MediaStore;
import android.support.v4.content.FileProvider;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyCharacterMap;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.webkit.MimeTypeMap;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.idl.face.platform.FaceConfig;
import com.baidu.idl.face.platform.FaceSDKManager;
import com.bjcontinent.app.R;
import com.google.zxing.activity.CaptureActivity;
import com.belrelix.app.pro.faceplatfrom.Config;
import com.belrelix.app.pro.faceplatfrom.FaceLivenessExpActivity;
import com.belrelix.app.pro.localdoc.LocalDocManager;
import com.belrelix.app.pro.nim.NIMServiceListenerManager;
import com.belrelix.app.pro.nim.avchat.activity.AVChatActivity;
import com.netease.nimlib.sdk.msg.model.IMMessage;
import com.tencent.bugly.crashreport.CrashReport;
import com.umeng.socialize.ShareAction;
import com.umeng.socialize.UMShareListener;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMImage;
import com.umeng.socialize.media.UMWeb;
import com.umeng.socialize.shareboard.SnsPlatform;
import com.umeng.socialize.utils.ShareBoardlistener;
import com.zhy.m.permission.MPermissions;
import com.zhy.m.permission.PermissionDenied;
import com.zhy.m.permission.PermissionGrant;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import net.brineza.helper.VPlayActivity;

public class MainActivity extends VPlayActivity {
    public static final String TAG = "MainActivity";

    /**
     * Request codes for permission prompts. onRequestPermissionsResult forwards every code above
     * zero to accessResult with the combined outcome, so these must stay positive to reach native
     * code; the startup request in onCreate uses 0 and is never forwarded.
     */
    private static final int REQUECT_CODE_STORAGE = 1;//SD卡权限
    private static final int REQUECT_CODE_CAMERA = 2;//拍照权限
    private static final int REQUECT_CODE_READ_CONTACTS = 3;//联系人权限
    private static final int REQUECT_CODE_CALL_PHONE = 4;//拨打电话
    private static final int REQUECT_CODE_READ_CALENDAR = 5;//读日程权限
    private static final int REQUECT_CODE_WRITE_CALENDAR = 6;//写日程权限
    private static final int REQUECT_CODE_GPS = 7;//gps权限
    private static final int REQUECT_CODE_AUDIO = 8;//音频录制权限

    private static final int REQUECT_CODE_VIDEORECORD = 9;//视频录制权限
    private static final int REQUECT_CODE_WRITE_CONTACTS = 10;//联系人写入权限

    /**
     * Action and extra keys of the TOAST broadcast: toast() sends them and receiver turns them
     * into a custom toast, with the center and long-duration flags carried as booleans.
     */
    public static final String TOAST = "TOAST";
    public static final String TOAST_TEXT = "TOAST_TEXT";
    public static final String TOAST_CENTER = "TOAST_CENTER";
    public static final String TOAST_LONG_TIME = "TOAST_LONG_TIME";

    /**
     * Extra keys read by the OPEN_SHARE_ACTION branch of receiver, which hands image, target URL,
     * title and content to openSharePanel in that order.
     */
    public static final String TITLE = "TITLE";
    public static final String CONTENT = "CONTENT";
    public static final String IMAGE_URL = "IMAGE_URL";
    public static final String TARGET_URL = "TARGET_URL";
    public static final String DIALOG = "DIALOG";
    public static final String OPEN_SHARE_ACTION = "OPEN_SHARE_ACTION";

    private static final int MSG_SET_ALIAS = 1001;
    private static final int MSG_SET_TAGS = 1002;

    private String userId;
    private String nickname;
    private String profilePhotoUrl;
    private String token;

    //最小键盘高度(像素)
    private final int MIN_KEYBOARD_HEIGHT_PX = 150;

    /**
     * Pixels last passed to setKeyboardHeight. It is replaced only when a measured height exceeds
     * a sixth of the screen, so it keeps the last open-keyboard value after the keyboard hides.
     */
    private int lastKeyboardHeight = 0;

    /**
     * Stream that the volume keys controlled when onCreate ran; setVolumeTypeToMusic(false)
     * restores it after music mode.
     */
    private int originVolumeControlStreamType;

    /**
     * Pending destination for the native side: "notifiType", "IM" or "DOCUMENT". whereToGoMeta
     * holds the notification type string, a session JSON object or a file path. Only first-launch
     * handling and setWhereToGoData write them.
     */
    public String whereToGo = "";
    public String whereToGoMeta = "";

    /**
     * Own position from the latest UPDATE_MY_FOOTPRINT broadcast, kept as strings. They read "0",
     * "0", "" and "0" until the first update arrives, and an extra missing from a broadcast sets
     * its field to null.
     */
    public String latitude = "0";
    public String longitude = "0";
    public String address = "";
    public String speed = "0";

    /**
     * Set only after both receivers are registered, so onDestroy can tell a normal instance from
     * one finished at once in onCreate.
     */
    private boolean receiversRegistered = false;

    /**
     * Sets up the screen once per real launch, in this order: routing data from the launch intent,
     * broadcast receivers, the keyboard listener, startup permissions, the local document manager,
     * the network receiver and the face SDK.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Log.i(TAG, "MainActivity onCreate");

        // An intent that merely brought an existing task forward means a running instance already
        // owns the screen, so this copy finishes without registering anything.
        if ((getIntent().getFlags() & Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT) != 0) {
            Log.i(TAG, "getIntent().getFlags() & Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT) != 0");
            finish();
        } else {
            // Order matters for the routing fields. processExtraData may set "notifiType" and
            // notify native code, then an IM notification replaces it with "IM", and a shared
            // document read by getShareFile below replaces either with "DOCUMENT". The last writer
            // wins, and only the first step calls whereToGoChanged.
            processExtraData(true);
            getClickIMNotifyInfo(true);

            IntentFilter filter = new IntentFilter();
            filter.addAction("UPDATE_MY_FOOTPRINT");
            filter.addAction(OPEN_SHARE_ACTION);
            filter.addAction(TOAST);
            filter.addAction(DIALOG);
            // From API 33 a runtime receiver must state its export mode, and this one is kept
            // private to the app. On older releases a sender must hold
            // LocationService.FOOTPRINT_PERMISSION for its broadcast to be delivered here.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                registerReceiver(receiver, filter, Context.RECEIVER_NOT_EXPORTED);
            } else {
                registerReceiver(receiver, filter, LocationService.FOOTPRINT_PERMISSION, null);
            }

            installKeyboardListener();
            getShareFile(getIntent(), true);

            // Shared flag on the application object saying the UI is up; onDestroy clears it.
            App app = (App)getApplicationContext();
            app.isUILoaded = true;

            // Saved before any change so setVolumeTypeToMusic can return the volume keys to their
            // original stream.
            originVolumeControlStreamType = this.getVolumeControlStream();

            //6.0以上动态申请存储和电话状态权限
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                // On Android 6.0 and later, storage and phone-state permissions are requested
                // together. Only the missing ones go in the list, and nothing is requested when
                // both are held.
                boolean isHasSD = hasSDCardPermission();

                boolean hasPhonePermission = (checkSelfPermission(Manifest.permission.READ_PHONE_STATE) == PackageManager.PERMISSION_GRANTED);
                List<String> permissionsList = new ArrayList<>();
                if (!isHasSD) {
                    permissionsList.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);
                }

                if (!hasPhonePermission) {
                    permissionsList.add(Manifest.permission.READ_PHONE_STATE);
                }
                if (permissionsList.size() > 0) {
                    // Request code 0 keeps this prompt out of accessResult, because
                    // onRequestPermissionsResult only forwards codes above zero.
                    requestPermissions(permissionsList.toArray(new String[permissionsList.size()]), 0);

                }
            }

            // The document manager is given the application object rather than this activity.
            LocalDocManager.instance().init(getApplication());

            IntentFilter filter1 = new IntentFilter();
            filter1.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
            registerReceiver(netBroadcastReceiver, filter1);
            // Set after both registerReceiver calls, so onDestroy unregisters exactly what was
            // registered.
            receiversRegistered = true;

            // The face SDK is initialized and configured here, before openFaceView can start a
            // liveness check.
            initLib();
        }
	} 

    @Override
    protected void onResume() {
        super.onResume();
        // isForeground on the shared App object mirrors whether this activity is resumed; onPause
        // sets it back to false.
        App app = (App)getApplicationContext();
        app.isForeground = true;
    }

    @Override
    protected void onPause() {
        super.onPause();
        App app = (App)getApplicationContext();
        app.isForeground = false;
    }

	@Override
	protected void onDestroy() {
		super.onDestroy();
        // A copy finished in onCreate registered nothing and leaves the running screen's state alone.
        if (receiversRegistered) {
            unregisterReceiver(receiver);
            unregisterReceiver(netBroadcastReceiver);
            App app = (App)getApplicationContext();
            app.isUILoaded = false;
        }
        Log.e(TAG, "MainActivity  onDestroy");
	}

    /**
     * The two-argument form is only called for activities with a persistable mode; here both save
     * and restore only log.
     */
    @Override
    public void onSaveInstanceState(Bundle outState, PersistableBundle outPersistentState) {
        super.onSaveInstanceState(outState, outPersistentState);
        Log.e(TAG, "MainActivity  onSaveInstanceState");
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        Log.e(TAG, "MainActivity  onRestoreInstanceState");
    }

    /**
     * Reports whether WRITE_EXTERNAL_STORAGE is granted now; onCreate uses it to decide whether
     * storage joins the startup request.
     */
    public boolean hasSDCardPermission() {
        boolean ret = checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) ==
                PackageManager.PERMISSION_GRANTED;

        Log.i(TAG, "hasSDCardPermission: ret = " + ret);
        return ret;
    }

    /**
     * Prompts through MPermissions with code 1. When the system reports back,
     * onRequestPermissionsResult feeds both the annotated handlers for that code and accessResult.
     */
    public void requestSDCard() {
        MPermissions.requestPermissions(this, REQUECT_CODE_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    public boolean hasCameraPermission() {
        boolean ret = checkSelfPermission(Manifest.permission.CAMERA) ==
                PackageManager.PERMISSION_GRANTED;

        Log.i(TAG, "hasCameraPermission: ret = " + ret);

        return ret;
    }

    public void requestCamera() {
        MPermissions.requestPermissions(this, REQUECT_CODE_CAMERA, Manifest.permission.CAMERA);
    }

    //录制音频
    public boolean hasAudioPermission() {
        // Before Android 6.0 permissions are granted at install time, so the check is skipped and
        // true is returned. The location and video-record checks follow the same pattern.
        boolean ret = true;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            ret = checkSelfPermission(Manifest.permission.RECORD_AUDIO) ==
                    PackageManager.PERMISSION_GRANTED;

            Log.i(TAG, "hasCameraPermission: ret = " + ret);
        }

        return ret;
    }
    public void requestAudio() {
        MPermissions.requestPermissions(this, REQUECT_CODE_AUDIO, Manifest.permission.RECORD_AUDIO);
    }

    public boolean hasReadContactsPermission() {
        boolean ret = checkSelfPermission(Manifest.permission.READ_CONTACTS) ==
                PackageManager.PERMISSION_GRANTED;

        Log.i(TAG, "hasReadContactsPermission: ret = " + ret);
        return ret;
    }

    public void requestReadContacts() {
        MPermissions.requestPermissions(this, REQUECT_CODE_READ_CONTACTS, Manifest.permission.READ_CONTACTS);
    }

    //写联系人权限检查
    public boolean hasWriteContactsPermission() {
        boolean ret = checkSelfPermission(Manifest.permission.WRITE_CONTACTS) ==
                PackageManager.PERMISSION_GRANTED;

        Log.i(TAG, "hasReadContactsPermission: ret = " + ret);
        return ret;
    }
    //请求写权限的弹窗
    public void requestWriteContacts() {
        MPermissions.requestPermissions(this, REQUECT_CODE_WRITE_CONTACTS, Manifest.permission.WRITE_CONTACTS);
    }

    //拨打电话权限检查
    public boolean hasCallPhonePermission() {
        boolean ret = checkSelfPermission(Manifest.permission.CALL_PHONE) == PackageManager.PERMISSION_GRANTED;
        Log.i(TAG, "hasCallPhonePermission: ret = " + ret);
        return ret;
    }
    //请求拨打电话权限的弹窗
    public void requestCallPhone() {
        MPermissions.requestPermissions(this, REQUECT_CODE_CALL_PHONE, Manifest.permission.CALL_PHONE);
    }
    //gps权限检查
    private boolean access_fine_location = false;
    /**
     * Cache of the last hasGpsPermission result for each permission. requestGps reads these, and
     * before any check both read as missing.
     */
    private boolean access_coarse_location = false;
    /**
     * True only when both fine and coarse location are granted; it also refreshes the two cached
     * flags as a side effect.
     */
    private boolean hasGpsPermission(){
        access_fine_location=hasFineLocationPermission();
        access_coarse_location=hasCoarseLocationPermission();
        return (access_fine_location&&access_coarse_location)?true:false;
    }

    private boolean hasCoarseLocationPermission() {
        boolean ret = true;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
        {
            ret = checkSelfPermission(Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED;
            Log.i(TAG, "hasCoarseLocationPermission: ret = " + ret);
        }
        return ret;
    }

    public boolean hasFineLocationPermission() {
        boolean ret = true;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            ret = checkSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED;
            Log.i(TAG, "hasFineLocationPermission: ret = " + ret);
        }
        return ret;
    }
    //请求缺少的定位权限
    public void requestGps() {
        // Builds the prompt from the cached flags. A missing fine permission is asked for on its
        // own, and coarse is asked for only when fine is already held; the result reaches
        // accessResult with code 7.
        List<String> permissionsList = new ArrayList<>();
        if (!access_fine_location) {
            permissionsList.add(Manifest.permission.ACCESS_FINE_LOCATION);
        }else if(!access_coarse_location){
            permissionsList.add(Manifest.permission.ACCESS_COARSE_LOCATION);
        }

        this.requestPermissions(permissionsList.toArray(new String[permissionsList.size()]), REQUECT_CODE_GPS);
    }

    //视频录制权限检查
    public boolean hasVideoRecordPermission() {
        // Checks camera, storage and audio in that order and returns false at the first one
        // missing; on 6.0 and later, true needs all three.
        boolean ret = true;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            ret = checkSelfPermission(Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED;
            if(ret == false){
                return ret;
            }
            //读取SD
            ret = checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED;
            if(ret == false){
                return ret;
            }
            //录制声音
            ret = checkSelfPermission(Manifest.permission.RECORD_AUDIO) == PackageManager.PERMISSION_GRANTED;
            if(ret == false){
                return ret;
            }
        }
        return ret;
    }
    //视频录制权限弹窗
    public void requestVideoRecord(){
        // Asks for all three video permissions in one dialog with code 9; accessResult then gets
        // true only if every one was granted.
        this.requestPermissions(new String[]{Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE,Manifest.permission.RECORD_AUDIO}, REQUECT_CODE_VIDEORECORD);
    }
    //拨打电话UI
    public void callPhone(String phone) {
        // ACTION_DIAL opens the dialer with the number filled in and leaves placing the call to
        // the user. Blank or whitespace-only numbers open nothing.
        Log.i(TAG, "CALL PHONE: " + phone);

        if(phone.trim().length() != 0){
            Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + phone));
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(intent);
        }
    }

    /**
     * MPermissions dispatches to its annotated handlers first. Then, for any code above zero, all
     * results are ANDed into one flag for native code.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        MPermissions.onRequestPermissionsResult(this, requestCode, permissions, grantResults);
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode>0){
            Log.i(TAG, "requestCode: " + requestCode);
            // Starts false when the system returned no results, as when a prompt is cancelled. For
            // example, CAMERA, WRITE_EXTERNAL_STORAGE and RECORD_AUDIO with results 0, -1, 0 give
            // false, because the storage entry is not PERMISSION_GRANTED (0).
            boolean accepted=grantResults.length > 0;
            for(int i=0;i<permissions.length;i++){
                accepted&=(grantResults[i] == PackageManager.PERMISSION_GRANTED);
                Log.i(TAG, "grantResults[0]: " + permissions[i]);
                Log.i(TAG, "grantResults[0]: " + grantResults[i]);
                Log.i(TAG, "PackageManager.PERMISSION_GRANTED: " + PackageManager.PERMISSION_GRANTED);
                Log.i(TAG, "accepted: " + (grantResults[i] == PackageManager.PERMISSION_GRANTED));
            }
            accessResult(accepted, requestCode);
        }
    }

    /**
     * Handlers that MPermissions finds by request code. Their bodies are empty, so the permission
     * outcome reaches native code only through accessResult.
     */
    @PermissionGrant(REQUECT_CODE_STORAGE)
    public void requestSdcardSuccess(){
    }


    @PermissionDenied(REQUECT_CODE_STORAGE)
    public void requestSdcardFailed(){
    }

    @PermissionGrant(REQUECT_CODE_CAMERA)
    public void requestCameraSuccess(){
    }

    @PermissionDenied(REQUECT_CODE_CAMERA)
    public void requestCameraFailed(){
    }

    @PermissionGrant(REQUECT_CODE_READ_CONTACTS)
    public void requestReadContactsSuccess() {
    }
    @PermissionDenied(REQUECT_CODE_READ_CONTACTS)
    public void requestReadContactsFailed(){
    }
    @PermissionGrant(REQUECT_CODE_CALL_PHONE)
    public void requestCallPhoneSuccess(){

    }
    @PermissionDenied(REQUECT_CODE_CALL_PHONE)
    public void requestCallPhoneFailed(){

    }

    /**
     * Returns the top edge of the window's visible display frame in pixels, which is the space a
     * top system bar takes above the content. It reads the decor view, so the window must already
     * be set up.
     */
    public int getMenuHeight() {
        Rect r = new Rect();

        Window window = getWindow();
        View rootview = window.getDecorView(); //this needs to be called from an Activity
        rootview.getWindowVisibleDisplayFrame(r);
        return r.top;
    }

    /**
     * Goes through a broadcast instead of showing the toast directly, so the receiver builds the
     * view on the main thread whatever thread calls this. center and longTime use "1" for true;
     * any other string means false.
     */
    public void toast(final String text, final String center, final String longTime) {
        Log.i(TAG, "Android toast text: " + text);

        Intent intent = new Intent(TOAST);
        intent.putExtra(TOAST_TEXT, text);
        intent.putExtra(TOAST_CENTER, center.equals("1"));
        intent.putExtra(TOAST_LONG_TIME, longTime.equals("1"));

        // Sent for the current user only, for the receiver registered in onCreate.
        sendBroadcastAsUser(intent, Process.myUserHandle());
    }

    private ServiceConnection conn = new ServiceConnection() {
        @Override
        public void onServiceDisconnected(ComponentName name) { }
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) { }
    };

    /**
     * Starts LocationService, passing the current user's id, nickname and photo URL plus the
     * online string as extras.
     */
    public void openFootprintService(String online) {
        Log.i(TAG, "openFootprintService: online = " + online);

        Intent intent = new Intent(this, LocationService.class);
        intent.putExtra("USER_ID", userId);
        intent.putExtra("NICKNAME", nickname);
        intent.putExtra("PROFILE_PHOTO_URL", profilePhotoUrl);
        intent.putExtra("online", online);
        startService(intent);
    }
    /**
     * stopService stops LocationService however many times it was started.
     */
    public void closeFootprintService() {
        Log.i(TAG, "closeFootprintService");

        Intent intent = new Intent(this, LocationService.class);
        stopService(intent);
    }
    //退出当前软件
    public void close() {
        // System.exit ends the whole process, not only this activity, so lifecycle callbacks such
        // as onDestroy are not guaranteed to run.
        Log.i(TAG, "close");
        System.exit(0);
    }

    /**
     * Runs on the main thread for the four actions in its filter; each branch compares the action
     * on its own.
     */
    private BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(final Context context, final Intent intent) {
            String action = intent.getAction();

            // The fields are written before refreshMyLiveFootprint is called, so they already hold
            // the new position when native code is notified.
            if(action.equals("UPDATE_MY_FOOTPRINT")) {
                longitude = intent.getStringExtra("longitude");
                latitude = intent.getStringExtra("latitude");
                address = intent.getStringExtra("address");
                speed = intent.getStringExtra("speed");

                refreshMyLiveFootprint();
            }
            if(action.equals(TOAST)) {

                // Inflates the custom toast_layout and puts the text in its toast_text view. A
                // toast with a custom view needs setView before show.
                LayoutInflater inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                View view = inflater.inflate(R.layout.toast_layout, null);
                TextView text = (TextView) view.findViewById(R.id.toast_text);

                String toastText = intent.getStringExtra(TOAST_TEXT);
                boolean isCenter = intent.getBooleanExtra(TOAST_CENTER, false);
                boolean isLongTime = intent.getBooleanExtra(TOAST_LONG_TIME, false);
                text.setText(toastText);
                Toast toast = new Toast(context);

                // Centered toasts sit in the middle of the screen; others sit at the bottom,
                // centered horizontally and raised 200 pixels.
                if (isCenter) {
                    toast.setGravity(Gravity.CENTER, 0, 0);
                } else {
                    toast.setGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 200);
                }
                toast.setDuration(isLongTime ? Toast.LENGTH_LONG : Toast.LENGTH_SHORT);
                toast.setView(view);
                toast.show();
            }

            // Share requests from other components open the same web-link share board as
            // socialShareWebUrl, with IMAGE_URL used as the thumbnail.
            if(action.equals(OPEN_SHARE_ACTION)) {
                openSharePanel(intent.getStringExtra(IMAGE_URL), intent.getStringExtra(TARGET_URL), intent.getStringExtra(TITLE), intent.getStringExtra(CONTENT));
            }

            if(action.equals(DIALOG)) {

            }
        }
    };

    /**
     * Broadcasts another user's footprint as UPDATE_OTHER_FOOTPRINT. Every value stays a string,
     * using the same longitude, latitude, address and speed keys this activity reads for its own
     * position.
     */
    public void updateFootprint(String userId, String nickname, String userProfilePhotoUrl, String checkInLongitude, String checkInLatitude, String checkInAddress, String speed, String online, String time) {
        Log.i(TAG, "updateFootprint: userId = " + userId + ", lon = " + checkInLongitude + ", lat = " + checkInLatitude + ", addr = " + checkInAddress + ", speed = " + speed + ", online = " + online + ", time = " + time);

        Intent intent = new Intent("UPDATE_OTHER_FOOTPRINT");
        intent.putExtra("USER_ID", userId);
        intent.putExtra("NICKNAME", nickname);
        intent.putExtra("PROFILE_PHOTO_URL", userProfilePhotoUrl);
        intent.putExtra("longitude", checkInLongitude);
        intent.putExtra("latitude", checkInLatitude);
        intent.putExtra("address", checkInAddress);
        intent.putExtra("speed", speed);
        intent.putExtra("online", online);
        intent.putExtra("time", time);
        // setPackage limits delivery to receivers inside this app.
        intent.setPackage(getPackageName());

        sendBroadcastAsUser(intent, Process.myUserHandle());
    }

    /**
     * Shows the share board for a web link; the image URL becomes the link's thumbnail.
     */
    private void openSharePanel(String imageUrl, String targetUrl, String title, String content)
    {
        socialShareWebUrl(imageUrl, targetUrl, title, content);
    }

    /**
     * Routes picker results to native callbacks by request code: 1000 from selectLocalFile, 2000
     * from openCaptureActivity and 3000 from openFaceView. A cancelled or failed activity passes
     * nothing to native code.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == Activity.RESULT_OK) {
            if (requestCode == 1000) {
                // getLocalFile turns the picked URI into a filesystem path, giving "" when it
                // cannot resolve one, and that value goes to selectLocalFileResult unchanged.
                Uri uri = data.getData();
                String filePath = getLocalFile(uri);
                selectLocalFileResult(filePath);
            } else if (requestCode == 2000) {
                Bundle bundle = data.getExtras();
                String scanResult = bundle.getString("qr_scan_result");
                Log.d(TAG, "scanResult:" + scanResult);
                scanQrCodeResult(scanResult);
            } else if (requestCode == 3000) {
                // The liveness screen returns its files as the fileList string list.
                Bundle bundle = data.getExtras();
                ArrayList<String> list = bundle.getStringArrayList("fileList");
                faceResult(list);
            }
        }
    }

    /**
     * 收到新消息的需要的处理
     */
    private void processExtraData(boolean virginLaunch) {
        // Reads the notifiType extra of the current intent. On first launch it becomes the stored
        // destination and whereToGoChanged tells native code; afterwards notifySkip gets the value
        // directly. An intent without the extra changes nothing.
        Intent intent = getIntent();
        if (null != intent) {
            if (intent.hasExtra("notifiType")) {
                String stringExtra = intent.getStringExtra("notifiType");
                if (virginLaunch) {
                    whereToGo = "notifiType";
                    whereToGoMeta = stringExtra;
                    whereToGoChanged();
                }else {
                    notifySkip(stringExtra);
                }
                Log.i(TAG, "notifiType:" + stringExtra);
            } else {
                Log.i(TAG, "have not notifiType");
            }
        }
    }

    /**
     * Handles a new intent for the existing instance. setIntent comes first because
     * getClickIMNotifyInfo and processExtraData read getIntent(), and all three run in
     * non-first-launch mode, so native handlers are called right away.
     */
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        Log.i(TAG, "onNewIntent");
        this.setIntent(intent);
        getClickIMNotifyInfo(false);
        processExtraData(false);
        getShareFile(intent, false);
    }

    //本机通讯录取值
    public String loadContacts(){
        // Builds one JSON array of the device's contacts from three provider queries joined by
        // contact id: phone rows, email rows and structured names. It needs READ_CONTACTS. A
        // contact appears only if it has at least one phone number, since the result walks the
        // phone map.
        ContentResolver cr = getContentResolver();

        HashMap<String, ArrayList<String>> person = new HashMap<String, ArrayList<String>>();

        // Each contact id maps to a list whose first entry is the display name and whose later
        // entries are phone objects as JSON text. NUMBER is projected twice, and both reads give
        // the same value.
        Cursor pcur = cr.query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI,
                new String[] { ContactsContract.CommonDataKinds.Phone.CONTACT_ID,
                        ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME,
                        ContactsContract.CommonDataKinds.Phone.TYPE,
                        ContactsContract.CommonDataKinds.Phone.LABEL,
                        ContactsContract.CommonDataKinds.Phone.NUMBER,
                        ContactsContract.CommonDataKinds.Phone.NUMBER}, null, null, null);
        while (pcur.moveToNext())
        {
            String contact_id = pcur.getString(pcur.getColumnIndex(ContactsContract.CommonDataKinds.Phone.CONTACT_ID));
            String name = pcur.getString(pcur.getColumnIndex(ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME));
            String type = pcur.getString(pcur.getColumnIndex(ContactsContract.CommonDataKinds.Phone.TYPE));
            String label = pcur.getString(pcur.getColumnIndex(ContactsContract.CommonDataKinds.Phone.LABEL));
            String PhoneNumber = pcur.getString(pcur.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER));
            String CNumber = pcur.getString(pcur.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER));

            ArrayList<String> ad = person.get(contact_id);
            if (ad == null){
                ad = new ArrayList<String>();
                ad.add(name);

                // The entry uses single quotes, which the lenient JSON parser accepts. For
                // example, type 2, no label and number 555 0100 give {'t':2, 'l':null, 'p': "555
                // 0100"}. quote escapes the label and number, while the type is inserted raw as
                // the provider's numeric code.
                PhoneNumber = "{'t':" + type + ", 'l':" + (label == null ? "null" : JSONObject.quote(label)) + ", 'p': " + JSONObject.quote(PhoneNumber) + "}";
                ad.add(PhoneNumber);
                person.put(contact_id, ad);
            }else{
                PhoneNumber = "{'t':" + type + ", 'l':" + (label == null ? "null" : JSONObject.quote(label)) + ", 'p': " + JSONObject.quote(PhoneNumber) + "}";
                ad.add(PhoneNumber);
            }
        }
        pcur.close();

        // 输出格式: [{fn, ln, p: [{t, l, p}], e: [{t, l, p}]}]

        String[] PROJECTION = new String[] { ContactsContract.CommonDataKinds.Email.CONTACT_ID,
                ContactsContract.CommonDataKinds.Email.DISPLAY_NAME,
                ContactsContract.CommonDataKinds.Email.DATA,
                ContactsContract.CommonDataKinds.Email.TYPE,
                ContactsContract.CommonDataKinds.Email.LABEL};

        // Email rows go straight into a JSONArray per contact id, parsed from the same {t, l, p}
        // text shape used for phones, with the address in p. A row whose text fails to parse is
        // logged and skipped.
        HashMap<String, JSONArray> personEmail = new HashMap<String, JSONArray>();
        Cursor emailCur = cr.query(ContactsContract.CommonDataKinds.Email.CONTENT_URI,
                PROJECTION, null, null, null);

        // A null cursor leaves the email map empty; the finally block closes the cursor even if
        // reading fails.
        if (emailCur != null) {
            try {
                final int contactIdColumn = emailCur.getColumnIndex(ContactsContract.CommonDataKinds.Email.CONTACT_ID);
                final int displayNameColumn = emailCur.getColumnIndex(ContactsContract.CommonDataKinds.Email.DISPLAY_NAME);
                final int dataColumn = emailCur.getColumnIndex(ContactsContract.CommonDataKinds.Email.DATA);
                final int typeColumn = emailCur.getColumnIndex(ContactsContract.CommonDataKinds.Email.TYPE);
                final int labelColumn = emailCur.getColumnIndex(ContactsContract.CommonDataKinds.Email.LABEL);

                while (emailCur.moveToNext()) {
                    String cid = emailCur.getString(contactIdColumn);
                    String displayName = emailCur.getString(displayNameColumn);
                    String Email = emailCur.getString(dataColumn);
                    String type = emailCur.getString(typeColumn);
                    String label = emailCur.getString(labelColumn);

                    JSONArray ad = personEmail.get(cid);
                    if(ad == null) {
                        ad = new JSONArray();

                        try {
                            JSONObject e = new JSONObject("{'t':" + type + ", 'l':" + (label == null ? "null" : JSONObject.quote(label)) + ", 'p': " + JSONObject.quote(Email) + "}");
                            ad.put(e);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                        personEmail.put(cid, ad);
                    }else {
                        try {
                            JSONObject e = new JSONObject("{'t':" + type + ", 'l':" + (label == null ? "null" : JSONObject.quote(label)) + ", 'p': " + JSONObject.quote(Email) + "}");
                            ad.put(e);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }
            } finally {
                emailCur.close();
            }
        }

        String where = ContactsContract.Data.MIMETYPE + " = ?";
        String[] nameWhereParams = new String[]{ContactsContract.CommonDataKinds.StructuredName.CONTENT_ITEM_TYPE};
        HashMap<String, ArrayList<String>> personName = new HashMap<String, ArrayList<String>>();
        // Selects only structured-name data rows, sorted by given name; for a contact with several
        // such rows, only the first in that order is kept.
        Cursor nameCur = cr.query(ContactsContract.Data.CONTENT_URI, null, where, nameWhereParams, ContactsContract.CommonDataKinds.StructuredName.GIVEN_NAME);

        while (nameCur.moveToNext()) {
            String cid = nameCur.getString(nameCur.getColumnIndex(ContactsContract.CommonDataKinds.StructuredName.CONTACT_ID));
            String firstName = nameCur.getString(nameCur.getColumnIndex(ContactsContract.CommonDataKinds.StructuredName.GIVEN_NAME));
            String lastName = nameCur.getString(nameCur.getColumnIndex(ContactsContract.CommonDataKinds.StructuredName.FAMILY_NAME));
            String prefix = nameCur.getString(nameCur.getColumnIndex(ContactsContract.CommonDataKinds.StructuredName.DISPLAY_NAME));

            ArrayList<String> ad = personName.get(cid);
            if(ad == null){
                ad = new ArrayList<String>();
                // Given name at index 0 and family name at index 1; either may be null when the
                // row lacks that part.
                ad.add(firstName);
                ad.add(lastName);
                personName.put(cid, ad);
            }
        }
        nameCur.close();

        // Assembles the output for each phone entry: fn and ln come from the structured name when
        // one exists, p holds the parsed phone objects and e the email array. HashMap order means
        // contacts come out in no particular order.
        JSONArray returnJSON = new JSONArray();
        Iterator iterator = person.entrySet().iterator();
        while (iterator.hasNext()) {
            Map.Entry entry = (Map.Entry) iterator.next();
            Object key = entry.getKey();
            Object val = entry.getValue();
            String tmpStr = "";
            ArrayList<String> tmpList = (ArrayList<String>)val;
            for(int k=1;k<tmpList.size();k++){
                tmpStr += tmpList.get(k) + ",";
            }

            JSONArray pArray = new JSONArray();
            // Index 0 is the display name, so phone parsing starts at 1; an entry that fails to
            // parse is logged and dropped.
            for(int k=1;k<tmpList.size();k++){
                try {
                    JSONObject p = new JSONObject(tmpList.get(k));
                    pArray.put(p);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            JSONObject obj = new JSONObject();
            try {
                // A contact without a structured name goes under its display name.
                ArrayList<String> names = personName.get(key);
                obj.put("fn", names == null ? tmpList.get(0) : names.get(0));
                obj.put("ln", names == null ? "" : names.get(1));
                obj.put("p", pArray);
                // When the contact has no email the map gives null, and JSONObject.put with a null
                // value removes the key, so e is absent rather than empty.
                obj.put("e", personEmail.get(key));
                returnJSON.put(obj);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        return returnJSON.toString();
    }

    /**
     * Registered for CONNECTIVITY_ACTION in onCreate and unregistered in onDestroy together with
     * receiver.
     */
    NetBroadcastReceiver netBroadcastReceiver = new NetBroadcastReceiver();
    /**
     * 安装一个键盘监听器
     */
    private void installKeyboardListener() {
        // Measures the keyboard after each global layout of the decor view and passes heights
        // large enough to be a keyboard to setKeyboardHeight. The listener stays for the
        // activity's lifetime.
        final View decorView = getWindow().getDecorView();
        decorView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            final Rect windowVisibleDisplayFrame = new Rect();
            int lastVisibleDecorViewHeight;

            @Override
            public void onGlobalLayout() {
                // 1.测量mDecorView区域大小的变化
                // 注意获取的是在整个窗口界面的大小
                Rect r = new Rect();
                decorView.getWindowVisibleDisplayFrame(r);

                // 2.计算键盘高度(屏幕高度减去可视区域、状态栏和导航栏高度)
                int screenHeight = decorView.getRootView().getHeight();
                // Height hidden below the visible frame, minus the navigation bar. For example,
                // screen 2340, frame top 80, bottom 1400 and navigation bar 130 give 2340 - 1320 -
                // 80 - 130 = 810, above 2340 / 6 = 390, so 810 is reported. With the keyboard
                // closed and bottom at 2210 the result is 0, and nothing is sent.
                int visibleDecorViewHeight = screenHeight
                        - (r.bottom - r.top) - r.top - getDaoHangHeight();
                Log.d("Keyboard Size", "Size: " + visibleDecorViewHeight);

                // Zero and differences of a sixth of the screen or less are ignored, so hiding the
                // keyboard sends no new height.
                if (visibleDecorViewHeight != 0) {
                    // 3.如果高度差大于1/6屏幕高度，则说明键盘弹出
                    if (visibleDecorViewHeight > screenHeight / 6) {
                        lastKeyboardHeight = visibleDecorViewHeight;
                        setKeyboardHeight(lastKeyboardHeight);
                    }

                }
            }
        });
    }

    /**
     * Returns the navigation bar height in pixels from the framework dimen navigation_bar_height.
     * It returns 0 when the device has a hardware menu or back key, or when the framework defines
     * no config_showNavigationBar resource.
     */
    public int getDaoHangHeight() {
        int result = 0;
        if(checkDeviceHasNavigationBar()) {
            int rid = getResources().getIdentifier("config_showNavigationBar", "bool", "android");
            // rid is a resource id, so this tests that the framework defines the flag; its boolean
            // value is not read.
            if(rid != 0){
                int resourceId = getResources().getIdentifier("navigation_bar_height","dimen","android");
                return getResources().getDimensionPixelSize(resourceId);
            }else
                return 0;
        }else
            return result;
    }

    /**
     * Treats a device with neither a permanent menu key nor a back key as one that shows an
     * on-screen navigation bar.
     */
    public boolean checkDeviceHasNavigationBar() {
        //通过判断设备是否有返回键、菜单键(不是虚拟键,是手机实体按键)来确定是否有navigation bar
        boolean hasMenuKey = ViewConfiguration.get(this).hasPermanentMenuKey();
        boolean hasBackKey = KeyCharacterMap.deviceHasKey(KeyEvent.KEYCODE_BACK);

        if(!hasMenuKey && !hasBackKey) {
            return true;
        }
        return false;
    }

    /**
     * Type "0" opens the file in an external app chosen by MIME type; any other value opens it in
     * the in-app OfficeReaderActivity. fileName is a full path.
     */
    public void openOfficeFile(String type, String fileName) {
        Log.e(TAG, "openOfficeFile type :" + type + "  fileName:" + fileName);

        if (!type.equals("0")) {
            Intent intent = new Intent(this, OfficeReaderActivity.class);
            intent.putExtra("filePath", fileName);
            startActivity(intent);
        } else {
            try {
                // The MIME type comes from the lower-cased extension, so /sdcard/Report.PDF gives
                // pdf and then application/pdf. An unknown or missing extension shows the toast
                // instead.
                String suffix = getSuffix(fileName);
                String mimeType = MimeTypeMap.getSingleton().getMimeTypeFromExtension(suffix);
                Log.d(TAG, "openOfficeFile mimeType : " + mimeType + "  ext:" + suffix);

                if (mimeType!=null && !mimeType.equals("")) {
                    Intent intent = new Intent(Intent.ACTION_VIEW);
                    intent.addCategory(Intent.CATEGORY_DEFAULT);
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
                    // Other apps get a content URI from the app's FileProvider with a read grant,
                    // since they are not handed a raw file path. A path outside the provider's
                    // configured roots throws and ends in the catch below.
                    Uri uri = FileProvider.getUriForFile(this, "com.bjcontinent.app.directory", new File(fileName));
                    intent.setDataAndType(uri, mimeType);
                    intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);

                    // If no installed app can view that type, only a log line is written; starting
                    // the intent without a match would throw ActivityNotFoundException.
                    List<ResolveInfo> resolveInfoList = getPackageManager().queryIntentActivities(
                            intent, PackageManager.MATCH_DEFAULT_ONLY);
                    if (resolveInfoList.size() <= 0) {
                        Log.d(TAG, "无法打开");
                    } else {
                        startActivity(intent);
                    }
                } else {
                    toast("无法打开", "1", "0");
                }

            } catch (Exception e) {
                Log.e(TAG, "office Exception " + e.getMessage());
                toast("无法打开", "1", "0");
            }
        }
    }

    /**
     * Accepts only ACTION_SEND intents whose MIME type is Word, PowerPoint or Excel (old and OOXML
     * forms) or PDF, and turns the EXTRA_STREAM URI into a path. On first launch the path is
     * stored as a DOCUMENT destination; later it goes to shareDoument.
     */
    private void getShareFile(Intent intent, boolean virginLaunch) {
        if (null != intent) {
            Log.i(TAG, "getShareFile");

            String filePath = "";
            String action = intent.getAction();
            String type = intent.getType();

            if (type != null && action !=null) {
                if (action.equals(Intent.ACTION_SEND)) {
                    if (type.equals("application/msword") || type.equals("application/vnd.openxmlformats-officedocument.wordprocessingml.document") || //word
                            type.equals("application/vnd.ms-powerpoint") || type.equals("application/vnd.openxmlformats-officedocument.presentationml.presentation") || //ppt
                            type.equals("application/vnd.ms-excel") || type.equals("application/vnd.openxmlformats-officedocument.spreadsheetml.sheet") || //xls
                            type.equals("application/pdf")) { //pdf

                        Uri fileUri = intent.getParcelableExtra("android.intent.extra.STREAM");
                        if (fileUri == null) {
                            return;
                        }
                        Log.i(TAG, "action :" + action + "  type:" + type + "  fileUri:" + fileUri.getPath());

                        String scheme = fileUri.getScheme();
                        // A URI without a scheme, or with file:, already is a path. For content:
                        // the MediaStore DATA column is queried; if the provider lacks that column
                        // or returns no row, filePath stays "" and is still passed on.
                        if (scheme == null || "file".equals(scheme)) {
                            filePath = fileUri.getPath();
                        } else if ("content".equals(scheme)) {
                            String[] filePathColumn = { MediaStore.Images.Media.DATA };
                            ContentResolver contentResolver = getContentResolver();
                            Cursor cursor = contentResolver.query(fileUri, filePathColumn, null, null, null);
                            if (cursor != null) {
                                int column = cursor.getColumnIndex(filePathColumn[0]);
                                if (column >= 0 && cursor.moveToFirst()) {
                                    filePath = cursor.getString(column);
                                }
                                cursor.close();
                            }
                        }

                        if (!virginLaunch) {
                            shareDoument(filePath);
                        } else {
                            whereToGo = "DOCUMENT";
                            whereToGoMeta = filePath;
                        }
                    }
                }
            }
        }
    }

    /**
     * Reads the IM notification payload, a list of messages under the SDK's notify-content extra;
     * nothing happens when it is absent or empty.
     */
    private void getClickIMNotifyInfo(boolean virginLaunch) {
        ArrayList<IMMessage> messages = (ArrayList<IMMessage>) getIntent().getSerializableExtra("com.netease.nim.EXTRA.NOTIFY_CONTENT");
        if (messages != null && !messages.isEmpty()) {

            if (!virginLaunch) {
                // single is true only for exactly one message; the session id and type always come
                // from the first message.
                clickImNotify(messages.size() == 1, messages.get(0).getSessionId(), messages.get(0).getSessionType().getValue());
            } else {
                whereToGo = "IM";
                // For example, session id abc and type value 0 give {"sessionId": "abc",
                // "sessionType": 0}.
                whereToGoMeta = String.format("{\"sessionId\": \"%s\", \"sessionType\": %d}", messages.get(0).getSessionId(), messages.get(0).getSessionType().getValue());
            }
        }
    }

    /**
     * Opens the system package installer for the APK at fileName; any exception on the way is only
     * logged.
     */
    public void installNewAndroidAPK(String fileName) {
        try {
            Log.e(TAG, "fileName: " + fileName);
            File apkfile = new File(fileName);

            Intent intent = new Intent(Intent.ACTION_VIEW);

            Uri apkUri;
            // From Android 7.0 a file: URI passed to another app throws FileUriExposedException,
            // so newer releases use a FileProvider content URI with a read grant. Older ones keep
            // the plain file URI.
            if (Build.VERSION.SDK_INT > Build.VERSION_CODES.M) {
                apkUri = FileProvider.getUriForFile(this, "com.bjcontinent.app.directory", new File(fileName));
            } else {
                apkUri = Uri.fromFile(new File(fileName));
            }
            if (Build.VERSION.SDK_INT > Build.VERSION_CODES.M) {
                intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            }

            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.setDataAndType(apkUri, "application/vnd.android.package-archive");
            startActivity(intent);
        }catch (Exception e) {
            Log.e(TAG, e.getMessage());
        }
    }

    /**
     * Hands the download URL to UpdateService; installNewAndroidAPK is a separate step.
     */
    public void downloadAndroidAPK(String url) {
        Intent intent = new Intent(this, UpdateService.class);
        intent.putExtra("url", url);
        startService(intent);
    }
    //高16位为宽度，低16位为高度
    public int getImageSize(String path){
        // Reads only the image header, without allocating pixels, and packs width into the upper
        // 16 bits and height into the lower 16: 1080 × 1920 gives 1080 × 65536 + 1920 = 70780800.
        // Dimensions above 65535 do not fit. An unreadable file, where both dimensions are -1,
        // returns -1.
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        int size = options.outWidth <<16;
        size |= options.outHeight;
        Log.e("devuser", "width:" + options.outWidth + " height:" + options.outHeight);
        return size;
    }

    /**
     * Opens the system contact editor prefilled with name and phone through the Insert extras; the
     * user confirms the save there.
     */
    public void addContact(String name, String phone) {
        Intent intent = new Intent(Intent.ACTION_INSERT,
                Uri.withAppendedPath(Uri.parse("content://com.android.contacts"),
                        "contacts"));
        intent.setType("vnd.android.cursor.dir/person");
        intent.setType("vnd.android.cursor.dir/contact");
        intent.setType("vnd.android.cursor.dir/raw_contact");
        intent.putExtra(ContactsContract.Intents.Insert.NAME, name);
        intent.putExtra(ContactsContract.Intents.Insert.PHONE, phone);
        startActivity(intent);
    }

    /**
     * Passes the application context, not this activity, to the IM listener manager.
     */
    public void initIMListener() {
        Log.d(TAG, "initIMListener");
        NIMServiceListenerManager.instance().initListener(getApplicationContext());
    }

    /**
     * In the foreground the volume keys switch to the music stream; otherwise the stream saved in
     * onCreate is restored.
     */
    private void setVolumeTypeToMusic(boolean isForeGround) {
        Log.d(TAG, "setVolumeTypeToMusic state:" + isForeGround);
        setVolumeControlStream(isForeGround ? AudioManager.STREAM_MUSIC : originVolumeControlStreamType);
    }

    /**
     * Lets native code overwrite both routing fields at once.
     */
    public void setWhereToGoData(String whereToGo, String whereToGoMeta) {
        this.whereToGo = whereToGo;
        this.whereToGoMeta = whereToGoMeta;
    }

    /**
     * Starts the audio/video call screen for the given session and call type.
     */
    public void callAV(String sessionId, int type) {
        AVChatActivity.launch(this, sessionId, type, 1);
    }

    /**
     * Shared callback for every share: success and failure show a short toast, while start and
     * cancel only log.
     */
    private UMShareListener shareListener = new UMShareListener() {
        @Override
        public void onStart(SHARE_MEDIA platform) {
            Log.d(TAG,"开始");
        }

        @Override
        public void onResult(SHARE_MEDIA platform) {
            Log.d(TAG,"成功");
            Toast.makeText(MainActivity.this, "分享成功",Toast.LENGTH_SHORT).show();
        }

        @Override
        public void onError(SHARE_MEDIA platform, Throwable t) {
            Log.d(TAG,"失败  " + t.getMessage());
            Toast.makeText(MainActivity.this, "分享失败",Toast.LENGTH_SHORT).show();
        }

        @Override
        public void onCancel(SHARE_MEDIA platform) {
            Log.d(TAG,"取消");
        }
    };

    public void socialShareText(final String content) {
        Log.d(TAG, "socialShareText");

        // Posting to mHandler moves the share board onto the thread that created the activity when
        // native code calls from elsewhere. The board lists four targets, and picking one starts a
        // second ShareAction for that platform only.
        mHandler.post(new Runnable() {
            @Override
            public void run() {

                new ShareAction(MainActivity.this).setDisplayList(SHARE_MEDIA.WEIXIN,  SHARE_MEDIA.WEIXIN_CIRCLE, SHARE_MEDIA.SMS, SHARE_MEDIA.EMAIL)
                        .setShareboardclickCallback(new ShareBoardlistener() {
                            @Override
                            public void onclick(SnsPlatform snsPlatform, SHARE_MEDIA share_media) {
                                new ShareAction(MainActivity.this).withText(content)
                                        .setPlatform(share_media)
                                        .setCallback(shareListener)
                                        .share();
                            }
                        }).open();
            }
        });
    }

    public void socialShareWebImage(final String thumbImageUrl, final String imageUrl) {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                new ShareAction(MainActivity.this).setDisplayList(SHARE_MEDIA.WEIXIN,  SHARE_MEDIA.WEIXIN_CIRCLE, SHARE_MEDIA.SMS, SHARE_MEDIA.EMAIL)
                        .setShareboardclickCallback(new ShareBoardlistener() {
                            @Override
                            public void onclick(SnsPlatform snsPlatform, SHARE_MEDIA share_media) {
                                // Same two-step board as socialShareText; the image is built from
                                // imageUrl only when a platform is picked.
                                UMImage image = new UMImage(MainActivity.this, imageUrl);
                                new ShareAction(MainActivity.this).setPlatform(share_media)
                                        .withMedia(image)
                                        .setCallback(shareListener)
                                        .share();
                            }
                        }).open();
            }
        });
    }

    private void socialShareWebUrl(final String thumbImageUrl, final String webpageUrl, final String title, final String desc) {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                new ShareAction(MainActivity.this).setDisplayList(SHARE_MEDIA.WEIXIN,  SHARE_MEDIA.WEIXIN_CIRCLE, SHARE_MEDIA.SMS, SHARE_MEDIA.EMAIL)
                        .setShareboardclickCallback(new ShareBoardlistener() {
                            @Override
                            public void onclick(SnsPlatform snsPlatform, SHARE_MEDIA share_media) {
                                // Same board flow, sharing a web link whose title, thumbnail and
                                // description are set on the UMWeb before sending.
                                UMWeb  web = new UMWeb(webpageUrl);
                                web.setTitle(title);//标题
                                UMImage image = new UMImage(MainActivity.this, thumbImageUrl);//缩略图
                                web.setThumb(image);
                                web.setDescription(desc);//描述
                                new ShareAction(MainActivity.this).setPlatform(share_media)
                                        .withMedia(web)
                                        .setCallback(shareListener)
                                        .share();
                            }
                        }).open();
            }
        });
    }

    public void socialShareLocalImage(final String thumbImage, final String imagePath) {
        Log.d(TAG, "socialShareLocalImage");
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                new ShareAction(MainActivity.this).setDisplayList(SHARE_MEDIA.WEIXIN,  SHARE_MEDIA.WEIXIN_CIRCLE, SHARE_MEDIA.SMS, SHARE_MEDIA.EMAIL)
                        .setShareboardclickCallback(new ShareBoardlistener() {
                            @Override
                            public void onclick(SnsPlatform snsPlatform, SHARE_MEDIA share_media) {
                                // Same board flow for a local file: the File at imagePath is
                                // wrapped in a UMImage when a platform is picked.
                                File imgFile = new  File(imagePath);
                                UMImage image = new UMImage(MainActivity.this, imgFile);
                                new ShareAction(MainActivity.this).setPlatform(share_media)
                                        .withMedia(image)
                                        .setCallback(shareListener)
                                        .share();
                            }
                        }).open();
            }
        });
    }

    /**
     * Makes a file's extension match its decoded image format. The header is read for the MIME
     * type, and on a mismatch the file is renamed and the media scanner told. It returns the new
     * path, the unchanged path when no rename is needed or the rename fails, or "" when the file
     * is not a decodable image.
     */
    public String checkImageType(String filePath) {
        BitmapFactory.Options opts = new BitmapFactory.Options();
        opts.inJustDecodeBounds = true; //opts.inJustDecodeBounds为true时只输出大小信息，并不为bitmap分配内存
        BitmapFactory.decodeFile(filePath, opts);
        String type = opts.outMimeType;
        int lastPos = 0;
        if (TextUtils.isEmpty(type)) {
            Log.d(TAG, "type is empty");
            filePath = "";
        } else {
            // Removes the 6-character "image/" prefix, so image/png gives png.
            type = type.substring(6, type.length());
            String fileExt = filePath.substring(filePath.lastIndexOf(".") + 1);

            // jpg and jpeg count as the same format. For example, /sdcard/a.jpg holding PNG data
            // becomes /sdcard/a.png, and a name with no extension such as /sdcard/photo gets .png
            // appended.
            if (!type.equals(fileExt) && !(type.equals("jpg") && fileExt.equals("jpeg") || type.equals("jpeg") && fileExt.equals("jpg"))) {
                lastPos = filePath.lastIndexOf('.');
                if (lastPos <= filePath.lastIndexOf('/')) { // the name has no extension
                    lastPos = filePath.length();
                }
                String newFilePath = filePath.substring(0, lastPos) + "." + type;

                File file = new File(filePath);
                // If the rename fails, the original path comes back untouched and no scan is
                // requested.
                if (!file.renameTo(new File(newFilePath))) {
                    return filePath;
                }
                // From 4.4 both the new and the old path are sent for scanning; older releases
                // broadcast ACTION_MEDIA_MOUNTED for the whole external storage directory.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                    Intent intentFile = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
                    Uri uri = Uri.fromFile(new File(newFilePath));
                    intentFile.setData(uri);
                    sendBroadcast(intentFile);

                    intentFile = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
                    uri = Uri.fromFile(new File(filePath));
                    intentFile.setData(uri);
                    sendBroadcast(intentFile);
                } else {
                    sendBroadcast(new Intent(Intent.ACTION_MEDIA_MOUNTED,
                            Uri.parse("file://" + Environment.getExternalStorageDirectory())));
                }
                filePath = newFilePath;
            }
        }
        return filePath;
    }

    // BUGLY 异常上报
    public void reportException(String name, String reason) {
        // Posts a caught exception to the crash reporter only when the boolean resource checked
        // here is true. reason is attached as the cause of a Throwable whose message is name.
        Log.d(TAG, "reportException");
        if (this.getResources().getBoolean(R.bool.isBugly)) {
            CrashReport.postCatchedException(new Throwable(name, new Throwable(reason)));
        }
    }

    /**
     * Opens the system picker for openable files: type 1 limits it to videos, 0 allows anything,
     * and any other value sets no type. The result returns to onActivityResult under code 1000.
     */
    public void selectLocalFile(int type) {
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        if (type == 1) {
            intent.setType("video/*");//只选择视频
        }else if(type == 0){
            intent.setType("*/*");//设置类型，我这里是任意类型，任意后缀的可以这样写。
        }
        intent.addCategory(Intent.CATEGORY_OPENABLE);
        startActivityForResult(intent,1000);
    }

    /**
     * Resolves a picked URI to a filesystem path through the _data column; returns "" when no path
     * can be found.
     */
    String getLocalFile(Uri uri) {
        // 4.4后添加了新的系列docment类的Uri
        if (DocumentsContract.isDocumentUri(this, uri)) {
            String docId = DocumentsContract.getDocumentId(uri);
            // Documents from external storage are not resolved and fall through to the "" at the
            // end.
            if ("com.android.externalstorage.documents".equals(uri.getAuthority())) {  // ExternalStorageProvider
                // 外部存储的文档不解析路径，返回空
            } else if ("com.android.providers.media.documents".equals(uri.getAuthority())) {  // MediaProvider
                // Media document ids look like image:42; the prefix picks the MediaStore table and
                // the number is the row _id.
                String[] split = docId.split(":");
                String type = split[0];
                Uri contentUri = null;
                switch (type) {
                    case "image":
                        contentUri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
                        break;
                    case "video":
                        contentUri = MediaStore.Video.Media.EXTERNAL_CONTENT_URI;
                        break;
                    case "audio":
                        contentUri = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
                        break;
                }
                return getDataColumn(contentUri, "_id=?", new String[]{ split[1] });
            } else if ("com.android.providers.downloads.documents".equals(uri.getAuthority())) {  // DownloadsProvider
                // Download document ids are parsed as a long row id in public downloads;
                // Long.valueOf throws NumberFormatException on an id that is not numeric.
                Uri contentUri = ContentUris.withAppendedId(
                        Uri.parse("content://downloads/public_downloads"),
                        Long.valueOf(docId));
                return getDataColumn(contentUri, null, null);
            }
        } else {
            // For non-document URIs, content: goes to the provider's _data column, file: already
            // carries the path, and other schemes give "".
            if ("content".equalsIgnoreCase(uri.getScheme())) {
                return getDataColumn(uri, null, null);
            }else if ("file".equalsIgnoreCase(uri.getScheme())) {
                return uri.getPath();
            }
        }

        return "";
    }

    /**
     * Queries the single _data column of the first matching row. No cursor or no row gives "", a
     * provider without the column throws from getColumnIndexOrThrow, and the cursor is closed in
     * every case.
     */
    String getDataColumn(Uri uri, String selection, String[] selectionArgs) {
        Cursor cursor = null;
        String column = "_data";
        String[] projection = {
                column
        };

        try {
            cursor = getContentResolver().query(uri, projection, selection, selectionArgs, null);
            if (cursor != null && cursor.moveToFirst()) {
                int column_index = cursor.getColumnIndexOrThrow(column);
                return cursor.getString(column_index);
            }
        } finally {
            if (cursor != null)
                cursor.close();
        }
        return "";
    }

    /**
     * Returns the lower-cased text after the last dot, so Report.DOCX gives docx. An empty name, a
     * name ending in a dot or one with no dot gives "".
     */
    private String getSuffix(String fileName) {
        String suffix = "";
        if (fileName.equals("") || fileName.endsWith(".")) {
            return suffix;
        }

        int index = fileName.lastIndexOf(".");
        if (index != -1) {
            suffix = fileName.substring(index + 1).toLowerCase(Locale.US);
        }
        return suffix;
    }

    /**
     * Starts the QR scanner; onActivityResult reads qr_scan_result under code 2000 and passes it
     * to scanQrCodeResult.
     */
    public void openCaptureActivity() {
        Intent intent = new Intent(this, CaptureActivity.class);
        startActivityForResult(intent,2000);
    }

    //初始化人脸识别SDK
    private void initLib() {
        // Initializes the face SDK with the license from Config; setFaceConfig is called second so
        // it adjusts the config of the initialized SDK.
        FaceSDKManager.getInstance().initialize(this, Config.licenseID, Config.licenseFileName);
        setFaceConfig();
    }

    private void setFaceConfig() {
        // The SDK's current config is changed in place below and handed back through setFaceConfig
        // at the end. Actions are not randomized, so they keep the order of Config.livenessList.
        FaceConfig config = FaceSDKManager.getInstance().getFaceConfig();

        // 设置活体动作列表
        config.setLivenessTypeList(Config.livenessList);
        // 设置开启活体动作是否随机（若设置，会按照list生成random的序列）
        config.setLivenessRandom(false);
        // 设置模糊度阈值
        config.setBlurnessValue(0.5F);
        // 设置光照阈值
        config.setBrightnessValue(40.0F);
        // 设置抠图大小
        config.setCropFaceValue(400);
        // 设置人脸俯仰角、翻滚角、偏航角阈值
        config.setHeadPitchValue(10);
        config.setHeadRollValue(10);
        config.setHeadYawValue(10);
        // 设置人脸检测最小人脸
        config.setMinFaceSize(200);
        // 设置非人脸阈值
        config.setNotFaceValue(0.6F);
        // 设置遮挡阈值
        config.setOcclusionValue(0.5F);
        // 设置是否检查人脸质量
        config.setCheckFaceQuality(true);
        // 设置人脸解码线程数
        config.setFaceDecodeNumberOfThreads(2);

        FaceSDKManager.getInstance().setFaceConfig(config);
    }
    /**
     * Starts the liveness check; its file list returns to faceResult through onActivityResult
     * under code 3000.
     */
    public void openFaceView() {
        Intent intent = new Intent(this,FaceLivenessExpActivity.class);
        startActivityForResult(intent,3000);
    }

    /**
     * Implemented in native code through JNI and called from this class with the permission
     * outcome, IM notification taps, picker, scanner and liveness results, the footprint refresh,
     * the keyboard height, notification routing and shared documents.
     */
    public native void accessResult(boolean ret, int code);

    private native void clickImNotify(boolean single, String id, int type);

    public native void selectLocalFileResult(String filePath);

    public native void scanQrCodeResult(String qrData);

    public native void refreshMyLiveFootprint();

    public native void setKeyboardHeight(int height);

    public native void notifySkip(String data);

    public native void shareDoument(String filePath);

    public native void faceResult(ArrayList<String> fileList);

    /**
     * Called only from processExtraData on first launch, after whereToGo and whereToGoMeta have
     * been set.
     */
    protected native void whereToGoChanged();

    /**
     * Created in a field initializer without a looper argument, so it uses the looper of the
     * thread that builds the activity. The share methods post to it, and any message sent to it is
     * only logged.
     */
    private final Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            switch (msg.what) {

                default:
                    Log.i(TAG, "Unhandled msg - " + msg.what);
            }
        }
    };
}
