/*
 * Turns a children-list reply into MyChildInfoListener calls, passing the showTemplate value given
 * at construction through to getChildListFromNet. A request failure reports internetError and then
 * delivers an empty list with showTemplate set to true, whatever the field holds. Any exception
 * thrown while handling a reply, including one from the listener, is caught and only logged.
 */
package com.brinevex.manage.network

import android.util.Log

import com.brinevex.manage.listenner.MyChildInfoListener
import com.brinevex.manage.network.bean.resp.BaseResp
import com.brinevex.manage.network.bean.resp.ChildInfo

import okhttp3.Request

class ChildrenListCallback(private val myChildListListener: MyChildInfoListener, private val showTemplate: Boolean) : ResultCallback<BaseResp>() {

    override fun onError(request: Request, exception: java.lang.Exception) {
        myChildListListener.internetError()
        myChildListListener.getChildListFromNet(mutableListOf<ChildInfo>(), true)
    }

    override fun onResponse(response: BaseResp) {
        try {
            if (response.code == 0 || response.code == 200) {
                // A null or empty data list on success is reported as noChildFromNet.
                if (response.data == null) {
                    Log.e("ApiServer", "getChildrenList : 没有孩子")
                    myChildListListener.noChildFromNet()
                } else {
                    Log.e("ApiServer", "getChildrenList : " + response.data.size)
                    // An empty list gets both calls in order: noChildFromNet first, then
                    // getChildListFromNet with that empty list. A null list gets only
                    // noChildFromNet.
                    if (response.data.isEmpty()) {
                        myChildListListener.noChildFromNet()
                    }
                    myChildListListener.getChildListFromNet(response.data, showTemplate)
                }
            } else {
                myChildListListener.showErr(response.msg)
            }

        } catch (e: Exception) {
            Log.e("ApiServer", "Exception getChildrenList : " + e.toString())
        }


    }


}
