/*
 * Drives the login screens: password login, WeChat login, captcha (SMS code) login with a
 * data-migration hand-off, captcha requests, password reset and banner loading. Most requests go
 * through ApiServer with this object passed as the callback. Results come back through the
 * LoginListener and BannerListener overrides below. Those overrides either post a ViewAction to
 * `action` to switch fragments or drive the resend countdown, or they store token and user id in
 * AppConfig and navigate home. The `mobile` field must be set before a login request, because
 * loginSuccess reads it afterwards. The captcha uuid saved by getCaptchaSucceed is read later by
 * resetPassword, so a captcha must be fetched before a reset.
 */
package com.brinevex.manage.ui.login

import android.os.Bundle
import androidx.lifecycle.MutableLiveData
import com.brinevex.manage.R
import com.brinevex.manage.base.BaseViewModel
import com.brinevex.manage.base.ViewAction
import com.brinevex.manage.ext.dismissLoading
import com.brinevex.manage.ext.go
import com.brinevex.manage.ext.toJsonStr
import com.brinevex.manage.ext.toast
import com.brinevex.manage.listenner.BannerListener
import com.brinevex.manage.listenner.LoginListener
import com.brinevex.manage.listenner.LoginWithCaptchaListener
import com.brinevex.manage.network.ApiServer
import com.brinevex.manage.network.OkHttpClientManager
import com.brinevex.manage.network.ResultCallback
import com.brinevex.manage.network.bean.req.RegisterAndLoginByMobileReq
import com.brinevex.manage.network.bean.req.RegisterAndLoginByWechatReq
import com.brinevex.manage.network.bean.req.ResetPasswordReq
import com.brinevex.manage.network.bean.resp.GetCaptchaCodeResp
import com.brinevex.manage.network.bean.resp.HomeBanner
import com.brinevex.manage.network.bean.resp.RegisterAndLoginByMobileResp
import com.brinevex.manage.utils.AppConfig
import com.brinevex.manage.widgets.SimpleTipDialog
import com.baidu.mobads.action.BaiduAction
import com.blankj.utilcode.util.ActivityUtils
import com.blankj.utilcode.util.RegexUtils
import com.blankj.utilcode.util.ThreadUtils
import android.util.Log
import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.Request
import okhttp3.RequestBody
import org.json.JSONObject

/**
 * Implements both listener interfaces so it can hand itself to ApiServer as the receiver of every
 * login and banner result.
 */
class LoginViewModel : BaseViewModel(), LoginListener, BannerListener {


    companion object {

        //显示重置密码Fragment
        const val ACTION_SHOW_RESET_FRAGMENT = 1

        //显示登录Fragment
        const val ACTION_SHOW_LOGIN_FRAGMENT = 2

        //显示验证码的Fragment
        const val ACTION_SHOW_RECEIVE_FRAGMENT = 3

        //倒计时60秒（开始）
        const val ACTION_COUNTDOWN_TIME = 5

        //发送验证码（60s倒计时结束了）
        const val ACTION_ALLOW_RESEND = 6

        /**
         * Bundle key for the phone number sent along with ACTION_SHOW_RECEIVE_FRAGMENT.
         */
        const val KEY_MOBILE = "mobile"

        /**
         * Key under which each countdown value is attached to ACTION_COUNTDOWN_TIME.
         */
        const val KEY_COUNTDOWN = "countDown"
    }

    val TAG = "LoginViewModel"

    /**
     * Holds the latest banner list delivered to getBannerDatas.
     */
    private val bannerData = MutableLiveData<List<HomeBanner>>()

    //登录成功后存为 AppConfig.loginMobile
    private var mobile = ""

    /**
     * Returns the MutableLiveData itself, not a read-only view, so observers could also write to
     * it.
     */
    fun observerBannerData() = bannerData

    /**
     * 获取验证码
     */
    fun getCaptchaCode(mobile: String, go2ReceiveFragment: Boolean) {
        doWork {

            // A number that fails the simple mobile pattern only shows a toast, and no request is
            // sent.
            if (!RegexUtils.isMobileSimple(mobile)) {
                toast(R.string.mobile_invalid)
                return@doWork
            }
            ApiServer.getCaptchaCode(
                mobile,
                go2ReceiveFragment,
                this@LoginViewModel
            )
        }
    }

