/*
 * Renders the parent's "mine" screen: profile, child list, banner and a set of menu rows that each
 * open a page through openUrl. All data comes from the activity-scoped MainViewModel. onResume
 * asks it to reload, and the LiveData observers registered in onViewCreated redraw the matching
 * part of the screen when results arrive. The child list uses childList as shared mutable state:
 * the adapter holds that same list, refreshChildList refills it from model.childrenInfoMap, and
 * setNoneChildItem then swaps between the list and the no-child placeholder. The observers are
 * bound to viewLifecycleOwner, so the requireView calls inside them run only while the view
 * exists.
 */
package com.brinevex.manage.ui.main.fragment.mine

import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.webkit.CookieManager
import android.webkit.WebStorage
import android.widget.LinearLayout
import androidx.appcompat.widget.AppCompatImageView
import androidx.fragment.app.activityViewModels
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.allen.library.SuperTextView
import com.brinevex.manage.R
import com.brinevex.manage.base.BaseFragment
import com.brinevex.manage.ext.getColour
import com.brinevex.manage.ext.openUrl
import com.brinevex.manage.ext.singleClick
import com.brinevex.manage.ext.toast
import com.brinevex.manage.network.bean.resp.ChildInfo
import com.brinevex.manage.network.bean.resp.HomeBanner
import com.brinevex.manage.network.bean.resp.ParentInfo
import com.brinevex.manage.ui.main.MainViewModel
import com.brinevex.manage.ui.main.fragment.home.HomeFragment
import com.brinevex.manage.ui.main.fragment.mine.viewholder.CounterRedPoint
import com.brinevex.manage.ui.main.fragment.mine.viewholder.MineChildViewHolder
import com.brinevex.manage.utils.AppConfig
import com.brinevex.manage.widgets.CircleImageView
import com.brinevex.manage.widgets.itemdecoration.SpaceItemDecoration
import com.blankj.utilcode.util.ThreadUtils
import com.bumptech.glide.Glide
import com.drakeet.multitype.MultiTypeAdapter
import com.google.android.material.textview.MaterialTextView
import com.gyf.immersionbar.ImmersionBar
import com.youth.banner.Banner
import com.youth.banner.config.IndicatorConfig
import com.youth.banner.indicator.CircleIndicator
import org.greenrobot.eventbus.EventBus

class MineFragmentV2 : BaseFragment() {
    override val useCommonBg: Boolean = false

    companion object {
        fun newInstance() = MineFragmentV2()
    }

    /**
     * Its items are set to childList itself, so clearing and refilling that list and then calling
     * notifyDataSetChanged updates the screen without assigning items again.
     */
    private val childListAdapter = MultiTypeAdapter()

    /**
     * Starts empty and is only changed in place, never reassigned, because the adapter keeps this
     * exact instance; its size decides whether the placeholder is shown.
     */
    private var childList: MutableList<ChildInfo> = mutableListOf()
    /**
     * Scoped to the host activity, so childrenInfoMap and the observers share state with the other
     * fragments that use the same MainViewModel.
     */
    private val model:MainViewModel by activityViewModels()
    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.mine_fragment_v2, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // The binder must be registered before the list fills, so that each ChildInfo item has a
        // view holder to draw it.
        childListAdapter.register(ChildInfo::class.java, MineChildViewHolder())
        childListAdapter.items = childList
        requireView().findViewById<RecyclerView>(R.id.mine_child_list).also {
            it.layoutManager = LinearLayoutManager(requireContext())
            it.addItemDecoration(SpaceItemDecoration(left = 0, top = 0, right = 0, bottom = 0,true))
            it.adapter = childListAdapter
        }

        // 个人资料
        requireView().findViewById<CircleImageView>(R.id.mine_parent_avatar).singleClick {
            openUrl("", "personalData?hideH5TitleBar=true")
        }

        requireView().findViewById<AppCompatImageView>(R.id.mine_setting).singleClick {
            // The extra argument appends the current parent id from AppConfig.userid, which lets
            // the page load data for this parent.
            openUrl(
                R.string.setting,
                "Set?hideH5TitleBar=true",
                extra = "parentId=${AppConfig.userid}"
            )
        }

