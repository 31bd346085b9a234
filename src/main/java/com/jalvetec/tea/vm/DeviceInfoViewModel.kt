/*
 * Issues device, brewing-log and favorites requests through a DeviceApi proxy and publishes each
 * result into a LiveData field for the UI to observe. Every request method follows the same path:
 * it may post a loading string to loadingLiveData, builds a map and serializes it with
 * toJsonString, calls the api, applies applySchedulers, and subscribes. Success writes into a
 * LiveData field, and failure goes to handleThrowable. Each subscription is added to disposes so
 * it can be disposed with the others. Several operations write the same deviceInfoData Boolean, so
 * an observer must know which call it last started in order to read a value correctly.
 */
package com.jalvetec.tea.vm

import android.text.TextUtils

import androidx.lifecycle.MutableLiveData

import com.jalvetec.lib.base.BaseApplication
import com.jalvetec.lib.extension.toast
import com.jalvetec.lib.network.ApiFactory
import com.jalvetec.lib.network.NetWorkError
import com.jalvetec.lib.utils.manager.AccountManager
import com.jalvetec.tea.R
import com.jalvetec.tea.api.DeviceApi
import com.jalvetec.tea.entity.device.Favorites
import com.jalvetec.tea.entity.device.TeaHistory
import com.jalvetec.tea.entity.device.UserMachine

/**
 * Relies on loadingLiveData, disposes, applySchedulers, applySchedulers_, handleThrowable and
 * toast, none of which are declared in this class.
 */
class DeviceInfoViewModel : DeviceViewModel() {
    /**
     * Created once per ViewModel instance and shared by every request method below.
     */
    private val api = ApiFactory.create(DeviceApi::class.java)

    //操作请求结果数据
    var deviceInfoData = MutableLiveData<Boolean>()

    //冲泡参数推荐请求结果数据
    var recommendData = MutableLiveData<List<Favorites>>()

    //冲泡设备列表请求结果数据
    var userMachineList = MutableLiveData<List<UserMachine>>()

    //删除冲泡设备请求结果数据
    var userMachineDelete = MutableLiveData<Boolean>()

    //我的收藏列表
    var favoritesList = MutableLiveData<List<Favorites>>()

    //我的泡茶日志
    var teaLogListData = MutableLiveData<TeaHistory>()

    //泡茶日志收藏失败提示
    var makingTeaLogData = MutableLiveData<String>()

    /**
     * 冲泡参数推荐
     */
    fun recommendParams() {
        //loading提示
        loadingLiveData.value =
            BaseApplication.instance.resources.getString(R.string.http_loading)

        // The loading message is set before subscribing, so the UI can show progress while the
        // request runs; recommendData receives response.data as delivered.
        disposes.add(
            api.recommendParams()
                .compose(applySchedulers())
                .subscribe({ response ->
                    //成功请求
                    recommendData.value = response.data
                }) { e ->
                    //错误信息
                    handleThrowable(e)
                }
        )
    }

    /**
     * 冲泡参数推荐后添加
     */
    fun makingTeaAdd(
        number: String,
        type: String,
        water: String,
        concentration: String,
        temperature: String,
        duration: String
    ) {
        // Each toInt() runs before any request is made, so a blank or non-numeric argument throws
        // NumberFormatException here and no call goes out; for example "85" becomes 85. machine_id
        // is read from AccountManager at call time, not passed in.
        val params = mapOf(
            "number" to number.toInt(),
            "type" to type.toInt(),
            "water" to water.toInt(),
            "concentration" to concentration.toInt(),
            "temperature" to temperature.toInt(),
            "duration" to duration.toInt(),
            "machine_id" to AccountManager.getMachineId()
        )

        // toJsonString turns the map into the request body, so the keys above are the field names
        // the server receives.
        val body = params.toJsonString()
        // Only response.isSuccess is kept; the response payload is discarded.
        disposes.add(
            api.makingTeaAdd(body)
                .compose(applySchedulers())
                .subscribe({ response ->
                    //成功请求
                    deviceInfoData.value = response.isSuccess
                }) { e ->
                    //错误信息
                    handleThrowable(e)
                }
        )
    }

