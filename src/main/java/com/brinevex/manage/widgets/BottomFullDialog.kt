/*
 * Shows the caller's view in a dialog pinned to the bottom edge, full width and only as tall as
 * its content.
 */
package com.brinevex.manage.widgets

import android.app.Dialog
import android.content.Context
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import com.brinevex.manage.R

/**
 * 底部弹出、宽度铺满屏幕的弹窗，内容由调用方传入
 */
class BottomFullDialog(context: Context, contentView: View) : Dialog(context, R.style.BottomDialogStyle) {

    init {
        setContentView(contentView)
        window?.setGravity(Gravity.BOTTOM)
        window?.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
    }
}
