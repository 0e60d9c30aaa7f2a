/*
 * Binds one child row in a multitype RecyclerView list: avatar, name, phone model and a status
 * prompt asking to bind a device, open VIP or renew it. A per-student, per-day click record kept
 * through HandleStudent decides whether the row's red dot shows. Tapping the prompt opens the
 * matching page, sets that record's flag and stores it, so the dot stays hidden until the date
 * changes. After each bind the shared CounterRedPoint flag is updated and an EventBus string event
 * reports whether any dot is on. onCreateViewHolder inflates the row, and ViewHolder caches its
 * views for onBindViewHolder.
 */
package com.brinevex.manage.ui.main.fragment.mine.viewholder

import android.content.Context
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.widget.AppCompatImageView
import androidx.recyclerview.widget.RecyclerView
import com.brinevex.manage.R
import com.brinevex.manage.db.HandleStudent
import com.brinevex.manage.db.StudentEntity
import com.brinevex.manage.ext.debug
import com.brinevex.manage.ext.gone
import com.brinevex.manage.ext.openUrl
import com.brinevex.manage.ext.singleClick
import com.brinevex.manage.ext.visible
import com.brinevex.manage.network.bean.resp.ChildInfo
import com.brinevex.manage.utils.ImageUtil
import com.brinevex.manage.widgets.CircleImageView
import com.blankj.utilcode.util.ActivityUtils
import com.bumptech.glide.Glide
import com.drakeet.multitype.ItemViewDelegate
import com.google.android.material.textview.MaterialTextView
import java.text.SimpleDateFormat
import java.util.Date
import org.greenrobot.eventbus.EventBus

/**
 * Delegate for ChildInfo items in a multitype adapter; it keeps no per-row state, so everything a
 * row shows is reset and rebuilt in onBindViewHolder.
 */
