/*
 * Checks for installed packages by name and hands a downloaded APK to the system installer, using
 * the application context throughout.
 */
package com.brinevex.manage.utils

import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Build
import androidx.core.content.FileProvider
import com.blankj.utilcode.util.Utils
import java.io.File

/**
 * 应用安装相关
 */
object PackageUtil {

    //与 manifest 中 MyFileProvider 的 authorities 一致
    private const val FILE_PROVIDER_AUTHORITY = "com.brinevex.manage.fileprovider"

    /**
     * 是否安装了某个应用（Android 11 起需要在 manifest 的 <queries> 中声明该包名）
     */
    fun isInstalled(packageName: String): Boolean {
        return try {
            // getPackageInfo throws NameNotFoundException for an unknown package; flags of 0 ask
            // for no extra details.
            Utils.getApp().packageManager.getPackageInfo(packageName, 0)
            true
        } catch (e: PackageManager.NameNotFoundException) {
            false
        }
    }

    /**
     * 调起系统安装器安装 apk（可在后台线程调用）
     */
    fun install(apkPath: String) {
        val context = Utils.getApp()
        val file = File(apkPath)
        val uri = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            // getUriForFile throws IllegalArgumentException if the APK lies outside the paths
            // configured for this provider.
            FileProvider.getUriForFile(context, FILE_PROVIDER_AUTHORITY, file)
        } else {
            Uri.fromFile(file)
        }
        val intent = Intent(Intent.ACTION_VIEW)
        intent.setDataAndType(uri, "application/vnd.android.package-archive")
        // NEW_TASK is required because an application context starts the activity; the read grant
        // lets the installer open the content Uri.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_GRANT_READ_URI_PERMISSION)
        context.startActivity(intent)
    }
}
