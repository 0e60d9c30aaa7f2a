/*
 * Drives the parent home screen: a header about the selected child, a banner carousel, and a
 * RecyclerView of cards fed from MainViewModel. onViewCreated wires the clicks, registers one
 * binder per card type with a MultiTypeAdapter, subscribes to typed LiveData from the shared
 * activity-scoped model, and fires the first batch of loads. The observers then redraw the header,
 * the card list or the update notice as results arrive. The card list is a single ArrayList that
 * the adapter also holds, so refreshChildState clears and refills it before notifying.
 * Pull-to-refresh and every resume after the first reload the data, and a finish-refresh action
 * stops the spinner.
 */
package com.brinevex.manage.ui.main.fragment.home

import android.graphics.Color
import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.appcompat.widget.AppCompatImageView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.fragment.app.activityViewModels
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.brinevex.manage.R
import com.brinevex.manage.base.BaseFragment
import com.brinevex.manage.base.ViewAction
import com.brinevex.manage.base.attach
import com.brinevex.manage.ext.dp
import com.brinevex.manage.ext.getColour
import com.brinevex.manage.ext.gone
import com.brinevex.manage.ext.openUrl
import com.brinevex.manage.ext.singleClick
import com.brinevex.manage.ext.visible
import com.brinevex.manage.network.ApiServer
import com.brinevex.manage.network.bean.req.ChannelPostReq
import com.brinevex.manage.network.bean.req.KSreq
import com.brinevex.manage.network.bean.resp.ChildAppUpdateData
import com.brinevex.manage.network.bean.resp.ChildInfo
import com.brinevex.manage.network.bean.resp.GetNewLocationResp
import com.brinevex.manage.network.bean.resp.HomeBanner
import com.brinevex.manage.network.bean.resp.HomePageDataRespNew
import com.brinevex.manage.network.bean.resp.StudentModeResp
import com.brinevex.manage.ui.main.MainViewModel
import com.brinevex.manage.ui.main.fragment.home.entity.ChildAppUseLineWrapper
import com.brinevex.manage.ui.main.fragment.home.entity.ChildLocationWrapper
import com.brinevex.manage.ui.main.fragment.home.entity.ChildRTMsgWrapper
import com.brinevex.manage.ui.main.fragment.home.entity.HomeActionListWrapper
import com.brinevex.manage.ui.main.fragment.home.entity.HomeDataWrapper
import com.brinevex.manage.ui.main.fragment.home.viewholder.AppUsageViewHolder
import com.brinevex.manage.ui.main.fragment.home.viewholder.AppUseDetailViewHolder
import com.brinevex.manage.ui.main.fragment.home.viewholder.ChildLocationViewHolder
import com.brinevex.manage.ui.main.fragment.home.viewholder.ChildRealTimeViewHolder
import com.brinevex.manage.ui.main.fragment.home.viewholder.HomeActionViewHolder
import com.brinevex.manage.utils.AppConfig
import com.brinevex.manage.utils.GpsUtils
import com.brinevex.manage.utils.ImageUtil
import com.brinevex.manage.utils.SystemUtil
import com.brinevex.manage.widgets.CircleImageView
import com.brinevex.manage.widgets.SimpleTipDialog
import com.blankj.utilcode.util.ActivityUtils
import com.blankj.utilcode.util.ScreenUtils
import com.bumptech.glide.Glide
import com.drakeet.multitype.MultiTypeAdapter
import com.google.android.material.textview.MaterialTextView
import com.gyf.immersionbar.ImmersionBar
import com.scwang.smart.refresh.layout.SmartRefreshLayout
import com.scwang.smart.refresh.layout.api.RefreshLayout
import com.scwang.smart.refresh.layout.listener.OnRefreshListener
import com.umeng.analytics.AnalyticsConfig
import com.youth.banner.Banner
import com.youth.banner.adapter.BannerAdapter
import com.youth.banner.config.IndicatorConfig
import com.youth.banner.indicator.CircleIndicator

/**
 * Implements OnRefreshListener itself so the pull-to-refresh layout can call onRefresh on this
 * fragment directly.
 */
class HomeFragment : BaseFragment(), OnRefreshListener {

    companion object {
        fun newInstance() = HomeFragment()
    }

    override val useCommonBg: Boolean = false

