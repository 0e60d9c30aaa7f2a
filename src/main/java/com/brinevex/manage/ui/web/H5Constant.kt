/*
 * Holds the routes of the web pages the app opens, and builds the JavaScript call strings that
 * native code sends back into those pages. BASE_URL ends at the hash, and the relative constants
 * hold the route that follows it; some of them include a hideH5TitleBar=true query. SHOP alone is
 * a complete URL. CallBack's methods only return source text and run nothing themselves.
 */
package com.brinevex.manage.ui.web

import com.brinevex.manage.ext.toJsonStr
import com.brinevex.manage.network.bean.req.WechatCodeReq

/**
 * h5常量
 */
object H5Constant {


    /**
     * Ends with '#', so the route constants here are hash routes and need no leading slash.
     */
    const val BASE_URL = "https://h5host.example/parentsapp/#"

    //关于
    const val ABOUT = "parent_about?hideH5TitleBar=true"

    //用户隐私协议
    const val PRIVACY_POLICY = "account/userAgreement"

    //用户服务协议
    const val USER_AGREE = "account/userAgree"
    const val APP_MANAGE = "AppType?hideH5TitleBar=true"//应用管理

    const val BIND = "care/BannerBind"//切换绑定

    const val WALK_NOT_SEE = "walkNoSee?hideH5TitleBar=true"//走失拍照

    // 教学app 路由如下：
    const val COURSE = "Course"//课程表

    const val HOME_AND_SCHOOL = "ScanHomeAndSchool"//扫一扫

    const val FAMILY_CALL = "familyCall"//亲情通话

    const val MY_FEEDBACK = "MyFeedBack"//我的意见反馈

    const val HELP_AND_FEEDBACK = "HelpAndFeedback?hideH5TitleBar=true"//帮助与反馈

    const val APPUSELINE = "AppUseLine"//应用使用规范

    /**
     * A different route from APP_MANAGE, which points to AppType, even though both carry the same
     * comment.
     */
    const val APPMANGE = "AppManage"//应用管理

    const val MAP_HELP = "UnableLocate"//地图帮助

    const val OFFLINEDES = "OfflineDes"//离线地图说明

    const val UPDATE_APP = "updateApp"
    const val URL_FILTER = "urlFilter?hideH5TitleBar=true"//设置URL过滤

    const val ORDER = "myOrderList?hideH5TitleBar=true"//订单列表

    const val ADD_CHILD = "addChild"//添加孩子

    const val CHILD_DETAIL = "studentDetail"

    const val TIME_MANAGE = "TimeManage"//一键锁屏

    const val APP_USAGE_DETAIL = "care/applyList"//应用使用详情

    const val FREETIMEMANAGE = "FreeTimeManage"//空闲时间管理

    const val SYSTEM_NOTICE = "notice/SystemNotice"//平台公告

    const val SCHOOL_NOTICE = "notice/SchoolNotice"//校方通知

    const val CHILD_NOTICE = "notice/ChildNotice"//孩子通知

    const val CHILD_LOCATION = "childTrajectory"//孩子定位

    const val PERSONAL_DATA = "personalData?hideH5TitleBar=true"//我的-个人信息

    const val EMERGENCY="emergencyAlarm?hideH5TitleBar=true" //紧急报警

    const val SETTING="Set?hideH5TitleBar=true" //设置

    const val EYE_PROTECTION="eyeProtection?hideH5TitleBar=true" //护眼模式

    const val EXPERIENCE = "tiyan/care_tiyan"//免费领取家长权益

    /**
     * Carries the same comment as EXPERIENCE but is a separate route.
     */
    const val PRESENTS="presents" //免费领取家长权益

    const val ENCLOSURE="addEnclosure" //添加档案

    const val NEW_USER_COUPON="newUserActivity" //新人营销

    const val COUPON="myCoupon/index" //家长优惠券

    const val INVITE="InviteImg?hideH5TitleBar=true"//邀请好友

    /**
     * Holds the BASE_URL prefix followed by the Shop route, so unlike the other routes it is a
     * complete address on its own.
     */
    const val SHOP = "https://h5host.example/parentsapp/#Shop?hideH5TitleBar=true"//成长商城

    const val ARTICLE_DETAIL = "notice/noticeDetail?hideH5TitleBar=true"//文章详情

    const val VIP="InviteFriends" //会员中心
    /**
     * Each method returns one call expression whose argument sits inside single quotes. escapeJs
     * must replace backslashes first. For a'b it gives a\'b, whereas escaping quotes first would
     * turn the added backslash into \\ and end the string early. A null scan result becomes
     * getScanResult('null'), because the safe call yields null and the template prints it. A null
     * picture likewise becomes getCameraResult('null').
     */
    object CallBack {//原生调用js函数

        /**
         * 转义后可安全放入js单引号字符串
         */
        private fun escapeJs(value: String): String =
            value.replace("\\", "\\\\").replace("'", "\\'")
                .replace("\n", "\\n").replace("\r", "\\r")

        /**
         * @param scanResult 二维码扫描返回字符串
         */
        fun getScanResult(scanResult: String?): String =
            "getScanResult('${scanResult?.let { escapeJs(it) }}')"

        /**
         * @param pictureBase64 相机拍照后图片
         * 格式:data:image/jpeg;base64,/9j/4SE+RXhpZgAATU0AKgAAAAg.......
         * 省略号省略的是截断的bitmap
         */
        fun getCameraResult(pictureBase64: String?): String =
            StringBuffer().append("getCameraResult('").append(pictureBase64).append("')")
                .toString()


        /**
         * @param payResult json字符串 type 0:支付宝支付 1:微信支付   status 状态 1成功 其他错误
         */
        fun payStatus(payResult: String): String =
            "payStatus('$payResult')"

        /**
         * @param code  code  ---返回code  openId 用户openid nickName 用户昵称
         */
        fun wechatCode(code: WechatCodeReq): String =
            "wechatCode('${escapeJs(code.toJsonStr())}')"

        /**
         * 点击右上角
         */
        fun clickRightButton():String{
            // Takes no data. The function called in the page is named clkBarRight, not after this
            // method.
            return "clkBarRight()"
        }

        /**
         * 刷新原生聊天消息
         */
        fun refreshMsgSession():String{
            // Also takes no arguments, and the returned text calls refreshMsgSession in the page.
            return "refreshMsgSession()"
        }

    }
}
