/*
 * Shows a local document, whose path arrives in the "filePath" extra, inside a TbsReaderView and
 * lays a share button over it. onCreate schedules displayFile through a main-thread Handler. If
 * the reader cannot open the file type, displayFile starts AdvanceLoadX5Service, shows a progress
 * dialog and waits for the "X5ViewInitFinished" broadcast. That broadcast makes it retry itself.
 * onDestroy releases whichever of the receiver, the dialog and the reader view is still held.
 */
package com.belrelix.app.pro;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.bjcontinent.app.R;
import com.tencent.smtt.sdk.TbsReaderView;

public class OfficeReaderActivity extends Activity implements TbsReaderView.ReaderCallback {

    private final String TAG = "OfficeReaderActivity";
    TbsReaderView mTbsReaderView;
    RelativeLayout rootRl;
    String filePath;
    /**
     * Non-null only while a retry is pending; the receiver clears it after unregistering itself,
     * so onDestroy unregisters only a receiver that is still live.
     */
    private BroadcastReceiver broadcastReceiver;
    /**
     * Shown while waiting for the initialization broadcast; dismissed by the receiver or in
     * onDestroy.
     */
    ProgressDialog progressDialog;
    private Handler mHandler = new Handler();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_office_reader);
        rootRl = (RelativeLayout) findViewById(R.id.rl_root);
        Intent intent = getIntent();
        if (null != intent) {
            filePath = intent.getStringExtra("filePath");
            // displayFile runs on a later pass of the main loop, at least 10 ms after onCreate
            // returns; with a null intent nothing is ever displayed.
            mHandler.postDelayed(new Runnable(){
                @Override
                public void run() {
                    displayFile();
                }
            },10);
        }
    }

    private void displayFile(){
        // Text after the last dot, e.g. "report.docx" gives "docx"; a missing path or a path with
        // no dot gives "".
        String fileType = getFileType(filePath);
        mTbsReaderView = new TbsReaderView(this, this);
        // preOpen decides whether the reader can handle this type; false takes the
        // initialize-and-retry branch below.
        boolean result = mTbsReaderView.preOpen(fileType, false);
        if (result) {
            Bundle bundle = new Bundle();
            bundle.putString("filePath", filePath); //要打开的文件路径
            // The reader puts its extracted files under the app cache directory, in "tmp".
            bundle.putString("tempPath", getCacheDir().getPath()+ "/tmp"); //用于放置解析图片等文件
            mTbsReaderView.openFile(bundle);

            // The reader view is added before the icon, so the icon is drawn on top of it.
            rootRl.addView(mTbsReaderView, new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));
            // A 30dp square anchored to the top right, 10dp in from the top and right edges.
            RelativeLayout.LayoutParams tmpLayoutParams = new RelativeLayout.LayoutParams(dip2px(30), dip2px(30));
            tmpLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
            tmpLayoutParams.setMargins(0, dip2px(10), dip2px(10), 0);
            ImageView imageView = new ImageView(this);
            imageView.setBackgroundResource(R.drawable.share);
            imageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    SelfShareManager.shareFile(OfficeReaderActivity.this, filePath);
                }
            });
            rootRl.addView(imageView, tmpLayoutParams);
        } else {
            Log.e(TAG, fileType + " is not support");
            // One-shot receiver: it dismisses the dialog, unregisters and clears itself before
            // retrying, so each retry starts with no receiver registered.
            broadcastReceiver = new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    progressDialog.dismiss();
                    // displayFile registers a new receiver if the reader still can't open the file.
                    unregisterReceiver(this);
                    broadcastReceiver = null;
                    displayFile();
                }

            };
            IntentFilter intentFilter = new IntentFilter();
            intentFilter.addAction("com.belrelix.app.pro.X5ViewInitFinished");
            registerReceiver(broadcastReceiver, intentFilter);
            Intent intent = new Intent(this, AdvanceLoadX5Service.class);
            startService(intent);
            progressDialog = ProgressDialog.show(this, "提示", "正在初始化，请稍等...");
            progressDialog.show();
        }
    }

    /**
     * Returns the substring after the last '.', or "" for a null or empty path or one with no dot;
     * a path ending in '.' also gives "".
     */
    private String getFileType(String paramString) {
        String str = "";

        if (TextUtils.isEmpty(paramString)) {
            return str;
        }
        int i = paramString.lastIndexOf('.');
        if (i > -1) {
            str = paramString.substring(i + 1);
        }
        return str;
    }

    /**
     * Reader callbacks are ignored.
     */
    @Override
    public void onCallBackAction(Integer integer, Object o, Object o1) {

    }

    /**
     * Rounds to the nearest pixel: at density 2.0, 30dp gives 30*2.0+0.5=60.5, truncated to 60; at
     * density 1.5, 10dp gives 15.5, truncated to 15.
     */
    public int dip2px(float dpValue) {
        final float scale = getResources().getDisplayMetrics().density;
        return (int) (dpValue * scale + 0.5f);
    }

   @Override
   protected void onDestroy() {
    super.onDestroy();
    if(broadcastReceiver!=null)
        unregisterReceiver(broadcastReceiver);
    if(progressDialog!=null)
        progressDialog.dismiss();
    if(mTbsReaderView!=null){
        mTbsReaderView.onStop();
    }
   }

}
