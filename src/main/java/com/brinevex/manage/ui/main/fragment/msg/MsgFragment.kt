/*
 * Runs the messages screen: a pull-to-refresh list of messages and a bottom-sheet list of
 * children, both fed from the activity-scoped MainViewModel. A refresh empties msgList and calls
 * model.getMsgList(). The LiveData observer then refills that same list and ends the refresh
 * animation. String commands arriving over EventBus can start a refresh or end one with an error
 * dialog. Every ChildInfo emission rebuilds the child list from model.childrenInfoMap. A tip strip
 * asking for notification permission is collapsed or expanded on each resume.
 */
package com.brinevex.manage.ui.main.fragment.msg

import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Toast
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.fragment.app.activityViewModels
import androidx.lifecycle.Observer
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.brinevex.manage.R
import com.brinevex.manage.base.BaseFragment
import com.brinevex.manage.base.ViewAction
import com.brinevex.manage.base.attach
import com.brinevex.manage.ext.getColour
import com.brinevex.manage.ext.invisible
import com.brinevex.manage.ext.singleClick
import com.brinevex.manage.ext.visible
import com.brinevex.manage.network.bean.resp.ChildInfo
import com.brinevex.manage.network.bean.resp.GetMsgResp
import com.brinevex.manage.ui.main.MainViewModel
import com.brinevex.manage.ui.main.fragment.msg.viewholder.MsgChildViewHolder
import com.brinevex.manage.ui.main.fragment.msg.viewholder.MsgViewHolder
import com.brinevex.manage.utils.NotificationUtil
import com.brinevex.manage.widgets.SimpleTipDialog
import com.brinevex.manage.widgets.itemdecoration.SpaceItemDecoration
import com.blankj.utilcode.util.ActivityUtils
import com.drakeet.multitype.MultiTypeAdapter
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.google.android.material.textview.MaterialTextView
import com.gyf.immersionbar.ImmersionBar
import com.scwang.smart.refresh.layout.api.RefreshLayout
import com.scwang.smart.refresh.layout.listener.OnRefreshListener
import kotlinx.android.synthetic.main.msg_fragment.*
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe

/**
 * The fragment is its own OnRefreshListener, so pulling msg_refresh_layout and the refreshMsg
 * command both reach onRefresh below.
 */
class MsgFragment : BaseFragment(), OnRefreshListener {

    override val useCommonBg: Boolean
        get() = false

    companion object {
        fun newInstance(): MsgFragment {
            return MsgFragment()
        }
    }

    /**
     * Built on the first click of msg_section_btn and reused after that. It is dismissed by the
     * hide-sheet action handled in onActionComing.
     */
    private var childDialog: BottomSheetDialog? = null
    private var childrenListView: RecyclerView? = null

    //子列表相关
    private val childListAdapter = MultiTypeAdapter()
    /**
     * This exact list object is the adapter's items, so it is only changed in place (clear/add)
     * and never replaced.
     */
    private var childList = mutableListOf<ChildInfo>()

    //消息列表相关
    private val msgListAdapter = MultiTypeAdapter()
    /**
     * Shared with msgListAdapter.items in the same way; the observer and onRefresh both mutate it
     * in place before notifying the adapter.
     */
    private var msgList = mutableListOf<GetMsgResp>()
    /**
     * Scoped to the activity, so the message and children data outlive this fragment's view.
     */
    private val model by activityViewModels<MainViewModel>()

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        return inflater.inflate(R.layout.msg_fragment, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Lets onEventBusComing receive String commands while the view exists. The matching
        // unregister is in onDestroyView.
        EventBus.getDefault().register(this)

        //初始化子列表
        childListAdapter.register(ChildInfo::class, MsgChildViewHolder(model, requireContext()))
        childListAdapter.items = childList

        msg_remove_tip.singleClick {
            hideNoNotificationPermissionTip(true)
        }
        msg_open_notification_permission.singleClick {
            NotificationUtil.go2NotificationSetting(requireContext())
        }

        // A null emission only stops the refresh animation and leaves the current items. Otherwise
        // the contents are replaced: 5 shown items and an emission of 3 leave 3.
        model.observerMsgList().observe(viewLifecycleOwner, Observer {
            if (null == it) {
                msg_refresh_layout.finishRefresh()
            } else {

                msgList?.clear()

                msg_refresh_layout.finishRefresh()

                msgList?.addAll(it)

                msgListAdapter.notifyDataSetChanged()
                Log.e("MSGfragment", "MSGfragment ---- msgList.size : ${msgList.size}")
            }
        })

        msgListAdapter.register(
            GetMsgResp::class, MsgViewHolder()
        )
        msgListAdapter.items = msgList
        msg_list.apply {
            layoutManager = LinearLayoutManager(requireActivity())
            val spaceItemDecoration = SpaceItemDecoration(3, getColour(R.color.gray_f5f5f5), 56)
            addItemDecoration(spaceItemDecoration)
            adapter = msgListAdapter
        }
        msg_refresh_layout.setOnRefreshListener(this)
        msg_section_btn.singleClick {
            Log.e("MSGfragment", "MSGfragment ---- childList.size : ${childList.size}")
            // With no children there is nothing to pick, so a toast is shown instead of the sheet.
            if (childList.size == 0) {
                //如果没有宝贝的话
                Toast.makeText(context, "请在关爱页面，添加孩子", Toast.LENGTH_SHORT).show()
            } else {
                if (null == childDialog) {
                    initChildrenListBottomSheetView()
                }
                childDialog?.show()
            }
        }
        model.action.attach(this)

        // The emitted value is ignored; any ChildInfo change triggers a full rebuild from the view
        // model's map.
        model.getObserver(ChildInfo::class.java).observe(viewLifecycleOwner, Observer {
            refreshChildList()
        })
    }

