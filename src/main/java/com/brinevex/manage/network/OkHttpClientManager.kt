/*
 * Sends GET and POST requests asynchronously through one lazily built OkHttp client, stamping each
 * with the Authorization token from AppConfig and a fixed AppVersion header. deliverResult
 * enqueues the call, reads the body, checks its JSON code field, and on 401 logs out and routes to
 * the login page; otherwise it parses the whole body with Gson into callback.mType. Callback calls
 * are posted to the main looper through mHandler, so they run on the UI thread even though OkHttp
 * answers on a worker thread.
 */
package com.brinevex.manage.network

import android.os.Handler
import android.os.Looper
import android.util.Log
import com.brinevex.manage.ext.go
import com.brinevex.manage.utils.AppConfig
import com.brinevex.manage.utils.Constant
import com.google.gson.Gson
import okhttp3.Call
import okhttp3.Callback
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody
import okhttp3.Response
import org.json.JSONObject
import java.io.IOException

object OkHttpClientManager {
    private val mOkHttpClient: OkHttpClient by lazy {
        OkHttpClient()
    }
    private val mHandler : Handler by lazy {
        Handler(Looper.getMainLooper())
    }
    var TAG : String = OkHttpClientManager::class.java.simpleName
    val mGson: Gson by lazy {
        Gson()
    }
    var header : Map<String,String> = linkedMapOf()
    /**
     * Joins url and param with a slash, so "users" and "7" give "users/7".
     */
    fun getAsync(url: String, param : String ,callback: ResultCallback<*>) {
        val request: Request = Request.Builder().addHeader("Authorization", AppConfig.token)
            .addHeader("AppVersion", "4.0.7.1").url("$url/$param").build()
        deliverResult(callback, request)

    }

    /**
     * Joins url and param with no separator, so "users?id=" and "7" give "users?id=7".
     */
    fun getAsyncNoLine(url: String, param : String ,callback: ResultCallback<*>) {
        val request: Request =
            Request.Builder().addHeader("Authorization", AppConfig.token).addHeader("AppVersion", "4.0.7.1")
                .url("$url$param").build()
        deliverResult(callback, request)
    }
    fun postAsync(url: String, requestBody: RequestBody, callback: ResultCallback<*>) {
        val request: Request =
            Request.Builder().addHeader("Authorization", AppConfig.token).addHeader("AppVersion", "4.0.7.1")
                .post(requestBody).url(url).build()
        deliverResult(callback, request)
    }

    private fun deliverResult(callback: ResultCallback<*>, request: Request) {
        mOkHttpClient.newCall(request).enqueue(object : Callback {
            override fun onFailure(call: Call, e: IOException) {
                Log.e(TAG, "url:onFailure->${e.message}")
                sendFailedStringCallback(request, e, callback)
            }
            override fun onResponse(call: Call, response: Response) {
              try {
                  // A response body can be read only once, so the same content string feeds both
                  // the JSONObject check and the Gson parse.
                  val content = response.body!!.string()
                  val json = JSONObject(content)
                  // getInt and getString throw if the key is missing or the body is not a JSON
                  // object, which sends the call to the catch branch.
                  val code: Int = json.getInt("code")
                  val msg: String = json.getString("msg")
                  Log.e(TAG, "url:${response.networkResponse}")
                  Log.e(TAG, "content : $content")
                  // On 401 the session is cleared and the login route opens with clear = true; the
                  // caller's callback is never invoked.
                  if (code == 401) {
                      AppConfig.logout()
                      mHandler.post { go("/login/index", clear = true) }
                  } else {
                      // Gson maps the full body, not just a data field, onto callback.mType; the
                      // cast below is unchecked.
                      val result = mGson.fromJson<Any>(content, callback.mType)

                      sendSuccessResultCallback(result, callback as ResultCallback<Any>)
                  }
              }catch (exception : Exception){
                  Log.e(TAG, "url:deliverResult err exception : $exception")
                  // Posted to the main looper, like a network failure. It covers a null body, a
                  // missing code or msg key, and Gson failures.
                  mHandler.post { callback.onError(request, exception) }
              }

            }
        })
    }
    fun sendFailedStringCallback(request : Request,exception : Exception,callback: ResultCallback<*>) {
        mHandler.post {
                Log.e(TAG, "sendFailedStringCallback err exception : $exception")
            // Every failure resets Constant.childVersionRight to false before the callback hears
            // of it.
            Constant.childVersionRight = false
            callback.onError(request, exception)
        }
    }
    fun sendSuccessResultCallback(mObject : Any,callback: ResultCallback<Any>) {
        mHandler.post {
            // An exception thrown by the caller's onResponse is caught and only logged here, so it
            // does not reach onError.
            try {
                callback.onResponse(mObject)
            }catch (exception : Exception){
              Log.e(TAG, "sendSuccessResultCallback err exception : ${exception.message}")
             }
        }
    }

}
