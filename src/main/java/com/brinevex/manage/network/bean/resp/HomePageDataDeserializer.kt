/*
 * Builds a HomePageData from one JSON object through Gson's JsonDeserializer hook. Title, Content,
 * TimeStr and Type are copied as strings, and Title then decides how Data is parsed. A matching
 * title turns Data into a new-install list, a location point or usage statistics, each converted
 * with toJsonStr and read back through GsonUtils.fromJson. Any other title leaves Data unparsed.
 */
package com.brinevex.manage.network.bean.resp

import com.brinevex.manage.R
import com.brinevex.manage.ext.getStr
import com.brinevex.manage.ext.toJsonStr
import com.blankj.utilcode.util.GsonUtils
import com.google.gson.JsonDeserializationContext
import com.google.gson.JsonDeserializer
import com.google.gson.JsonElement
import com.google.gson.JsonObject
import java.lang.reflect.Type

// 自定义反序列化器（JsonDeserializer）：缺少 Content 或 TimeStr 字段时直接抛出空指针
class HomePageDataDeserializer : JsonDeserializer<HomePageDataResp.HomePageData> {
    override fun deserialize(
        json: JsonElement?,
        typeOfT: Type?,
        context: JsonDeserializationContext?
    ): HomePageDataResp.HomePageData {
        val jsonObject: JsonObject? = json?.asJsonObject
        val homePageData = HomePageDataResp.HomePageData()

        // Title
        homePageData.title = jsonObject?.get("Title")?.asString

        // Content
        if (!jsonObject?.get("Content")!!.isJsonNull) {
            // The !! above smart-casts jsonObject to non-null, so the calls from here on need no
            // safe-call.
            homePageData.content = jsonObject.get("Content")?.asString
        }

        // Data 使用单独的变量
        val dataElement = jsonObject.get("Data")

        // TimeStr
        if (!jsonObject.get("TimeStr")!!.isJsonNull) {
            homePageData.timeStr = jsonObject.get("TimeStr")?.asString
        }

        // Type
        homePageData.type = jsonObject.get("Type")?.asString
        // Branches match by exact string equality against the resource strings and the literal,
        // and a null title matches none of them.
        when (homePageData.title){
            getStr(R.string.new_installed_app) -> {
                val newInstallList = mutableListOf<HomePageDataResp.HomePageData.NewInstallAppInfo>()
                // Each array element is parsed into its own NewInstallAppInfo, and the list keeps
                // the array's order.
                dataElement.asJsonArray.forEach {
                    newInstallList.add(GsonUtils.fromJson(it.toJsonStr(), HomePageDataResp.HomePageData.NewInstallAppInfo::class.java))
                }
                homePageData.newInstallList = newInstallList
            }
            getStr(R.string.child_location) -> {
                homePageData.locationData = GsonUtils.fromJson(jsonObject.get("Data").toJsonStr(), HomePageDataResp.HomePageData.LocationPoint::class.java)
            }
            "使用统计" -> {
                homePageData.usageStatistics = GsonUtils.fromJson(jsonObject.get("Data").toJsonStr(), HomePageDataResp.HomePageData.UsageStatistics::class.java)
            }
        }
        return homePageData
    }
}
