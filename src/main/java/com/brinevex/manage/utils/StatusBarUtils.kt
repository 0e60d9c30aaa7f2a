/*
 * Wraps ImmersionBar so callers can make the status bar transparent; the Builder only holds the
 * activity until init applies the setting.
 */
package com.brinevex.manage.utils

import android.app.Activity
import com.gyf.immersionbar.ImmersionBar

/**
 * 状态栏设置：StatusBarUtils.with(activity).init() 让页面内容延伸到透明状态栏下（全屏引导图用）
 */
object StatusBarUtils {

    fun with(activity: Activity): Builder = Builder(activity)

    class Builder(private val activity: Activity) {
        fun init() {
            ImmersionBar.with(activity).transparentStatusBar().init()
        }
    }
}
