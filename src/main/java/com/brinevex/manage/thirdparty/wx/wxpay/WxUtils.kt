/*
 * Wraps the WeChat OpenSDK for login and for sharing web pages, images and mini programs, sending
 * every SDK request through one lazily created IWXAPI. Login keeps its listener and the auto-fetch
 * flag in shared object state, then sends an auth request whose transaction carries a login
 * prefix. When an intent is passed to handleWxIntent, the SDK calls back onResp on this object,
 * which sorts the response by that prefix and hands login results to onRespByLogin. With
 * auto-fetch on, the code is traded for an access token and then a user profile over HTTP on a
 * background thread, and the listener is called from that thread.
 */
package com.brinevex.manage.thirdparty.wx.wxpay

import android.content.Context
import android.content.Intent
import android.graphics.Bitmap

import com.brinevex.manage.network.bean.resp.H5WxSharePresentsResp
import com.brinevex.manage.utils.SystemUtil
import com.tencent.mm.opensdk.constants.ConstantsAPI
import com.tencent.mm.opensdk.modelbase.BaseReq
import com.tencent.mm.opensdk.modelbase.BaseResp
import com.tencent.mm.opensdk.modelmsg.SendAuth
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX
import com.tencent.mm.opensdk.modelmsg.WXImageObject
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage
import com.tencent.mm.opensdk.modelmsg.WXMiniProgramObject
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject
import com.tencent.mm.opensdk.openapi.IWXAPI
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler
import com.tencent.mm.opensdk.openapi.WXAPIFactory

import java.io.IOException
import java.net.HttpURLConnection
import java.net.URL

import kotlin.concurrent.thread
import kotlin.io.readText

import org.json.JSONObject

/**
 * The object is itself the IWXAPIEventHandler given to handleIntent, so SDK callbacks land in
 * onReq and onResp below.
 */
object WxUtils : IWXAPIEventHandler {
    const val APP_ID = "YOUR_WX_APP_ID"
    private const val APP_SECRET = "YOUR_WX_APP_SECRET"

    private const val TRANSACTION_TYPE_SHARE = "WECHAT_SHARE"
    private const val TRANSACTION_TYPE_LOGIN = "WECHAT_LOGIN"

    private const val SHARE_TYPE_SESSION = SendMessageToWX.Req.WXSceneSession
    private const val SHARE_TYPE_TIMELINE = SendMessageToWX.Req.WXSceneTimeline

    /**
     * Results of getType; onResp acts only on TYPE_LOGIN, so share and unknown responses are
     * dropped.
     */
    private const val TYPE_SHARE = 0
    private const val TYPE_LOGIN = 1
    private const val TYPE_UNKNOWN = 2

    /**
     * Built from whichever context reaches getWxApi first; contexts passed in later calls are not
     * used once this is set.
     */
    private var wxApi: IWXAPI? = null
    /**
     * Creates the API with signature checking on and registers the app id once; the non-null
     * assertion holds because the field is set just above on first use.
     */
    private fun getWxApi(context: Context): IWXAPI {
        if (wxApi == null) {
            wxApi = WXAPIFactory.createWXAPI(context, APP_ID, true)
            wxApi?.registerApp(APP_ID)
        }
        return wxApi!!
    }

    /**
     * Only one pending login is held: a second login call before a response replaces the first
     * listener, which then never hears back.
     */
    private var wxLoginListener: WxLoginCall? = null

    /**
     * Read when the response arrives, not when login is called, so the value from the latest login
     * call wins.
     */
    private var autoGetWxInfoByCode: Boolean = false

    override fun onResp(resp: BaseResp?) {

        // Pay responses are skipped; a null response also passes this test, but getType then
        // returns TYPE_UNKNOWN and nothing happens.
        if (resp?.type != ConstantsAPI.COMMAND_PAY_BY_WX) {
            val type = getType(resp)
            if (type == TYPE_LOGIN) {
                onRespByLogin(resp, wxLoginListener)
                // Cleared after dispatch so one login response reaches one listener; getUserInfo
                // has already captured the listener, so its later callbacks still arrive.
                wxLoginListener = null
            }
        }
    }

    /**
     * 微信登录
     * @param context 上下文
     * @param autoGetWxInfoByCode 拿到code后是否自动调用微信获取用户信息的接口，默认为 false ，交由使用方自行判断。
     */
    fun login(context: Context, autoGetWxInfoByCode: Boolean = false, call: WxLoginCall?): Boolean {
        // Stored before sending because the answer comes later through onResp; if sendReq returns
        // false the listener stays stored anyway.
        wxLoginListener = call
        WxUtils.autoGetWxInfoByCode = autoGetWxInfoByCode
        return getWxApi(context).sendReq(SendAuth.Req().apply {
            scope = "snsapi_userinfo"
            state = "wx_login"
            // The prefix lets getType recognise the answer, e.g. "WECHAT_LOGIN" followed by the
            // current milliseconds.
            transaction = buildTransaction(TRANSACTION_TYPE_LOGIN)
        })
    }

