// Stand-in for Getui (com.igexin.sdk), not served: the receiving service; onStartCommand hands each delivered message to its callback.
package com.igexin.sdk

import android.app.Service
import android.content.Context
import android.content.Intent
import android.os.IBinder
import com.igexin.sdk.message.GTCmdMessage
import com.igexin.sdk.message.GTNotificationMessage
import com.igexin.sdk.message.GTTransmitMessage

abstract class GTIntentService : Service() {

    abstract fun onReceiveServicePid(context: Context?, pid: Int)

    abstract fun onReceiveClientId(context: Context?, clientid: String?)

    abstract fun onReceiveMessageData(context: Context?, msg: GTTransmitMessage?)

    abstract fun onReceiveOnlineState(context: Context?, online: Boolean)

    abstract fun onReceiveCommandResult(context: Context?, cmdMessage: GTCmdMessage?)

    abstract fun onNotificationMessageArrived(context: Context?, msg: GTNotificationMessage?)

    abstract fun onNotificationMessageClicked(context: Context?, msg: GTNotificationMessage?)

    override fun onBind(intent: Intent?): IBinder? = null

    /**
     * Only client-id, transmit and notification-arrived intents are dispatched here. The service
     * pid, online-state, command-result and notification-clicked callbacks are never called in
     * this stub, unlike Getui's SDK, which reports them.
     */
    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        when (intent?.getStringExtra(EXTRA_KIND)) {
            KIND_CLIENT_ID -> onReceiveClientId(this, intent.getStringExtra(EXTRA_CLIENT_ID))
            KIND_TRANSMIT -> intent.getByteArrayExtra(EXTRA_PAYLOAD)?.let {
                onReceiveMessageData(this, GTTransmitMessage(it))
            }
            KIND_NOTIFICATION -> onNotificationMessageArrived(
                this,
                GTNotificationMessage(
                    intent.getStringExtra(EXTRA_TITLE) ?: "",
                    intent.getStringExtra(EXTRA_CONTENT) ?: ""
                )
            )
        }
        return START_NOT_STICKY
    }

    /** Used by PushManager when it makes the service itself instead of the system. */
    internal fun attachContext(base: Context) {
        attachBaseContext(base)
    }

    internal companion object {
        const val EXTRA_KIND = "gt_kind"
        const val EXTRA_CLIENT_ID = "gt_client_id"
        const val EXTRA_PAYLOAD = "gt_payload"
        const val EXTRA_TITLE = "gt_title"
        const val EXTRA_CONTENT = "gt_content"
        const val KIND_CLIENT_ID = "client_id"
        const val KIND_TRANSMIT = "transmit"
        const val KIND_NOTIFICATION = "notification"
    }
}
