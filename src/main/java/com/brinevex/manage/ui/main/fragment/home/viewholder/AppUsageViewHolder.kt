/*
 * Binds the home page app-usage card: it picks muted or normal styling from the item's
 * showTemplate flag, then shows a placeholder image, an empty-state layout or a nested list of
 * per-app usage entries. Which one it shows depends on whether the list has data and on
 * Constant.isVip. onCreateViewHolder inflates the card and attaches one shared MultiTypeAdapter
 * backed by dataList. onBindViewHolder refills that list and notifies the adapter. The more link
 * goes to a bind tip, a URL or a VIP tip, chosen by the same two flags.
 */
package com.brinevex.manage.ui.main.fragment.home.viewholder

import android.content.Context
import android.graphics.ColorMatrix
import android.graphics.ColorMatrixColorFilter
import android.graphics.Typeface
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout

import androidx.appcompat.widget.AppCompatImageView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.brinevex.manage.R
import com.brinevex.manage.ext.getColour
import com.brinevex.manage.ext.gone
import com.brinevex.manage.ext.openUrl
import com.brinevex.manage.ext.singleClick
import com.brinevex.manage.ext.visible
import com.brinevex.manage.network.bean.resp.HomePageDataRespNew
import com.brinevex.manage.utils.Constant
import com.drakeet.multitype.MultiTypeAdapter
import com.google.android.material.textview.MaterialTextView

