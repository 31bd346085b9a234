/*
 * Wraps the home screen's server calls in one view model, each public method firing a single
 * request through the shared HomeApi client and publishing the outcome to a matching LiveData
 * field for the UI to observe. Every method follows one path: it may first post a localized
 * loading message, then builds parameters, composes applySchedulers, and on success writes either
 * the response data or its isSuccess flag; on error it calls handleThrowable. Each subscription is
 * added to the inherited disposes collection. Methods share no state except that some write to the
 * same LiveData field, so observers of those fields cannot tell which call produced a value.
 */
package com.jalvetec.tea.vm

import androidx.lifecycle.MutableLiveData
import com.jalvetec.lib.base.BaseApplication
import com.jalvetec.lib.extension.toast
import com.jalvetec.lib.network.ApiFactory
import com.jalvetec.tea.R
import com.jalvetec.tea.api.HomeApi
import com.jalvetec.tea.entity.device.UserMachine
import com.jalvetec.tea.entity.home.Encyclopedia
import com.jalvetec.tea.entity.home.EncyclopediaDt
import com.jalvetec.tea.entity.home.ExchangeRecord
import com.jalvetec.tea.entity.home.GetVersion
import com.jalvetec.tea.entity.home.HomeInfo
import com.jalvetec.tea.entity.home.HomeRank
import com.jalvetec.tea.entity.home.HotArticle
import com.jalvetec.tea.entity.home.HotArticleDetail
import com.jalvetec.tea.entity.home.LogisticsEntity
import com.jalvetec.tea.entity.home.NoviceTutorial
import com.jalvetec.tea.entity.home.OpenAd
import com.jalvetec.tea.entity.home.TaskExchange
import com.jalvetec.tea.entity.home.TaskList
import com.jalvetec.tea.utils.COMMON_PAGE_SIZE

/**
 * Inherits loadingLiveData, disposes, applySchedulers, handleThrowable and the toast and
 * toJsonString helpers used below from DeviceViewModel.
 */
class HomeViewModel : DeviceViewModel() {


    /**
     * Built once per view model instance and reused by every request method below.
     */
    private val api = ApiFactory.create(HomeApi::class.java)

    /**
     * These are var, so replacing one after a view has started observing it would leave that
     * observer on the old instance; the methods here only ever set .value.
     */
    var openAdData = MutableLiveData<OpenAd>()
    var getVersionData = MutableLiveData<GetVersion>()
    var signTaskData = MutableLiveData<Boolean>()
    /**
     * Shared by changeAddress, finishOrder and selectAddress, each of which writes its isSuccess
     * flag here.
     */
    var homeData = MutableLiveData<Boolean>()
    var homeInfoData = MutableLiveData<HomeInfo>()
    var noviceTutorial = MutableLiveData<NoviceTutorial>()
    var homeRankData = MutableLiveData<List<HomeRank>>()
    var hotArticleData = MutableLiveData<List<HotArticle>>()
    var hotArticleDetail = MutableLiveData<HotArticleDetail>()
    /**
     * Written by both articleFavorites and articleCancelFavorites, so a true here only says the
     * last finished call succeeded, not which state the article is in.
     */
    var hotArticleState = MutableLiveData<Boolean>()
    var encyclopediaData = MutableLiveData<List<Encyclopedia>>()
    var encyclopediaDetail = MutableLiveData<EncyclopediaDt>()
    var taskListData = MutableLiveData<TaskList>()
    var exchangeRecordData = MutableLiveData<List<ExchangeRecord>>()
    var taskReceiveData = MutableLiveData<Boolean>()
    var taskExchange = MutableLiveData<TaskExchange>()
    var logisticsData = MutableLiveData<LogisticsEntity>()
    var userMachineList = MutableLiveData<List<UserMachine>>()

    /**
     * Unlike most methods here, this one posts no loading message first.
     */
    fun getOpenAd() {

        // Each call starts a new, independent request; if two are in flight, whichever finishes
        // last decides the field's value.
        val subscribe = api.getOpenAd()
            .compose(applySchedulers())
            .subscribe({
                // LiveData.value may only be set on the main thread, so these callbacks rely on
                // applySchedulers delivering results there.
                openAdData.value = it.data
            }, {
                handleThrowable(it)
            })

        // Keeping the subscription in disposes is the only reference this class holds to the
        // running request.
        disposes.add(subscribe)
    }

    /**
     * The method and the LiveData field share the name userMachineList; Kotlin keeps them apart
     * because one is a function and the other a property.
     */
    fun userMachineList() {

        loadingLiveData.value =
            BaseApplication.getInstance().resources.getString(R.string.http_loading)

        val subscribe = api.userMachineList()
            .compose(applySchedulers())
            .subscribe({
                userMachineList.value = it.data
            }, {
                handleThrowable(it)
            })

        disposes.add(subscribe)
    }

