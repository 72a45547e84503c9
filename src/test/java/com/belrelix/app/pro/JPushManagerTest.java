/*
 * Robolectric tests of grouped notifications: the app takes batches of notification data, and
 * after a quiet period on the main looper JPushManager posts one notification per type, with a
 * bracketed count once a type repeats. The tests move the paused main looper's clock by hand and
 * read every posted notification back as a title-to-text map, then check tapping, removing,
 * clearing and how the quiet period restarts.
 */
package com.belrelix.app.pro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.time.Duration;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class JPushManagerTest {
    /**
     * Robolectric's application, cast to App because the tests feed notification data through it.
     */
    private final App app = (App) RuntimeEnvironment.getApplication();
    private final NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);

    /**
     * Builds one item; type picks the notification group and, with action, the word in the title,
     * while content supplies the text.
     */
    private static NotifiData data(String type, String title, String action, String content) {
        NotifiData data = new NotifiData();
        data.type = type;
        data.notifytitle = title;
        data.actiontype = action;
        data.notifycontent = content;
        return data;
    }

    /**
     * Advances the paused main looper by the given time, running whatever falls due in it, such as
     * the delayed posting.
     */
    private static void idle(int millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /** Title -> text of every notification shown. */
    private Map<String, String> shown() {
        Map<String, String> shown = new HashMap<>();
        // Keyed by title, so two notifications sharing a title would show as a single entry.
        for (Notification notification : shadowOf(manager).getAllNotifications()) {
            shown.put(notification.extras.getString(Notification.EXTRA_TITLE), notification.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        }
        return shown;
    }

    @Test
    public void groupedNotificationsOnePerTypeWithCountTapRemoveAndClear() throws Exception {
        app.addNotifiDataList(List.of(data("0", "Ann", "0", "at nine"), data("1", "Bob", "1", "first"),
                data("1", "Bob", "2", "second"), data("5", "Cy", null, "look")));
        // Nothing is posted at once; posting waits on the main looper.
        assertTrue(shown().isEmpty());
        idle(500);
        // The two type-1 items merge into one notification whose text is the count in brackets and
        // then the latest content, and whose title uses the latest item's name and action.
        assertEquals(Map.of("Ann  发起会议", "at nine", "Bob  取消工作", "[2]  second", "Cy  @我", "look"), shown());

        // Firing the merged notification's content intent sends a broadcast carrying its type.
        shadowOf(manager).getAllNotifications().stream().filter(n -> "Bob  取消工作".equals(n.extras.getString(Notification.EXTRA_TITLE)))
                .findFirst().get().contentIntent.send();
        ShadowLooper.idleMainLooper();
        List<Intent> sent = shadowOf(app).getBroadcastIntents();
        Intent tap = sent.get(sent.size() - 1);
        assertEquals("com.bjcontinent.app.NotifiReceiver", tap.getAction());
        assertEquals("1", tap.getStringExtra("notifiType"));

        // After type 1 is removed, a new type-1 item starts a fresh group with no count prefix.
        JPushManager.instance().remove("1");
        app.addNotifiDataList(List.of(data("1", "Dee", "1", "third")));
        idle(500);
        assertEquals(Map.of("Ann  发起会议", "at nine", "Dee  修改工作", "third", "Cy  @我", "look"), shown());

        // clear takes every notification down at once, with no looper idling needed.
        JPushManager.instance().clear();
        assertTrue(shown().isEmpty());
    }

    @Test
    public void titlesTakeTheActionWordAndTheContentsFirstLine() {
        // Where content holds CRLF, the part before it joins the title and the rest becomes the
        // text; type 13 uses that first part alone as its title, without the sender's name.
        app.addNotifiDataList(List.of(data("7", "Dan", "3", "quick\r\nbody7"), data("8", "Eve", "4", "apply"),
                data("9", "Fay", "5", "report"), data("10", "Gus", "6", "project\r\nbody10"),
                data("2", "Ian", "8", "train"), data("11", "Hal", null, "patrol\r\nbody11"), data("13", "Jo", "7", "start\r\nbody13")));
        idle(500);
        assertEquals(Map.of("Dan  向您提交了quick", "body7", "Eve  通过了您的申请", "apply", "Fay  驳回了您的汇报", "report",
                "Gus  查看了您的project", "body10", "Ian  批复了您的培训", "train", "Hal  patrol", "body11", "start", "body13"), shown());
    }

    @Test
    public void batchesWithinTheQuietPeriodPostOnceAndTheCountGrowsAcrossBatches() {
        app.addNotifiDataList(List.of(data("4", "Kim", "0", "one")));
        // 300 ms after the first batch, the second one arrives inside the quiet period.
        idle(300);
        app.addNotifiDataList(List.of(data("4", "Kim", "0", "two")));
        idle(300);
        // At 600 ms nothing is shown: the wait restarted with the second batch at 300 ms, so it
        // now ends at 800 ms.
        assertTrue(shown().isEmpty());
        idle(200);
        // At 800 ms both batches post as one notification with count 2 and the latest text.
        assertEquals(Map.of("Kim  发起投票", "[2]  two"), shown());
        app.addNotifiDataList(List.of(data("4", "Kim", "0", "three")));
        idle(500);
        // The count keeps growing across posts while the group stays, reaching 3.
        assertEquals(Map.of("Kim  发起投票", "[3]  three"), shown());
    }
}
