/*
 * Signals a completed location refresh without data, with failures through the inherited showErr.
 */
package com.brinevex.manage.listenner

interface RefreshLocationListener : BaseListener {

    fun refreshLocationSuccess()

}
