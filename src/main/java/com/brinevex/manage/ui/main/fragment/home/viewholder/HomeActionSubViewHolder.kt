/*
 * Renders one home action tile and decides what a tap on it does. When bound, it sizes the tile
 * from the screen width, loads the icon, and sets the VIP badge and title colour from the item's
 * flags. On click it checks the item in order: an empty url shows the bind prompt; a VIP item
 * opens one of two fixed pages chosen by its title, or else shows the VIP prompt; the
 * "addEnclosure" url first needs location services to be on; any other url opens with the current
 * student id. The two prompts come from HomeBaseViewHolder.
 */
package com.brinevex.manage.ui.main.fragment.home.viewholder

import android.content.Context
import android.content.Intent
import android.location.LocationManager
import android.provider.Settings
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.core.location.LocationManagerCompat
import androidx.recyclerview.widget.RecyclerView
import com.brinevex.manage.R
import com.brinevex.manage.ext.getColour
import com.brinevex.manage.ext.gone
import com.brinevex.manage.ext.openUrl
import com.brinevex.manage.ext.singleClick
import com.brinevex.manage.ext.visible
import com.brinevex.manage.ui.main.fragment.home.entity.HomeActionData
import com.brinevex.manage.utils.AppConfig
import com.brinevex.manage.widgets.CommonDialog
import com.blankj.utilcode.util.ActivityUtils
import com.blankj.utilcode.util.ScreenUtils
import com.bumptech.glide.Glide

class HomeActionSubViewHolder : HomeBaseViewHolder<HomeActionData, HomeActionSubViewHolder.ViewHolder>() {

    class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val container: FrameLayout = itemView.findViewById(R.id.home_action_container)
        val icon: AppCompatImageView = itemView.findViewById(R.id.home_action_item_icon)
        val vip: AppCompatImageView = itemView.findViewById(R.id.home_action_item_vip)
        val title: AppCompatTextView = itemView.findViewById(R.id.home_action_item_title)
    }

    override fun onBindViewHolder(holder: ViewHolder, item: HomeActionData) {
        // Integer division gives five tiles per row. For example, a width of 1080 px gives a 216
        // px tile and a 108 px square icon.
        val w = ScreenUtils.getAppScreenWidth() / 5
        // The params are assigned back to the view rather than only changed in place, because the
        // assignment makes the view lay itself out again.
        holder.container.layoutParams = holder.container.layoutParams.also { lp ->
            lp.width = w
        }
        Glide.with(holder.itemView).load(item.iconRes).into(holder.icon)
        holder.icon.layoutParams = holder.icon.layoutParams.also { lp ->
            lp.width = w / 2
            lp.height = w / 2
        }
        // A disabled item always hides the badge and greys the title, whatever showVIP says. The
        // click handling below does not read disable.
        if (item.disable) {
            holder.vip.gone()
            holder.title.setTextColor(getColour(R.color.gray_999))
        } else {
            holder.title.setTextColor(getColour(R.color.black_333))
            if (item.showVIP) {
                holder.vip.visible()
            } else {
                holder.vip.gone()
            }
        }
        holder.title.text = item.title
        holder.itemView.singleClick {
            // This check comes before the VIP check, so a VIP item with an empty url still shows
            // the bind prompt.
            if (item.url.isEmpty()) {
                showBindTip()
                return@singleClick
            }
            if (item.showVIP) {
                // Routing matches the displayed title exactly, so changing a title string also
                // changes where the tile leads.
                if (item.title == "时间管理") {
                    openUrl("", "FreeTimeManage")
                } else if(item.title == "应用管理"){
                    openUrl("", "AppManage")
                } else{
                    showVipTip()
                }
                return@singleClick
            }
            // The intent is built on every click, but only the location dialog's confirm button
            // uses it.
            val intent = Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS)
            // Only the "addEnclosure" url checks location. If location services are off, the
            // dialog is shown and openUrl is not called for this tap.
            if(item.url == "addEnclosure" && !LocationManagerCompat.isLocationEnabled(ActivityUtils.getTopActivity().getSystemService(Context.LOCATION_SERVICE) as LocationManager)) {//判断是否有打开定位服务
                val commonDialog = CommonDialog(ActivityUtils.getTopActivity())
                commonDialog.setTitle("提示")
                commonDialog.setContent("定位开关未开启")
                commonDialog.setConfirm("去开启",View.OnClickListener {
                    // The settings screen is started from the item view's context, while the
                    // dialog itself is attached to the top activity.
                    holder.itemView.context.startActivity(intent)
                    commonDialog.dismiss()
                })
                commonDialog.setCancelButton("取消",View.OnClickListener {
                    commonDialog.dismiss()
                })
                commonDialog.show()
            }else{
                // Any exception from openUrl is only logged, so a failed navigation leaves the
                // user with no visible feedback.
                try {
                    openUrl(
                        item.title,
                        item.url,
                        0,
                        false, "studentId=${AppConfig.currentStudentId}"
                    )
                    Log.e("HomeActionSubViewHolder", "studentId : ${AppConfig.currentStudentId}")
                } catch (e: Exception) {
                    Log.e("HomeActionSubViewHolder", "Exception : ${e}")
                }
            }
        }
    }

    override fun onCreateViewHolder(context: Context, parent: ViewGroup): ViewHolder {
        val view = LayoutInflater.from(context).inflate(R.layout.home_action_sub_item, parent, false)
        return ViewHolder(view)
    }

}
