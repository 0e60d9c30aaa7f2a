/*
 * Reports a device-bind query result as a bare Int code, with no error callback.
 */
package com.brinevex.manage.listenner

interface QueryDeviceBindListener {

    fun  queryDeviceBindResult(code:Int)
}
