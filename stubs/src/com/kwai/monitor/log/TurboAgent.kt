// Stand-in for Kuaishou's TurboAgent (com.kwai.monitor.log), not served: a plain ad-attribution stand-in; the OAID is the device's ANDROID_ID.
package com.kwai.monitor.log

import android.content.Context
import android.provider.Settings

object TurboAgent {

    private var config: TurboConfig? = null

    @JvmStatic
    fun init(config: TurboConfig) {
        this.config = config
    }

    /**
     * Answers at once, on the caller's thread, with the device's OAID (here Settings.Secure.ANDROID_ID,
     * standing in for the MSA id); a device without one gets no answer.
     */
    @JvmStatic
    fun registerOAIDListener(context: Context, listener: (String) -> Unit) {
        val oaid = Settings.Secure.getString(context.contentResolver, Settings.Secure.ANDROID_ID)
        if (!oaid.isNullOrEmpty()) listener(oaid)
    }

    @JvmStatic
    fun unRegisterOAIDListener() {
    }
}
