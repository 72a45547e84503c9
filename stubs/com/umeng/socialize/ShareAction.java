// Stand-in for Umeng share's ShareAction (Umeng is not served). open() shows a board that lists
// the display list, and a pick calls the board callback. share() hands the content to the
// platform through Android's intents: SMS through ACTION_SENDTO, e-mail through ACTION_SEND, and
// WeChat through ACTION_SEND to its package when it is installed, else onError.
package com.umeng.socialize;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.support.v4.content.FileProvider;

import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMImage;
import com.umeng.socialize.media.UMWeb;
import com.umeng.socialize.shareboard.SnsPlatform;
import com.umeng.socialize.utils.ShareBoardlistener;

/**
 * Gathers settings through chained setters, then share() picks one body: the web page's title,
 * description and URL, else the image's URL, else the text. So withText("hi") plus a URL image
 * sends only the URL. onStart runs first, so setCallback must come before share(). onResult
 * follows as soon as an app starts, and onCancel is never called. A file image needs a
 * FileProvider whose authority is the package name plus ".directory".
 */
public class ShareAction
{
    private final Activity activity;
    private SHARE_MEDIA[] displayList = {};
    private ShareBoardlistener boardListener;
    private SHARE_MEDIA platform;
    private String text;
    private UMImage image;
    private UMWeb web;
    private UMShareListener callback;

    public ShareAction(Activity activity)
    {
        this.activity = activity;
    }

    public ShareAction setDisplayList(SHARE_MEDIA... list)
    {
        displayList = list;
        return this;
    }

    public ShareAction setShareboardclickCallback(ShareBoardlistener listener)
    {
        boardListener = listener;
        return this;
    }

    public void open()
    {
        String[] names = new String[displayList.length];
        for (int i = 0; i < names.length; i++) {
            names[i] = displayList[i].showWord;
        }
        new AlertDialog.Builder(activity).setItems(names, (dialog, which) ->
                boardListener.onclick(new SnsPlatform(displayList[which]), displayList[which])).show();
    }

    public ShareAction withText(String text)
    {
        this.text = text;
        return this;
    }

    public ShareAction setPlatform(SHARE_MEDIA platform)
    {
        this.platform = platform;
        return this;
    }

    public ShareAction withMedia(UMImage image)
    {
        this.image = image;
        return this;
    }

    public ShareAction withMedia(UMWeb web)
    {
        this.web = web;
        return this;
    }

    public ShareAction setCallback(UMShareListener callback)
    {
        this.callback = callback;
        return this;
    }

    public void share()
    {
        callback.onStart(platform);
        String body = text;
        if (web != null) {
            body = web.title + "\n" + web.description + "\n" + web.url;
        } else if (image != null && image.url != null) {
            body = image.url;
        }
        Intent intent;
        if (platform == SHARE_MEDIA.SMS) {
            intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("smsto:"));
            intent.putExtra("sms_body", body);
        } else {
            intent = new Intent(Intent.ACTION_SEND).setType("text/plain");
            if (web != null) {
                intent.putExtra(Intent.EXTRA_SUBJECT, web.title);
            }
            if (body != null) {
                intent.putExtra(Intent.EXTRA_TEXT, body);
            }
            if (image != null && image.file != null) {
                Uri uri = FileProvider.getUriForFile(activity, activity.getPackageName() + ".directory", image.file);
                intent.setType("image/*").putExtra(Intent.EXTRA_STREAM, uri).addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            }
            if (platform.packageName != null) {
                if (!UMShareAPI.get(activity).isInstall(activity, platform)) {
                    callback.onError(platform, new Throwable(platform.packageName + " is not installed"));
                    return;
                }
                intent.setPackage(platform.packageName);
            }
        }
        try {
            activity.startActivity(intent);
            callback.onResult(platform);
        } catch (ActivityNotFoundException e) {
            callback.onError(platform, e);
        }
    }
}
