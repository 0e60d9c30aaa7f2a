package com.brinevex.manage.discovery

import android.view.View
import android.widget.FrameLayout
import android.widget.TextView
import androidx.fragment.app.FragmentPagerAdapter
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.ViewPager
import com.brinevex.manage.R
import com.brinevex.manage.msg.clearStarted
import com.brinevex.manage.network.bean.resp.ArticleInfo
import com.brinevex.manage.ui.main.fragment.discovery.viewholder.ArticleViewHolder
import com.google.gson.Gson
import com.brinevex.manage.msg.clickTab
import com.brinevex.manage.msg.nextStarted
import com.brinevex.manage.msg.settle
import com.brinevex.manage.msg.signInSeedParent
import com.brinevex.manage.msg.startMain
import com.brinevex.manage.msg.waitFor
import com.brinevex.manage.stub.server.StubApiServer
import com.brinevex.manage.stub.server.StubState
import com.brinevex.manage.ui.main.MainActivity
import com.flyco.tablayout.SlidingTabLayout
import com.scwang.smart.refresh.layout.SmartRefreshLayout
import com.scwang.smart.refresh.layout.constant.RefreshState
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.android.controller.ActivityController

/** Job 9: the Discovery tab's article sections and paged article lists. */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
class DiscoveryTabTest {
    private val server = StubApiServer()
    private var main: ActivityController<MainActivity>? = null

    @Before
    fun setUp() {
        server.start()
        signInSeedParent()
    }

    @After
    fun tearDown() {
        main?.pause()?.stop()?.destroy()
        server.shutdown()
    }

    private fun openDiscovery(): MainActivity {
        main = startMain()
        clearStarted()
        return main!!.get().also { clickTab(it, 1) }
    }

    private fun tabs(activity: MainActivity) = activity.findViewById<SlidingTabLayout>(R.id.discovery_tab_bar)

    /** The current section's page (its ArticleFragment's view). */
    private fun page(activity: MainActivity): View {
        val pager = activity.findViewById<ViewPager>(R.id.discovery_viewpager)
        return (pager.adapter as FragmentPagerAdapter).getItem(pager.currentItem).requireView()
    }

    private fun list(page: View) = page.findViewById<RecyclerView>(R.id.discovery_article_list)

    private fun refresh(page: View) = page.findViewById<SmartRefreshLayout>(R.id.discovery_refresh_layout)

    private fun listRequests() = server.requests.count { it.first == "getNewsList" }

    /** Asks for the next page as the list's footer does, and waits until the list holds [count] articles. */
    private fun loadMore(page: View, count: Int) {
        refresh(page).autoLoadMore()
        waitFor(what = "$count articles") { list(page).adapter!!.itemCount == count && refresh(page).state == RefreshState.None }
    }

    @Test
    fun sectionsAsTabsFirstPageMorePagesToTheEndAndAnArticleOpens() {
        val activity = openDiscovery()
        waitFor(what = "section tabs") { tabs(activity).tabCount == 3 }
        assertEquals(listOf("家庭教育", "安全守护", "成长心理"), (0 until 3).map { tabs(activity).getTitleView(it).text.toString() })
        val page = page(activity)
        waitFor(what = "the first page") { list(page).adapter!!.itemCount == 10 && refresh(page).state == RefreshState.None }
        loadMore(page, 20)
        loadMore(page, 25)
        val asked = listRequests()
        assertFalse("no load-more past the server's total", refresh(page).autoLoadMore())
        settle()
        assertEquals(asked, listRequests())

        list(page).scrollToPosition(0)
        waitFor(what = "the first row") { list(page).findViewHolderForAdapterPosition(0) != null }
        val row = list(page).findViewHolderForAdapterPosition(0)!!.itemView
        assertEquals("家庭教育 第1篇", row.findViewById<TextView>(R.id.discovery_article_title).text.toString())
        row.performClick()
        val h5 = nextStarted()
        assertEquals("notice/noticeDetail?hideH5TitleBar=true", h5.getStringExtra("url"))
        assertEquals("articleId=sec-1-1", h5.getStringExtra("extra"))
    }

