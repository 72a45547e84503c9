/*
 * Wraps the NIM instant-messaging SDK behind one process-wide object. It keeps the login state,
 * builds and sends messages, queries and searches history, manages teams and audio/video calls,
 * and hands results to native code through the native append and success methods. Call init before
 * initSDK, because initSDK reads the stored login through getLoginInfo, and that needs the context
 * and process name that init sets. Outgoing messages from the send methods pass through
 * realSendMessage. It writes the percent-encoded content into the local extension under
 * realContent, hands the message to native code and then sends it. The history query and the
 * all-session search run the same conversion on their results before the native append call.
 */
package com.belrelix.app.pro.nim;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.util.Log;

import com.bjcontinent.app.R;
import com.belrelix.app.pro.nim.avchat.AVChatProfile;
import com.belrelix.app.pro.nim.avchat.ImageLoaderKit;
import com.belrelix.app.pro.nim.avchat.activity.AVChatActivity;
import com.belrelix.app.pro.nim.avchat.receiver.PhoneCallStateObserver;
import com.belrelix.app.pro.nim.avchat.team.TeamAVChatActivity;
import com.belrelix.app.pro.nim.avchat.team.TeamAVChatHelper;
import com.belrelix.app.pro.nim.config.Preferences;
import com.belrelix.app.pro.nim.config.SDKConfig;
import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.Observer;
import com.netease.nimlib.sdk.RequestCallback;
import com.netease.nimlib.sdk.RequestCallbackWrapper;
import com.netease.nimlib.sdk.auth.AuthService;
import com.netease.nimlib.sdk.auth.LoginInfo;
import com.netease.nimlib.sdk.avchat.AVChatCallback;
import com.netease.nimlib.sdk.avchat.AVChatManager;
import com.netease.nimlib.sdk.avchat.constant.AVChatControlCommand;
import com.netease.nimlib.sdk.avchat.model.AVChatChannelInfo;
import com.netease.nimlib.sdk.avchat.model.AVChatData;
import com.netease.nimlib.sdk.lucene.LuceneService;
import com.netease.nimlib.sdk.msg.MessageBuilder;
import com.netease.nimlib.sdk.msg.MsgService;
import com.netease.nimlib.sdk.msg.attachment.VideoAttachment;
import com.netease.nimlib.sdk.msg.constant.MsgTypeEnum;
import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum;
import com.netease.nimlib.sdk.msg.model.CustomMessageConfig;
import com.netease.nimlib.sdk.msg.model.CustomNotification;
import com.netease.nimlib.sdk.msg.model.CustomNotificationConfig;
import com.netease.nimlib.sdk.msg.model.IMMessage;
import com.netease.nimlib.sdk.msg.model.MemberPushOption;
import com.netease.nimlib.sdk.msg.model.QueryDirectionEnum;
import com.netease.nimlib.sdk.msg.model.RecentContact;
import com.netease.nimlib.sdk.search.model.MsgIndexRecord;
import com.netease.nimlib.sdk.team.TeamService;
import com.netease.nimlib.sdk.team.constant.TeamFieldEnum;
import com.netease.nimlib.sdk.team.constant.TeamMessageNotifyTypeEnum;
import com.netease.nimlib.sdk.team.constant.TeamTypeEnum;
import com.netease.nimlib.sdk.team.model.CreateTeamResult;
import com.netease.nimlib.sdk.team.model.Team;
import com.netease.nimlib.sdk.team.model.TeamMember;
import com.netease.nimlib.sdk.uinfo.UserService;
import com.netease.nimlib.sdk.uinfo.model.NimUserInfo;
import com.tencent.bugly.crashreport.CrashReport;

import java.io.File;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Holds the context, the current account and the process name per instance. The private
 * constructor and instance() keep to one instance per process; imageLoaderKit is static.
 */
public class NIMManager {
    /**
     * Set only by the first init call. The resource lookups in the login callbacks dereference it,
     * so those callbacks need init to have run.
     */
    private Context context;
    private static NIMManager __instance;
    /**
     * Account of the signed-in user. getLoginInfo fills it from stored preferences and a
     * successful login replaces it. sendTextMessage and onCreateRoomSuccess read it to find the
     * sender's nickname.
     */
    private String account;
    /**
     * Name of the process that called init. It is compared with the package name so that the
     * auto-login flag is switched only in the process whose name equals the package.
     */
    String processName;
    private final String TAG = "NIMManager";

    /**
     * Created by the first init call with the context set there.
     */
    public static ImageLoaderKit imageLoaderKit;

    /**
     * Private so that instances come only from instance().
     */
    private NIMManager(){

    }

    /**
     * Only the first call takes effect, because context is non-null afterwards and later calls are
     * ignored even with a different context. It also passes the context to Preferences, which the
     * login helpers read and write.
     */
    public void init(Context _context,String _processName){
        if (context == null){
            this.context = _context;
            Preferences.context = context;
            this.processName = _processName;
            // Built only inside the guarded block, so repeated init calls never replace it.
            imageLoaderKit = new ImageLoaderKit(context,null);
            Log.d(TAG,"NIMManager init");
        }
    }

    /**
     * Creates the instance on the first call and returns the same object afterwards.
     */
    public static NIMManager instance(){
        if (__instance == null){
            __instance = new NIMManager();
        }
        return  __instance;
    }

    /**
     * Must follow init. getLoginInfo reads processName and context, and the stored credentials, or
     * null when none are saved, go to NIMClient.init together with the options from SDKConfig.
     */
    public void initSDK() {
        NIMClient.init(context, getLoginInfo(), SDKConfig.options(context));

    }

    public Context getContext() {
        return context;
    }

    public String getAccount(){return account;}

