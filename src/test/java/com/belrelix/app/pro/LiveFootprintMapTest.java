package com.belrelix.app.pro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;

import com.amap.api.maps2d.AMap;
import com.amap.api.maps2d.MapView;
import com.amap.api.maps2d.MapsInitializer;
import com.amap.api.maps2d.model.Marker;
import com.bjcontinent.app.R;
import com.sun.net.httpserver.HttpServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.io.ByteArrayOutputStream;
import java.net.InetSocketAddress;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class LiveFootprintMapTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void twoUsersGetFramedAvatarsThatMoveGreyAndLeaveAndTheButtonsAnswer() throws Exception {
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        Bitmap avatar = Bitmap.createBitmap(40, 40, Bitmap.Config.ARGB_8888);
        avatar.eraseColor(Color.BLUE);
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        avatar.compress(Bitmap.CompressFormat.PNG, 100, png);
        server.createContext("/", exchange -> {
            exchange.sendResponseHeaders(200, png.size());
            exchange.getResponseBody().write(png.toByteArray());
            exchange.close();
        });
        server.start();
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        MapsInitializer.setNetworkEnable(false);
        String url = "http://127.0.0.1:" + server.getAddress().getPort() + "/avatar.png";
        Intent intent = new Intent(app, LiveFootprintMap.class)
                .putExtra("userIds", "u1,u2").putExtra("nicknames", "Ann,Bob")
                .putExtra("profilePhotoUrls", url + "," + url)
                .putExtra("longitudes", "116.40,121.47").putExtra("latitudes", "39.90,31.23")
                .putExtra("addresss", "a,b").putExtra("speeds", "0,0").putExtra("onlines", "1,0").putExtra("times", "9:00,8:00");
        Activity map = Robolectric.buildActivity(LiveFootprintMap.class, intent).setup().get();
        View decor = map.getWindow().getDecorView();
        decor.draw(new Canvas(Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888)));
        ShadowLooper.idleMainLooper();
        ShadowLooper.idleMainLooper(8, TimeUnit.SECONDS);
        server.stop(0);

        AMap aMap = ((MapView) map.findViewById(R.id.map)).getMap();
        Map<String, Marker> markers = markers(aMap);
        assertEquals("Ann", markers.get("u1").getTitle());
        assertEquals("Bob  (8:00)", markers.get("u2").getTitle());
        assertTrue(online(markers.get("u1")));
        assertTrue(!online(markers.get("u2")));

        footprint("u1", "116.41", "39.91", "0", "10");
        ShadowLooper.idleMainLooper(150, TimeUnit.SECONDS);
        assertEquals(39.91, markers.get("u1").getPosition().latitude, 1e-9);
        assertEquals(116.41, markers.get("u1").getPosition().longitude, 1e-9);
        assertTrue(!online(markers.get("u1")));

        footprint("u1", "0", "0", "0", "0");
        assertEquals(java.util.Set.of("u2"), markers(aMap).keySet());

        ViewGroup buttons = (ViewGroup) ((ViewGroup) map.findViewById(android.R.id.content)).getChildAt(0);
        ((ViewGroup) buttons.getChildAt(0)).getChildAt(1).performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(map).getResultCode());
        assertEquals("JUMP", shadowOf(map).getResultIntent().getStringExtra("KEY"));
        assertTrue(map.isFinishing());
    }

    private void footprint(String userId, String longitude, String latitude, String online, String speed) {
        app.sendBroadcast(new Intent("UPDATE_OTHER_FOOTPRINT").putExtra("USER_ID", userId).putExtra("NICKNAME", "Ann")
                .putExtra("PROFILE_PHOTO_URL", "").putExtra("longitude", longitude).putExtra("latitude", latitude)
                .putExtra("address", "").putExtra("speed", speed).putExtra("online", online).putExtra("time", ""));
        ShadowLooper.idleMainLooper();
    }

    private static Map<String, Marker> markers(AMap aMap) {
        Map<String, Marker> bySnippet = new HashMap<>();
        for (Marker marker : aMap.getMapScreenMarkers()) {
            bySnippet.put(marker.getSnippet(), marker);
        }
        return bySnippet;
    }

    /** The avatar's frame: green (maps) online, grey (maps2) offline. */
    private static boolean online(Marker marker) {
        int frame = marker.getIcons().get(0).getBitmap().getPixel(1, 1);
        return Color.green(frame) - Color.red(frame) > 64;
    }
}
