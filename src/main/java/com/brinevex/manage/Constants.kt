/*
 * Groups string constants into nested objects: numeric-string policy type codes and event command
 * names, plus one mutable field shared across the process.
 */
package com.brinevex.manage

object Constants {

    object SafePolicyType {
        /**
         * These codes are strings, not ints, so comparisons must use string equality.
         */
        const val LOW_LUX = "10"
        const val EYE = "6"
        const val WALK = "5"
        const val URL_FILTER = "9"
        const val SOS = "7"
        const val ONCE_TIME_TOO_LONG = "11"
    }


    object EventBusCmd{
        /**
         * Unlike its neighbours, this is a var: it starts empty, holds whatever was last assigned,
         * and has no synchronization.
         */
        var wxPhone = ""

        const val GRATE_BIND_SUCCESS = "bindSucceedAndpopToRootViewController"
        const val BIND_DEVICE_SUCCESS = "bindDeviceSuccess"//绑定设备成功
        const val SET_PHONE_NUM = "set_phone_num"
        const val GET_NEW_LOCATION = "getNewLocation"//获取新的位置点
        const val REFRESH_MSG = "refreshMsg"
        const val REFRESH_HOME = "refreshHome"
        const val REFRESH_RED_POINT_OFF = "refreshRedPointOff"//关闭红点标记
        const val REFRESH_RED_POINT_ON = "refreshRedPointOn"//打开红点标记
        const val REFRESH_RED_POINT_OFF_2 = "refreshRedPointOff_2"//关闭红点标记
        const val REFRESH_RED_POINT_ON_2 = "refreshRedPointOn_2"//打开红点标记
        const val ACTION_FINISH_CHILD_LIST_REFRESH = "action_finish_child_list_refresh"
        const val OPEN_GET_CHILD_VERSION_DIALOG = "open_get_child_version_dialog"
    }

}
