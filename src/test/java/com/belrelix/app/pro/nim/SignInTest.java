/*
 * Tests sign-in: automatic sign-in from a saved account at start, a manual login that saves the
 * account, a logout that clears it, an empty token that fails, and being kicked when the same
 * account signs in elsewhere. Results are read from Preferences and from the recorded
 * setNimIsAutoLogin, setLoginSyncDataStatus and kick callbacks.
 */
package com.belrelix.app.pro.nim;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.belrelix.app.pro.nim.config.Preferences;
import com.netease.nimlib.sdk.msg.MessageBuilder;
import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum;

import org.junit.Test;

import java.util.Arrays;

/** Sign-in. */
public class SignInTest extends ImTest {

    @Test
    public void savedAccountSignsInAtStart() throws Exception {
        // A saved account and token make the restarted app sign in by itself, so setNimIsAutoLogin
        // reports true.
        Preferences.saveUserAccount("alice");
        Preferences.saveUserToken("token");
        restart();
        NIMServiceListenerManager.instance().initListener(app);
        idle();

        assertEquals(Arrays.asList(true), Qt.values("setNimIsAutoLogin"));
        // LOGINING, LOGINED, then the sync
        assertEquals(Arrays.asList(3, 8, 8), Qt.values("setLoginSyncDataStatus"));
        assertEquals("alice", NIMManager.instance().getAccount());
    }

    @Test
    public void loginSavesTheAccountAndLogoutLeavesTheServer() {
        signIn();
        assertEquals("alice", Preferences.getUserAccount());
        assertEquals("token", Preferences.getUserToken());
        // A manual login reports autoLogin false and only status 8, with no 3 before it.
        assertEquals(Arrays.asList(false), Qt.values("setNimIsAutoLogin"));
        assertEquals(Arrays.asList(8), Qt.values("setLoginSyncDataStatus"));

        NIMManager.instance().logout();
        device("bob").sendMessage(MessageBuilder.createTextMessage("alice", SessionTypeEnum.P2P, "hi"), false);
        idle();
        // Logout clears the saved account and token to "", and bob's later message never reaches
        // Qt.
        assertEquals("", Preferences.getUserAccount());
        assertEquals("", Preferences.getUserToken());
        assertTrue(Qt.args("appendKMessageList").isEmpty());
    }

    @Test
    public void emptyTokenFailsTheSignIn() {
        NIMServiceListenerManager.instance().initListener(app);
        NIMManager.instance().login("alice", "");
        idle();
        // With an empty token nothing is saved (the account stays null rather than "") and no
        // login status is reported.
        assertNull(Preferences.getUserAccount());
        assertTrue(Qt.args("setLoginSyncDataStatus").isEmpty());
    }

    @Test
    public void signInElsewhereKicksThisDevice() {
        signIn();
        device("alice");
        idle();
        // Signing in as alice on another device kicks this one, which reports type 1.
        assertEquals(Arrays.asList(1), Qt.values("kick"));
    }
}
