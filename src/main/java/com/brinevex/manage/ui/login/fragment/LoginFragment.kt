/*
 * Runs a login screen with two modes: account and password, or a mobile number with a requested
 * code. Text watchers restyle the code and login buttons as the fields fill. Each login action
 * first checks the agreement tick held in flagSelect, which is mirrored into
 * AppConfig.sure_instrument, and then hands the inputs to the shared LoginViewModel. onResume
 * prefills the stored mobile number and reloads the banner, whose LiveData this view observes. A
 * String posted on EventBus can also fill the mobile field.
 */
package com.brinevex.manage.ui.login.fragment

import android.content.Intent
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.activityViewModels
import androidx.lifecycle.Observer
import com.allen.library.SuperTextView
import com.brinevex.manage.Constants
import com.brinevex.manage.R
import com.brinevex.manage.base.BaseFragment
import com.brinevex.manage.base.ViewAction
import com.brinevex.manage.ext.getColour
import com.brinevex.manage.ext.openUrl
import com.brinevex.manage.ext.setBg
import com.brinevex.manage.ext.singleClick
import com.brinevex.manage.ext.toast
import com.brinevex.manage.ext.gone
import com.brinevex.manage.ext.inputTypeIsGonePassword
import com.brinevex.manage.ext.invisible
import com.brinevex.manage.ext.setInputTypeAsGonePassword
import com.brinevex.manage.ext.setInputTypeAsVisiblePassword
import com.brinevex.manage.ext.topIcon
import com.brinevex.manage.ext.visible
import com.brinevex.manage.network.bean.resp.HomeBanner
import com.brinevex.manage.ui.clear.ActivityClear
import com.brinevex.manage.ui.login.LoginViewModel
import com.brinevex.manage.ui.main.fragment.home.HomeFragment
import com.brinevex.manage.utils.AppConfig
import com.brinevex.manage.utils.PackageUtil
import com.brinevex.manage.thirdparty.wx.wxpay.WxLoginCall
import com.brinevex.manage.thirdparty.wx.wxpay.WxUserInfo
import com.brinevex.manage.thirdparty.wx.wxpay.WxUtils
import com.brinevex.manage.widgets.SimpleTipDialog
import com.blankj.utilcode.util.ActivityUtils
import com.blankj.utilcode.util.ResourceUtils
import com.youth.banner.config.IndicatorConfig
import com.youth.banner.indicator.CircleIndicator
import kotlinx.android.synthetic.main.login_login_fragment.*
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe

class LoginFragment : BaseFragment() {

    /**
     * Scoped to the host activity, so the model and the actions posted on it are shared with the
     * activity and its other fragments.
     */
    private val model: LoginViewModel by activityViewModels()
    /**
     * Both flags start true, so the login button counts as not ready until each field's watcher
     * has seen text; they are only read together when either watcher recomputes the button style.
     */
    private var accountEmpty = true
    private var passwordEmpty = true
    /**
     * This is the gate checked by every guarded click handler, and it is reloaded from AppConfig
     * each time the view is created.
     */
    var flagSelect = false  //是否选中了协议

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.login_login_fragment, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        EventBus.getDefault().register(this)

