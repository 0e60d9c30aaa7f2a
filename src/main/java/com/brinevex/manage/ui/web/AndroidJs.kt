/*
 * Bridges JavaScript in the app's web pages to native features. Each @JavascriptInterface method
 * can be called from the page: some return a string or number at once, others start native work
 * such as payment, sharing, WeChat login, saving images, or opening the map or dialer. Results of
 * asynchronous work go back into the page through execJs on the weakly held WebActivity, so they
 * are dropped if that activity has been collected. Other effects travel through EventBus posts and
 * shared AppConfig fields that other screens read. Four methods share one storage-permission flow
 * that requests at runtime and routes the outcome to a PermissionRequestCallback.
 */
package com.brinevex.manage.ui.web

import android.Manifest
import android.content.Intent
import android.content.res.Resources
import android.os.Build
import android.util.Log
import android.webkit.CookieManager
import android.webkit.JavascriptInterface
import android.webkit.WebStorage
import androidx.activity.result.contract.ActivityResultContracts
import com.brinevex.manage.R
import com.brinevex.manage.base.BaseEvent
import com.brinevex.manage.db.HandleStudent
import com.brinevex.manage.db.StudentEntity
import com.brinevex.manage.ext.PermissionRequestCallback
import com.brinevex.manage.ext.debug
import com.brinevex.manage.ext.getStr
import com.brinevex.manage.ext.hasPermission
import com.brinevex.manage.ext.openUrl
import com.brinevex.manage.ext.reLogin
import com.brinevex.manage.ext.to
import com.brinevex.manage.ext.toJsonStr
import com.brinevex.manage.ext.toast
import com.brinevex.manage.network.bean.req.H5GetInitData
import com.brinevex.manage.network.bean.req.WechatCodeReq
import com.brinevex.manage.network.bean.resp.ChildInfo
import com.brinevex.manage.network.bean.resp.GetChildInfoFormMsgPageResp
import com.brinevex.manage.network.bean.resp.H5StatusBarResp
import com.brinevex.manage.network.bean.resp.H5WechatPayResp
import com.brinevex.manage.network.bean.resp.H5WxSharePresentsResp
import com.brinevex.manage.network.bean.resp.H5WxShareResp
import com.brinevex.manage.service.UpdateService
import com.brinevex.manage.thirdparty.wx.IPay
import com.brinevex.manage.thirdparty.wx.PayListener
import com.brinevex.manage.thirdparty.wx.wxpay.WeiXinPay
import com.brinevex.manage.thirdparty.wx.wxpay.WxLoginCall
import com.brinevex.manage.thirdparty.wx.wxpay.WxUserInfo
import com.brinevex.manage.thirdparty.wx.wxpay.WxUtils
import com.brinevex.manage.utils.AppConfig
import com.brinevex.manage.utils.ImageUtil
import com.brinevex.manage.utils.IntentUtil
import com.brinevex.manage.utils.MapUtil
import com.brinevex.manage.utils.PackageUtil
import com.brinevex.manage.utils.zhifubao.PayResultListener
import com.brinevex.manage.utils.zhifubao.ZhifubaoPayUtil
import com.brinevex.manage.widgets.CommonDialog
import com.brinevex.manage.widgets.GifDialog
import com.blankj.utilcode.util.ActivityUtils
import com.blankj.utilcode.util.GsonUtils
import com.blankj.utilcode.util.ThreadUtils
import com.gyf.immersionbar.ImmersionBar
import com.tencent.mm.opensdk.modelpay.PayReq
import java.lang.ref.WeakReference
import java.text.SimpleDateFormat
import java.util.Date
import org.greenrobot.eventbus.EventBus
import org.json.JSONObject

/**
 * AndroidJs 处理来自JavaScript的调用，持有WebActivity的弱引用。其中方法注意：如果是异步执行且可能涉及Activity使用的请使用runOnUiThread
 *
 */
class AndroidJs(val webActivity: WeakReference<WebActivity>) {

