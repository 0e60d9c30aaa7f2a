/*
 * Drives the splash screen: init may decode an appToken extra and fetch the user's info, then asks
 * ApiServer for the latest version, with this view model as the CheckVersionListener. The
 * callbacks either run checkUpdate or go straight to go2nextPage. checkUpdate compares the server
 * version with the built-in one and may show an update dialog. go2nextPage sends a user with a
 * token home, and otherwise shows a reminder dialog whose confirm button sets up the third-party
 * SDKs before it opens the guide or login page. Every dialog is attached to whatever ActivityUtils
 * reports as the top activity at the time of the call.
 */
package com.brinevex.manage.ui.splash

import android.app.Application
import android.app.Dialog
import android.app.NotificationChannel
import android.app.NotificationManager
import android.content.Context
import android.content.Intent
import android.os.Build
import android.util.Log
import android.webkit.WebView
import androidx.core.text.HtmlCompat
import com.brinevex.manage.MyApplication
import com.brinevex.manage.base.BaseViewModel
import com.brinevex.manage.base.ViewAction
import com.brinevex.manage.ext.Otherwise
import com.brinevex.manage.ext.go
import com.brinevex.manage.ext.to
import com.brinevex.manage.listenner.CheckVersionListener
import com.brinevex.manage.network.ApiServer
import com.brinevex.manage.network.bean.req.GxEduGetUserInfoReq
import com.brinevex.manage.network.bean.resp.CheckUpdateResp
import com.brinevex.manage.network.bean.resp.GxEduAppTokenDecodeResp
import com.brinevex.manage.service.MsgIntentService
import com.brinevex.manage.utils.AppConfig
import com.brinevex.manage.utils.GxEduUtil
import com.brinevex.manage.utils.kuaishou.GetProcessName
import com.brinevex.manage.widgets.CommonDialog
import com.brinevex.manage.widgets.SimpleTipDialog
import com.brinevex.manage.widgets.UserRemindDialog
import com.baidu.mobads.action.BaiduAction
import com.blankj.utilcode.util.ActivityUtils
import com.bun.miitmdid.core.JLibrary
import com.igexin.sdk.PushManager
import com.kwai.monitor.log.TurboAgent
import com.kwai.monitor.log.TurboConfig
import com.scwang.smart.refresh.footer.ClassicsFooter
import com.scwang.smart.refresh.header.ClassicsHeader
import com.scwang.smart.refresh.layout.SmartRefreshLayout
import com.umeng.analytics.MobclickAgent
import com.umeng.commonsdk.UMConfigure
import ren.yale.android.cachewebviewlib.WebViewCacheInterceptor
import ren.yale.android.cachewebviewlib.WebViewCacheInterceptorInst

class SplashViewModel : BaseViewModel(), CheckVersionListener {

    /**
     * Compared with the running process name in initWebView; a match means the default process,
     * which keeps WebView's default data directory.
     */
    private val PROCESSNAME = "com.brinevex.manage"
    companion object {
        /**
         * Action code posted through action when the user accepts an update, with the download
         * address attached under the key "url".
         */
        const val DOWNLOAD_NEW_VERSION = 123123
    }

    fun init(intent: Intent) {
        // Both branches end with the same ApiServer.getVersion call, so the splash flow goes on
        // only through the CheckVersionListener callbacks below. A missing or empty appToken skips
        // the user-info request.
        startWork {
            work {
                val appToken = intent.getStringExtra("appToken")
                val userType =
                    intent.getIntExtra("userType", 0)
                if (appToken.isNullOrEmpty()) {
                    ApiServer.getVersion(this@SplashViewModel)
                } else {
                    //2. 请求用户信息
                    val decodeData = GxEduUtil.decode(appToken)
                    // The decoded token supplies the accessToken and openId that the user-info
                    // request needs.
                    val appTokenDecodeResp =
                        decodeData.to(GxEduAppTokenDecodeResp::class.java)
                    //3. 拿到用户信息
                    val gxEduUserInfo =
                        ApiServer.getGxEduUserInfo(
                            GxEduGetUserInfoReq(
                                appTokenDecodeResp.accessToken,
                                appTokenDecodeResp.openId,
                                "YOUR_GXEDU_APP_ID"
                            )
                        )
                    System.out.println("和教育用户信息$gxEduUserInfo")
                    ApiServer.getVersion(this@SplashViewModel)
                }

            }
            onStart {
                true
            }
            onFinally {
                true
            }
        }
    }


