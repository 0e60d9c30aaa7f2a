/*
 * Handles callbacks from the igexin push SDK. A transparent message carries a JSON payload whose
 * ActionName picks the reaction. Most reactions post EventBus string events such as refreshMsg and
 * refreshHome so that screens reload; one opens a page through openUrl, one reports a first
 * payment through ApiServer, and one posts a system notification when the app is not in front. A
 * notification arrival only posts refreshMsg for matching titles, and the client id is kept in
 * AppConfig.clientId. The remaining callbacks do nothing.
 */
package com.brinevex.manage.service

import android.app.ActivityManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.util.Log
import androidx.core.app.NotificationCompat
import androidx.core.app.NotificationManagerCompat
import com.brinevex.manage.R
import com.brinevex.manage.ext.openUrl
import com.brinevex.manage.network.ApiServer
import com.brinevex.manage.network.bean.req.KSreq
import com.brinevex.manage.ui.main.MainActivity
import com.brinevex.manage.utils.AppConfig
import com.igexin.sdk.GTIntentService
import com.igexin.sdk.message.GTCmdMessage
import com.igexin.sdk.message.GTNotificationMessage
import com.igexin.sdk.message.GTTransmitMessage
import org.greenrobot.eventbus.EventBus
import org.json.JSONObject

class MsgIntentService : GTIntentService() {
    override fun onReceiveOnlineState(context: Context?, online: Boolean) {
    }

    override fun onReceiveMessageData(context: Context?, msg: GTTransmitMessage?) {
        msg ?: return
        //---个推消息相关---
        val json = String(msg.payload)
        // The payload must be a JSON object; JSONObject throws if it is not, and getString throws
        // for a missing key.
        val jo = JSONObject(json)
        Log.e("zzzz","zzzz_0 ："+jo.getString("ActionName"))
        // ActionName values not listed below are ignored.
        when (jo.getString("ActionName")) {
            "UpdateNoticeList" -> {
                EventBus.getDefault().post("refreshMsg")
                EventBus.getDefault().post("refreshRedPointOn_2")

                // The system notification is built only when the app is not in front; in front,
                // the EventBus events alone refresh the screens.
                if(isApplicationBroughtToBackground(this)){
                    Log.e("zzzz","zzzz_1")
                    val resultIntent = Intent()
                    resultIntent.setClass(this, MainActivity::class.java)
                    resultIntent.putExtra("msg_fragment",3)
                    val resultPendingIntent: PendingIntent =
                        PendingIntent.getActivity(
                            this,
                            0,
                            resultIntent,
                            0
                        )
                    val builder = NotificationCompat.Builder(this, "666")
                        .setSmallIcon(R.mipmap.appicon)
                        .setContentTitle(jo.getString("Title"))
                        .setContentText(jo.getString("Content"))
                        .setPriority(NotificationCompat.PRIORITY_MAX)
                        .setContentIntent(resultPendingIntent)
                        .setAutoCancel(true)

                    val notificationManager = NotificationManagerCompat.from(this)
                    // Id 1 is reused, so a newer message replaces the previous notification
                    // instead of adding another.
                    notificationManager.notify(1, builder.build())
                }else{
                    Log.e("zzzz","zzzz_2")
                }
                // Only MsgType 3 to 8 and 14 also refresh home; for example, MsgType 9 posts
                // refreshMsg and refreshRedPointOn_2 but not refreshHome.
                if(jo.getString("MsgType")=="3"||jo.getString("MsgType")=="4"||jo.getString("MsgType")=="5"
                    ||jo.getString("MsgType")=="6"||jo.getString("MsgType")=="7"||jo.getString("MsgType")=="8"
                    ||jo.getString("MsgType")=="14"
                ){
                    EventBus.getDefault().post("refreshHome")
                }
            }
            "ModeChange" -> EventBus.getDefault().post("refreshHome")

            "StudentInstallNewApp"-> openUrl(
                title = "",
                url = "AppType?hideH5TitleBar=true",
                extra = "tab=3"
            )
            //首次开通付费成功
            "PayNotice"-> {
                // Only a Content of FirstActivePay is reported; for example, Amount 30 is sent as
                // the string 30.0, because getDouble yields a Double before the concatenation.
                if(jo.getString("Content").equals("FirstActivePay")){
                    ApiServer.setKSdata(KSreq(AppConfig.oaid,"0","3",""+jo.getDouble("Amount")))
                }
                // Every PayNotice refreshes home, whether or not it was reported.
                EventBus.getDefault().post("refreshHome")
            }

        }
    }

    override fun onReceiveCommandResult(context: Context?, cmdMessage: GTCmdMessage?) {

    }

    override fun onNotificationMessageArrived(context: Context?, msg: GTNotificationMessage?) {
        Log.e("MsgIntentService", "onNotificationMessageArrived--- p1 : ${msg!!.content}")

        // Only titles containing 新消息 refresh the message list; other notifications are only
        // logged.
        if (msg.title.isNotEmpty() && msg.title.contains("新消息")) {
            EventBus.getDefault().post("refreshMsg")
        }
    }

    override fun onNotificationMessageClicked(context: Context?, msg: GTNotificationMessage?) {

    }

    override fun onReceiveClientId(context: Context?, cid: String?) {
        Log.e("GTIntentService", "MsgIntentService -> clientid = " + cid);
        // A null client id is stored as an empty string.
        AppConfig.clientId = cid ?: ""
    }

    override fun onReceiveServicePid(context: Context?, pid: Int) {

    }

    fun isApplicationBroughtToBackground(context: Context): Boolean {
        // Since Android 5 getRunningTasks lists only the app's own tasks; this process's importance says
        // whether one of its screens is in front.
        val process = ActivityManager.RunningAppProcessInfo()
        ActivityManager.getMyMemoryState(process)
        // getMyMemoryState fills process in place, and any importance other than
        // IMPORTANCE_FOREGROUND counts as background; for example, IMPORTANCE_VISIBLE returns
        // true.
        return process.importance != ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND
    }
}