    /**
     * Sends the credentials to the SDK. Only the success callback stores the account and token in
     * Preferences and updates the account field, so a failed login keeps whatever values were
     * stored before.
     */
    public void login(String account,String token){
        Log.d(TAG,"login");
        // Auto-login is marked off for this sign-in. getLoginInfo switches it on only for a saved
        // login in the main process.
        NIMServiceListenerManager.instance().setAutoLogin(false);
        RequestCallback<LoginInfo> callback = new RequestCallback<LoginInfo>() {
            @Override
            public void onSuccess(LoginInfo loginInfo) {
                Log.i(TAG, "onSuccess account:" +loginInfo.getAccount());
                Preferences.saveUserAccount(loginInfo.getAccount());
                Preferences.saveUserToken(loginInfo.getToken());
                NIMManager.this.account = loginInfo.getAccount();

            }

            @Override
            public void onFailed(int code) {
                Log.e(TAG, "onFailed code:" +code);
                // A failure goes to the crash reporter only when the isBugly boolean resource is
                // true; the log line runs in every case.
                if (context.getResources().getBoolean(R.bool.isBugly))
                {
                    CrashReport.postCatchedException(new Throwable("登录失败 onFailed code:" + code));
                }
            }

            @Override
            public void onException(Throwable throwable) {
                throwable.printStackTrace();
                if (context.getResources().getBoolean(R.bool.isBugly))
                {
                    CrashReport.postCatchedException(throwable);
                }

            }
        };

        //登录
        LoginInfo loginInfo = new LoginInfo(account, token);
        NIMClient.getService(AuthService.class)
                .login(loginInfo)
                .setCallback(callback);
    }

    /**
     * Stores empty values for the account and token. getLoginInfo treats these as no saved login
     * and then returns null.
     */
    public void logout(){
        NIMClient.getService(AuthService.class).logout();
        Preferences.saveUserAccount("");
        Preferences.saveUserToken("");
    }

    /**
     * Returns the stored credentials only when both the account and the token are non-empty, and
     * records the account in the field; otherwise it returns null. In either branch the auto-login
     * flag changes only when processName equals the package name. processName must be non-null
     * here or equals throws.
     */
    private LoginInfo getLoginInfo() {
        String account = Preferences.getUserAccount();
        String token = Preferences.getUserToken();
        Log.d(TAG,"account:" + account);
        if (!TextUtils.isEmpty(account) && !TextUtils.isEmpty(token)) {
            Log.d(TAG,"context.getPackageName():" + context.getPackageName() + "  processName:" + processName);
            if (processName.equals(context.getPackageName()))
            {
                NIMServiceListenerManager.instance().setAutoLogin(true);
            }
            this.account = account;
            return new LoginInfo(account, token);
        } else {
            if (processName.equals(context.getPackageName()))
            {
                NIMServiceListenerManager.instance().setAutoLogin(false);
            }

        }

        return null;

    }

    /**
     * Declared native, so the body is supplied through JNI. The Java side calls these methods to
     * pass messages, contacts, team members and team events over once the SDK returns them.
     */
    public native void appendKMessage(IMMessage imMessage);

    /**
     * isAppend receives the isAscending flag from the anchored messagesInSession, and true from
     * the UUID lookup.
     */
    public native void appendKMessageList(List<IMMessage> imMessages, boolean isAppend);

    public native void appendRecentContact(List<RecentContact> recentContactList);

    public native void appendTeamMembers(List<TeamMember> teamMembers, boolean isSorted);

    public native void createTeamSuccess(Team team, String account, String happyTip, boolean isPopSession);

    public native void teamAddMembersSuccess(String teamId, ArrayList<String> accounts);

    public native void teamNameChanged(String teamId, String teamName);

    /**
     * Builds a text message and returns its UUID. For a team session with a non-empty
     * forcepushList, it adds a forced push to those members whose text is the sender's nickname
     * followed by the mention phrase. It also adds a remote extension atUserIds that holds the
     * list as a JSON array string, e.g. ["u1","u2"]. For other session types the list is never
     * read, because the team check comes first.
     */
    public String sendTextMessage(String sessionId,int sessionType,String contentStr,ArrayList<String> forcepushList)
    {
        // 创建文本消息
        IMMessage textMessage = MessageBuilder.createTextMessage(sessionId,SessionTypeEnum.typeOfValue(sessionType), contentStr);
        if (SessionTypeEnum.typeOfValue(sessionType) == SessionTypeEnum.Team && forcepushList.size() > 0) {
            MemberPushOption memberPushOption = new MemberPushOption();
            // userInfo returns three empty strings for an unknown account, so the push text then
            // starts with the mention phrase alone.
            memberPushOption.setForcePushContent(userInfo(account).get(1) + "在群聊中@了你");
            memberPushOption.setForcePushList(forcepushList);
            textMessage.setMemberPushOption(memberPushOption);

            int list_size = forcepushList.size();
            JSONArray jsonArray = new JSONArray();
            for (int i=0;i<list_size;i++) {
                jsonArray.put(forcepushList.get(i));
            }
            // The remote extension travels with the message. allRecentSessions later merges it
            // into the recent contact for team text messages.
            Map<String, Object> remote = new HashMap<String, Object>() ;
            remote.put("atUserIds",jsonArray.toString());
            textMessage.setRemoteExtension(remote);
        }
        realSendMessage(textMessage);
        return textMessage.getUuid();
    }