    /**
     * Starts false and becomes true at the end of the first onResume. The reload in onResume is
     * therefore skipped on the first resume, which follows the loads already started in
     * onViewCreated, and runs on every later resume. It belongs to the fragment, not the view, so
     * it stays true when the view is rebuilt.
     */
    private var flagRefresh = false

    val TAG = "HomeFragment"

    /**
     * Scoped to the host activity, so this fragment shares one MainViewModel instance with the
     * activity and with any sibling fragment that also uses activityViewModels.
     */
    val model: MainViewModel by activityViewModels()

    /**
     * One adapter serves the whole card list; the binder registered for each item class decides
     * how that item is drawn.
     */
    private val viewListAdapter = MultiTypeAdapter()

    /**
     * The same list object is handed to the adapter as its items, so any change made here must be
     * followed by a notify call on viewListAdapter.
     */
    private val viewListData = ArrayList<Any>()

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        return inflater.inflate(R.layout.home_fragment, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        model.setHomeFragment(this)
        // Each click builds a fresh handler object and invokes it with the clicked view.
        view.findViewById<CircleImageView>(R.id.home_child_avatar)
            .singleClick { ChildAvatarClick().invoke(it) }
        view.findViewById<MaterialTextView>(R.id.home_child_bind)
            .singleClick { ChildBindClick().invoke(it) }
        view.findViewById<MaterialTextView>(R.id.home_child_add).singleClick { ChildAddClick().invoke(it) }
        // The scan handler, unlike the others, is created once per view and holds a reference to
        // this fragment.
        val scanClick = ScanClick(this)
        view.findViewById<AppCompatImageView>(R.id.home_scan).singleClick { scanClick.invoke(it) }
        // Switching children is not handled here; it is passed to the activity side by posting an
        // action on the shared model.
        view.findViewById<MaterialTextView>(R.id.home_switch_child_btn).singleClick {
            model.action.value = ViewAction.start(MainViewModel.ACTION_SHOW_CHILDREN_LIST_BOTTOM_SHEET)
        }
        // Both opening the update page and tapping the close icon tell the model to cancel the
        // alert for the current child id and hide the notice locally, so the notice disappears
        // without waiting for another update response.
        view.findViewById<TextView>(R.id.tv_update).singleClick {
            // 版本更新
            openUrl("版本更新", "updateApp?sid=${AppConfig.currentStudentId}")
            model.cancelChildUpdateAlert(AppConfig.currentStudentId)
            view.findViewById<RelativeLayout>(R.id.layout_updata_hind).gone()
        }
        view.findViewById<ImageView>(R.id.img_delete_update).singleClick {
            model.cancelChildUpdateAlert(AppConfig.currentStudentId)
            view.findViewById<RelativeLayout>(R.id.layout_updata_hind).gone()
        }
        val viewList = view.findViewById<RecyclerView>(R.id.home_view_list)
        viewList.layoutManager = LinearLayoutManager(requireContext())
        viewList.adapter = viewListAdapter
        val childLocationViewHolder = ChildLocationViewHolder()
        // This single holder instance is both a lifecycle observer and the registered binder for
        // location items. Lifecycle events therefore reach the same object that draws the map. It
        // observes this view's lifecycle, so a rebuilt view does not add another observer.
        viewLifecycleOwner.lifecycle.addObserver(childLocationViewHolder)
        // The registered item classes must match what refreshChildState puts into viewListData:
        // action list, real-time message, app timeline, usage data and location wrapper.
        viewListAdapter.register(HomeActionListWrapper::class.java, HomeActionViewHolder())
        viewListAdapter.register(ChildRTMsgWrapper::class.java, ChildRealTimeViewHolder())
        viewListAdapter.register(ChildLocationWrapper::class.java, childLocationViewHolder)
        viewListAdapter.register(ChildAppUseLineWrapper::class.java, AppUseDetailViewHolder())
        viewListAdapter.register(HomePageDataRespNew.Data::class.java, AppUsageViewHolder())
        viewListAdapter.items = viewListData

        // The banner height is a third of the app width after a 30 dp margin. With 30.dp at 90
        // pixels, a 1080-pixel width gives (1080 − 90) / 3 = 330 pixels.
        val banner = view.findViewById<Banner<HomeBanner, MyBannerAdapter>>(R.id.home_banner)
        val layoutParams = banner.layoutParams
        layoutParams.height = (ScreenUtils.getAppScreenWidth() - 30.dp) / 3
        banner.layoutParams = layoutParams
        // Every banner emission builds a new adapter and reapplies the corner radius and
        // indicator, so the carousel always shows the latest list in full.
        model.observerBannerData().observe(viewLifecycleOwner) {
            view.findViewById<Banner<HomeBanner, MyBannerAdapter>>(R.id.home_banner).let { banner ->
                val bannerAdapter = MyBannerAdapter(it)
                banner.setAdapter(bannerAdapter)
                banner.setBannerRound(16F)
                banner.setIndicator(CircleIndicator(requireContext()))
                // centered indicator
                banner.setIndicatorGravity(IndicatorConfig.Direction.CENTER)
            }
        }
        view.findViewById<SmartRefreshLayout>(R.id.home_refresh_layout).setOnRefreshListener(this)
        model.action.attach(this)
        // Each getObserver call takes a class so the model can route results by type. The
        // observers are bound to the view lifecycle, so they stop when the view is destroyed.
        model.getObserver(ChildInfo::class.java)
            .observe(viewLifecycleOwner, ::refreshChildInfo)
        // The emitted Boolean is ignored: any emission on this channel switches the header into
        // the no-child state.
        model.getObserver(Boolean::class.java)
            .observe(viewLifecycleOwner) { refreshChildInfoNullOrEmpty() }
        model.getObserver(HomeDataWrapper::class.java)
            .observe(viewLifecycleOwner, ::refreshChildState)
        model.getObserver(StudentModeResp.Data::class.java)
            .observe(viewLifecycleOwner, ::refreshPolicyText)
        model.getObserver(ChildAppUpdateData::class.java)
            .observe(viewLifecycleOwner, ::refreshChildAppUpdate)
        model.getObserver(GetNewLocationResp.Data::class.java)
            .observe(viewLifecycleOwner, ::refreshLocationMap)
        // First-load requests. Their results return through the observers registered above, which
        // is why the observers are set up before these calls.
        model.getHomeBanner()
        // On first load the popup and coupon checks run only when update_guide is set; onResume
        // and onRefresh run the coupon check without this condition.
        if (AppConfig.update_guide) {
            model.getQueryPopup()
            model.useCouponCheckAlert()
        }

        model.getHomeData()
        // The child app update query needs a student id, so it is skipped when none is selected.
        if (!AppConfig.currentStudentId.isNullOrEmpty()) {
            model.getChildAppUpdate(AppConfig.currentStudentId)
        }
        model.getParentInfo()
        // Overwrites the shared request data on ApiServer with the current oaid each time the view
        // is created.
        ApiServer.KSdata = KSreq(AppConfig.oaid, "0", "1", "")
        setChannel()

        // The GPS helper is built on the topmost activity rather than on this fragment's context,
        // and location results go to PostLocationCallback.
        val gpsUtils = GpsUtils(ActivityUtils.getTopActivity())
        gpsUtils.setPostLocationListener(PostLocationCallback())
        gpsUtils.initGPS()
    }

