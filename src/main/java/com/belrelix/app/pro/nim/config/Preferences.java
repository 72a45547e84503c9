/*
 * Stores the account and token in the private "nim" shared preferences; a value never saved reads
 * back as null. The public static context must be set before any call, or each call throws
 * NullPointerException.
 */
package com.belrelix.app.pro.nim.config;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The signed-in IM account and token, kept so that the next start signs in again.
 */
public class Preferences {
    private static final String KEY_USER_ACCOUNT = "account";
    private static final String KEY_USER_TOKEN = "token";

    public static Context context;

    public static void saveUserAccount(String account) {
        // apply writes in the background, yet a read made right after still sees the new value
        // from memory.
        getSharedPreferences().edit().putString(KEY_USER_ACCOUNT, account).apply();
    }

    public static String getUserAccount() {
        return getSharedPreferences().getString(KEY_USER_ACCOUNT, null);
    }

    public static void saveUserToken(String token) {
        getSharedPreferences().edit().putString(KEY_USER_TOKEN, token).apply();
    }

    public static String getUserToken() {
        return getSharedPreferences().getString(KEY_USER_TOKEN, null);
    }

    private static SharedPreferences getSharedPreferences() {
        return context.getSharedPreferences("nim", Context.MODE_PRIVATE);
    }
}
