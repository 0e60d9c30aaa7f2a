package com.brinevex.manage.ui.main.fragment.discovery

import androidx.lifecycle.MutableLiveData

import com.brinevex.manage.base.BaseViewModel
import com.brinevex.manage.base.ViewAction
import com.brinevex.manage.listenner.ArticleListener
import com.brinevex.manage.network.ApiServer
import com.brinevex.manage.network.bean.resp.ArticleInfo
import com.brinevex.manage.network.bean.resp.ArticleSectionInfo
import com.brinevex.manage.widgets.SimpleTipDialog
import com.blankj.utilcode.util.ActivityUtils

class ArticleViewModel(private val sectionId: String) : BaseViewModel(), ArticleListener {
    /**
     * 1-based number of the last page requested and not failed. refresh resets it to 1.
     */
    private var index: Int = 1
    private val listData = MutableLiveData<List<ArticleInfo>>()

    companion object {
        const val ACTION_FINISH_REFRESH = 963
    }

    fun observerArticleList(): MutableLiveData<List<ArticleInfo>> {
        return listData
    }

    private fun requestArticleList(pageIndex: Int = 1) {
        ApiServer.getNewsList(pageIndex, sectionId, this)
    }

    fun refresh() {
        index = 1
        requestArticleList()
    }

    fun requestNextPage() {
        // Pre-increment advances the page before requesting it, so the first call after refresh
        // asks for page 2. A failed request steps it back, so the same page is asked again.
        requestArticleList(++index)
    }

    override fun getNewsList(contentList: List<ArticleInfo>) {
        // Emits only the new page, not an accumulated list. The fragment appends it.
        listData.value = contentList
        action.value = ViewAction.start(ACTION_FINISH_REFRESH)
    }

    override fun getTitleList(titleList: List<ArticleSectionInfo>) {

    }

    override fun getNewsError() {
        // On error the finish action is still sent, so the loading indicators stop.
        if (index > 1) index--
        action.value = ViewAction.start(ACTION_FINISH_REFRESH)
    }

    override fun showErr(err: String) {
        if (index > 1) index--
        SimpleTipDialog(ActivityUtils.getTopActivity(), err).show()
    }
}