    override fun onResume() {
        super.onResume()
        // The status bar style is reapplied on every resume: a transparent bar, the title bar
        // padded below it, and dark icons.
        ImmersionBar.with(this)
            .transparentStatusBar()
            .titleBar(requireView().findViewById<ConstraintLayout>(R.id.home_titleBar))
            .statusBarDarkFont(true)
            .init()
        // Both branches reload the home data with false, which the first load in onViewCreated
        // does not pass. With a selected child, the time, app update and coupon checks are
        // refreshed as well.
        if (flagRefresh) {
            if (AppConfig.currentStudentId.isNullOrEmpty()) {
                model.getHomeData(false)
            } else {
                model.getHomeData(false)
                model.getTime()
                model.getChildAppUpdate(AppConfig.currentStudentId)
                model.useCouponCheckAlert()
            }
        }
        flagRefresh = true
        Log.e(TAG, "Parents userid : ${AppConfig.userid}")
        Log.e(TAG, "currentStudentId : ${AppConfig.currentStudentId}")
        Log.e(TAG, "currentStudentName: ${AppConfig.currentStudentName}")
    }

    /**
     * Reloads the home data, banner and parent info, and runs the coupon check. The spinner is
     * stopped later, in onActionComing, when the model posts ACTION_FINISH_REFRESH.
     */
    override fun onRefresh(refreshLayout: RefreshLayout) {
        model.getHomeData(false)
        model.getHomeBanner()
        model.getParentInfo()
        model.useCouponCheckAlert()
        if (!AppConfig.currentStudentId.isNullOrEmpty()) {
            model.getChildAppUpdate(AppConfig.currentStudentId)
        }
    }

