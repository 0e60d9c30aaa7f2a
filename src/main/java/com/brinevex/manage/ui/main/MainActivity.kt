/*
 * Hosts the app's main screen: four tab fragments in a view pager, driven by a bottom tab bar,
 * plus two bottom-sheet dialogs for switching and binding child accounts. MainViewModel feeds it
 * through typed observers and through view actions handled in onActionComing. Child data flows
 * from the view model's childrenInfoMap into childrenList, the shared list behind
 * childrenListAdapter. Each dialog is built on its first request and then reused. The tab order
 * set in initView fixes the positions that onActionComing and onResume switch to.
 */
package com.brinevex.manage.ui.main

import android.content.Intent
import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View

import androidx.activity.viewModels
import androidx.appcompat.widget.AppCompatImageView
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentPagerAdapter
import androidx.lifecycle.Observer
import androidx.recyclerview.widget.DefaultItemAnimator
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.alibaba.android.arouter.facade.annotation.Route
import com.brinevex.manage.R
import com.brinevex.manage.base.BaseActivity
import com.brinevex.manage.base.ViewAction
import com.brinevex.manage.base.attach
import com.brinevex.manage.ext.singleClick
import com.brinevex.manage.ext.getStr
import com.brinevex.manage.ext.getColour
import com.brinevex.manage.ext.openUrl
import com.brinevex.manage.ext.visible
import com.brinevex.manage.ext.gone
import com.brinevex.manage.network.bean.resp.ChildInfo
import com.brinevex.manage.ui.guide.UpdateGuideActivity
import com.brinevex.manage.ui.main.entity.SafePolicyItem
import com.brinevex.manage.ui.main.fragment.discovery.DiscoveryFragment
import com.brinevex.manage.ui.main.fragment.home.HomeFragment
import com.brinevex.manage.ui.main.fragment.mine.MineFragmentV2
import com.brinevex.manage.ui.main.fragment.msg.MsgFragment
import com.brinevex.manage.ui.main.tab.DiscoveryTab
import com.brinevex.manage.ui.main.tab.HomeTab
import com.brinevex.manage.ui.main.tab.MineTab
import com.brinevex.manage.ui.main.tab.MsgTab
import com.brinevex.manage.ui.main.viewholder.BindSuccessItemViewHolder
import com.brinevex.manage.ui.main.viewholder.ChildItemViewHolder
import com.brinevex.manage.utils.AppConfig
import com.brinevex.manage.utils.Constant
import com.brinevex.manage.utils.kuaishou.RegisterListener
import com.brinevex.manage.widgets.BottomFullDialog
import com.brinevex.manage.widgets.CircleImageView
import com.brinevex.manage.widgets.CustomBottomDialog
import com.brinevex.manage.widgets.MaxHeightRecyclerView
import com.brinevex.manage.widgets.SimpleTipDialog
import com.bumptech.glide.Glide
import com.drakeet.multitype.MultiTypeAdapter
import com.flyco.tablayout.listener.CustomTabEntity
import com.flyco.tablayout.listener.OnTabSelectListener
import com.google.android.material.textview.MaterialTextView
import com.kwai.monitor.log.TurboAgent

import kotlinx.android.synthetic.main.activity_main.*

import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

/**
 * Registered with ARouter under this path, so other screens can open it by path string.
 */
@Route(path = "/home/index")
class MainActivity : BaseActivity(R.layout.activity_main) {
    val TAG = "MainActivity"
    /**
     * Created with the activity and fed by refreshChildrenList; it is attached to a RecyclerView
     * only once the child picker sheet is built.
     */
    private val childrenListAdapter = MultiTypeAdapter()
    private var bindSuccessActionListAdapter: MultiTypeAdapter? = null
    private var childrenListView: MaxHeightRecyclerView? = null
    private var bindSuccessActionListView: RecyclerView? = null
    /**
     * The same list object becomes childrenListAdapter's items in initView, so it is cleared and
     * refilled in place rather than reassigned.
     */
    private var childrenList: MutableList<ChildInfo> = ArrayList()
    /**
     * Refilled in place on each bind-success action; the adapter built in
     * initBindSuccessBottomSheetView points at this list.
     */
    private val bindSuccessActionList: MutableList<SafePolicyItem> = ArrayList()
    private var switchChildDialog: BottomFullDialog? = null
    private var bindSuccessDialog: CustomBottomDialog? = null
    private var bindSuccessAvatar: CircleImageView? = null
    private var bindSuccessChildName: MaterialTextView? = null
    private var bindSuccessSchoolName: MaterialTextView? = null

