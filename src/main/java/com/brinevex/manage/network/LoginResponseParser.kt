/*
 * Declares a String-typed ResponseParser subclass that adds no behavior.
 */
package com.brinevex.manage.network

class LoginResponseParser(): ResponseParser<String>()
