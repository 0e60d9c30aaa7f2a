/*
 * Binds one home-page card for a child's real-time data from a HomePageDataRespNew.Data item,
 * using the home_child_real_time_sub_item layout. onCreateViewHolder inflates the layout, and
 * ViewHolder looks up the card, time, content and icon row once. On every bind, onBindViewHolder
 * makes two passes: the first picks text colour and card background from showTemplate, and the
 * second picks the time text, content text, placeholder icons and click action from the battery
 * string. Each pass sets the views it touches in every branch, so a reused holder does not keep
 * the previous item's look.
 */
package com.brinevex.manage.ui.main.fragment.home.viewholder

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.recyclerview.widget.RecyclerView
import com.brinevex.manage.R
import com.brinevex.manage.ext.Otherwise
import com.brinevex.manage.ext.TransferData
import com.brinevex.manage.ext.colour
import com.brinevex.manage.ext.dp
import com.brinevex.manage.ext.openUrl
import com.brinevex.manage.ext.singleClick
import com.brinevex.manage.network.bean.resp.HomePageDataRespNew
import com.brinevex.manage.utils.Constant

class ChildRTSubViewHolder :
    HomeBaseViewHolder<HomePageDataRespNew.Data, ChildRTSubViewHolder.ViewHolder>() {

    override fun onBindViewHolder(holder: ViewHolder, item: HomePageDataRespNew.Data) {
        // template is TransferData when showTemplate is true, after the gray colour and gray
        // background are already applied, and Otherwise when it is false; the when below only acts
        // on Otherwise, so the normal colour and background are set only for items without
        // showTemplate.
        val template = if (item.showTemplate) {
            //设备未绑定
            holder.content.setTextColor(R.color.gray_b7b7b7.colour)
            //设置灰色背景
            holder.container.setBackgroundResource(R.mipmap.home_child_state_gray_bg)
            holder.iconContainer.removeAllViews()
            holder.content.text = ""
            holder.itemView.singleClick {
            }
            TransferData(Unit)
        } else {
            Otherwise
        }
        when (template) {
            is Otherwise -> {
                holder.content.setTextColor(R.color.gray_666.colour)
                holder.container.setBackgroundResource(R.mipmap.home_child_state_bg)
            }
            is TransferData<*> -> template.data
        }

        // On "666", iconContainer and the time text are cleared, so a recycled holder shows no
        // placeholder icons or time from an earlier item.
        if (item.battery == "666") {
            holder.iconContainer.removeAllViews()
            holder.time.text = ""
            holder.content.text = "暂无数据"
            // Here the tap shows the VIP tip only when Constant.isVip is false at tap time; for
            // VIP users the handler does nothing.
            holder.itemView.singleClick {
                if (!Constant.isVip) {
                    showVipTip()
                }
            }
        } else {
            // Clearing before adding keeps icons from stacking across binds: binding a "778" item
            // twice into the same holder would otherwise leave twelve icons instead of six.
            holder.iconContainer.removeAllViews()
            holder.time.text = "刚刚"
            holder.content.text = ""
            // Any value other than "777" or "778" leaves the container and the content text empty.
            if (item.battery == "777") {
                // Item "777" gets one 36.dp square placeholder with the no_bind_bg background and
                // a 5.dp right margin; item "778" gets six of the same.
                val iconView = AppCompatImageView(holder.content.context)
                    .apply {
                        layoutParams =
                            LinearLayout.LayoutParams(36.dp, 36.dp).apply {
                                setMargins(0, 0, 5.dp, 0)
                            }
                        setBackgroundDrawable(
                            holder.content.context.resources.getDrawable(R.drawable.no_bind_bg)
                        )
                    }
                holder.iconContainer.addView(iconView)
                holder.content.text = "查看孩子使用数据"
            } else if (item.battery == "778") {
                repeat(6) {
                    val iconView = AppCompatImageView(holder.content.context)
                        .apply {
                            layoutParams =
                                LinearLayout.LayoutParams(36.dp, 36.dp).apply {
                                    setMargins(0, 0, 5.dp, 0)
                                }
                            setBackgroundDrawable(
                                holder.content.context.resources.getDrawable(R.drawable.no_bind_bg)
                            )
                        }
                    holder.iconContainer.addView(iconView)
                }
                holder.content.text = "查看孩子最新使用应用"
            }

            // The handler reads item.showTemplate and item.showVip when tapped and checks
            // showTemplate first, so an item with both flags shows only the bind tip; only when
            // neither flag is set does it open "AppType?hideH5TitleBar=true" with extra "tab=3".
            holder.itemView.singleClick {
                if (item.showTemplate) {
                    showBindTip()
                    return@singleClick
                } else if (item.showVip) {
                    showVipTip()
                    return@singleClick
                }
                openUrl("", "AppType?hideH5TitleBar=true", extra = "tab=3")
            }
        }

    }

    override fun onCreateViewHolder(context: Context, parent: ViewGroup): ViewHolder {
        return ViewHolder(
            LayoutInflater.from(context)
                .inflate(R.layout.home_child_real_time_sub_item, parent, false)
        )
    }

    /**
     * Looks up the four views once per inflated layout so each bind reuses the same references.
     */
    class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val container = itemView.findViewById<View>(R.id.real_time_data_card)
        val time = itemView.findViewById<AppCompatTextView>(R.id.real_time_data_time)
        val content = itemView.findViewById<AppCompatTextView>(R.id.real_time_data_content)
        val iconContainer = itemView.findViewById<LinearLayout>(R.id.real_time_app_list)

    }
}
