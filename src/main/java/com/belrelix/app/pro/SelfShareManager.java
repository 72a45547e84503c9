/*
 * Lets the user send a local file to WEIXIN friends, to WEIXIN favorites or to an email app,
 * through the Umeng share board. shareFile opens a board with those three targets, and the click
 * callback routes each choice to a sender. Each sender builds an ACTION_SEND intent in
 * getShareInent, which combines getFileUri and getMimeType. Both WEIXIN routes first check that
 * the client is installed. The email route keeps only installed senders whose package name
 * contains "mail" and offers them in a chooser.
 */
package com.belrelix.app.pro;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.LabeledIntent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Parcelable;
import android.support.v4.content.FileProvider;
import android.util.Log;
import android.webkit.MimeTypeMap;
import android.widget.Toast;

import com.umeng.socialize.ShareAction;
import com.umeng.socialize.UMShareAPI;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.shareboard.SnsPlatform;
import com.umeng.socialize.utils.ShareBoardlistener;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class SelfShareManager {
	
	private static final String TAG = "SelfShareManager";

	public static void shareFile(final Activity activity, final String filePath) {
		Log.d(TAG, "filePath:" + filePath);
		ShareAction shareAction = new ShareAction(activity);
		// Only these three platforms are offered; any other value reaching the callback falls
		// through every branch and does nothing.
		shareAction.setDisplayList(SHARE_MEDIA.WEIXIN, SHARE_MEDIA.WEIXIN_FAVORITE, SHARE_MEDIA.EMAIL);

		shareAction.setShareboardclickCallback(new ShareBoardlistener() {
			@Override
			public void onclick(SnsPlatform snsPlatform, SHARE_MEDIA share_media) {
                if (share_media == SHARE_MEDIA.WEIXIN) {
                	if (isInstallWx(activity))
                    	sendWXFriend(activity, filePath);
                } else if (share_media == SHARE_MEDIA.WEIXIN_FAVORITE) {
                	if (isInstallWx(activity))
                    	sendWXFavorite(activity, filePath);
                } else if (share_media == SHARE_MEDIA.EMAIL) {
                	sendEmail(activity, filePath);
                }
			}
		}).open();
		
    }
	
	 /**
	  * True when Umeng reports the WEIXIN client as installed; otherwise shows a toast asking the
	  * user to install it and returns false.
	  */
	 private static boolean isInstallWx(Activity activity) {
		 boolean isInstall = false;
        UMShareAPI mShareAPI = UMShareAPI.get(activity);
        if (mShareAPI.isInstall(activity, SHARE_MEDIA.WEIXIN)) {
        	isInstall = true;
        } else {
            Toast.makeText(activity, "请安装微信", Toast.LENGTH_SHORT).show();
        }
        return isInstall;
	 }
	  
	 private static Uri getFileUri(Context context, String filePath) {
		 Uri uri;
		 if(Build.VERSION.SDK_INT  > Build.VERSION_CODES.M){
			 uri = FileProvider.getUriForFile(context,"com.bjcontinent.app.directory",new File(filePath));
		 }else{
			 uri = Uri.fromFile(new File(filePath));
		 }

		 return uri;
	 }
	    
	 /**
	  * Returns the lowercase extension, or null for a missing file, a directory, an empty name, a
	  * name ending in '.' or a name with no dot; e.g. "Report.PDF" gives "pdf". Locale.US keeps
	  * the lowercasing independent of the device locale.
	  */
	 private static String getSuffix(File file) {
		 if (file == null || !file.exists() || file.isDirectory()) {            
			 return null;        
		 }        
		 String name = file.getName();        
		 if (name.equals("") || name.endsWith(".")) {            
			 return null;        
		 }        
		 int index = name.lastIndexOf(".");        
		 if (index != -1) {            
			 return name.substring(index + 1).toLowerCase(Locale.US);        
		 } else {            
			 return null;        
		 }    
	 }
	    
	 private static String getMimeType(String filePath) {        
		 File file = new File(filePath);
		 String mimeType;
		 String suffix = getSuffix(file);
	     if (suffix == null) {
	    	 mimeType = "file/*";
	     } else {            
	    	 mimeType = MimeTypeMap.getSingleton().getMimeTypeFromExtension(suffix);
	    	 if (mimeType == null || mimeType.isEmpty()) {
	    		 mimeType = "file/*";
	    	 } else {
	    		 Log.d(TAG, "mimrType:" + mimeType);
	    	 }
	    }  
        return mimeType;
	 }
	 
	// 分享给微信好友的目标Activity为： com.tencent.mm.ui.tools.ShareImgUI
	// 分享到微信收藏的目标Activity为： com.tencent.mm.ui.tools.AddFavoriteUI
	 private static Intent getShareInent(Context context, String filePath) {
		 // All three routes use this intent. NEW_TASK lets it start from a non-Activity context,
		 // and the read grant lets the receiving app open the content URI.
		 Intent intent = new Intent();
		 intent.setAction(Intent.ACTION_SEND);
		 intent.addCategory(Intent.CATEGORY_DEFAULT);
		 intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
	      
		 intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
		 intent.putExtra(Intent.EXTRA_STREAM, getFileUri(context, filePath));
		 intent.setType(getMimeType(filePath));
		 return intent;
	 }
	  
	 private static void sendWXFriend(Context context, String filePath) {
		 Intent intent = getShareInent(context, filePath);
		 // The explicit component opens this screen directly, with no chooser.
		 ComponentName comp = new ComponentName("com.tencent.mm", "com.tencent.mm.ui.tools.ShareImgUI");
		 intent.setComponent(comp);
		 context.startActivity(intent);
	 }
	  
	 private static void sendWXFavorite(Context context, String filePath) {
		 Intent intent = getShareInent(context, filePath);
		 ComponentName comp = new ComponentName("com.tencent.mm","com.tencent.mm.ui.tools.AddFavoriteUI");
		 intent.setComponent(comp);
		 context.startActivity(intent);
	}
	
	 // 分享到邮箱
	 private static void sendEmail(Context context, String filePath) {
		 // This intent only serves to query which activities accept the MIME type; the intents
		 // actually sent are built per match by getShareInent.
		 Intent email = new Intent(Intent.ACTION_SEND);
         String mimeType = getMimeType(filePath);
         email.putExtra(Intent.EXTRA_STREAM, mimeType);
         email.setType(mimeType);

         PackageManager pm = context.getPackageManager();
         List<ResolveInfo> resInfo = context.getPackageManager().queryIntentActivities(email, 0);
         // If nothing resolves, or no match has "mail" in its package name, the method returns
         // without showing anything.
         if (!resInfo.isEmpty()) {
        	 List<LabeledIntent> targetShareIntents = new ArrayList<LabeledIntent>();
        	 for (ResolveInfo info : resInfo) {
    			 ActivityInfo activityInfo = info.activityInfo;
    			// 只留下邮箱的ACTION
    			 if (activityInfo.packageName.contains("mail")){
    			      Log.d(TAG, "activityInfo.packageName:"+activityInfo.toString());
    			   	  Intent intent1 = getShareInent(context, filePath);
    			   	  intent1.setPackage(activityInfo.packageName);
    				  intent1.setClassName(activityInfo.packageName, activityInfo.name);
    				  targetShareIntents.add(new LabeledIntent(intent1,activityInfo.packageName, info.loadLabel(pm), info.icon));
    			   }
    		  }
    		  // 没有邮箱应用时不弹出选择框
    		  if (targetShareIntents.isEmpty()) {
    			  return;
    		  }
    		  // 选择分享的目标
    		  Intent chooserIntent = Intent.createChooser(targetShareIntents.remove(0), "Send mail...");
    		  chooserIntent.putExtra(Intent.EXTRA_INITIAL_INTENTS, targetShareIntents.toArray(new Parcelable[] {}));
    		  context.startActivity(chooserIntent);
    	 }
	 }
	
}/*end SelfShareManager*/
