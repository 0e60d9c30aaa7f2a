// Stand-in for Baidu Map's SDKInitializer (com.baidu.mapapi), not served: a plain stand-in, nothing to set up.
package com.baidu.mapapi

import android.content.Context

object SDKInitializer {

    @JvmStatic
    fun setAgreePrivacy(context: Context, agree: Boolean) {
    }

    @JvmStatic
    fun initialize(context: Context) {
    }
}
