/*
 * Runs a full-screen dialog that binds a phone number to a WeChat login, validating a 11-character
 * phone and a 6-character code and requiring the agreement toggle to be on. Tapping the code label
 * calls ApiServer.getWXCaptchaCode, whose wxGetCode callback stores the returned uuid in AppConfig
 * and starts TimeCounterService. That service reports each tick through timeCounter, which updates
 * the label via handler. Submitting sends openId, uuid and code to ApiServer.wxLogin, and the
 * outcome comes back through the listener overrides below. The agreement flag, the last tick value
 * and AppConfig.captchaCodeUuid are the state these paths share.
 */
package com.brinevex.manage.ui.login

import android.app.Dialog
import android.content.Context
import android.content.Intent
import android.os.Handler
import android.os.Message
import android.text.Editable
import android.text.TextWatcher
import android.util.Log
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import com.brinevex.manage.R
import com.brinevex.manage.ext.go
import com.brinevex.manage.listenner.GetCodeCounterListener
import com.brinevex.manage.listenner.LoginListener
import com.brinevex.manage.listenner.LoginWithCaptchaListener
import com.brinevex.manage.network.ApiServer
import com.brinevex.manage.network.bean.req.WXbindCodeReq
import com.brinevex.manage.network.bean.req.WXloginReq
import com.brinevex.manage.network.bean.resp.GetCaptchaCodeResp
import com.brinevex.manage.ui.clear.ActivityClear
import com.brinevex.manage.utils.AppConfig
import com.brinevex.manage.utils.TimeCounterService
import com.brinevex.manage.widgets.CommonDialog
import com.brinevex.manage.widgets.SimpleTipDialog
import com.blankj.utilcode.util.ActivityUtils
import com.blankj.utilcode.util.ResourceUtils
import com.blankj.utilcode.util.ThreadUtils

/**
 * The superclass is always built with R.style.FullScreenDialog, so whatever themeResId holds is
 * not read.
 */