    /**
     * Sends a fixed type of 1 and posts no loading message.
     */
    fun getVersion() {

        val subscribe = api.getVersion(mapOf("type" to 1))
            .compose(applySchedulers())
            .subscribe({
                getVersionData.value = it.data
            }, {
                handleThrowable(it)
            })

        disposes.add(subscribe)
    }

    fun getHomeInfo() {

        val subscribe = api.getHomeInfo()
            .compose(applySchedulers())
            .subscribe({
                homeInfoData.value = it.data
            }, {
                handleThrowable(it)
            })

        disposes.add(subscribe)
    }

    /**
     * The loading message appears only when isShow is true; for example getHomeRank(2, false)
     * silently requests page 2 with COMMON_PAGE_SIZE rows.
     */
    fun getHomeRank(page: Int, isShow: Boolean) {
        if (isShow)
            loadingLiveData.value =
                BaseApplication.getInstance().resources.getString(R.string.http_loading)
        val subscribe = api.getHomeRank(mapOf("page_size" to COMMON_PAGE_SIZE, "page" to page))
            .compose(applySchedulers())
            .subscribe({
                // Each result replaces the list with just that page, so an observer that shows
                // several pages must append them itself.
                homeRankData.value = it.data
            }, {
                handleThrowable(it)
            })

        disposes.add(subscribe)
    }

    /**
     * The is_tea_plant value is forwarded unchanged as a query parameter.
     */
    fun getNoviceTutorial(is_tea_plant: Int) {

        loadingLiveData.value =
            BaseApplication.getInstance().resources.getString(R.string.http_loading)

        val subscribe = api.getNoviceTutorial(mapOf("is_tea_plant" to is_tea_plant))
            .compose(applySchedulers())
            .subscribe({
                noviceTutorial.value = it.data
            }, {
                handleThrowable(it)
            })

        disposes.add(subscribe)
    }

    fun getHotArticleList(page: Int) {

        loadingLiveData.value =
            BaseApplication.getInstance().resources.getString(R.string.http_loading)

        val subscribe = api.getHotArticleList(mapOf("page_size" to COMMON_PAGE_SIZE, "page" to page))
            .compose(applySchedulers())
            .subscribe({
                hotArticleData.value = it.data
            }, {
                handleThrowable(it)
            })

        disposes.add(subscribe)
    }

    fun getHotArticleDetails(hotId: Int) {

        loadingLiveData.value =
            BaseApplication.getInstance().resources.getString(R.string.http_loading)

        val subscribe = api.getHotArticleDetails(mapOf("id" to hotId))
            .compose(applySchedulers())
            .subscribe({
                hotArticleDetail.value = it.data
            }, {
                handleThrowable(it)
            })

        disposes.add(subscribe)
    }

    /**
     * From here on, write-style calls send their parameters serialized with toJsonString, while
     * the read calls above pass the map itself.
     */
    fun articleFavorites(hotId: Int) {

        loadingLiveData.value =
            BaseApplication.getInstance().resources.getString(R.string.http_loading)

        val subscribe = api.articleFavorites(mapOf("id" to hotId).toJsonString())
            .compose(applySchedulers())
            .subscribe({
                // Success here means the server answered, with isSuccess carrying its verdict; a
                // transport or parse error goes to handleThrowable and leaves hotArticleState
                // unchanged.
                hotArticleState.value = it.isSuccess
            }, {
                handleThrowable(it)
            })

        disposes.add(subscribe)
    }

    fun articleCancelFavorites(hotId: Int) {

        loadingLiveData.value =
            BaseApplication.getInstance().resources.getString(R.string.http_loading)

        val subscribe = api.articleCancelFavorites(mapOf("id" to hotId).toJsonString())
            .compose(applySchedulers())
            .subscribe({
                hotArticleState.value = it.isSuccess
            }, {
                handleThrowable(it)
            })

        disposes.add(subscribe)
    }

    fun getSysArticleList() {

        loadingLiveData.value =
            BaseApplication.getInstance().resources.getString(R.string.http_loading)

        val subscribe = api.getSysArticleList()
            .compose(applySchedulers())
            .subscribe({
                encyclopediaData.value = it.data
            }, {
                handleThrowable(it)
            })

        disposes.add(subscribe)
    }

    fun getSysArticleInfo(articleId: Int) {

        loadingLiveData.value =
            BaseApplication.getInstance().resources.getString(R.string.http_loading)

        val subscribe = api.getSysArticleInfo(mapOf("id" to articleId))
            .compose(applySchedulers())
            .subscribe({
                encyclopediaDetail.value = it.data
            }, {
                handleThrowable(it)
            })

        disposes.add(subscribe)
    }

