/*
 * Offers navigation to a point in every supported map app that is installed. openThirdPartyMap
 * builds two parallel lists, display names and Intents, in the order Baidu, Gaode, Tencent, so a
 * dialog index picks the matching Intent. Baidu gets the BD-09 coordinates as passed in, and the
 * other two get the converted ones.
 */
package com.brinevex.manage.utils

import android.app.AlertDialog
import android.content.Intent
import android.net.Uri
import com.blankj.utilcode.util.ActivityUtils
import com.brinevex.manage.R
import com.brinevex.manage.ext.getStr
import com.brinevex.manage.ext.toast

/**
 * 调起已安装的第三方地图（百度、高德、腾讯）导航到指定位置
 * 传入的坐标来自百度定位（BD-09），高德和腾讯使用 GCJ-02，需要转换。
 */
object MapUtil {

    private const val BAIDU_MAP = "com.baidu.BaiduMap"
    private const val GAODE_MAP = "com.autonavi.minimap"
    private const val TENCENT_MAP = "com.tencent.map"

    fun openThirdPartyMap(lat: Double, lng: Double) {
        val destination = getStr(R.string.widget_map_destination)
        val (gcjLat, gcjLng) = bd09ToGcj02(lat, lng)
        val names = ArrayList<String>()
        val intents = ArrayList<Intent>()
        if (PackageUtil.isInstalled(BAIDU_MAP)) {
            names.add(getStr(R.string.widget_map_baidu))
            intents.add(
                mapIntent(
                    BAIDU_MAP,
                    "baidumap://map/direction?destination=latlng:$lat,$lng|name:$destination" +
                            "&coord_type=bd09ll&mode=driving&src=com.brinevex.manage"
                )
            )
        }
        if (PackageUtil.isInstalled(GAODE_MAP)) {
            names.add(getStr(R.string.widget_map_gaode))
            intents.add(
                mapIntent(
                    GAODE_MAP,
                    "amapuri://route/plan/?dlat=$gcjLat&dlon=$gcjLng&dname=$destination" +
                            "&dev=0&t=0&sourceApplication=com.brinevex.manage"
                )
            )
        }
        if (PackageUtil.isInstalled(TENCENT_MAP)) {
            names.add(getStr(R.string.widget_map_tencent))
            intents.add(
                mapIntent(
                    TENCENT_MAP,
                    "qqmap://map/routeplan?type=drive&tocoord=$gcjLat,$gcjLng&to=$destination" +
                            "&referer=com.brinevex.manage"
                )
            )
        }
        val activity = ActivityUtils.getTopActivity()
        // With no app installed a toast is shown, with one app it opens directly, and with two or
        // more a chooser appears whose item index equals the Intent's index.
        when (intents.size) {
            0 -> toast(R.string.widget_map_none)
            1 -> activity.startActivity(intents[0])
            else -> AlertDialog.Builder(activity)
                .setTitle(R.string.widget_map_choose)
                .setItems(names.toTypedArray()) { _, which -> activity.startActivity(intents[which]) }
                .show()
        }
    }

    /**
     * setPackage sends the map URI only to that map app rather than to any app that handles the
     * scheme.
     */
    private fun mapIntent(packageName: String, uri: String): Intent =
        Intent(Intent.ACTION_VIEW, Uri.parse(uri)).setPackage(packageName)

    /**
     * 百度坐标（BD-09）转火星坐标（GCJ-02），返回 (lat, lng)
     */
    private fun bd09ToGcj02(lat: Double, lng: Double): Pair<Double, Double> {
        val xPi = Math.PI * 3000.0 / 180.0
        // Example: (39.915, 116.404) gives y = 39.909 and x = 116.3975. The sine and cosine terms
        // then adjust the radius and angle only slightly, so the result lies close to (39.909,
        // 116.3975).
        val x = lng - 0.0065
        val y = lat - 0.006
        val z = Math.sqrt(x * x + y * y) - 0.00002 * Math.sin(y * xPi)
        val theta = Math.atan2(y, x) - 0.000003 * Math.cos(x * xPi)
        // theta is measured from the x (longitude) axis, so sine gives latitude and cosine gives
        // longitude, matching the (lat, lng) order.
        return Pair(z * Math.sin(theta), z * Math.cos(theta))
    }
}