    /**
     * Returns an empty string and sends nothing when the file cannot be decoded as an image;
     * otherwise it returns the new message's UUID.
     */
    public String sendImageMessage(String sessionId, int sessionType, String imageUrl,String fileName,String rotationGrade)
    {
        String  ret = "";
        // inJustDecodeBounds reads only the image header, so outMimeType is filled without
        // allocating the bitmap.
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(imageUrl, options);
        String imagetype = options.outMimeType;
        // An empty type means the decoder could not read the file, so the empty default is
        // returned.
        if (TextUtils.isEmpty(imagetype)) {
            Log.d(TAG,"type is empty");
        }
        else {
            // Drops the six-character prefix of the MIME type, e.g. image/png becomes png, leaving
            // the subtype to compare with the file extension.
            imagetype = imagetype.substring(6,imagetype.length());
            // Without a dot, lastIndexOf returns -1, so prefix becomes the whole path, the
            // comparison below fails and a rename follows.
            String prefix = imageUrl.substring((imageUrl.lastIndexOf(".") + 1));
            Log.d(TAG,"image type -> " + imagetype);
            Log.d(TAG,"image prefix -> " + prefix);
            // jpg and jpeg count as the same. Any other mismatch, including case such as PNG
            // against png, renames the file so its extension matches the decoded type; e.g.
            // /sdcard/a.png holding JPEG data becomes /sdcard/a.jpeg.
            if (!imagetype.equals(prefix)) {
                if (!(imagetype.equals("jpg") && prefix.equals("jpeg")))
                {
                    if (!(imagetype.equals("jpeg") && prefix.equals("jpg")))
                    {
                        int point = imageUrl.lastIndexOf('.');
                        // A dot before the last slash belongs to a directory, so the extension is
                        // added to the whole path, e.g. /d.v2/photo becomes /d.v2/photo.jpeg.
                        if (point <= imageUrl.lastIndexOf('/')) { // the name has no extension
                            point = imageUrl.length();
                        }
                        String newFilePath = imageUrl.substring(0, point) + "." + imagetype;
                        File oldfile = new File(imageUrl);
                        // If the rename fails, the original path is kept and the file is sent
                        // under its old name.
                        if (oldfile.renameTo(new File(newFilePath))) {
                            imageUrl = newFilePath;
                        }
                        Log.d("newFilePath:", imageUrl);
                    }
                }

            }
            IMMessage imMessage = MessageBuilder.createImageMessage(sessionId, SessionTypeEnum.typeOfValue(sessionType), new File(imageUrl), fileName);
            Map<String, Object> map = new HashMap<String, Object>();
            // The caller's rotation value is sent in the remote extension under the key rotation.
            map.put("rotation",rotationGrade);
            imMessage.setRemoteExtension(map);
            realSendMessage(imMessage);
            ret = imMessage.getUuid();
        }
        return ret;
    }

    /**
     * The duration is passed straight to the builder with no unit conversion.
     */
    public String sendAudioMessage(String sessionId, int sessionType, String filePath, int duration)
    {
        IMMessage audioMessage = MessageBuilder.createAudioMessage(sessionId, SessionTypeEnum.typeOfValue(sessionType), new File(filePath), duration);
        Log.d(TAG,"sendAudioMessage duration:"+duration);
        realSendMessage(audioMessage);
        return audioMessage.getUuid();
    }

    /**
     * Duration, width and height are passed through as given, and display is the builder's
     * display-name argument.
     */
    public String sendVideoMessage(String sessionId, int sessionType, String filePath,int duration,int width,int height,String display)
    {
        IMMessage videoMessage = MessageBuilder.createVideoMessage(sessionId, SessionTypeEnum.typeOfValue(sessionType), new File(filePath),duration, width,height,display);
        realSendMessage(videoMessage);
        return videoMessage.getUuid();
    }

    public String sendLocationMessage(String sessionId, int sessionType, double latitude, double longitude,String localName)
    {
        // Latitude, longitude and the place name go to the builder unchanged.
        IMMessage locationMessage = MessageBuilder.createLocationMessage(sessionId, SessionTypeEnum.typeOfValue(sessionType),latitude,longitude,localName);
        realSendMessage(locationMessage);
        return locationMessage.getUuid();
    }

    public String sendTipMessage(String sessionId, int sessionType,int sessionIntValue)
    {
        // The integer is stored as the message's text content, e.g. 3 becomes "3".
        IMMessage tipMessage = MessageBuilder.createTipMessage(sessionId, SessionTypeEnum.typeOfValue(sessionType));
        tipMessage.setContent(sessionIntValue+"");
        realSendMessage(tipMessage);
        return tipMessage.getUuid();
    }
    // 发送消息。
    private void realSendMessage(IMMessage message) {
        // Order matters here. The content is encoded into realContent first, so the message handed
        // to native code already carries it, and native code receives the message before
        // sendMessage runs. The false flag marks a first send rather than a resend.
        convertMessageContent(message);

        appendKMessage(message);

        NIMClient.getService(MsgService.class).sendMessage(message, false);
        // For video messages only, logs the attachment's thumbnail paths after the send call.
        if(message.getMsgType() == MsgTypeEnum.video) {
            VideoAttachment videoAttachment = (VideoAttachment) message.getAttachment();
            Log.d(TAG,"getThumbPath:" + videoAttachment.getThumbPath());
            Log.d(TAG,"getThumbPathForSave:" + videoAttachment.getThumbPathForSave());

        }
    }

    /**
     * Creates a custom message with no attachment and copies every top-level key of the extUrl
     * JSON into its remote extension. Nested values stay as JSON objects or arrays. If extUrl is
     * not valid JSON, the exception is printed and the message is still sent without an extension.
     */
    public String sendCustomMessage(String sessionId, int sessionType, String content,String type,String extUrl)
    {
        IMMessage customMessage = MessageBuilder.createCustomMessage(sessionId, SessionTypeEnum.typeOfValue(sessionType), content,null);

        try {
            Map<String, Object> map = new HashMap<String, Object>();
            JSONObject jsonObject = new JSONObject(extUrl);   //检测字符串是不是json格式
                Iterator<String> iterator = jsonObject.keys();
                while (iterator.hasNext()) {
                    String key = iterator.next();
                    map.put(key, jsonObject.get(key));
                }
            customMessage.setRemoteExtension(map);
        }catch (JSONException e) {
            e.printStackTrace();
        }
        realSendMessage(customMessage);
       return customMessage.getUuid();
    }

    /**
     * Saves a custom message to the local database only, without sending it. Unread counting is
     * off, so the session's unread count does not rise. The returned UUID is the key that
     * realSendLocalDocMessage needs later.
     */
    public String sendLocalDocMessage(String sessionId, int sessionType, String content,String extUrl)
    {
        Log.d(TAG,"sendLocalDocMessage");
        IMMessage customMessage = MessageBuilder.createCustomMessage(sessionId, SessionTypeEnum.typeOfValue(sessionType), content,null);

        try {
            Map<String, Object> map = new HashMap<String, Object>();
            JSONObject jsonObject = new JSONObject(extUrl);   //检测字符串是不是json格式
            Iterator<String> iterator = jsonObject.keys();
            while (iterator.hasNext()) {
                String key = iterator.next();
                map.put(key, jsonObject.get(key));
            }
            customMessage.setRemoteExtension(map);
        }catch (JSONException e) {
            e.printStackTrace();
        }
        CustomMessageConfig customMessageConfig = new CustomMessageConfig();
        customMessageConfig.enableUnreadCount = false;
        customMessage.setConfig(customMessageConfig);
        // Stored locally only; nothing goes to the server until realSendLocalDocMessage runs.
        NIMClient.getService(MsgService.class).saveMessageToLocal(customMessage,true);

        return customMessage.getUuid();
    }

