/*
 * Shows article sections as swipeable tabs. Once the view exists it asks ApiServer for the section
 * list, and the answer comes back through the ArticleListener callbacks. getTitleList stores the
 * list in titleListValue, builds one ArticleFragment per section for the pager adapter, and then
 * binds the tab bar to the pager. Errors either stop a pending refresh through ViewAction or show
 * a dialog over the top activity.
 */
package com.brinevex.manage.ui.main.fragment.discovery

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentPagerAdapter
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.rxLifeScope
import com.brinevex.manage.R
import com.brinevex.manage.base.BaseFragment
import com.brinevex.manage.base.ViewAction
import com.brinevex.manage.listenner.ArticleListener
import com.brinevex.manage.network.ApiServer
import com.brinevex.manage.network.bean.resp.ArticleInfo
import com.brinevex.manage.network.bean.resp.ArticleSectionInfo
import com.brinevex.manage.widgets.CustomViewPager
import com.brinevex.manage.widgets.SimpleTipDialog
import com.blankj.utilcode.util.ActivityUtils
import com.flyco.tablayout.SlidingTabLayout
import com.gyf.immersionbar.ImmersionBar

class DiscoveryFragment : BaseFragment(), ArticleListener {
    val TAG = "DiscoveryFragment"

    override var fixStatusBarHeight = true

    companion object {
        fun newInstance(): DiscoveryFragment {
            return DiscoveryFragment()
        }
    }

    var titleListValue = MutableLiveData<List<ArticleSectionInfo>>()

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.discovery_fragment, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        ApiServer.getNewsTitle(this)
    }

    override fun onResume() {
        super.onResume()
        ImmersionBar.with(this).apply {
            statusBarDarkFont(true)
            init()
        }
        // Sections are reloaded only if the first request did not deliver them
        if (titleListValue.value == null) {
            ApiServer.getNewsTitle(this)
        }
    }

    override fun getTitleList(titleList: List<ArticleSectionInfo>) {
        // The list is stored before the coroutine starts, so a resume that comes before the pager
        // is built does not request the sections again.
        titleListValue.value = titleList
        rxLifeScope.launch {
            val articleTitleList = mutableListOf<String>()
            val fragmentList = mutableListOf<Fragment>()
            titleList.forEach {
                // Each section must have a name and an id, because a null in either throws here
                // through !!. Titles and fragments are added in the same order, so tab i shows
                // page i.
                articleTitleList.add(it.name!!)
                fragmentList.add(ArticleFragment.newInstance(it.id!!))
            }
            requireView().findViewById<CustomViewPager>(R.id.discovery_viewpager).apply {
                this.adapter =
                    ArticleFragmentAdapter(articleTitleList, fragmentList, this@DiscoveryFragment.childFragmentManager)
            }
            // The tab bar is linked only after the adapter is set, so it can read the page titles
            // from getPageTitle.
            requireView().findViewById<SlidingTabLayout>(R.id.discovery_tab_bar)
                .setViewPager(requireView().findViewById<CustomViewPager>(R.id.discovery_viewpager))
        }
    }

    override fun getNewsList(contentList: List<ArticleInfo>) {

    }

    override fun getNewsError() {
        ViewAction.start(ArticleViewModel.ACTION_FINISH_REFRESH)
    }

    override fun showErr(err: String) {
        SimpleTipDialog(ActivityUtils.getTopActivity(), err).show()
    }

    class ArticleFragmentAdapter(private val titleList: MutableList<String>, private val fragments: MutableList<Fragment>, fragmentManager: FragmentManager)
        : FragmentPagerAdapter(fragmentManager, BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT) {
        override fun getItemPosition(`object`: Any): Int {
            // indexOf returns -1 for a fragment that is not in the list, and PagerAdapter reads -1
            // as POSITION_UNCHANGED. POSITION_NONE (-2) is never returned, so no page is ever
            // reported as removed.
            return fragments.indexOf(`object`)
        }

        override fun getItem(position: Int): Fragment {
            return fragments[position]
        }

        override fun getCount(): Int {
            return fragments.count()
        }

        override fun getPageTitle(position: Int): String {
            return titleList[position]
        }
    }
}
