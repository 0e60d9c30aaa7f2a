/*
 * Drives the reset-password screen: the user enters a mobile number, a captcha and a new password,
 * then asks the shared LoginViewModel to reset the password. Each text field's watcher records
 * whether that field is empty and restyles the submit button, which looks active only when all
 * three are filled. The captcha button is driven from two sides: the mobile watcher and the click
 * handler, and the view model's countdown actions, handled in onActionComing and updateResendTip.
 * The isCountDowning flag is shared between these paths, so the mobile watcher cannot restyle the
 * captcha button while a countdown is running.
 */
package com.brinevex.manage.ui.login.fragment

import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.appcompat.widget.AppCompatEditText
import androidx.appcompat.widget.AppCompatImageView
import androidx.fragment.app.activityViewModels

import com.allen.library.SuperTextView
import com.brinevex.manage.R
import com.brinevex.manage.base.BaseFragment
import com.brinevex.manage.base.attach
import com.brinevex.manage.base.ViewAction
import com.brinevex.manage.ext.BooleanExt
import com.brinevex.manage.ext.singleClick
import com.brinevex.manage.ext.getColour
import com.brinevex.manage.ext.getStr
import com.brinevex.manage.ext.Otherwise
import com.brinevex.manage.ext.setBg
import com.brinevex.manage.ext.TransferData
import com.brinevex.manage.ext.inputTypeIsGonePassword
import com.brinevex.manage.ext.setInputTypeAsVisiblePassword
import com.brinevex.manage.ext.setInputTypeAsGonePassword
import com.brinevex.manage.ui.login.LoginViewModel

class ResetPasswordFragment : BaseFragment() {


    companion object {
        fun newInstance(): ResetPasswordFragment {
            return ResetPasswordFragment()
        }
    }

    /**
     * Set only by updateResendTip. While it is true, the mobile watcher leaves the captcha
     * button's look alone and taps on that button are ignored.
     */
    private var isCountDowning = false
    /**
     * These three flags start true, so the submit button is not styled active until each watcher
     * has seen non-empty text in its field.
     */
    private var mobileEmpty = true
    private var captchaEmpty = true
    private var passwordEmpty = true

