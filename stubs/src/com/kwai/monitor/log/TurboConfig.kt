// Stand-in for Kuaishou's TurboConfig (com.kwai.monitor.log), not served: the plain settings TurboAgent.init takes.
package com.kwai.monitor.log

import android.content.Context

class TurboConfig private constructor(
    val context: Context,
    val appId: String?,
    val appName: String?,
    val enableDebug: Boolean
) {

    class TurboConfigBuilder private constructor(private val context: Context) {
        private var appId: String? = null
        private var appName: String? = null
        private var enableDebug = false

        fun setAppId(appId: String): TurboConfigBuilder {
            this.appId = appId
            return this
        }

        fun setAppName(appName: String): TurboConfigBuilder {
            this.appName = appName
            return this
        }

        fun setEnableDebug(enableDebug: Boolean): TurboConfigBuilder {
            this.enableDebug = enableDebug
            return this
        }

        fun build(): TurboConfig = TurboConfig(context, appId, appName, enableDebug)

        companion object {
            @JvmStatic
            fun create(context: Context): TurboConfigBuilder = TurboConfigBuilder(context.applicationContext)
        }
    }
}
