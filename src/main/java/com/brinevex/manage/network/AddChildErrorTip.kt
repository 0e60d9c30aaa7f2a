/*
 * Shows a SimpleTipDialog with a fixed failure text over whichever activity ActivityUtils reports
 * as topmost.
 */
package com.brinevex.manage.network

import com.brinevex.manage.widgets.SimpleTipDialog
import com.blankj.utilcode.util.ActivityUtils

object AddChildErrorTip : Runnable {
    override fun run() {
        val top = ActivityUtils.getTopActivity()
        SimpleTipDialog(top, "添加孩子失败").show()
    }

}
