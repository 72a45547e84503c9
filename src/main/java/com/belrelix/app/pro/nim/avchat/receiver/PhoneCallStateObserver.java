package com.belrelix.app.pro.nim.avchat.receiver;

import android.content.Context;
import android.telephony.TelephonyManager;

import com.belrelix.app.pro.nim.NIMManager;

/**
 * The phone's call state, so that an IM call is refused while a phone call is on.
 */
public class PhoneCallStateObserver {

    /** In TelephonyManager's order: CALL_STATE_IDLE, CALL_STATE_RINGING, CALL_STATE_OFFHOOK. */
    public enum PhoneCallStateEnum {
        IDLE, INCOMING_CALL, IN_CALL
    }

    private static PhoneCallStateObserver instance;

    public static PhoneCallStateObserver getInstance() {
        if (instance == null) {
            instance = new PhoneCallStateObserver();
        }
        return instance;
    }

    public PhoneCallStateEnum getPhoneCallState() {
        TelephonyManager manager = (TelephonyManager) NIMManager.instance().getContext().getSystemService(Context.TELEPHONY_SERVICE);
        return PhoneCallStateEnum.values()[manager.getCallState()];
    }
}
