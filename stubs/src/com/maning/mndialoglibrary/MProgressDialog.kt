// Stand-in for MNProgressHUD (com.maning.mndialoglibrary.MProgressDialog), not served: one shared plain progress dialog.
package com.maning.mndialoglibrary

import android.app.ProgressDialog
import android.content.Context

@Suppress("DEPRECATION")
object MProgressDialog {

    private var dialog: ProgressDialog? = null

    @JvmStatic
    fun showProgress(context: Context, msg: String) {
        dismissProgress()
        dialog = ProgressDialog(context).apply {
            isIndeterminate = true
            setCancelable(false)
            if (msg.isNotEmpty()) setMessage(msg)
            show()
        }
    }

    @JvmStatic
    fun dismissProgress() {
        dialog?.let { if (it.isShowing) it.dismiss() }
        dialog = null
    }

    @JvmStatic
    fun isShowing(): Boolean = dialog?.isShowing == true
}