    /**
     * Draws the header for a known child, clearing AppConfig.isNotChild and re-enabling the avatar
     * to undo refreshChildInfoNullOrEmpty. A null studentMobile selects the bind layout with the
     * scan button and hides steps, battery and policy. Any other value shows those labels and
     * clears the avatar colour filter. The switch button appears only when childrenInfoMap holds
     * more than one entry.
     */
    private fun refreshChildInfo(item: ChildInfo) {
        AppConfig.isNotChild = false
        requireView().findViewById<CircleImageView>(R.id.home_child_avatar).isEnabled = true
        // While headImg loads, Glide shows a default avatar chosen from the child's sex.
        Glide.with(requireContext())
            .load(item.headImg)
            .placeholder(ImageUtil.getChildDefaultAvatar(item.sex))
            .into(requireView().findViewById<CircleImageView>(R.id.home_child_avatar))
        requireView().findViewById<MaterialTextView>(R.id.home_child_name).text = item.name

        if (item.studentMobile == null) {
            requireView().findViewById<MaterialTextView>(R.id.home_child_bind).visible()
            requireView().findViewById<MaterialTextView>(R.id.home_child_add).gone()
            requireView().findViewById<AppCompatImageView>(R.id.home_scan).visible()
            requireView().findViewById<MaterialTextView>(R.id.home_child_name).visible()
            requireView().findViewById<MaterialTextView>(R.id.home_child_walk_step).gone()
            requireView().findViewById<MaterialTextView>(R.id.home_child__battery).gone()
            requireView().findViewById<MaterialTextView>(R.id.home_child_policy).gone()
        } else {
            requireView().findViewById<MaterialTextView>(R.id.home_child_add).gone()
            requireView().findViewById<MaterialTextView>(R.id.home_child_bind).gone()
            requireView().findViewById<MaterialTextView>(R.id.home_child_name).visible()
            requireView().findViewById<AppCompatImageView>(R.id.home_scan).gone()
            requireView().findViewById<MaterialTextView>(R.id.home_child_walk_step).visible()
            requireView().findViewById<MaterialTextView>(R.id.home_child__battery).visible()
            requireView().findViewById<MaterialTextView>(R.id.home_child_policy).visible()
            requireView().findViewById<CircleImageView>(R.id.home_child_avatar).setColorFilter(Color.TRANSPARENT)
        }
        if (model.childrenInfoMap.size > 1) {
            requireView().findViewById<MaterialTextView>(R.id.home_switch_child_btn).visible()
        } else {
            requireView().findViewById<MaterialTextView>(R.id.home_switch_child_btn).gone()
        }
    }

    /**
     * Header for the case where no child is bound. It sets AppConfig.isNotChild and disables the
     * avatar so its click handler cannot fire. It shows the bind button with fixed text and hides
     * every status label, the switch button and the scan icon.
     */
    private fun refreshChildInfoNullOrEmpty() {
        AppConfig.isNotChild = true
        Glide.with(requireContext()).load(R.mipmap.nav_drawer_avatar).into(
            requireView().findViewById<CircleImageView>(
                R.id.home_child_avatar
            )
        )
        requireView().findViewById<CircleImageView>(R.id.home_child_avatar).isEnabled = false
        requireView().findViewById<MaterialTextView>(R.id.home_child_bind).visible()
        requireView().findViewById<MaterialTextView>(R.id.home_child_add).gone()
        requireView().findViewById<MaterialTextView>(R.id.home_child_bind).text = "立即绑定"
        requireView().findViewById<MaterialTextView>(R.id.home_child_name).visible()
        requireView().findViewById<MaterialTextView>(R.id.home_child_name).text = "绑定设备 守护成长"
        requireView().findViewById<MaterialTextView>(R.id.home_child_walk_step).gone()
        requireView().findViewById<MaterialTextView>(R.id.home_child__battery).gone()
        requireView().findViewById<MaterialTextView>(R.id.home_switch_child_btn).gone()
        requireView().findViewById<AppCompatImageView>(R.id.home_scan).gone()
        requireView().findViewById<MaterialTextView>(R.id.home_child_policy).gone()
    }

