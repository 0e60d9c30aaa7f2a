/*
 * Base activity that inflates the given layout, makes the status bar transparent with dark icons,
 * and paints the content root with the common background. Unless disabled, it pads the first
 * layout child by the status bar height. It reports resume and pause to MobclickAgent and adds
 * fragments onto the back stack. It scales every resource lookup to a 375-unit design width, with
 * font scale fixed at 1.
 */
package com.brinevex.manage.base

import android.content.res.Resources
import android.os.Bundle
import android.view.ViewGroup

import androidx.appcompat.app.AppCompatActivity
import androidx.drawerlayout.widget.DrawerLayout
import androidx.fragment.app.Fragment

import com.brinevex.manage.R
import com.blankj.utilcode.util.AdaptScreenUtils
import com.gyf.immersionbar.ImmersionBar
import com.umeng.analytics.MobclickAgent

abstract class BaseActivity(layoutId: Int) : AppCompatActivity(layoutId) {

    private lateinit var rootView: ViewGroup

    /**
     * Read once inside onCreate, so a subclass override must be set by its initializer to take
     * effect.
     */
    open var fullscreen = false

    open var fixStatusBarHeight = true

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        ImmersionBar.with(this).transparentStatusBar().statusBarDarkFont(true).init()
        rootView = findViewById(android.R.id.content)
        rootView.setBackgroundResource(R.color.common_background)
        fixTopPadding()
    }

    override fun onResume() {
        super.onResume()
        MobclickAgent.onResume(this)
    }

    override fun onPause() {
        super.onPause()
        MobclickAgent.onPause(this)
    }

    open fun onActionComing(viewAction: ViewAction) {

    }

    private fun fixTopPadding() {
        if (fullscreen || !fixStatusBarHeight) {
            return
        }
        // Assumes the layout root is a ViewGroup; a plain View root makes this cast throw.
        var group = rootView.getChildAt(0) as ViewGroup
        // a drawer layout pads its first child instead of itself
        if (group is DrawerLayout) {
            group = group.getChildAt(0) as ViewGroup
        }
        group.setPadding(0, ImmersionBar.getStatusBarHeight(this), 0, 0)
    }

    fun showFragment(containerId: Int, fragment: Fragment) {
        val transaction = supportFragmentManager.beginTransaction().apply {
            add(containerId, fragment)
            // Fragments are added on top rather than replaced, so Back pops the last one shown.
            addToBackStack(null)
        }
        transaction.commit()
    }

    override fun getResources(): Resources {//adapt screen utils
        val resources = AdaptScreenUtils.adaptWidth(super.getResources(), 375)
        val newConfig = resources.configuration
        // A font scale of 1 ignores the system font size setting, so text follows only the width
        // adaptation.
        newConfig.fontScale = 1f
        resources.updateConfiguration(newConfig, resources.displayMetrics)
        return resources
    }
}