    /**
     * 清除WebView缓存和Cookie
     */
    @JavascriptInterface
    fun clearCache() {
        // Clears the Web Storage data of every origin held by the WebView. The cookie removals
        // below take empty callbacks, so they finish asynchronously and this method returns
        // without waiting for them.
        WebStorage.getInstance().deleteAllData()
        val cookieManager = CookieManager.getInstance()
        // Cookie acceptance is switched on, so the WebView keeps storing new cookies after the
        // wipe.
        cookieManager.setAcceptCookie(true)
        cookieManager.removeAllCookies {}
        cookieManager.removeSessionCookies {}
    }

    /**
     * 关闭当前页面。如果提交的是添加学生，保存学生信息并给予绑定提示；如果是删除学生，清空当前学生
     */
    @JavascriptInterface
    fun close(extra: String? = null) {
        // The top activity is finished before extra is inspected, so the page closes even when
        // extra is null, empty or matches neither prefix.
        ActivityUtils.getTopActivity().finish()

        if (extra.isNullOrEmpty())
            return

        if (extra.startsWith("addChild")) {
            // drop(9) removes the 8-character "addChild" prefix plus one separator character. For
            // example, "addChild=42" yields the id "42", which becomes the current student.
            val studentId = extra.drop(9)
            debug(studentId)
            AppConfig.currentStudentId = studentId
            Log.e("androidJS", "add student : $studentId")
            //插入
            var entity = StudentEntity()
            // The new local record starts every click counter at 0 and stamps each counter's date
            // with today's date in yyyy-MM-dd form.
            entity.studentID = studentId

            entity.bind_device_click = 0
            entity.open_vip_click = 0
            entity.vip_expire_click = 0
            entity.student_update_click = 0
            entity.other_click = 0

            val dateFormat = SimpleDateFormat("yyyy-MM-dd")

            entity.bind_device_click_date = dateFormat.format(Date())
            entity.open_vip_click_date = dateFormat.format(Date())
            entity.vip_expire_click_date = dateFormat.format(Date())
            entity.student_update_click_date = dateFormat.format(Date())
            entity.other_click_date = dateFormat.format(Date())

            // Persisted through HandleStudent, using the activity on top at this moment as the
            // context.
            HandleStudent.insertStudentInfo(ActivityUtils.getTopActivity(), entity)

            // The bind prompt is delayed by 1000 ms and looks up the top activity only when it
            // runs, so the host activity is chosen a second after finish() was requested, not at
            // call time.
            ThreadUtils.getMainHandler().postDelayed(
                {
                    val dialog = CommonDialog(ActivityUtils.getTopActivity())
                    dialog.setTitle("绑定孩子手机")
                    dialog.setContent("已添加孩子信息，立即绑定孩子手机？")
                    dialog.setConfirm(
                        "立即绑定"
                    ) {
                        // The link reads AppConfig.currentStudentId when the button is tapped.
                        // That is the id stored above unless something has changed it in the
                        // meantime.
                        openUrl("", "care/BannerBind", extra = "studentId=${AppConfig.currentStudentId}")
                        dialog.dismiss()
                    }
                    dialog.show()
                    // The cancel button is hidden after show(), leaving only the bind action in
                    // the dialog.
                    dialog.hideCancelButton()
                }, 1000
            )
        } else if (extra.startsWith("delChild")) {
            Log.e("androidJS", "del student : ${AppConfig.currentStudentId}")
            // Deleting a child clears both current-student fields to empty strings; no local
            // record is removed here.
            AppConfig.currentStudentId = ""
            AppConfig.currentStudentName = ""
        }
    }

    /**
     * 设置标题栏
     */
    @JavascriptInterface
    fun setTitleBar(json: String) {
        // Parses the page's JSON into H5StatusBarResp and broadcasts it on EventBus; subscribers
        // for that type apply the title bar.
        val h5StatusBarResp = json.to(H5StatusBarResp::class.java)
        EventBus.getDefault().post(h5StatusBarResp)
    }

    /**
     * 重新登录
     */
    @JavascriptInterface
    fun relogin() {
        reLogin()
    }

    /**
     * 调起相机
     */
    @JavascriptInterface
    fun getCamera() {
        // Only a plain string event is posted; the camera itself is opened by whichever EventBus
        // subscriber handles "takePic".
        EventBus.getDefault().post("takePic")
    }

