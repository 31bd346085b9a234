/*
 * Runs network requests on the IO thread and hands results to screens on the main thread through
 * LiveData, which the screen base classes observe to show toasts and a loading indicator. A
 * request sets loadingLiveData to a message before it starts, and applySchedulers sets it back to
 * null when the stream ends. Subscriptions go into disposes, which is disposed together with the
 * countdown timer in onCleared. The image upload methods return a stream that is not yet
 * scheduled: compression, multipart building and the upload only run once the caller subscribes.
 * Errors go through handleThrowable, which shows only NetWorkError messages.
 */
package com.jalvetec.lib.base

import android.os.CountDownTimer
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import com.google.gson.Gson
import com.jalvetec.lib.R
import com.jalvetec.lib.entity.Config
import com.jalvetec.lib.entity.Upload
import com.jalvetec.lib.entity.UploadInfo
import com.jalvetec.lib.network.ApiFactory
import com.jalvetec.lib.network.NetWorkError
import com.jalvetec.lib.network.base.BaseApi
import com.jalvetec.lib.network.base.Response
import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers
import io.reactivex.rxjava3.core.Observable
import io.reactivex.rxjava3.core.ObservableTransformer
import io.reactivex.rxjava3.disposables.CompositeDisposable
import io.reactivex.rxjava3.schedulers.Schedulers
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.MultipartBody
import okhttp3.RequestBody
import okhttp3.RequestBody.Companion.asRequestBody
import okhttp3.RequestBody.Companion.toRequestBody
import top.zibin.luban.Luban

abstract class BaseViewModel : ViewModel() {
    /**
     * Protected so subclasses can add their own subscriptions, which are then disposed in
     * onCleared.
     */
    protected val disposes = CompositeDisposable()

    /**
     * 基础Api
     */
    private val api by lazy {
        // Lazy, so the API is only created on the first request.
        ApiFactory.create(BaseApi::class.java)
    }

    val showMessageLiveData = MutableLiveData<String>()

    val countdownLiveData = MutableLiveData<Int>()

    /**
     * A non-empty string shows the loading indicator with that text, and null or empty hides it.
     */
    val loadingLiveData = MutableLiveData<String?>()

    val cancelLiveData = MutableLiveData<Any>()

    val uploadInfoData = MutableLiveData<UploadInfo>()

    private var timer: CountDownTimer? = null

    /**
     * Receives the config when getConfig is called with isOpen false; configData_ receives it when
     * isOpen is true.
     */
    var configData = MutableLiveData<Config>()

    var configData_ = MutableLiveData<Config>()

    override fun onCleared() {
        timer?.cancel()
        // Disposes only when there is at least one subscription and the container is not already
        // disposed.
        if (disposes.size() > 0 && !disposes.isDisposed) {
            disposes.dispose()
        }
    }

    protected fun <T> applySchedulers(): ObservableTransformer<T, T> {
        return ObservableTransformer { upstream ->
            upstream.subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .doFinally {
                    // This follows observeOn, so on completion or error it runs on the main
                    // thread, which setting value needs. The indicator is hidden after success and
                    // after failure alike.
                    loadingLiveData.value = null
                }
        }
    }

    /**
     * Same threading as applySchedulers, but it leaves loadingLiveData alone, for requests that
     * show no loading indicator.
     */
    protected fun <T> applySchedulers_(): ObservableTransformer<T, T> {
        return ObservableTransformer { upstream ->
            upstream.subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .doFinally {

                }
        }
    }

    /**
     * 倒计时
     */
    fun countdownStart(second: Int) {
        // Cancels any running countdown first, so only one timer ever posts values.
        timer?.cancel()
        // A negative value returns after that cancel, so countdownStart(-1) just stops the current
        // countdown.
        if (second < 0) {
            return
        }
        // For example, second = 3 gives 3000 ms with a tick every 1000 ms. The integer division
        // posts whole seconds left, so 2990 ms becomes 2.
        timer = object : CountDownTimer((second * 1000).toLong(), 1000L) {
            override fun onTick(millisUntilFinished: Long) {
                countdownLiveData.postValue((millisUntilFinished / 1000).toInt())
            }

            override fun onFinish() {
                // -1 marks the end, as distinct from 0, which a tick may post.
                countdownLiveData.postValue(-1)
            }
        }
        timer?.start()
    }

