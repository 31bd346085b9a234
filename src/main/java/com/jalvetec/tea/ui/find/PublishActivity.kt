/*
 * Lets the user write a text post with optional pictures and publish it through FindViewModel,
 * returning RESULT_OK to the caller on success. Pictures chosen with Matisse arrive in
 * onActivityResult and are added to uploadListLiveData, whose observer refreshes the
 * PictureAdapter grid; deleting a tile edits the same list. Publishing either calls dynamicPublish
 * directly with an empty URL string, or uploads the picked files first, after which the upload
 * observers call dynamicPublish with the returned URL or URLs. The dynamicData observer ends the
 * activity once publishing produces a result.
 */
package com.jalvetec.tea.ui.find

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.widget.EditText
import android.widget.TextView
import androidx.activity.viewModels
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.jalvetec.lib.base.ViewModelActivity
import com.jalvetec.lib.extension.toast
import com.jalvetec.lib.utils.MatisseUtils
import com.jalvetec.lib.utils.ScreenUtil
import com.jalvetec.lib.widget.decoration.GridItemDecoration
import com.jalvetec.tea.R
import com.jalvetec.tea.adapter.PictureAdapter
import com.jalvetec.tea.entity.UploadUIEntity
import com.jalvetec.tea.utils.COMMON_INTENT
import com.jalvetec.tea.utils.IMAGES_PICKER_CODE
import com.jalvetec.tea.utils.IMAGE_COUNT
import com.jalvetec.tea.utils.singleTop
import com.jalvetec.tea.vm.FindViewModel
import com.zhihu.matisse.Matisse

class PublishActivity: ViewModelActivity<FindViewModel>(R.layout.activity_publish) {

    override val viewModel: Lazy<FindViewModel> = viewModels()

    private val publishType = 1

    companion object {
        fun startActivity(context: Activity) {
            val intent = Intent(context, PublishActivity::class.java)
            // Started for a result with COMMON_INTENT; RESULT_OK is set only by the dynamicData
            // observer.
            context.startActivityForResult(intent.singleTop(), COMMON_INTENT)
        }
    }

    /**
     * Sized with IMAGE_COUNT, the same cap used to work out how many more pictures Matisse may
     * return.
     */
    private val imageViewAdapter = PictureAdapter(IMAGE_COUNT)

    override fun initViewModel() {
        super.initViewModel()

        viewModel.value.uploadListLiveData.observe(this) {

            imageViewAdapter.setNewInstance(it)
        }

        viewModel.value.dynamicData.observe(this) {
            setResult(Activity.RESULT_OK)
            finish()
        }

        viewModel.value.uploadLiveData.observe(this) {
            var urlStr = ""
            // Builds the URL list with a trailing comma that the substring then drops: URLs a and
            // b give "a,b," and then "a,b".
            it.forEach {urlStr = urlStr + it.url +","}
            viewModel.value.dynamicPublish(publishType,urlStr.substring(0,urlStr.length-1),findViewById<EditText>(R.id.et_publish_detail).text.toString())
        }

        // Receives a single upload result and publishes with just its url.
        viewModel.value.uploadData.observe(this) {
            viewModel.value.dynamicPublish(publishType,it.url.toString(),findViewById<EditText>(R.id.et_publish_detail).text.toString())
        }

    }

    override fun initUI() {
        findViewById<RecyclerView>(R.id.rvPicture).apply {
            layoutManager = GridLayoutManager(context, 3)
            adapter = imageViewAdapter
            addItemDecoration(GridItemDecoration(ScreenUtil.dip(context, 10), ScreenUtil.dip(context, 10), false))
        }

        imageViewAdapter.setOnItemClickListener { _, _, position ->
            val item = imageViewAdapter.data[position]
            // Only item type 1 reacts to a plain tile click; other types do nothing here.
            when(item.itemType){
                1->{//相册
                    getPermission(arrayOf(Manifest.permission.READ_EXTERNAL_STORAGE), {
                        // Request code 101 must match the branch in onActivityResult.
                        // The nine-picture limit counts the pictures already chosen.
                        MatisseUtils.selectPicture(this, IMAGES_PICKER_CODE, true, IMAGE_COUNT - (viewModel.value.uploadListLiveData.value?.size ?: 0))
                    }, {
                        toast(getString(R.string.permission_fail))
                    })
                }
            }
        }

        imageViewAdapter.setOnItemChildClickListener { _, view, i ->
            when (view.id) {
                R.id.ivDelete->{
                    val mData = viewModel.value.uploadListLiveData.value
                    mData?.let {
                        // The bounds check skips removal when the position lies past the list, but
                        // the list is still written back below.
                        if (mData.size > i) {
                            mData.removeAt(i)
                        }

                        // Writing the list back, even as the same object, is what makes the
                        // observer call setNewInstance and redraw the grid.
                        viewModel.value.uploadListLiveData.value = mData
                    }
                }
            }
        }
        findViewById<TextView>(R.id.tv_publish_put).setOnClickListener {
            // Uploads only when realData holds more than one entry; otherwise the text is
            // published with an empty URL string.
            if(imageViewAdapter.realData.size>1){
                val filesPath = arrayListOf<String>()
                imageViewAdapter.realData.forEach {
                    // item type 0 holds a picked picture
                    if (it.itemType == 0) {
                        if (!it.filePath.isNullOrEmpty()) {
                            filesPath.add(it.filePath ?: "")
                        }
                    }
                }

                // Exactly one path uses the single-path upload and any other count uses the list
                // form, so the matching observer above fires next.
                if (filesPath.size == 1) {
                    viewModel.value.uploadDynamic(filesPath[0])
                } else {
                    viewModel.value.uploadDynamic(filesPath)
                }
            }else{
                viewModel.value.dynamicPublish(publishType,"",findViewById<EditText>(R.id.et_publish_detail).text.toString())
            }
        }
    }

    override fun initData() {

    }

    override fun onActivityResult(
        requestCode: Int,
        resultCode: Int,
        data: Intent?
    ) {
        super.onActivityResult(requestCode, resultCode, data)
        // Cancelled results return early, leaving the current selection unchanged.
        if (RESULT_OK != resultCode) return
        when (requestCode) {
            IMAGES_PICKER_CODE -> {
                val paths = Matisse.obtainPathResult(data)
                if (paths.isNullOrEmpty()) return

                // New paths are appended to the current list, or to a new one if none exists, so
                // repeated picks add up.
                val uploadList = viewModel.value.uploadListLiveData.value ?: arrayListOf()

                paths.forEach {
                    uploadList.add(UploadUIEntity(it))
                }

                viewModel.value.uploadListLiveData.value = uploadList
            }
        }
    }

}
