/*
 * Every instance shares the companion's second, listener, running flag and main-looper Handler, so
 * the pre-made instance and the one the system creates see a single countdown. tick posts itself
 * every 1000 ms and stops the service when it reaches zero.
 */
package com.brinevex.manage.utils

import android.app.Service
import android.content.Intent
import android.os.Handler
import android.os.IBinder
import android.os.Looper
import com.brinevex.manage.listenner.GetCodeCounterListener

/**
 * 获取验证码的 60 秒倒计时，弹窗关闭后继续计时
 * 倒计时的状态放在 companion 中，所有实例共用；instance 在服务第一次启动前就已存在。
 * 启动服务时若未在计时（60 或 0）则从 60 开始，每秒减 1 并回调 timeCounter，到 0 停止；正在计时时再次启动不影响。
 */
class TimeCounterService : Service() {

    companion object {
        var instance: TimeCounterService? = TimeCounterService()

        private var second = 60
        /**
         * Only one listener is kept; each set replaces the previous one for all instances.
         */
        private var listener: GetCodeCounterListener? = null
        private var running = false
        private val handler = Handler(Looper.getMainLooper())
    }

    //空闲时为 60，计时中从 59 减到 0
    var timeSecond: Int
        get() = second
        set(value) {
            // A write during a run changes the next tick: setting 1 makes the next report 0 and
            // ends the run.
            second = value
        }

    fun setGetCodeCounterListener(listener: GetCodeCounterListener) {
        TimeCounterService.listener = listener
    }

    override fun onCreate() {
        super.onCreate()
        instance = this
    }

    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        if (!running) {
            running = true
            second = 60
            handler.postDelayed(tick, 1000)
        }
        // NOT_STICKY means the system does not restart the service after it kills the process.
        return START_NOT_STICKY
    }

    private val tick = object : Runnable {
        override fun run() {
            second--
            listener?.timeCounter(second)
            if (second > 0) {
                handler.postDelayed(this, 1000)
            } else {
                running = false
                stopSelf()
            }
        }
    }

    override fun onBind(intent: Intent?): IBinder? = null
}
