package com.brinevex.manage.ui.main.fragment.msg.viewholder

import android.content.Context
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import androidx.appcompat.widget.AppCompatImageView
import androidx.recyclerview.widget.RecyclerView
import com.brinevex.manage.R
import com.brinevex.manage.ext.getStr
import com.brinevex.manage.ext.gone
import com.brinevex.manage.ext.invisible
import com.brinevex.manage.ext.openUrl
import com.brinevex.manage.ext.singleClick
import com.brinevex.manage.ext.toJsonStr
import com.brinevex.manage.ext.visible
import com.brinevex.manage.network.bean.resp.GetChildInfoFormMsgPageResp
import com.brinevex.manage.network.bean.resp.GetMsgResp
import com.brinevex.manage.utils.AppConfig
import com.brinevex.manage.utils.ImageUtil
import com.bumptech.glide.Glide
import com.drakeet.multitype.ItemViewDelegate
import com.google.android.material.textview.MaterialTextView

class MsgViewHolder() : ItemViewDelegate<GetMsgResp, MsgViewHolder.ViewHolder>() {

    override fun onBindViewHolder(holder: ViewHolder, item: GetMsgResp) {

        if (item.name == null) {
            holder.avatar.invisible()
            holder.itemView.gone()
        } else {
            holder.avatar.visible()
            holder.itemView.visible()
        }

        Glide.with(holder.itemView)
            .load(item.headImg)
            .placeholder(getAvatar(item)).into(holder.avatar)



        holder.name.text = item.name
        holder.content.text = item.content ?: getStr(R.string.no_msg)
        holder.time.text = item.createTime ?: ""
        if (item.number!! > 0) {
            holder.unread.visible()
            holder.unread.text = if (item.number!! < 100) "${item.number}" else "99+"
        } else {
            holder.unread.invisible()
            holder.unread.text = ""
        }

        holder.itemView.singleClick {
            if (item.name == null) return@singleClick
            holder.unread.gone()
            when (item.name) {
                getStr(R.string.sys_msg) -> openUrl(
                    R.string.sys_msg,
                    "notice/SystemNotice",
                    0,
                    "GruopName=${item.name}"
                )

                getStr(R.string.school_msg) -> openUrl(
                    R.string.school_msg,
                    "notice/SchoolNotice",
                    0,
                    "GruopName=${item.name}"
                )

                else -> {
                    Log.e("GruopName", "GruopName : ${item.name}")
                    AppConfig.childInfoFormMsgItem = GetChildInfoFormMsgPageResp(
                        item.headImg, item.sex, item.studentId, item.name,
                        AppConfig.parentAvatar, AppConfig.parentSex
                    ).toJsonStr()
                    openUrl("", "notice/ChildNotice", 0, false, "GruopName=${item.name}")
                }
            }
        }

    }

    private fun getAvatar(item: GetMsgResp) = item.title.let { icon ->
        when (icon) {
            getStr(R.string.sys_msg) -> R.mipmap.system_msg
            getStr(R.string.school_msg) -> R.mipmap.school_msg
            else -> ImageUtil.getChildDefaultAvatar(item.sex)
        }
    }

    override fun onCreateViewHolder(context: Context, parent: ViewGroup): ViewHolder {
        val view = LayoutInflater.from(context).inflate(R.layout.msg_item, parent, false)
        return ViewHolder(view)
    }

    class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

        val avatar = itemView.findViewById<AppCompatImageView>(R.id.msg_item_avatar)
        val name = itemView.findViewById<MaterialTextView>(R.id.msg_item_name)
        val content = itemView.findViewById<MaterialTextView>(R.id.msg_item_content)
        val time = itemView.findViewById<MaterialTextView>(R.id.msg_item_time)
        val unread = itemView.findViewById<MaterialTextView>(R.id.msg_item_unread)
        val ll_all = itemView.findViewById<LinearLayout>(R.id.ll_all)

    }

}
