/*
 * Binds a home-list card that shows a child's last location time, address and avatar, and routes
 * taps on the card and on its refresh text. Both taps check the same two gates in the same order.
 * Only when neither gate applies does the card open the location page, or the refresh post its
 * event.
 */
package com.brinevex.manage.ui.main.fragment.home.viewholder

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.lifecycle.LifecycleObserver
import androidx.recyclerview.widget.RecyclerView

import com.brinevex.manage.R
import com.brinevex.manage.ext.getStr
import com.brinevex.manage.ext.openUrl
import com.brinevex.manage.ext.singleClick
import com.brinevex.manage.ui.main.fragment.home.entity.ChildLocationWrapper
import com.brinevex.manage.ui.web.H5Constant
import com.brinevex.manage.utils.ImageUtil
import com.brinevex.manage.widgets.CircleImageView
import com.bumptech.glide.Glide
import com.google.android.material.textview.MaterialTextView
import org.greenrobot.eventbus.EventBus

/**
 * 孩子位置卡片：最近一次定位的时间、地址和孩子头像（不嵌地图 SDK）。
 * HomeFragment 把同一个实例注册为生命周期观察者；卡片没有需要跟随生命周期的地图视图。
 */
class ChildLocationViewHolder :
    HomeBaseViewHolder<ChildLocationWrapper, ChildLocationViewHolder.ViewHolder>(), LifecycleObserver {

    override fun onBindViewHolder(holder: ViewHolder, item: ChildLocationWrapper) {
        // time is shown as given, with no formatting here.
        holder.time.text = item.time
        // A null or empty address shows the no-address string instead of leaving the field blank.
        holder.address.text = if (item.data?.address.isNullOrEmpty()) getStr(R.string.child_location_no_address) else item.data?.address
        // The avatar placeholder, chosen by sex, shows while headImg loads.
        Glide.with(holder.itemView.context)
            .load(item.headImg)
            .placeholder(ImageUtil.getChildDefaultAvatar(item.sex))
            .into(holder.avatar)
        // 模板（未绑定）先提示绑定，非会员先提示开通会员，否则打开轨迹页
        holder.itemView.singleClick {
            when {
                item.showTemplate -> showBindTip()
                item.showVip -> showVipTip()
                else -> openUrl("", H5Constant.CHILD_LOCATION)
            }
        }
        // 刷新：MainViewModel 收到 "getNewLocation" 后请求最新位置，HomeFragment 再更新本卡片
        holder.refresh.singleClick {
            when {
                item.showTemplate -> showBindTip()
                item.showVip -> showVipTip()
                else -> EventBus.getDefault().post("getNewLocation")
            }
        }
    }

    override fun onCreateViewHolder(context: Context, parent: ViewGroup): ViewHolder {
        // attachToRoot is false because RecyclerView adds the item view itself.
        return ViewHolder(
            LayoutInflater.from(context).inflate(R.layout.home_child_location_item, parent, false)
        )
    }

    class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        /**
         * Views are looked up once, when the holder is made, and reused on every bind.
         */
        val avatar: CircleImageView = itemView.findViewById(R.id.home_child_location_avatar)
        val time: MaterialTextView = itemView.findViewById(R.id.home_child_location_time)
        val address: MaterialTextView = itemView.findViewById(R.id.home_child_location_address)
        val refresh: MaterialTextView = itemView.findViewById(R.id.home_child_location_refresh)
    }
}
