/*
 * Callback contract for article section titles and article lists, with getNewsError as a no-detail
 * failure signal beside the inherited showErr.
 */
package com.brinevex.manage.listenner

import com.brinevex.manage.network.bean.resp.ArticleInfo
import com.brinevex.manage.network.bean.resp.ArticleSectionInfo

interface ArticleListener:BaseListener {

    fun getTitleList(titleList:List<ArticleSectionInfo>)

    fun getNewsList(contentList:List<ArticleInfo>)

    fun getNewsError()

}
