/*
 * Shows one app's usage in a home-screen list through a MultiType ItemViewDelegate.
 * onCreateViewHolder inflates the row and caches its four views in ViewHolder, and
 * onBindViewHolder fills them from a UserAppTimeList item. Glide loads the icon, the name is
 * copied as is, and the used time appears as zero-padded hours, minutes and seconds.
 */
package com.brinevex.manage.ui.main.fragment.home.viewholder

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ProgressBar

import androidx.appcompat.widget.AppCompatImageView
import androidx.recyclerview.widget.RecyclerView

import com.brinevex.manage.R
import com.brinevex.manage.network.bean.resp.HomePageDataRespNew
import com.bumptech.glide.Glide
import com.drakeet.multitype.ItemViewDelegate
import com.google.android.material.textview.MaterialTextView

class AppUsageSubViewHolder :
    ItemViewDelegate<HomePageDataRespNew.Data.UserAppTimeList, AppUsageSubViewHolder.ViewHolder>() {


    override fun onBindViewHolder(holder: ViewHolder, item: HomePageDataRespNew.Data.UserAppTimeList) {
        Glide.with(holder.itemView.context)
            .load(item.icon)
            .into(holder.icon)
        holder.name.text = item.appName
        // Integer division drops the remainder, so usedTime 3725000 gives 3725, which prints as
        // 01:02:05 because 3725/3600 is 1, 125/60 is 2 and 125%60 is 5.
        val seconds = item.usedTime / 1000
        val stringBuffer = StringBuffer()
        // HH:mm:ss
        stringBuffer.append(if (seconds / 3600 <10) "0${seconds / 3600}:" else "${seconds / 3600}:")
            .append(if ((seconds % 3600) / 60<10) "0${(seconds % 3600) / 60}:" else "${(seconds % 3600) / 60}:")
            .append(if (((seconds % 3600) % 60)<10) "0${((seconds % 3600) % 60)}" else "${((seconds % 3600) % 60)}")
        holder.time.text = stringBuffer.toString()

        // The bar value comes from the adapter position, not from usedTime. Rows 0, 1 and 2 get
        // 80, 60 and 40, and other rows are not set here.
        if (getPosition(holder) == 0){
            holder.progressBar.progress = 80
        } else if (getPosition(holder) == 1){
            holder.progressBar.progress = 60
        } else if (getPosition(holder) == 2){
            holder.progressBar.progress = 40
        }

    }

    override fun onCreateViewHolder(context: Context, parent: ViewGroup): ViewHolder {
        val root = LayoutInflater.from(context).inflate(R.layout.home_child_app_usage_sub_item, parent, false)
        return ViewHolder(root)
    }

    class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val icon: AppCompatImageView = itemView.findViewById(R.id.app_usage_icon)
        val name: MaterialTextView = itemView.findViewById(R.id.app_usage_app_name)
        val time: MaterialTextView = itemView.findViewById(R.id.app_usage_time)
        val progressBar: ProgressBar = itemView.findViewById(R.id.app_usage_progress)

    }
}
