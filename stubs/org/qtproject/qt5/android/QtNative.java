// Stand-in for Qt for Android's Java bindings (QtNative): the Qt host is not rebuilt here.
// It only hands out the current Qt activity, as Qt's own class does.
package org.qtproject.qt5.android;

import android.app.Activity;

public class QtNative
{
    private static Activity activity;

    public static Activity activity()
    {
        return activity;
    }

    public static void setActivity(Activity qtActivity)
    {
        activity = qtActivity;
    }
}
