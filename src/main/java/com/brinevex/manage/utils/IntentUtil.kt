/*
 * Starts external screens from the activity currently on top, as given by
 * ActivityUtils.getTopActivity(). An ActivityNotFoundException from startActivity is not caught
 * here, so it reaches the caller.
 */
package com.brinevex.manage.utils

import android.content.Intent
import android.net.Uri
import android.provider.Settings
import com.blankj.utilcode.util.ActivityUtils

/**
 * 打开外部页面 / 应用的 Intent 工具
 */
object IntentUtil {

    /**
     * 用系统打开链接（http 链接、tel: 电话等）；url 为空时不处理
     */
    fun open(url: String?) {
        if (url.isNullOrEmpty()) return
        ActivityUtils.getTopActivity().startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(url)))
    }

    /**
     * 打开淘宝店铺：装了淘宝用 taobao:// 打开，否则用浏览器打开
     */
    fun openTaobaoShop(url: String) {
        if (PackageUtil.isInstalled("com.taobao.taobao")) {
            val intent = Intent(Intent.ACTION_VIEW, Uri.parse(url.replaceFirst(Regex("^https?://"), "taobao://")))
            intent.setPackage("com.taobao.taobao")
            ActivityUtils.getTopActivity().startActivity(intent)
        } else {
            open(url)
        }
    }

    /**
     * 打开应用详情设置页
     */
    fun openAppDetailSetting(packageName: String, newTask: Boolean) {
        val intent = Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, Uri.parse("package:$packageName"))
        if (newTask) intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        ActivityUtils.getTopActivity().startActivity(intent)
    }
}
