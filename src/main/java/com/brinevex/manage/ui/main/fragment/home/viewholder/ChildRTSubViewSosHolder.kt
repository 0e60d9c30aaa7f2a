/*
 * Binds one SOS entry into a real-time card, putting the item's title in the time view and its
 * content in the body. A tap reads the current student and parent fields from AppConfig at that
 * moment, not at bind time. When Constant.isVip is true, it stores them as JSON in
 * AppConfig.childInfoFormMsgItem and then opens the notice/ChildNotice page. Otherwise it calls
 * showVipTip.
 */
package com.brinevex.manage.ui.main.fragment.home.viewholder

import android.content.Context
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout

import androidx.appcompat.widget.AppCompatTextView
import androidx.recyclerview.widget.RecyclerView

import com.brinevex.manage.R
import com.brinevex.manage.ext.openUrl
import com.brinevex.manage.ext.singleClick
import com.brinevex.manage.ext.toJsonStr
import com.brinevex.manage.network.bean.resp.GetChildInfoFormMsgPageResp
import com.brinevex.manage.network.bean.resp.HomePageDataRespNew
import com.brinevex.manage.utils.AppConfig
import com.brinevex.manage.utils.Constant

class ChildRTSubViewSosHolder : HomeBaseViewHolder<HomePageDataRespNew.Data.Sos, ChildRTSubViewSosHolder.ViewHolder>() {

    override fun onBindViewHolder(holder: ViewHolder, item: HomePageDataRespNew.Data.Sos) {
        // The layout is shared with the other real-time cards, so the SOS title goes into the view
        // named time.
        holder.time.text = item.title
        holder.content.text = item.content
        // The handler reads AppConfig when tapped, so it uses whichever student is current then,
        // even if the row was bound earlier.
        holder.itemView.singleClick{
            Log.e("ChildRTSubViewSosHolder","currentStudentName : "+ AppConfig.currentStudentName)
            if(Constant.isVip) {
                // The JSON is written before openUrl is called, so the assignment has already
                // happened when the page is opened.
                AppConfig.childInfoFormMsgItem=
                    GetChildInfoFormMsgPageResp(
                        "",
                        "",
                        AppConfig.currentStudentId,
                        AppConfig.currentStudentName,
                        AppConfig.parentAvatar,
                        AppConfig.parentSex
                    ).toJsonStr()
                // The last argument carries the current student name as GruopName=<name>.
                openUrl(
                    "", "notice/ChildNotice", 0, false, "GruopName=${
                        AppConfig.currentStudentName
                    }"
                )
            }else{
                showVipTip()
            }


        }
    }

    /**
     * Inflates with attachToRoot false because the RecyclerView attaches the row itself.
     */
    override fun onCreateViewHolder(context: Context, parent: ViewGroup): ViewHolder {
        val view = LayoutInflater.from(context)
            .inflate(R.layout.home_child_real_time_sub_item, parent, false)
        return ViewHolder(view)
    }

    /**
     * Looks each view up once per inflated row so that rebinding a recycled row does no further
     * findViewById calls.
     */
    class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val container:View = itemView.findViewById(R.id.real_time_data_card)
        val time: AppCompatTextView = itemView.findViewById(R.id.real_time_data_time)
        val content: AppCompatTextView = itemView.findViewById(R.id.real_time_data_content)
        val iconContainer: LinearLayout = itemView.findViewById(R.id.real_time_app_list)
    }
}
