package com.brinevex.manage.ui.main.fragment.home

import android.app.Activity

import androidx.activity.result.ActivityResult
import androidx.activity.result.ActivityResultCallback

import com.brinevex.manage.R
import com.brinevex.manage.ext.toast

/**
 * 响应扫码完毕后的消息
 */
class ScanResultCallback(private val scanClick: ScanClick) : ActivityResultCallback<ActivityResult> {
    /**
     * ScanClick's launcher hands the ScanActivity result here. A missing
     * bind_success extra counts as false and nothing refreshes.
     */
    override fun onActivityResult(result: ActivityResult?) {
        if (result == null) {
            R.string.no_camera_permission.toast()
        } else if (result.resultCode == Activity.RESULT_OK) {
            val bindSuccess = result.data?.getBooleanExtra("bind_success", false)
            // 绑定成功后刷新首页数据
            if (bindSuccess == true) {
                scanClick.fragment.model.getHomeData(true)
                scanClick.fragment.model.getPolicy()
            }
        }
    }
}
