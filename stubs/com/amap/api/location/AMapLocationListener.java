// Stand-in for the AMap location SDK's old (1.x) listener: served versions lack this API.
package com.amap.api.location;

import android.location.LocationListener;

public interface AMapLocationListener extends LocationListener
{
    void onLocationChanged(AMapLocation location);
}
