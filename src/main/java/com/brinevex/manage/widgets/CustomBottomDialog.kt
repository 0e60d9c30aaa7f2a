package com.brinevex.manage.widgets

import android.app.Dialog
import android.content.Context
import android.view.Gravity
import android.view.ViewGroup
import com.brinevex.manage.R

/**
 * 底部弹出、宽度铺满屏幕的弹窗，内容由调用方 setContentView 设置
 */
class CustomBottomDialog(context: Context) : Dialog(context, R.style.BottomDialogStyle) {

    init {
        window?.setGravity(Gravity.BOTTOM)
        window?.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
    }
}
