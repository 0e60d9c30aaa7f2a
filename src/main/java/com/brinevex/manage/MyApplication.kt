/*
 * Initializes libraries once at process start and keeps a static Application reference for code
 * without a Context.
 */
package com.brinevex.manage

import android.app.Application

import com.alibaba.android.arouter.launcher.ARouter
import com.baidu.mapapi.SDKInitializer
import com.blankj.utilcode.util.Utils

class MyApplication : Application() {

    override fun onCreate() {
        super.onCreate()
        _context = this
        Utils.init(this)
        // Registration is called before ARouter.init; keep this order.
        RouteRegistry.registerBeforeInit()
        ARouter.init(this)
        SDKInitializer.setAgreePrivacy(this, true)
        SDKInitializer.initialize(this)
    }

    companion object {
        var _context: Application? = null

        /**
         * Throws if read before onCreate assigns _context.
         */
        val context: Application
            get() = _context!!
    }
}