    /**
     * 检查更新
     */
    private fun checkUpdate(updateInfo: CheckUpdateResp.VersionInfo?): Boolean {
        // Returns true only when an update dialog was shown, and then navigation waits for one of
        // its buttons. An equal or older version calls go2nextPage and returns false.
        if (null != updateInfo) {
            // Both ASCII '.' and full-width '。' separate the parts; a part that is not a number
            // counts as 0. A null appVersion throws here.
            var newVersion = updateInfo.appVersion!!.split(".", "。").map { it.toIntOrNull() ?: 0 }
            // The installed version is fixed as "4.0.7.1", so it must be edited by hand on each
            // release.
            val currentVersion = "4.0.7.1".split(".").map { it.toInt() }
            // isUpdated is a string flag: only "1" makes the update forced, and any other value,
            // null included, gives the optional dialog.
            val forceUpdate = updateInfo.isUpdated
            Log.e("checkUpdate", "newVersion : $newVersion currentVersion : $currentVersion")
            // Versions are compared part by part as numbers, a missing part counting as 0, so
            // "4.0.10.0" is newer than "4.0.7.1". An equal or lower version skips the dialog.
            val diff = (0 until maxOf(newVersion.size, currentVersion.size))
                .map { (newVersion.getOrNull(it) ?: 0) - (currentVersion.getOrNull(it) ?: 0) }
                .firstOrNull { it != 0 } ?: 0
            // For a server version "4.1", the parts are [4, 1] against [4, 0, 7, 1]. Index 0 gives
            // 0 and index 1 gives 1, so diff is 1 and a dialog appears. For "4.0.7", index 3
            // compares 0 with 1, so diff is -1 and the flow moves on.
            if (diff > 0) {
                //需要更新
                //0不强制更新 1强制更新
                if (forceUpdate == "1") {
                    // In the forced dialog, confirm shows a wait tip and posts the download action
                    // without calling go2nextPage. The other button finishes the top activity, so
                    // neither button leads on to the next page.
                    CommonDialog(ActivityUtils.getTopActivity()).apply {
                        setTitle("检查到新版本")
                        setContent(
                            HtmlCompat.fromHtml(
                                "更新",
                                HtmlCompat.FROM_HTML_MODE_COMPACT
                            )
                        )
                        setConfirm("立即更新") {
                            SimpleTipDialog(ActivityUtils.getTopActivity(), "正在更新，请稍等")
                                .show(5000)
                            // downloadUrl!! is read only when the button is tapped, and it throws
                            // at that moment if the server sent no address.
                            action.postValue(
                                ViewAction.start(
                                    DOWNLOAD_NEW_VERSION
                                ).with(
                                    "url",
                                    updateInfo.downloadUrl!!
                                )
                            )
                            dismiss()
                        }
                        setCancelButton("退出") {
                            ActivityUtils.getTopActivity().finish()
                            dismiss()
                        }
                        show()
                        hideCloseButton()
                        // Back and outside touches are disabled, so only updating or leaving the
                        // app gets past this dialog.
                        setCancelable(false)
                        setCanceledOnTouchOutside(false)
                    }
                } else {
                    // In the optional dialog, confirm posts the same download action, while the
                    // later button goes on with the normal start through go2nextPage.
                    CommonDialog(ActivityUtils.getTopActivity()).apply {
                        setTitle("检查到新版本")
                        setContent(
                            HtmlCompat.fromHtml(
                                "更新",
                                HtmlCompat.FROM_HTML_MODE_COMPACT
                            )
                        )
                        setConfirm("立即更新") {
                            action.postValue(
                                ViewAction.start(
                                    DOWNLOAD_NEW_VERSION
                                ).with(
                                    "url",
                                    updateInfo.downloadUrl!!
                                )
                            )
                            dismiss()
                        }
                        setCancelButton("稍后更新") {
                            go2nextPage()
                            dismiss()
                        }
                        show()
                        hideCloseButton()
                        setCancelable(false)
                        setCanceledOnTouchOutside(false)
                    }
                }
                return true
            } else {
                go2nextPage()
            }
        }
        return false
    }

    /**
     * 页面跳转
     * is Otherwise 没登录跳转登录页面
     */
    fun go2nextPage() {
        try {
            // A non-empty AppConfig.token goes home, and an empty one shows the reminder with type
            // 1, which leads to login. If anything in this block throws, the reminder is shown
            // with type 0, which leads to the guide page instead.
            if (AppConfig.token.isNotEmpty()) {
                Log.e("token", "token can use")
                go("/home/index", null, 0, true)
            } else Otherwise.apply {
                Log.e("token", "token can no use")
                remindDialogShow(1)
            }
        } catch (e: Exception) {
            remindDialogShow(0)
        }
    }

