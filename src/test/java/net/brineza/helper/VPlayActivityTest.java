/*
 * Checks that VPlayActivity passes its lifecycle, back key and configuration changes to every
 * IPluginActivity listener held by the VPlayHelper singleton. It also checks that
 * VPlayApplication, at start-up, loads ParseItem by name and hands itself to the application
 * listener that class registers. Listeners must be added before the activity is built, since
 * create is among the expected events.
 */
package net.brineza.helper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.KeyEvent;

import net.brineza.plugins.IPluginActivity;
import net.brineza.plugins.parse.ParseItem;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class VPlayActivityTest {
    /** A plugin that records what reaches it. */
    static class Plugin implements IPluginActivity {
        final List<String> events = new ArrayList<>();
        /**
         * This is what onPluginBackPressed returns, telling the activity whether this plugin
         * consumed the back press.
         */
        final boolean consumesBack;

        Plugin(boolean consumesBack) { this.consumesBack = consumesBack; }

        public void onPluginCreate(Bundle savedInstanceState) { events.add("create"); }
        public void onPluginStart() { events.add("start"); }
        public void onPluginResume() { events.add("resume"); }
        public void onPluginPause() { events.add("pause"); }
        public void onPluginStop() { events.add("stop"); }
        public void onPluginDestroy() { events.add("destroy"); }
        public void onPluginActivityResult(int requestCode, int resultCode, Intent data) { events.add("result " + requestCode); }
        public void onSaveInstanceState(Bundle outState) { events.add("save"); }
        public boolean onPluginBackPressed() { events.add("back"); return consumesBack; }
        public void onPluginConfigurationChanged(Configuration newConfig) { events.add("config " + newConfig.orientation); }
    }

    @Test
    public void activityForwardsItsLifecycleToEveryPlugin() {
        // Only the first plugin consumes back, yet the expected lists show that both receive it,
        // so forwarding does not stop at a consumer.
        Plugin consumer = new Plugin(true), other = new Plugin(false);
        VPlayHelper.getInstance().addPluginActivityListener(consumer);
        VPlayHelper.getInstance().addPluginActivityListener(other);
        ActivityController<VPlayActivity> controller = Robolectric.buildActivity(VPlayActivity.class).setup();
        VPlayActivity activity = controller.get();
        assertTrue(activity.isVisible());
        KeyEvent back = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
        // The activity reports back as handled, and the event is left untracked, whereas the
        // framework's default back handling would start tracking it.
        assertTrue(activity.onKeyDown(KeyEvent.KEYCODE_BACK, back));
        assertFalse(back.isTracking());
        Configuration landscape = new Configuration(activity.getResources().getConfiguration());
        landscape.orientation = Configuration.ORIENTATION_LANDSCAPE;
        // This reaches the plugins as "config 2", since 2 is ORIENTATION_LANDSCAPE.
        activity.onConfigurationChanged(landscape);
        // The chain runs pause, then saving state, then stop and destroy, which is the order the
        // expected list requires.
        controller.pause().saveInstanceState(new Bundle()).stop().destroy();
        assertFalse(activity.isVisible());

        List<String> expected = List.of("create", "start", "resume", "back", "config 2", "pause", "save", "stop", "destroy");
        assertEquals(expected, consumer.events);
        assertEquals(expected, other.events);
        // A second activity adds nothing to the first plugin's events, so plugins are no longer
        // reached after the destroy.
        Robolectric.buildActivity(VPlayActivity.class).setup();
        assertEquals(expected, consumer.events);
    }

    @Test
    public void applicationLoadsPluginsByNameAndTellsTheirListeners() {
        // ParseItem's static block registered a listener that stores the application, so finding
        // the same object here shows the application loaded that class and called its listeners.
        assertSame(RuntimeEnvironment.getApplication(), ParseItem.created);
        assertSame(RuntimeEnvironment.getApplication(), VPlayApplication.getContext());
    }
}