    /**
     * 获取配置信息
     */
    fun getConfig(type: Int, isOpen: Boolean = false) {
        // Uses value, so this must be called on the main thread; doFinally in applySchedulers
        // clears it.
        loadingLiveData.value =
            BaseApplication.instance.resources.getString(R.string.http_loading)
        val params = mapOf("type" to type)
        val d = api.getConfig(params)
            .compose(applySchedulers())
            .subscribe({
                if (!isOpen) {
                    configData.value = it.data
                } else {
                    configData_.value = it.data
                }
            }, { handleThrowable(it) })
        // Kept so that onCleared cancels the request if the ViewModel dies first.
        disposes.add(d)
    }

    /**
     * Luban's get() compresses synchronously and writes files, so the caller must subscribe off
     * the main thread, for example with applySchedulers. Files are compressed using the
     * ignoreBy(400) threshold.
     */
    fun uploadImages(list: List<String>): Observable<Response<List<Upload>>> {
        return Observable.just(list)
            .map {
                // externalCacheDir can be null when external storage is unavailable, so the
                // internal cache directory is used instead.
                var folderFile = BaseApplication.INSTANCE.externalCacheDir
                if (folderFile == null) {
                    folderFile = BaseApplication.INSTANCE.cacheDir
                }
                val path = folderFile.path //获取存储目录
                Luban.with(BaseApplication.INSTANCE)
                    .ignoreBy(400)
                    .setTargetDir(path)
                    .load(it)
                    .get()
            }
            .map {
                // An empty or null result becomes an error, which reaches the subscriber's onError
                // instead of an empty upload.
                if (it.isNullOrEmpty()) {
                    throw NullPointerException("压缩图片失败")
                }
                it
            }
            .flatMap { file ->
                var list = mutableListOf<MultipartBody.Part>()
                // Every compressed file becomes one "file[]" part named by its path, and all parts
                // go in a single request.
                for (i in file) {
                    val requestBody: RequestBody =
                        i.asRequestBody("image/*".toMediaType())
                    val body: MultipartBody.Part =
                        MultipartBody.Part.createFormData(
                            "file[]",
                            i.path,
                            requestBody
                        )
                    list.add(body)
                }
                api.uploadPictureList(list)
            }
    }

    /**
     * Same pipeline for one image: only the first compressed file is kept, and it is sent as a
     * single "file" part.
     */
    fun uploadImages(imagePath: String): Observable<Response<Upload>> {
        return Observable.just(imagePath)
            .map {
                var folderFile = BaseApplication.INSTANCE.externalCacheDir
                if (folderFile == null) {
                    folderFile = BaseApplication.INSTANCE.cacheDir
                }
                val path = folderFile.path //获取存储目录
                Luban.with(BaseApplication.INSTANCE)
                    .ignoreBy(400)
                    .setTargetDir(path)
                    .load(it)
                    .get()[0]
            }
            .map {
                if (it == null) {
                    throw NullPointerException("压缩图片失败")
                }
                it
            }
            .flatMap { file ->
                var list = mutableListOf<MultipartBody.Part>()
                val requestBody: RequestBody =
                    file.asRequestBody("image/*".toMediaType())
                val body: MultipartBody.Part =
                    MultipartBody.Part.createFormData(
                        "file",
                        file.path,
                        requestBody
                    )
                list.add(body)
                api.uploadPicture(list)
            }
    }

    /**
     * Sets no loading message, but doFinally still sets loadingLiveData to null, which hides any
     * indicator that is showing.
     */
    fun getUploadInfo(name: String) {
        val d = api.getUploadInfo(name)
            .compose(applySchedulers())
            .subscribe({
                uploadInfoData.value = it.data
            }, { handleThrowable(it) })
        disposes.add(d)
    }

    /**
     * Map转换为JsonObject
     * @return RequestBody
     */
    protected fun Map<String, *>.toJsonString(): RequestBody {
        // Serialises the map with Gson into a UTF-8 JSON request body, so subclasses can write
        // params.toJsonString().
        val strEntity = Gson().toJson(this)
        return strEntity.toRequestBody("application/json;charset=utf-8".toMediaType())
    }

    /**
     * Map列表转换为Json
     * @return RequestBody
     */
    fun toJsonListString(map: ArrayList<Map<String, String>>): RequestBody {
        val strEntity = Gson().toJson(map)
        return strEntity.toRequestBody("application/json;charset=utf-8".toMediaType())
    }

    /**
     * 处理网络异常
     */
    fun handleThrowable(throwable: Throwable?) {
        // A null throwable is ignored.
        if (throwable == null) {
            return
        }
        throwable.printStackTrace()
        // Only NetWorkError messages reach the screen; other errors are only printed.
        if (throwable is NetWorkError) {
            showMessageLiveData.value = throwable.msg
        }
    }
}