    /**
     * 获取泡茶日志
     */
    fun makingTeaLogList() {

        // No loading message is set here, so this list can refresh without a progress indicator.
        disposes.add(
            api.makingTeaLogList()
                .compose(applySchedulers())
                .subscribe({ response ->
                    //成功请求
                    teaLogListData.value = response.data
                }) { e ->
                    //错误信息
                    handleThrowable(e)
                }
        )
    }

    /**
     *泡茶日志添加收藏
     */
    fun makingTeaLogFavorites(id: Int) {
        //loading提示
        loadingLiveData.value =
            BaseApplication.instance.resources.getString(R.string.http_loading)

        val params = mapOf("id" to id)
        val body = params.toJsonString()

        disposes.add(
            api.makingTeaLogFavorites(body)
                .compose(applySchedulers())
                .subscribe({ response ->
                    //成功请求
                    deviceInfoData.value = response.isSuccess
                }) { e ->
                    //错误信息
                    if (e is NetWorkError && e.code == 1010)
                        // Only a NetWorkError with code 1010 sends its message to makingTeaLogData
                        // instead of the generic handler, so an observer can react to that one
                        // server code separately. Any other error, including other NetWorkError
                        // codes, takes the handleThrowable path.
                        makingTeaLogData.value = e.msg
                    else {
                        //错误信息
                        handleThrowable(e)
                    }
                }
        )
    }

    /**
     *泡茶日志添加收藏覆盖
     */
    fun makingTeaCoverFavorites(id: Int, isCover: Int) {
        //loading提示
        loadingLiveData.value =
            BaseApplication.instance.resources.getString(R.string.http_loading)

        // Uses the same api.makingTeaLogFavorites endpoint as the method above but adds is_cover.
        // Here every failure, including code 1010, goes to handleThrowable.
        val params = mapOf(
            "id" to id,
            "is_cover" to isCover
        )
        val body = params.toJsonString()

        disposes.add(
            api.makingTeaLogFavorites(body)
                .compose(applySchedulers())
                .subscribe({ response ->
                    //成功请求
                    deviceInfoData.value = response.isSuccess
                }) { e ->
                    //错误信息
                    handleThrowable(e)
                }
        )
    }

    /**
     * 泡茶日志收藏删除
     */
    fun teaLogFavoritesCancel(id: Int) {
        //loading提示
        loadingLiveData.value =
            BaseApplication.instance.resources.getString(R.string.http_loading)

        val params = mapOf("id" to id)
        val body = params.toJsonString()

        disposes.add(
            api.teaLogFavoritesCancel(body)
                .compose(applySchedulers())
                .subscribe({ response ->
                    //成功请求
                    deviceInfoData.value = response.isSuccess
                }) { e ->
                    //错误信息
                    handleThrowable(e)
                }
        )
    }

    /**
     * 冲泡设备列表
     */
    fun userMachineList() {
        //loading提示
        loadingLiveData.value =
            BaseApplication.instance.resources.getString(R.string.http_loading)

        // Writes the same userMachineList LiveData as userMachineList_, so observers cannot tell
        // which of the two produced an update.
        disposes.add(
            api.userMachineList()
                .compose(applySchedulers())
                .subscribe({ response ->
                    //成功请求
                    userMachineList.value = response.data
                }) { e ->
                    //错误信息
                    handleThrowable(e)
                }
        )
    }

    /**
     * 冲泡设备列表
     */
    fun userMachineList_() {
        // Unlike userMachineList, this sets no loading message and composes with applySchedulers_
        // instead of applySchedulers.
        disposes.add(
            api.userMachineList()
                .compose(applySchedulers_())
                .subscribe({ response ->
                    //成功请求
                    userMachineList.value = response.data
                }) { e ->
                    //错误信息
                    handleThrowable(e)
                }
        )
    }

    /**
     * 设备编辑改名
     */
    fun machineEdit(deviceId: String, deviceName: String) {
        //loading提示
        loadingLiveData.value =
            BaseApplication.instance.resources.getString(R.string.http_loading)

        // The device id is sent as a String here, while the tea-log methods send their ids as Int.
        val params = mapOf(
            "id" to deviceId,
            "name" to deviceName
        )
        val body = params.toJsonString()

        // The server's msg is toasted for every completed response, whether or not it reports
        // success, before deviceInfoData is updated.
        disposes.add(
            api.machineEdit(body)
                .compose(applySchedulers())
                .subscribe({ response ->
                    toast(response.msg.toString())
                    //成功请求
                    deviceInfoData.value = response.isSuccess
                }) { e ->
                    //错误信息
                    handleThrowable(e)
                }
        )
    }

