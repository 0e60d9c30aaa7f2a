/*
 * Shows a paged list of articles for one section. ArticleViewModel fetches pages through ApiServer
 * and posts each page to LiveData, and updateList appends that page to the list the adapter shows.
 * A pull to refresh or autoRefresh clears the list and asks for page 1, and load more asks for the
 * next page. After a page arrives or a request fails, the model sends ACTION_FINISH_REFRESH, which
 * stops both indicators. An empty result shows the tv_no_paper text instead of adding rows.
 */
package com.brinevex.manage.ui.main.fragment.discovery

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.brinevex.manage.R
import com.brinevex.manage.base.BaseFragment
import com.brinevex.manage.base.ViewAction
import com.brinevex.manage.base.attach
import com.brinevex.manage.ext.getColour
import com.brinevex.manage.ext.getStr
import com.brinevex.manage.listenner.ArticleListener
import com.brinevex.manage.network.ApiServer
import com.brinevex.manage.network.bean.resp.ArticleInfo
import com.brinevex.manage.network.bean.resp.ArticleSectionInfo
import com.brinevex.manage.ui.main.fragment.discovery.viewholder.ArticleViewHolder
import com.brinevex.manage.widgets.SimpleTipDialog
import com.brinevex.manage.widgets.itemdecoration.SpaceItemDecoration
import com.blankj.utilcode.util.ActivityUtils
import com.drakeet.multitype.MultiTypeAdapter
import com.scwang.smart.refresh.layout.SmartRefreshLayout
import com.scwang.smart.refresh.layout.api.RefreshLayout
import com.scwang.smart.refresh.layout.listener.OnRefreshLoadMoreListener

class ArticleFragment : BaseFragment(), OnRefreshLoadMoreListener, ArticleListener {
    companion object {
        const val KEY_SECTION_ID = "sectionId"
        /**
         * Puts the section id in the arguments, where onViewCreated reads it to build the view
         * model.
         */
        fun newInstance(id: String): ArticleFragment {
            val fragment = ArticleFragment()
            val bundle = Bundle()
            bundle.putString(KEY_SECTION_ID, id)
            fragment.arguments = bundle
            return fragment
        }
    }

    /**
     * This is null until onViewCreated runs, so every use goes through ?.
     */
    private var model: ArticleViewModel? = null
    private val articleListAdapter = MultiTypeAdapter()
    /**
     * The adapter's items are set to this same list, so adding to it or clearing it changes the
     * rows once notifyDataSetChanged runs.
     */
    private val articleList = mutableListOf<ArticleInfo>()

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.discovery_article_fragment, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The edu_news string is used as the id when no section id is stored. The !! throws only
        // when the fragment has no arguments at all.
        val sectionIdStr = arguments?.getString(KEY_SECTION_ID, getStr(R.string.edu_news))!!
        model = ArticleViewModel(sectionIdStr)
        // A rebuilt view gets a new model that pages from 1 again, so the kept items are dropped
        // and onResume loads the list afresh instead of appending pages already shown.
        articleList.clear()
        requireView().findViewById<RecyclerView>(R.id.discovery_article_list).apply {
            layoutManager = LinearLayoutManager(requireContext())
            addItemDecoration(SpaceItemDecoration(5, getColour(R.color.gray_f5f5f5), 16))
            adapter = articleListAdapter
        }
        articleListAdapter.register(ArticleInfo::class.java, ArticleViewHolder())
        articleListAdapter.items = articleList
        requireView().findViewById<SmartRefreshLayout>(R.id.discovery_refresh_layout)
            .setOnRefreshLoadMoreListener(this)
        // Each page the model posts goes to updateList while the view lives. The observer is tied
        // to the view's lifecycle, not the fragment's.
        model?.observerArticleList()?.observe(viewLifecycleOwner) {
            updateList(it)
        }
        model?.action?.attach(this)
    }

    override fun onActionComing(viewAction: ViewAction) {
        super.onActionComing(viewAction)
        // Both indicators are finished because the same action ends either a refresh or a load
        // more.
        if (viewAction.value == ArticleViewModel.ACTION_FINISH_REFRESH) {
            requireView().findViewById<SmartRefreshLayout>(R.id.discovery_refresh_layout)
                .finishRefresh()
            requireView().findViewById<SmartRefreshLayout>(R.id.discovery_refresh_layout)
                .finishLoadMore()
        }
    }

    override fun onResume() {
        super.onResume()
        // Only an empty list starts the automatic refresh, so coming back to the fragment keeps
        // the items already loaded. autoRefresh then leads to onRefresh.
        if (articleList.isEmpty()) {
            requireView().findViewById<SmartRefreshLayout>(R.id.discovery_refresh_layout)
                .autoRefresh()
        }

        val tvNoPaper = this.requireView().findViewById<TextView>(R.id.tv_no_paper)
        // The empty text is hidden on every resume, and updateList shows it again if a page comes
        // back empty.
        tvNoPaper.visibility = View.GONE
    }

    private fun updateList(newData: List<ArticleInfo>) {
        val refreshLayout =
            requireView().findViewById<SmartRefreshLayout>(R.id.discovery_refresh_layout)
        refreshLayout.finishRefresh()
        refreshLayout.finishLoadMore()
        // Load more stays on only for pages of more than 9 items. For example, a page of 10 keeps
        // it on, while a page of 9 or fewer turns it off and stops further paging.
        refreshLayout.setEnableLoadMore(newData.size > 9)
        // An empty result adds nothing and shows the empty text, and items from earlier pages stay
        // in the list.
        if (newData.isEmpty()) {
            val tvNoPaper = this.requireView().findViewById<TextView>(R.id.tv_no_paper)
            tvNoPaper.visibility = View.VISIBLE
            return
        }
        requireView().findViewById<TextView>(R.id.tv_no_paper).visibility = View.GONE
        // Pages are appended, not replaced; onRefresh clears the list first so that page 1 starts
        // a new list.
        articleList.addAll(newData)
        articleListAdapter.notifyDataSetChanged()
    }

    override fun onRefresh(refreshLayout: RefreshLayout) {
        // Cleared before the request so the first page replaces the old items instead of being
        // appended to them. The adapter is told at once, so rows are not bound from the old items.
        articleList.clear()
        articleListAdapter.notifyDataSetChanged()
        model?.refresh()
        ApiServer.getNewsTitle(this)
    }

    override fun onLoadMore(refreshLayout: RefreshLayout) {
        // The model moves its page number forward before the request and steps it back if the
        // request fails.
        model?.requestNextPage()
    }

    /**
     * Article pages come in through the model, which is ApiServer's listener for them, so this
     * callback does nothing here.
     */
    override fun getNewsList(contentList: List<ArticleInfo>) {}
    override fun getTitleList(titleList: List<ArticleSectionInfo>) {}
    override fun getNewsError() {
        // Only the refresh indicator is stopped here; load more is left running.
        requireView().findViewById<SmartRefreshLayout>(R.id.discovery_refresh_layout)
            .finishRefresh()
    }

    override fun showErr(err: String) {
        // The dialog opens on whichever activity is on top at that moment.
        SimpleTipDialog(ActivityUtils.getTopActivity(), err).show()
    }
}