class MineChildViewHolder : ItemViewDelegate<ChildInfo, MineChildViewHolder.ViewHolder>() {
    var aaa :Int= 0
    var TAG = "MineChildViewHolder"
    /**
     * Runs on every bind, recycled rows included, so each view it touches is set on every path; it
     * reads and may write the click record using the top activity as context.
     */
    override fun onBindViewHolder(holder: ViewHolder, item: ChildInfo) {
        Log.e(TAG, " ChildInfoID : ${item.userId}")
        // The placeholder shown while headImg loads is chosen from sex.
        Glide.with(holder.itemView).load(item.headImg)
            .placeholder(ImageUtil.getChildDefaultAvatar(item.sex)).into(holder.avatar)
        holder.name.text = item.name
        // A non-null length means phoneModel is set; otherwise the text is cleared so a recycled
        // row does not keep another child's phone.
        if (item.studentMobile?.phoneModel?.length != null) {
            if (item.studentMobile?.phoneModel != null) {
                holder.tv_phone_name.text = "" + item.studentMobile?.phoneModel
            }
        } else {
            holder.tv_phone_name.text = ""
        }
        val topActivity = ActivityUtils.getTopActivity()
        val format = SimpleDateFormat("yyyy-MM-dd")
        val today = format.format(Date())
        // Looked up by userId; a missing record is created with every flag 0 and every date set to
        // today, and is stored at once.
        var todayClickState:StudentEntity? = HandleStudent.getStudentInfo(topActivity, item.userId)
        if(todayClickState ==null){
            todayClickState = StudentEntity()
            todayClickState.studentID = item.userId
            todayClickState.bind_device_click = 0
            todayClickState.open_vip_click = 0
            todayClickState.vip_expire_click = 0
            todayClickState.student_update_click = 0
            todayClickState.other_click = 0
            todayClickState.bind_device_click_date = today
            todayClickState.open_vip_click_date = today
            todayClickState.vip_expire_click_date = today
            todayClickState.student_update_click_date = today
            todayClickState.other_click_date = today
            HandleStudent.insertStudentInfo(ActivityUtils.getTopActivity(), todayClickState)
            Log.e(TAG, "todayClickState add new ")
        }
        //如果日期变了,将所有的点击状态置为0
        if (today != todayClickState.bind_device_click_date) {
            // Only bind_device_click_date is compared, and all five dates are written together, so
            // it stands for the whole record. For example, a record stored on an earlier day with
            // open_vip_click 1 comes back with every flag 0, so the dot can show again.
            Log.e(TAG, "todayClickState date change ")
            todayClickState.studentID = item.userId
            todayClickState.bind_device_click = 0
            todayClickState.bind_device_click_date = today

            todayClickState.open_vip_click = 0
            todayClickState.open_vip_click_date = today

            todayClickState.vip_expire_click = 0
            todayClickState.vip_expire_click_date = today

            todayClickState.student_update_click = 0
            todayClickState.student_update_click_date = today
            todayClickState.other_click = 0
            todayClickState.other_click_date = today
            //更新数据库
            HandleStudent.insertStudentInfo(topActivity, todayClickState)
        }
        // A recycled row starts from the layout's state: red point shown, no prompt, no tap.
        holder.iv_red_point.visible()
        holder.tv_student_vip_time.text = ""
        holder.tv_student_vip_time.setOnClickListener(null)
        holder.tv_student_vip_time.isClickable = false
        //如果没有绑定手机
      if (item.studentMobile== null) {
            // Each branch hides the dot only if its own flag was tapped today; a tap on a
            // different prompt does not count.
            Log.e(TAG, "no bind  : ${item.name}")
            holder.tv_student_vip_time.text = "未绑定设备"
            if (todayClickState.bind_device_click==1) {
                holder.iv_red_point.gone()
            }
            // The handler captures this todayClickState object, so setting the flag and storing it
            // keeps later binds on the same day from showing the dot.
            holder.tv_student_vip_time.singleClick {
                "".openUrl("care/BannerBind","studentId=${item.userId}")
                todayClickState.bind_device_click = 1
                holder.iv_red_point.gone()
                HandleStudent.insertStudentInfo(topActivity, todayClickState)
            }
            //如果没有绑定VIP
        } else if (item.studentVip == null) {
            holder.tv_student_vip_time.text = "未开通VIP"
            if (todayClickState.open_vip_click == 1) {
                holder.iv_red_point.gone()
            }
            holder.tv_student_vip_time.singleClick {
                openVipPage(item.userId)
                todayClickState.open_vip_click = 1
                holder.iv_red_point.gone()
                HandleStudent.insertStudentInfo(topActivity as Context, todayClickState)
            }
        } else if (item.studentVip?.activeState != null) {
            //如果VIP的状态正常
            if (item.studentVip?.activeState == "1") {
                // The active and expired branches share vip_expire_click, so a tap on either
                // prompt hides the dot for both today.
                if (todayClickState.vip_expire_click == 1) {
                    holder.iv_red_point.gone()
                }
                // activeDays is compared as text; a null activeDays is not equal to "0" and goes
                // on to the end date check.
                if ( item.studentVip?.activeDays.equals("0")) {
                    holder.tv_student_vip_time.text = ""
                } else {
                    // A null endTime reads as empty, so like a shorter one it shows no prompt.
                    val endTime = item.studentVip?.endTime ?: ""
                    // Only the leading "yyyy-MM-dd" part is parsed. A shorter endTime leaves the
                    // status text empty.
                    if (endTime.length >= 10) {
                        val endTimeDate = endTime.substring(0, 10)
                        Log.d(TAG, "endTimeDate 2 : $endTimeDate")
                        // parse(String) throws ParseException if the first ten characters do not
                        // match this pattern; a match is read as local midnight of that day.
                        val date = SimpleDateFormat("yyyy-MM-dd").parse(endTimeDate)
                        val time = date.time
                        val now = System.currentTimeMillis()
                        //天数差
                        val nowDays = (time - now) / 1000 / 86400
                        Log.d(TAG, "endTimeDate nowDays : $nowDays")
                        //不超过7天
                        if (nowDays <= 7) {
                            holder.tv_student_vip_time.text = "VIP即将到期"
                            holder.tv_student_vip_time.singleClick {
                                openVipPage(item.userId)
                                holder.iv_red_point.gone()
                                todayClickState.vip_expire_click = 1
                                HandleStudent.insertStudentInfo(topActivity as Context, todayClickState)
                            }
                        } else {
                            holder.tv_student_vip_time.text = ""
                        }
                    }
                }
            } else {
                // Any activeState other than "1" is treated as expired.
                if (todayClickState.vip_expire_click == 1) {
                    holder.iv_red_point.gone()
                }
                if (item.studentVip?.activeDays.equals("0")) {
                    holder.tv_student_vip_time.text = ""
                } else {
                    holder.tv_student_vip_time.text = "VIP已过期"
                    holder.tv_student_vip_time.singleClick {
                        openVipPage(item.userId)
                        holder.iv_red_point.gone()
                        todayClickState.vip_expire_click = 1
                        HandleStudent.insertStudentInfo(topActivity as Context, todayClickState)
                    }
                }
            }
        }

        // Every path that leaves the prompt empty hides the dot whatever the click record says.
        // These paths are activeDays "0", more than 7 days left, a short endTime, or a null
        // activeState.
        if (holder.tv_student_vip_time.text == "" || holder.tv_student_vip_time.text == null) {
            holder.iv_red_point.gone()
        }

        // Tapping the row opens the studentDetail route for this userId; the prompt's own
        // listener, when set, takes taps on the prompt.
        holder.itemView.singleClick {
            item.debug()
            "".openUrl("studentDetail","studentId=${item.userId}")
        }
        // CounterRedPoint.redPoint is shared across rows and this method only sets it to true, so
        // once any bound row shows a dot, each later bind posts refreshRedPointOn.
        if(holder.iv_red_point.visibility==View.VISIBLE){
            CounterRedPoint.redPoint=true
        }
        if(CounterRedPoint.redPoint){
            Log.e(TAG, "REFRESH_RED_POINT_ON : ${item.name}")
            // The event is a plain String, so EventBus delivers it to subscribers taking String,
            // which tell the two cases apart by its text.
            EventBus.getDefault().post("refreshRedPointOn")
        }else{
            Log.e(TAG, "REFRESH_RED_POINT_OFF : ${item.name}")
            EventBus.getDefault().post("refreshRedPointOff")
        }
    }
    /**
     * Used by all three VIP prompts; it opens the InviteFriends route with studentId in the query.
     */
    private fun openVipPage(studentId:String?){
        "".openUrl("InviteFriends", "studentId=" + studentId)
    }
    /**
     * attachToRoot is false because RecyclerView adds the row to parent itself; parent is still
     * passed so the row's layout params are built for it.
     */
    override fun onCreateViewHolder(context: Context, parent: ViewGroup): ViewHolder {
        val root = LayoutInflater.from(context).inflate(R.layout.mine_child_item, parent, false)
        return ViewHolder(root)
    }