    /**
     * Cancel and denial each map to their own message, any other non-OK code to a message carrying
     * the number; only ERR_OK is cast to SendAuth.Resp to read the code.
     */
    private fun onRespByLogin(resp: BaseResp?, call: WxLoginCall?) {
        if (resp == null) return
        when (resp.errCode) {
            BaseResp.ErrCode.ERR_USER_CANCEL -> call?.onFail("用户取消登录")
            BaseResp.ErrCode.ERR_AUTH_DENIED -> call?.onFail("用户拒绝登录")
            BaseResp.ErrCode.ERR_OK -> {
                if (autoGetWxInfoByCode) {
                    getUserInfo(resp, call)
                } else {
                    call?.onCodeReceive((resp as SendAuth.Resp).code)
                }
            }
            else -> call?.onFail("其他错误：${resp.errCode}")
        }
    }

    private fun getUserInfo(resp: BaseResp?, call: WxLoginCall?) {
        // Both HTTP calls block, so they run on a new thread, and onSuccess and onFail are invoked
        // on that thread, not the main one.
        thread() {
            val accessTokenUrl =
                "https://api.weixin.qq.com/sns/oauth2/access_token?appid=$APP_ID&secret=${APP_SECRET}&code=${(resp as SendAuth.Resp).code}&grant_type=authorization_code"
            val accessTokenResp = accessTokenUrl.httpGet()
            if (accessTokenResp == null) {
                call?.onFail("请求用户信息失败")
                return@thread
            }
            val json = JSONObject(accessTokenResp)
            // An error answer (errcode, errmsg) comes with HTTP 200 too, and has no access_token.
            if (!json.has("access_token")) {
                call?.onFail("请求用户信息失败")
                return@thread
            }
            // The token and openid from the first answer are the two parameters of the profile
            // request.
            val accessToken = json["access_token"] as? String
            val openid = json["openid"] as? String
            val userInfoUrl =
                "https://api.weixin.qq.com/sns/userinfo?access_token=$accessToken&openid=$openid"
            val userInfoResp = userInfoUrl.httpGet()
            if (userInfoResp == null) {
                call?.onFail("请求用户信息失败")
                return@thread
            }
            val respJson = JSONObject(userInfoResp)
            val userOpenid = respJson["openid"] as? String
            val nickname = respJson["nickname"] as? String
            // The cast gives a value only when the parser read sex as an Int; any other type gives
            // null.
            val sex = respJson["sex"] as? Int
            val language = respJson["language"] as? String
            val city = respJson["city"] as? String
            val province = respJson["province"] as? String
            val country = respJson["country"] as? String
            val headimgurl = respJson["headimgurl"] as? String
            // Copies the string array into an ArrayList; when the field is absent the result is
            // null.
            val privilege = respJson.optJSONArray("privilege")?.let { array ->
                ArrayList((0 until array.length()).map { array.getString(it) })
            }
            // unionid is only there when the app is bound to an open platform account.
            val unionid = respJson.opt("unionid") as? String
            // The access token is passed along with the profile so the caller can keep using it.
            call?.onSuccess(
                WxUserInfo(
                    userOpenid,
                    nickname,
                    sex,
                    language,
                    city,
                    province,
                    country,
                    headimgurl,
                    privilege,
                    unionid,
                    accessToken
                )
            )
        }
    }

    /**
     * Runs the GET on the calling thread and returns the body only for HTTP 200; connectTimeout of
     * 10000 ms limits the connection step.
     */
    private fun String.httpGet(): String? {
        val conn = URL(this).openConnection() as HttpURLConnection
        conn.requestMethod = "GET"
        conn.connectTimeout = 10000
        // A network failure or timeout gives null, as a non-200 answer does.
        return try {
            if (conn.responseCode == HttpURLConnection.HTTP_OK) {
                // The whole body is read as text with Kotlin's default UTF-8 and the reader is
                // closed by use.
                conn.inputStream.bufferedReader().use { it.readText() }
            } else {
                null
            }
        } catch (e: IOException) {
            null
        } finally {
            // Runs on every path, including the null returns and the caught exception.
            conn.disconnect()
        }

    }