    /**
     * Scoped to the host activity, so this fragment shares the LoginViewModel instance with the
     * activity and with any other fragment that reads it the same way.
     */
    private val model: LoginViewModel by activityViewModels()


    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {

        return inflater.inflate(R.layout.login_reset_password_fragment, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)


        requireView().findViewById<AppCompatEditText>(R.id.reset_password_mobile)
            .addTextChangedListener(object : TextWatcher {
                override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}

                override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}

                override fun afterTextChanged(s: Editable?) {
                    // A null or zero-length Editable both count as empty.
                    mobileEmpty = s == null || s.isEmpty()
                    requireView().findViewById<SuperTextView>(R.id.reset_password_btn)
                        .also { btn ->
                            updateBtn(btn, mobileEmpty.not() && captchaEmpty.not() && passwordEmpty.not())
                        }
                    if (!isCountDowning) {
                        // The captcha can be requested once the mobile number has at least 11 characters
                        requireView().findViewById<SuperTextView>(R.id.reset_password_get_captcha_btn)
                            .also { btn ->
                                updateBtn(btn, mobileEmpty.not() && s!!.length >= 11)
                            }
                    }
                }
            })
        requireView().findViewById<AppCompatEditText>(R.id.reset_password_captcha_code)
            .addTextChangedListener(object : TextWatcher {
                override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}

                override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}

                override fun afterTextChanged(s: Editable?) {
                    captchaEmpty = s == null || s.isEmpty()
                    requireView().findViewById<SuperTextView>(R.id.reset_password_btn)
                        .also { btn ->
                            updateBtn(btn, mobileEmpty.not() && captchaEmpty.not() && passwordEmpty.not())
                        }
                }
            })
        requireView().findViewById<AppCompatEditText>(R.id.reset_password_password)
            .addTextChangedListener(object : TextWatcher {
                override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}

                override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}

                override fun afterTextChanged(s: Editable?) {
                    passwordEmpty = s == null || s.isEmpty()
                    requireView().findViewById<SuperTextView>(R.id.reset_password_btn)
                        .also { btn ->
                            updateBtn(btn, mobileEmpty.not() && captchaEmpty.not() && passwordEmpty.not())
                        }
                }
            })

        // Toggles the password field between hidden and visible input types. The icon shows an
        // open eye while the text is visible and a closed eye while it is hidden.
        requireView().findViewById<AppCompatImageView>(R.id.reset_password_password_visible).singleClick {
            if (requireView().findViewById<AppCompatEditText>(R.id.reset_password_password)
                    .inputTypeIsGonePassword()
            ) {
                requireView().findViewById<AppCompatEditText>(R.id.reset_password_password)
                    .setInputTypeAsVisiblePassword()
                it.setImageResource(R.mipmap.login_icon_eye_open)
            } else {
                requireView().findViewById<AppCompatEditText>(R.id.reset_password_password)
                    .setInputTypeAsGonePassword()
                it.setImageResource(R.mipmap.login_icon_eye_closed)
            }
        }
        requireView().findViewById<SuperTextView>(R.id.reset_password_get_captcha_btn).singleClick {
            if (!isCountDowning) {
                // Sends whatever is in the mobile field as plain text. No length check is repeated
                // at this point.
                model.getCaptchaCode(
                    requireView().findViewById<AppCompatEditText>(R.id.reset_password_mobile).text.toString(),
                    false
                )
                // Greys the button at once, before any countdown action arrives. This changes only
                // its colours, not isEnabled.
                updateBtn(it, false)
            }
        }
        requireView().findViewById<SuperTextView>(R.id.reset_password_btn).singleClick {
            // Passes the three raw field texts in the order mobile, captcha, new password.
            model.resetPassword(
                requireView().findViewById<AppCompatEditText>(R.id.reset_password_mobile).text.toString(),
                requireView().findViewById<AppCompatEditText>(R.id.reset_password_captcha_code).text.toString(),
                requireView().findViewById<AppCompatEditText>(R.id.reset_password_password).text.toString(),
            )
        }




        // Hooks this fragment to model.action. The actions it handles are dealt with in
        // onActionComing below.
        model.action.attach(this)

    }

    override fun onActionComing(viewAction: ViewAction) {
        // Only two action values are handled; any other value is ignored. For the countdown
        // action, the extra is expected to carry the remaining seconds under "countDown".
        when (viewAction.value) {
            LoginViewModel.ACTION_ALLOW_RESEND -> {
                updateResendTip(true)
            }
            LoginViewModel.ACTION_COUNTDOWN_TIME -> {
                updateResendTip(
                    false,
                    (viewAction.extra?.getInt("countDown"))
                )
            }
        }
    }


    /**
     * Only the text colour and background change here. The button's enabled state is never
     * touched, so code that must block taps sets isEnabled itself or checks isCountDowning.
     */
    private fun updateBtn(btn: SuperTextView, normal: Boolean) {
        if (normal) {
            btn.setCenterTextColor(getColour(R.color.white))
            btn.setBg(
                12F,
                R.color.colorPrimary,
                R.color.colorPrimaryDark
            )
        } else {
            btn.setCenterTextColor(getColour(R.color.gray_999))
            btn.setBg(
                12F,
                R.color.gray_f5f5f5,
                R.color.gray_f5f5f5
            )


        }
    }


    /**
     * When available, the captcha button is enabled and gets its default label back, with the look
     * the mobile field gives it. Otherwise it is disabled and shows the countdown, so 30 gives
     * "重新发送30s".
     */
    private fun updateResendTip(available: Boolean, countDown: Int? = 0) {
        // Must be set first, so mobile-field edits made during a countdown stop restyling the
        // captcha button.
        isCountDowning = !available
        // The true branch does its work while building a TransferData around the result of
        // setCenterString. The false branch yields Otherwise, which the when below turns into the
        // countdown display.
        val ext: BooleanExt<SuperTextView> = if (available) {
            requireView().findViewById<SuperTextView>(R.id.reset_password_get_captcha_btn).isEnabled =
                true
            // The look is re-derived from the current mobile text rather than forced active. With
            // 10 characters typed, the button is enabled again but stays grey until an eleventh is
            // entered.
            updateBtn(requireView().findViewById(R.id.reset_password_get_captcha_btn),
                requireView().findViewById<AppCompatEditText>(R.id.reset_password_mobile).length() >= 11)
            TransferData(
                requireView().findViewById<SuperTextView>(R.id.reset_password_get_captcha_btn)
                    .setCenterString(getStr(R.string.get_captcha_code))
            )
        } else {
            Otherwise
        }
        when (ext) {
            is Otherwise -> {
                // Disabled during the countdown, so taps are blocked even though updateBtn only
                // changes colours.
                requireView().findViewById<SuperTextView>(R.id.reset_password_get_captcha_btn).isEnabled =
                    false
                requireView().findViewById<SuperTextView>(R.id.reset_password_get_captcha_btn)
                    .setCenterString("重新发送${countDown!!}s")
            }
            is TransferData<*> -> {
                ext.data
            }
        }


    }

}