        //添加孩子
        requireView().findViewById<AppCompatImageView>(R.id.mine_add_child).singleClick {
            openUrl(
                "",
                "addChild"
            )
        }

        //邀请记录
        requireView().findViewById<SuperTextView>(R.id.mine_menu_invite_record).singleClick {
            openUrl(
                R.string.invite_record, "InviteImg?hideH5TitleBar=true",
                extra = "parentId=${AppConfig.userid}"
            )
        }

        //加入校园
        requireView().findViewById<SuperTextView>(R.id.mine_menu_join_school).singleClick {
            // Unlike the other rows, this call passes a colour as the third argument by position,
            // followed by the parentId extra.
            openUrl(
                R.string.home_school_link,
                "ScanHomeAndSchool", getColour(R.color.colorPrimary), "parentId=${AppConfig.userid}"
            )
        }
        //订单
        requireView().findViewById<SuperTextView>(R.id.mine_menu_order).singleClick {
            openUrl(
                R.string.my_order,
                "myOrderList?hideH5TitleBar=true",
                extra = "parentId=${AppConfig.userid}"
            )
        }
        //卡券
        requireView().findViewById<SuperTextView>(R.id.mine_coupon).singleClick {
            openUrl(
                R.string.my_coupon,
                "myCoupon/index"
            )
        }
        //帮助
        requireView().findViewById<SuperTextView>(R.id.mine_menu_help).singleClick {
            openUrl(
                R.string.help_and_feedback,
                "HelpAndFeedback?hideH5TitleBar=true"
            )
        }
        //清理缓存
        requireView().findViewById<SuperTextView>(R.id.mine_clear_cache).singleClick {
            // The label shows at once, but nothing is cleared until the 2000 ms delay on the main
            // handler has passed; the dialog is dismissed first and the WebView data is cleared
            // afterwards.
            mKProgressHUD.setLabel("清除中，请稍等...").show()
            ThreadUtils.getMainHandler().postDelayed({
                if (mKProgressHUD.isShowing) {
                    mKProgressHUD.dismiss()
                }
                WebStorage.getInstance().deleteAllData() //本地缓存清除
                val cookieManager = CookieManager.getInstance()
                // Keeps WebView accepting new cookies after the ones it has are removed below.
                cookieManager.setAcceptCookie(true)
                /**
                 * 移除
                 */
                cookieManager.removeAllCookies { }
                // Both removal callbacks are empty, so the toast below appears without waiting for
                // either removal to finish.
                cookieManager.removeSessionCookies { }
                toast("缓存清除完毕！")
            }, 2000)

        }

        //关于
        requireView().findViewById<SuperTextView>(R.id.mine_menu_about).singleClick {
            openUrl(R.string.about_us, "parent_about?hideH5TitleBar=true")
        }

        requireView().findViewById<SuperTextView>(R.id.mine_menu_invite).singleClick {
            openUrl(R.string.invite_friend, "InviteImg?hideH5TitleBar=true")
        }

        requireView().findViewById<SuperTextView>(R.id.mine_menu_shop).singleClick {
            // Passes a full URL instead of the relative page name that the other rows use.
            openUrl(
                R.string.phone_shop,
                "https://shop.example/parentsapp/#Shop?hideH5TitleBar=true"
            )
        }

        requireView().findViewById<Banner<HomeBanner, HomeFragment.MyBannerAdapter>>(R.id.mine_banner).also {
            // Forces the height to WRAP_CONTENT in code, so the banner takes its content's height
            // whatever height the layout file gives it.
            val params = it.layoutParams
            params.height = ViewGroup.LayoutParams.WRAP_CONTENT
            it.layoutParams = params
        }.also {
            // Each emission rebuilds the banner with a new adapter, corner radius and indicator.
            // An empty list hides the banner but still sets an empty adapter; a list of 3 makes it
            // visible with 3 pages.
            model.observerMineBannerData().observe(viewLifecycleOwner) { list ->
                requireView().findViewById<Banner<HomeBanner, HomeFragment.MyBannerAdapter>>(R.id.mine_banner).also { banner ->
                    if (list.size == 0) {
                        banner.visibility = View.GONE
                    } else {
                        banner.visibility = View.VISIBLE
                    }
                    banner.setAdapter(HomeFragment.MyBannerAdapter(list))
                    banner.setBannerRound(16f)
                    banner.setIndicator(CircleIndicator(requireContext()))
                    banner.setIndicatorGravity(IndicatorConfig.Direction.CENTER)
                }
            }
        }


