package com.brinevex.manage.listenner

interface refreshLocationListener : BaseListener {

    /**
     * Carries no data. Errors use the inherited showErr instead.
     */
    fun refreshLocationSuccess()

}
