package com.brinevex.manage.utils.kuaishou

import android.app.Activity
import com.brinevex.manage.utils.AppConfig
import com.kwai.monitor.log.TurboAgent

/**
 * 通过快手 TurboAgent 获取设备 OAID，保存到 AppConfig.oaid
 * 注销在 MainActivity.onDestroy 中调用 TurboAgent.unRegisterOAIDListener()。
 */
class RegisterListener(private val activity: Activity) {

    fun registerOAIDListener() {
        TurboAgent.registerOAIDListener(activity) { oaid ->
            AppConfig.oaid = oaid
        }
    }
}