    /**
     * 保存图片
     */
    @JavascriptInterface
    fun saveImg(json: String) {
        // The payload must be a JSON object with a string field "data" holding base64 image data;
        // org.json throws JSONException when that field is absent.
        ActivityUtils.getTopActivity().runOnUiThread {
            // Without write permission nothing is saved. checkSdCardPermission only shows a dialog
            // that points to app settings, so the page has to call again afterwards.
            if (!checkSdCardPermission()) return@runOnUiThread
            val obj = JSONObject(json)
            val base64 = obj.getString("data")
            ImageUtil.base642file(base64)
        }
    }

    /**
     * 分享到微信
     */
    @JavascriptInterface
    fun shareVX(obj: String) {
        // The share stops with a toast when the package com.tencent.mm is not installed.
        if (!PackageUtil.isInstalled("com.tencent.mm")) {
            toast(R.string.wechat_uninstalled)
            return
        }

        ActivityUtils.getTopActivity().runOnUiThread {


            //判断是否有权限
            webActivity.get()?.let {
                // granted parses the share JSON only once permission is available. It then writes
                // the base64 bitmap to a file and passes that file, with title, description and
                // type, to WxUtils.shareImage.
                val permissionRequestCallback = PermissionRequestCallback().apply {
                    granted = {
                        val h5WxShareResp = obj.to(H5WxShareResp::class.java)
                        WxUtils.shareImage(
                            ActivityUtils.getTopActivity(),
                            h5WxShareResp.title,
                            h5WxShareResp.desc,
                            h5WxShareResp.type,
                            ImageUtil.base642file(h5WxShareResp.bitmap)
                        )
                    }

                    denied = { toast(R.string.permission_denied) }

                    explained = { toast(R.string.permission_explained) }
                }

                // Runtime requests apply from API 23 (M). Below that, or when the permission is
                // already held, the granted branch runs directly.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M
                    && !it.hasPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE)
                ) {
                    // A launcher is registered under the key "storage" and launched at once. The
                    // result goes to granted; to explained when the system reports that a
                    // rationale should be shown; otherwise to denied.
                    it.activityResultRegistry.register(
                        "storage",
                        ActivityResultContracts.RequestPermission()
                    ) { isGranted ->
                        when {
                            isGranted -> permissionRequestCallback.granted(Manifest.permission.WRITE_EXTERNAL_STORAGE)
                            it.shouldShowRequestPermissionRationale(Manifest.permission.WRITE_EXTERNAL_STORAGE) ->
                                permissionRequestCallback.explained(Manifest.permission.WRITE_EXTERNAL_STORAGE)
                            else -> permissionRequestCallback.denied(Manifest.permission.WRITE_EXTERNAL_STORAGE)
                        }
                    }
                        .launch(Manifest.permission.WRITE_EXTERNAL_STORAGE)
                } else {
                    permissionRequestCallback.granted(Manifest.permission.WRITE_EXTERNAL_STORAGE)
                }
            }


        }
    }

    /**
     * Returns true at once when write-storage permission is held. Otherwise it shows a settings
     * dialog and returns false without waiting for the user's choice, so callers must stop and
     * rely on a later retry.
     */
    private fun checkSdCardPermission(): Boolean {
        val activity = ActivityUtils.getTopActivity()

        if (activity.hasPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE)) return true

        val dialog = CommonDialog(activity)
        dialog.setTitleRes(R.string.tip)
        dialog.setContent(R.string.need_sdcard_permission_tip.getStr())
        dialog.setConfirm(R.string.goto_open.getStr()) {
            // Opens this package's detail settings page so the user can grant storage access by
            // hand.
            IntentUtil.openAppDetailSetting("com.brinevex.manage", true)
            dialog.dismiss()
        }

        dialog.setCancelButton(R.string.cancel.getStr()) {
            dialog.dismiss()
        }
        dialog.show()
        return false
    }

    /**
     * 绑定微信 获取code
     **/
    @JavascriptInterface
    fun bingWX() {
        // Binding needs WeChat installed; otherwise the user sees a toast and the page gets no
        // callback.
        if (!PackageUtil.isInstalled("com.tencent.mm")) {
            toast(R.string.wechat_uninstalled)
            return
        }
        WxUtils.login(ActivityUtils.getTopActivity(), call = object : WxLoginCall {
            // Only the authorization code is used; full user info is ignored here.
            override fun onSuccess(wxUserInfo: WxUserInfo) {}

            override fun onCodeReceive(code: String) {
                // The code is wrapped in WechatCodeReq and pushed to the page through a JavaScript
                // callback. If the WebActivity has been collected, the code is dropped.
                webActivity.get()?.execJs(H5Constant.CallBack.wechatCode(WechatCodeReq(code)))
            }

            override fun onFail(errorMessage: String) {
                // Failures are only shown as a toast; the page receives nothing.
                toast(errorMessage)
            }
        })
    }

    /**
     * 微信支付 后台返回签名
     * @param json
     */
    @JavascriptInterface
    fun paymentVX(json: String) {
        if (!PackageUtil.isInstalled("com.tencent.mm")) {
            toast(R.string.wechat_uninstalled)
            return
        }
        // Fields of the server-signed order are copied one to one into the SDK's PayReq. package
        // needs backticks because it is a Kotlin keyword.
        val weiChatInfoItem = json.to(H5WechatPayResp::class.java)
        val activity = ActivityUtils.getTopActivity()

        val req = PayReq()
        req.appId = weiChatInfoItem.appid
        req.partnerId = weiChatInfoItem.partnerid
        req.prepayId = weiChatInfoItem.prepayid
        req.packageValue = weiChatInfoItem.`package`
        req.nonceStr = weiChatInfoItem.noncestr
        req.timeStamp = weiChatInfoItem.timestamp
        req.sign = weiChatInfoItem.sign

        // Every outcome is reported to the page through the same payStatus callback, carrying a
        // localized success, failure or cancel string rather than a code.
        val weixinPay = WeiXinPay(activity, req)
        weixinPay.startPay(object : PayListener {
            override fun success(payHelper: IPay) {
                webActivity.get()
                    ?.execJs(H5Constant.CallBack.payStatus(R.string.pay_successed.getStr()))
            }

            override fun failed(payHelper: IPay) {
                webActivity.get()
                    ?.execJs(H5Constant.CallBack.payStatus(R.string.pay_failed.getStr()))
            }

            override fun cancel(payHelper: IPay) {
                webActivity.get()
                    ?.execJs(H5Constant.CallBack.payStatus(R.string.pay_cancelled.getStr()))
            }
        })
    }

    /**
     * 阿里支付
     */
    @JavascriptInterface
    fun paymentAlipay(orderInfo: String) {
        // Results post to the main handler with a 10 ms delay, so execJs runs on the main thread
        // whichever thread the listener fires on. Unlike the WeChat flow, this listener has no
        // cancel case.
        val zfb = ZhifubaoPayUtil(ActivityUtils.getTopActivity())
        zfb.setPayResultListener(object : PayResultListener {
            override fun paySucceed() {
                ThreadUtils.getMainHandler().postDelayed({
                    webActivity.get()
                        ?.execJs(H5Constant.CallBack.payStatus(R.string.pay_successed.getStr()))
                }, 10)
            }

            override fun payFail() {
                ThreadUtils.getMainHandler().postDelayed({
                    webActivity.get()
                        ?.execJs(H5Constant.CallBack.payStatus(R.string.pay_failed.getStr()))
                }, 10)
            }
        })
        // initPay starts the payment with the order string exactly as the page supplied it.
        zfb.initPay(orderInfo)
    }

    /**
     * 调起系统 地图
     * @param lng 经度
     * @param lat 纬度
     */
    @JavascriptInterface
    fun openSysMap(lng: String?, lat: String?) {
        if (lat.isNullOrEmpty() || lng.isNullOrEmpty()) {
            toast(R.string.invalid_latlng)
            return
        }
        // The page passes longitude first, but openThirdPartyMap receives latitude first.
        MapUtil.openThirdPartyMap(lat.toDouble(), lng.toDouble())
    }

    /**
     * 扫描页面回调
     * @param childId
     */
    @JavascriptInterface
    fun getScan(childId: String) {
        Log.e("getScan", "childId:$childId")
        // Posted as sticky, so a subscriber that registers after this call still receives the last
        // "scan" event with the child id.
        EventBus.getDefault().postSticky(BaseEvent("scan", childId))

    }

    /**
     * 获取经纬度地址信息
     */
    @JavascriptInterface
    fun geolocation(): String {
        // Blank covers both empty and whitespace-only text, and either returns "". Otherwise the
        // stored location string is returned unchanged.
        return if (AppConfig.locationInfo.isBlank()) {
            ""
        } else {
            AppConfig.locationInfo
        }
    }

    /**
     * 更新应用
     */
    @JavascriptInterface
    fun updateApp(apkUrl: String) {
        // Called on the web view's bridge thread: the permission request runs on the UI thread.
        ActivityUtils.getTopActivity().runOnUiThread {
            // If the WebActivity has been collected, no permission request is made and the update
            // is not started.
            webActivity.get()?.let {
                val permissionRequestCallback = PermissionRequestCallback().apply {
                    granted = {
                        ActivityUtils.getTopActivity().startService(
                            Intent(
                                ActivityUtils.getTopActivity(),
                                UpdateService::class.java
                            ).apply {
                                // On grant, UpdateService is started with the APK URL in the
                                // "path" extra.
                                putExtra("path", apkUrl)
                            })
                    }

                    denied = { toast(R.string.permission_denied) }

                    explained = { toast(R.string.permission_explained) }
                }

                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M
                    && !it.hasPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE)
                ) {
                    it.activityResultRegistry.register(
                        "storage",
                        ActivityResultContracts.RequestPermission()
                    ) { isGranted ->
                        when {
                            isGranted -> permissionRequestCallback.granted(Manifest.permission.WRITE_EXTERNAL_STORAGE)
                            it.shouldShowRequestPermissionRationale(Manifest.permission.WRITE_EXTERNAL_STORAGE) ->
                                permissionRequestCallback.explained(Manifest.permission.WRITE_EXTERNAL_STORAGE)
                            else -> permissionRequestCallback.denied(Manifest.permission.WRITE_EXTERNAL_STORAGE)
                        }
                    }
                        .launch(Manifest.permission.WRITE_EXTERNAL_STORAGE)
                } else {
                    permissionRequestCallback.granted(Manifest.permission.WRITE_EXTERNAL_STORAGE)
                }
            }
        }

    }

    /**
     * 获取扫码页面返回的孩子信息
     */
    @JavascriptInterface
    fun getChildrenFromMessagePage(): String {
        // Returns "" when nothing is stored. Otherwise the stored JSON is parsed into
        // GetChildInfoFormMsgPageResp and serialized again, so the page gets that class's form of
        // it rather than the raw stored string.
        return if (AppConfig.childInfoFormMsgItem.isEmpty()) {
            ""
        } else {
            GsonUtils.fromJson(
                AppConfig.childInfoFormMsgItem,
                GetChildInfoFormMsgPageResp::class.java
            )
                .toJsonStr()
        }
    }

    /**
     * 打开网页
     */
    @JavascriptInterface
    fun openWeb(url: String, title: String, isTitleBar: String) {
        // Only the exact string "1" shows the toolbar; "true", "0" or any other value hides it.
        // openUrl takes the title first and the url second.
        openUrl(title, url, showToolbar = isTitleBar == "1")
    }


    /**
     * 刷新列表
     */
    @JavascriptInterface
    fun refreshStudentList() {
        // The "refreshHome" event is posted on the main thread after 500 ms.
        ThreadUtils.getMainHandler().postDelayed(
            {
                EventBus.getDefault().post("refreshHome")
            },
            500
        )
    }

    /**
     * 绑定成功
     */
    @JavascriptInterface
    fun bindSucceedAndpopToRootViewController(childId: String) {
        // After 500 ms, close() with no extra finishes the top activity and returns straight after
        // finish(). Then the bound child becomes current and the event is posted.
        ThreadUtils.getMainHandler().postDelayed(
            {
                close()
                AppConfig.currentStudentId = childId
                EventBus.getDefault()
                    .post("bindSucceedAndpopToRootViewController")
            },
            500
        )
    }

    /**
     * 绑定成功
     */
    @JavascriptInterface
    fun bindSuccess() {
        // Uses the same 500 ms delay as the other bind notification before posting
        // "bindDeviceSuccess".
        ThreadUtils.getMainHandler().postDelayed(
            {
                EventBus.getDefault()
                    .post("bindDeviceSuccess")
            },
            500
        )
    }

    /**
     * 调起系统电话
     */
    @JavascriptInterface
    fun getCallPhone(num: String) {
        // Builds a tel: URI from the number exactly as given; for example, "123" becomes
        // "tel:123".
        IntentUtil.open("tel:$num")
    }

    /**
     * 获取版本号
     */
    @JavascriptInterface
    fun getVersion(): String {
        // The version is a fixed string literal and is not read from the package info.
        return "4.0.7.1"
    }

    /**
     * 获取AppConfig中的TOKEN
     */
    @JavascriptInterface
    fun getInitData(): String {
        // Token, user id and current student id are returned as they are stored in AppConfig.
        val token = AppConfig.token
        val userId = AppConfig.userid
        val studentId = AppConfig.currentStudentId

        var currentData = ""
        // currentData stays "" unless student info is stored. If it is, the info is parsed as
        // ChildInfo and serialized back to JSON, then carried as a string field inside the outer
        // JSON.
        if (AppConfig.currentStudentInfo.isNotEmpty()) {
            currentData = AppConfig.currentStudentInfo.to(ChildInfo::class.java).toJsonStr()
        }

        return H5GetInitData(token, userId, studentId, currentData).toJsonStr()
    }

    /**
     * 获取状态栏高度
     */
    @JavascriptInterface
    fun getStatusBar(): Int {
        // Example: 80 px at density 3.0 gives 26.67 + 0.5 = 27.17, returned as 27. The density
        // comes from the system resources, not the activity's.
        val statusBarHeight = ImmersionBar.getStatusBarHeight(ActivityUtils.getTopActivity()).toFloat()
        // px 转 dp，四舍五入
        return (statusBarHeight / Resources.getSystem().displayMetrics.density + 0.5f).toInt()

    }

    @JavascriptInterface
    fun geoVxcode() {
    }

    /**
     * 提示
     */
    @JavascriptInterface
    fun tip(msg: String) {
        // Shows msg as a toast exactly as received.
        toast(msg)
    }

    /**
     * 分享图片选择数量
     * num  图片选择数量
     */
    @JavascriptInterface
    fun setImageSelectNum(num: Int) {
        // Forwards the page's limit for image selection to WebActivity; ignored once the activity
        // has been collected.
        webActivity.get()?.setSelectImageMaxNum(num)
    }


    /**
     * 开通vip体验卡
     */
    @JavascriptInterface
    fun showGif(day: Int = 3) {
        // The dialog appears one second later on whichever activity is on top then, showing the
        // day count in its text; confirm only dismisses it.
        ThreadUtils.getMainHandler().postDelayed(
            {
                val dialog = GifDialog(ActivityUtils.getTopActivity())
                dialog.setContent("您的${day}天VIP已到账")
                dialog.setConfirm(
                    "立即体验"
                ) {

                    dialog.dismiss()
                }
                dialog.show()
            }, 1000
        )

    }

    /**
     * 保存图片
     */
    @JavascriptInterface
    fun downloadImageWithUrl(imgUrl: String) {

        // The fetch and the base64 conversion both run on the calling bridge thread before
        // switching, so the UI thread handles only the permission check and the file write.
        val bitmap = ImageUtil.returnBitMap(imgUrl)

        val base64 = ImageUtil.bitmapToBase64(bitmap)

        ActivityUtils.getTopActivity().runOnUiThread {

            if (!checkSdCardPermission()) return@runOnUiThread

            // When bitmapToBase64 returns null, nothing is written.
            base64?.let {
                ImageUtil.base642file(it)
            }
        }
    }

    /**
     * 分享到微信
     */
    @JavascriptInterface
    fun shareSaveImg(obj: String) {
        if (!PackageUtil.isInstalled("com.tencent.mm")) {
            toast(R.string.wechat_uninstalled)
            return
        }

        // Unlike shareVX, the bitmap field here holds an image address, which is fetched below
        // rather than decoded from base64.
        val h5WxShareResp = obj.to(H5WxShareResp::class.java)

        //下载图片并转为Base64
        val bitmap = ImageUtil.returnBitMap(h5WxShareResp.bitmap)
        val base64 = ImageUtil.bitmapToBase64(bitmap)

        ActivityUtils.getTopActivity().runOnUiThread {


            //判断是否有权限
            webActivity.get()?.let {
                val permissionRequestCallback = PermissionRequestCallback().apply {
                    // A null base64 is passed on as a null image file instead of stopping the
                    // share.
                    granted = {
                        WxUtils.shareImage(
                            ActivityUtils.getTopActivity(),
                            h5WxShareResp.title,
                            h5WxShareResp.desc,
                            h5WxShareResp.type,
                            if (base64 == null) null else ImageUtil.base642file(base64)
                        )
                    }

                    denied = { toast(R.string.permission_denied) }

                    explained = { toast(R.string.permission_explained) }
                }

                // Same storage-permission flow as shareVX: request on API 23 and above when
                // missing, otherwise share at once.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M
                    && !it.hasPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE)
                ) {
                    it.activityResultRegistry.register(
                        "storage",
                        ActivityResultContracts.RequestPermission()
                    ) { isGranted ->
                        when {
                            isGranted -> permissionRequestCallback.granted(Manifest.permission.WRITE_EXTERNAL_STORAGE)
                            it.shouldShowRequestPermissionRationale(Manifest.permission.WRITE_EXTERNAL_STORAGE) ->
                                permissionRequestCallback.explained(Manifest.permission.WRITE_EXTERNAL_STORAGE)
                            else -> permissionRequestCallback.denied(Manifest.permission.WRITE_EXTERNAL_STORAGE)
                        }
                    }
                        .launch(Manifest.permission.WRITE_EXTERNAL_STORAGE)
                } else {
                    permissionRequestCallback.granted(Manifest.permission.WRITE_EXTERNAL_STORAGE)
                }
            }


        }
    }


    /**
     * 分享小程序
     *
     */
    @JavascriptInterface
    fun ShareApplet(obj: String) {
        if (!PackageUtil.isInstalled("com.tencent.mm")) {
            toast(R.string.wechat_uninstalled)
            return
        }

        ActivityUtils.getTopActivity().runOnUiThread {

            //判断是否有权限
            webActivity.get()?.let {
                val permissionRequestCallback = PermissionRequestCallback().apply {
                    // Any exception from parsing or from the mini-program share is caught here and
                    // goes no further, so the page receives no result either way.
                    granted = {
                        try {
                            val resp = obj.to(H5WxSharePresentsResp::class.java)
                            WxUtils.shareWxProgram(ActivityUtils.getTopActivity(), resp)
                        } catch (ex: Exception) {

                        }


                    }
                    denied = { toast(R.string.permission_denied) }
                    explained = { toast(R.string.permission_explained) }
                }

                // The mini-program share also passes through the storage-permission request before
                // anything is sent.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M
                    && !it.hasPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE)
                ) {
                    it.activityResultRegistry.register(
                        "storage",
                        ActivityResultContracts.RequestPermission()
                    ) { isGranted ->
                        when {
                            isGranted -> permissionRequestCallback.granted(Manifest.permission.WRITE_EXTERNAL_STORAGE)
                            it.shouldShowRequestPermissionRationale(Manifest.permission.WRITE_EXTERNAL_STORAGE) ->
                                permissionRequestCallback.explained(Manifest.permission.WRITE_EXTERNAL_STORAGE)
                            else -> permissionRequestCallback.denied(Manifest.permission.WRITE_EXTERNAL_STORAGE)
                        }
                    }
                        .launch(Manifest.permission.WRITE_EXTERNAL_STORAGE)
                } else {
                    permissionRequestCallback.granted(Manifest.permission.WRITE_EXTERNAL_STORAGE)
                }
            }


        }


    }
}
