/*
 * Delivers a banner list tagged with its position id and declares no error callback.
 */
package com.brinevex.manage.listenner

import com.brinevex.manage.network.bean.resp.HomeBanner

/**
 * banner监听
 */
interface BannerListener {

    fun getBannerDatas(positionId:Int,mBanner:List<HomeBanner>)

}