    /**
     * Picks the policy label's colour, background and text from the child's status. For statuses 0
     * and 1 the choice follows currentPolicyCode, and any unlisted code falls to the grey offline
     * background. Statuses 2 and 3 have their own fixed labels. Any other status leaves the label
     * unchanged.
     */
    private fun refreshPolicyText(studentModeDataResp: StudentModeResp.Data) {
        if (studentModeDataResp.currentStatus == 0 || studentModeDataResp.currentStatus == 1) {
            when (studentModeDataResp.currentPolicyCode) {
                "1001" -> {
                    requireView().findViewById<MaterialTextView>(R.id.home_child_policy)
                        .setTextColor(getColour(R.color.white))
                    requireView().findViewById<MaterialTextView>(R.id.home_child_policy)
                        .setBackgroundResource(
                            R.drawable.home_child_relax_state_label_bg
                        )
                    requireView().findViewById<MaterialTextView>(R.id.home_child_policy).text =
                        "娱乐模式"
                }
                "1003" -> {
                    requireView().findViewById<MaterialTextView>(R.id.home_child_policy)
                        .setTextColor(getColour(R.color.white))
                    requireView().findViewById<MaterialTextView>(R.id.home_child_policy)
                        .setBackgroundResource(
                            R.drawable.home_child_study_state_label_bg
                        )
                    requireView().findViewById<MaterialTextView>(R.id.home_child_policy).text =
                        "学习模式"
                }
                "1005" -> {
                    requireView().findViewById<MaterialTextView>(R.id.home_child_policy)
                        .setTextColor(getColour(R.color.white))
                    requireView().findViewById<MaterialTextView>(R.id.home_child_policy)
                        .setBackgroundResource(
                            R.drawable.home_child_lock_state_label_bg
                        )
                    requireView().findViewById<MaterialTextView>(R.id.home_child_policy).text =
                        "锁屏模式"
                }
                else -> {
                    requireView().findViewById<MaterialTextView>(R.id.home_child_policy)
                        .setTextColor(getColour(R.color.gray_999))
                    requireView().findViewById<MaterialTextView>(R.id.home_child_policy)
                        .setBackgroundResource(
                            R.drawable.home_child_offline_state_label_bg
                        )
                    requireView().findViewById<MaterialTextView>(R.id.home_child_policy).text =
                        "立即绑定"
                }
            }
            // Overrides the label chosen above. When t equals "In" and tp is non-empty, the school
            // background and text win whatever the policy code: for example, code "1003" with t
            // "In" and a non-empty tp ends on the school background.
            if (studentModeDataResp.t == "In" && studentModeDataResp.tp.isNotEmpty()) {
                requireView().findViewById<MaterialTextView>(R.id.home_child_policy)
                    .setTextColor(getColour(R.color.white))
                requireView().findViewById<MaterialTextView>(R.id.home_child_policy)
                    .setBackgroundResource(
                        R.drawable.home_child_school_state_label_bg
                    )
                requireView().findViewById<MaterialTextView>(R.id.home_child_policy).text =
                    "校园模式"
            }
        } else if (studentModeDataResp.currentStatus == 2) {
            requireView().findViewById<MaterialTextView>(R.id.home_child_policy)
                .setTextColor(getColour(R.color.gray_999))
            requireView().findViewById<MaterialTextView>(R.id.home_child_policy)
                .setBackgroundResource(
                    R.drawable.home_child_offline_state_label_bg
                )
            requireView().findViewById<MaterialTextView>(R.id.home_child_policy).text =
                "离线"
        } else if (studentModeDataResp.currentStatus == 3) {
            requireView().findViewById<MaterialTextView>(R.id.home_child_policy)
                .setTextColor(getColour(R.color.white))
            requireView().findViewById<MaterialTextView>(R.id.home_child_policy)
                .setBackgroundResource(R.drawable.home_child_await_state_label_bg)
            requireView().findViewById<MaterialTextView>(R.id.home_child_policy).text =
                "待机中"
        }
    }

