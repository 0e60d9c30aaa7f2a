// Stand-in for Baidu Location (com.baidu.location), not served: hands on to Android's LocationManager (and Geocoder for the address).
package com.baidu.location

import android.content.Context
import android.location.Geocoder
import android.location.Location
import android.location.LocationListener
import android.location.LocationManager
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import java.io.IOException

class LocationClient(context: Context) {

    private val appContext: Context = context.applicationContext
    private val locationManager =
        appContext.getSystemService(Context.LOCATION_SERVICE) as LocationManager
    private val listeners = ArrayList<BDAbstractLocationListener>()
    private val handler = Handler(Looper.getMainLooper())

    var locOption: LocationClientOption = LocationClientOption()

    private val updateListener = object : LocationListener {
        override fun onLocationChanged(location: Location) {
            locationManager.removeUpdates(this)
            report(location)
        }

        override fun onStatusChanged(provider: String?, status: Int, extras: Bundle?) {}

        override fun onProviderEnabled(provider: String) {}

        override fun onProviderDisabled(provider: String) {}
    }

    fun registerLocationListener(listener: BDAbstractLocationListener?) {
        if (listener != null && listener !in listeners) listeners.add(listener)
    }

    fun unRegisterLocationListener(listener: BDAbstractLocationListener?) {
        listeners.remove(listener)
    }

    /**
     * One fix: the newest last known location of the enabled providers if there is one, otherwise
     * the next update of the best enabled provider. With no provider or no location permission the
     * listeners get a BDLocation without a fix, as the real client reports a failed fix.
     */
    fun start() {
        try {
            val providers = locationManager.getProviders(true)
            val last = providers.mapNotNull { locationManager.getLastKnownLocation(it) }
                .maxByOrNull { it.time }
            when {
                // A cached last-known fix is reported if one exists, however old it is.
                last != null -> handler.post { report(last) }
                providers.isNotEmpty() -> {
                    val provider = when {
                        LocationManager.GPS_PROVIDER in providers -> LocationManager.GPS_PROVIDER
                        LocationManager.NETWORK_PROVIDER in providers -> LocationManager.NETWORK_PROVIDER
                        else -> providers[0]
                    }
                    locationManager.requestLocationUpdates(
                        provider, 0L, 0f, updateListener, Looper.getMainLooper()
                    )
                }
                else -> handler.post { deliver(BDLocation()) }
            }
        } catch (e: SecurityException) {
            handler.post { deliver(BDLocation()) }
        }
    }

    fun stop() {
        locationManager.removeUpdates(updateListener)
    }

    private fun report(location: Location) {
        val bdLocation = BDLocation().apply {
            // The coordinates are Android's own, with no conversion, while Baidu's client reports
            // them in its own coordinate systems.
            latitude = location.latitude
            longitude = location.longitude
        }
        if (locOption.isNeedAddress && Geocoder.isPresent()) {
            try {
                @Suppress("DEPRECATION")
                val address = Geocoder(appContext)
                    .getFromLocation(location.latitude, location.longitude, 1)
                    ?.firstOrNull()
                if (address != null) {
                    bdLocation.addrStr =
                        if (address.maxAddressLineIndex >= 0) address.getAddressLine(0) else null
                    if (locOption.isNeedLocationDescribe) {
                        bdLocation.locationDescribe = address.featureName ?: ""
                    }
                }
            } catch (e: IOException) {
            }
        }
        deliver(bdLocation)
    }

    private fun deliver(location: BDLocation) {
        for (listener in ArrayList(listeners)) {
            listener.onReceiveLocation(location)
        }
    }
}
