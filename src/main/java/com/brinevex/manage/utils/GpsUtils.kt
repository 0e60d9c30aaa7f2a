/*
 * Gets one location reading for the parent phone and passes it to a PostLocationListener: the
 * provider's cached last location if there is one, otherwise the first update. With a cached
 * location the listener is called synchronously, so it must be set before initGPS.
 */
package com.brinevex.manage.utils

import android.Manifest
import android.annotation.SuppressLint
import android.app.Activity
import android.content.Context
import android.content.pm.PackageManager
import android.location.Location
import android.location.LocationListener
import android.location.LocationManager
import android.os.Looper
import androidx.core.content.ContextCompat
import com.brinevex.manage.listenner.PostLocationListener

/**
 * 用系统 LocationManager 获取家长手机的位置，交给 PostLocationListener 上传
 * 没有定位权限或没有可用的定位方式时不做任何事；有最近一次位置时直接使用，否则请求一次定位。
 */
class GpsUtils(private val activity: Activity) {

    private var listener: PostLocationListener? = null

    fun setPostLocationListener(listener: PostLocationListener) {
        this.listener = listener
    }

    @SuppressLint("MissingPermission")
    fun initGPS() {
        val fine = ContextCompat.checkSelfPermission(activity, Manifest.permission.ACCESS_FINE_LOCATION)
        val coarse = ContextCompat.checkSelfPermission(activity, Manifest.permission.ACCESS_COARSE_LOCATION)
        // Either permission is enough; the method returns only when both fine and coarse are
        // denied.
        if (fine != PackageManager.PERMISSION_GRANTED && coarse != PackageManager.PERMISSION_GRANTED) {
            return
        }
        val locationManager = activity.getSystemService(Context.LOCATION_SERVICE) as LocationManager
        // GPS is preferred over network; with neither enabled the method returns without reporting
        // anything.
        val provider = when {
            locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER) -> LocationManager.GPS_PROVIDER
            locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER) -> LocationManager.NETWORK_PROVIDER
            else -> return
        }
        val last = locationManager.getLastKnownLocation(provider)
        if (last != null) {
            listener?.postParent(last)
            return
        }
        // A zero interval and zero distance ask for the next reading as soon as possible. Removing
        // the listener inside its own callback makes this a one-shot request, delivered on the
        // main thread.
        locationManager.requestLocationUpdates(provider, 0L, 0f, object : LocationListener {
            override fun onLocationChanged(location: Location) {
                locationManager.removeUpdates(this)
                listener?.postParent(location)
            }
        }, Looper.getMainLooper())
    }
}