class WXbindPhoneDialog constructor(context: Context, themeResId: Int) : Dialog(context, R.style.FullScreenDialog),
    LoginListener,
    GetCodeCounterListener, LoginWithCaptchaListener {

    constructor(context: Context) : this(context, 0)

    /**
     * Last second count reported by TimeCounterService; the handler reads it to draw the label.
     */
    var timeCounter = 60
    /**
     * Agreement toggle state, starting on; it gates both the pressed look of the submit controls
     * and the submit itself.
     */
    var flagSelect = true
    /**
     * One intent is reused for every start of TimeCounterService; its target class is set just
     * before each start.
     */
    private var timeCounterIntent = Intent()

    /**
     * Built with the no-argument Handler constructor, so messages run on the looper of the thread
     * that created the dialog.
     */
    private val handler: Handler = object : Handler() {
        override fun handleMessage(msg: Message?) {
            super.handleMessage(msg)
            // Only code 555 is handled, which is the code timeCounter sends.
            if (msg?.what == 555) {
                var mTv = findViewById<TextView>(R.id.tv_get_code)
                mTv.text = "${timeCounter}s"
                // At zero the label returns to its idle text, which is the exact text the get-code
                // click checks before it requests a new code; e.g. time 3 shows "3s", time 0 shows
                // the idle text.
                if (timeCounter == 0) {
                    mTv = findViewById(R.id.tv_get_code)
                    mTv.text = "获取验证码"
                }
            }
        }
    }

    /**
     * The full-screen style and the match-parent layout both ways make the dialog cover the whole
     * window.
     */
    init {
        val view = LayoutInflater.from(context).inflate(R.layout.wx_bind_phone_layout, null, false)
        setContentView(view)
        window!!.setGravity(Gravity.CENTER)
        window!!.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
        initView(view, context)
    }

    /**
     * Looks up every control in the inflated layout and attaches all listeners; the listeners
     * capture these local views rather than fields.
     */
    private fun initView(view: View, context: Context) {
        val mBtnSure = view.findViewById<LinearLayout>(R.id.bt_sure)
        val mIvBack = view.findViewById<ImageView>(R.id.iv_back)
        val mEtYanzheng = view.findViewById<EditText>(R.id.et_yanzheng)
        val mTvGetCode = view.findViewById<TextView>(R.id.tv_get_code)
        val mEtPhone = view.findViewById<EditText>(R.id.et_phone)
        val mTvUser = view.findViewById<TextView>(R.id.tv_user)
        val mTvPrivate = view.findViewById<TextView>(R.id.tv_private)
        val mIvSelect = view.findViewById<ImageView>(R.id.iv_select)
        val mTvLogin = view.findViewById<TextView>(R.id.tv_login)

        // Same confirmation as onBackPressed: confirm only closes the prompt and keeps binding
        // open, cancel closes the prompt and this dialog.
        mIvBack.setOnClickListener(object : View.OnClickListener{
            override fun onClick(v: View) {
                val dialog = CommonDialog(ActivityUtils.getTopActivity())
                dialog.setTitle("提示")
                dialog.setContent("为了保障账号安全，请绑定手机号")
                dialog.setConfirm("立即绑定", object : View.OnClickListener {
                    override fun onClick(v: View) {
                        dialog.dismiss()
                    }
                })
                dialog.setCancelButton("暂不使用", object : View.OnClickListener {
                    override fun onClick(v: View) {
                        dialog.dismiss()
                        this@WXbindPhoneDialog.dismiss()
                    }
                })
                dialog.show()
            }

        })

        mEtPhone.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(
                s: CharSequence?,
                start: Int,
                count: Int,
                after: Int,
            ) {
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                // Exactly 11 characters counts as a full phone number; the submit controls are
                // shown pressed as a ready cue, not clicked.
                if (s!!.length == 11) {
                    mTvGetCode.setTextColor(context.getColor(R.color.colorPrimary))
                    // Ready needs all three conditions; e.g. phone at 11, code at 5 leaves the
                    // controls unpressed.
                    if (mEtYanzheng.text.length == 6 && flagSelect) {
                        mBtnSure.isPressed = true
                        mTvLogin.isPressed = true
                    }
                } else {
                    mTvGetCode.setTextColor(0x4d3c3c43)
                    mBtnSure.isPressed = false
                    mTvLogin.isPressed = false
                }
            }

            override fun afterTextChanged(s: Editable?) {

            }
        })

        mEtYanzheng.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(
                s: CharSequence?,
                start: Int,
                count: Int,
                after: Int,
            ) {
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                // Mirrors the phone watcher, but its else branch leaves the get-code colour
                // unchanged.
                if (s!!.length == 6) {
                    mTvGetCode.setTextColor(context.getColor(R.color.colorPrimary))
                    if (mEtPhone.text.length == 11 && flagSelect) {
                        mBtnSure.isPressed = true
                        mTvLogin.isPressed = true
                    }
                } else {
                    mBtnSure.isPressed = false
                    mTvLogin.isPressed = false
                }
            }

            override fun afterTextChanged(s: Editable?) {
            }
        })
        //设置倒计时监听
        TimeCounterService.instance!!.setGetCodeCounterListener(this)
        // If the service is mid-countdown when the dialog opens, the label shows the remaining
        // seconds at once instead of the idle text.
        if (TimeCounterService.instance!!.timeSecond != 60 && TimeCounterService.instance!!.timeSecond != 0) {
            mTvGetCode.text = TimeCounterService.instance!!.timeSecond.toString() + "s"
            mTvGetCode.setTextColor(context.getColor(R.color.colorPrimary))
        }

        mTvGetCode.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                // Mid-countdown the service is started again before the phone is validated.
                if (TimeCounterService.instance!!.timeSecond != 60 && TimeCounterService.instance!!.timeSecond != 0) {
                    timeCounterIntent.setClass(context, TimeCounterService().javaClass)
                    context.startService(timeCounterIntent)
                }
                if (mEtPhone.text == null) {
                    SimpleTipDialog(
                        ActivityUtils.getTopActivity()!!,
                        "手机号不能为空"
                    ).show()

                } else if (mEtPhone.text.length != 11) {
                    SimpleTipDialog(
                        ActivityUtils.getTopActivity()!!,
                        "手机号长度不正确哦"
                    ).show()

                } else {
                    // A request goes out only while the label shows the idle text, so taps during
                    // a countdown such as "42s" send nothing.
                    if (mTvGetCode.text.equals("获取验证码")) {
                        val wXbindCodeReq = WXbindCodeReq(
                            mEtPhone.text
                                .toString(), "0"
                        )
                        // This dialog is the callback; a success arrives at wxGetCode.
                        ApiServer.getWXCaptchaCode(wXbindCodeReq, this@WXbindPhoneDialog)
                    }

                }

            }
        })

        mTvUser.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                var mIntent = Intent()
                // Both agreement links open ActivityClear with a page address under "my_web" and a
                // heading under "title".
                mIntent.setClass(context, ActivityClear().javaClass)
                mIntent.putExtra("my_web", "https://webhome.company.example/jzxs/index2.html")
                mIntent.putExtra("title", "用户协议")
                ActivityUtils.getTopActivity().startActivity(mIntent)
            }
        })
        mTvPrivate.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                var mIntent = Intent()
                mIntent.setClass(context, ActivityClear().javaClass)
                mIntent.putExtra("my_web", "https://webhome.company.example/jzxs/index1.html")
                mIntent.putExtra("title", "隐私政策")
                ActivityUtils.getTopActivity().startActivity(mIntent)
            }
        })

        mIvSelect.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                // Turning the toggle on re-checks both lengths before restoring the pressed look;
                // turning it off always clears it.
                flagSelect = !flagSelect
                if (flagSelect) {
                    mIvSelect.setImageDrawable(
                        ResourceUtils.getDrawable(
                            R.mipmap.button_selected_radio
                        )
                    )

                    if(mEtPhone.text.length == 11 && mEtYanzheng.text.length == 6){
                        mBtnSure.isPressed = true
                        mTvLogin.isPressed = true
                    }

                } else {
                    mIvSelect.setImageDrawable(
                        ResourceUtils.getDrawable(
                            R.mipmap.button_unselected_radio
                        )
                    )

                    mBtnSure.isPressed = false
                    mTvLogin.isPressed = false

                }
            }

        })
        mBtnSure.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                // Checks run in order phone, phone length, code, code length, agreement; the first
                // failing check shows its tip and nothing is sent.
                if (mEtPhone.text == null) {
                    SimpleTipDialog(
                        ActivityUtils.getTopActivity()!!,
                        "手机号不能为空"
                    ).show()
                } else if (mEtPhone.text.length != 11) {
                    SimpleTipDialog(
                        ActivityUtils.getTopActivity()!!,
                        "手机号长度不正确哦"
                    ).show()
                } else if (mEtYanzheng.text == null) {
                    SimpleTipDialog(
                        ActivityUtils.getTopActivity()!!,
                        "验证码不能为空"
                    ).show()
                } else if (mEtYanzheng.text.length != 6) {
                    SimpleTipDialog(
                        ActivityUtils.getTopActivity()!!,
                        "验证码长度不正确哦"
                    ).show()
                } else if (!flagSelect) {
                    SimpleTipDialog(
                        ActivityUtils.getTopActivity()!!,
                        "用户协议，隐私政策 未勾选"
                    ).show()
                }else {
                    // The uuid comes from AppConfig as stored by wxGetCode, so it pairs the typed
                    // code with the last code request.
                    val wXloginReq = WXloginReq(
                        mEtPhone.text.toString(),
                        AppConfig.openId,
                        "0",
                        AppConfig.captchaCodeUuid,
                        mEtYanzheng.text.toString()
                    )

                    // Results come back through the listener overrides such as loginSucceed,
                    // loginFail, wxAlreadyBind and dataLoading.
                    ApiServer.wxLogin(wXloginReq, this@WXbindPhoneDialog)
                }
            }
        })

        mTvLogin.setOnClickListener(object : View.OnClickListener{
            override fun onClick(v: View) {
            }
        })
    }

    /**
     * The back key never closes the dialog directly; it opens the same confirmation as the back
     * arrow.
     */
    override fun onBackPressed() {
        val dialog = CommonDialog(ActivityUtils.getTopActivity())
        dialog.setTitle("提示")
        dialog.setContent("为了保障账号安全，请绑定手机号")
        dialog.setConfirm("立即绑定", object : View.OnClickListener {
            override fun onClick(v: View) {
                dialog.dismiss()
            }
        })
        dialog.setCancelButton("暂不使用", object : View.OnClickListener {
            override fun onClick(v: View) {
                dialog.dismiss()
                this@WXbindPhoneDialog.dismiss()
            }
        })
        dialog.show()
    }

    /**
     * Navigation happens right after dismissing; the success tip is delayed 1000 ms so it is shown
     * on the top activity after the switch.
     */
    override fun loginSucceed() {
        dismiss()
        // 登录成功跳转
        go("/home/index", null, 0, true, false)
        ThreadUtils.getMainHandler().postDelayed(object : Runnable {
            override fun run() {
                SimpleTipDialog(ActivityUtils.getTopActivity()!!, "登录成功").show()
            }
        }, 1000)
    }

    /**
     * The server message is shown as is and the dialog stays open for another try.
     */
    override fun loginFail(msg: String) {
        SimpleTipDialog(ActivityUtils.getTopActivity()!!, msg).show()
    }

    /**
     * Stores the uuid that wxLogin will send later, then starts TimeCounterService to begin the
     * countdown.
     */
    override fun wxGetCode(uuid: String) {
        Log.e("wxGetCode", "wxGetCode : " + uuid)
        AppConfig.captchaCodeUuid = uuid
        timeCounterIntent.setClass(context, TimeCounterService().javaClass)
        context.startService(timeCounterIntent)

    }

    /**
     * Hands the typed phone and this dialog to WXalreadyBindPhoneDialog, which is shown on the top
     * activity.
     */
    override fun wxAlreadyBind(msg: String) {
        val dialog = WXalreadyBindPhoneDialog(ActivityUtils.getTopActivity()!!, 0)

        dialog.setPhoneNum(findViewById<EditText>(R.id.et_phone).text.toString())
        dialog.setDialog(this@WXbindPhoneDialog)
        dialog.show()
    }

    override fun bindPhone() {
    }

    /**
     * Passes the token on to wxGetDataFromNet with this dialog as listener.
     */
    override fun dataLoading(onecToken : String) {
        ApiServer.wxGetDataFromNet(onecToken, this@WXbindPhoneDialog)
    }
    /**
     * Called by TimeCounterService once registered during initView; the label change is routed
     * through handler as message 555.
     */
    override fun timeCounter(time: Int) {
        timeCounter = time
        val message: Message = Message()
        message.what = 555
        // An uptime of 0 is already in the past, so the message is queued for delivery without
        // delay.
        handler.sendMessageAtTime(message, 0)
    }

    /**
     * Left empty, as is psdResetSucceed below.
     */
    override fun getCaptchaSucceed(
        getCaptchaCodeResp: GetCaptchaCodeResp,
        mobilePhone: String,
        isCaptchaLogin: Boolean,
    ) {

    }

    override fun psdResetSucceed(mobile: String, newPassword: String) {

    }

    /**
     * Returns the phone input.
     */
    fun getPhoneEditText() : EditText{
        return findViewById(R.id.et_phone)
    }

    /**
     * Same ending as loginSucceed: close, navigate, then show the success tip 1000 ms later.
     */
    override fun dataMigrationSuccess() {
        dismiss()
        // 登录成功跳转
        go("/home/index", null, 0, true, false)
        ThreadUtils.getMainHandler().postDelayed(object : Runnable {
            override fun run() {
                SimpleTipDialog(ActivityUtils.getTopActivity()!!, "登录成功").show()
            }
        }, 1000)
    }

    /**
     * Calls wxGetDataFromNet again with the same token after a 1000 ms delay on the main handler.
     */
    override fun dataMigration(onceToken: String) {
        ThreadUtils.getMainHandler().postDelayed(object : Runnable {
            override fun run() {
                ApiServer.wxGetDataFromNet(onceToken, this@WXbindPhoneDialog)
            }
        },1000)

    }

    /**
     * Only a tip is shown; the dialog stays open.
     */
    override fun dataMigrationErr() {
        SimpleTipDialog(ActivityUtils.getTopActivity()!!, "数据迁移失败，请重新登录").show()
    }
}
