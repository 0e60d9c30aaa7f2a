/*
 * Sends the app's API calls to endpoints under BASE_URL by two routes. Most methods post their
 * request object as JSON through OkHttpClientManager and pass a ResultCallback, whose mType
 * decides what the answer is parsed into before the given listener is told. The two suspend calls
 * go through RxHttp instead: they run init first if needed, then await a parser. encode, decode
 * and processStateCode are public helpers for the Base64 body format and the status-code rules.
 */
package com.brinevex.manage.network

import android.util.Base64
import com.brinevex.manage.ext.reLogin
import com.brinevex.manage.ext.to
import com.brinevex.manage.ext.toJsonStr
import com.brinevex.manage.listenner.AddChildListener
import com.brinevex.manage.listenner.ArticleListener
import com.brinevex.manage.listenner.BannerListener
import com.brinevex.manage.listenner.CheckVersionListener
import com.brinevex.manage.listenner.CouponCheckAlertListener
import com.brinevex.manage.listenner.GetNewLocationListener
import com.brinevex.manage.listenner.LoginListener
import com.brinevex.manage.listenner.LoginWithCaptchaListener
import com.brinevex.manage.listenner.MsgListener
import com.brinevex.manage.listenner.MyChildInfoListener
import com.brinevex.manage.listenner.ParentsListener
import com.brinevex.manage.listenner.PolicyListener
import com.brinevex.manage.listenner.QueryDeviceBindListener
import com.brinevex.manage.listenner.QueryPopupListener
import com.brinevex.manage.listenner.ScanCodeListener
import com.brinevex.manage.listenner.StudentUpdateListener
import com.brinevex.manage.network.bean.req.AddChildReq
import com.brinevex.manage.network.bean.req.ChannelPostReq
import com.brinevex.manage.network.bean.req.ChildListReq
import com.brinevex.manage.network.bean.req.GetArticleReq
import com.brinevex.manage.network.bean.req.GetArticleSectionReq
import com.brinevex.manage.network.bean.req.GetCaptchaCodeReq
import com.brinevex.manage.network.bean.req.GetChildPolicyReq
import com.brinevex.manage.network.bean.req.GetHomePageDataReq
import com.brinevex.manage.network.bean.req.GetSafePolicyReq
import com.brinevex.manage.network.bean.req.GetUserInfoReq
import com.brinevex.manage.network.bean.req.GxEduGetUserInfoReq
import com.brinevex.manage.network.bean.req.KSreq
import com.brinevex.manage.network.bean.req.PostParentLocationReq
import com.brinevex.manage.network.bean.req.PushIdReq
import com.brinevex.manage.network.bean.req.RegisterAndLoginByMobileReq
import com.brinevex.manage.network.bean.req.RegisterAndLoginByWechatReq
import com.brinevex.manage.network.bean.req.ResetPasswordReq
import com.brinevex.manage.network.bean.req.ScanAndBindReq
import com.brinevex.manage.network.bean.req.SetSafePolicyReq
import com.brinevex.manage.network.bean.req.WXbindCodeReq
import com.brinevex.manage.network.bean.req.WXloginReq
import com.brinevex.manage.network.bean.resp.BaseResponse
import com.brinevex.manage.network.bean.resp.GxEduUserInfoResp
import com.brinevex.manage.network.bean.resp.UserPolicyInfoResp
import com.brinevex.manage.utils.AppConfig
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.OkHttpClient
import okhttp3.RequestBody
import okhttp3.RequestBody.Companion.toRequestBody
import okhttp3.Response
import rxhttp.wrapper.exception.HttpStatusCodeException
import rxhttp.wrapper.exception.ParseException
import rxhttp.wrapper.param.JsonParam
import rxhttp.wrapper.param.Method
import rxhttp.wrapper.param.RxHttp
import java.lang.reflect.Type

object ApiServer {

    /** Read on every call, so a test can point the app at its own server. Ends in '/'. */
    val BASE_URL: String
        get() = System.getProperty("brinevex.api.base", "https://api.example/app/v1/")

    /** Set by HomeFragment; nothing reads it yet. */
    @JvmField
    var KSdata: KSreq? = null

    /**
     * Content type of every body built by post.
     */
    private val JSON = "application/json; charset=utf-8".toMediaType()
    /**
     * Content type of the Base64 body built by encode.
     */
    private val TEXT = "text/plain; charset=utf-8".toMediaType()

    /**
     * Only init sets this flag, and the suspend calls test it so that RxHttp is set up before
     * their first request.
     */
    private var rxHttpReady = false

    /**
     * RxHttp: its OkHttpClient, and ApiServerInitFunction on every request. The two suspend calls
     * run it themselves when the splash screen did not (a start with a stored token skips it).
     */
    fun init() {
        // A default OkHttpClient; no timeouts or interceptors are added here.
        RxHttp.init(OkHttpClient())
        RxHttp.setOnParamAssembly(ApiServerInitFunction)
        rxHttpReady = true
    }