    /**
     * 刷新accessToken
     * @param refreshToken 刷新accessToken的token
     */
    fun refreshToken(refreshToken: String) {
        "https://api.weixin.qq.com/sns/oauth2/refresh_token?appid=$APP_ID&grant_type=refresh_token&refresh_token=$refreshToken".httpGet()
    }

    /**
     * 微信分享
     * @param context 上下文
     * @param title 标题
     * @param desc 描述
     * @param url 链接
     * @param type 分享目标：SendMessageToWX.Req.WXSceneSession = 朋友； SendMessageToWX.Req.WXSceneTimeline = 朋友圈
     * @param bitmap 缩略图
     */
    fun share(
        context: Context,
        title: String,
        desc: String,
        url: String,
        type: Int,
        bitmap: Bitmap
    ) {
        // A web page object becomes the media message, with the bitmap as thumbnail and the scene
        // taken straight from type.
        WXWebpageObject().apply {
            webpageUrl = url
            WXMediaMessage(this).apply msg@{
                this.title = title
                setThumbImage(bitmap)
                this.description = desc
                getWxApi(context).sendReq(SendMessageToWX.Req().apply {
                    transaction = buildTransaction(TRANSACTION_TYPE_SHARE)
                    // The label is needed because inside the request's apply block this is the
                    // request, not the message.
                    this.message = this@msg
                    this.scene = type
                })
            }
        }
    }

    /**
     * 分享图片到微信
     *
     * @param context      上下文
     * @param title        标题
     * @param desc         描述
     * @param type         分享目标
     * @param imageFilePath 图片文件路径
     */
    fun shareImage(
        context: Context,
        title: String,
        desc: String,
        type: Int,
        imageFilePath: String?
    ) {
        // The image is referenced by file path and no thumbnail is set, unlike share.
        WXMediaMessage().apply msg@{
            this.title = title
            this.description = desc
            this.mediaObject = WXImageObject().apply {
                this.imagePath = imageFilePath
            }
            getWxApi(context).sendReq(SendMessageToWX.Req().apply {
                transaction = buildTransaction(TRANSACTION_TYPE_SHARE)
                this.message = this@msg
                this.scene = type
            })
        }
    }

    /**
     * 微信小程序分享
     */
    fun shareWxProgram(context: Context, resp: H5WxSharePresentsResp) {
        WXMiniProgramObject().apply {
            webpageUrl = "http://www.qq.com"// 兼容版本的微信将打开此链接
            // parseInt throws NumberFormatException when miniProgramType is not a whole number.
            miniprogramType = Integer.parseInt(resp.miniProgramType)// 正式版本：0，测试版本：1，体验版本：2
            userName = resp.userName// 小程序原始id
            path = resp.path

            WXMediaMessage(this).apply msg@{
                title = resp.title
                description = resp.description
                // The thumbnail comes from the base64 image in the response, converted to a bitmap
                // and then to bytes.
                val bitmap = SystemUtil.base64toBitmap(resp.hdImageData)

                thumbData = SystemUtil.bitmapToByte(bitmap)

                getWxApi(context).sendReq(SendMessageToWX.Req().apply {
                    // The prefix "miniProgram" matches neither prefix in getType, so the answer to
                    // this request is classified TYPE_UNKNOWN.
                    transaction = buildTransaction("miniProgram")
                    this.message = this@msg
                    // Mini program cards go to a chat session only; no scene parameter is taken.
                    this.scene = SHARE_TYPE_SESSION
                })
            }
        }
    }

    private fun buildTransaction(type: String?): String {
        // A null type gives bare milliseconds; a non-null type is prefixed, e.g. "WECHAT_SHARE"
        // plus the milliseconds.
        return if (type == null) System.currentTimeMillis().toString()
        else type + System.currentTimeMillis()
    }

    private fun getType(resp: BaseResp?): Int {
        return when {
            resp == null -> TYPE_UNKNOWN
            // Matching is by prefix because buildTransaction appends a timestamp, e.g.
            // "WECHAT_SHARE123" gives TYPE_SHARE.
            resp.transaction.startsWith(TRANSACTION_TYPE_SHARE) -> TYPE_SHARE
            resp.transaction.startsWith(TRANSACTION_TYPE_LOGIN) -> TYPE_LOGIN
            else -> TYPE_UNKNOWN
        }
    }

    /** 自定义方法 */
    internal fun handleWxIntent(context: Context, intent: Intent?) {
        // The SDK parses the intent and calls onReq or onResp on this object.
        getWxApi(context).handleIntent(intent, this)
    }

    /** IWXAPIEventHandler 方法区*/
    override fun onReq(req: BaseReq?) {}

}
