// Stand-in for Getui (com.igexin.sdk), not served: the push service the app subclasses; it does nothing here.
package com.igexin.sdk

import android.app.Service
import android.content.Intent
import android.os.IBinder

open class PushService : Service() {
    override fun onBind(intent: Intent?): IBinder? = null
}
