/*
 * Finds the current process's name by matching its pid among the running app processes; returns
 * null when that list is null or does not contain it.
 */
package com.brinevex.manage.utils.kuaishou

import android.app.ActivityManager
import android.content.Context
import android.os.Process

/**
 * 当前进程名（与包名相同即为主进程）
 */
object GetProcessName {

    fun getProcessName(context: Context): String? {
        val manager = context.getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager
        val pid = Process.myPid()
        return manager.runningAppProcesses?.firstOrNull { it.pid == pid }?.processName
    }
}
