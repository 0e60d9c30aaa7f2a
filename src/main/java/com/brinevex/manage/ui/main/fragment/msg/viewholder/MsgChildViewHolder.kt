package com.brinevex.manage.ui.main.fragment.msg.viewholder

import android.content.Context
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.brinevex.manage.R
import com.brinevex.manage.base.ViewAction
import com.brinevex.manage.ext.getStr
import com.brinevex.manage.ext.openUrl
import com.brinevex.manage.ext.singleClick
import com.brinevex.manage.ext.toJsonStr
import com.brinevex.manage.network.bean.resp.ChildInfo
import com.brinevex.manage.network.bean.resp.GetChildInfoFormMsgPageResp
import com.brinevex.manage.ui.main.MainViewModel
import com.brinevex.manage.ui.main.fragment.home.viewholder.HomeBaseViewHolder
import com.brinevex.manage.utils.AppConfig
import com.brinevex.manage.utils.ImageUtil
import com.brinevex.manage.widgets.CircleImageView
import com.bumptech.glide.Glide
import com.google.android.material.textview.MaterialTextView

class MsgChildViewHolder(

    val model: MainViewModel,
    val context: Context

) : HomeBaseViewHolder<ChildInfo, MsgChildViewHolder.ViewHolder>() {

    override fun onBindViewHolder(holder: ViewHolder, item: ChildInfo) {
        Glide.with(holder.itemView)
            .load(item.headImg)
            .placeholder(ImageUtil.getChildDefaultAvatar(item.sex))
            .into(holder.avatar)

        holder.name.text = item.name

        holder.itemView.singleClick {
            AppConfig.childInfoFormMsgItem = GetChildInfoFormMsgPageResp(
                item.headImg, item.sex, item.userId, item.name,
                AppConfig.parentAvatar, AppConfig.parentSex
            ).toJsonStr()
            model.action.value = ViewAction.start(MainViewModel.ACTION_HIDE_MSG_CHILD_BOTTOM_SHEET)

            if (item.studentMobile == null) {
                Log.e("MsgChildViewHolder", "MsgChildViewHolder : please bind child")
                showBindTip()

            } else {
                openUrl("", "notice/ChildNotice", 0, false,"GruopName=${item.name}")
            }
        }

    }

    override fun onCreateViewHolder(context: Context, parent: ViewGroup): ViewHolder {
        val view = LayoutInflater.from(context)
            .inflate(R.layout.msg_child_simple_item, parent, false)
        return ViewHolder(view)
    }

    private fun getAvatar(item: ChildInfo) = item.headImg.let { icon ->
        when (icon) {
            getStr(R.string.sys_msg) -> R.mipmap.system_msg
            getStr(R.string.school_msg) -> R.mipmap.school_msg
            else -> ImageUtil.getChildDefaultAvatar(item.sex)
        }
    }

    class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

        val avatar = itemView.findViewById<CircleImageView>(R.id.msg_simple_child_avatar)
        val name = itemView.findViewById<MaterialTextView>(R.id.msg_simple_child_name)

    }

}