    /**
     * Second step of the local-doc flow. It looks up the saved message, deletes the local copy,
     * applies the extension from extUrl, turns unread counting on and sends the same object. It
     * bypasses realSendMessage, so there is no realContent encoding or native append. A non-JSON
     * extUrl leaves the extension and config as saved but still sends. An unknown uuid returns
     * before anything is deleted.
     */
    public void realSendLocalDocMessage(String sessionId, int sessionType, String uuid,String extUrl)
    {
        Log.d(TAG,"realSendLocalDocMessage");
        IMMessage imMessage = NIMUtil.queryMessageByMessageId(uuid);
        if (imMessage == null)
        {
            Log.d(TAG,"realSendLocalDocMessage imMessage == null messageId:"+uuid);
            return;
        }
        // The local copy is deleted before the same object is sent again.
        NIMClient.getService(MsgService.class).deleteChattingHistory(imMessage);

        try {
            Map<String, Object> map = new HashMap<String, Object>();
            JSONObject jsonObject = new JSONObject(extUrl);   //检测字符串是不是json格式
            Iterator<String> iterator = jsonObject.keys();
            while (iterator.hasNext()) {
                String key = iterator.next();
                map.put(key, jsonObject.get(key));
            }
            imMessage.setRemoteExtension(map);

            CustomMessageConfig customMessageConfig = new CustomMessageConfig();
            customMessageConfig.enableUnreadCount = true;
            imMessage.setConfig(customMessageConfig);
        }catch (JSONException e) {
            e.printStackTrace();
        }
        NIMClient.getService(MsgService.class).sendMessage(imMessage, false);

    }

    /**
     * Returns false for an unknown id. Otherwise it resends the stored message with the resend
     * flag set and returns true without waiting for the outcome.
     */
    public boolean resendMessage(String messageId) {

        IMMessage message = NIMUtil.queryMessageByMessageId(messageId);
        if (message == null) {
            return false;
        }
        NIMClient.getService(MsgService.class).sendMessage(message, true);
        return true;
    }

    public void markAllMessagesReadInSession(String sessionId, int sessionType){
        // Resets the unread count for the session given by id and type.
        NIMClient.getService(MsgService.class).clearUnreadCount(sessionId, SessionTypeEnum.typeOfValue(sessionType));
    }

    /**
     * An empty sessionId maps to the SDK's none constant, which clears the chatting account; any
     * other id names the open session.
     */
    public void setChattingAccount(String sessionId, int sessionType) {

        NIMClient.getService(MsgService.class).
                        setChattingAccount(sessionId.isEmpty() ? MsgService.MSG_CHATTING_ACCOUNT_NONE : sessionId, SessionTypeEnum.typeOfValue(sessionType));
    }

    /**
     * Does nothing when the message is not in the local database, and the callback ignores the
     * receipt result.
     */
    public void sendMessageReceipt(final String sessionId, final String messageId) {
        Log.d(TAG,"sendMessageReceipt sessionId:" + sessionId + " messageId:" + messageId);
        IMMessage message = NIMUtil.queryMessageByMessageId(messageId);
        if (message != null) {
            NIMClient.getService(MsgService.class).sendMessageReceipt(sessionId, message).setCallback(new RequestCallback<Void>() {
                @Override
                public void onSuccess(Void v) {

                }

                @Override
                public void onFailed(int i) {
                }

                @Override
                public void onException(Throwable throwable) {
                }
            });
        }
    }

    /**
     * Returns false when the builder returns no forward message, which the log treats as an
     * unsupported type. Otherwise it sends the message through realSendMessage and returns true.
     */
    public boolean forwardMessage(String sessionId, int sessionType, String messageId) {
        IMMessage anchor = NIMUtil.queryMessageByMessageId(messageId);
        IMMessage message = MessageBuilder.createForwardMessage(anchor, sessionId, SessionTypeEnum.typeOfValue(sessionType));
        if (message == null) {
            Log.i(TAG, "该类型不支持转发");
            return false;
        }

        realSendMessage(message);

        return true;
    }


    public void deleteRecentSession(String sessionId, int sessionType) {
        // Removes only the recent-session entry; the session's messages stay.
        NIMClient.getService(MsgService.class).deleteRecentContact2(sessionId, SessionTypeEnum.typeOfValue(sessionType));
    }

    /**
     * Deletes one stored message; unknown ids are ignored.
     */
    public void deleteChattingHistory(String messageId) {
        IMMessage message = NIMUtil.queryMessageByMessageId(messageId);
        if (message != null){
            NIMClient.getService(MsgService.class).deleteChattingHistory(message);
        }
    }

    /**
     * Asks the server to revoke the message. Unknown ids are ignored, and the callback discards
     * the outcome.
     */
    public void revokeMessage(String messageId) {
        IMMessage message = NIMUtil.queryMessageByMessageId(messageId);
        if (message != null) {
            NIMClient.getService(MsgService.class).revokeMessage(message).setCallback(new RequestCallback<Void>() {
                @Override
                public void onSuccess(Void param) {
                }

                @Override
                public void onFailed(int code) {
                }

                @Override
                public void onException(Throwable exception) {
                }
            });
        }
    }

    /**
     * Removes the recent-session entry first when asked, then clears the session's stored history.
     */
    void deleteAllmessagesInSession(String sessionId, int sessionType, boolean removeRecentSession)
    {
        if (removeRecentSession)
        {
           deleteRecentSession(sessionId, sessionType);
        }
        NIMClient.getService(MsgService.class).clearChattingHistory(sessionId, SessionTypeEnum.typeOfValue(sessionType));

    }

    public void deleteAllMessages(boolean removeRecentSessions){
        // The flag decides whether recent sessions are cleared along with the message database.
        NIMClient.getService(MsgService.class).clearMsgDatabase(removeRecentSessions);
    }

