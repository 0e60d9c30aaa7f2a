package com.brinevex.manage.ui.main.fragment.home

import android.view.View

import com.brinevex.manage.R
import com.brinevex.manage.ext.openUrl
import com.brinevex.manage.ext.toast
import com.brinevex.manage.network.bean.resp.HomeBanner
import com.brinevex.manage.utils.AppConfig
import com.brinevex.manage.utils.IntentUtil

class BannerItemClick(private val itemData: HomeBanner?) : Function1<View, Unit> {
    override fun invoke(it: View) {
        // A null banner gives a null type and falls through to the unknown-link toast.
        when (itemData?.type) {
            0 -> {
                // A null or empty url does nothing. Otherwise the current student id is appended
                // as the page's extra, e.g. url?studentId=5, or url?a=1&studentId=5.
                if (itemData?.url != null && itemData.url != "") {
                    openUrl(
                        "",
                        itemData.url,
                        extra = "studentId=" + AppConfig.currentStudentId
                    )
                }
            }
            //链接
            1 -> {
                IntentUtil.open(itemData?.url)
            }
            //淘宝店铺
            2 -> {
                // toString turns a null url into the text "null" instead of skipping it.
                IntentUtil.openTaobaoShop(itemData?.url.toString())
            }
            else -> {
                R.string.unknow_link_type.toast()
            }
        }
    }
}
