/*
 * Handles the scan screen's result for WebActivity, and acts only on an OK result whose
 * bind_success extra is true. If the childId extra is the literal text "undefined", the deviceId
 * goes back to the page as a script and the page stays open. Any other childId, null included, is
 * posted on EventBus as a bindDeviceSuccess BaseEvent and the activity closes.
 */
package com.brinevex.manage.ui.web

import android.app.Activity
import android.text.TextUtils
import androidx.activity.result.ActivityResult
import androidx.activity.result.ActivityResultCallback
import com.brinevex.manage.R
import com.brinevex.manage.base.BaseEvent
import com.brinevex.manage.ext.toast
import org.greenrobot.eventbus.EventBus

/**
 * 处理扫码页面的返回结果
 */
class ScanResultCallback(private val activity: WebActivity): ActivityResultCallback<ActivityResult> {
    override fun onActivityResult(result: ActivityResult?) {
        if (null == result) {
            toast(R.string.no_camera_permission)
        } else {
            if (result.resultCode == Activity.RESULT_OK) {
                val isBindSuccess = result.data?.getBooleanExtra(
                    "bind_success",
                    false
                )
                val childId = result.data?.getStringExtra("childId")
                val deviceId = result.data?.getStringExtra("deviceId")
                // isBindSuccess is a nullable Boolean, so comparing with true also rejects a
                // result with no data intent.
                if (isBindSuccess == true) {
                    if (TextUtils.equals("undefined", childId)) {
                        val js = H5Constant.CallBack.getScanResult(
                            deviceId,
                        )
                        activity.execJs(js)
                    } else {
                        EventBus.getDefault().post(BaseEvent("bindDeviceSuccess", childId))
                        activity.finish()
                    }
                }
            }
        }
    }
}
