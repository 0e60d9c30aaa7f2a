/*
 * Renders one ChildInfo row in a list. It shows an avatar loaded with Glide (with a placeholder
 * that depends on sex), the name, the device model or an unbind label, and the school name or a
 * fallback label. A check flag is shown when userId equals AppConfig.currentStudentId. A child
 * counts as unbound when studentMobile is null, and that case also changes the text colour and the
 * label background. Tapping the row makes the child current through
 * MainViewModel.setCurrentChildren. Tapping the avatar does the same for a bound child but calls
 * openUrl with the studentId for an unbound one.
 */
package com.brinevex.manage.ui.main.viewholder

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.appcompat.widget.AppCompatImageView
import androidx.recyclerview.widget.RecyclerView

import com.brinevex.manage.R
import com.brinevex.manage.ext.BooleanExt
import com.brinevex.manage.ext.Otherwise
import com.brinevex.manage.ext.TransferData
import com.brinevex.manage.ext.gone
import com.brinevex.manage.ext.getColour
import com.brinevex.manage.ext.getStr
import com.brinevex.manage.ext.openUrl
import com.brinevex.manage.ext.singleClick
import com.brinevex.manage.ext.visible
import com.brinevex.manage.network.bean.resp.ChildInfo
import com.brinevex.manage.ui.main.MainViewModel
import com.brinevex.manage.utils.AppConfig
import com.brinevex.manage.utils.ImageUtil
import com.brinevex.manage.widgets.CircleImageView
import com.bumptech.glide.Glide
import com.drakeet.multitype.ItemViewDelegate
import com.google.android.material.textview.MaterialTextView

class ChildItemViewHolder(private val mainViewModel: MainViewModel) : ItemViewDelegate<ChildInfo, ChildItemViewHolder.ViewHolder>() {
    class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val avatar: CircleImageView = itemView.findViewById(R.id.bottomsheet_child_item_student_avatar)
        val name: MaterialTextView = itemView.findViewById(R.id.bottomsheet_child_item_student_name)
        val deviceBrand: MaterialTextView = itemView.findViewById(R.id.bottomsheet_child_item_device_brand)
        val schoolName: MaterialTextView = itemView.findViewById(R.id.bottomsheet_child_item_school_name)
        val selectedFlag: AppCompatImageView = itemView.findViewById(R.id.bottomsheet_child_item_selected)
    }


    override fun onBindViewHolder(holder: ViewHolder, item: ChildInfo) {
        Glide.with(holder.itemView).load(item.headImg)
            .placeholder(ImageUtil.getChildDefaultAvatar(item.sex))
            .into(holder.avatar)

        holder.name.text = item.name
        // isUnBind is true only when studentMobile is null. In that case the label shows
        // R.string.unbind, the text is gray_999 and the unbind background is used. Otherwise the
        // label shows the phone model in black_252527 on the brand background.
        val isUnBind = (item.studentMobile != null).not()
        holder.deviceBrand.text = if (isUnBind.not()) {
            item.studentMobile?.phoneModel
        }else{
            getStr(R.string.unbind)
        }
        holder.deviceBrand.setTextColor(getColour(if (isUnBind) R.color.gray_999 else R.color.black_252527))
        holder.deviceBrand.setBackgroundResource(if (isUnBind) R.drawable.student_info_unbind_text_bg else R.drawable.device_brand_text_bg)

        holder.schoolName.text = item.studentSchool?.schoolName ?: getStr(R.string.not_joined_school)

        // Show the selected flag only for the currently chosen student
        val ext: BooleanExt<Unit> = if (AppConfig.currentStudentId == item.userId) {
            holder.selectedFlag.visible()
            TransferData(Unit)
        } else {
            Otherwise
        }
        // Holders are recycled, so the flag must be hidden explicitly through the Otherwise
        // branch. Otherwise a row that was last bound to the selected child would keep showing the
        // flag. The TransferData branch does nothing more, because visible() already ran when ext
        // was built.
        when (ext) {
            is Otherwise -> holder.selectedFlag.gone()
            is TransferData -> ext.data
        }

        holder.avatar.singleClick {
            if (isUnBind){
                openUrl("", "studentDetail", extra = "studentId=${item.userId}")
            }else{
                // userId is force-unwrapped here and in the row click below, so a ChildInfo with a
                // null userId throws when it is tapped.
                mainViewModel.setCurrentChildren(item.userId!!)
            }
        }
        // The row click does not check isUnBind. Tapping outside the avatar always selects the
        // child, even an unbound one.
        holder.itemView.singleClick {
            mainViewModel.setCurrentChildren(item.userId!!)
        }
    }

    override fun onCreateViewHolder(context: Context, parent: ViewGroup): ViewHolder {
        return ViewHolder(LayoutInflater.from(context).inflate(R.layout.bottomsheet_child_info_item, parent, false))
    }
}
