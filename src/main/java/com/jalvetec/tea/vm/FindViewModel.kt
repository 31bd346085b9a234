/*
 * Turns each feed ("dynamic") and comment action into one RxJava request on FindApi, and puts its
 * result in a LiveData field. Every public method follows the same path: it posts the loading
 * text, builds a parameter map and calls the API through applySchedulers. On success it writes the
 * data or the isSuccess() flag to a LiveData; on error it passes the throwable to handleThrowable.
 * It then adds the Disposable to disposes. Like, cancel-like, delete, post and comment all report
 * through the one dynamicData flag.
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
import com.jalvetec.tea.api.FindApi
import com.jalvetec.tea.entity.UploadUIEntity
import com.jalvetec.tea.entity.find.CommentData
import com.jalvetec.tea.entity.find.PictureData
import com.jalvetec.tea.utils.COMMON_PAGE_SIZE

class FindViewModel : DeviceViewModel() {

    /**
     * Created once per ViewModel instance and shared by every request below.
     */
    private val api: FindApi = ApiFactory.create(FindApi::class.java)
    val uploadListLiveData: MutableLiveData<MutableList<UploadUIEntity>> = MutableLiveData()
    var dynamicListData: MutableLiveData<DynamicList> = MutableLiveData()
    /**
     * Holds isSuccess() of the latest like, cancel-like, delete, post or comment response, so
     * observers see only the most recent outcome.
     */
    var dynamicData: MutableLiveData<Boolean> = MutableLiveData()
    var commentListData: MutableLiveData<CommentData> = MutableLiveData()
    var pictureData: MutableLiveData<PictureData> = MutableLiveData()
    /**
     * Filled by the single-string upload overload, while uploadLiveData is filled by the list
     * overload.
     */
    val uploadData: MutableLiveData<Upload> = MutableLiveData()
    val uploadLiveData: MutableLiveData<List<Upload>> = MutableLiveData()

    /**
     * 获取动态列表
     * @param page 页码
     */
    fun getDynamicList(page: Int) {
        loadingLiveData.value = BaseApplication.getInstance().resources.getString(R.string.http_loading)
        // is_self is fixed at 2 and page_size comes from COMMON_PAGE_SIZE, so only page varies
        // between calls.
        val map: Map<String, Any> = mapOf(
            "is_self" to 2,
            "page_size" to COMMON_PAGE_SIZE,
            "page" to page
        )
        // The map is passed as is, unlike like, cancel-like and delete, which send it as a JSON
        // string.
        val disposable = api.getDynamicList(map)
            .compose(applySchedulers())
            .subscribe(
                {
                    // Each successful page replaces the previous value instead of merging with it.
                    dynamicListData.value = it.data
                },
                {
                    handleThrowable(it)
                }
            )
        // Registering the subscription in disposes lets it be disposed together with the others
        // held there.
        disposes.add(disposable)
    }

    /**
     * 动态点赞
     * @param listId 动态ID
     */
    fun dynamicLike(listId: Int) {
        loadingLiveData.value = BaseApplication.getInstance().resources.getString(R.string.http_loading)
        val map: Map<String, Any> = mapOf(
            "dynamic_id" to listId
        )
        // The body is the map turned into a JSON string by toJsonString, not the map itself.
        val disposable = api.dynamicLike(map.toJsonString())
            .compose(applySchedulers())
            .subscribe(
                {
                    // A failed request goes to handleThrowable instead, so dynamicData is not set
                    // in that case.
                    dynamicData.value = it.isSuccess()
                },
                {
                    handleThrowable(it)
                }
            )
        disposes.add(disposable)
    }

    /**
     * 动态取消点赞
     * @param listId 动态ID
     */
    fun dynamicCancelLike(listId: Int) {
        loadingLiveData.value = BaseApplication.getInstance().resources.getString(R.string.http_loading)
        val map: Map<String, Any> = mapOf(
            "dynamic_id" to listId
        )
        // Same request shape as dynamicLike, and the result goes to the same dynamicData flag.
        val disposable = api.dynamicCancelLike(map.toJsonString())
            .compose(applySchedulers())
            .subscribe(
                {
                    dynamicData.value = it.isSuccess()
                },
                {
                    handleThrowable(it)
                }
            )
        disposes.add(disposable)
    }

    /**
     * 删除动态
     * @param listId 动态ID
     */
    fun dynamicDelete(listId: Int) {
        loadingLiveData.value = BaseApplication.getInstance().resources.getString(R.string.http_loading)
        val map: Map<String, Any> = mapOf(
            "dynamic_id" to listId
        )
        // The delete outcome also lands in dynamicData, so it is indistinguishable from a like
        // there.
        val disposable = api.dynamicDelete(map.toJsonString())
            .compose(applySchedulers())
            .subscribe(
                {
                    dynamicData.value = it.isSuccess()
                },
                {
                    handleThrowable(it)
                }
            )
        disposes.add(disposable)
    }

    /**
     * 发布动态
     * @param type 动态类型
     * @param images 图片地址
     * @param content 内容或描述
     */
    fun dynamicPublish(type: Int, images: String, content: String) {
        // When content is empty, checkPublish shows a hint toast, and no loading text is posted
        // and no request is sent.
        if (checkPublish(content)) {
            loadingLiveData.value = BaseApplication.getInstance().resources.getString(R.string.http_loading)
            val map: Map<String, Any> = mapOf(
                "type" to type,
                "images" to images,
                "content" to content
            )
            val disposable = api.dynamicPublish(map)
                .compose(applySchedulers())
                .subscribe(
                    {
                        // Shows the server message on every successful response, before the flag
                        // is posted, whether isSuccess() is true or false.
                        toast("${it.msg}")
                        dynamicData.value = it.isSuccess()
                    },
                    {
                        handleThrowable(it)
                    }
                )
            disposes.add(disposable)
        }
    }

    /**
     * 上传照片
     * @param list 图片路径
     */
    fun uploadDynamic(list: String) {
        // Overload for a single path string, with the upload result going to uploadData.
        loadingLiveData.value = BaseApplication.getInstance().resources.getString(R.string.http_loading)
        val disposable = uploadImages(list)
            .compose(applySchedulers())
            .subscribe(
                {
                    uploadData.value = it.data
                },
                {
                    handleThrowable(it)
                }
            )
        disposes.add(disposable)
    }

    /**
     * 上传列表
     * @param list 文件路径
     */
    fun uploadDynamic(list: List<String>) {
        // List overload, whose result list goes to uploadLiveData, so the two overloads never
        // write the same LiveData.
        loadingLiveData.value = BaseApplication.getInstance().resources.getString(R.string.http_loading)
        val disposable = uploadImages(list)
            .compose(applySchedulers())
            .subscribe(
                {
                    uploadLiveData.value = it.data
                },
                {
                    handleThrowable(it)
                }
            )
        disposes.add(disposable)
    }

    /**
     * 获取评论列表
     * @param listId 动态ID
     */
    fun getCommentList(listId: Int) {
        loadingLiveData.value = BaseApplication.getInstance().resources.getString(R.string.http_loading)
        val map: Map<String, Any> = mapOf(
            "dynamic_id" to listId
        )
        val disposable = api.getCommentList(map)
            .compose(applySchedulers())
            .subscribe(
                {
                    // Each call replaces the stored comments with those of the requested dynamic.
                    commentListData.value = it.data
                },
                {
                    handleThrowable(it)
                }
            )
        disposes.add(disposable)
    }

    /**
     * 发布评论
     * @param listId 动态ID
     * @param content 描述
     */
    fun commentsPublish(listId: Int, content: String) {
        // Uses the same empty-content check as dynamicPublish, so an empty comment is never sent.
        if (checkPublish(content)) {
            loadingLiveData.value = BaseApplication.getInstance().resources.getString(R.string.http_loading)
            val map: Map<String, Any> = mapOf(
                "dynamic_id" to listId,
                "content" to content
            )
            val disposable = api.commentsPublish(map)
                .compose(applySchedulers())
                .subscribe(
                    {
                        toast("${it.msg}")
                        // Reuses dynamicData, so an observer cannot tell a new comment from a like
                        // or a post by this value alone.
                        dynamicData.value = it.isSuccess()
                    },
                    {
                        handleThrowable(it)
                    }
                )
            disposes.add(disposable)
        }
    }

    /**
     * 获取海报图
     */
    fun getPoster() {
        loadingLiveData.value = BaseApplication.getInstance().resources.getString(R.string.http_loading)
        // Takes no parameters, and the result goes to pictureData.
        val disposable = api.getPoster()
            .compose(applySchedulers())
            .subscribe(
                {
                    pictureData.value = it.data
                },
                {
                    handleThrowable(it)
                }
            )
        disposes.add(disposable)
    }

    /**
     * Returns false and toasts the common hint when content is empty. Because TextUtils.isEmpty
     * checks only length, text made only of spaces passes the check.
     */
    private fun checkPublish(content: String): Boolean {
        if (TextUtils.isEmpty(content)) {
            toast(BaseApplication.getInstance().resources.getString(R.string.tv_common_hint))
            return false
        }
        return true
    }
}
