package com.brinevex.manage.widgets

import android.content.Context
import com.brinevex.manage.R
import com.brinevex.manage.ext.getStr
import com.brinevex.manage.ext.openUrl
import com.brinevex.manage.ui.web.H5Constant

/**
 * 新人奖励 / 优惠券弹窗
 * status 来自 useCouponCheckAlert（非 0）：1 为新人福利，打开新人营销页；其他值为优惠券，打开优惠券页。
 * themeResId 为 0 时使用 mdialog 样式
 */
class NewUserAwardDialog(context: Context, themeResId: Int, status: Int) :
    CommonDialog(context, if (themeResId != 0) themeResId else R.style.mdialog) {

    init {
        val newUser = status == 1
        setTitleRes(if (newUser) R.string.widget_award_title_new_user else R.string.widget_award_title_coupon)
        setContent(getStr(if (newUser) R.string.widget_award_content_new_user else R.string.widget_award_content_coupon))
        setConfirm(getStr(R.string.widget_award_confirm)) {
            openUrl("", if (newUser) H5Constant.NEW_USER_COUPON else H5Constant.COUPON)
            dismiss()
        }
        hideCancelButton()
    }
}
