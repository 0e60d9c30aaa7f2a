package com.brinevex.manage.ui.main.fragment.home

import android.location.Location

import com.brinevex.manage.listenner.PostLocationListener
import com.brinevex.manage.network.ApiServer
import com.brinevex.manage.network.bean.req.PostParentLocationReq
import com.brinevex.manage.utils.AppConfig

class PostLocationCallback : PostLocationListener {
    override fun postParent(location: Location) {
        // Coordinates are sent as decimal strings, longitude before latitude, with the logged-in
        // user's id.
        ApiServer.postParentsLocation(
            PostParentLocationReq(
                AppConfig.userid,
                location.longitude.toString(), location.latitude.toString()
            )
        )
    }

}