    /**
     * Loads a page of local history around an anchor and, after encoding, passes it to
     * appendKMessageList with isAscending as the append flag. With no endMessageId, the anchor is
     * an empty message stamped now. With an id and isIncluding false, the stored message itself is
     * the anchor. With isIncluding true, an empty message one millisecond past it is used so the
     * message falls inside the range. An unknown id logs and returns without querying.
     */
    public void messagesInSession(String sessionId, int sessionType, boolean isIncluding, String endMessageId, int limit, boolean isAscending) {
        Log.d(TAG,"sessionId:" + sessionId + " sessionType:" + sessionType + " containCurMsg:" + isIncluding + " messageId:" + endMessageId + " limit:" + limit + "　append：" + isAscending);

        IMMessage anchor = null;
        //messageId is empty
        if (endMessageId.isEmpty()) {
            // Stamped with the current time, so a descending query starts from the newest
            // messages.
            anchor = MessageBuilder.createEmptyMessage(sessionId, SessionTypeEnum.typeOfValue(sessionType), new Date().getTime()); // 初始查询位置为当前时间
            Log.d(TAG,"messageId is empty");
        }
        else {  // isAscending = false 新到旧
            IMMessage queryMsg = NIMUtil.queryMessageByMessageId(endMessageId);
            if (!isIncluding) {
               anchor = NIMUtil.queryMessageByMessageId(endMessageId); //查询消息所对应的IMMessage
            }
            else if (queryMsg != null) {
                // Example: a message at time 1000 gives anchor 999 when ascending, so QUERY_NEW
                // reaches 1000; descending gives 1001, so QUERY_OLD reaches 1000.
                if (isAscending) {
                  anchor = MessageBuilder.createEmptyMessage(sessionId, SessionTypeEnum.typeOfValue(sessionType),queryMsg.getTime()-1);
                }
                else {
                    anchor = MessageBuilder.createEmptyMessage(sessionId, SessionTypeEnum.typeOfValue(sessionType),queryMsg.getTime()+1);
                }
            }
            Log.d(TAG,"messageId can find");
        }

        if (anchor == null) {
            Log.e(TAG,"anchor is null");
            return;
        }


        // isAscending picks the query direction and limit caps the page size.
        NIMClient.getService(MsgService.class).queryMessageListEx(anchor, isAscending? QueryDirectionEnum.QUERY_NEW:QueryDirectionEnum.QUERY_OLD, limit, true).setCallback(new RequestCallbackWrapper<List<IMMessage>>() {
            @Override
            public void onResult(int code, List<IMMessage> result, Throwable exception) {
                if (exception != null) {
                    Log.e(TAG,exception.toString());
                }

                // Any code other than 200, or a null list, stops before native code is called, so
                // the native side gets no callback on failure.
                if (code != 200) {
                    Log.e(TAG,"err code:" + code);
                    return;
                }

                Log.d(TAG,"queryMessageListEx success");

                if (result == null)
                {
                    Log.e(TAG,"result is null");
                    return;
                }

                // Each result gets realContent before the list reaches native code.
                for (IMMessage imMessage : result) {
                  NIMManager.this.convertMessageContent(imMessage);

                }
                appendKMessageList(result,isAscending);

            }
        });

    }

    /**
     * Synchronous lookup by UUID. The results are encoded and appended with the append flag true,
     * in the order the SDK returns them.
     */
    public void messagesInSession(String sessionId, int sessionType, ArrayList<String> messageIds) {
        List<IMMessage> imMessages = NIMClient.getService(MsgService.class).queryMessageListByUuidBlock(messageIds);
        for (IMMessage imMessage : imMessages) {
            convertMessageContent(imMessage);
        }
        appendKMessageList(imMessages, true);
    }

    /**
     * Builds an extension for each recent contact before passing the list to native code. It holds
     * the encoded last-message text under realContent. For team text messages and custom messages,
     * it also holds every key of that message's remote extension, such as atUserIds from
     * sendTextMessage. An existing extension map is updated in place. Afterwards the listener
     * manager is asked to refresh the unread count.
     */
    public void allRecentSessions(){
        NIMClient.getService(MsgService.class).queryRecentContacts().setCallback(new RequestCallbackWrapper<List<RecentContact>>() {
            @Override
            public void onResult(int code, List<RecentContact> recents, Throwable e) {

                if (code != 200 || recents == null) {
                    return;
                }
                Log.d(TAG,"queryRecentContacts success");
                Map<String, Object> extension ;
                for(RecentContact recentContact : recents) {
                    if(recentContact.getExtension()==null) {
                        extension = new HashMap<String, Object>();
                    }
                    else {
                        extension = recentContact.getExtension();
                    }
                    extension.put("realContent", Uri.encode(recentContact.getContent()));
                    if (recentContact.getMsgType() == MsgTypeEnum.text && recentContact.getSessionType() == SessionTypeEnum.Team) {
                        IMMessage imMessage = NIMUtil.queryMessageByMessageId(recentContact.getRecentMessageId());
                        if (imMessage != null) {
                            if(imMessage.getRemoteExtension() != null && imMessage.getRemoteExtension().size() > 0 ) {
                                extension.putAll(imMessage.getRemoteExtension());
                            }
                        }
                    }
                    else if(recentContact.getMsgType() == MsgTypeEnum.custom) {
                        IMMessage imMessage = NIMUtil.queryMessageByMessageId(recentContact.getRecentMessageId());
                        if (imMessage != null) {
                            if(imMessage.getRemoteExtension() != null && imMessage.getRemoteExtension().size() > 0) {
                                extension.putAll(imMessage.getRemoteExtension());
                            }
                        }
                    }
                    // Merged keys are written after realContent, so a remote key with that name
                    // would replace the encoded text.
                    recentContact.setExtension(extension);

                }
                appendRecentContact(recents);
                //获得实时消息数量
                NIMServiceListenerManager.instance().getUnreadCount();
            }
        });
    }

