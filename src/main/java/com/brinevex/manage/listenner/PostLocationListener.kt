/*
 * Receives an android.location.Location through postParent and declares no error callback.
 */
package com.brinevex.manage.listenner

import android.location.Location

interface PostLocationListener {
    fun postParent(location:Location)
}
