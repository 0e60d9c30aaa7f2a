// Stand-in for Getui (com.igexin.sdk), not served: no push server; a test or the host delivers what the push service would (deliver*).
package com.igexin.sdk

import android.content.Context
import android.content.Intent

class PushManager private constructor() {

    private var serviceClass: Class<out GTIntentService>? = null
    private var service: GTIntentService? = null
    private var startId = 0

    fun initialize(context: Context) {
    }

    fun registerPushIntentService(context: Context, cls: Class<out GTIntentService>) {
        serviceClass = cls
        service = null
    }

    /** The push service's part: a client id was assigned. False when no service is registered. */
    fun deliverClientId(context: Context, cid: String): Boolean =
        deliver(context) {
            putExtra(GTIntentService.EXTRA_KIND, GTIntentService.KIND_CLIENT_ID)
            putExtra(GTIntentService.EXTRA_CLIENT_ID, cid)
        }

    /** The push service's part: a pass-through message with this payload arrived. */
    fun deliverTransmit(context: Context, payload: ByteArray): Boolean =
        deliver(context) {
            putExtra(GTIntentService.EXTRA_KIND, GTIntentService.KIND_TRANSMIT)
            putExtra(GTIntentService.EXTRA_PAYLOAD, payload)
        }

    /** The push service's part: a notification message arrived. */
    fun deliverNotification(context: Context, title: String, content: String): Boolean =
        deliver(context) {
            putExtra(GTIntentService.EXTRA_KIND, GTIntentService.KIND_NOTIFICATION)
            putExtra(GTIntentService.EXTRA_TITLE, title)
            putExtra(GTIntentService.EXTRA_CONTENT, content)
        }

    /**
     * Makes the registered service once (its no-arg constructor, attached to the application
     * context), then hands it the intent through onStartCommand, on the caller's thread.
     */
    private fun deliver(context: Context, extras: Intent.() -> Unit): Boolean {
        val cls = serviceClass ?: return false
        val target = service ?: cls.getDeclaredConstructor().newInstance().also {
            it.attachContext(context.applicationContext)
            it.onCreate()
            service = it
        }
        target.onStartCommand(Intent(context, cls).apply(extras), 0, ++startId)
        return true
    }

    companion object {
        private val instance = PushManager()

        @JvmStatic
        fun getInstance(): PushManager = instance
    }
}
