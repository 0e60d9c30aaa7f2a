/*
 * Reads whether notifications are enabled for this app and opens the system screen where the user
 * can change that.
 */
package com.brinevex.manage.utils

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Build
import android.provider.Settings
import androidx.core.app.NotificationManagerCompat
import com.blankj.utilcode.util.Utils

/**
 * 通知权限
 */
object NotificationUtil {

    /**
     * 打开本应用的通知设置页（Android 8.0 以下打开应用详情页）
     */
    fun go2NotificationSetting(context: Context) {
        val intent = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            Intent(Settings.ACTION_APP_NOTIFICATION_SETTINGS)
                .putExtra(Settings.EXTRA_APP_PACKAGE, context.packageName)
        } else {
            Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, Uri.parse("package:" + context.packageName))
        }
        // No FLAG_ACTIVITY_NEW_TASK is added, so context should be an Activity.
        context.startActivity(intent)
    }

    /**
     * Reports the app-wide notification switch as NotificationManagerCompat sees it, using the
     * application context.
     */
    fun haveNotificationPermission(): Boolean =
        NotificationManagerCompat.from(Utils.getApp()).areNotificationsEnabled()
}
