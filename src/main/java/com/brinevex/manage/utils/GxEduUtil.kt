package com.brinevex.manage.utils

import android.util.Base64

object GxEduUtil {

    /**
     * Base64 text to the UTF-8 string it carries.
     */
    fun decode(data: String): String {
        return String(Base64.decode(data, Base64.DEFAULT), Charsets.UTF_8)
    }
}
