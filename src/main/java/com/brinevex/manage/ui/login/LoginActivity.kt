/*
 * Hosts the login flow's fragments in one container, starting with the login form. The shared
 * LoginViewModel emits ViewActions, and once they are attached they arrive in onActionComing.
 * There each action picks which fragment to show next. The back key steps back through the
 * fragment manager's back stack and closes the activity when one entry or none remains.
 */
package com.brinevex.manage.ui.login

import android.os.Bundle
import androidx.activity.viewModels
import com.alibaba.android.arouter.facade.annotation.Route
import com.brinevex.manage.R
import com.brinevex.manage.base.BaseActivity
import com.brinevex.manage.base.ViewAction
import com.brinevex.manage.base.attach
import com.brinevex.manage.ui.login.fragment.LoginFragment
import com.brinevex.manage.ui.login.fragment.ReceiveCaptchaFragment
import com.brinevex.manage.ui.login.fragment.ResetPasswordFragment

@Route(path = "/login/index")
class LoginActivity : BaseActivity(R.layout.login_activity) {
    private val containerId = R.id.login_container
    private val model by viewModels<LoginViewModel>()
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        showFragment(containerId, LoginFragment.newInstance())
        // Attached only after the first fragment is shown, so actions from the view model are then
        // routed to onActionComing.
        model.action.attach(this)
    }

    override fun onActionComing(viewAction: ViewAction) {
        // Action values other than the three handled below are ignored.
        when (viewAction.value) {
            // forgotten password
            LoginViewModel.ACTION_SHOW_RESET_FRAGMENT -> {
                showFragment(containerId, ResetPasswordFragment.newInstance())
            }
            // back to login
            LoginViewModel.ACTION_SHOW_LOGIN_FRAGMENT -> {
                showFragment(containerId, LoginFragment.newInstance())
            }
            // captcha input
            LoginViewModel.ACTION_SHOW_RECEIVE_FRAGMENT -> {
                // This action must carry a non-null extra, which is handed to the captcha
                // fragment; a null extra throws here.
                showFragment(containerId, ReceiveCaptchaFragment.newInstance(viewAction.extra!!))
            }

        }
    }


    override fun onBackPressed() {
        // With two entries, back pops to the earlier fragment; with one entry, the activity
        // finishes.
        when (supportFragmentManager.backStackEntryCount > 1) {
            true -> {
                supportFragmentManager.popBackStack()
            }
            else -> {
                finish()
            }
        }
    }
}
