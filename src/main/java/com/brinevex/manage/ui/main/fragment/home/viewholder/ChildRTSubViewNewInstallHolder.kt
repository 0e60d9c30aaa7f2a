/*
 * Binds a card listing a child's installed apps from a list of HomePageDataRespNew.Data.NewInstall
 * entries, on the same home_child_real_time_sub_item layout. onBindViewHolder first clears the
 * icon row, time and content, so an empty list leaves a blank card. A non-empty list fills the
 * time from the first entry's createTime, a text naming at most four apps, one Glide-loaded icon
 * per entry, and a click that opens a page chosen by VIP status.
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

class ChildRTSubViewNewInstallHolder :
    HomeBaseViewHolder<List<HomePageDataRespNew.Data.NewInstall>, ChildRTSubViewNewInstallHolder.ViewHolder>() {

    override fun onBindViewHolder(
        holder: ViewHolder,
        item: List<HomePageDataRespNew.Data.NewInstall>
    ) {
        holder.iconContainer.removeAllViews()
        holder.time.text = ""
        holder.content.text = ""
        if (item.isNotEmpty()) {
            var content = ""
            // The name text caps at four: five entries A to E give "A,B,C,D 等应用", three give
            // "A,B,C " with a trailing space, and one gives just "A".
            if (item.size >= 4) {
                content =
                    "${item[0].appName},${item[1].appName},${item[2].appName},${item[3].appName} 等应用"
            }
            if (item.size == 3) {
                content = "${item[0].appName},${item[1].appName},${item[2].appName} "
            }
            if (item.size == 2) {
                content = "${item[0].appName},${item[1].appName} "
            }
            if (item.size == 1) {
                content = "${item[0].appName}"
            }
            holder.time.text = SystemUtil.getMyData(item[0].createTime)
            holder.content.text = "孩子最新安装了应用 $content"
            holder.itemView.singleClick {
                // Constant.isVip is read when tapped, so the destination follows the status at
                // that moment: VIP opens "AppType?hideH5TitleBar=true" with "tab=3", and others
                // open "AppManage".
                if (Constant.isVip) {
                    openUrl("", "AppType?hideH5TitleBar=true", extra = "tab=3")
                } else {
                    openUrl("", "AppManage")
                }
            }
            holder.iconContainer.removeAllViews()
            // One icon is added for every entry, not just the four named, so five entries show
            // five icons; Glide.with(holder.itemView) ties each image request to that view.
            repeat(item.size) {
                val iconView = AppCompatImageView(holder.content.context)
                    .apply {
                        layoutParams =
                            LinearLayout.LayoutParams(36.dp, 36.dp).apply {
                                setMargins(0, 0, 5.dp, 0)
                            }
                    }

                holder.iconContainer.addView(iconView)
                Glide.with(holder.itemView)
                    .load(item[it].icon)
                    .into(iconView)
            }
        }
    }

    override fun onCreateViewHolder(context: Context, parent: ViewGroup): ViewHolder {
        return ViewHolder(
            LayoutInflater.from(context)
                .inflate(R.layout.home_child_real_time_sub_item, parent, false)
        )
    }

    class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val container = itemView.findViewById<View>(R.id.real_time_data_card)
        val time = itemView.findViewById<AppCompatTextView>(R.id.real_time_data_time)
        val content = itemView.findViewById<AppCompatTextView>(R.id.real_time_data_content)
        val iconContainer = itemView.findViewById<LinearLayout>(R.id.real_time_app_list)

    }
}
