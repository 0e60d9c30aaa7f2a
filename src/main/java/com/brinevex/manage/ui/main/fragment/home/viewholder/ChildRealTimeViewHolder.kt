/*
 * Outer home-list row that hosts a horizontal RecyclerView of real-time cards. onCreateViewHolder
 * attaches the nested list to one MultiTypeAdapter held by this delegate, registers one binder per
 * item class and passes it dataList as its items. onBindViewHolder then clears and refills that
 * same list from a ChildRTMsgWrapper and calls notifyDataSetChanged. A wrapper either requests two
 * template cards or supplies real data, which becomes SOS, app-in-use, offline, new-install and
 * no-data cards.
 */
package com.brinevex.manage.ui.main.fragment.home.viewholder

import android.content.Context
import android.graphics.Typeface
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.brinevex.manage.R
import com.brinevex.manage.ext.getColour
import com.brinevex.manage.ext.gone
import com.brinevex.manage.ext.visible
import com.brinevex.manage.network.bean.resp.HomePageDataRespNew
import com.brinevex.manage.ui.main.fragment.home.entity.ChildRTMsgWrapper
import com.drakeet.multitype.ItemViewDelegate
import com.drakeet.multitype.MultiTypeAdapter
import com.google.android.material.textview.MaterialTextView

class ChildRealTimeViewHolder : ItemViewDelegate<ChildRTMsgWrapper, ChildRealTimeViewHolder.ViewHolder>(){

    /**
     * One adapter belongs to the delegate instance, so every row this delegate creates shares it
     * and its items.
     */
    private val realTimeListAdapter = MultiTypeAdapter()
    /**
     * The adapter holds this same list object as items, so the list is refilled in place rather
     * than reassigned.
     */
    private var dataList: MutableList<Any> = mutableListOf()

    override fun onBindViewHolder(holder: ViewHolder, item: ChildRTMsgWrapper) {
        // Cleared first so that cards from the previous bind do not remain.
        dataList.clear()

        // Template mode gives a grey, normal-weight title and two placeholder cards.
        if (item.showTemplate) {
            holder.title.apply {
                setTextColor(getColour(R.color.gray_999))
                typeface = Typeface.defaultFromStyle(Typeface.NORMAL)
            }
            dataList.addAll(createTemplateData())
        } else {
            // Real data gives a black, bold title.
            holder.title.apply {
                setTextColor(getColour(R.color.black_252527))
                typeface = Typeface.defaultFromStyle(Typeface.BOLD)
            }
            // Cards are collected in a fixed order: SOS, app in use, offline, new installs, then
            // the no-data placeholder.
            val tempList = mutableListOf<Any>()
            val realTimeData = item.realTimeData

            realTimeData?.sos?.let { sos ->
                tempList.add(sos)
            }
            // An app-in-use entry for the excluded package gets no card, but because it is
            // non-null it still blocks the placeholder. With no SOS and no installs, the row ends
            // up empty and the title is hidden.
            realTimeData?.appUsing?.let { appUsing ->
                if (appUsing.packageName!= "com.student.safeDesktop.client") {
                    tempList.add(appUsing)
                }
            }
            // Offline info is not part of the no-data check, so an offline-only result shows both
            // the offline card and the placeholder.
            realTimeData?.offlineInfo?.let { offlineInfo ->
                tempList.add(offlineInfo)
            }
            // Only the first install with the excluded package is removed, so [A, excluded, B]
            // becomes [A, B]. The result is written back to realTimeData.newInstall, which changes
            // the wrapper's own data.
            if (realTimeData != null && realTimeData.newInstall.isNotEmpty()) {
                for(i in 0 until realTimeData.newInstall.size){
                    if(realTimeData.newInstall[i].packageName== "com.student.safeDesktop.client"){
                        //删除一个对象
                        realTimeData.newInstall= realTimeData.newInstall.minus(realTimeData.newInstall[i])
                        // The loop must stop here because the list has been replaced, and i would
                        // otherwise index the new, shorter list.
                        break
                    }
                }
                // A list whose only entry was the excluded package is not shown as an empty card.
                if (realTimeData.newInstall.isNotEmpty()) tempList.add(realTimeData.newInstall)

            }

            // With no installs, no app in use and no SOS (or no data at all), one placeholder Data
            // item is added so the no-data card is shown.
            if (realTimeData?.newInstall.isNullOrEmpty() && realTimeData?.appUsing == null && realTimeData?.sos == null) {
                //说明这时候没得获取数据，直接就展示没得数据的卡片
                tempList.add(
                    HomePageDataRespNew.Data(
                        true, false, 0, emptyList(), null, null, 0, emptyList(), "666", "",
                        arrayListOf(), null, emptyList(), arrayListOf()
                    )
                )
            }



            // This is reached only in the real-data branch; template items were added above.
            dataList.addAll(tempList)
        }

        // 设置标题栏是否可见
        if (dataList.size == 0) {
            // This applies only to real data that yields no cards, since template mode always adds
            // two items.
            holder.title.gone()
        } else {
            holder.title.visible()
        }

        // The list was rebuilt in place with no per-item change tracking, so the whole nested list
        // is refreshed.
        realTimeListAdapter.notifyDataSetChanged()
    }

