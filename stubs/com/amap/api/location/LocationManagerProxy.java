// Stand-in for the AMap location SDK's old (1.x) LocationManagerProxy: the AMap location service is
// not served in this API, so fixes come from Android's own LocationManager (network, and GPS when
// enabled); the address comes from Android's Geocoder when it has one.
package com.amap.api.location;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

public class LocationManagerProxy
{
    private final Context context;
    private final LocationManager locationManager;
    private final List<Forwarder> forwarders = new ArrayList<>();
    private boolean gpsEnable;

    private LocationManagerProxy(Context context)
    {
        this.context = context;
        locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
    }

    public static LocationManagerProxy getInstance(Context context)
    {
        return new LocationManagerProxy(context);
    }

    public void setGpsEnable(boolean enable)
    {
        gpsEnable = enable;
    }

    /** provider "lbs" is AMap's mixed location: the network provider, plus GPS when enabled. */
    public void requestLocationData(String provider, long minTime, float minDistance, AMapLocationListener listener)
    {
        Forwarder forwarder = new Forwarder(listener);
        forwarders.add(forwarder);
        List<String> providers = new ArrayList<>();
        providers.add(LocationManager.NETWORK_PROVIDER);
        if (gpsEnable) {
            providers.add(LocationManager.GPS_PROVIDER);
        }
        for (String name : providers) {
            if (locationManager.getAllProviders().contains(name)) {
                locationManager.requestLocationUpdates(name, minTime, minDistance, forwarder, Looper.getMainLooper());
            }
        }
    }

    public void removeUpdates(AMapLocationListener listener)
    {
        for (Forwarder forwarder : new ArrayList<>(forwarders)) {
            if (forwarder.listener == listener) {
                locationManager.removeUpdates(forwarder);
                forwarders.remove(forwarder);
            }
        }
    }

    public void destroy()
    {
        for (Forwarder forwarder : forwarders) {
            locationManager.removeUpdates(forwarder);
        }
        forwarders.clear();
    }

    private String addressOf(Location fix)
    {
        try {
            List<Address> found = new Geocoder(context).getFromLocation(fix.getLatitude(), fix.getLongitude(), 1);
            if (found != null && !found.isEmpty() && found.get(0).getMaxAddressLineIndex() >= 0) {
                return found.get(0).getAddressLine(0);
            }
        } catch (Exception e) {
            // no geocoder service: the fix goes on without an address
        }
        return "";
    }

    private class Forwarder implements LocationListener
    {
        final AMapLocationListener listener;

        Forwarder(AMapLocationListener listener)
        {
            this.listener = listener;
        }

        @Override
        public void onLocationChanged(Location fix)
        {
            listener.onLocationChanged(new AMapLocation(fix, addressOf(fix), 0));
        }
    }
}
