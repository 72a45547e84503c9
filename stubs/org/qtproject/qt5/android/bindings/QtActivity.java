// Stand-in for Qt for Android's QtActivity: the Qt host (its C++ runtime and QML screens) is not
// rebuilt here. It is a plain Activity that makes itself the activity QtNative hands out.
package org.qtproject.qt5.android.bindings;

import android.app.Activity;
import android.os.Bundle;

import org.qtproject.qt5.android.QtNative;

public class QtActivity extends Activity
{
    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        QtNative.setActivity(this);
    }
}
