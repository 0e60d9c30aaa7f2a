/*
 * Gets one location fix through the Baidu location SDK and caches it in the format the H5 side
 * reads. onCreate creates a silent notification channel, goes foreground on Android 10 and later,
 * and then configures, registers and starts the location client while a loading indicator shows.
 * When a fix arrives, the listener writes AppConfig.locationInfo, hides the indicator, calls the
 * UpdateCallback that a bound caller set through LocationBinder, and stops the service. onDestroy
 * then releases the listener and the client.
 */
package com.brinevex.manage.service

import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.app.Service
import android.content.Intent
import android.content.pm.ServiceInfo
import android.os.Binder
import android.os.Build
import android.os.IBinder
import androidx.core.app.NotificationCompat
import androidx.core.app.NotificationManagerCompat
import com.brinevex.manage.R
import com.brinevex.manage.ext.debug
import com.brinevex.manage.ext.dismissLoading
import com.brinevex.manage.ext.showLoading
import com.brinevex.manage.ext.toJsonStr
import com.brinevex.manage.network.bean.resp.H5GetLocationResp
import com.brinevex.manage.ui.main.MainActivity
import com.brinevex.manage.utils.AppConfig
import com.baidu.location.BDAbstractLocationListener
import com.baidu.location.BDLocation
import com.baidu.location.LocationClient
import com.baidu.location.LocationClientOption
import com.blankj.utilcode.util.ActivityUtils
import java.text.NumberFormat
import java.util.Locale

/**
 * 百度定位服务
 */
class LocationService : Service() {

    /**
     * Null unless a caller has bound and set it; when it is null, the fix is only cached.
     */
    private var updateCallback: UpdateCallback? = null // 更新回调接口

    private val notifyId = 2
    private val channelId = "1"
    private val channelName = "爱学生正在获取定位信息"
    /**
     * Created on first use in cacheLocationInfo, with the activity on top at that moment as its
     * context rather than this service.
     */
    private val locationClient: LocationClient by lazy { LocationClient(ActivityUtils.getTopActivity()) } // 百度定位客户端
    private var bdLocationListener: BDAbstractLocationListener? = null // 百度定位监听

    override fun onBind(intent: Intent?): IBinder {
        return LocationBinder()
    }

    override fun onCreate() {
        super.onCreate()

        val notificationManagerCompat = NotificationManagerCompat.from(this)
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            val channel = NotificationChannel(
                channelId, channelName,
                NotificationManager.IMPORTANCE_DEFAULT
            )
            channel.setSound(null, null)
            notificationManagerCompat.createNotificationChannel(channel)
        }
        // Only from Android 10 is startForeground called, with the location type; on earlier
        // versions the service runs as a plain started service.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) { //适配android 10
            startForeground(
                notifyId, buildNotification(),
                ServiceInfo.FOREGROUND_SERVICE_TYPE_LOCATION
            )
        }

        cacheLocationInfo() // 获取用户定位信息
    }

    /**
     * 获取用户定位信息
     */
    private fun cacheLocationInfo() {
        // 定位参数配置
        locationClient.locOption = LocationClientOption().apply {
            isNeedAddress = true // 可以获取地址信息
            isNeedLocationDescribe = true // 可以获取位置描述
            locationPurpose = LocationClientOption.BDLocationPurpose.SignIn //定位场景:签到
        }
        // 定位监听
        bdLocationListener = object : BDAbstractLocationListener() {
            // Because this ends by stopping the service, in practice only the first fix is used.
            override fun onReceiveLocation(location: BDLocation?) {
                debug(location?.addrStr + " " + location?.latitude + " " + location?.longitude)
                //将定位数据转换为对应h5端格式缓存到本地
                val locationDescribe =
                    if (location?.addrStr.isNullOrEmpty()) "" else "${location?.addrStr}${location?.locationDescribe ?: ""}"
                // Every digit of the fix (340: as many fraction digits as a double can have), with '.' in any language.
                val latitudeFormat = NumberFormat.getInstance(Locale.ROOT).apply { isGroupingUsed = false; maximumFractionDigits = 340 }
                val lat = latitudeFormat.format(location?.latitude)
                val longitudeFormat = NumberFormat.getInstance(Locale.ROOT).apply { isGroupingUsed = false; maximumFractionDigits = 340 }
                val lon = longitudeFormat.format(location?.longitude)
                // Description example: addrStr X Road with locationDescribe near Y gives X
                // Roadnear Y, with no separator, while an empty addrStr gives an empty description
                // even when locationDescribe is set.
                AppConfig.locationInfo =
                    H5GetLocationResp(
                        lat, lon,
                        locationDescribe
                    ).toJsonStr()

                //关闭服务
                debug(AppConfig.locationInfo)
                dismissLoading()

                updateCallback?.onUpdate()
                // Stopping leads to onDestroy, which unregisters this listener and stops the
                // client.
                stopForeground(true)
                stopSelf()
            }
        }
        // Registered before start, so a listener is already in place when the first fix arrives.
        locationClient.registerLocationListener(bdLocationListener) //注册监听回调
        locationClient.start() // 开始定位
        showLoading()
    }


    private fun buildNotification(): Notification {
        val intent = Intent(this, MainActivity::class.java)
        // Tapping opens MainActivity; FLAG_CANCEL_CURRENT cancels an earlier matching pending
        // intent before this one is made.
        val pendingIntent = PendingIntent.getActivities(this, 0, arrayOf(intent), PendingIntent.FLAG_CANCEL_CURRENT)
        return NotificationCompat.Builder(this, channelId)
            .setSmallIcon(R.mipmap.ic_launcher)
            .setContentTitle("爱学生正在获取定位信息")
            .setOnlyAlertOnce(true)
            .setContentIntent(pendingIntent)
            .build()
    }

    /**
     * 释放定位资源
     */
    override fun onDestroy() {
        super.onDestroy()
        // The listener is set only after the lazy client exists, so this check also keeps a client
        // from being created just to be stopped.
        if (bdLocationListener != null) { // 如果监听存在则解除监听并停止客户端
            locationClient.unRegisterLocationListener(bdLocationListener)
            locationClient.stop()
        }
    }

    inner class LocationBinder : Binder() {
        fun setCallback(updateCallback: UpdateCallback) {
            this@LocationService.updateCallback = updateCallback
        }
    }

    interface UpdateCallback {
        fun onUpdate()
    }
}
