/*
 * Renders the home card that shows a child's app-usage timeline, with a greyed template look when
 * showTemplate is set and several placeholder layouts for empty or outdated data.
 * onCreateViewHolder inflates the card and attaches its inner RecyclerView to the delegate's
 * single MultiTypeAdapter, whose items are the delegate's own dataList. onBindViewHolder then
 * refills that list in place and notifies the adapter. Because the adapter and the list are fields
 * of the delegate, every card it creates shares them. Taps on the "more" link and the update
 * button open in-app pages through openUrl.
 */
package com.brinevex.manage.ui.main.fragment.home.viewholder

import android.content.Context
import android.graphics.ColorMatrix
import android.graphics.ColorMatrixColorFilter
import android.graphics.Typeface
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView

import androidx.appcompat.widget.AppCompatImageView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.brinevex.manage.R
import com.brinevex.manage.ext.Otherwise
import com.brinevex.manage.ext.TransferData
import com.brinevex.manage.ext.getColour
import com.brinevex.manage.ext.gone
import com.brinevex.manage.ext.openUrl
import com.brinevex.manage.ext.singleClick
import com.brinevex.manage.ext.visible
import com.brinevex.manage.network.bean.resp.HomePageDataRespNew
import com.brinevex.manage.ui.main.fragment.home.entity.ChildAppUseLineWrapper
import com.brinevex.manage.utils.AppConfig
import com.drakeet.multitype.MultiTypeAdapter
import com.google.android.material.textview.MaterialTextView

/**
 * 孩子App使用详情
 */
