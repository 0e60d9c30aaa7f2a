/*
 * Base item delegate for the home screen. It adds two prompts, both shown over the current top
 * activity: one to bind or add a child, and one to open VIP. Subclasses call them from their click
 * handlers.
 */
package com.brinevex.manage.ui.main.fragment.home.viewholder

import android.view.View
import androidx.recyclerview.widget.RecyclerView
import com.brinevex.manage.ext.openUrl
import com.brinevex.manage.utils.AppConfig
import com.brinevex.manage.widgets.CommonDialog
import com.brinevex.manage.widgets.OpenVipTipsDialog
import com.blankj.utilcode.util.ActivityUtils
import com.drakeet.multitype.ItemViewDelegate

abstract class HomeBaseViewHolder<T, VH: RecyclerView.ViewHolder> : ItemViewDelegate<T, VH>() {

    /**
     * The dialog text and the confirm target depend on whether a student id is set. With an id,
     * confirm opens the bind page with that studentId; without one, it opens the add-child page.
     * Cancel opens the trial page with type=1. Both buttons dismiss the dialog after starting
     * navigation.
     */
    fun showBindTip() {
        var title = ""
        var content = ""
        var confirm = ""
        var cancel = ""
        // This is read once, so the dialog text and the confirm action stay consistent even if
        // currentStudentId changes while the dialog is open.
        val haveChild = AppConfig.currentStudentId.isNotEmpty()
        if (haveChild) {
            title = "绑定孩子设备"
            content = "未绑定孩子设备，是否绑定"
            cancel = "先体验功能"
            confirm = "立即绑定"
        } else {
            title = "添加孩子"
            content = "未添加绑定孩子设备，是否添加孩子"
            cancel = "先体验功能"
            confirm = "添加孩子"
        }
        val tipDialog = CommonDialog(ActivityUtils.getTopActivity())
        tipDialog.setTitle(title)
        tipDialog.setContent(content)
        tipDialog.setConfirm(confirm, View.OnClickListener {
            if (haveChild) {
                openUrl("", "care/BannerBind", 0, false, "studentId=${AppConfig.currentStudentId}")
            } else {
                openUrl("", "addChild")
            }
            tipDialog.dismiss()
        })
        tipDialog.setCancelButton(cancel, View.OnClickListener {
            openUrl("", "tiyan/care_tiyan", 0, false
                , "type=1")
            tipDialog.dismiss()
        })
        tipDialog.show()
    }

    /**
     * Builds a new dialog on every call, attached to whichever activity is on top at that moment.
     */
    fun showVipTip() {
        val vipDialog = OpenVipTipsDialog(
            ActivityUtils.getTopActivity(),
            0
        )
        vipDialog.show()
    }

}
