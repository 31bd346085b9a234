/*
 * Runs the network requests behind the user's profile, content, address, feedback, message and
 * version screens, and hands the results to the UI through LiveData fields. Each public method
 * sets a loading message (except messageBrowse), builds parameters, calls MineApi or HomeApi,
 * applies applySchedulers, and then writes either the response data or its success flag into a
 * LiveData. Errors go to handleThrowable, and every subscription is added to disposes. Profile
 * edits, like, unlike and delete calls, address edits, feedback and message browsing all report
 * into the shared userData flag. The edit and feedback calls first run a private check that shows
 * a toast and stops the request when a required field is empty.
 */
package com.jalvetec.tea.vm

import android.text.TextUtils
import androidx.lifecycle.MutableLiveData
import com.jalvetec.lib.base.BaseApplication
import com.jalvetec.lib.entity.DynamicList
import com.jalvetec.lib.entity.Upload
import com.jalvetec.lib.extension.toast
import com.jalvetec.lib.network.ApiFactory
import com.jalvetec.tea.R
import com.jalvetec.tea.api.HomeApi
import com.jalvetec.tea.api.MineApi
import com.jalvetec.tea.entity.home.HotArticleDetail
import com.jalvetec.tea.entity.mine.AddressInfo
import com.jalvetec.tea.entity.mine.AreaAddress
import com.jalvetec.tea.entity.mine.ArticleList
import com.jalvetec.tea.entity.mine.MessageInfo
import com.jalvetec.tea.entity.mine.NewVersionInfo
import com.jalvetec.tea.entity.mine.ServiceInfo
import com.jalvetec.tea.entity.mine.UserInfoResponse
import com.jalvetec.tea.utils.COMMON_PAGE_SIZE
import com.jalvetec.tea.utils.ProvinceListUtil
import com.jalvetec.tea.utils.ProvinceUIData

