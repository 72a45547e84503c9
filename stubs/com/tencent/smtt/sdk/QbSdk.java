// Stand-in for Tencent TBS's QbSdk: the real one downloads its X5 core from its maker at run time.
// Here the core is the plain renderer of TbsReaderView; initialising it only marks it ready.
package com.tencent.smtt.sdk;

import android.content.Context;

public class QbSdk
{
    static boolean coreReady;

    public interface PreInitCallback
    {
        void onViewInitFinished(boolean x5Core);
    }

    public static void initX5Environment(Context context, PreInitCallback callback)
    {
        coreReady = true;
        callback.onViewInitFinished(true);
    }
}