    private fun refreshChildAppUpdate(childAppUpdateData: ChildAppUpdateData) {
        // isChildUpdate is true only when appUpdateStatus is exactly 1; null or any other value
        // gives false. The update notice is shown only when isAlert is 1.
        AppConfig.isChildUpdate = childAppUpdateData.appUpdateStatus != null && childAppUpdateData.appUpdateStatus == 1
        AppConfig.childVersionCode = childAppUpdateData.versionCode
        if (childAppUpdateData.isAlert == 1) {
            requireView().findViewById<RelativeLayout>(R.id.layout_updata_hind).visible()
        } else {
            requireView().findViewById<RelativeLayout>(R.id.layout_updata_hind).gone()
        }
    }

    /**
     * Patches the location card in place rather than rebuilding the list. It expects that card at
     * index 4, which holds only when refreshChildState added all four earlier cards: action list,
     * real-time message, app timeline and usage data. Only the first entry of locationList is
     * read, so an empty list throws IndexOutOfBoundsException. A locationStatus of 0 also shows a
     * tip dialog on the top activity.
     */
    private fun refreshLocationMap(newLocation: GetNewLocationResp.Data) {
        if (newLocation.locationStatus == 0) {
            SimpleTipDialog(ActivityUtils.getTopActivity(), "当前已为最近位置信息")
                .show()
        }

        (viewListAdapter.items[4] as ChildLocationWrapper).time = newLocation.locationList[0].pointTime
        (viewListAdapter.items[4] as ChildLocationWrapper).data = newLocation.locationList[0]
        (viewListAdapter.items[4] as ChildLocationWrapper).locationStatus = newLocation.locationStatus
        // Only position 4 is rebound, so the map redraws without touching the other cards.
        viewListAdapter.notifyItemChanged(4)
    }

