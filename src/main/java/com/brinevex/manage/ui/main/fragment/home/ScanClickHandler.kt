package com.brinevex.manage.ui.main.fragment.home

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.os.Build

import androidx.activity.result.contract.ActivityResultContracts
import androidx.appcompat.widget.AppCompatImageView

import com.brinevex.manage.R
import com.brinevex.manage.ext.MultiPermissionRequestCallback
import com.brinevex.manage.ext.toast
import com.brinevex.manage.ui.scan.ScanActivity
import com.brinevex.manage.utils.AppConfig

/**
 * 扫码按钮点击事件
 */
class ScanClickHandler(val fragment: HomeFragment) : (AppCompatImageView) -> Unit {
    /**
     * Asks for camera permission, opens ScanActivity for the current student, and refreshes home
     * data after a successful bind.
     */
    override fun invoke(it: AppCompatImageView) {
        val permissions = arrayOf(Manifest.permission.CAMERA)
        //跳转扫码页面
        val intent = Intent(fragment.requireContext(), ScanActivity::class.java)
            .putExtra("childId", AppConfig.currentStudentId)
        val callback = MultiPermissionRequestCallback()
        // Runs only once the camera permission is granted, or directly below API 23.
        callback.allGranted = {
            fragment.registerForActivityResult(ActivityResultContracts.StartActivityForResult()) { result ->
                if (result == null) {
                    R.string.no_camera_permission.toast()
                } else if (result.resultCode == Activity.RESULT_OK) {
                    val bindSuccess = result.data?.getBooleanExtra("bind_success", false)
                    // 绑定成功后刷新首页数据
                    if (bindSuccess == true) {
                        // Force-refreshes home data and then reloads policy, only when the scan
                        // screen returns bind_success true.
                        fragment.model.getHomeData(true)
                        fragment.model.getPolicy()
                    }
                }
            }.launch(intent)
        }
        callback.denied = {
            R.string.no_camera_permission.toast()
        }
        callback.explained = {
            R.string.no_camera_permission.toast()
        }
        // 6.0以下无需运行时权限
        if (Build.VERSION.SDK_INT < 23) {
            callback.allGranted.invoke()
        } else {
            fragment.registerForActivityResult(ActivityResultContracts.RequestMultiplePermissions()) { results ->
                val refused = results.filterValues { granted -> !granted }.keys.toList()
                when {
                    refused.isEmpty() -> callback.allGranted.invoke()
                    // A rationale still being allowed means a soft decline; otherwise it is a hard
                    // denial. Both paths show the same toast.
                    refused.any { permission -> fragment.shouldShowRequestPermissionRationale(permission) } ->
                        callback.explained.invoke(refused)
                    else -> callback.denied.invoke(refused)
                }
            }.launch(permissions)
        }
    }
}
