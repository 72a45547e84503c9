// Stand-in for MPermissions (com.zhy.m.permission), which no registry serves: a small working
// replacement. It asks Android for the permissions not yet granted (or reports at once when all
// are) and routes each result to the activity's `<Class>$$PermissionProxy`, found by name.
package com.zhy.m.permission;

import android.app.Activity;
import android.content.pm.PackageManager;

public class MPermissions
{
    public static void requestPermissions(Activity activity, int requestCode, String... permissions)
    {
        for (String permission : permissions) {
            if (activity.checkSelfPermission(permission) != PackageManager.PERMISSION_GRANTED) {
                activity.requestPermissions(permissions, requestCode);
                return;
            }
        }
        findProxy(activity).grant(activity, requestCode);
    }

    public static void onRequestPermissionsResult(Activity activity, int requestCode, String[] permissions, int[] grantResults)
    {
        boolean granted = grantResults.length > 0;
        for (int result : grantResults) {
            granted &= result == PackageManager.PERMISSION_GRANTED;
        }
        PermissionProxy<Activity> proxy = findProxy(activity);
        if (granted) {
            proxy.grant(activity, requestCode);
        } else {
            proxy.denied(activity, requestCode);
        }
    }

    @SuppressWarnings("unchecked")
    private static PermissionProxy<Activity> findProxy(Activity activity)
    {
        try {
            Class<?> proxyClass = Class.forName(activity.getClass().getName() + "$$PermissionProxy");
            return (PermissionProxy<Activity>) proxyClass.getDeclaredConstructor().newInstance();
        } catch (ReflectiveOperationException e) {
            throw new RuntimeException("no permission proxy for " + activity.getClass().getName(), e);
        }
    }
}
