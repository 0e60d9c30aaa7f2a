/*
 * Declares a single no-argument callback, KSstate, that carries no data.
 */
package com.brinevex.manage.listenner

interface KSlistener {
    fun KSstate()
}