    /**
     * 密码登录
     */
    fun login(mobile: String, password: String) {
        doWork {
            if (!RegexUtils.isMobileSimple(mobile)) {
                toast(R.string.mobile_invalid)
                return@doWork
            }
            // Stored before the request so that loginSuccess can persist it to
            // AppConfig.loginMobile once the login succeeds.
            this@LoginViewModel.mobile = mobile
            ApiServer.psdLogin(password, mobile, this@LoginViewModel)
        }
    }


    /**
     * 微信登录
     */
    fun loginWithWechat(code: String) {
        // Cleared so that loginSuccess after a WeChat login leaves AppConfig.loginMobile as it
        // was, instead of writing an earlier phone number.
        mobile = ""
        val req = RegisterAndLoginByWechatReq(code)
        ApiServer.wxLogin(req, this)
    }

    fun getBanner() {
        // Asks for banners for position id 5; the list arrives in getBannerDatas.
        ApiServer.getBanner(5, this@LoginViewModel)
    }

    /**
     * 验证码登录
     */
    fun loginWithCaptchaCode(
        code: String,
        password: String,
        username: String,
        uuid: String,
        mLoginWithCaptchaListener: LoginWithCaptchaListener
    ) {
        // Set before doWork and without the mobile-pattern check that login performs.
        mobile = username
        doWork {
            val body: RequestBody = RequestBody.create(
                "application/json; charset=utf-8".toMediaTypeOrNull(),
                RegisterAndLoginByMobileReq(code, password, username, uuid).toJsonStr()
            )

            OkHttpClientManager.postAsync(
                ApiServer.BASE_URL + "patriarchLogin/0",
                body, object : ResultCallback<RegisterAndLoginByMobileResp>() {

                    override fun onError(request: Request, exception: Exception) {
                        SimpleTipDialog(ActivityUtils.getTopActivity(), exception.toString()).show()
                    }

                    override fun onResponse(response: RegisterAndLoginByMobileResp) {
                        Log.e(TAG, "code_login : " + response.msg)
                        // A code of 0 or 200 stores token and user id and then navigates home. A
                        // code of -2 passes onecToken to the listener's dataMigration. A code of
                        // 20008 goes through loginFail, which uses a delayed dialog. Any other
                        // code shows msg in a dialog immediately.
                        if (response.code == 0 || response.code == 200) {

                            Log.e(TAG, "user.userId : " + response.user.userId)
                            AppConfig.token = response.token
                            AppConfig.userid = response.user.userId
                            loginSuccess()

                        } else if (response.code == -2) {
                            mLoginWithCaptchaListener.dataMigration( response.onecToken)
                        }else if(response.code==20008){
                            loginFail(""+response.msg)
                        }else{
                            SimpleTipDialog(ActivityUtils.getTopActivity(), response.msg!!).show()
                        }
                    }
                })
        }
    }

    //数据迁移通过 onecToken 获取登录信息
    fun requestLoginInfo(
        onecToken: String,
        mLoginWithCaptchaListener: LoginWithCaptchaListener
    ) {
        doWork {
            // The body is empty; the token travels in the URL path instead.
            val body: RequestBody = RequestBody.create(
                "application/json; charset=utf-8".toMediaTypeOrNull(), ""
            )

            OkHttpClientManager.postAsync(
                ApiServer.BASE_URL + "waitLogin/" + onecToken, body, object : ResultCallback<RegisterAndLoginByMobileResp>() {

                    override fun onError(request: Request, exception: Exception) {
                        mLoginWithCaptchaListener.dataMigrationErr()
                    }

                    override fun onResponse(response: RegisterAndLoginByMobileResp) {
                        // On -3 the listener's dataMigration is called again with the same token
                        // after 1000 ms, so the listener can call this method again and keep
                        // polling while the server answers -3.
                        if (response.code == 0 || response.code == 200) {
                            Log.e(TAG, "user.userId : " + response.user.userId)
                            dismissLoading()
                            AppConfig.token = response.token
                            AppConfig.userid = response.user.userId
                            mLoginWithCaptchaListener.dataMigrationSuccess()
                        } else if (response.code == -3) {

                            ThreadUtils.getMainHandler().postDelayed({
                                mLoginWithCaptchaListener.dataMigration(onecToken)
                            }, 1000)
                        }else{
                            mLoginWithCaptchaListener.dataMigrationErr()
                        }
                    }
                })
        }
    }

