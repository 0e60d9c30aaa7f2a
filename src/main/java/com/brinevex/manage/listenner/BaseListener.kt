/*
 * Parent of most listeners here, supplying a single error-message callback, showErr.
 */
package com.brinevex.manage.listenner

/**
 * 基础回调
 */
interface BaseListener {

    fun showErr(err: String)
}
