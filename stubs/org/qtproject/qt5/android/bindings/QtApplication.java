// Stand-in for Qt for Android's QtApplication: the Qt host is not rebuilt here; a plain Application.
package org.qtproject.qt5.android.bindings;

import android.app.Application;

public class QtApplication extends Application
{
}
