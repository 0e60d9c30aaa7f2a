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
class ScanClick(val fragment: HomeFragment) : (AppCompatImageView) -> Unit {
    // Built in HomeFragment.onViewCreated, so both launchers are registered while the fragment is
    // still CREATED: registering later throws.
    private val callback = MultiPermissionRequestCallback()
    private val scanLauncher = fragment.registerForActivityResult(
        ActivityResultContracts.StartActivityForResult(), ScanResultCallback(this)
    )
    private val permissionLauncher = fragment.registerForActivityResult(ActivityResultContracts.RequestMultiplePermissions()) { results ->
        val refused = results.filterValues { granted -> !granted }.keys.toList()
        when {
            refused.isEmpty() -> callback.allGranted.invoke()
            // A rationale still being allowed means a soft decline; otherwise it is a hard
            // denial. Both paths show the same toast.
            refused.any { permission -> fragment.shouldShowRequestPermissionRationale(permission) } ->
                callback.explained.invoke(refused)
            else -> callback.denied.invoke(refused)
        }
    }

    /**
     * Asks for camera permission, opens ScanActivity for the current student, and refreshes home
     * data after a successful bind.
     */
    override fun invoke(it: AppCompatImageView) {
        val permissions = arrayOf(Manifest.permission.CAMERA)
        //跳转扫码页面
        val intent = Intent(fragment.requireContext(), ScanActivity::class.java)
            .putExtra("childId", AppConfig.currentStudentId)
        // Runs only once the camera permission is granted, or directly below API 23.
        callback.allGranted = {
            scanLauncher.launch(intent)
        }
        callback.denied = {
            R.string.no_camera_permission.toast()
        }
        callback.explained = {
            R.string.no_camera_permission.toast()
        }
        // 6.0以下无需运行时权限
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            callback.allGranted.invoke()
        } else {
            permissionLauncher.launch(permissions)
        }
    }
}
