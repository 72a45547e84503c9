package com.belrelix.app.pro.nim;

import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.msg.MsgService;
import com.netease.nimlib.sdk.msg.model.IMMessage;

import java.util.Collections;
import java.util.List;
import java.util.UUID;

public class NIMUtil {

    /**
     * The stored message with this uuid, or null when there is none.
     */
    public static IMMessage queryMessageByMessageId(String uuid) {
        List<IMMessage> messages = NIMClient.getService(MsgService.class).queryMessageListByUuidBlock(Collections.singletonList(uuid));
        return messages.isEmpty() ? null : messages.get(0);
    }

    /**
     * A random UUID as 32 hex digits, without dashes.
     */
    public static String get32UUID() {
        return UUID.randomUUID().toString().replace("-", "");
    }
}