class MineViewModel:DeviceViewModel() {
    /**
     * Both API proxies are created once per view model instance. homeApi is used only by
     * getHotArticleDetails; every other request goes through api.
     */
    private val api = ApiFactory.create(MineApi::class.java)
    private val homeApi = ApiFactory.create(HomeApi::class.java)
    var dynamicListData = MutableLiveData<DynamicList>()
    var userInfoData = MutableLiveData<UserInfoResponse>()
    /**
     * Several unrelated write calls set this flag, so an observer receives the success value of
     * whichever of them completed last.
     */
    var userData = MutableLiveData<Boolean>()
    var logoutData = MutableLiveData<Boolean>()
    var addressListData = MutableLiveData<List<AddressInfo>>()
    var areaAddress:MutableLiveData<List<AreaAddress>> = MutableLiveData<List<AreaAddress>>()
    /**
     * These two are plain fields, not LiveData. requestAreaAddress fills them without notifying
     * anyone, so code that reads them must wait until that request has finished.
     */
    var provinceList:List<AreaAddress>? = null
    var provinceUIData:ProvinceUIData? = null
    var serviceInfo = MutableLiveData<List<ServiceInfo>>()
    var messageInfo = MutableLiveData<List<MessageInfo>>()
    var articleList = MutableLiveData<List<ArticleList>>()
    val avatarLiveData = MutableLiveData<Upload>()
    val newVersionInfo = MutableLiveData<NewVersionInfo>()
    var hotArticleDetail = MutableLiveData<HotArticleDetail>()
    /**
     * The single string is passed to uploadImages, which is not declared in this class, and the
     * response's data is published to avatarLiveData.
     */
    fun uploadAvatar(list:String){
        // The loading text is set before subscribing so the UI can show progress while the upload
        // runs.
        loadingLiveData.value = BaseApplication.getInstance()
            .resources.getString(R.string.http_loading)
        uploadImages(list)
            .compose(applySchedulers())
            .subscribe({
                avatarLiveData.value = it.data
            }, {
                handleThrowable(it)
            }).apply {
                // Keeping the Disposable in disposes puts this subscription in the same collection
                // as every other request made by this class.
                disposes.add(this)
            }
    }
    /**
     *  获取用户信息
     */
    fun getUserInfo(isShow:Boolean){
        // Passing false lets a caller refresh silently without the loading message; the request is
        // sent in both cases.
        if(isShow) {
            loadingLiveData.value = BaseApplication.getInstance()
                .resources.getString(R.string.http_loading)
        }
        api.getUserInfo()
            .compose(applySchedulers())
            .subscribe({
                userInfoData.value = it.data
            }, {
                handleThrowable(it)
            }).apply {
                disposes.add(this)
            }
    }
    /**
     *  退出登录
     */
    fun logout(){
        loadingLiveData.value = BaseApplication.getInstance()
            .resources.getString(R.string.http_loading)
        api.logout()
            .compose(applySchedulers())
            .subscribe({
                // Only isSuccess is published, so the observer learns whether the server accepted
                // the logout and nothing else.
                logoutData.value = it.isSuccess
            }, {
                handleThrowable(it)
            }).apply {
                disposes.add(this)
            }
    }
    fun cancel(){
        loadingLiveData.value = BaseApplication.getInstance()
            .resources.getString(R.string.http_loading)
        api.cancel()
            .compose(applySchedulers())
            .subscribe({
                // cancelLiveData is not declared in this class; it receives the success flag of
                // the cancel call.
                cancelLiveData.value = it.isSuccess
            }, {
                handleThrowable(it)
            }).apply {
                disposes.add(this)
            }
    }
    fun getHotArticleDetails(hotId:Int){
        loadingLiveData.value = BaseApplication.getInstance()
            .resources.getString(R.string.http_loading)
        // This map is passed as-is, while editUserInfo and the three dynamic_id calls serialize
        // their maps with toJsonString.
        val params = mapOf("id" to hotId)
        homeApi.getHotArticleDetails(params)
            .compose(applySchedulers())
            .subscribe({
                hotArticleDetail.value = it.data
            }, {
                handleThrowable(it)
            }).apply {
                disposes.add(this)
            }
    }
    /**
     * 修改用户信息
     */
    fun editUserInfo(userInfo: UserInfoResponse?){
        // When checkInfo fails, a hint has already been toasted and no request or loading message
        // follows.
        if(checkInfo(userInfo)) {
            loadingLiveData.value = BaseApplication.getInstance()
                .resources.getString(R.string.http_loading)
            // Null fields become empty strings so every key is always present. Because checkInfo
            // has already required nickname, age, mobile and inPutAddress, only avatar and gender
            // can actually fall back; for example, a null gender is sent as "gender":"". The
            // server field "address" is filled from inPutAddress.
            val value = HashMap<String,Any>().apply {
                put("age",userInfo?.age?:"")
                put("mobile",userInfo?.mobile?:"")
                put("nickname",userInfo?.nickname?:"")
                put("avatar",userInfo?.avatar?:"")
                put("gender",userInfo?.gender?:"")
                put("address",userInfo?.inPutAddress?:"")
            }
            api.editUserInfo(value.toJsonString())
                .compose(applySchedulers())
                .subscribe({
                    userData.value = it.isSuccess
                }, {
                    handleThrowable(it)
                }).apply {
                    disposes.add(this)
                }
        }
    }
    fun getDynamicList(page:Int){
        loadingLiveData.value = BaseApplication.getInstance()
            .resources.getString(R.string.http_loading)
        // is_self is fixed at 1 and the page size at COMMON_PAGE_SIZE; only page changes between
        // calls.
        val params = mapOf("is_self" to 1,"page_size" to COMMON_PAGE_SIZE,"page" to page)
        api.getDynamicList(params)
            .compose(applySchedulers())
            .subscribe({
                // Each call replaces dynamicListData with one page, so any accumulation across
                // pages has to happen in the observer.
                dynamicListData.value = it.data
            }, {
                handleThrowable(it)
            }).apply {
                disposes.add(this)
            }
    }

