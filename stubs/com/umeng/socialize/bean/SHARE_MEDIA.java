// Stand-in for Umeng share's platforms (Umeng is not served): each has the name its board shows
// and, for WeChat, the package that takes the share.
package com.umeng.socialize.bean;

public enum SHARE_MEDIA
{
    WEIXIN("微信", "com.tencent.mm"),
    WEIXIN_CIRCLE("微信朋友圈", "com.tencent.mm"),
    WEIXIN_FAVORITE("微信收藏", "com.tencent.mm"),
    SMS("短信", null),
    EMAIL("邮件", null);

    public final String showWord;
    public final String packageName;

    SHARE_MEDIA(String showWord, String packageName)
    {
        this.showWord = showWord;
        this.packageName = packageName;
    }
}