    /** The param's JSON key/values as Base64 text. */
    fun encode(param: PostEncryptJsonParam): RequestBody {
        val json = param.bodyParam.toString()
        // NO_WRAP keeps the Base64 on one line with no trailing newline, and the body goes out as
        // text/plain rather than JSON.
        return Base64.encodeToString(json.toByteArray(Charsets.UTF_8), Base64.NO_WRAP).toRequestBody(TEXT)
    }

    /** The Base64 response body as the JSON text it carries. */
    fun decode(response: Response): String {
        // A non-2xx status throws before the body is read; Throwable.code then gives that status
        // and Throwable.msg gives the server-error text.
        if (!response.isSuccessful) throw HttpStatusCodeException(response)
        // DEFAULT decoding also accepts Base64 that is split across lines; the body is consumed
        // here, so it cannot be read a second time.
        return String(Base64.decode(response.body!!.string(), Base64.DEFAULT), Charsets.UTF_8)
    }

    /**
     * type is BaseResponse<T>: "200"/"0" (or issucceed) gives dataresult, "400" logs out, any other
     * code is a ParseException carrying the code and message.
     */
    @Suppress("UNCHECKED_CAST")
    fun <T> processStateCode(response: Response, type: Type): T {
        // type must be the full BaseResponse<T> type, because that, not T, is what the decoded
        // JSON is parsed into.
        val resp = decode(response).to<BaseResponse<T>>(type)
        val statusCode = resp.statuscode
        // Success is checked first, so issucceed true returns dataresult even when statuscode
        // holds the token-error or a failure code.
        if (statusCode == ResponseCode.SUCCESS || statusCode == ResponseCode.SUCCESSES || resp.issucceed == true) {
            return resp.dataresult as T
        }
        if (statusCode == ResponseCode.TOKEN_ERROR) {
            // reLogin runs before the throw, so the caller still gets an exception after the
            // logout has started.
            reLogin()
            throw TokenException(resp.message ?: "")
        }
        // For example, statuscode "500" with no message gives a ParseException whose
        // Throwable.code is 500 and whose Throwable.msg is the response-error text followed by
        // 500. A null statuscode becomes "", which gives code -1.
        throw ParseException(statusCode ?: "", resp.message)
    }

    private fun post(path: String, body: Any, callback: ResultCallback<*>) {
        // BASE_URL is read on each call and path is appended directly, so "getVersion" becomes
        // BASE_URL + "getVersion"; the callback's mType, not the body, decides how the answer is
        // parsed.
        OkHttpClientManager.postAsync(BASE_URL + path, body.toJsonStr().toRequestBody(JSON), callback)
    }

    //region login and account

    fun getVersion(listener: CheckVersionListener) {
        post("getVersion", emptyMap<String, Any>(), GetVersionCallback(listener))
    }

    fun getCaptchaCode(mobile: String, isCaptchaLogin: Boolean, listener: LoginListener) {
        // mobile and isCaptchaLogin are sent and also handed to the callback, so the result
        // handling can use them.
        post("getCaptchaCode", GetCaptchaCodeReq(mobile, "4.0.7.1"), CaptchaCodeCallback(listener, mobile, isCaptchaLogin))
    }

    fun psdLogin(password: String, mobile: String, listener: LoginListener) {
        post("patriarchLogin/1", RegisterAndLoginByMobileReq(null, password, mobile, null), PsdLoginCallback(listener))
    }

    fun wxGetDataFromNet(onecToken: String, listener: LoginWithCaptchaListener) {
        // The token is part of the path, for example waitLogin/abc, and the body is an empty map.
        post("waitLogin/$onecToken", emptyMap<String, Any>(), WxGetDataFromNetCallback(listener, onecToken))
    }

    /**
     * There are two wxLogin overloads, chosen by request type: this one posts to wxLogin, and the
     * WXloginReq one posts to wxBindPhone with a different callback.
     */
    fun wxLogin(req: RegisterAndLoginByWechatReq, listener: LoginListener) {
        post("wxLogin", req, WxLoginCallback(listener))
    }

    fun wxLogin(req: WXloginReq, listener: LoginListener) {
        post("wxBindPhone", req, WxLoginDataLoadingCallback(listener))
    }

    fun getWXCaptchaCode(req: WXbindCodeReq, listener: LoginListener) {
        post("getWXCaptchaCode", req, GetWxCaptchaCodeCallback(listener))
    }

    fun resetPsd(req: ResetPasswordReq, listener: LoginListener) {
        // The request itself is passed to the callback as well.
        post("resetPsd", req, ResetPsdCallback(listener, req))
    }

    //endregion

    //region home, children and policy

    fun getChildrenList(listener: MyChildInfoListener, showTemplate: Boolean) {
        // AppConfig.userid is read when the call is made, so it must be set before the child list
        // is requested.
        post("getChildrenList", ChildListReq(AppConfig.userid), ChildrenListCallback(listener, showTemplate))
    }

    fun getCurrentPageData(req: GetHomePageDataReq, listener: MyChildInfoListener) {
        post("getCurrentPageData", req, CurrentPageDataCallback(listener))
    }

