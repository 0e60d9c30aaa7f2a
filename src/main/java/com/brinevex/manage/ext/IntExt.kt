/*
 * Converts seconds, minutes, hours or days to milliseconds. For example, 2.minutes is 120000.
 */
package com.brinevex.manage.ext

/**
 *  常用时长，换算为毫秒
 */
val Int.seconds: Int
    get() = this * 1000

val Int.minutes: Int
    get() = this.seconds * 60

val Int.hours: Int
    get() = this.minutes * 60

val Int.days: Int
    get() = this.hours * 24
