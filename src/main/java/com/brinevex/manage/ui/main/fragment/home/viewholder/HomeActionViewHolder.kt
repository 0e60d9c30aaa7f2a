/*
 * Shows the home action list as a horizontally scrolling nested RecyclerView with a page
 * indicator. Each tile in it is drawn by HomeActionSubViewHolder. One adapter and one backing list
 * live on the delegate instance, so every holder it creates shares them. Binding replaces the
 * list's contents and refreshes the whole adapter.
 */
package com.brinevex.manage.ui.main.fragment.home.viewholder

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.brinevex.manage.R
import com.brinevex.manage.ui.main.fragment.home.entity.HomeActionData
import com.brinevex.manage.ui.main.fragment.home.entity.HomeActionListWrapper
import com.brinevex.manage.widgets.RecyclerViewIndicator
import com.drakeet.multitype.ItemViewDelegate
import com.drakeet.multitype.MultiTypeAdapter

class HomeActionViewHolder : ItemViewDelegate<HomeActionListWrapper, HomeActionViewHolder.ViewHolder>() {

    /**
     * This adapter is shared by every holder this delegate creates, so all such rows show the list
     * that was bound most recently.
     */
    private val actionListAdapter = MultiTypeAdapter()
    /**
     * adapter.items refers to this same list object, so the clear and addAll in bind reach the
     * adapter without reassigning items.
     */
    private var dataList = mutableListOf<Any>()

    class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val actionList: RecyclerView = itemView.findViewById(R.id.home_action_list)
        val indicator: RecyclerViewIndicator = itemView.findViewById(R.id.home_action_list_indicator)
    }

    override fun onBindViewHolder(holder: ViewHolder, item: HomeActionListWrapper) {
        // A full refresh with notifyDataSetChanged. An empty actionList leaves the row empty.
        dataList.clear()
        dataList.addAll(item.actionList)
        actionListAdapter.notifyDataSetChanged()
    }

    override fun onCreateViewHolder(context: Context, parent: ViewGroup): ViewHolder {
        val view = LayoutInflater.from(context).inflate(R.layout.home_action_item, parent, false)
        val holder = ViewHolder(view)
        holder.actionList.layoutManager = LinearLayoutManager(holder.itemView.context, RecyclerView.HORIZONTAL, false)
        holder.actionList.adapter = actionListAdapter
        holder.indicator.attach(holder.actionList)
        // Maps HomeActionData items to the tile delegate. This happens on each holder creation,
        // not once per delegate.
        actionListAdapter.register(HomeActionData::class.java, HomeActionSubViewHolder())
        actionListAdapter.items = dataList
        return holder
    }

}
