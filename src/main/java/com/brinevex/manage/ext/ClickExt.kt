/*
 * Throttles clicks per view by storing the last click time and the minimum gap in the view's tags,
 * so each view keeps its own state.
 */
package com.brinevex.manage.ext

import android.view.View
import com.brinevex.manage.R

/**
 * 防止用户连续点击：距上一次点击不足delay毫秒的点击会被忽略
 */
private var <T : View> T.triggerLastTime: Long
    get() = if (getTag(R.id.triggerLastTimeKey) != null) getTag(R.id.triggerLastTimeKey) as Long else 0
    set(value) = setTag(R.id.triggerLastTimeKey, value)

/**
 * This defaults to -1 when it was never set, so every click passes until singleClick stores a
 * delay.
 */
private var <T : View> T.triggerDelay: Long
    get() = if (getTag(R.id.triggerDelayKey) != null) getTag(R.id.triggerDelayKey) as Long else -1
    set(value) = setTag(R.id.triggerDelayKey, value)

private fun <T : View> T.clickEnable(): Boolean {
    val currentClickTime = System.currentTimeMillis()
    // The first click passes because the last time defaults to 0. With delay 1000, a last click at
    // 5000 and a new one at 5600, the gap is 600, so the click is rejected.
    val enable = currentClickTime - triggerLastTime >= triggerDelay
    // The time is stored even for rejected clicks, so the waiting window restarts from every tap.
    triggerLastTime = currentClickTime
    return enable
}

/**
 * 设置防重复点击的点击事件，默认间隔1000毫秒
 */
fun <T : View> T.singleClick(delay: Long = 1000, block: (T) -> Unit) {
    // The delay is stored in a tag and read when the click happens, so a later call replaces both
    // the delay and the listener.
    triggerDelay = delay
    setOnClickListener {
        if (clickEnable()) {
            block(this)
        }
    }
}

/**
 * singleClick的短间隔版本，默认间隔80毫秒
 */
fun <T : View> T.singleClickWithShortDelay(delay: Long = 80, block: (T) -> Unit) {
    triggerDelay = delay
    setOnClickListener {
        if (clickEnable()) {
            block(this)
        }
    }
}
