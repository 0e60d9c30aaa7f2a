/*
 * Data-migration callbacks: a start carrying a once token, an error, and a success that may throw
 * JSONException.
 */
package com.brinevex.manage.listenner

import org.json.JSONException

interface LoginWithCaptchaListener {

    fun dataMigration(onceToken:String)

    fun dataMigrationErr()

    @Throws(JSONException::class)
    fun dataMigrationSuccess()
}
