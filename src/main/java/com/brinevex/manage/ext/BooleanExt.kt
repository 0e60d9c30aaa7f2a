/*
 * Turns if/else into a chain. yes wraps its block's result in TransferData when true and returns
 * Otherwise when false; otherwise then unwraps that result or runs its own block.
 */
package com.brinevex.manage.ext

sealed class BooleanExt<out T>

/**
 * yes 和 otherwise可以封装if else语句,类型会被推导出来的，
 * 通过Lambda就可实现类似if/else语句的写法
 */
inline fun <T> Boolean.yes(block: () -> T) = if (this) {
    TransferData(block())
} else {
    Otherwise
}

inline fun <T> BooleanExt<T>.otherwise(block: () -> T): T {
    return when (this) {
        is TransferData<T> -> this.data
        is Otherwise -> block()
    }
}