    /**
     * The like, unlike and delete calls all send one dynamic_id as a JSON string and report only
     * through userData.
     */
    fun dynamicLike(listId: Int){
        loadingLiveData.value = BaseApplication.getInstance()
            .resources.getString(R.string.http_loading)
        val params = mapOf("dynamic_id" to listId)
        api.dynamicLike(params.toJsonString())
            .compose(applySchedulers())
            .subscribe({
                userData.value = it.isSuccess
            }, {
                handleThrowable(it)
            }).apply {
                disposes.add(this)
            }
    }
    fun dynamicCancelLike(listId: Int){
        loadingLiveData.value = BaseApplication.getInstance()
            .resources.getString(R.string.http_loading)
        val params = mapOf("dynamic_id" to listId)
        api.dynamicCancelLike(params.toJsonString())
            .compose(applySchedulers())
            .subscribe({
                userData.value = it.isSuccess
            }, {
                handleThrowable(it)
            }).apply {
                disposes.add(this)
            }
    }

    fun dynamicDelete(listId:Int){
        loadingLiveData.value = BaseApplication.getInstance()
            .resources.getString(R.string.http_loading)
        val params = mapOf("dynamic_id" to listId)
        api.dynamicDelete(params.toJsonString())
            .compose(applySchedulers())
            .subscribe({
                userData.value = it.isSuccess
            }, {
                handleThrowable(it)
            }).apply {
                disposes.add(this)
            }
    }
    fun getAddressList(){
        loadingLiveData.value = BaseApplication.getInstance()
            .resources.getString(R.string.http_loading)
        api.getAddressList()
            .compose(applySchedulers())
            .subscribe({
                addressListData.value = it.data
            }, {
                handleThrowable(it)
            }).apply {
                disposes.add(this)
            }
    }
    fun requestAreaAddress(){
        loadingLiveData.value = BaseApplication.getInstance()
            .resources.getString(R.string.http_loading)
        api.getAreaAddress()
            .compose(applySchedulers())
            .subscribe({
                // The response list is kept as provinceList and a mutable copy is handed to
                // ProvinceListUtil to build provinceUIData. The non-null assertion means a null
                // data field throws inside this success callback.
                provinceList = it.data
                provinceUIData = ProvinceListUtil.getProvinceUIList(provinceList!!.toMutableList())
            }, {
                handleThrowable(it)
            }).apply {
                disposes.add(this)
            }
    }
    fun editAddressInfo(address: AddressInfo){
        // Nothing is sent unless checkAddress passes.
        if(checkAddress(address)){
            loadingLiveData.value = BaseApplication.getInstance()
                .resources.getString(R.string.http_loading)
            val params = HashMap<String,Any>().apply {
                // The id is included only when it is positive. An address with id 0 is sent
                // without an id key, while one with id 12 is sent with id=12.
                if(address.id>0) {
                    put("id", address.id)
                }
                put("user_name",address.user_name?:"")
                // gender and is_default are sent unchanged because they are not null-checked here.
                // The nullable strings fall back to empty strings.
                put("gender",address.gender)
                put("mobile",address.mobile?:"")
                put("address",address.address?:"")
                // area_zip is sent, but checkAddress validates the area list; the request does not
                // include area itself.
                put("area_zip",address.area_zip?:"")
                put("is_default",address.is_default)
            }
            api.editAddressInfo(params)
                .compose(applySchedulers())
                .subscribe({
                    userData.value = it.isSuccess
                }, {
                    handleThrowable(it)
                }).apply {
                    disposes.add(this)
                }
        }
    }
    fun deleteAddressInfo(addressId:Int){
        loadingLiveData.value = BaseApplication.getInstance()
            .resources.getString(R.string.http_loading)
        val params = mapOf("id" to addressId)
        api.deleteAddressInfo(params)
            .compose(applySchedulers())
            .subscribe({
                userData.value = it.isSuccess
            }, {
                handleThrowable(it)
            }).apply {
                disposes.add(this)
            }
    }
    fun editFeedBack(content:String){
        // An empty feedback text stops at the toast in checkContent.
        if(checkContent(content)){
            loadingLiveData.value = BaseApplication.getInstance()
                .resources.getString(R.string.http_loading)
            val value = mapOf("content" to content)
            api.editFeedBack(value)
                .compose(applySchedulers())
                .subscribe({
                    userData.value = it.isSuccess
                }, {
                    handleThrowable(it)
                }).apply {
                    disposes.add(this)
                }
        }
    }
    fun serviceList(){
        loadingLiveData.value = BaseApplication.getInstance()
            .resources.getString(R.string.http_loading)
        api.serviceList()
            .compose(applySchedulers())
            .subscribe({
                // serviceList, getMessageList, articleFavoritesList and requestNewVersionInfo
                // follow the same pattern and differ only in the endpoint and the LiveData they
                // fill.
                serviceInfo.value = it.data
            }, {
                handleThrowable(it)
            }).apply {
                disposes.add(this)
            }
    }
    fun getMessageList(){
        loadingLiveData.value = BaseApplication.getInstance()
            .resources.getString(R.string.http_loading)
        api.getMessageList()
            .compose(applySchedulers())
            .subscribe({
                messageInfo.value = it.data
            }, {
                handleThrowable(it)
            }).apply {
                disposes.add(this)
            }
    }
    fun messageBrowse(id:String){
        // Unlike the other requests, this one sets no loading message, so it runs without a
        // visible progress state.
        val params = mapOf("id" to id)
        api.messageBrowse(params)
            .compose(applySchedulers())
            .subscribe({
                userData.value = it.isSuccess
            }, {
                handleThrowable(it)
            }).apply {
                disposes.add(this)
            }
    }
    fun articleFavoritesList(page:Int){
        loadingLiveData.value = BaseApplication.getInstance()
            .resources.getString(R.string.http_loading)
        // This uses the same paging scheme as getDynamicList but without is_self; each result
        // replaces articleList.
        val params = mapOf("page_size" to COMMON_PAGE_SIZE,"page" to page)
        api.articleFavoritesList(params)
            .compose(applySchedulers())
            .subscribe({
                articleList.value = it.data
            }, {
                handleThrowable(it)
            }).apply {
                disposes.add(this)
            }
    }
    fun requestNewVersionInfo(){
        loadingLiveData.value = BaseApplication.getInstance()
            .resources.getString(R.string.http_loading)
        api.getNewVersionInfo()
            .compose(applySchedulers())
            .subscribe({
                newVersionInfo.value = it.data
            }, {
                handleThrowable(it)
            }).apply {
                disposes.add(this)
            }
    }
    /**
     * TextUtils.isEmpty treats both null and "" as empty; in either case the feedback hint is
     * toasted and false is returned.
     */
    private fun checkContent(content:String):Boolean{
        if(TextUtils.isEmpty(content)){
            toast(BaseApplication.getInstance().resources.getString(R.string.feedback_hint))
            return false
        }
        return true
    }
    /**
     * The checks run in order and stop at the first failure, so only one hint appears at a time.
     * For example, nickname "Ann" with an empty age shows only the age hint. A null info fails the
     * first check because info?.nickname is null.
     */
    private fun checkInfo(info:UserInfoResponse?):Boolean{
        if(TextUtils.isEmpty(info?.nickname)){
            toast(BaseApplication.getInstance().resources.getString(R.string.login_nick_hint))
            return false
        }

        if(TextUtils.isEmpty(info?.age)){
            toast(BaseApplication.getInstance().resources.getString(R.string.account_hint_age))
            return false
        }

        if(TextUtils.isEmpty(info?.mobile)){
            toast(BaseApplication.getInstance().resources.getString(R.string.account_hint_phone))
            return false
        }

        if(TextUtils.isEmpty(info?.inPutAddress)){
            toast(BaseApplication.getInstance().resources.getString(R.string.account_hint_address))
            return false
        }
        return true
    }
    /**
     * The rules are: recipient name first, then mobile, then a non-empty area list, then the
     * detailed address. An empty area list fails even when the address text is filled in.
     */
    private fun checkAddress(address: AddressInfo):Boolean{
        if(TextUtils.isEmpty(address.user_name)){
            toast(BaseApplication.getInstance().resources.getString(R.string.hint_addressee))
            return false
        }
        if(TextUtils.isEmpty(address.mobile)){
            toast(BaseApplication.getInstance().resources.getString(R.string.hint_address_mobile))
            return false
        }
        if(address.area.size == 0){
            toast(BaseApplication.getInstance().resources.getString(R.string.hint_address_address))
            return false
        }
        if(TextUtils.isEmpty(address.address)){
            toast(BaseApplication.getInstance().resources.getString(R.string.hint_address_dt))
            return false
        }
        return true
    }
}
