/*
 * Binds one row of the app-usage timeline inside the card's inner list. A row shows connector
 * lines above and below the icon, the app name and a formatted start time. It then shows either a
 * usage duration with item.icon loaded through Glide, or, for bind and unbind events, a bundled
 * icon and no duration. Line visibility depends on the row's position within adapterItems, so it
 * is recomputed on every bind.
 */
package com.brinevex.manage.ui.main.fragment.home.viewholder

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.appcompat.widget.AppCompatImageView
import androidx.recyclerview.widget.RecyclerView

import com.brinevex.manage.R
import com.brinevex.manage.network.bean.resp.HomePageDataRespNew
import com.brinevex.manage.utils.SystemUtil
import com.bumptech.glide.Glide
import com.drakeet.multitype.ItemViewDelegate

class AppUseTimeLineViewHolder :
    ItemViewDelegate<HomePageDataRespNew.Data.UserAppTimeLineList, AppUseTimeLineViewHolder.ViewHolder>() {


    override fun onBindViewHolder(
        holder: ViewHolder,
        item: HomePageDataRespNew.Data.UserAppTimeLineList
    ) {
        // A lone row hides both connectors. With several rows, the first hides only the top line,
        // the last hides only the bottom line, and middle rows show both; with 3 rows, position 1
        // shows both lines.
        if (adapterItems.size == 1){
            holder.img_top_lin.visibility = View.GONE
            holder.img_bottom_lin.visibility = View.GONE
        }else if (adapterItems.size > 1){
            if (holder.adapterPosition == 0){
                holder.img_top_lin.visibility = View.GONE
                holder.img_bottom_lin.visibility = View.VISIBLE
            }else{
                holder.img_top_lin.visibility = View.VISIBLE
                if (holder.adapterPosition == adapterItems.size - 1){
                    holder.img_bottom_lin.visibility = View.GONE
                }else{
                    holder.img_bottom_lin.visibility = View.VISIBLE
                }
            }
        }

        // startTimeStr is formatted by SystemUtil.getMyDateLine, and usedTime by
        // SystemUtil.stampToDate.
        holder.app_name.text = item.appName
        holder.time.text = SystemUtil.getMyDateLine(item.startTimeStr)
        // Rows named "绑定成功" (bind succeeded) or "解绑成功" (unbind succeeded) are event markers rather
        // than app usage, so they hide the duration and use bundled icons. Any other name shows
        // the duration and loads item.icon, falling back to icon_time_line_app_def on error.
        if (!item.appName.equals("绑定成功") && !item.appName.equals("解绑成功")){
            holder.use_time.text = SystemUtil.stampToDate(item.usedTime).toString()
            holder.use_time.visibility = View.VISIBLE
            Glide.with(holder.itemView.context)
                .load(item.icon)
                .error(R.mipmap.icon_time_line_app_def)
                .into(holder.icon)
        }else{
            holder.use_time.visibility = View.GONE
            if (item.appName.equals("绑定成功")){
                // For a bind event, a positive usedTime selects icon_custom_machine_36, and zero
                // or a negative value selects icon_bindingdevice_36.
                if (item.usedTime > 0){
                    Glide.with(holder.itemView.context)
                        .load(R.mipmap.icon_custom_machine_36)
                        .error(R.mipmap.icon_time_line_app_def)
                        .into(holder.icon)
                }else{
                    Glide.with(holder.itemView.context)
                        .load(R.mipmap.icon_bindingdevice_36)
                        .error(R.mipmap.icon_time_line_app_def)
                        .into(holder.icon)
                }
            }else{
                // The only marker that reaches this branch is the unbind event.
                Glide.with(holder.itemView.context)
                    .load(R.mipmap.icon_unbound_50)
                    .error(R.mipmap.icon_time_line_app_def)
                    .into(holder.icon)
            }

        }

    }


    /**
     * Keeps no state: each call inflates a fresh row layout without attaching it to the parent.
     */
    override fun onCreateViewHolder(context: Context, parent: ViewGroup): ViewHolder {
        return ViewHolder(
            LayoutInflater.from(context).inflate(
                R.layout.home_child_app_usage_time_line_item,
                parent,
                false
            )
        )
    }

    /**
     * Caches the row's views; img_top_lin and img_bottom_lin are the connector lines switched on
     * and off by position.
     */
    class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        //应用图标
        val icon: AppCompatImageView = itemView.findViewById(R.id.app_usage_icon)
        //时间
        val time: TextView = itemView.findViewById(R.id.tv_user_time)
        //APP名称
        val app_name: TextView = itemView.findViewById(R.id.tv_app_name)
        //使用时长
        val use_time: TextView = itemView.findViewById(R.id.tv_use_time)

        val img_top_lin: ImageView = itemView.findViewById(R.id.img_top_lin)
        val img_bottom_lin: ImageView = itemView.findViewById(R.id.img_bottom_lin)

    }
}