    /**
     * type decides where onSure goes: 0 opens the guide page and any other value opens login.
     * Cancel finishes the top activity without setting anything up.
     */
    private fun remindDialogShow(type: Int) {
        UserRemindDialog(
            ActivityUtils.getTopActivity(),
            object : UserRemindDialog.OnClickInterface {
                override fun onCancle(dialog: Dialog?) { //点击取消的事件
                    dialog?.dismiss()
                    ActivityUtils.getTopActivity().finish()
                }

                override fun onSure(dialog: Dialog?) { //点击确认的事件
                    dialog?.dismiss()
                    // initApplication runs before go, so the SDKs are ready when the next page
                    // opens. In this class it is called only here, so the token path to the home
                    // page does not run it.
                    initApplication()
                    if (type == 0) {
                        go("/guide/index", null, 0, true)
                    } else {
                        go("/login/index", null, 0, true)
                    }
                }
            }).show()

    }

    /*第三方sdk初始化*/
    private fun initApplication() {
        JLibrary.InitEntry(ActivityUtils.getTopActivity())
        BaiduAction.init(MyApplication.context, 0L, "YOUR_BAIDU_SECRET_KEY")             // 设置信息流的AppSid，该数值由百度提供
        BaiduAction.setActivateInterval(
            MyApplication.context,
            7
        ) // 设置激活间隔
        BaiduAction.setPrintLog(true)
        PushManager.getInstance().initialize(ActivityUtils.getTopActivity())
        PushManager.getInstance()
            .registerPushIntentService(
                ActivityUtils.getTopActivity(),
                MsgIntentService::class.java
            )
        WebViewCacheInterceptorInst.getInstance().init(
            WebViewCacheInterceptor.Builder(ActivityUtils.getTopActivity())
        )
        ApiServer.init()
        // These creators are registered on the SmartRefreshLayout class, so refresh layouts
        // created afterwards get a ClassicsHeader without the last-update time and a
        // ClassicsFooter.
        SmartRefreshLayout.setDefaultRefreshHeaderCreator { context, layout ->

            ClassicsHeader(
                context
            ).apply {
                setEnableLastTime(false)//		是否开启最后一次更新的时间
            }
        }
        SmartRefreshLayout.setDefaultRefreshFooterCreator { context, layout ->
            ClassicsFooter(
                context
            )
        }
        UMConfigure.init(
            ActivityUtils.getTopActivity(),
            UMConfigure.DEVICE_TYPE_PHONE,
            null
        )
        MobclickAgent.setPageCollectionMode(MobclickAgent.PageMode.MANUAL) //统计页面manual
        UMConfigure.setLogEnabled(true)
        // Android accepts setDataDirectorySuffix only before the process first uses WebView, so
        // this call has an effect only if no WebView has been created before the user confirms the
        // reminder.
        initWebView()
        // API 26+ is where NotificationChannel exists.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.N_MR1) {
            val channel = NotificationChannel("666", "aixuesheng", NotificationManager.IMPORTANCE_HIGH)  //渠道id 用于通知管理 看个人需要 设置android通知渠道
            channel.description = "aixuesheng"
            (ActivityUtils.getTopActivity().getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager).createNotificationChannel(
                channel
            )
        }
        // TurboAgent is set up only when the name that GetProcessName returns equals the package
        // name, that is, in the app's default process and not in any other process the app runs.
        if (ActivityUtils.getTopActivity().packageName == GetProcessName.getProcessName(
                ActivityUtils.getTopActivity()
            )
        ) {
            TurboAgent.init(
                TurboConfig.TurboConfigBuilder.create(ActivityUtils.getTopActivity())
                    .setAppId("YOUR_KUAISHOU_APP_ID")
                    .setAppName("love_student")
                    .setEnableDebug(true).build()
            )
        }
    }

    private fun initWebView() {
        // From API 28, Android does not let two processes share one WebView data directory. Any
        // process whose name differs from PROCESSNAME gets its own directory, suffixed with that
        // name, while below API 28 nothing changes.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            // 获得当前进程的名字
            val processName = Application.getProcessName()
            // 非默认进程使用单独的WebView数据目录
            if (PROCESSNAME != processName) { //判断不等于默认进程名称
                WebView.setDataDirectorySuffix(processName)
            }
        }
    }

    override fun versionState(versionInfo: CheckUpdateResp.VersionInfo) {
        // The Boolean from checkUpdate is not used; the dialog buttons, or go2nextPage inside
        // checkUpdate, decide the next step.
        checkUpdate(versionInfo)
    }

    override fun internetError() {
        // A failed version request does not stop the start: the user goes on as if no update
        // existed.
        go2nextPage()
    }

    /**
     * The server's message is shown, and the start goes on as on a network error.
     */
    override fun showErr(err: String) {
        SimpleTipDialog(ActivityUtils.getTopActivity(), err).show()
        go2nextPage()
    }

}
