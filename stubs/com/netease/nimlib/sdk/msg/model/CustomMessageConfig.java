// Stand-in for the NetEase IM SDK's CustomMessageConfig: what the server does with a message.
package com.netease.nimlib.sdk.msg.model;

import java.io.Serializable;

public class CustomMessageConfig implements Serializable {
    public boolean enableUnreadCount = true;
    public boolean enableHistory = true;
    public boolean enableRoaming = true;
    public boolean enablePush = true;
}
