/*
 * Shows a short tip dialog that closes itself after delayMillis once shown. The tip text and width
 * are set in show rather than onCreate, which runs during the first show.
 */
package com.brinevex.manage.widgets

import android.app.Dialog
import android.content.Context
import android.os.Bundle
import com.brinevex.manage.R
import com.blankj.utilcode.util.ThreadUtils
import com.google.android.material.textview.MaterialTextView

/**
 * 短暂提示的 dialog
 * 定时关闭
 */
class SimpleTipDialog(context: Context, private val tip: String) : Dialog(context, R.style.MyDialog) {

    /**
     * Defaults to 1500 ms; show(time) overwrites it, so the new value also applies to later plain
     * show calls.
     */
    var delayMillis: Long = 1500

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setCancelable(true)
        setCanceledOnTouchOutside(true)
        window?.setContentView(R.layout.simple_tip_dialog)
    }

    override fun show() {
        super.show()
        window?.let {
            val lp = window?.attributes
            // Sets a fixed width of 700 pixels.
            lp!!.width = 700
            it.attributes = lp
        }
        val tipView = findViewById<MaterialTextView>(R.id.tip_text)
        tipView.text = tip
        // A new auto-dismiss is scheduled on every show call.
        ThreadUtils.getMainHandler().postDelayed({ dismiss() }, delayMillis)
    }

    fun show(time: Long) {
        delayMillis = time
        show()
    }
}