    /**
     * Rebuilds the card list from a HomeDataWrapper. It first trims the wrapper's timeline and
     * usage lists in place, which also changes the model's object. It then appends the non-null
     * cards in a fixed order: action list, real-time message, app timeline, usage data, location.
     * refreshLocationMap depends on this order, and the step count and battery from the usage data
     * also update the header.
     */
    private fun refreshChildState(homeDataWrapper: HomeDataWrapper) {
        //刷新应用使用UI
        viewListData.clear()
        // Timeline entries with a null id are dropped, and at most the first three survivors are
        // kept in their received order. For example, five entries with one null id leave four, and
        // the first three are written back into the same list.
        if (homeDataWrapper.useAppLineWrapper?.appUseTimeLineData?.userAppTimeLineList != null) {
            val newAppTimeLineList = ArrayList<HomePageDataRespNew.Data.UserAppTimeLineList>()
            for (i in 0 until homeDataWrapper.useAppLineWrapper?.appUseTimeLineData?.userAppTimeLineList!!.size) {
                if (homeDataWrapper.useAppLineWrapper?.appUseTimeLineData?.userAppTimeLineList!![i].id != null) {
                    newAppTimeLineList.add(homeDataWrapper.useAppLineWrapper?.appUseTimeLineData?.userAppTimeLineList!![i])
                }
            }
            if (newAppTimeLineList.size > 3) {
                val finalAppTimeLineList = ArrayList<HomePageDataRespNew.Data.UserAppTimeLineList>()
                finalAppTimeLineList.add(newAppTimeLineList[0])
                finalAppTimeLineList.add(newAppTimeLineList[1])
                finalAppTimeLineList.add(newAppTimeLineList[2])
                homeDataWrapper.useAppLineWrapper?.appUseTimeLineData!!.userAppTimeLineList!!.clear()
                homeDataWrapper.useAppLineWrapper?.appUseTimeLineData!!.userAppTimeLineList!!.addAll(
                    finalAppTimeLineList
                )
            } else {
                homeDataWrapper.useAppLineWrapper?.appUseTimeLineData!!.userAppTimeLineList!!.clear()
                homeDataWrapper.useAppLineWrapper?.appUseTimeLineData!!.userAppTimeLineList!!.addAll(
                    newAppTimeLineList
                )
            }
        }


        //刷新应用使用UI
        if (homeDataWrapper.usageStatistics?.userAppTimeList == null) {
            // A null userAppTimeList, which includes a null usageStatistics, ends here with a
            // NullPointerException before any card is added, so the list stays cleared.
            throw NullPointerException()
        } else if (homeDataWrapper.usageStatistics?.userAppTimeList!!.size > 3) {
            // With more than three entries, the list is bubble sorted in place by usedTime,
            // largest first, and cut to the top three. Example: usedTime 5, 9, 2, 7 becomes 9, 7,
            // 5, 2 after the passes, and 9, 7, 5 is kept.
            val newAppTimeList = ArrayList<HomePageDataRespNew.Data.UserAppTimeList>()
            var i = homeDataWrapper.usageStatistics?.userAppTimeList!!.size
            // bubble sort by used time, descending
            while (i > 0) {
                // Each pass decrements i before the inner loop, so comparing k with k + 1 never
                // reaches past the last index.
                i--
                for (k in 0 until i) {
                    val sortStatistics =
                        ArrayList<HomePageDataRespNew.Data.UserAppTimeList>()
                    // A one-element temporary list holds the entry being moved while the two slots
                    // are swapped; entries with equal times are not swapped.
                    if (homeDataWrapper.usageStatistics?.userAppTimeList!![k].usedTime < homeDataWrapper.usageStatistics?.userAppTimeList!![k + 1].usedTime) {
                        sortStatistics.add(homeDataWrapper.usageStatistics?.userAppTimeList!![k])
                        homeDataWrapper.usageStatistics?.userAppTimeList!![k] =
                            homeDataWrapper.usageStatistics?.userAppTimeList!![k + 1]
                        homeDataWrapper.usageStatistics?.userAppTimeList!![k + 1] =
                            sortStatistics[0]
                    }
                }
            }
            newAppTimeList.add(homeDataWrapper.usageStatistics?.userAppTimeList!![0])
            newAppTimeList.add(homeDataWrapper.usageStatistics?.userAppTimeList!![1])
            newAppTimeList.add(homeDataWrapper.usageStatistics?.userAppTimeList!![2])
            homeDataWrapper.usageStatistics?.userAppTimeList!!.clear()
            homeDataWrapper.usageStatistics?.userAppTimeList!!.addAll(newAppTimeList)
        } else if (homeDataWrapper.usageStatistics?.userAppTimeList!!.size == 2) {
            // Two entries are swapped into descending order without trimming; lists of exactly one
            // or three entries keep their received order.
            val newAppTimeList = ArrayList<HomePageDataRespNew.Data.UserAppTimeList>()
            if (homeDataWrapper.usageStatistics?.userAppTimeList!![0].usedTime < homeDataWrapper.usageStatistics?.userAppTimeList!![1].usedTime) {
                newAppTimeList.add(homeDataWrapper.usageStatistics?.userAppTimeList!![0])
                homeDataWrapper.usageStatistics?.userAppTimeList!![0] =
                    homeDataWrapper.usageStatistics?.userAppTimeList!![1]
                homeDataWrapper.usageStatistics?.userAppTimeList!![1] =
                    newAppTimeList[0]
            }
        }

        if (homeDataWrapper.homeActionListWrapper != null) {
            viewListData.add(homeDataWrapper.homeActionListWrapper!!)
        }
        if (homeDataWrapper.childRTMsgWrapper != null) {
            viewListData.add(homeDataWrapper.childRTMsgWrapper!!)
        }
        if (homeDataWrapper.useAppLineWrapper != null) {
            viewListData.add(homeDataWrapper.useAppLineWrapper!!)
        }
        // The usage card also feeds the header. Steps and battery are updated only when non-empty,
        // and otherwise keep whatever visibility and text they already had.
        if (homeDataWrapper.usageStatistics != null) {
            viewListData.add(homeDataWrapper.usageStatistics!!)

            val steps = homeDataWrapper.usageStatistics?.stepCount
            if (!steps.isNullOrEmpty()) {
                requireView().findViewById<MaterialTextView>(R.id.home_child_walk_step).visible()
                requireView().findViewById<MaterialTextView>(R.id.home_child_walk_step).text =
                    homeDataWrapper.usageStatistics?.stepCount
            }
            val battery = homeDataWrapper.usageStatistics?.battery
            if (!battery.isNullOrEmpty()) {
                requireView().findViewById<MaterialTextView>(R.id.home_child__battery).visible()
                // The battery text is parsed as a float and truncated, so "87.6" shows as 87%; a
                // non-numeric value throws NumberFormatException.
                val intBattery = homeDataWrapper.usageStatistics?.battery?.toFloat()!!.toInt()
                requireView().findViewById<MaterialTextView>(R.id.home_child__battery).text =
                    "$intBattery%"
            }
        }
        if (homeDataWrapper.locationWrapper != null) {
            viewListData.add(homeDataWrapper.locationWrapper!!)
        }
        // The whole list is rebound because its length and item classes can change from one
        // response to the next.
        viewListAdapter.notifyDataSetChanged()
    }

