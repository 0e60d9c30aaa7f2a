/*
 * Drives the main screen by asking ApiServer for children, home data, banners, messages, policies
 * and child-app version state, and by receiving each answer through the listener callbacks it
 * implements. Results go into LiveData: the typed observers from getObserver, the banner and
 * message fields, or action as ViewAction codes. Dialogs are shown on the top activity.
 * childrenInfoMap and the AppConfig current-student fields are shared state: getChildListFromNet
 * fills the map and picks the current child, and the page builders and setCurrentChildren read
 * them afterwards. EventBus events trigger refreshes and policy loads; the registration made in
 * init is undone in onCleared.
 */
package com.brinevex.manage.ui.main

import android.os.Handler
import android.os.Looper
import android.util.Log
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope
import com.brinevex.manage.R
import com.brinevex.manage.base.BaseEvent
import com.brinevex.manage.base.BaseViewModel
import com.brinevex.manage.base.ViewAction
import com.brinevex.manage.ext.debug
import com.brinevex.manage.ext.getStr
import com.brinevex.manage.ext.openUrl
import com.brinevex.manage.ext.toJsonStr
import com.brinevex.manage.listenner.BannerListener
import com.brinevex.manage.listenner.CouponCheckAlertListener
import com.brinevex.manage.listenner.GetNewLocationListener
import com.brinevex.manage.listenner.MsgListener
import com.brinevex.manage.listenner.MyChildInfoListener
import com.brinevex.manage.listenner.ParentsListener
import com.brinevex.manage.listenner.PolicyListener
import com.brinevex.manage.listenner.QueryPopupListener
import com.brinevex.manage.listenner.ScanCodeListener
import com.brinevex.manage.listenner.StudentUpdateListener
import com.brinevex.manage.network.ApiServer
import com.brinevex.manage.network.bean.req.GetChildPolicyReq
import com.brinevex.manage.network.bean.req.GetHomePageDataReq
import com.brinevex.manage.network.bean.req.GetSafePolicyReq
import com.brinevex.manage.network.bean.req.GetUserInfoReq
import com.brinevex.manage.network.bean.req.PushIdReq
import com.brinevex.manage.network.bean.req.ScanAndBindReq
import com.brinevex.manage.network.bean.req.SetSafePolicyReq
import com.brinevex.manage.network.bean.resp.ChildAppUpdateData
import com.brinevex.manage.network.bean.resp.ChildInfo
import com.brinevex.manage.network.bean.resp.GetMsgBaseVOResp
import com.brinevex.manage.network.bean.resp.GetMsgResp
import com.brinevex.manage.network.bean.resp.GetNewLocationResp
import com.brinevex.manage.network.bean.resp.GetSafePolicyResp
import com.brinevex.manage.network.bean.resp.HomeBanner
import com.brinevex.manage.network.bean.resp.HomePageDataRespNew
import com.brinevex.manage.network.bean.resp.ParentInfo
import com.brinevex.manage.network.bean.resp.QueryPopupResp
import com.brinevex.manage.network.bean.resp.ScanAndBindResp
import com.brinevex.manage.network.bean.resp.StudentModeResp
import com.brinevex.manage.ui.main.entity.SafePolicyItem
import com.brinevex.manage.ui.main.fragment.home.HomeFragment
import com.brinevex.manage.ui.main.fragment.home.entity.ChildAppUseLineWrapper
import com.brinevex.manage.ui.main.fragment.home.entity.ChildLocationWrapper
import com.brinevex.manage.ui.main.fragment.home.entity.ChildRTMsgWrapper
import com.brinevex.manage.ui.main.fragment.home.entity.HomeActionData
import com.brinevex.manage.ui.main.fragment.home.entity.HomeActionListWrapper
import com.brinevex.manage.ui.main.fragment.home.entity.HomeDataWrapper
import com.brinevex.manage.utils.AppConfig
import com.brinevex.manage.utils.Constant
import com.brinevex.manage.widgets.ActionVipDialog
import com.brinevex.manage.widgets.CommonDialog
import com.brinevex.manage.widgets.NewUserAwardDialog
import com.brinevex.manage.widgets.SimpleTipDialog
import com.blankj.utilcode.util.ActivityUtils
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

/**
 * Passes itself as the callback to ApiServer requests, so the overrides below run when those
 * requests answer.
 */
