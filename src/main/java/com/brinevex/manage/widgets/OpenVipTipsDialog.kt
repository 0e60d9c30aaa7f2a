package com.brinevex.manage.widgets

import android.content.Context
import com.brinevex.manage.R
import com.brinevex.manage.ext.getStr
import com.brinevex.manage.ext.openUrl
import com.brinevex.manage.ui.web.H5Constant
import com.brinevex.manage.utils.AppConfig

/**
 * 功能需要开通VIP的提示弹窗，确定后打开会员中心
 * themeResId 为 0 时使用 mdialog 样式
 */
class OpenVipTipsDialog(context: Context, themeResId: Int) :
    CommonDialog(context, if (themeResId != 0) themeResId else R.style.mdialog) {

    init {
        setTitleRes(R.string.widget_vip_tips_title)
        setContent(getStr(R.string.widget_vip_tips_content))
        setConfirm(getStr(R.string.widget_vip_tips_confirm)) {
            openUrl("", H5Constant.VIP, -1, true, "studentId=${AppConfig.currentStudentId}")
            dismiss()
        }
        setCancelButton(getStr(R.string.widget_dialog_cancel)) {
            dismiss()
        }
    }
}