        // Only "1" counts as ticked; any other stored value, including an empty one, starts
        // unticked.
        if (AppConfig.sure_instrument == "1") {
            flagSelect = true
            iv_select.setImageDrawable(ResourceUtils.getDrawable(R.mipmap.button_selected_radio))

        } else {
            flagSelect = false
            iv_select.setImageDrawable(ResourceUtils.getDrawable(R.mipmap.button_unselected_radio))

        }
        // Tapping the icon or the label flips the same flag and stores "1" or "2", so the next
        // view creation restores the same state.
        iv_select.setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View?) {
                flagSelect = !flagSelect
                if (flagSelect) {
                    iv_select.setImageDrawable(
                        ResourceUtils.getDrawable(R.mipmap.button_selected_radio)
                    )
                    AppConfig.sure_instrument = "1"

                } else {
                    iv_select.setImageDrawable(
                        ResourceUtils.getDrawable(R.mipmap.button_unselected_radio)
                    )
                    AppConfig.sure_instrument = "2"

                }
            }

        })
        tv_agree.setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View?) {
                flagSelect = !flagSelect
                if (flagSelect) {
                    AppConfig.sure_instrument = "1"
                    iv_select.setImageDrawable(
                        ResourceUtils.getDrawable(R.mipmap.button_selected_radio)
                    )
                } else {
                    iv_select.setImageDrawable(
                        ResourceUtils.getDrawable(R.mipmap.button_unselected_radio)
                    )
                    AppConfig.sure_instrument = "2"
                }
            }

        })


        login_mobile.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {
                // Only exactly 11 characters styles the button as active: 10 gives grey, 11 gives
                // primary colours, and 12 goes grey again. A null s has a null length, so the
                // check is false.
                updateBtnState(login_get_capture_code, s?.length != 0 && s?.length == 11)
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {

            }

        })


        // Opens with fixed arguments and does not need the agreement tick.
        login_experience_btn.singleClick {
            openUrl("", "tiyan/care_tiyan", 0, false, "type=0")
        }

        login_get_capture_code.singleClick {

            // Requesting a code, password login, WeChat login and switching mode all require the
            // agreement to be ticked first.
            if (!flagSelect) {

                SimpleTipDialog(ActivityUtils.getTopActivity(), getString(R.string.must_clear)).show()

                return@singleClick
            }
            // There is no length check here, and the restyling does not block taps, so any
            // non-empty text reaches getCaptchaCode with true.
            if (login_mobile.text.isNullOrEmpty()) {
                return@singleClick
            }
            model.getCaptchaCode(login_mobile.text.toString(), true)
        }


        login_account.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {
                // Only length is tested, so text made only of spaces still counts as filled.
                accountEmpty = s == null
                        || s.isEmpty()

                // Both watchers recompute from the two flags, so the button reflects whichever
                // field changed last together with the other's stored state.
                updateBtnState(login_login_btn, !accountEmpty && !passwordEmpty)
                if (s.isNullOrEmpty()) {
                    login_account_clear.gone()
                } else {
                    login_account_clear.visible()
                }
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {

            }

        })
        login_password.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {
                passwordEmpty = s == null
                        || s.isEmpty()

                updateBtnState(login_login_btn, !accountEmpty && !passwordEmpty)
                if (s.isNullOrEmpty()) {
                    login_password_clear.gone()
                } else {
                    login_password_clear.visible()
                }
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {

            }

        })
        login_password_clear.singleClick {
            // Clearing fires the watcher, which hides this clear icon and greys the login button.
            login_password.text?.clear()
        }
        login_account_clear.singleClick {
            login_account.text?.clear()
        }
        login_password_visible.singleClick {
            // The current input type decides the direction, and the eye icon is swapped to match
            // the new state.
            if (login_password.inputTypeIsGonePassword()) {
                login_password.setInputTypeAsVisiblePassword()
                it.setImageResource(R.mipmap.login_icon_eye_open)
            } else {
                login_password.setInputTypeAsGonePassword()
                it.setImageResource(R.mipmap.login_icon_eye_closed)
            }
        }
        login_login_btn.singleClick {
            if (!flagSelect) {

                SimpleTipDialog(ActivityUtils.getTopActivity(), getString(R.string.must_clear)).show()

                return@singleClick
            }
            // Fields are passed as they are, possibly empty, because the grey style does not stop
            // the tap.
            model.login(login_account.text.toString(), login_password.text.toString())
        }
        login_with_wechat.singleClick {

            if (!flagSelect) {

                SimpleTipDialog(ActivityUtils.getTopActivity(), getString(R.string.must_clear)).show()

                return@singleClick
            }

            // Checks for the installed WeChat package before starting the SDK flow; if it is
            // missing, a toast is shown and nothing else runs.
            if (!PackageUtil.isInstalled("com.tencent.mm")) {
                toast(R.string.wechat_uninstalled)
                return@singleClick
            }
            // Only the received code goes on to the model; a failure message is toasted.
            WxUtils.login(requireContext(), false, object : WxLoginCall {
                override fun onCodeReceive(code: String) {
                    model.loginWithWechat(code)
                }

                override fun onFail(errorMessage: String) {
                    toast(errorMessage)
                }

                override fun onSuccess(wxUserInfo: WxUserInfo) {
                }
            })
        }
        login_with_account.singleClick {


            if (!flagSelect) {

                SimpleTipDialog(ActivityUtils.getTopActivity(), getString(R.string.must_clear)).show()

                return@singleClick
            }
            // Even switching between the two modes requires the agreement tick.
            switchLoginMode()
        }
        login_agreement.singleClick {
            // The agreement and privacy links start the same activity and differ only in the
            // "my_web" address and the "title" extra.
            val i = Intent()
            i.setClass(ActivityUtils.getTopActivity(), ActivityClear().javaClass)
            i.putExtra("my_web", "https://app.example/jzxs/index2.html")
            i.putExtra("title", "用户协议")
            ActivityUtils.getTopActivity().startActivity(i)
        }
        login_privacy_policy.singleClick {
            val i = Intent()
            i.setClass(ActivityUtils.getTopActivity(), ActivityClear().javaClass)
            i.putExtra("my_web", "https://app.example/jzxs/index1.html")
            i.putExtra("title", "隐私政策")
            ActivityUtils.getTopActivity().startActivity(i)
        }
        login_reset_password.singleClick {
            // The reset screen is requested by setting an action on the shared model instead of
            // navigating from here.
            model.action.value = ViewAction.start(LoginViewModel.ACTION_SHOW_RESET_FRAGMENT)
        }
        // Each emission builds a new adapter and reapplies the 16f rounding and the centred circle
        // indicator. Observing with viewLifecycleOwner stops updates once the view is destroyed.
        model.observerBannerData().observe(viewLifecycleOwner, Observer<List<HomeBanner>> {
            banner.setAdapter(HomeFragment.MyBannerAdapter(it))
            banner.setBannerRound(16.0f)
            banner.setIndicator(CircleIndicator(requireContext()))
            banner.setIndicatorGravity(IndicatorConfig.Direction.CENTER)
        })
    }

    override fun onResume() {
        super.onResume()
        // setText fires the watchers, so a stored 11-character number styles the code button as
        // active and shows the account clear icon.
        if (AppConfig.loginMobile.isNotEmpty()) {
            login_account.setText(AppConfig.loginMobile)
            login_mobile.setText(AppConfig.loginMobile)
        }
        // Fetches again on every resume; the result arrives through the banner observer.
        model.getBanner()

    }

    /**
     * Gets every String posted to the default bus while registered. Only "set_phone_num" acts, and
     * it reads Constants.EventBusCmd.wxPhone at the moment the event arrives; other strings are
     * ignored.
     */
    @Subscribe
    fun onEventBusComing(cmd: String) {

        when (cmd) {
            "set_phone_num" -> {
                login_mobile.setText(Constants.EventBusCmd.wxPhone)
            }
        }
    }

    companion object {
        fun newInstance(): LoginFragment =
            LoginFragment()
    }

    /**
     * Undoes the bus registration made when the view was created.
     */
    override fun onDestroy() {
        super.onDestroy()
        EventBus.getDefault().unregister(this)
    }


    /**
     * The account group's visibility is the mode state. Groups are made invisible rather than
     * gone, so their layout space is kept, and the toggle label always names the other mode.
     */
    private fun switchLoginMode() {
        if (login_account_group.visibility == View.VISIBLE) {
            login_account_group.invisible()
            login_mobile_group.visible()
            login_password_clear.gone()
            login_mobile_group.requestLayout()
            login_with_account.text = getString(R.string.account)
            login_with_account.topIcon(R.mipmap.login_icon_account)
        } else {
            login_mobile_group.invisible()
            login_account_group.visible()
            // Returning to account mode always sets the password input type back to hidden.
            login_password.setInputTypeAsGonePassword()
            login_account_group.requestLayout()
            login_with_account.text = getString(R.string.mobile)
            login_with_account.topIcon(R.mipmap.login_icon_phone)
        }
    }

    /**
     * Only text colour and background change, not the enabled state. Active gets white text on
     * primary and primaryDark; inactive gets grey text with the same light grey passed twice.
     */
    private fun updateBtnState(targetView: SuperTextView, enable: Boolean) {
        if (enable) {
            targetView.setCenterTextColor(getColour(R.color.white))
            targetView.setBg(
                12F,
                com.brinevex.manage.R.color.colorPrimary,
                com.brinevex.manage.R.color.colorPrimaryDark
            )
        } else {
            targetView.setCenterTextColor(getColour(R.color.gray_999))
            targetView.setBg(12F, R.color.gray_f5f5f5, R.color.gray_f5f5f5)
        }
    }
}