    /**
     * Anchors at the given message when it is stored locally, and otherwise at an empty message
     * stamped now. It then pulls up to 100 messages from the server, and the callback ignores
     * every outcome.
     */
    public void fetchMessageHistory(String sessionId, int sessionType, String messageId) {
        IMMessage anchor = null;
        if (!messageId.isEmpty()) {
            anchor = NIMUtil.queryMessageByMessageId(messageId); //查询消息所对应的IMMessage
            if (anchor == null) {
                anchor = MessageBuilder.createEmptyMessage(sessionId, SessionTypeEnum.typeOfValue(sessionType), new Date().getTime()); // 初始查询位置为当前时间
            }
        }
        else {
            anchor = MessageBuilder.createEmptyMessage(sessionId, SessionTypeEnum.typeOfValue(sessionType), new Date().getTime()); // 初始查询位置为当前时间
        }

        NIMClient.getService(MsgService.class).pullMessageHistory(anchor, 100, true).setCallback(new RequestCallback<List<IMMessage>>() {
            @Override
            public void onSuccess(List<IMMessage> param) {

            }

            @Override
            public void onFailed(int code) {

            }

            @Override
            public void onException(Throwable exception) {

            }
        });
    }


    public void searchMessages(String sessionId, int sessionType, String keyword) {
        // Searches one session and passes the records to native code unsorted and without
        // realContent encoding, unlike searchAllMessages.
        NIMClient.getService(MsgService.class).searchSession(keyword, SessionTypeEnum.typeOfValue(sessionType), sessionId).setCallback(new RequestCallback<List<MsgIndexRecord>>() {
            @Override
            public void onSuccess(List<MsgIndexRecord> param) {
                appendMsgIndexRecord(param,false);
            }

            @Override
            public void onFailed(int code) {

            }

            @Override
            public void onException(Throwable exception) {

            }
        });
    }

    public native void appendMsgIndexRecord(List<MsgIndexRecord> list,boolean isSorted);

    /**
     * Searches every session with a cap of 50 records and encodes each record's message. It passes
     * the list to native code with isSorted true; failures are only logged.
     */
    public void searchAllMessages(String keyWords) {

        Log.d(TAG,"searchAllMessages ------");
        NIMClient.getService(LuceneService.class).searchAllSession(keyWords,50).setCallback(new RequestCallback<List<MsgIndexRecord>>() {
            @Override
            public void onSuccess(List<MsgIndexRecord> param) {
                Log.d(TAG,"searchAllMessages success size:"+param.size());
                for (MsgIndexRecord msgIndexRecord:param)
                {
                    Log.d(TAG,"msgIndexRecord.getCount():"+msgIndexRecord.getCount());
                    convertMessageContent(msgIndexRecord.getMessage());
                }
                appendMsgIndexRecord(param,true);
            }

            @Override
            public void onFailed(int code) {
                Log.d(TAG,"searchAllMessages failed");
            }

            @Override
            public void onException(Throwable exception) {
                Log.d(TAG,"searchAllMessages exception");
            }
        });
    }

    /**
     * Paged search of one session. pageIndex and pageSize go straight to the SDK, and the records
     * reach native code unsorted.
     */
    public void searchSessionPage(String keyWords,int sessionType,String sessionId,int pageIndex,int pageSize)
    {
        NIMClient.getService(LuceneService.class).searchSessionPage(keyWords, SessionTypeEnum.typeOfValue(sessionType), sessionId, pageIndex, pageSize).setCallback(new RequestCallback<List<MsgIndexRecord>>() {
            @Override
            public void onSuccess(List<MsgIndexRecord> param) {
                appendMsgIndexRecord(param,false);
            }

            @Override
            public void onFailed(int code) {

            }

            @Override
            public void onException(Throwable exception) {

            }
        });
    }


    /**
     * accounts and sessionTypes are parallel, so entry i pairs accounts.get(i) with
     * sessionTypes[i]. If the lengths differ, nothing is deleted. Each deletion is a separate
     * request whose result is ignored.
     */
    public void deleteRemoteSessions(ArrayList<String> accounts, int[] sessionTypes) {
        // accounts 对应 sessionTypes
        if (accounts.size() == sessionTypes.length) {
            for(int i = 0; i < accounts.size(); i++) {
                NIMClient.getService(MsgService.class).deleteRoamingRecentContact(accounts.get(i), SessionTypeEnum.typeOfValue(sessionTypes[i])).setCallback(new RequestCallback<Void>() {
                    @Override
                    public void onSuccess(Void param) {

                    }

                    @Override
                    public void onFailed(int code) {

                    }

                    @Override
                    public void onException(Throwable exception) {

                    }
                });
            }
        }
    }

    /**
     * Sets only the name field and converts publicType with TeamTypeEnum.typeOfValue. On success,
     * native code receives the new team with the account, happyTip and isPopSession given here;
     * the parameter shadows the field. Failures are only logged.
     */
    public void createTeam(String teamName, ArrayList<String > users, int publicType, String account, String happyTip, boolean isPopSession){
        Log.e(TAG,"createTeam " + users);
        TeamTypeEnum teamTypeEnum = TeamTypeEnum.typeOfValue(publicType);
        HashMap<TeamFieldEnum, Serializable> fields = new HashMap<TeamFieldEnum, Serializable>();
        fields.put(TeamFieldEnum.Name, teamName);

        NIMClient.getService(TeamService.class).createTeam(fields, teamTypeEnum, "", users).setCallback(new RequestCallback<CreateTeamResult>() {
            @Override
            public void onSuccess(CreateTeamResult param) {
                Log.d(TAG,"teamId:" + param.getTeam().getId());
                NIMManager.this.createTeamSuccess(param.getTeam(),account,happyTip,isPopSession);
            }

            @Override
            public void onFailed(int errcode) {
                Log.i(TAG, "create team errcode:" + errcode);
            }

            @Override
            public void onException(Throwable exception) {

            }

        });
    }

    /**
     * On success, native code receives the requested users list rather than the list the SDK
     * returns.
     */
    public void teamAddMembers(final String teamId, ArrayList<String> users){
        NIMClient.getService(TeamService.class).addMembers(teamId, users).setCallback(new RequestCallback<List<String>>() {
            @Override
            public void onSuccess(List<String> param) {
                NIMManager.this.teamAddMembersSuccess(teamId,users);
            }

            @Override
            public void onFailed(int code) {

            }

            @Override
            public void onException(Throwable exception) {

            }
        });
    }

