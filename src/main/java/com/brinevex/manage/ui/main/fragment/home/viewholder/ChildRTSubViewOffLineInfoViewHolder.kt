/*
 * Binds the offline-status card from one HomePageDataRespNew.Data.OfflineInfo, reusing the
 * home_child_real_time_sub_item layout plus its tv_off_line_explain view. onBindViewHolder writes
 * the formatted createTime and statusMsg, empties the icon row, and shows or hides the explain
 * link based on status. The card tap and the explain-link tap get separate handlers.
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

class ChildRTSubViewOffLineInfoViewHolder : HomeBaseViewHolder<HomePageDataRespNew.Data.OfflineInfo, ChildRTSubViewOffLineInfoViewHolder.ViewHolder>() {

    override fun onBindViewHolder(
        holder: ViewHolder,
        item: HomePageDataRespNew.Data.OfflineInfo
    ) {
        holder.time.text =
            SystemUtil.getMyData(item.createTime)
        holder.content.text = item.statusMsg
        holder.iconContainer.removeAllViews()
        // Status 3 hides the explain link, and any other value, such as 0 or 4, shows it; both
        // branches set visibility, so a reused holder never keeps the previous item's state.
        if (item.status == 3) {
            holder.offLineExplain.visibility = View.GONE
        } else {
            holder.offLineExplain.visibility = View.VISIBLE
        }

        val iconView = AppCompatImageView(holder.content.context)
            .apply {
                layoutParams =
                    LinearLayout.LayoutParams(36.dp, 36.dp)
            }
        // The card tap shows the VIP tip only when Constant.isVip is false at tap time, while the
        // explain link opens "OfflineDes", passing R.string.off_line_des.
        holder.itemView.singleClick {
            if (!Constant.isVip) {
                showVipTip()
            }
        }
        holder.offLineExplain.singleClick {
            openUrl(R.string.off_line_des, "OfflineDes")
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
        val offLineExplain = itemView.findViewById<AppCompatTextView>(R.id.tv_off_line_explain)

    }
}
