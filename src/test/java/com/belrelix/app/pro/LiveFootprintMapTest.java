/*
 * Robolectric tests of the live footprint map screen. It opens with comma-separated user lists in
 * its intent, fetches avatars over HTTP from a local server and draws them as framed markers, then
 * follows broadcasts that move, re-color or drop markers and follows the network state for the
 * user's own marker. Each test opens the screen, draws its window so the map loads, runs the main
 * looper, and reads the markers back keyed by snippet, which carries the user id. Native graphics
 * mode lets bitmaps be drawn, compressed and read pixel by pixel.
 */
package com.belrelix.app.pro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.View;
import android.view.ViewGroup;

import com.amap.api.maps2d.MapView;
import com.amap.api.maps2d.MapsInitializer;
import com.amap.api.maps2d.model.Marker;
import com.bjcontinent.app.R;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.io.ByteArrayOutputStream;
import java.net.InetSocketAddress;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class LiveFootprintMapTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private HttpServer avatars;
    private ActivityController<LiveFootprintMap> controller;
    private Activity map;

    /** Serves a blue avatar on 127.0.0.1. */
    @Before
    public void serveAvatars() throws Exception {
        // Port 0 lets the system pick a free port; open reads the port back to build the avatar
        // URL.
        avatars = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        // A 40 by 40 solid blue PNG, encoded once and served for every path.
        Bitmap avatar = Bitmap.createBitmap(40, 40, Bitmap.Config.ARGB_8888);
        avatar.eraseColor(Color.BLUE);
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        avatar.compress(Bitmap.CompressFormat.PNG, 100, png);
        // Every request gets the same bytes, and the declared length equals the body size so the
        // client reads it whole.
        avatars.createContext("/", exchange -> {
            exchange.sendResponseHeaders(200, png.size());
            exchange.getResponseBody().write(png.toByteArray());
            exchange.close();
        });
        avatars.start();
        // Runs AsyncTask work inline on the calling thread, so avatar downloads finish within the
        // looper idling below.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        // Keeps the map library off the network.
        MapsInitializer.setNetworkEnable(false);
    }

    @After
    public void stop() {
        // A delay of 0 stops the server at once, freeing it before the next test starts its own.
        avatars.stop(0);
    }

    /** Opens the map as Qt does, with comma lists; the map loads once drawn. */
    private Map<String, Marker> open(String userIds, String longitudes, String latitudes, String onlines) {
        // Both users share one avatar URL; the other extras are comma lists aligned by position,
        // so each list's first entry belongs to u1.
        String url = "http://127.0.0.1:" + avatars.getAddress().getPort() + "/avatar.png";
        Intent intent = new Intent(app, LiveFootprintMap.class)
                .putExtra("userIds", userIds).putExtra("nicknames", "Ann,Bob").putExtra("profilePhotoUrls", url + "," + url)
                .putExtra("longitudes", longitudes).putExtra("latitudes", latitudes).putExtra("addresss", "a,b")
                .putExtra("speeds", "0,0").putExtra("onlines", onlines).putExtra("times", "9:00,8:00");
        // setup takes the screen through create, start, resume and visible.
        controller = Robolectric.buildActivity(LiveFootprintMap.class, intent).setup();
        return load();
    }

    /** Draws the map so that it loads, then runs what falls due. */
    private Map<String, Marker> load() {
        map = controller.get();
        // The map loads only once its view has been drawn, so the whole window is drawn into a
        // throwaway bitmap of its size.
        View decor = map.getWindow().getDecorView();
        decor.draw(new Canvas(Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888)));
        // Runs what is already queued, then advances eight seconds so delayed steps fall due.
        ShadowLooper.idleMainLooper();
        ShadowLooper.idleMainLooper(8, TimeUnit.SECONDS);
        return markers();
    }

    private Map<String, Marker> markers() {
        Map<String, Marker> bySnippet = new HashMap<>();
        // getMapScreenMarkers lists the markers now on the map; a dropped user is simply absent
        // from the map this builds.
        for (Marker marker : ((MapView) map.findViewById(R.id.map)).getMap().getMapScreenMarkers()) {
            bySnippet.put(marker.getSnippet(), marker);
        }
        return bySnippet;
    }

    private void footprint(String action, String userId, String longitude, String latitude, String online, String speed) {
        // Sends one user's footprint under the given action, with the other fields fixed or empty.
        app.sendBroadcast(new Intent(action).putExtra("USER_ID", userId).putExtra("NICKNAME", "Ann")
                .putExtra("PROFILE_PHOTO_URL", "").putExtra("longitude", longitude).putExtra("latitude", latitude)
                .putExtra("address", "").putExtra("speed", speed).putExtra("online", online).putExtra("time", ""));
        // Advances 150 seconds so any work the broadcast schedules has run before the test checks.
        ShadowLooper.idleMainLooper(150, TimeUnit.SECONDS);
    }

    /** The avatar's frame: green (maps) online, grey (maps2) offline. */
    private static boolean online(Marker marker) {
        // Pixel (1, 1) lies in the avatar's frame; green leading red by more than 64 tells green
        // from grey, whose channels are about equal, e.g. 128,128,128 gives a lead of 0.
        int frame = marker.getIcons().get(0).getBitmap().getPixel(1, 1);
        return Color.green(frame) - Color.red(frame) > 64;
    }

    @Test
    public void twoUsersGetFramedAvatarsThatMoveGreyAndLeaveAndTheButtonsAnswer() {
        // u1 sits at 116.40, 39.90 and is online; u2 sits at 121.47, 31.23 and is offline.
        Map<String, Marker> markers = open("u1,u2", "116.40,121.47", "39.90,31.23", "1,0");
        assertEquals("Ann", markers.get("u1").getTitle());
        // An offline user's title is followed by two spaces and the last time in brackets; an
        // online title is the nickname alone.
        assertEquals("Bob  (8:00)", markers.get("u2").getTitle());
        assertTrue(online(markers.get("u1")));
        assertFalse(online(markers.get("u2")));

        // The broadcast moves u1 and its online flag of 0 turns the frame grey, while the same
        // Marker object is kept and updated.
        footprint("UPDATE_OTHER_FOOTPRINT", "u1", "116.41", "39.91", "0", "10");
        assertEquals(39.91, markers.get("u1").getPosition().latitude, 1e-9);
        assertEquals(116.41, markers.get("u1").getPosition().longitude, 1e-9);
        assertFalse(online(markers.get("u1")));

        // Coordinates of 0, 0 take the user's marker off the map.
        footprint("UPDATE_OTHER_FOOTPRINT", "u1", "0", "0", "0", "0");
        assertEquals(Set.of("u2"), markers().keySet());

        // The button row is the first child of the content view, and the second child of its first
        // child is the button clicked here.
        ViewGroup buttons = (ViewGroup) ((ViewGroup) map.findViewById(android.R.id.content)).getChildAt(0);
        ((ViewGroup) buttons.getChildAt(0)).getChildAt(1).performClick();
        // The click ends the screen with RESULT_OK and KEY set to JUMP.
        assertEquals(Activity.RESULT_OK, shadowOf(map).getResultCode());
        assertEquals("JUMP", shadowOf(map).getResultIntent().getStringExtra("KEY"));
        assertTrue(map.isFinishing());
    }

    @Test
    public void ownAvatarFollowsTheNetworkAndAFarJumpIsSkipped() {
        Marker own = open("u1,u2", "116.40,0", "39.90,0", "1,1").get("u1");
        // A first small move of about 0.001 degrees sets the own marker's base position.
        footprint("UPDATE_MY_FOOTPRINT", "u1", "116.401", "39.90", "1", "10");
        ConnectivityManager network = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // With no active network the own marker turns grey, though the last footprint said online.
        shadowOf(network).setActiveNetworkInfo(null);
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        ShadowLooper.idleMainLooper();
        assertFalse(online(own));
        // A connected Wi-Fi network turns it green again.
        shadowOf(network).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        ShadowLooper.idleMainLooper();
        assertTrue(online(own));

        // A jump of one degree from the last position is skipped, so the marker stays at 116.401.
        footprint("UPDATE_MY_FOOTPRINT", "u1", "117.401", "39.90", "1", "10");
        assertEquals(116.401, own.getPosition().longitude, 1e-9);
        // The next reading, close to the skipped one, is accepted, so a far jump is dropped only
        // once and not held back for good.
        footprint("UPDATE_MY_FOOTPRINT", "u1", "117.402", "39.90", "1", "10");
        assertEquals(117.402, own.getPosition().longitude, 1e-9);
    }

    @Test
    public void rotationRebuildsTheMapInItsProcess() {
        open("u1,u2", "116.40,121.47", "39.90,31.23", "1,0");
        // A landscape copy of the current configuration.
        Configuration landscape = new Configuration(app.getResources().getConfiguration());
        landscape.orientation = Configuration.ORIENTATION_LANDSCAPE;
        // load reads controller.get() again, so it draws whichever activity the change leaves, and
        // both users' markers must come back.
        controller.configurationChange(landscape).visible();
        assertEquals(Set.of("u1", "u2"), load().keySet());
    }
}
