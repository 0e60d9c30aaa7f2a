/*
 * Hands a banner list reply to BannerListener along with the positionId fixed at construction, so
 * replies for different positions stay apart.
 */
package com.brinevex.manage.network

import android.util.Log

import com.brinevex.manage.listenner.BannerListener
import com.brinevex.manage.network.bean.resp.HomeBannerBase

import okhttp3.Request

class BannerCallback(private val bannerListener: BannerListener, private val positionId: Int) :
    ResultCallback<HomeBannerBase>() {

    override fun onError(request: Request, exception: Exception) {

    }

    override fun onResponse(response: HomeBannerBase) {
        // Only codes 200 and 0 reach the listener; any other code is just logged.
        if (response.code == 200 || response.code == 0) {
            bannerListener.getBannerDatas(positionId, response.rows)
            Log.e("ApiServer", "homeBannerList : " + response.rows.size)
        } else {
            Log.e("ApiServer", "homeBannerList : err")
        }
    }
}
