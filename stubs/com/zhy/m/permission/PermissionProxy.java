// Stand-in for MPermissions (com.zhy.m.permission), which no registry serves: the proxy that a
// `<Activity>$$PermissionProxy` class implements to receive the results of one activity.
package com.zhy.m.permission;

public interface PermissionProxy<T>
{
    void grant(T source, int requestCode);

    void denied(T source, int requestCode);

    void rationale(T source, int requestCode);

    boolean needShowRationale(int requestCode);
}