class MainViewModel: BaseViewModel(), MyChildInfoListener, ScanCodeListener, MsgListener, ParentsListener, PolicyListener, StudentUpdateListener, QueryPopupListener, BannerListener, GetNewLocationListener,
    CouponCheckAlertListener {

    /**
     * Used by getVersionState, versionUpdateState and getChildVersionDialog to drive its
     * childStateDialog. It stays null until setHomeFragment is called, and the safe-call branches
     * then do nothing.
     */
    private var homeFragment: HomeFragment? = null

    fun setHomeFragment(homeFragmentTemp: HomeFragment) {
        homeFragment = homeFragmentTemp
    }

    val TAG = "MainViewModel"

    companion object{

        /**
         * ACTION_FINISH_REFRESH is posted after the child list is handled and on network errors.
         * ACTION_SHOW_BIND_SUCCESS_BOTTOM_SHEET carries an "id" and a "data" list of
         * SafePolicyItem. The other three codes are not posted in this class.
         */
        const val ACTION_FINISH_REFRESH = 852

        const val ACTION_SHOW_CHILDREN_LIST_BOTTOM_SHEET = 741

        const val ACTION_SHOW_BIND_SUCCESS_BOTTOM_SHEET = 468

        const val ACTION_HIDE_MSG_CHILD_BOTTOM_SHEET = 1312

        const val ACTION_SHOW_MSG_FRAGMENT = 1243

    }

    init {
        // Registers both @Subscribe methods. onCleared unregisters, because otherwise the bus
        // would keep holding this model after the screen is gone.
        EventBus.getDefault().register(this)
    }

    /**
     * Holds the current child's policy flags for a later set request. It starts at zeros with the
     * AppConfig.currentStudentId read at construction, and getPolicyState replaces it with the
     * server values.
     */
    var setSafePolicyReq = SetSafePolicyReq("",AppConfig.currentStudentId,0,0,0,0,0,0,0,"","","")


    /**
     * Holds the children of the last non-empty list, keyed by userId. The map is cleared and
     * rebuilt each time, so a child dropped by the server disappears, and a duplicate userId keeps
     * the later entry.
     */
    var childrenInfoMap = HashMap<String,ChildInfo>()
        private set


    /**
     * Holds the banners for position 1. getHomeBanner requests them only while this is still null,
     * so once any answer arrives, even an empty list, it is not fetched again for this model.
     */
    private val bannerData by lazy { MutableLiveData<List<HomeBanner>>() }

    fun observerBannerData():MutableLiveData<List<HomeBanner>>{ return bannerData }

    /**
     * Holds the banners for position 4. Unlike the home banner, getMineBanner fetches them again
     * on every call.
     */
    private val mineBannerData by lazy { MutableLiveData<List<HomeBanner>>() }

    fun observerMineBannerData():MutableLiveData<List<HomeBanner>>{ return mineBannerData }

    fun setClientId() {
        Log.e(TAG, "AppConfig.clientId : ${AppConfig.clientId}")
        // Sends AppConfig.clientId as the push id. No listener is passed, so nothing here learns
        // whether the call succeeded.
        ApiServer.setPushId(PushIdReq(AppConfig.clientId,"0"))
    }

    fun getHomeBanner() {
        if (bannerData.value == null) {
            ApiServer.getBanner(1, this)
        }
    }

    fun getMineBanner() {
        ApiServer.getBanner(4, this)
    }

    fun getQueryPopup()  {
        ApiServer.getQueryPopup(this)
    }

    fun useCouponCheckAlert()  {
        ApiServer.useCouponCheckAlert(this)
    }



    /**
     * Starts the main chain. The list arrives in getChildListFromNet; a non-empty list leads to
     * getCurrentPageData, and that answer leads to getCurrentChildInfo. showTemplate comes back in
     * getChildListFromNet, which does not use it.
     */
    fun getHomeData(showTemplate: Boolean = true) {
        ApiServer.getChildrenList(this, showTemplate)
    }


    fun getChildAppUpdate(childId : String){
        // The answer arrives in childAppUpdate, which publishes it to the ChildAppUpdateData
        // observer.
        ApiServer.childAppUpdate(childId,this)
    }

    fun cancelChildUpdateAlert(childId : String){
        // No listener is passed, so this is fire-and-forget.
        ApiServer.cancelChildUpdateAlert(childId)
    }





    /**
     * Builds the home page for a child with a bound device. VIP is taken from the current child:
     * studentVip must exist, and either activeState is "1" or activeDays is "0". Example:
     * activeState "0" with activeDays "0" counts as VIP. activeState "0" with activeDays "3" does
     * not, so data.showVip becomes true and the location wrapper gets !isVip as true.
     */
    private fun wrapperHomePageData(homePageDataRespNew : HomePageDataRespNew) {

        val mRespWrapper = HomeDataWrapper()

        // A response without data publishes nothing, so the view keeps its previous
        // HomeDataWrapper.
        val data = homePageDataRespNew.data ?: return

        val currentInfo = childrenInfoMap[AppConfig.currentStudentId]

        val isVip = currentInfo?.studentVip != null && (currentInfo.studentVip.activeState == "1" || currentInfo.studentVip.activeDays == "0")

        if (!isVip) {
            data.showVip = true
        }

        // Shared through Constant. setCurrentChildren resets it to false until this runs again for
        // the new child.
        Constant.isVip = isVip
        Log.e(TAG, "isVip : $isVip")
        // The current child must be in childrenInfoMap with an appMenuList. getCurrentChildInfo
        // calls this only after finding that child.
        val originList = currentInfo!!.appMenuList!!
        // Keeps the menu entries whose sort lies in 0..7, in the order the server sent them; they
        // are not reordered by sort. Example: sorts 0, 9, 3 give a two-entry list of 0 then 3. The
        // tiles below read entries by position, so they depend on that server order.
        val moduleList = ArrayList<ChildInfo.AppMenuList>()
        originList.forEach { appMenuList ->
            when (appMenuList.sort) {
                in 0..7 -> {
                    moduleList.add(appMenuList)
                }
            }
        }

        // A child with studentMobile set gets live tiles; any other child gets the disabled
        // template. Each live tile is locked through disallowUseModule, using the type of the
        // module entry read for that tile.
        if (currentInfo.studentMobile != null) {
            // toMutableList copies the list, so templateActionData stays unchanged for the
            // fallback branch and for the no-child page.
            val actionList: MutableList<HomeActionData> = templateActionData.toMutableList()
            actionList[0] = HomeActionData(
                R.mipmap.jgq_icon_time,
                getStr(R.string.time_manage),
                disallowUseModule(isVip,"${moduleList[0].type}"),
                "TimeManage"
            )
            actionList[1] = HomeActionData(
                R.mipmap.jgq_icon_sos,
                getStr(R.string.emergency),
                disallowUseModule(isVip,"${moduleList[1].type}"),
                "emergencyAlarm?hideH5TitleBar=true"
            )
            actionList[2] = HomeActionData(
                R.mipmap.icon_management,
                getStr(R.string.app_manage),
                disallowUseModule(isVip,"${moduleList[2].type}"),
                "AppType?hideH5TitleBar=true"
            )
            actionList[3] = HomeActionData(
                R.mipmap.jgq_icon_call,
                getStr(R.string.family_call),
                disallowUseModule(isVip,"${moduleList[3].type}"),
                "familyCall"
            )
            actionList[4] = HomeActionData(
                R.mipmap.icon_danger,
                getStr(R.string.danger),
                disallowUseModule(isVip,"${moduleList[4].type}"),
                "https://webhome.example/parentsapp/#Shop?hideH5TitleBar=true"
            )
            actionList[5] = HomeActionData(
                R.mipmap.jgq_icon_eye,
                getStr(R.string.eye_protection),
                disallowUseModule(isVip,"${moduleList[4].type}"),
                "eyeProtection?hideH5TitleBar=true"
            )
            actionList[6] = HomeActionData(
                R.mipmap.jgq_icon_walk,
                getStr(R.string.walk_not_see),
                disallowUseModule(isVip,"${moduleList[5].type}"),
                "walkNoSee?hideH5TitleBar=true"
            )
            actionList[7] = HomeActionData(
                R.mipmap.jgq_icon_danger,
                getStr(R.string.enclosure),
                disallowUseModule(isVip,"${moduleList[6].type}"),
                "addEnclosure"
            )
            mRespWrapper.homeActionListWrapper = HomeActionListWrapper(actionList)
        } else {
            mRespWrapper.homeActionListWrapper = HomeActionListWrapper(templateActionData)
        }

        // The same data object backs the app-usage line, the usage statistics and the real-time
        // message wrappers. They get false here, while the no-child builder below passes true with
        // empty data.
        mRespWrapper.useAppLineWrapper = ChildAppUseLineWrapper(data, false)

        mRespWrapper.usageStatistics = data
        // Only the first entry of locationList is shown. With no entries, empty time and address
        // are passed with a null point. This builder passes "1" where the no-child page passes
        // "0".
        if (data.locationList.isNotEmpty()) {
            val list = data.locationList[0]
            mRespWrapper.locationWrapper = ChildLocationWrapper("1", list.pointTime, list.address, list, false, !isVip, sex = currentInfo.sex, headImg = currentInfo.headImg, locationStatus = data.locationStatus)
        } else {
            mRespWrapper.locationWrapper = ChildLocationWrapper("1", "", "", null, false, !isVip, sex = currentInfo.sex, headImg = currentInfo.headImg, locationStatus = data.locationStatus)
        }
        mRespWrapper.childRTMsgWrapper = ChildRTMsgWrapper(data, false)
        // Publishing to the HomeDataWrapper observer replaces the whole home page in one step.
        getObserver(HomeDataWrapper::class.java).value = mRespWrapper
    }


    /**
     * A tile is locked only for a non-VIP user, and only when the module type is exactly "1".
     * Example: isVip false with type "1" gives true. Type "0", or isVip true, gives false.
     */
    private fun disallowUseModule(isVip: Boolean, isVipModule: String): Boolean {
        if (isVip) {
            return false
        }

        return isVipModule == "1"
    }

    fun childNullOrEmpty(){
        // Signals an empty child list on the Boolean observer. Only true is ever set in this
        // class.
        getObserver(Boolean::class.java).value = true
    }

    /**
     * Builds the placeholder page used when there is no child or the device is unbound. It uses
     * the disabled template tiles, empty data blocks flagged true, and a location wrapper with
     * status "0" and a fixed time text. Each wrapper gets its own empty Data instance.
     */
    fun wrapperHomePageData() {
        val mRespWrapper = HomeDataWrapper()
        mRespWrapper.homeActionListWrapper = HomeActionListWrapper(templateActionData)

        val rtMsgData = HomePageDataRespNew.Data(true, false, 0, emptyList(), null, null, 0, emptyList(), "", "", ArrayList(), null, emptyList(), ArrayList())

        mRespWrapper.childRTMsgWrapper = ChildRTMsgWrapper(rtMsgData, true)

        val useAppLineData = HomePageDataRespNew.Data(true, false, 0, emptyList(), null, null, 0, emptyList(), "", "", ArrayList(), null, emptyList(), ArrayList())
        mRespWrapper.useAppLineWrapper = ChildAppUseLineWrapper(useAppLineData, true)

        mRespWrapper.usageStatistics = HomePageDataRespNew.Data(true, false, 0, emptyList(), null, null, 0, emptyList(), "", "", ArrayList(), null, emptyList(), ArrayList())

        val noChildLocationData = HomePageDataRespNew.Data.LocationList("", "", "", "", "", "", "", "", "")
        mRespWrapper.locationWrapper = ChildLocationWrapper("0", "刚刚", "", noChildLocationData, true)
        getObserver(HomeDataWrapper::class.java).value = mRespWrapper
    }

    fun getParentInfo() {
        // The answer arrives in getInfo.
        ApiServer.getUserInfo(GetUserInfoReq(AppConfig.userid),this)
    }

    fun scanAndBind(req: ScanAndBindReq){
        // The scan result returns through scanState, which reloads home data and policies.
        doWork{
            ApiServer.scanCode(req,this@MainViewModel)
        }
    }

    /**
     * Fetches the child's policies and merges them into a fixed list of five items keyed by type.
     * For each server policy whose policyType equals an item's type, that item takes its checked
     * state (buse "1"), id and emergencyName. Items with no match keep their defaults, and with
     * duplicate types the last one wins. Example: a type "5" policy with buse "0" sets the second
     * item's isChecked to false.
     */
    private fun getSafePolicy(req : GetSafePolicyReq){
        startWork{
            work {
                var resp = ApiServer.getUserPolicyInfo(req)
                var data = arrayListOf(
                    SafePolicyItem(getStr(R.string.emergency),"手机连续按5次电源键，自动呼叫应急联系人","","7"),
                    SafePolicyItem(getStr(R.string.walk_not_see),"检测到边走路边看手机时，手机会自动熄屏","","5"),
                    SafePolicyItem("距离提醒","当孩子眼睛离手机屏幕小于30cm时发出提醒","","6"),
                    SafePolicyItem("暗光提醒","当孩子在暗光的环境中使用手机时发出提醒","","10"),
                    SafePolicyItem("时长提醒","当孩子连续使用手机超过45分钟时发出提醒","","11"),

                )

                var devicePolicy = resp.userPolicies
                for (item in devicePolicy){
                    for (subItem in data){
                        if (item.policyType == subItem.type){
                            subItem.isChecked = item.buse == "1"
                            subItem.id = item.id.toString()
                            subItem.emergencyName = item.emergencyName

                        }
                    }
                }
                // postValue lets this post work from whatever thread the work block runs on.
                action.postValue(ViewAction.start(ACTION_SHOW_BIND_SUCCESS_BOTTOM_SHEET).with("id", req.studentId).with("data", data))
            }

            onStart {
                true
            }

            onFinally {
                true
            }
        }
    }

    /**
     * Filled by the getMsgList callback, with the system and school entries placed first.
     */
    private val msgList by lazy { MutableLiveData<List<GetMsgResp>>() }

    fun observerMsgList() = msgList

    fun getMsgList(){
        ApiServer.getMsgList(this)
    }


    /**
     * Switches the current child. It clears the VIP flag, stores the child's id, name and JSON in
     * AppConfig, then reloads home data and checks for an app update. studentId must already be a
     * key of childrenInfoMap.
     */
    fun setCurrentChildren(studentId: String){
        Log.e(TAG, "currentStudentId : $studentId")
        Constant.isVip = false
        AppConfig.currentStudentId = studentId
        AppConfig.currentStudentName = childrenInfoMap[studentId]!!.name.toString()
        AppConfig.currentStudentInfo = childrenInfoMap[studentId]!!.toJsonStr()
        getHomeData()
        // An empty studentId skips the update check but still reloads home data.
        if (!AppConfig.currentStudentId.isNullOrEmpty())
            getChildAppUpdate(AppConfig.currentStudentId)
    }


    /**
     * Delivered on the main thread. For "bindDeviceSuccess", the child named in msg becomes
     * current before its safety policies load, so the policy request uses the new id. A null msg
     * returns without doing anything.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEventBusActionComing(event: BaseEvent) {
        when (event.action) {
            "bindDeviceSuccess" -> {
                // setCurrentChildren must run first so that AppConfig.currentStudentId holds the
                // new child when getSafePolicy reads it.
                setCurrentChildren(event.msg ?: return)

                getSafePolicy(GetSafePolicyReq(AppConfig.currentStudentId))
            }

        }
    }

    /**
     * With no threadMode given, EventBus delivers on the posting thread. The refreshRedPoint cases
     * set value directly and so need a main-thread post, while the _2 cases use postValue.
     */
    @Subscribe
    fun onEventBusComing(action: String){
        when(action){
            "refreshHome" ->{
                getHomeData()
            }

            "bindDeviceSuccess" -> {
                // This string form only loads policies for whichever child is already current. The
                // BaseEvent form switches child first.
                getSafePolicy(GetSafePolicyReq(AppConfig.currentStudentId))
            }

            "bindSucceedAndpopToRootViewController" -> {
                    // Reloads home data and starts both policy routes. getPolicy answers in
                    // getPolicyState, and getSafePolicy posts its own list, so each route posts
                    // ACTION_SHOW_BIND_SUCCESS_BOTTOM_SHEET.
                    getHomeData()

                getPolicy()
                getSafePolicy(GetSafePolicyReq(AppConfig.currentStudentId))
            }

            "refreshRedPointOn" ->{
                // The Int observer gets 1 for on and 2 for off.
                getObserver(Int::class.java).value = 1
            }

            "refreshRedPointOff" ->{
                getObserver(Int::class.java).value = 2
            }

            "refreshRedPointOn_2" ->{
                // The String observer gets "1" for on and "0" for off.
                getObserver(String::class.java).postValue("1")
            }

            "refreshRedPointOff_2" ->{
                getObserver(String::class.java).postValue("0")
            }

            "getNewLocation"->{
                // The answer arrives in getNewLocationSuccess.
                ApiServer.getNewLocation(AppConfig.currentStudentId,this)
            }

            "open_get_child_version_dialog" -> {
                // The answer arrives in getVersionState.
                ApiServer.getChildVersion(AppConfig.currentStudentId, this)
            }
        }
    }



    override fun onCleared() {
        EventBus.getDefault().unregister(this)
        super.onCleared()
    }

    /**
     * A non-empty list rebuilds childrenInfoMap, keeps the current child if it is still present,
     * and otherwise picks the first child. It then requests the version state, page data and mode
     * for that child. An empty list shows the placeholder page. In both cases onFinally posts
     * ACTION_FINISH_REFRESH.
     */
    override fun getChildListFromNet(childList: List<ChildInfo>, showTemplate: Boolean) {
        startWork{
            work {
                if (childList.isNotEmpty()){
                    childrenInfoMap.clear()
                    childList.forEach {
                        childrenInfoMap[it.userId!!] = it
                    }

                    // Example: stored id "b" with a new list [a, c] is not in the map, so "a"
                    // becomes current, and its name and JSON are stored as well.
                    if (AppConfig.currentStudentId.isEmpty() || childrenInfoMap[AppConfig.currentStudentId] == null) {
                        AppConfig.currentStudentId = childList[0].userId!!
                        AppConfig.currentStudentName = childList[0].name!!
                        AppConfig.currentStudentInfo = childrenInfoMap[AppConfig.currentStudentId]!!.toJsonStr()
                    }

                    // Every non-empty list queries the version again, so state 1 reshows the
                    // update prompt on each refresh.
                    ApiServer.getChildVersion(AppConfig.currentStudentId, this@MainViewModel)

                    // The current child is published before the page-data request is sent.
                    getObserver(ChildInfo::class.java).value = childrenInfoMap[AppConfig.currentStudentId]
                    ApiServer.getCurrentPageData(GetHomePageDataReq(AppConfig.currentStudentId), this@MainViewModel)
                    getTime()
                }else{
                    childNullOrEmpty()
                    wrapperHomePageData()
                }
            }

            onFinally {
                action.value = ViewAction.start(ACTION_FINISH_REFRESH)
                false
            }
        }
    }

    override fun noChildFromNet() {

        // Shows the add-child prompt at most once. It appears only when firstTimeGuide is not
        // "yes" and update_guide is set, and "yes" is stored right after showing. Confirm opens
        // the add-child page; cancel opens the trial page with type=1.
        if (AppConfig.firstTimeGuide != "yes" && AppConfig.update_guide)
            with(CommonDialog(ActivityUtils.getTopActivity())) {
                setTitle("添加孩子")
                setContent("未添加孩子绑定设备，是否添加孩子")
                setConfirm("添加孩子") {
                    openUrl("","addChild")
                    this.dismiss()
                }
                setCancelButton("先体验功能") {
                    openUrl("","tiyan/care_tiyan", extra = "type=1")
                    this.dismiss()
                }
                show()
                AppConfig.firstTimeGuide = "yes"
            }
    }

    fun getTime() {
        // Skips the request when no child is current. The answer arrives in getChildMode.
        if(AppConfig.currentStudentId.isNotEmpty()) {
            ApiServer.getStudentMode(GetChildPolicyReq(AppConfig.currentStudentId), this)
        }
    }

    /**
     * Uses the bound-device page only when the current child is known and has studentMobile.
     * Otherwise it shows the placeholder, so page data for an unbound child is not displayed.
     */
    override fun getCurrentChildInfo(homePageDataRespNew: HomePageDataRespNew) {
        val currentChild = childrenInfoMap[AppConfig.currentStudentId]
        var isBindDevice = false
        if (currentChild != null && currentChild.studentMobile != null) {
            isBindDevice = true
        }

        if (isBindDevice){
            Log.e(TAG,"getCurrentChildInfo bind ")
            wrapperHomePageData(homePageDataRespNew)
        }else{
            Log.e(TAG,"getCurrentChildInfo bind no ")
            wrapperHomePageData()
        }

    }


    override fun getChildMode(studentModeDataResp: StudentModeResp.Data) {
        getObserver(StudentModeResp.Data::class.java).value = studentModeDataResp
    }

    /**
     * Works from any thread: the dialog is posted to the main looper, and the refresh-finish
     * action uses postValue.
     */
    override fun internetError() {
        Handler(Looper.getMainLooper()).post {
            SimpleTipDialog(ActivityUtils.getTopActivity(), "网络不太好哦").show()
        }
        action.postValue(ViewAction.start(ACTION_FINISH_REFRESH))
    }

    override fun scanState(scanAndBindResp: ScanAndBindResp, id: String) {
        // The response is only logged. Any bind triggers a full home reload and a policy fetch.
        debug(scanAndBindResp)
        getHomeData(true)
        getPolicy()


    }

    /**
     * Orders the list with the system entry first and the school entry second, followed by pushs
     * in server order. A missing entry is replaced by a placeholder titled with the matching
     * string resource. Example: pushs [p1, p2] with no schoolVo give [system, school placeholder,
     * p1, p2].
     */
    override fun getMsgList(getMsgBaseVOResp: GetMsgBaseVOResp) {
        val msgList = ArrayList<GetMsgResp>()

        val pushs = getMsgBaseVOResp.pushs
        if (pushs != null){
            msgList.addAll(pushs)
        }

        val schoolVo = getMsgBaseVOResp.schoolVo
        if (schoolVo != null){
            msgList.add(0,schoolVo)
        }else{
            val noSchoolMsg =  GetMsgResp()
            noSchoolMsg.title = getStr(R.string.school_msg)
            noSchoolMsg.name = getStr(R.string.school_msg)
            msgList.add(0, noSchoolMsg)
        }

        val systemVo = getMsgBaseVOResp.systemVo
        if (systemVo != null){
            msgList.add(0,systemVo)
        }else{
            val noSystemMsg =  GetMsgResp()
            noSystemMsg.title = getStr(R.string.sys_msg)
            noSystemMsg.name = getStr(R.string.sys_msg)
            msgList.add(0,noSystemMsg)
        }

        this.msgList.value = msgList

    }

    override fun getMsgListError() {
        // On failure it only posts a string event; msgList keeps its previous value.
        EventBus.getDefault().post("action_finish_child_list_refresh")
    }

    override fun getInfo(parentInfo: ParentInfo) {
        // A missing avatar or sex is stored in AppConfig as an empty string.
        AppConfig.parentAvatar = parentInfo.headImg ?: ""
        AppConfig.parentSex = parentInfo.sex ?: ""
        getObserver(ParentInfo::class.java).value = parentInfo
    }

    fun getPolicy() {
        ApiServer.getPolicy(AppConfig.currentStudentId, this)
    }

    /**
     * Marks an item checked only when its flag equals 1, using the same types as getSafePolicy. It
     * then posts the list with the response's userId. After that, setSafePolicyReq is rebuilt from
     * all seven flags for the current child, including isFamilyCall and isNetworkFilter, which
     * have no item in the list.
     */
    override fun getPolicyState(getSafePolicyResp: GetSafePolicyResp) {
        var policyData =  arrayListOf(
            SafePolicyItem(getStr(R.string.emergency),"手机连续按5次电源键，自动呼叫应急联系人","","7","",getSafePolicyResp.data!!.isMemergencyCall == 1),
            SafePolicyItem(getStr(R.string.walk_not_see),"检测到边走路边看手机时，手机会自动熄屏","","5","",getSafePolicyResp.data!!.isWalk == 1),
            SafePolicyItem("距离提醒","当孩子眼睛离手机屏幕小于30cm时发出提醒","","6","",getSafePolicyResp.data!!.isDistance == 1),
            SafePolicyItem("暗光提醒","当孩子在暗光的环境中使用手机时发出提醒","","10","",getSafePolicyResp.data!!.isLight == 1),
            SafePolicyItem("时长提醒","当孩子连续使用手机超过45分钟时发出提醒","","11","",getSafePolicyResp.data!!.isTimeDuration == 1),
        )
        action.postValue(ViewAction.start(ACTION_SHOW_BIND_SUCCESS_BOTTOM_SHEET).with("id", getSafePolicyResp.data!!.userId!!).with("data", policyData))

        setSafePolicyReq = SetSafePolicyReq("",
            AppConfig.currentStudentId,
            getSafePolicyResp.data!!.isMemergencyCall,
            getSafePolicyResp.data!!.isFamilyCall,
            getSafePolicyResp.data!!.isDistance,
            getSafePolicyResp.data!!.isLight,
            getSafePolicyResp.data!!.isTimeDuration,
            getSafePolicyResp.data!!.isNetworkFilter,
            getSafePolicyResp.data!!.isWalk,"","",""
        )
    }

    override fun setPolicyState() {

    }

    /**
     * Drives the child-version dialog from the server state. 0 clears childVersionRight, 1 prompts
     * for an update, 2 shows a waiting dialog and polls, 3 shows success, and 4 shows failure with
     * a retry. The flag is true for 1, 2 and 4 and false for 0 and 3. The dialog is untouched when
     * homeFragment or childStateDialog is null.
     */
    override fun getVersionState(state: Int) {
        Log.e(TAG,"getVersionState : $state")
        when(state){
            0 ->{
                Constant.childVersionRight = false
            }
            1 ->{
                Constant.childVersionRight = true

                homeFragment?.let {
                    it.childStateDialog?.let {
                        it.setConfirm("立即更新") {
                            // Confirm requests the update state; the reply arrives in
                            // versionUpdateState.
                            ApiServer.getChildVersionUpdateState(AppConfig.currentStudentId, this)
                        }
                        it.setTitle("学生端软件更新提示")
                        it.setContent("您的应用已经升级至新版本，为了能够正常使用，学生端需要同步升级，请点击更新学生端应用。", 0)
                        it.dialogState(0)
                        it.setCloseBtnGone(false)
                        it.show()
                    }
                }
            }
            2 ->{
                Constant.childVersionRight = true

                homeFragment?.let {
                    it.childStateDialog?.let {
                        // An empty click handler keeps the button inert while waiting.
                        it.setConfirm("请等待...") {}
                        it.setTitle("")
                        it.setCloseBtnGone(true)
                        it.setContent("学生软件更新中", 0)
                        it.setConfirmText("请等待...")
                        it.resetDialogHeight()
                        it.dialogState(1)
                        it.show()
                    }
                }


                // Polls the child version again after 2000 ms. The poll repeats for as long as the
                // server keeps answering state 2, and the waiting dialog stays up meanwhile. It runs
                // in viewModelScope, so it ends when the screen's model is cleared.
                viewModelScope.launch {
                    delay(2000)
                    ApiServer.getChildVersion(AppConfig.currentStudentId, this@MainViewModel)
                }
            }
            3 ->{
                Constant.childVersionRight = false

                // Success is shown only when a dialog is already open, so a state-3 reply without
                // one changes only the flag.
                if (homeFragment?.childStateDialog?.isShowing == true) {
                    homeFragment?.let {
                        it.childStateDialog?.let {
                            // Here it refers to the dialog, so the button closes it.
                            it.setConfirm("开始使用") { _ ->
                                it.dismiss()
                            }
                            it.setTitle("孩子端更新成功")
                            it.setCloseBtnGone(true)
                            it.setContent("", 0)
                            it.setConfirmText("开始使用")
                            it.resetDialogHeight()
                            it.dialogState(2)
                            it.show()
                        }
                    }
                }

            }
            4 ->{
                Constant.childVersionRight = true

                homeFragment?.let {
                    it.childStateDialog?.let {
                        it.setConfirm("重新尝试") {
                            // Retry reuses state 1, which shows the update prompt again.
                            getVersionState(1)
                        }
                        it.setTitle("孩子端更新失败")
                        it.setCloseBtnGone(true)
                        it.setContent("可能失败原因：\n·网络原因导致更新时间过长，请重试。\n·孩子手机状态异常（可能处于关机/未联网等）。\n·请检查孩子手机后重试。\n\n如有问题，请咨询客服 400-0000-000", 1)
                        it.setConfirmText("重新尝试")
                        it.setDialogHeight()
                        it.dialogState(3)
                        it.show()
                    }
                }
            }
        }

    }

    /**
     * Handles the reply to the update request. 0 clears the flag and closes the dialog, and
     * expects homeFragment and its dialog to be set. 2 queries the version again, which feeds
     * getVersionState, and shows the waiting dialog. Other values do nothing.
     */
    override fun versionUpdateState(state: Int) {
        Log.e(TAG, "getVersionUpdateState : $state")
        when(state){
            0 ->{
                Constant.childVersionRight = false
                homeFragment!!.childStateDialog!!.dismiss()

            }
            2 ->{
                ApiServer.getChildVersion(AppConfig.currentStudentId, this)
                homeFragment?.let {
                    it.childStateDialog?.let {
                        it.setConfirm("请等待...") {}
                        it.setTitle("")
                        it.setCloseBtnGone(true)
                        it.setContent("学生软件更新中", 0)
                        it.resetDialogHeight()
                        it.setConfirmText("请等待...")
                        it.dialogState(1)
                        it.show()
                    }
                }
            }
        }
    }

    override fun childAppUpdate(mChildAppUpdateData: ChildAppUpdateData) {
        getObserver(ChildAppUpdateData::class.java).value = mChildAppUpdateData
    }

    /**
     * Reopens the dialog with whatever title and content it already has. Confirm resets the
     * content text before requesting the update state.
     */
    fun getChildVersionDialog(){

        homeFragment?.let {
            it.childStateDialog?.let {
                it.setConfirm("立即更新") { _ ->
                    it.setContent("您的应用已经升级至新版本，为了能够正常使用，学生端需要同步升级，请点击更新学生端应用。", 0)

                    ApiServer.getChildVersionUpdateState(AppConfig.currentStudentId, this)
                }
                it.setCloseBtnGone(false)
                it.show()
            }
        }

    }

    override fun getQueryPopup(list: List<QueryPopupResp>) {
        // Only the first popup is shown, and only when update_guide is set. An empty list shows
        // nothing.
        if (list.size > 0) {
            if (AppConfig.update_guide) {
                ActionVipDialog(ActivityUtils.getTopActivity(), 0, list[0]).show()
            }
        }
    }

    override fun couponCheckAlert(status: Int) {
        // Status 0 shows nothing; any other value is passed to NewUserAwardDialog.
        if (status != 0) {
            val mUserAwardDialog =
                NewUserAwardDialog(
                    ActivityUtils.getTopActivity(),
                    0,
                    status
                )
            mUserAwardDialog.show()
        }
    }

    override fun getNewLocationSuccess(data: GetNewLocationResp.Data) {
        getObserver(GetNewLocationResp.Data::class.java).value = data
    }

    override fun showErr(err: String) {
        // Shows the server's error text on the top activity.
        SimpleTipDialog(ActivityUtils.getTopActivity(), err).show()
    }


    /**
     * Routes by position: 1 goes to the home banner and 4 to the mine banner. Other positions are
     * dropped.
     */
    override fun getBannerDatas(positionId: Int, mBanner: List<HomeBanner>) {
        if (positionId == 1) {
            bannerData.value = mBanner
        } else if (positionId == 4) {
            mineBannerData.value = mBanner
        }
    }

    /**
     * Disabled tiles in the same eight-slot order as the live list. Every entry has an empty route
     * except the fifth, the danger tile, which keeps its page and its normal icon.
     */
    private val templateActionData: List<HomeActionData> = mutableListOf(
        HomeActionData(
            R.mipmap.jgq_icon_time_disable, getStr(R.string.time_manage), false, "", true
        ),
        HomeActionData(
            R.mipmap.jgq_icon_sos_disable, getStr(R.string.emergency), false, "", true
        ),
        HomeActionData(
            R.mipmap.icon_management_disable, getStr(R.string.app_manage), false, "", true
        ),
        HomeActionData(
            R.mipmap.jgq_icon_call_disable, getStr(R.string.family_call), false, "", true
        ),
        HomeActionData(
            R.mipmap.icon_danger, getStr(R.string.danger), false, "https://webhome.example/parentsapp/#Shop?hideH5TitleBar=true", true
        ),
        HomeActionData(
            R.mipmap.jgq_icon_eye_disable, getStr(R.string.eye_protection), false, "", true
        ),
        HomeActionData(
            R.mipmap.jgq_icon_walk_disable, getStr(R.string.walk_not_see), false, "", true
        ),
        HomeActionData(
            R.mipmap.jgq_icon_danger_disable, getStr(R.string.enclosure), false, "", true
        )
    )

}