    public void teamRemoveMembers(final String teamId, ArrayList<String> users){
        NIMClient.getService(TeamService.class).removeMembers(teamId, users).setCallback(new RequestCallback<Void>() {
            @Override
            public void onSuccess(Void param) {
                NIMManager.this.teamAddMembersSuccess(teamId ,users);
            }

            @Override
            public void onFailed(int code) {

            }

            @Override
            public void onException(Throwable exception) {

            }
        });
    }

    /**
     * The outcome is only logged.
     */
    public void quitTeam(String teamId){
        NIMClient.getService(TeamService.class).quitTeam(teamId).setCallback(new RequestCallback<Void>() {
            @Override
            public void onSuccess(Void param) {
                Log.d(TAG,"quitTeam onSuccess");
            }

            @Override
            public void onFailed(int code) {
                Log.d(TAG,"quitTeam onFailed");
            }

            @Override
            public void onException(Throwable exception) {
                Log.d(TAG,"quitTeam onException:"+exception.toString());
            }
        });
    }

    /**
     * Returns three entries in the order account, name and avatar, or three empty strings when the
     * SDK returns no info for userId. Callers index into the list, e.g. index 1 for the nickname.
     */
    public ArrayList<String> userInfo(String userId) {
        NimUserInfo userInfo = NIMClient.getService(UserService.class).getUserInfo(userId);
        ArrayList<String> userInfoList = new ArrayList<>();
        if (userInfo == null)
        {
            Log.e(TAG,"user is not exit");
            userInfoList.add("");
            userInfoList.add("");
            userInfoList.add("");
        }
        else
        {
            Log.d(TAG,"user is exit");
            userInfoList.add(userInfo.getAccount());
            userInfoList.add(userInfo.getName());
            userInfoList.add(userInfo.getAvatar());
        }
        return  userInfoList;

    }


    /**
     * Passes the member list and the isSorted flag through to native code; failures produce no
     * callback.
     */
    public void queryTeamMembers(String teamId,final boolean isSorted){
        NIMClient.getService(TeamService.class).queryMemberList(teamId).setCallback(new RequestCallback<List<TeamMember>>() {
            @Override
            public void onSuccess(List<TeamMember> param) {
                Log.e(TAG,"queryTeamMembers success");
                appendTeamMembers(param,isSorted);
            }

            @Override
            public void onFailed(int code) {

            }

            @Override
            public void onException(Throwable exception) {

            }
        });
    }


    public Team teamById(String teamId){
        Log.d(TAG,"teamById teamId:"+teamId);
        // Blocking team lookup on the calling thread.
        return NIMClient.getService(TeamService.class).queryTeamBlock(teamId);
    }

    /**
     * Converts teamInfoType to a field with TeamFieldEnum.typeOfValue. Only a successful name
     * change is reported to native code; other fields are only logged.
     */
    public void modifyTeamInfo(final String teamId, final int teamInfoType, final String value) {

        Log.d(TAG,"modifyTeamInfo" + "  teamId:" + teamId+ "  teamInfoType:" + TeamFieldEnum.typeOfValue(teamInfoType) + "  value:"+ value);
        NIMClient.getService(TeamService.class).updateTeam(teamId, TeamFieldEnum.typeOfValue(teamInfoType), value).setCallback(new RequestCallback<Void>() {
            @Override
            public void onSuccess(Void param) {
                if (teamInfoType == TeamFieldEnum.Name.getValue())
                {
                    teamNameChanged(teamId,value);
                }
                Log.d(TAG,"modifyTeamInfo success");

            }

            @Override
            public void onFailed(int code) {
                Log.d(TAG,"modifyTeamInfo failed err code:" + code);
            }

            @Override
            public void onException(Throwable exception) {
                Log.d(TAG,"modifyTeamInfo exception:"+ exception.toString());
            }
        });
    }

    public void updateNotifyState(boolean isChecked,String teamId){
        Log.d(TAG,"updateNotifyState" + "  notify:" + isChecked + "  teamId:"+ teamId);

        // true turns on notification for every message, false mutes the team.
        TeamMessageNotifyTypeEnum mute = isChecked ? TeamMessageNotifyTypeEnum.All : TeamMessageNotifyTypeEnum.Mute;

        NIMClient.getService(TeamService.class).muteTeam(teamId, mute).setCallback(new RequestCallback<Void>() {
            @Override
            public void onSuccess(Void param) {
                Log.d(TAG,"updateNotifyState onSuccess");
            }

            @Override
            public void onFailed(int code) {
                Log.d(TAG,"updateNotifyState onFailed");
            }

            @Override
            public void onException(Throwable exception) {
                Log.d(TAG,"updateNotifyState onException:"+exception.toString());
            }
        });
    }

    /**
     * Finds the recent contact that matches both the session id and the type. It gives that
     * contact a new extension holding move_session_to_top as "1" or "0" and the encoded
     * realContent, saves it and passes it to the listener manager. The new map replaces the old
     * extension, so keys merged by allRecentSessions are dropped. Only the first match changes,
     * and with no match nothing happens.
     */
    public void moveSessionToTop(final String sessionId, final int sessionType, final boolean isTop)
    {
        Log.d(TAG,"moveSessionToTop");

        NIMClient.getService(MsgService.class).queryRecentContacts().setCallback(new RequestCallbackWrapper<List<RecentContact>>() {
            @Override
            public void onResult(int code, List<RecentContact> result, Throwable exception) {
                // Only a null list stops here; the result code is just logged.
                if (result == null) {
                    Log.e(TAG,"moveSessionToTop err code:" + code);
                    return;
                }
                Log.d(TAG,"moveSessionToTop " + result.size());
                for (RecentContact recentContact : result) {
                    // Compares the enum's int value with sessionType and the contact id with
                    // sessionId.
                    if (recentContact.getSessionType().getValue() == sessionType && sessionId.equals(recentContact.getContactId())) {
                        Map<String, Object> extension = new HashMap<>();
                        extension.put("move_session_to_top", isTop ? "1" : "0");
                        extension.put("realContent", Uri.encode(recentContact.getContent()));
                        recentContact.setExtension(extension);
                        NIMClient.getService(MsgService.class).updateRecent(recentContact);

                        Log.d(TAG,"moveSessionToTop sessionId:" + sessionId + "  sessionType:"+ sessionType);
                        List<RecentContact> recentContactList = new ArrayList<>();
                        recentContactList.add(recentContact);
                        NIMServiceListenerManager.instance().updateRecentSession(recentContactList);
                        break;
                    }
                }
            }
        });
    }