    //创建模板数据
    private fun createTemplateData():List<HomePageDataRespNew.Data>{
        // Builds two Data items that differ in one string field; both are bound by the Data
        // binder.
        return mutableListOf<HomePageDataRespNew.Data>().apply {
            add(
                HomePageDataRespNew.Data(
                    true, false, 0, emptyList(), null, null, 0, emptyList(), "777", "",
                    arrayListOf(), null, emptyList(), arrayListOf()
                )
            )
            add(
                HomePageDataRespNew.Data(
                    true, false, 0, emptyList(), null, null, 0, emptyList(), "778", "",
                    arrayListOf(), null, emptyList(), arrayListOf()
                )
            )
        }
    }

    override fun onCreateViewHolder(context: Context, parent: ViewGroup): ViewHolder {
        val view = LayoutInflater.from(context)
            .inflate(R.layout.home_child_real_time_item, parent, false)
        // This runs for every created row, so the registrations and the items assignment are
        // repeated on the shared adapter.
        return ViewHolder(view).apply {
            realTimeList.apply {
                layoutManager = LinearLayoutManager(itemView.context, LinearLayoutManager.HORIZONTAL, false)
                adapter = realTimeListAdapter
            }
            realTimeListAdapter.apply {
                register(HomePageDataRespNew.Data.Sos::class.java, ChildRTSubViewSosHolder())//注册一个新的项目类型控制器 当需要添加新的数据类型的时候，便可以通过注册一个新的类型控制器来实现添加
                register(HomePageDataRespNew.Data.AppUsing::class.java, ChildRTSubViewUsingHolder())
                // Java generics are erased at runtime, so this cast routes List items to the
                // new-install binder; the newInstall list is the only List placed in dataList.
                register(List::class.java as Class<List<HomePageDataRespNew.Data.NewInstall>>, ChildRTSubViewNewInstallHolder())
                register(HomePageDataRespNew.Data.OfflineInfo::class.java, ChildRTSubViewOffLineInfoViewHolder())
                // Data items, which are the no-data placeholder and the two template cards, go to
                // ChildRTSubViewHolder.
                register(HomePageDataRespNew.Data::class.java, ChildRTSubViewHolder())
                items = dataList
            }
        }
    }

    /**
     * Holds the section title and the nested horizontal list.
     */
    class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val title:MaterialTextView = itemView.findViewById(R.id.home_child_real_time_title)
        val realTimeList:RecyclerView = itemView.findViewById(R.id.home_child_real_time_list)
    }
}
