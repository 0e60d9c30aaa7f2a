// Stand-in for Baidu mobads action (com.baidu.mobads.action.BaiduAction), not served: a plain ad-conversion stand-in, reports nothing.
package com.baidu.mobads.action

import android.content.Context
import org.json.JSONObject

object BaiduAction {

    @JvmStatic
    fun init(context: Context, appId: Long, secretKey: String) {
    }

    @JvmStatic
    fun setActivateInterval(context: Context, days: Int) {
    }

    @JvmStatic
    fun setPrintLog(print: Boolean) {
    }

    @JvmStatic
    fun setPrivacyStatus(status: Int) {
    }

    @JvmStatic
    fun logAction(type: String, data: JSONObject) {
    }

    @JvmStatic
    fun logAction(type: String) {
    }
}
