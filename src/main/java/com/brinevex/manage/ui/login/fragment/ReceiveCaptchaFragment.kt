/*
 * Drives the login step where the user enters a verification code sent to a mobile number. The
 * number and an optional uuid come from the fragment arguments. Once six or more characters are
 * typed, the code, number and uuid go to the LoginViewModel shared with the host activity, with
 * this fragment as the listener. The view model answers through the migration callbacks and
 * through actions that update the resend label. Migration attempts are counted in a field that
 * only a success resets, and a failure returns the flow to the login fragment.
 */
package com.brinevex.manage.ui.login.fragment

import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.widget.AppCompatEditText
import androidx.appcompat.widget.AppCompatImageView
import androidx.core.text.HtmlCompat
import androidx.fragment.app.activityViewModels
import com.brinevex.manage.R
import com.brinevex.manage.base.BaseFragment
import com.brinevex.manage.base.ViewAction
import com.brinevex.manage.base.attach
import com.brinevex.manage.ext.BooleanExt
import com.brinevex.manage.ext.Otherwise
import com.brinevex.manage.ext.TransferData
import com.brinevex.manage.ext.getColour
import com.brinevex.manage.ext.singleClick
import com.brinevex.manage.listenner.LoginWithCaptchaListener
import com.brinevex.manage.ui.login.LoginViewModel
import com.brinevex.manage.widgets.SimpleTipDialog
import com.blankj.utilcode.util.ActivityUtils
import com.blankj.utilcode.util.KeyboardUtils
import com.google.android.material.textview.MaterialTextView

class ReceiveCaptchaFragment : BaseFragment(), LoginWithCaptchaListener {

    companion object {
        /**
         * Sets only "mobile", so the uuid read in onViewCreated is null for fragments made here.
         */
        fun newInstance(mobileNum: String): ReceiveCaptchaFragment {
            val fragment = ReceiveCaptchaFragment()
            val bundle = Bundle()
            bundle.putString("mobile", mobileNum)
            fragment.arguments = bundle
            return fragment
        }

        /**
         * Takes the bundle as given; onViewCreated reads only its "mobile" and "uuid" strings, and
         * either may be absent.
         */
        fun newInstance(bundle: Bundle): ReceiveCaptchaFragment {
            val fragment = ReceiveCaptchaFragment()
            fragment.arguments = bundle
            return fragment
        }
    }

    /**
     * Number of migration requests sent since the last success; dataMigration gives up once it
     * exceeds 3.
     */
    private var migrationCount = 0

    /**
     * Shared with the host activity, so actions posted here reach whatever observes the same
     * model.
     */
    private val model: LoginViewModel by activityViewModels()

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.login_receive_captcha_fragment, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val mobile = arguments?.getString("mobile")
        val uuid = arguments?.getString("uuid")
        Log.e("zzmm","mobile : "+mobile+" uuid : "+uuid+" ")
        requireView().findViewById<AppCompatImageView>(R.id.login_captcha_back).singleClick {
            model.action.value = ViewAction.start(LoginViewModel.ACTION_SHOW_LOGIN_FRAGMENT)
        }

        val edit = requireView().findViewById<AppCompatEditText>(R.id.login_captcha_edit)

        edit.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {

            }

