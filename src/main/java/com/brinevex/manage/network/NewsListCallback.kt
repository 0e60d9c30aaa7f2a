/*
 * Gives the rows of an article list reply with code 200 or 0 to ArticleListener.getNewsList, other
 * codes' msg to showErr, and request failures to getNewsError.
 */
package com.brinevex.manage.network

import com.brinevex.manage.listenner.ArticleListener
import com.brinevex.manage.network.bean.resp.ArticleInfoBase

import okhttp3.Request

class NewsListCallback(private val articleListener: ArticleListener) : ResultCallback<ArticleInfoBase>() {

    override fun onError(request: Request, exception: Exception) {
        articleListener.getNewsError()
    }

    override fun onResponse(response: ArticleInfoBase) {
        if (response.code == 200 || response.code == 0) {
            // rows is asserted non-null, so a success reply without rows throws here.
            articleListener.getNewsList(response.rows!!)
        } else {
            articleListener.showErr(response.msg)
        }
    }
}