    /**
     * 冲泡设备添加
     */
    fun addMachine(machine_id: String, name: String, version: String, mac: String) {
        //loading提示
        loadingLiveData.value =
            BaseApplication.instance.resources.getString(R.string.http_loading)

        // All four values are sent as given; nothing is checked for empty strings before the
        // request.
        val params = mapOf(
            "machine_id" to machine_id,
            "name" to name,
            "version" to version,
            "mac" to mac
        )
        val body = params.toJsonString()

        disposes.add(
            api.addMachine(body)
                .compose(applySchedulers())
                .subscribe({ response ->
                    //成功请求
                    deviceInfoData.value = response.isSuccess
                }) { e ->
                    //错误信息
                    handleThrowable(e)
                }
        )
    }

    /**
     * 删除冲泡设备
     */
    fun deleteMachine(deviceId: String) {
        //loading提示
        loadingLiveData.value =
            BaseApplication.instance.resources.getString(R.string.http_loading)

        val params = mapOf("id" to deviceId)
        val body = params.toJsonString()

        // The result goes to userMachineDelete rather than deviceInfoData, so a delete can be
        // observed apart from the other operations.
        disposes.add(
            api.deleteMachine(body)
                .compose(applySchedulers())
                .subscribe({ response ->
                    //成功请求
                    userMachineDelete.value = response.isSuccess
                }) { e ->
                    //错误信息
                    handleThrowable(e)
                }
        )
    }

    /**
     * When isShow is false no loading message is posted, but errors still go to handleThrowable.
     */
    fun favoritesList(isShow: Boolean) {
        //loading提示
        if (isShow)
            // Without braces, the if statement covers only this assignment; the request below runs
            // in both cases.
            loadingLiveData.value =
                BaseApplication.instance.resources.getString(R.string.http_loading)


        // Success uses postValue instead of setting value directly. The update is therefore
        // dispatched later on the main thread, and if two posts arrive before dispatch, only the
        // last one is delivered.
        disposes.add(
            api.favoritesList()
                .compose(applySchedulers())
                .subscribe({ response ->
                    //成功请求
                    favoritesList.postValue(response.data)
                }) { e ->
                    //错误信息
                    handleThrowable(e)
                }
        )
    }

    /**
     * The loading message is posted before the map is built, so a null argument throws only after
     * loading has started.
     */
    fun editFavorites(favorites: Favorites?) {
        //loading提示
        loadingLiveData.value =
            BaseApplication.instance.resources.getString(R.string.http_loading)

        val map = hashMapOf<String, Any?>()
        val mapList = mutableListOf<Map<String, Any?>>()

        // The !! throws NullPointerException when favorites or its list is null. An empty list
        // yields an empty params array.
        favorites?.list!!.forEach {
            val mapChild = HashMap<String, Any?>()

            // Each item contributes exactly five keys; for a list of two items, params becomes two
            // maps, each with number, duration, water, temperature and concentration.
            mapChild["number"] = it.number
            mapChild["duration"] = it.duration
            mapChild["water"] = it.water
            mapChild["temperature"] = it.temperature
            mapChild["concentration"] = it.concentration

            mapList.add(mapChild)
        }

        // type is taken once from the parent Favorites rather than from each item, giving a body
        // shaped like {"type": ..., "params": [...]}.
        map["type"] = favorites!!.type
        map["params"] = mapList

        disposes.add(
            api.editFavorites(map.toJsonString())
                .compose(applySchedulers())
                .subscribe({ response ->
                    toast(response.msg.toString())
                    //成功请求
                    deviceInfoData.value = response.isSuccess
                }) { e ->
                    //错误信息
                    handleThrowable(e)
                }
        )
    }

    /**
     * Returns false and shows the common hint toast only when content is the empty string; a
     * string of spaces is not empty to TextUtils.isEmpty and returns true.
     */
    private fun checkPublish(content: String): Boolean {

        if (TextUtils.isEmpty(content)) {
            toast(BaseApplication.instance.resources.getString(R.string.tv_common_hint))
            return false
        }
        return true
    }
}
