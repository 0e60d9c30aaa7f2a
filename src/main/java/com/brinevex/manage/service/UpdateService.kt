/*
 * Downloads a new APK and hands it to the installer, showing progress in a foreground
 * notification. onCreate creates the silent channel on Android 8 and later and goes foreground at
 * 0%. Each start command with a path extra launches a coroutine that downloads that URL into app
 * storage, updates the same notification id with the progress, installs the file once the download
 * finishes, and stops the service. A failure shows a toast and also stops the service.
 */
package com.brinevex.manage.service

import android.annotation.SuppressLint
import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.app.Service
import android.content.Intent
import android.os.Build
import android.os.IBinder
import androidx.core.app.NotificationCompat
import androidx.core.app.NotificationManagerCompat
import com.brinevex.manage.R
import com.brinevex.manage.ext.getStr
import com.brinevex.manage.ext.toast
import com.brinevex.manage.ui.main.MainActivity
import com.brinevex.manage.utils.PackageUtil
import kotlinx.coroutines.CoroutineExceptionHandler
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import rxhttp.toDownload
import rxhttp.wrapper.param.RxHttp

/**
 * 新版本下载安装服务
 */
class UpdateService : Service() {

    val notifyId = 1
    private val channelId = "0"
    private val channelName = getStr(R.string.update_channel_name)

    /**
     * Set in onCreate, which runs before onStartCommand uses it.
     */
    lateinit var notificationManagerCompat: NotificationManagerCompat

    override fun onCreate() {
        super.onCreate()

        notificationManagerCompat = NotificationManagerCompat.from(this)
        notificationManagerCompat.apply {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                val channel = NotificationChannel(
                    channelId, channelName,
                    NotificationManager.IMPORTANCE_DEFAULT
                )
                channel.setSound(null, null)
                notificationManagerCompat.createNotificationChannel(channel)
            }

        }
        startForeground(notifyId, buildNotification(0))
    }


    override fun onBind(intent: Intent?): IBinder? {
        return null
    }

    @SuppressLint("CheckResult")
    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        val filePath = intent?.getStringExtra("path")

        // With no path, or an empty one, nothing is downloaded.
        if (filePath.isNullOrEmpty()) return super.onStartCommand(intent, flags, startId)

        toast(R.string.start_download_new_version)

        // Resets the notification to 0% before each download.
        notificationManagerCompat.notify(notifyId, buildNotification(0))
        // In the app's own storage, where other apps can't swap the APK; installers before N read it by its path.
        val apkPath = "${if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) cacheDir else getExternalFilesDir(null)}/com.brinevex.manage_newVersion.apk"
        // A failed download or install is told, and the service still stops with its notification.
        GlobalScope.launch(CoroutineExceptionHandler { _, _ -> toast(R.string.update_new_version_failed); stopSelf() }) {
            //RxHttp适配下载进度监听
            RxHttp.get(filePath)
                .toDownload(apkPath) {
                    // Called for each progress update; setOnlyAlertOnce in buildNotification keeps
                    // these repeated posts silent.
                    notificationManagerCompat.notify(
                        notifyId,
                        buildNotification(it.progress)
                    )
                    // At 100% the progress notification is removed before the install starts.
                    if (it.progress == 100) {
                        notificationManagerCompat.cancel(notifyId)
                    }
                }
                .await()

            // Reached only after await returns, that is, once the file is fully written.
            PackageUtil.install(
                apkPath
            )

            stopSelf()
        }

        return super.onStartCommand(intent, flags, startId)
    }

    /**
     * Example: progress 42 gives the title 爱学生正在更新 42% and a determinate bar at 42 of 100;
     * FLAG_CANCEL_CURRENT replaces the tap intent on every rebuild.
     */
    fun buildNotification(currentProgress: Int): Notification {
        return NotificationCompat.Builder(this, channelId)
            .setSmallIcon(R.mipmap.appicon)
            .setContentTitle("爱学生正在更新 $currentProgress%")
            .setProgress(100, currentProgress, false)
            .setOnlyAlertOnce(true)
            .setContentIntent(PendingIntent.getActivities(this, 0, arrayOf(Intent(this, MainActivity::class.java)), PendingIntent.FLAG_CANCEL_CURRENT))
            .build()
    }

}
