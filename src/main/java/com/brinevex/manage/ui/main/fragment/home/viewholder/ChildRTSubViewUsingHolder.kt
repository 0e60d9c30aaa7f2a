/*
 * Binds the app the child is using into a real-time card. The card shows the formatted creation
 * time, a sentence naming the app, and the app icon loaded with Glide into a 36dp image view that
 * is created again on every bind. A tap opens one of two pages, chosen by Constant.isVip.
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
import com.brinevex.manage.ext.dp
import com.brinevex.manage.ext.openUrl
import com.brinevex.manage.ext.singleClick
import com.brinevex.manage.network.bean.resp.HomePageDataRespNew
import com.brinevex.manage.utils.Constant
import com.brinevex.manage.utils.SystemUtil
import com.bumptech.glide.Glide

class ChildRTSubViewUsingHolder : HomeBaseViewHolder<HomePageDataRespNew.Data.AppUsing, ChildRTSubViewUsingHolder.ViewHolder>() {

    override fun onBindViewHolder(holder: ViewHolder, item: HomePageDataRespNew.Data.AppUsing) {
        // The raw createTime is formatted by SystemUtil.getMyData before display.
        holder.time.text = SystemUtil.getMyData(item.createTime)
        // run returns toString(), so content receives the finished sentence with the app name
        // placed between quote marks.
        holder.content.text = StringBuilder().run {
            append("孩子正在使用\" ")
            append(item.appName)
            append("\"，点击查看使用数据")
            toString()
        }
        // Rows are recycled, so the previous icon is removed first; without this, every rebind
        // would add one more icon to the container.
        holder.iconContainer.removeAllViews()
        val icon = AppCompatImageView(holder.content.context).apply {
            // Width and height are both 36.dp, converted to pixels by the dp extension.
            layoutParams = LinearLayout.LayoutParams(36.dp, 36.dp)
        }
        holder.iconContainer.addView(icon)
        // Glide is tied to itemView, and it loads item.icon into the freshly created view rather
        // than into a reused one.
        Glide.with(holder.itemView)
            .load(item.icon)
            .into(icon)

        // VIP users open care/applyList and other users open AppManage; unlike the SOS card, no
        // VIP tip is shown here.
        holder.itemView.singleClick {
            if(Constant.isVip){
                openUrl("", "care/applyList")
            }else{
                openUrl("", "AppManage")
            }
        }
    }

    override fun onCreateViewHolder(context: Context, parent: ViewGroup): ViewHolder {
        val view = LayoutInflater.from(context)
            .inflate(R.layout.home_child_real_time_sub_item, parent, false)
        return ViewHolder(view)
    }

    class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val container:View = itemView.findViewById(R.id.real_time_data_card)
        val time: AppCompatTextView = itemView.findViewById(R.id.real_time_data_time)
        val content: AppCompatTextView = itemView.findViewById(R.id.real_time_data_content)
        val iconContainer: LinearLayout = itemView.findViewById(R.id.real_time_app_list)
    }
}
