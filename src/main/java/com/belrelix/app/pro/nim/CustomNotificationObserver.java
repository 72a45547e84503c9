/*
 * Handles custom notifications from the NIM SDK by looking at the shape of their JSON content. A
 * JSON object is a team video call invitation: it is dropped if a call is already running or the
 * invite has expired; otherwise the team call flag is set and TeamAVChatActivity is opened. A JSON
 * array is a batch of notifications sorted by numeric type. Low types are queued on the App for
 * display while the app is in the background, and high types are sent one at a time to native code
 * through setCustomMessage.
 */
package com.belrelix.app.pro.nim;

import android.content.Context;
import android.util.Log;
import android.widget.Toast;

import com.belrelix.app.pro.App;
import com.belrelix.app.pro.NotifiData;
import com.belrelix.app.pro.nim.avchat.AVChatProfile;
import com.belrelix.app.pro.nim.avchat.team.TeamAVChatActivity;
import com.belrelix.app.pro.nim.avchat.team.TeamAVChatHelper;
import com.netease.nimlib.sdk.Observer;
import com.netease.nimlib.sdk.msg.model.CustomNotification;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

public class CustomNotificationObserver implements Observer<CustomNotification> {

    private final String TAG = "CustomNotification";
    private static final String KEY_ID = "id";
    private static final String KEY_RID = "room";
    private static final String KEY_TID = "teamId";
    private static final String KEY_MEMBER = "members";
    private static final String KEY_TNAME = "teamName";
    private Context context;

    public CustomNotificationObserver(Context context) {
        this.context = context;
    }

    /**
     * Receives a JSON array string holding exactly one notification object with a type above 100.
     */
    public native void setCustomMessage(String msg);

    @Override
    public void onEvent(CustomNotification customNotification) {
        Log.d(TAG, "CustomNotificationObserver onEvent");
        Log.d(TAG, "customNotification.getContent():" + customNotification.getContent());
        Log.d(TAG, "customNotification.getConfig().enableUnreadCount:" + customNotification.getConfig().enableUnreadCount);
        resolveData(customNotification);
    }

    /**
     * Any missing key or wrong value type throws JSONException, which is caught at the end, so the
     * rest of that notification is ignored.
     */
    private void resolveData(CustomNotification notification) {
        try {
            String content = notification.getContent();
            JSONTokener jsonTokener = new JSONTokener(content);
            Object o = jsonTokener.nextValue();
            if (o instanceof JSONObject) {
                JSONObject object = (JSONObject) o;
                // All four keys, room, teamId, members and teamName, must be present; getString
                // and getJSONArray throw rather than return null when one is missing.
                String rid = object.getString(KEY_RID);
                String tid = object.getString(KEY_TID);
                JSONArray array = object.getJSONArray(KEY_MEMBER);
                ArrayList<String> accounts = new ArrayList<>();
                String teamName = object.getString(KEY_TNAME);
                if (array != null) {
                    for (int i = 0; i < array.length(); i++) {
                        accounts.add((String) array.get(i));
                    }
                }

                Log.d(TAG, "receive team video chat notification " + tid + " room " + rid);

                // Both a team call and a one-to-one call block the invite; the user only sees a
                // toast, and the invite is not kept.
                if (TeamAVChatHelper.sharedInstance().isTeamAVChatting() || AVChatProfile.getInstance().isAVChatting()) {
                    Log.d(TAG, "cancel launch team av chat isTeamAVChatting = " + TeamAVChatHelper.sharedInstance().isTeamAVChatting());
                    Toast.makeText(NIMManager.instance().getContext(), "正在进行视频通话", Toast.LENGTH_SHORT).show();
                    return;
                }

                // 防止重复来电，根据离线服务器时间戳判断时效性
                if (TeamAVChatHelper.sharedInstance().checkOfflineOutTime(notification)) {
                    return;
                }
                // The flag is set before the activity starts, so a second invite arriving
                // meanwhile is rejected by the check above.
                TeamAVChatHelper.sharedInstance().setTeamAVChatting(true);
                TeamAVChatActivity.startActivity(context, true, tid, rid, accounts, teamName);
                return;
            } else if (o instanceof JSONArray) {
                JSONArray array = (JSONArray) o;
                App app = (App) context.getApplicationContext();
                List<NotifiData> notifiDataList = new ArrayList<>();
                int len = array.length();
                for (int i = 0; i < len; i++) {
                    JSONObject object = array.getJSONObject(i);
                    // Types 0 to 99 are queued only while the app is not in the foreground; types
                    // above 100 are forwarded; 100 and negative types are ignored.
                    int type = Integer.parseInt(object.getString("type"));
                    if (type >= 0 && type < 100) {
                        if (app.isForeground) {
                            continue;
                        }
                        NotifiData notifiData = new NotifiData();
                        notifiData.type = object.getString("type");
                        notifiData.actiontype = object.getString("actionType");
                        notifiData.notifytitle = object.getString("notifyTitle");
                        notifiData.notifycontent = object.getString("notifyContent");
                        notifiDataList.add(notifiData);
                    } else if (type > 100) {
                        JSONArray single = new JSONArray();
                        single.put(object);
                        Log.d(TAG, "app.isUILoaded:" + app.isUILoaded);
                        // High-type items that arrive before the UI has loaded are dropped, not
                        // stored for later.
                        if (app.isUILoaded) {
                            setCustomMessage(single.toString());
                        }
                    }
                }
                // Queued items are given to the App in one call after the whole array is read, and
                // only if there is at least one.
                if (!notifiDataList.isEmpty()) {
                    app.addNotifiDataList(notifiDataList);
                }
                return;
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
