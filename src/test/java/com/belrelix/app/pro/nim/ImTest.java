package com.belrelix.app.pro.nim;

import com.belrelix.app.pro.App;
import com.belrelix.app.pro.nim.avchat.AVChatProfile;
import com.belrelix.app.pro.nim.avchat.team.TeamAVChatHelper;
import com.netease.nimlib.sdk.auth.LoginInfo;
import com.netease.nimlib.server.NimConnection;
import com.netease.nimlib.server.NimServer;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

import java.lang.reflect.Field;
import java.util.concurrent.TimeUnit;

/**
 * The app as Android starts it, with a fresh IM server; Qt's callbacks are recorded in Qt. Other
 * accounts are devices of their own on the same server.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {Qt.Manager.class, Qt.Listener.class, Qt.Custom.class, Qt.Audio.class})
public abstract class ImTest {
    App app;

    @Before
    public void startWithFreshServer() throws Exception {
        idle(); // tasks left by Android's own start of the app run against the server dropped next
        clear(NimServer.class, "instance");
        restart();
    }

    /** A new process: the app's singletons start over and App.onCreate runs; the server stays. */
    void restart() throws Exception {
        clear(NIMManager.class, "__instance");
        clear(NIMServiceListenerManager.class, "__instance");
        clear(NIMAudioManager.class, "_instance");
        clear(AVChatProfile.class, "instance");
        clear(TeamAVChatHelper.class, "instance");
        Qt.calls.clear();
        app = (App) RuntimeEnvironment.getApplication();
        app.onCreate();
    }

    /** Qt's MainActivity.initIMListener, then sign-in as alice. */
    void signIn() {
        NIMServiceListenerManager.instance().initListener(app);
        NIMManager.instance().login("alice", "token");
        idle();
    }

    static NimConnection device(String account) {
        NimConnection device = new NimConnection(RuntimeEnvironment.getApplication(), null);
        device.login(new LoginInfo(account, "token"));
        return device;
    }

    static void idle() {
        ShadowLooper.idleMainLooper();
    }

    /** Lets time pass, running what falls due. */
    static void idleFor(int seconds) {
        ShadowLooper.idleMainLooper(seconds, TimeUnit.SECONDS);
    }

    private static void clear(Class<?> owner, String name) throws Exception {
        Field field = owner.getDeclaredField(name);
        field.setAccessible(true);
        field.set(null, null);
    }
}
