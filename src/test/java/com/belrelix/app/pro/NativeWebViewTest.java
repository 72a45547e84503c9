/*
 * Checks that NativeWebView opens the URL given in its launch intent, shows the page title and
 * load progress reported by its WebChromeClient, and on a share tap hands a PNG screenshot path to
 * shareToNewsfeed and then finishes. The QtSide shadow stands in for shareToNewsfeed and records
 * each path it receives.
 */
package com.belrelix.app.pro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.BitmapFactory;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.bjcontinent.app.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = NativeWebViewTest.QtSide.class)
public class NativeWebViewTest {
    /**
     * Replacing shareToNewsfeed keeps the share click inside the test, and the static list lets
     * the test read back the paths after the click.
     */
    @Implements(NativeWebView.class)
    public static class QtSide extends ShadowActivity {
        static final List<String> shared = new ArrayList<>();

        @Implementation
        protected void shareToNewsfeed(String filePath) {
            shared.add(filePath);
        }
    }

    @Test
    public void pageShowsTitleAndProgressAndShareHandsAScreenshotToQt() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), NativeWebView.class)
                .putExtra("WEBVIEW_URL", "http://127.0.0.1:1/news.html").putExtra("CAN_SHARE", "YES");
        NativeWebView page = Robolectric.buildActivity(NativeWebView.class, intent).setup().get();
        // The WebView is expected to be the first child of the layout with id ll, so reordering
        // that layout breaks this cast.
        WebView web = (WebView) ((LinearLayout) page.findViewById(R.id.ll)).getChildAt(0);
        assertEquals("http://127.0.0.1:1/news.html", shadowOf(web).getLastLoadedUrl());

        WebChromeClient chrome = shadowOf(web).getWebChromeClient();
        chrome.onReceivedTitle(web, "News");
        // At 30 the bar must be visible and show 30, while reaching 100 must hide it.
        chrome.onProgressChanged(web, 30);
        ProgressBar bar = page.findViewById(R.id.progressbar);
        assertEquals(30, bar.getProgress());
        assertEquals(View.VISIBLE, bar.getVisibility());
        chrome.onProgressChanged(web, 100);
        assertEquals(View.GONE, bar.getVisibility());
        assertEquals("News", ((TextView) page.findViewById(R.id.titleName)).getText().toString());

        View share = page.findViewById(R.id.shareBtn);
        // The share button is visible only because the intent carries CAN_SHARE set to YES.
        assertEquals(View.VISIBLE, share.getVisibility());
        share.performClick();
        assertEquals(1, QtSide.shared.size());
        // With inJustDecodeBounds only the file header is read, so the type and size are known
        // without decoding pixels. A width equal to the decor view's width shows that the whole
        // window was captured.
        BitmapFactory.Options png = new BitmapFactory.Options();
        png.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(QtSide.shared.get(0), png);
        assertEquals("image/png", png.outMimeType);
        assertEquals(page.getWindow().getDecorView().getWidth(), png.outWidth);
        // Sharing must also close the page.
        assertTrue(page.isFinishing());
    }
}
