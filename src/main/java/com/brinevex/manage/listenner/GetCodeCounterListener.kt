/*
 * Receives countdown values as an Int through timeCounter and declares no error callback.
 */
package com.brinevex.manage.listenner

/**
 * 倒计时回调
 */
interface GetCodeCounterListener {

    fun timeCounter(time:Int)
}
