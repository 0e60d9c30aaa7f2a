/*
 * Resizes the first child of an activity's content frame to the window's visible height, so the
 * page shrinks above the soft keyboard. A global layout listener acts only when the bottom of the
 * visible frame has moved.
 */
package com.brinevex.manage.utils

import android.app.Activity
import android.graphics.Rect
import android.view.View
import android.widget.FrameLayout

/**
 * 全屏/沉浸式页面下 adjustResize 不生效的处理：
 * 监听布局变化，把内容根布局的高度设为窗口可见区域的高度，软键盘弹出时页面随之缩短。
 */
object AndroidBug5497Workaround {

    fun assistActivity(activity: Activity) {
        val content = activity.findViewById<FrameLayout>(android.R.id.content)
        val child = content.getChildAt(0)
        // Captured by the listener; starting at 0 makes the first layout pass always apply a
        // height.
        var usableHeightPrevious = 0
        child.viewTreeObserver.addOnGlobalLayoutListener {
            val usableHeightNow = computeUsableHeight(child)
            if (usableHeightNow != usableHeightPrevious) {
                val usableHeightSansKeyboard = child.rootView.height
                val heightDifference = usableHeightSansKeyboard - usableHeightNow
                // Example: a root of 2000 px and a visible bottom of 1200 give a difference of
                // 800, which is over 500, so the height becomes 1200; a bottom of 1900 gives 100,
                // so the full 2000 is kept.
                child.layoutParams.height = if (heightDifference > usableHeightSansKeyboard / 4) {
                    // 软键盘弹出
                    usableHeightSansKeyboard - heightDifference
                } else {
                    // 软键盘收起
                    usableHeightSansKeyboard
                }
                child.requestLayout()
                usableHeightPrevious = usableHeightNow
            }
        }
    }

    private fun computeUsableHeight(view: View): Int {
        val r = Rect()
        view.getWindowVisibleDisplayFrame(r)
        return r.bottom
    }
}
