/*
 * Binds each SafePolicyItem row to a layout with a title, a subtitle and a switch. Turning a
 * switch on or off writes a 0 or 1 flag into the request object held by the shared MainViewModel.
 * The item title picks which flag is written, and then the whole request goes to
 * ApiServer.setPolicy. All rows write into the same model.setSafePolicyReq, so each request also
 * carries the flags last set by the other rows and any values the request already held.
 */
package com.brinevex.manage.ui.main.viewholder

import android.content.Context
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView

import com.brinevex.manage.R
import com.brinevex.manage.network.ApiServer
import com.brinevex.manage.ui.main.MainViewModel
import com.brinevex.manage.ui.main.entity.SafePolicyItem
import com.drakeet.multitype.ItemViewDelegate
import com.google.android.material.textview.MaterialTextView
import com.suke.widget.SwitchButton

class BindSuccessItemViewHolder(val model: MainViewModel) :
    ItemViewDelegate<SafePolicyItem, BindSuccessItemViewHolder.ViewHolder>() {
    /**
     * Looks up the three views once, when the holder is created, so each rebind only sets their
     * contents.
     */
    class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val title: MaterialTextView = itemView.findViewById(R.id.bind_success_action_title)
        val subtitle: MaterialTextView = itemView.findViewById(R.id.bind_success_action_subtitle)
        val switchButton: SwitchButton = itemView.findViewById(R.id.bind_success_action_switch)
    }


    override fun onBindViewHolder(holder: ViewHolder, item: SafePolicyItem) {
        holder.title.text = item.title
        holder.subtitle.text = item.subTitle
        Log.e("switchButton", item.isChecked.toString())
        // The switch starts from item.isChecked; the listener below is replaced on every bind, so
        // it always acts on the item bound last. The old listener is cleared and the state is set
        // without the animation (whose end would call the listener), so a bind sends no request.
        holder.switchButton.setOnCheckedChangeListener(null)
        holder.switchButton.setEnableEffect(false)
        holder.switchButton.isChecked = item.isChecked
        holder.switchButton.setEnableEffect(true)
        // Only the five exact title strings below have a branch. A row whose title matches none of
        // them can still be toggled, but nothing is written and no request is sent.
        holder.switchButton.setOnCheckedChangeListener { view, isChecked ->
            when (item.title) {
                "暗光提醒" -> {
                    if (isChecked) {
                        // For example, switching this row on sets isLight to 1 and off sets it to
                        // 0. The other flags in the request keep their current values, and
                        // setPolicy is sent the full object.
                        model.setSafePolicyReq.isLight = 1
                    } else {
                        model.setSafePolicyReq.isLight = 0
                    }
                    ApiServer.setPolicy(model.setSafePolicyReq)
                }

                "距离提醒" -> {
                    if (isChecked) {
                        model.setSafePolicyReq.isDistance = 1
                    } else {
                        model.setSafePolicyReq.isDistance = 0
                    }
                    ApiServer.setPolicy(model.setSafePolicyReq)
                }

                "行走禁看" -> {
                    if (isChecked) {
                        model.setSafePolicyReq.isWalk = 1
                    } else {
                        model.setSafePolicyReq.isWalk = 0
                    }
                    ApiServer.setPolicy(model.setSafePolicyReq)
                }

                "时长提醒" -> {
                    if (isChecked) {
                        model.setSafePolicyReq.isTimeDuration = 1
                    } else {
                        model.setSafePolicyReq.isTimeDuration = 0
                    }
                    ApiServer.setPolicy(model.setSafePolicyReq)
                }

                "紧急求救" -> {
                    if (isChecked) {
                        model.setSafePolicyReq.isMemergencyCall = 1
                    } else {
                        model.setSafePolicyReq.isMemergencyCall = 0
                    }
                    ApiServer.setPolicy(model.setSafePolicyReq)
                }
            }
        }
    }

    /**
     * Inflates with attachToRoot false because RecyclerView attaches the item view itself. Binding
     * happens later in onBindViewHolder, so a recycled holder is reused without being inflated
     * again.
     */
    override fun onCreateViewHolder(context: Context, parent: ViewGroup): ViewHolder {
        return ViewHolder(
            LayoutInflater.from(context)
                .inflate(R.layout.home_bind_success_bottom_action_item, parent, false)
        )
    }
}
