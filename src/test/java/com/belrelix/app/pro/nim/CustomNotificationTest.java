/*
 * Tests custom notifications whose content is a JSON array of push records. A type 1 record
 * becomes a system notification only while the app is in the background. Records of type 101 and
 * 102 each go to setCustomMessage as a one-element array, but only once isUILoaded is set. Records
 * that arrive before that are dropped rather than kept, as the second test's count of two values
 * shows.
 */
package com.belrelix.app.pro.nim;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.NotificationManager;
import android.content.Context;

import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum;
import com.netease.nimlib.sdk.msg.model.CustomNotification;

import org.junit.Test;

import java.util.Arrays;

/** Custom notifications carrying push records. */
public class CustomNotificationTest extends ImTest {
    private static final String REFRESH = "{\"type\":\"101\",\"actionType\":\"0\",\"notifyTitle\":\"\",\"notifyContent\":\"刷新\"}";
    private static final String RELOAD = "{\"type\":\"102\",\"actionType\":\"0\",\"notifyTitle\":\"\",\"notifyContent\":\"重载\"}";
    /**
     * One record to notify, then the two records meant for setCustomMessage.
     */
    private static final String RECORDS = "[{\"type\":\"1\",\"actionType\":\"0\",\"notifyTitle\":\"例会\",\"notifyContent\":\"九点\"},"
            + REFRESH + "," + RELOAD + "]";

    /**
     * The "server" device sends the records to alice. idle and idleFor(1) let delayed work run,
     * and the result is the number of notifications posted so far.
     */
    private int pushRecords() {
        CustomNotification notification = new CustomNotification();
        notification.setSessionId("alice");
        notification.setSessionType(SessionTypeEnum.P2P);
        notification.setContent(RECORDS);
        device("server").sendCustomNotification(notification);
        idle();
        idleFor(1);
        return shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).size();
    }

    @Test
    public void inBackgroundRecordsAreNotifiedAndQtGetsEachOtherOnItsOwn() {
        signIn();
        // isForeground stays false here, so the type 1 record yields one notification.
        app.isUILoaded = true;
        assertEquals(1, pushRecords());
        assertEquals(Arrays.asList("[" + REFRESH + "]", "[" + RELOAD + "]"), Qt.values("setCustomMessage"));
    }

    @Test
    public void inForegroundRecordsAreDroppedAndQtGetsEachOtherOnceItsUiIsLoaded() {
        signIn();
        app.isForeground = true;
        assertEquals(0, pushRecords());
        assertTrue(Qt.args("setCustomMessage").isEmpty());
        app.isUILoaded = true;
        // Only this second push reaches setCustomMessage; the first push, made before the UI was
        // loaded, adds nothing.
        assertEquals(0, pushRecords());
        assertEquals(Arrays.asList("[" + REFRESH + "]", "[" + RELOAD + "]"), Qt.values("setCustomMessage"));
    }
}