    override fun onActionComing(viewAction: ViewAction) {
        super.onActionComing(viewAction)
        when (viewAction.value) {
            MainViewModel.ACTION_HIDE_MSG_CHILD_BOTTOM_SHEET -> {
                childDialog?.dismiss()
            }
        }
    }

    private fun refreshChildList() {
        childList.clear()
        // Entries are added in the map's iteration order, which becomes the order shown in the
        // sheet.
        for ((_, value) in model.childrenInfoMap) {
            childList.add(value)
        }
        childListAdapter.notifyDataSetChanged()
    }

    /**
     * 初始化选择子列表
     */
    private fun initChildrenListBottomSheetView() {
        // Inflated without a parent because the BottomSheetDialog supplies the container through
        // setContentView.
        val contentView =
            LayoutInflater.from(requireContext())
                .inflate(R.layout.msg_bottom_child_list_sheet, null, false)
        val childrenListBottomSheet =
            BottomSheetDialog(
                requireContext(),
                R.style.BottomSheetDialogTheme
            )
        childrenListBottomSheet.setContentView(contentView)
        childrenListBottomSheet.setCanceledOnTouchOutside(true)
        // Stored before the cancel listener is set, so that click closes this same dialog.
        this.childDialog = childrenListBottomSheet
        contentView.findViewById<MaterialTextView>(R.id.msg_bottom_sheet_cancel).singleClick {
            childDialog?.cancel()
        }
        childrenListView = contentView.findViewById(R.id.msg_bottom_children_list)
        // The sheet's list shares childListAdapter, so refreshChildList updates it even while the
        // sheet is open.
        childrenListView?.let {
            it.layoutManager = LinearLayoutManager(requireContext())
            val spaceItemDecoration = SpaceItemDecoration(2, getColour(R.color.gray_f5f5f5))
            it.addItemDecoration(spaceItemDecoration)
            it.adapter = childListAdapter
        }
    }

    override fun onResume() {
        super.onResume()
        ImmersionBar.with(this)
            .statusBarDarkFont(true)
            .titleBar(msg_title_bar).init()

        // An empty list starts the layout's animated auto-refresh, which calls onRefresh.
        // Otherwise the list is fetched again quietly and the current items stay visible.
        if (msgList.isNullOrEmpty()) {
            msg_refresh_layout.autoRefresh()
        } else {
            model.getMsgList()
        }
        EventBus.getDefault().post("refreshRedPointOff_2")
        // The permission state is used directly as the hide flag: a granted permission collapses
        // the tip, and a missing one expands it.
        hideNoNotificationPermissionTip(NotificationUtil.haveNotificationPermission())
    }

    override fun onDestroyView() {
        super.onDestroyView()
        EventBus.getDefault().unregister(this)
    }

    @Subscribe
    fun onEventBusComing(cmd: String) {
        when (cmd) {
            "refreshMsg" -> {
                // Goes through the same path as a manual pull, so the visible list is emptied
                // first.
                onRefresh(msg_refresh_layout)
            }
            "action_finish_child_list_refresh" -> {
                // Ends the spinner that onRefresh started, then shows the dialog over whatever
                // activity is currently on top.
                msg_refresh_layout.finishRefresh()
                SimpleTipDialog(ActivityUtils.getTopActivity(), "网络不太好哦").show()
            }
        }
    }

    override fun onRefresh(refreshLayout: RefreshLayout) {
        //重新获取消息列表
        msgList.clear()
        msgListAdapter.notifyDataSetChanged()
        model.getMsgList()
    }

    /**
     * 隐藏无通知的提示条
     */
    private fun hideNoNotificationPermissionTip(hide: Boolean) {
        // The params are edited and then assigned back, so the view lays itself out again with the
        // new height.
        var layoutParams = msg_no_notification_permission_tip.layoutParams as ConstraintLayout.LayoutParams
        if(hide) {
            // Hidden, the strip keeps a 16-pixel height instead of collapsing to zero.
            layoutParams.height = 16
            msg_no_notification_permission_tip.layoutParams = layoutParams
            msg_no_notification_permission_tip.invisible()
        }  else {
            // WRAP_CONTENT gives the strip back the height its content needs when the tip is
            // shown.
            layoutParams.height = ConstraintLayout.LayoutParams.WRAP_CONTENT
            msg_no_notification_permission_tip.layoutParams = layoutParams
            msg_no_notification_permission_tip.visible()
        }

    }


}