    /**
     * 重置密码
     */
    fun resetPassword(mobile: String, captchaCode: String, newPassword: String) {

        // Sends AppConfig.captchaCodeUuid from the last captcha request; success returns through
        // psdResetSucceed.
        ApiServer.resetPsd(
            ResetPasswordReq(
                mobile,
                captchaCode,
                AppConfig.captchaCodeUuid,
                newPassword
            ), this@LoginViewModel
        )
    }

    /**
     * 控制发送验证码的按钮倒计时60秒
     */
    fun countDownResendTime() {
        // Each tick value is posted to the view under KEY_COUNTDOWN; the finishing callback posts
        // ACTION_ALLOW_RESEND so the view can enable sending again.
        countDown(60, 1, { countDownTime ->
            action.value =
                ViewAction.start(ACTION_COUNTDOWN_TIME).with(KEY_COUNTDOWN, countDownTime)
        }, {
            action.value = ViewAction.start(ACTION_ALLOW_RESEND)
        })
    }

    private fun loginSuccess() {
        // An empty mobile means the login came through WeChat, so the stored login number stays as
        // it was.
        if (mobile.isNotEmpty()) AppConfig.loginMobile = mobile
        go("/home/index", null, 0, true)
        // The dialog is posted 1000 ms after navigation, so it is built on whatever activity is on
        // top by then.
        ThreadUtils.getMainHandler().postDelayed({
            SimpleTipDialog(ActivityUtils.getTopActivity(), "登录成功").show()
        }, 1000)
    }



    /**
     * Reached for logins handled inside ApiServer. Besides navigating home, it reports a PURCHASE
     * event with purchase_money 0 and a REGISTER event to BaiduAction on every such login.
     */
    override fun loginSucceed() {

        loginSuccess()

        //百度上报数据
        BaiduAction.setPrivacyStatus(1)

        val json = JSONObject()

        json.put("purchase_money", 0)

        BaiduAction.logAction("PURCHASE", json)
        BaiduAction.logAction("REGISTER")
    }

    /**
     * 登录失败
     */
    override fun loginFail(msg: String) {
        // The dialog is shown after a 100 ms delay on the main handler, so this can be called from
        // any thread.
        ThreadUtils.getMainHandler().postDelayed({
            SimpleTipDialog(ActivityUtils.getTopActivity(), msg).show()
        }, 100)
    }

    override fun getCaptchaSucceed(
        getCaptchaCodeResp: GetCaptchaCodeResp,
        mobilePhone: String,
        isCaptchaLogin: Boolean
    ) {
        // When the flag is true, the phone number, uuid and response code go in a bundle that
        // opens the code-entry fragment. When it is false, only the 60-second resend countdown
        // starts on the current screen. In both cases the uuid is saved for resetPassword.
        if (isCaptchaLogin) {
            SimpleTipDialog(ActivityUtils.getTopActivity(), "已发送验证码").show()
            val bundle = Bundle()
            bundle.putString(KEY_MOBILE, mobilePhone)
            bundle.putString("uuid", getCaptchaCodeResp.uuid)
            bundle.putInt("code", getCaptchaCodeResp.code!!)
            action.value = ViewAction.start(ACTION_SHOW_RECEIVE_FRAGMENT).with(bundle)
        } else {
            this.countDownResendTime()
        }
        AppConfig.captchaCodeUuid = getCaptchaCodeResp.uuid!!
    }

    override fun psdResetSucceed(mobile: String, newPassword: String) {
        // After a reset, logs in with the new password, which checks the number again and records
        // it for loginSuccess.
        login(mobile, newPassword)
    }

    override fun bindPhone() {
        WXbindPhoneDialog(ActivityUtils.getTopActivity(), 0).show()
    }

    /**
     * positionId is not used; every banner result replaces the same LiveData.
     */
    override fun getBannerDatas(positionId: Int, mBanner: List<HomeBanner>) {

        // Uses setValue, so this callback must arrive on the main thread.
        bannerData.value = mBanner

    }

    override fun dataLoading(onecToken: String) {

    }


    override fun wxAlreadyBind(msg: String) {

    }

    override fun wxGetCode(uuid: String) {
    }
}
