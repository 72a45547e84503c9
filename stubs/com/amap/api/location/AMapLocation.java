// Stand-in for the AMap location SDK's old (1.x) fix: an Android Location with an address and an
// error code (0 for a usable fix).
package com.amap.api.location;

import android.location.Location;

import com.amap.api.location.core.AMapLocException;

public class AMapLocation extends Location
{
    private final String address;
    private final AMapLocException exception;

    public AMapLocation(Location fix, String address, int errorCode)
    {
        super(fix);
        this.address = address;
        this.exception = new AMapLocException(errorCode);
    }

    public String getAddress()
    {
        return address;
    }

    public AMapLocException getAMapException()
    {
        return exception;
    }
}
