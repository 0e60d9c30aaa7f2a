/*
 * Feeds the section title rows of a reply with code 200 or 0 to ArticleListener.getTitleList;
 * other codes go to showErr, and request failures go to the same getNewsError used by
 * NewsListCallback.
 */
package com.brinevex.manage.network

import com.brinevex.manage.listenner.ArticleListener
import com.brinevex.manage.network.bean.resp.ArticleSectionInfoTitleReps

import okhttp3.Request

class NewsTitleCallback(private val articleListener: ArticleListener) :
    ResultCallback<ArticleSectionInfoTitleReps>() {

    override fun onError(request: Request, exception: Exception) {
        articleListener.getNewsError()
    }

    override fun onResponse(response: ArticleSectionInfoTitleReps) {
        if (response.code == 200 || response.code == 0) {
            articleListener.getTitleList(response.rows!!)
        } else {
            articleListener.showErr(response.msg)
        }
    }
}
