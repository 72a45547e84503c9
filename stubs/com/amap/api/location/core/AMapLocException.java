// Stand-in for the AMap location SDK's old (1.x) error of a fix: 0 means a usable fix.
package com.amap.api.location.core;

public class AMapLocException
{
    private final int errorCode;

    public AMapLocException(int errorCode)
    {
        this.errorCode = errorCode;
    }

    public int getErrorCode()
    {
        return errorCode;
    }
}