    fun getTaskList() {

        loadingLiveData.value =
            BaseApplication.getInstance().resources.getString(R.string.http_loading)

        val subscribe = api.getTaskList()
            .compose(applySchedulers())
            .subscribe({
                taskListData.value = it.data
            }, {
                handleThrowable(it)
            })

        disposes.add(subscribe)
    }

    /**
     * The server message is toasted before the flag is published, whether isSuccess is true or
     * false.
     */
    fun taskSign() {

        loadingLiveData.value =
            BaseApplication.getInstance().resources.getString(R.string.http_loading)

        val subscribe = api.taskSign()
            .compose(applySchedulers())
            .subscribe({
                // If msg is nullable and null, Kotlin's toString() yields the text "null", which
                // is what the toast would show.
                toast(it.msg.toString())
                signTaskData.value = it.isSuccess
            }, {
                handleThrowable(it)
            })

        disposes.add(subscribe)
    }

    /**
     * For example exchangeRecord(1, 3) sends is_self 1, page_size COMMON_PAGE_SIZE and page 3 as
     * one JSON string.
     */
    fun exchangeRecord(is_self: Int, page: Int) {

        loadingLiveData.value =
            BaseApplication.getInstance().resources.getString(R.string.http_loading)

        val subscribe = api.exchangeRecord(
            mapOf(
                "is_self" to is_self,
                "page_size" to COMMON_PAGE_SIZE,
                "page" to page
            ).toJsonString()
        )
            .compose(applySchedulers())
            .subscribe({
                exchangeRecordData.value = it.data
            }, {
                handleThrowable(it)
            })

        disposes.add(subscribe)
    }

    fun taskExchange(goodsId: Int) {

        loadingLiveData.value =
            BaseApplication.getInstance().resources.getString(R.string.http_loading)

        val subscribe = api.taskExchange(mapOf("goods_id" to goodsId).toJsonString())
            .compose(applySchedulers())
            .subscribe({
                taskExchange.value = it.data
            }, {
                handleThrowable(it)
            })

        disposes.add(subscribe)
    }

    /**
     * Like taskSign, this toasts the server message and then publishes isSuccess.
     */
    fun taskReceive(task_key: String) {

        loadingLiveData.value =
            BaseApplication.getInstance().resources.getString(R.string.http_loading)

        val subscribe = api.taskReceive(mapOf("task_key" to task_key).toJsonString())
            .compose(applySchedulers())
            .subscribe({
                toast(it.msg.toString())
                taskReceiveData.value = it.isSuccess
            }, {
                handleThrowable(it)
            })

        disposes.add(subscribe)
    }

    fun changeAddress(order_id: String, address_id: String) {

        loadingLiveData.value =
            BaseApplication.getInstance().resources.getString(R.string.http_loading)

        // A HashMap of strings is serialized the same way as the mapOf calls elsewhere; key order
        // does not matter in the resulting JSON object.
        val map = HashMap<String, String>()
        map["order_id"] = order_id
        map["address_id"] = address_id

        val subscribe = api.changeAddress(map.toJsonString())
            .compose(applySchedulers())
            .subscribe({
                toast(it.msg.toString())
                // Goes to the shared homeData field, so observers see the same kind of signal as
                // for finishOrder and selectAddress.
                homeData.value = it.isSuccess
            }, {
                handleThrowable(it)
            })

        disposes.add(subscribe)
    }

    /**
     * The goodsId argument is sent under the key id, not goods_id as in taskExchange.
     */
    fun finishOrder(goodsId: Int) {

        loadingLiveData.value =
            BaseApplication.getInstance().resources.getString(R.string.http_loading)

        val subscribe = api.finishOrder(mapOf("id" to goodsId).toJsonString())
            .compose(applySchedulers())
            .subscribe({
                homeData.value = it.isSuccess
            }, {
                handleThrowable(it)
            })

        disposes.add(subscribe)
    }

    fun selectAddress(teaId: Int, address_id: String) {

        loadingLiveData.value =
            BaseApplication.getInstance().resources.getString(R.string.http_loading)

        // The map mixes an Int and a String value, so its type is inferred as Map<String, Any>
        // before serialization.
        val subscribe = api.selectAddress(mapOf("id" to teaId, "address_id" to address_id).toJsonString())
            .compose(applySchedulers())
            .subscribe({
                homeData.value = it.isSuccess
            }, {
                handleThrowable(it)
            })

        disposes.add(subscribe)
    }

    fun queryLogistics(logisticsId: String) {

        loadingLiveData.value =
            BaseApplication.getInstance().resources.getString(R.string.http_loading)

        val subscribe = api.queryLogistics(mapOf("id" to logisticsId).toJsonString())
            .compose(applySchedulers())
            .subscribe({
                // Publishes the response data object as-is; an error leaves logisticsData at its
                // previous value.
                logisticsData.value = it.data
            }, {
                handleThrowable(it)
            })

        disposes.add(subscribe)
    }

}