    /**
     * Looks up each row view once at creation so every bind reuses the references; the ids come
     * from mine_child_item.
     */
    class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        /*头像*/
        val avatar: CircleImageView = itemView.findViewById(R.id.mine_child_avatar)

        /*昵称*/
        val name: MaterialTextView = itemView.findViewById(R.id.mine_child_name)

        val tv_student_open_vip: MaterialTextView = itemView.findViewById(R.id.tv_student_open_vip)

       //状态图标
        val iv_device_state: ImageView = itemView.findViewById(R.id.iv_device_state)
        /*绑定手机*/
        val tv_phone_bind: MaterialTextView = itemView.findViewById(R.id.tv_phone_bind)
        /*手机名称*/
        val tv_phone_name: TextView = itemView.findViewById(R.id.tv_phone_name)
        /*VIP状态 */
        val tv_student_vip_time: TextView = itemView.findViewById(R.id.tv_student_vip_time)

        val tv_phone_vip_all_life: TextView = itemView.findViewById(R.id.tv_phone_vip_all_life)

        val mine_child_item_arrow :AppCompatImageView = itemView.findViewById(R.id.mine_child_item_arrow)

        /**
         * Red dot whose visibility onBindViewHolder sets on each bind and then reads back to
         * update CounterRedPoint.
         */
        val iv_red_point :AppCompatImageView = itemView.findViewById(R.id.iv_red_point)

    }
}
