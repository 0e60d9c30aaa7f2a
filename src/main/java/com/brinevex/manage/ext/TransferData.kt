/*
 * The true result of yes. It holds the block's value for otherwise to return.
 */
package com.brinevex.manage.ext

class TransferData<out T>(val data: T) : BooleanExt<T>()
