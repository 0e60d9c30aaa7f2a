package com.brinevex.manage.ext

/**
 * Sealed, so a when over TransferData and Otherwise needs no else; out T lets Otherwise stand in
 * for any T.
 */
sealed class BooleanExt<out T>