            override fun afterTextChanged(editable: Editable?) {
                // Fires on every edit while the text has at least six characters, hiding the
                // keyboard before the request is sent.
                if (!editable.isNullOrEmpty() && editable.length >= 6) {
                    KeyboardUtils.hideSoftInput(requireActivity())
                    model.loginWithCaptchaCode("$editable","","$mobile","$uuid",this@ReceiveCaptchaFragment)
                }
            }
        })

        model.action.attach(this)

        KeyboardUtils.showSoftInput(requireView().findViewById<View>(R.id.login_captcha_edit))

        val subTitle = requireView().findViewById<MaterialTextView>(R.id.login_captcha_subtitle)
        // The prefix holds no digits, and the resend handler below relies on that to find the
        // number.
        subTitle.text = "已发送至 $mobile"
        requireView().findViewById<MaterialTextView>(R.id.login_captcha_countdown_time).singleClick {
            // Resend to the number shown in the subtitle, starting at its first digit
            val text = requireView().findViewById<MaterialTextView>(R.id.login_captcha_subtitle).text
            var phoneNumber: CharSequence = ""
            // Keeps everything from the first digit to the end, e.g. the prefix followed by
            // "12345" yields "12345". If no digit exists, as when mobile was null and the subtitle
            // ends in "null", an empty string is sent.
            for (index in 0 until text.length) {
                if (Character.isDigit(text[index])) {
                    phoneNumber = text.subSequence(index, text.length)
                    break
                }
            }
            model.getCaptchaCode("$phoneNumber", false)
        }

        // Starts the resend countdown; onActionComing renders its ACTION_COUNTDOWN_TIME and
        // ACTION_ALLOW_RESEND actions.
        model.countDownResendTime()
    }

    override fun dataMigration(onceToken: String) {
        // Allows four requests: counts 0 to 3 pass and each adds one, so the fifth call sees 4 and
        // takes the error path without showing a loading dialog.
        if(migrationCount > 3){
            dataMigrationErr()
            return
        }
        showLoading("数据迁移中，请稍后")
        model.requestLoginInfo(onceToken,this)
        migrationCount++
    }

    override fun dataMigrationSuccess() {
        // Resetting here gives a later login in the same fragment a fresh set of four attempts.
        migrationCount = 0
        model.loginSucceed()
        hideLoading()
    }

    override fun dataMigrationErr() {
        // Shown on the top activity; the loading dialog is hidden and the flow returns to the
        // login fragment, but migrationCount is left unchanged.
        SimpleTipDialog(ActivityUtils.getTopActivity(), "数据迁移失败，请重新登录").show()
        hideLoading()
        model.action.value = ViewAction.start(LoginViewModel.ACTION_SHOW_LOGIN_FRAGMENT)
    }

    override fun onActionComing(viewAction: ViewAction) {
        when (viewAction.value) {
            LoginViewModel.ACTION_COUNTDOWN_TIME -> {
                // Reads the remaining seconds from the action's extras; a missing bundle gives
                // null, which is passed on to the label.
                val countDownTime = viewAction.extra?.getInt("countDown")
                updateResendTip(false, countDownTime)
            }
            LoginViewModel.ACTION_ALLOW_RESEND -> {
                updateResendTip(true)
            }
        }
    }

    private fun updateResendTip(canResend: Boolean, countDown: Int? = 0) {
        // The resend branch styles the label inside this if and yields TransferData, whose branch
        // below does nothing more. The countdown branch yields Otherwise and is styled in the
        // when.
        val ext: BooleanExt<Unit> = if (canResend) {
            requireView().findViewById<MaterialTextView>(R.id.login_captcha_countdown_time)
                .setTextColor(getColour(R.color.colorPrimary))
            requireView().findViewById<MaterialTextView>(R.id.login_captcha_countdown_time).text =
                getString(R.string.resend)
            TransferData(Unit)
        } else {
            Otherwise
        }
        when (ext) {
            is Otherwise -> {
                requireView().findViewById<MaterialTextView>(R.id.login_captcha_countdown_time)
                    .setTextColor(getColour(R.color.gray_999))
                // Shows the number in red inside the gray text, e.g. countDown 42 shows the
                // prefix, a red 42, then "s".
                requireView().findViewById<MaterialTextView>(R.id.login_captcha_countdown_time).text =
                    HtmlCompat.fromHtml(
                        "再次发送<font color='${getColour(R.color.red_ff0000)}'>$countDown</font>s",
                        HtmlCompat.FROM_HTML_MODE_COMPACT
                    )
            }
            is TransferData -> ext.data
        }
    }

}
