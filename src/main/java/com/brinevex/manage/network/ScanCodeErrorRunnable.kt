/*
 * Shows a fixed bind-failure tip dialog over the current top activity.
 */
package com.brinevex.manage.network

import com.brinevex.manage.widgets.SimpleTipDialog
import com.blankj.utilcode.util.ActivityUtils

object ScanCodeErrorRunnable : Runnable {
    override fun run() {
        SimpleTipDialog(ActivityUtils.getTopActivity(),"绑定失败").show()
    }
}
