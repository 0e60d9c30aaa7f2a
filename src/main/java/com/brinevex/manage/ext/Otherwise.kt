/*
 * The single false result of yes. It carries no data, so otherwise runs its block.
 */
package com.brinevex.manage.ext

object Otherwise : BooleanExt<Nothing>()
