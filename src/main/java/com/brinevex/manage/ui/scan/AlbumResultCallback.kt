/*
 * Handles the system image picker result for ScanActivity. A null result shows the
 * storage-permission toast. On RESULT_OK the image is decoded as a QR code, which either goes to
 * checkChild or shows the error banner and a toast.
 */
package com.brinevex.manage.ui.scan

import android.app.Activity
import android.widget.LinearLayout

import androidx.activity.result.ActivityResult
import androidx.activity.result.ActivityResultCallback
import androidx.core.view.isVisible

import com.brinevex.manage.R
import com.brinevex.manage.ext.toast
import com.brinevex.manage.utils.ImageUtil
import com.king.zxing.util.CodeUtils

class AlbumResultCallback( val activity: ScanActivity ) : ActivityResultCallback<ActivityResult> {

    override fun onActivityResult(result: ActivityResult?) {
        if (result == null) {
            toast(R.string.no_sdcard_permission)
        } else if (result.resultCode == Activity.RESULT_OK) {
            val path = result.data?.let{
                ImageUtil.getImagePath(it)
            }
            val qrcode = CodeUtils.parseQRCode(path)
            // An empty decode and the literal string "-1" both count as no code found.
            if (qrcode.isNullOrEmpty() || qrcode == "-1") {
                activity.findViewById<LinearLayout>(R.id.layout_scan_err).isVisible = true
                toast(R.string.invalid_qr_code)
            } else {
                activity.checkChild(qrcode)
            }
        }
    }

}
