/*
 * An IOException with a message, which onParse methods that declare IOException may throw.
 */
package com.brinevex.manage.network

import java.io.IOException

class TokenException(msg: String) : IOException(msg)