    @Test
    fun emptySectionShowsNoPaperAndPullToRefreshRestartsAtPageOne() {
        synchronized(server.state) { server.state.sections.add(StubState.Section("sec-9", "空栏目", 9)) }
        val activity = openDiscovery()
        waitFor(what = "section tabs") { tabs(activity).tabCount == 4 }
        val first = page(activity)
        waitFor(what = "the first page") { list(first).adapter!!.itemCount == 10 && refresh(first).state == RefreshState.None }
        loadMore(first, 20)
        refresh(first).autoRefresh()
        waitFor(what = "the list to restart") { refresh(first).state == RefreshState.None && list(first).adapter!!.itemCount == 10 }
        assertTrue(server.requests.last { it.first == "getNewsList" }.second.contains("\"pageindex\":1"))

        (tabs(activity).getTitleView(3).parent as View).performClick()
        val empty = page(activity)
        waitFor(what = "the empty section's answer") { empty.findViewById<View>(R.id.tv_no_paper).visibility == View.VISIBLE }
        assertEquals(0, list(empty).adapter!!.itemCount)
    }

    @Test
    fun failedRequestsEndTheSpinnerAndSectionsAreAskedAgainOnResumeOnlyUntilTheyArrive() {
        server.dropped += "getNewsTitle"
        val activity = openDiscovery()
        waitFor(what = "the section requests at start and on resume") { server.requests.count { it.first == "getNewsTitle" } >= 2 }
        settle()
        assertEquals(0, tabs(activity).tabCount)

        server.dropped.clear()
        server.dropped += "getNewsList"
        clickTab(activity, 0)
        clickTab(activity, 1)
        waitFor(what = "section tabs after resume") { tabs(activity).tabCount == 3 }
        val pager = activity.findViewById<ViewPager>(R.id.discovery_viewpager)
        val adapter = pager.adapter
        val page = page(activity)
        waitFor(what = "the failed list request to end the spinner") {
            listRequests() > 0 && refresh(page).state == RefreshState.None
        }
        assertEquals(0, list(page).adapter!!.itemCount)

        server.dropped.clear()
        clickTab(activity, 0)
        clickTab(activity, 1)
        waitFor(what = "the list after resume") { list(page).adapter!!.itemCount == 10 }
        assertSame("sections that arrived are not asked again", adapter, pager.adapter)
    }

    @Test
    fun aRebuiltPageAFailedRefreshAndACoverlessRow() {
        val activity = openDiscovery()
        waitFor(what = "section tabs") { tabs(activity).tabCount == 3 }
        val first = page(activity)
        waitFor(what = "the first page") { list(first).adapter!!.itemCount == 10 && refresh(first).state == RefreshState.None }
        loadMore(first, 20)
        // two sections away the pager drops the page's view, and builds it again on return
        val pager = activity.findViewById<ViewPager>(R.id.discovery_viewpager)
        pager.setCurrentItem(2, false)
        waitFor(what = "the page's view dropped") { !first.isAttachedToWindow }
        pager.setCurrentItem(0, false)
        val again = page(activity)
        waitFor(what = "the page again") { list(again).adapter!!.itemCount > 0 && refresh(again).state == RefreshState.None }
        repeat(2) {
            refresh(again).autoLoadMore()
            settle()
            waitFor(what = "more") { refresh(again).state == RefreshState.None }
        }
        assertEquals("each article once", 25, list(again).adapter!!.itemCount)

        // a refresh whose answer fails: the emptied list scrolls without binding old rows
        server.dropped += "getNewsList"
        refresh(again).autoRefresh()
        settle()
        waitFor(what = "the failed refresh") { refresh(again).state == RefreshState.None }
        list(again).scrollBy(0, 3000)

        // a row bound again for an article without a cover drops the old cover
        val rows = ArticleViewHolder()
        val row = rows.onCreateViewHolder(activity, FrameLayout(activity))
        val icon = "android.resource://${activity.packageName}/${R.mipmap.appicon}"
        rows.onBindViewHolder(row, Gson().fromJson("{\"title\":\"t\",\"icon1\":\"$icon\"}", ArticleInfo::class.java))
        waitFor(what = "the cover") { row.cover.drawable != null }
        rows.onBindViewHolder(row, Gson().fromJson("{\"title\":\"t\"}", ArticleInfo::class.java))
        settle()
        assertNull(row.cover.drawable)
    }
}