    private val model: MainViewModel by viewModels()

    /**
     * Kept as a field so this exact instance goes into the tab bar's entity list.
     */
    private var mineTab: MineTab = MineTab()

    override var fixStatusBarHeight: Boolean = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        model.action.attach(this)
        // viewModel 返回的数据列表
        model.getObserver(ChildInfo::class.java).observe(this, Observer {
            refreshChildrenList()
        })
        // An Int emission drives the "mine" tab dot and a String emission drives the message tab
        // dot.
        model.getObserver(Int::class.java).observe(this, Observer {
            mineTabRedPoint(it)
        })
        model.getObserver(String::class.java).observe(this, Observer {
            msgTabRedPoint(it)
        })
        initView()
        model.setClientId()

        //获取设备唯一ID
        RegisterListener(this).registerOAIDListener()
        // The guide screen opens only while AppConfig.update_guide is false. A failure to start it
        // is only logged, so the main screen still opens.
        try {
            if (!AppConfig.update_guide) {
                val guideIntent = Intent()
                guideIntent.setClass(this, UpdateGuideActivity::class.java)
                startActivity(guideIntent)
            }
        } catch (e: Exception) {
            Log.e(TAG, "guideIntent err exception : " + e.message)
        }
    }

    private fun initView() {
        // 添加替换 fragment
        val homeFragment = HomeFragment.newInstance()
        // Fragment order must match tabEntities: 0 home, 1 discovery, 2 messages, 3 mine. Index 2
        // is used elsewhere to mean the message page.
        main_viewpager.adapter =
            MyFragmentAdapter(mutableListOf<Fragment>(homeFragment, DiscoveryFragment.newInstance(),MsgFragment.newInstance(),MineFragmentV2.newInstance()),supportFragmentManager)

        // With four pages, a limit of 4 keeps every page's fragment alive while the user switches
        // tabs.
        main_viewpager.offscreenPageLimit = 4


        val tabEntities: ArrayList<CustomTabEntity> =   ArrayList<CustomTabEntity>()


        tabEntities.add(HomeTab())
        tabEntities.add(DiscoveryTab())
        tabEntities.add(MsgTab())
        tabEntities.add(mineTab)


        //添加事件监听
        main_bottom_bar.setTabData(tabEntities)
        main_bottom_bar.setOnTabSelectListener(object : OnTabSelectListener {
            override fun onTabSelect(position: Int) {
                // While Constant.childVersionRight is true, a tap on any tab shows the home
                // fragment's child-version dialog and forces both pager and bar back to position
                // 0. Otherwise the pager follows the tapped position.
                if(Constant.childVersionRight){
                    //首页单独不跳转弹出dialog
                    homeFragment.model.getChildVersionDialog()
                    main_viewpager.currentItem =  0
                    main_bottom_bar.currentTab = 0
                }else{
                    main_viewpager.currentItem =  position
                }
            }
            // Tapping the tab that is already selected does nothing.
            override fun onTabReselect(position: Int) {

            }
        })
        // Gives the adapter its ChildInfo binder and the shared childrenList reference before any
        // refresh fills it.
        childrenListAdapter.register(ChildInfo::class.java, ChildItemViewHolder(model))
        childrenListAdapter.items = childrenList
    }



    // 展示底部“我的”小红点
    private fun mineTabRedPoint(status: Int) {
        // Only exactly 1 shows the dot; 0 or any other value hides it.
        if (status == 1) {
            iv_bottom_red_point.visible()
        } else {
            iv_bottom_red_point.gone()
        }
    }

    /**
     * Compared as a string, so only "1" shows the dot; "0", "" or " 1" hide it.
     */
    private fun msgTabRedPoint(status: String) {
        if (status == "1") {
            iv_bottom_red_point_2.visible()
        } else {
            iv_bottom_red_point_2.gone()
        }
    }

    override fun onActionComing(viewAction: ViewAction) {
        super.onActionComing(viewAction)
        when (viewAction.value) {
            // 切换到消息页
            MainViewModel.ACTION_SHOW_MSG_FRAGMENT -> {
                // Both the bar and the pager are set so the highlighted tab and the shown page
                // stay in step.
                main_bottom_bar.currentTab = 2
                main_viewpager.currentItem = 2
            }
            // 1. 切换子账号 dialog
            MainViewModel.ACTION_SHOW_CHILDREN_LIST_BOTTOM_SHEET -> {
                // Built on the first request only; later requests reuse the same dialog and
                // adapter, which refreshChildrenList keeps current.
                if (switchChildDialog == null) {
                    initChildrenListBottomSheetView()
                }
                switchChildDialog?.show()
            }
            // 2. 添加子账号 成功后展示绑定dialog
            MainViewModel.ACTION_SHOW_BIND_SUCCESS_BOTTOM_SHEET -> {
                // The action's extra must carry a "data" list and an "id". A missing extra throws
                // here, and a null "data" list throws at addAll in the init method.
                initBindSuccessBottomSheetView(viewAction.extra!!.getParcelableArrayList("data"))
                // An id not in childrenInfoMap gives a null childInfo. The name is then set to
                // null and the school line falls to the join-school branch.
                val childInfo =  model.childrenInfoMap[viewAction.extra!!.getString("id")]
                Glide.with(this).load(childInfo?.headImg).into(bindSuccessAvatar!!)
                bindSuccessChildName?.text = childInfo?.name
                val schoolName = childInfo?.studentSchool?.schoolName
                // A null or empty school name shows the join-school prompt in the primary colour.
                // That view opens the school link when tapped.
                if (schoolName.isNullOrEmpty()) {
                    bindSuccessSchoolName?.text = getStr(R.string.join_school)
                    bindSuccessSchoolName?.setTextColor(getColour(R.color.colorPrimary))
                } else {
                    bindSuccessSchoolName?.text = schoolName
                    bindSuccessSchoolName?.setTextColor(getColour(R.color.black_252527))
                }
                bindSuccessDialog?.show()
                // 添加成功提示
                SimpleTipDialog(this, "绑定成功").show()
            }
            // 关闭子账号选择器
            MainViewModel.ACTION_FINISH_REFRESH -> {
                // Closes the child picker after the view model reports a finished refresh.
                switchChildDialog?.cancel()
            }
        }
    }

    // 初始化子账号列表 bottomSheet
    private fun initChildrenListBottomSheetView() {
        // Inflated with no parent because the dialog owns and attaches this view.
        val bottomSheetView: View =
            LayoutInflater.from(this).inflate(R.layout.home_switch_child_bottom_layout, null, false)
        switchChildDialog = BottomFullDialog(this, bottomSheetView)

        // 关闭按钮
        bottomSheetView.findViewById<MaterialTextView>(R.id.home_bottom_sheet_cancel)
            .singleClick {
                switchChildDialog?.cancel()
            }

        // 添加子账号按钮
        bottomSheetView.findViewById<View>(R.id.home_bottom_sheet_add_child).singleClick {
            // The picker is closed right after the add-child page is opened.
            openUrl("", "addChild")
            switchChildDialog?.cancel()
        }

        // 子账号列表
        bottomSheetView.findViewById<MaxHeightRecyclerView?>(R.id.home_bottom_children_list)
            .let {
                childrenListView = it
                it?.layoutManager = LinearLayoutManager(this)
                it?.adapter = childrenListAdapter
            }
    }

    // 初始化子账号绑定成功 bottomSheet
    private fun initBindSuccessBottomSheetView(safePolicyList: ArrayList<SafePolicyItem>?) {
        // Views and listeners are created only on the first call. Later calls skip to refilling
        // the policy list.
        if(bindSuccessDialog == null){
            val bottomSheetView: View =
                LayoutInflater.from(this).inflate(R.layout.home_bind_success_bottom_layout, null, false)

            bindSuccessDialog =  CustomBottomDialog(this);
            bindSuccessDialog?.setContentView(bottomSheetView)
            //点击外部可以取消
            bindSuccessDialog?.setCanceledOnTouchOutside(true)

            bindSuccessAvatar = bottomSheetView.findViewById(R.id.home_bind_success_child_avatar)
            bindSuccessChildName = bottomSheetView.findViewById(R.id.home_bind_success_child_name)

            // 取消按钮
            bottomSheetView.findViewById<AppCompatImageView>(R.id.home_bind_success_cancel)
                .singleClick {
                    bindSuccessDialog?.cancel()
                }
            // Any cancel of the dialog triggers useCouponCheckAlert: the close button, a touch
            // outside, back, or the join-school tap.
            bindSuccessDialog!!.setOnCancelListener {
                model.useCouponCheckAlert()
            }
            // 去加入学校
            bindSuccessSchoolName =
                bottomSheetView.findViewById<MaterialTextView?>(R.id.home_bind_success_join_school)
                    ?.also {
                        it.singleClick {
                            bindSuccessDialog?.cancel()
                            // The link carries the current user as parentId, taken from
                            // AppConfig.userid.
                            openUrl(
                                R.string.home_school_link,
                                "ScanHomeAndSchool",
                                getColour(R.color.colorPrimary),
                                "parentId=" + AppConfig.userid
                            )
                        }
                    }

            // 安全策略列表
            bindSuccessActionListView = bottomSheetView.findViewById(R.id.home_bind_success_action_list)
        }

        // Each call refills the shared list, then builds a new adapter, layout manager and
        // animator and reattaches them to the same view.
        bindSuccessActionList.clear()
        bindSuccessActionList.addAll(safePolicyList!!)
        bindSuccessActionListAdapter = MultiTypeAdapter().apply {
            register(
                SafePolicyItem::class.java,
                BindSuccessItemViewHolder(model)
            )
            items = bindSuccessActionList
        }
        bindSuccessActionListView?.let {
            it.layoutManager = LinearLayoutManager(this)
            it.adapter = bindSuccessActionListAdapter
            it.itemAnimator = DefaultItemAnimator()
        }
    }

    // 刷新子账号列表
    private fun refreshChildrenList() {
        // Rebuilds the list from childrenInfoMap in the map's iteration order, then redraws every
        // row. This is harmless before the picker exists because the adapter has no view yet.
        childrenList.clear()
        for (childrenInfo in model.childrenInfoMap.entries) {
            childrenList.add(childrenInfo.value)
        }
        childrenListAdapter.notifyDataSetChanged()
    }

    /**
     * Back sends the whole task to the background instead of finishing, so this activity and its
     * fragments stay alive.
     */
    override fun onBackPressed() {
        moveTaskToBack(true)
        return
    }


    override fun onResume() {
        super.onResume()
        // A "msg_fragment" extra of 3 jumps to the message page without animation. Resetting it to
        // 0 means later resumes do not jump again; for example, 3 on the first resume becomes 0
        // for every resume after.
        val msgFragmentExtra = intent.getIntExtra("msg_fragment", 0)
        if (msgFragmentExtra == 3) {
            main_bottom_bar.currentTab = 2
            main_viewpager.setCurrentItem(2, false)

            intent.putExtra("msg_fragment", 0);
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // Releases TurboAgent's OAID listener as the activity is destroyed.
        TurboAgent.unRegisterOAIDListener()
    }

    //接收eventBus数据，以string形式
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEventBusActionComing(action: String) {
    }

    /**
     * Returns prebuilt fragment instances by position. With BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT,
     * only the visible page's fragment is resumed; the others stay started.
     */
    class MyFragmentAdapter(private val fragments: List<Fragment>,fragmentManager: FragmentManager) :
        FragmentPagerAdapter(fragmentManager, BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT) {

        override fun getItem(position: Int): Fragment {
            return fragments[position]
        }
        override fun getCount(): Int {
            return fragments.size
        }

    }

}