    fun getStudentMode(req: GetChildPolicyReq, listener: MyChildInfoListener) {
        post("getStudentMode", req, StudentModeCallback(listener))
    }

    fun getChildVersion(studentId: String, listener: StudentUpdateListener) {
        // This call and the next three each send a single studentId key, whatever their parameter
        // is named.
        post("getChildVersion", mapOf("studentId" to studentId), ChildVersionCallback(listener))
    }

    fun getChildVersionUpdateState(studentId: String, listener: StudentUpdateListener) {
        post("getChildVersionUpdateState", mapOf("studentId" to studentId), ChildVersionUpdateStateCallback(listener))
    }

    fun childAppUpdate(childId: String, listener: StudentUpdateListener) {
        post("childAppUpdate", mapOf("studentId" to childId), ChildAppUpdateCallback(listener))
    }

    fun cancelChildUpdateAlert(childId: String) {
        post("cancelChildUpdateAlert", mapOf("studentId" to childId), CancelChildUpdateAlertCallback())
    }

    fun getPolicy(studentId: String, listener: PolicyListener) {
        post("getPolicy", mapOf("studentId" to studentId), PolicyCallback(listener))
    }

    /**
     * There is no listener, so the outcome reaches only SetPolicyCallback.
     */
    fun setPolicy(req: SetSafePolicyReq) {
        post("setPolicy", req, SetPolicyCallback())
    }

    suspend fun getUserPolicyInfo(req: GetSafePolicyReq): UserPolicyInfoResp {
        // Checked on every call; once init has run, the flag skips it.
        if (!rxHttpReady) init()
        // req goes in as JSON text, and its fields are added to the param.
        val param = PostEncryptJsonParam(BASE_URL + "getUserPolicyInfo").addAll(req.toJsonStr())
        // await suspends until UserPolicyInfoResponseParser has produced the result, and it throws
        // if the request or the parsing fails.
        return RxHttp.with(param).toParser(UserPolicyInfoResponseParser()).await()
    }

    fun getNewLocation(studentId: String, listener: GetNewLocationListener) {
        post("getNewLocation", mapOf("studentId" to studentId), NewLocationCallback(listener))
    }

    fun scanCode(req: ScanAndBindReq, listener: ScanCodeListener) {
        post("scanCode", req, ScanCodeCallback(listener, req))
    }

    fun queryDeviceBind(req: ScanAndBindReq, listener: QueryDeviceBindListener) {
        post("queryDeviceBind", req, QueryDeviceBindCallback(listener))
    }

    fun addChild(req: AddChildReq, listener: AddChildListener) {
        post("addChild", req, AddChildCallback(listener))
    }

    //endregion

    //region messages, banners, popups, misc

    fun getBanner(positionId: Int, listener: BannerListener) {
        // positionId also goes to the callback, so the callback knows which position was asked
        // for.
        post("getBanner", mapOf("positionId" to positionId), BannerCallback(listener, positionId))
    }

    fun getQueryPopup(listener: QueryPopupListener) {
        post("getQueryPopup", emptyMap<String, Any>(), QueryPopupCallback(listener))
    }

    fun useCouponCheckAlert(listener: CouponCheckAlertListener) {
        post("useCouponCheckAlert", emptyMap<String, Any>(), UseCouponCheckAlertCallback(listener))
    }

    fun getUserInfo(req: GetUserInfoReq, listener: ParentsListener) {
        post("getUserInfo", req, UserInfoCallback(listener))
    }

    fun getMsgList(listener: MsgListener) {
        post("getMsgList", emptyMap<String, Any>(), MsgListCallback(listener))
    }

    fun getNewsTitle(listener: ArticleListener) {
        post("getNewsTitle", GetArticleSectionReq(), NewsTitleCallback(listener))
    }

    fun getNewsList(pageIndex: Int, sectionId: String, listener: ArticleListener) {
        // Pages always hold 10 items; pageIndex is passed through as given.
        post("getNewsList", GetArticleReq(sectionId = sectionId, pageindex = pageIndex, pagesize = 10), NewsListCallback(listener))
    }

    fun setPushId(req: PushIdReq) {
        post("setPushId", req, SetPushIdCallback())
    }

    fun postParentsLocation(req: PostParentLocationReq) {
        post("postParentsLocation", req, PostParentsLocationCallback())
    }

    fun channelPost(req: ChannelPostReq) {
        post("channelPost", req, ChannelPostCallback())
    }

    fun setKSdata(req: KSreq) {
        post("setKSdata", req, SetKsDataCallback())
    }

    /** The "和教育" user behind a start's appToken; plain JSON out, Base64 JSON back. */
    suspend fun getGxEduUserInfo(req: GxEduGetUserInfoReq): GxEduUserInfoResp {
        if (!rxHttpReady) init()
        // Unlike getUserPolicyInfo, the body goes out as plain JSON, and only the answer is
        // decoded, by GxEduUserInfoResponseParser.
        val param = JsonParam(BASE_URL + "gxEduUserInfo", Method.POST).addAll(req.toJsonStr())
        return RxHttp.with(param).toParser(GxEduUserInfoResponseParser()).await()
    }

    //endregion
}