    /**
     * Each call registers a new observer. An incoming call gets BUSY when the phone is not idle, a
     * one-to-one or team call is active, or the SDK reports a current chat id. Otherwise the
     * chatting flag is set before the call screen opens, so another call arriving meanwhile is
     * refused.
     */
    public void registerAVChatIncomingCallObserver() {
        Observer<AVChatData> incomingCallObserver = new Observer<AVChatData>() {
            @Override
            public void onEvent(AVChatData data) {
                String extra = data.getExtra();
                Log.e("Extra","Extra Message->" + extra);
                if (PhoneCallStateObserver.getInstance().getPhoneCallState() != PhoneCallStateObserver.PhoneCallStateEnum.IDLE
                        || AVChatProfile.getInstance().isAVChatting()
                        || AVChatManager.getInstance().getCurrentChatId() != 0
                        ||TeamAVChatHelper.sharedInstance().isTeamAVChatting()) {
                    // 如果当前已经有通话，不再处理新的通话请求
                    Log.i(TAG, "reject incoming call data =" + data.toString() + " as local phone is not idle");
                    // The caller is told the line is busy through a control command, and no
                    // activity is opened.
                    AVChatManager.getInstance().sendControlCommand(data.getChatId(), AVChatControlCommand.BUSY, null);
                    return;
                }
                AVChatProfile.getInstance().setAVChatting(true);
                AVChatActivity.launch(context, data , 0);
            }
        };

        AVChatManager.getInstance().observeIncomingCall(incomingCallObserver, true);
    }

    /**
     * Replaces the local extension with a map holding only isRead set to "1" and saves the
     * message. Keys such as realContent are not carried over. Unknown ids are ignored.
     */
    public void updateAudioMsgToRead(String messageId){
        IMMessage message = NIMUtil.queryMessageByMessageId(messageId);
        if (message != null) {
            Map<String, Object> extData = new HashMap<String, Object>();
            extData.put("isRead","1");
            message.setLocalExtension(extData);
            NIMClient.getService(MsgService.class).updateIMMessage(message);
        }
    }

    /**
     * The room name comes from NIMUtil.get32UUID. On success, the method looks up the team for its
     * name, posts the start tip and the invitations, marks a team call as active and opens the
     * team call screen. Failures do nothing.
     */
    public void createTeamRoom(String teamId, ArrayList<String> accounts) {
        final String roomName = NIMUtil.get32UUID();
        Log.d(TAG,"create room " + roomName);

        PreferenceManager.getDefaultSharedPreferences(context).getBoolean(context.getString(R.string.nrtc_setting_other_webrtc_compat_key), true);

        // creat session
        AVChatManager.getInstance().createRoom(roomName, null, new AVChatCallback<AVChatChannelInfo>() {
            @Override
            public void onSuccess(AVChatChannelInfo channelInfo) {
                Log.d(TAG,"create room " + roomName + " success !");
                Team team = NIMClient.getService(TeamService.class).queryTeamBlock(teamId);
                String teamName = team.getName();

                NIMManager.this.onCreateRoomSuccess(teamId,teamName ,roomName, accounts);
                TeamAVChatHelper.sharedInstance().setTeamAVChatting(true);
                TeamAVChatActivity.startActivity(context, false, teamId, roomName, accounts,teamName);
            }
            @Override
            public void onFailed(int code) {

            }
            @Override
            public void onException(Throwable exception) {

            }
        });
    }

    /**
     * Posts a tip into the team with history, roaming and push off, using the creator's nickname,
     * or the bare account when no user info is found. It then sends each invited account a P2P
     * custom notification carrying the room content from TeamAVChatHelper, with push and unread
     * counting on. The loop variable shadows the account field.
     */
    private void onCreateRoomSuccess(String teamId, String teamName, String roomName, List<String> accounts) {
        IMMessage msg = MessageBuilder.createTipMessage(teamId, SessionTypeEnum.Team);
        CustomMessageConfig config = new CustomMessageConfig();
        config.enableHistory = false;
        config.enableRoaming = false;
        config.enablePush = false;
        NimUserInfo userInfo = NIMClient.getService(UserService.class).getUserInfo(account);
        String teamNick = userInfo == null ? account : userInfo.getName();
        msg.setContent(teamNick + context.getString(R.string.t_avchat_start));
        msg.setConfig(config);
        // Sending through realSendMessage means native code also receives the tip.
        this.realSendMessage(msg);

        String content = TeamAVChatHelper.sharedInstance().buildContent(roomName, teamId, accounts, teamName);

        CustomNotificationConfig customNotificationConfig = new CustomNotificationConfig();
        customNotificationConfig.enablePush = true;
        customNotificationConfig.enablePushNick = false;
        customNotificationConfig.enableUnreadCount = true;

        for(String account : accounts) {
            CustomNotification notification = new CustomNotification();
            notification.setSessionId(account);
            notification.setSessionType(SessionTypeEnum.P2P);
            notification.setConfig(customNotificationConfig);
            notification.setContent(content);
            notification.setApnsText(teamNick+context.getString(R.string.t_avchat_push_content));
            // false keeps the notification for recipients who are offline instead of dropping it.
            notification.setSendToOnlineUserOnly(false);

            NIMClient.getService(MsgService.class).sendCustomNotification(notification);
        }
    }

    /**
     * Stores the percent-encoded content under realContent in the local extension and keeps any
     * other keys, e.g. "a b" becomes "a%20b". A null message is skipped.
     */
    public void convertMessageContent(IMMessage imMessage) {
        Log.d(TAG,"convertMessageContent");

        if (imMessage != null) {
            // 将转义后的内容统一设置到本地拓展字段中
            String realContent = imMessage.getContent();
            Map<String,Object> localExtension = imMessage.getLocalExtension();
            if(localExtension == null) {
                localExtension = new HashMap<String, Object>();
            }

            localExtension.put("realContent", Uri.encode(realContent));
            // Set back explicitly because a new map is created when the message had none.
            imMessage.setLocalExtension(localExtension);
        }
    }

}