class AppUsageViewHolder : HomeBaseViewHolder<HomePageDataRespNew.Data,
    AppUsageViewHolder.ViewHolder>() {
    /**
     * One adapter and one backing list serve every card this binder creates, so each bind replaces
     * whatever earlier binds put there.
     */
    private val appListAdapter: MultiTypeAdapter = MultiTypeAdapter()
    private val dataList: MutableList<Any> = ArrayList()
    /**
     * Running maximum of usedTime, starting at 4800; nothing here lowers it, so a later item with
     * smaller times keeps the larger value.
     */
    var maxTime = 4800
    class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val img_vip_tag: ImageView = itemView.findViewById(R.id.img_vip_tag)
        val title: MaterialTextView = itemView.findViewById(R.id.home_child_app_usage_title)
        val more: MaterialTextView = itemView.findViewById(R.id.home_child_app_usage_more)
        val appList: RecyclerView = itemView.findViewById(R.id.home_child_app_usage_list)
        val noData: View = itemView.findViewById(R.id.home_child_app_no_data)
        val home_child_app_default: AppCompatImageView =
            itemView.findViewById(R.id.home_child_app_default)
        val layout_not_data: LinearLayout = itemView.findViewById(R.id.layout_not_data)
        val noDataImg: AppCompatImageView = itemView.findViewById(R.id.home_child_app_no_data_img)
        val noDataTv: MaterialTextView = itemView.findViewById(R.id.home_child_app_no_data_tv)
    }

    override fun onCreateViewHolder(context: Context, parent: ViewGroup): ViewHolder =
        ViewHolder(
            LayoutInflater.from(context).inflate(
                R.layout.home_child_app_usage_item,
                parent,
                false
            )
        ).also { holder ->
            holder.appList.layoutManager = LinearLayoutManager(holder.itemView.context)
            holder.appList.adapter = appListAdapter
            // UserAppTimeList entries in dataList are drawn by AppUsageSubViewHolder. The list is
            // assigned by reference, so later clear and add calls on dataList change what the
            // adapter shows once it is notified.
            appListAdapter.register(
                HomePageDataRespNew.Data.UserAppTimeList::class.java,
                AppUsageSubViewHolder()
            )
            appListAdapter.items = dataList
        }

    override fun onBindViewHolder(holder: ViewHolder, item: HomePageDataRespNew.Data) {
        // Template cards are drawn muted: grey text, normal weight, and a saturation-0 colour
        // matrix that makes the empty-state image greyscale. The else branch resets each of these
        // because views are recycled.
        if (item.showTemplate) {
            holder.title.setTextColor(getColour(R.color.gray_999))
            holder.title.typeface = Typeface.defaultFromStyle(Typeface.NORMAL)
            holder.more.setTextColor(getColour(R.color.gray_a1a1a1))
            val matrix = ColorMatrix()
            matrix.setSaturation(0F)
            holder.noDataImg.colorFilter = ColorMatrixColorFilter(matrix)
            holder.noDataTv.setTextColor(getColour(R.color.gray_999))
        } else {
            holder.title.setTextColor(getColour(R.color.black_252527))
            holder.title.typeface = Typeface.defaultFromStyle(Typeface.BOLD)
            holder.more.setTextColor(getColour(R.color.gray_666))
            holder.noDataImg.clearColorFilter()
            holder.noDataTv.setTextColor(getColour(R.color.gray_3C3C43))
        }

        // The VIP badge appears only on real cards for non-VIP users.
        if (!Constant.isVip && !item.showTemplate) {
            holder.img_vip_tag.visibility = View.VISIBLE
        } else {
            holder.img_vip_tag.visibility = View.GONE
        }

        item.userAppTimeList.let {
            // A null or empty list always shows the no-data area; template cards show the fixed
            // card image instead of the empty-state text.
            if (it.isNullOrEmpty()) {
                holder.appList.gone()
                holder.noData.visible()
                // 固定放首页卡片
                if (item.showTemplate) {
                    holder.home_child_app_default.visibility = View.VISIBLE
                    holder.home_child_app_default.setImageResource(R.mipmap.homepage_app_card)
                    holder.layout_not_data.visibility = View.GONE
                } else {
                    holder.home_child_app_default.visibility = View.GONE
                    holder.layout_not_data.visibility = View.VISIBLE
                }

            } else {
                // With data but no VIP, the list is hidden and a non-VIP placeholder image takes
                // its place.
                if (!Constant.isVip) {
                    holder.appList.gone()
                    holder.noData.visible()
                    holder.home_child_app_default.visibility = View.VISIBLE
                    holder.layout_not_data.visibility = View.GONE
                    holder.home_child_app_default.setImageResource(R.mipmap.homepage_app_notvip)
                } else {
                    holder.appList.visible()
                    holder.noData.gone()
                    dataList.clear()
                    item.userAppTimeList?.forEach { appTime ->
                        appTime?.run {
                            // Example: maxTime 4800 and usedTime 6000 gives 6000, while usedTime
                            // 3000 leaves 4800.
                            maxTime = if (maxTime < usedTime) {
                                usedTime
                            } else {
                                maxTime
                            }
                        }
                    }
                    // Orders by usedTime descending, so 30, 120, 60 becomes 120, 60, 30. Equal
                    // times keep their input order because sortedWith is stable.
                    item.userAppTimeList?.sortedWith { o1, o2 ->
                        if (o1.usedTime > o2.usedTime) {
                            -1
                        } else if (o1.usedTime < o2.usedTime) {
                            1
                        } else {
                            0
                        }
                    }?.forEach { appTime ->
                        appTime?.let {
                            // The let hands back the current maxTime unchanged, so this loop only
                            // appends entries and skips any equal to one already in dataList.
                            maxTime = maxTime.let { max ->
                                if (!dataList.contains(appTime)) dataList.add(appTime)
                                max
                            }
                        }
                    }
                    // A full refresh is used because dataList was cleared and rebuilt in place.
                    appListAdapter.notifyDataSetChanged()
                }
            }
        }
        // The click handler uses the item captured at bind time. Template cards call showBindTip,
        // VIP users get openUrl with the apply-list path, and others get showVipTip.
        holder.more.singleClick {
            if (item.showTemplate) {
                showBindTip()
            } else {
                if (Constant.isVip) {
                    openUrl("", "care/applyList")
                } else {
                    showVipTip()
                }
            }
        }
    }
}