class AppUseDetailViewHolder :
    HomeBaseViewHolder<ChildAppUseLineWrapper, AppUseDetailViewHolder.ViewHolder>() {

    /**
     * One adapter per delegate instance, attached to the inner list in onCreateViewHolder; it
     * draws each UserAppTimeLineList row with AppUseTimeLineViewHolder.
     */
    private val appListAdapter = MultiTypeAdapter()
    /**
     * Given to the adapter by reference as its items, so clearing and adding here changes what the
     * inner list shows once the adapter is notified.
     */
    private var dataList: MutableList<Any> = mutableListOf()

    override fun onBindViewHolder(holder: ViewHolder, item: ChildAppUseLineWrapper) {


        // Template mode greys the title, link, image and text. The else branch resets every
        // property set here, because a recycled holder would otherwise keep the grey look from an
        // earlier bind.
        if (item.showTemplate) {
            holder.title.setTextColor(getColour(R.color.gray_999))
            holder.title.typeface = Typeface.defaultFromStyle(Typeface.NORMAL)
            holder.more.setTextColor(getColour(R.color.gray_a1a1a1))
            // A saturation of 0 in the colour matrix renders the placeholder image in greyscale.
            holder.noDataImg.setColorFilter(ColorMatrix().apply {
                setSaturation(0f)
            }
                .let { matrix ->
                    ColorMatrixColorFilter(matrix)
                })
            holder.noDataTv.setTextColor(getColour(R.color.gray_999))
        } else {
            holder.title.setTextColor(getColour(R.color.black_252527))
            holder.title.typeface = Typeface.defaultFromStyle(Typeface.BOLD)
            holder.more.setTextColor(getColour(R.color.gray_666))
            holder.noDataImg.clearColorFilter()
            holder.noDataTv.setTextColor(getColour(R.color.gray_3C3C43))
        }

        // The let block runs for its side effects. An empty or null list sets the placeholder
        // views and yields TransferData, a non-empty list yields Otherwise, and only the Otherwise
        // branch does further work.
        when (val ext = item.appUseTimeLineData.userAppTimeLineList.let { data ->
            if (data.isNullOrEmpty()) {
                holder.appList.gone()
                holder.noData.visible()
                // Placeholder priority when the list is empty: with isChildUpdate set and
                // childVersionCode below 4003 the upgrade prompt wins. Otherwise template mode
                // shows the default image and normal mode shows the no-data layout, so exactly one
                // of the three is visible.
                if ((AppConfig.isChildUpdate) && (AppConfig.childVersionCode < 4003)) {
                    //需要升级
                    holder.layout_version_updata.visible()
                    holder.home_child_app_default.gone()
                    holder.layout_not_data.gone()
                } else {
                    if (item.showTemplate) {
                        holder.layout_version_updata.gone()
                        holder.home_child_app_default.visible()
                        holder.layout_not_data.gone()
                    } else {
                        holder.layout_version_updata.gone()
                        holder.home_child_app_default.gone()
                        holder.layout_not_data.visible()
                    }
                }
                TransferData(Unit)
            } else {
                Otherwise
            }
        }) {
            is Otherwise -> {
                holder.appList.visible()
                holder.noData.gone()

                //用andorid 的notifyDataSetChanged 来刷新数据
                dataList.clear()
                // Null entries are skipped and equal entries are kept once, so [a, null, a, b]
                // becomes [a, b].
                item.appUseTimeLineData.userAppTimeLineList?.forEach {
                    if (it != null) {
                        if (!dataList.contains(it))
                            dataList.add(it)
                    }
                }

                // Needed because dataList is the same object as the adapter's items; without this
                // call the inner list keeps drawing the old rows.
                appListAdapter.notifyDataSetChanged()
                // This is the same version gate as in the empty case. Even with rows loaded,
                // isChildUpdate true and childVersionCode 4002 hide the list and show only the
                // upgrade prompt.
                if ((AppConfig.isChildUpdate) && (AppConfig.childVersionCode < 4003)) {
                    holder.appList.gone()
                    holder.noData.visible()
                    holder.layout_version_updata.visible()
                    holder.home_child_app_default.gone()
                    holder.layout_not_data.gone()
                } else {
                    holder.appList.visible()
                    holder.noData.gone()
                }
            }
            is TransferData<*> -> ext.data
        }

        // In template mode the link calls showBindTip instead of navigating; otherwise it opens
        // the "AppUseLine" page with an empty title.
        holder.more.singleClick {
            if (item.showTemplate) {
                showBindTip()
            } else {
                openUrl("", "AppUseLine")
            }
        }

        // The current student id is appended as the sid query parameter, so an id of 12 gives
        // "updateApp?sid=12".
        holder.tv_update.singleClick {
            openUrl("版本更新", "updateApp?sid=" + AppConfig.currentStudentId)
        }
    }


    override fun onCreateViewHolder(context: Context, parent: ViewGroup): ViewHolder {
        return ViewHolder(
            LayoutInflater.from(context).inflate(
                R.layout.home_child_app_use_line_item,
                parent,
                false
            )
        ).also { vh ->
            vh.appList.let { appList ->
                appList.layoutManager = LinearLayoutManager(vh.itemView.context)
                // Every card created here attaches the same adapter instance, and the register
                // call and the items assignment repeat on each call.
                appList.adapter = appListAdapter
                appListAdapter.register(
                    HomePageDataRespNew.Data.UserAppTimeLineList::class.java,
                    AppUseTimeLineViewHolder()
                )
                appListAdapter.items = dataList

            }
        }
    }

    /**
     * Holds the view references, looked up once per inflated card, so that binding does no
     * findViewById calls.
     */
    class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        //标题
        val title: MaterialTextView = itemView.findViewById(R.id.home_child_app_usage_title)

        //更多
        val more: MaterialTextView = itemView.findViewById(R.id.home_child_app_usage_more)

        //列表
        val appList: RecyclerView = itemView.findViewById(R.id.home_child_app_usage_list)

        //无数据
        val noData: View = itemView.findViewById(R.id.home_child_app_no_data)
        val home_child_app_default: AppCompatImageView =
            itemView.findViewById(R.id.home_child_app_default)
        val layout_not_data: LinearLayout = itemView.findViewById(R.id.layout_not_data)
        val noDataImg: AppCompatImageView =
            itemView.findViewById(R.id.home_child_app_no_data_img)
        val noDataTv: MaterialTextView = itemView.findViewById(R.id.home_child_app_no_data_tv)
        val layout_version_updata: LinearLayout =
            itemView.findViewById(R.id.layout_version_updata)
        val tv_update: TextView = itemView.findViewById(R.id.tv_update)
    }
}