        // The emitted ChildInfo is ignored; any emission rebuilds the whole list from
        // childrenInfoMap.
        model.getObserver(ChildInfo::class.java).observe(viewLifecycleOwner) {
            refreshChildList()
        }

        // A Boolean emission empties the list and shows the no-child placeholder.
        model.getObserver(Boolean::class.java).observe(viewLifecycleOwner) {
            refreshChildInfoNullOrEmpty()
        }

        // Called each time getParentInfo, started in onResume, produces a result.
        model.getObserver(ParentInfo::class.java).observe(viewLifecycleOwner) {
            updateParentInfo(it)
        }

        // Binds the status bar spacer view and sets light status bar text; the spacer is then
        // given the screen's own background colour.
        ImmersionBar.with(this).apply {
            statusBarView(requireView().findViewById(R.id.statusBarView))
            statusBarDarkFont(false)
        }.init()
        requireView().findViewById<View>(R.id.statusBarView).setBackgroundColor(
            getColour(
                R.color.mine_background_color
            )
        )
        // Runs once before any data arrives. childList is still empty here, so the placeholder
        // shows first and the red-point-off event is posted.
        setNoneChildItem()

        requireView().findViewById<LinearLayout>(R.id.fl_no_child_item).singleClick {
            openUrl(
                "",
                "addChild"
            )
        }
    }

    private fun updateParentInfo(parentInfo: ParentInfo) {
        if (parentInfo.headImg != null && !parentInfo.headImg.endsWith("/")) {
            Glide.with(requireContext())
                .load(parentInfo.headImg)
                .placeholder(R.mipmap.unknown_head)
                .into(requireView().findViewById<CircleImageView>(R.id.mine_parent_avatar))
        }
        if (parentInfo.name != null) {
            requireView().findViewById<MaterialTextView>(R.id.mine_parent_name)
                .setText(parentInfo.name)
        } else {
            requireView().findViewById<MaterialTextView>(R.id.mine_parent_name)
                .setText(parentInfo.userName)
        }
    }

    override fun onResume() {
        super.onResume()
        // Clears the shared red-point flag each time this screen comes back into view.
        CounterRedPoint.redPoint = false
        // These requests answer later through the observers registered in onViewCreated.
        model.getParentInfo()
        model.getMineBanner()
        // Redraws right away from the children already in the map, before any new data arrives.
        refreshChildList()
        Log.e("MineFragment", "MineFragment onResume")
    }

    private fun refreshChildList() {
        // Clears and refills in place to keep the instance the adapter holds. Items appear in the
        // map's iteration order, and duplicates are impossible because each map entry adds exactly
        // one item.
        childList.clear()
        for (item in model.childrenInfoMap) {
            childList.add(item.value)
        }
        // Redraws every row, because the list may have changed in any way.
        childListAdapter.notifyDataSetChanged()
        setNoneChildItem()
    }

    /**
     * The Boolean's value is not read; any emission empties the list and shows the placeholder.
     */
    private fun refreshChildInfoNullOrEmpty() {
        childList.clear()
        childListAdapter.notifyDataSetChanged()
        setNoneChildItem()
    }

    private fun setNoneChildItem(){
    // When the list is empty, the list view is hidden, the add-child placeholder is shown, and
    // "refreshRedPointOff" is posted on the default EventBus. This happens every time the list is
    // found empty, not only the first time.
    if (childList.size == 0) {
        requireView().findViewById<RecyclerView>(R.id.mine_child_list).visibility = View.GONE
        requireView().findViewById<LinearLayout>(R.id.fl_no_child_item).visibility = View.VISIBLE
        //设置红点关闭
        EventBus.getDefault().post("refreshRedPointOff")
    } else {
        requireView().findViewById<RecyclerView>(R.id.mine_child_list).visibility = View.VISIBLE
        requireView().findViewById<LinearLayout>(R.id.fl_no_child_item).visibility = View.GONE
    }
}
}