    /**
     * Only ACTION_FINISH_REFRESH is handled; any other action is ignored here.
     */
    override fun onActionComing(viewAction: ViewAction) {
        when (viewAction.value) {
            MainViewModel.ACTION_FINISH_REFRESH -> {
                requireView().findViewById<SmartRefreshLayout>(R.id.home_refresh_layout)
                    .finishRefresh()
                // The bottom tip depends on whether the last rebuild produced any cards. An empty
                // list gets the refresh-again text; otherwise the end-of-list text is shown.
                if (viewListData.isEmpty()) {
                    requireView().findViewById<MaterialTextView>(R.id.home_bottom_tip)
                        .text = getString(R.string.refresh_again)
                } else {
                    requireView().findViewById<MaterialTextView>(R.id.home_bottom_tip)
                        .text = getString(R.string.scroll_end_tip)
                }
            }
        }
    }

    /**
     * Reports the install channel. The channel name from the analytics config is mapped to a fixed
     * numeric id string, and an unknown or null name is sent as "-1". The id is posted together
     * with the system version and the device brand.
     */
    private fun setChannel() {
        val activity = ActivityUtils.getTopActivity()
        val channel = AnalyticsConfig.getChannel(activity)
        Log.e(TAG, "channelName : $channel")
        val channelId = when (channel) {
            "huawei" -> "0"
            "honour" -> "1"
            "xiaomi" -> "2"
            "oppo" -> "3"
            "vivo" -> "4"
            "yingyongbao" -> "5"
            "wandoujia" -> "6"
            "kuaishou" -> "7"
            "market_360" -> "8"
            "appstore" -> "9"
            "xinheng" -> "10"
            "xiaochengxu" -> "11"
            "baidu_market" -> "12"
            "meizu" -> "13"
            "samsung" -> "14"
            "anzhi" -> "17"
            "mumayi" -> "15"
            "sougou" -> "16"
            "lenovo" -> "17"
            "yingyonghui" -> "18"
            "baidu_extension" -> "19"
            else -> "-1"
        }
        val postData = ChannelPostReq(
            channelId, "", SystemUtil.getSystemVersion(),
            SystemUtil.getDeviceBrand(), "4.0.7.1"
        )
        ApiServer.channelPost(postData)
    }

    /**
     * Banner adapter that shows each HomeBanner as a single image filling the banner.
     */
    class MyBannerAdapter(bannerList: List<HomeBanner>) :
        BannerAdapter<HomeBanner, MyBannerAdapter.BannerViewHolder>(bannerList) {

        override fun onCreateHolder(parent: ViewGroup?, viewType: Int): BannerViewHolder {
            val imageView = AppCompatImageView(parent!!.context)
            imageView.layoutParams = ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT
            )
            // FIT_XY stretches the image to the fixed banner height computed in onViewCreated, so
            // art with another aspect ratio is distorted rather than cropped.
            imageView.scaleType = ImageView.ScaleType.FIT_XY
            return BannerViewHolder(imageView)
        }

        override fun onBindView(
            holder: BannerViewHolder?,
            itemData: HomeBanner?,
            position: Int,
            size: Int
        ) {
            // Each bind loads imageUrl with a default banner placeholder and replaces the click
            // listener with one bound to this item, so a recycled view always opens the banner it
            // currently shows.
            Glide.with(holder!!.itemView.context)
                .load(itemData?.imageUrl).placeholder(R.mipmap.banner_def)
                .into(holder.itemView as AppCompatImageView)
            holder.itemView.singleClick { BannerItemClick(itemData).invoke(it) }
        }

        class BannerViewHolder(itemView: AppCompatImageView) :
            RecyclerView.ViewHolder(itemView)

    }
}
