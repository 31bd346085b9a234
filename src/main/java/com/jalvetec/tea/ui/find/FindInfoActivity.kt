/*
 * Shows one find post with its comments: the post id arrives as an intent extra, and each comment
 * list loaded through FindViewModel rebuilds a header view for the post and replaces the adapter's
 * comments. The comment box publishes through the same view model. Any new dynamic data empties
 * the box and reloads the list. Pull-to-refresh and load-more reload the list as well.
 */
package com.jalvetec.tea.ui.find

import android.content.Context
import android.content.Intent
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.activity.viewModels
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.scwang.smartrefresh.layout.SmartRefreshLayout
import com.scwang.smartrefresh.layout.api.RefreshLayout
import com.scwang.smartrefresh.layout.listener.OnLoadMoreListener
import com.scwang.smartrefresh.layout.listener.OnRefreshListener
import com.jalvetec.lib.base.ViewModelActivity
import com.jalvetec.lib.extension.getDp
import com.jalvetec.lib.extension.loadCircleImage
import com.jalvetec.tea.R
import com.jalvetec.tea.adapter.FindInfoAdapter
import com.jalvetec.tea.adapter.PostChildAdapter
import com.jalvetec.tea.base.PhotoActivity
import com.jalvetec.tea.entity.find.Dynamic
import com.jalvetec.tea.utils.singleTop
import com.jalvetec.tea.vm.FindViewModel

class FindInfoActivity : ViewModelActivity<FindViewModel>(R.layout.activity_find_info),
    OnRefreshListener, OnLoadMoreListener {

    companion object {
        /**
         * Stores the post id under the "common_key" extra that initUI reads back; singleTop is
         * applied to the intent before it is started.
         */
        fun startActivity(context: Context, findId: Int) {
            val intent = Intent(context, FindInfoActivity::class.java)
                .putExtra("common_key", findId)
            context.startActivity(intent.singleTop())
        }
    }

    private var findId = 0
    private var pageIndex = 1
    private val mAdapter: FindInfoAdapter = FindInfoAdapter()
    /**
     * Header views, bound by createHeaderView and written by setInfoHead; they stay null until the
     * first comment list arrives, and the safe calls skip any that are null.
     */
    private var postAvatar: ImageView? = null
    private var postName: TextView? = null
    private var postTime: TextView? = null
    private var postContent: TextView? = null
    private var postDate: TextView? = null
    private var postShare: ImageView? = null
    private var postTalk: TextView? = null
    private var postCollect: TextView? = null
    private var rvStaffChild: RecyclerView? = null
    private val itemAdapter: PostChildAdapter = PostChildAdapter()

    override val viewModel: Lazy<FindViewModel> = viewModels()

    override fun initViewModel() {
        super.initViewModel()
        viewModel.value.commentListData.observe(this) {
            // Every list emission inflates a fresh header and replaces the old one, so
            // createHeaderView must run before setInfoHead to point the fields at the new views;
            // the reverse order would fill the previous header.
            mAdapter.setHeaderView(createHeaderView())
            setInfoHead(it.dynamic)
            mAdapter.setNewInstance(it.comments)
        }
        viewModel.value.dynamicData.observe(this) {
            // After dynamic data changes, for example after commentsPublish, the box is emptied
            // and the whole list is reloaded, which rebuilds the header.
            findViewById<EditText>(R.id.et_find_comment).setText("")
            initData()
        }
    }

    override fun initUI() {
        // Falls back to 0 when the extra is missing; that id is then used for every load and
        // publish.
        findId = intent.getIntExtra("common_key", 0)
        findViewById<RecyclerView>(R.id.rvCommon).apply {
            layoutManager = LinearLayoutManager(context)
            adapter = mAdapter
        }
        // Keeps the post header visible even when the comment list is empty.
        mAdapter.headerWithEmptyEnable = true
        findViewById<SmartRefreshLayout>(R.id.smRefreshLayout).setOnRefreshListener(this)
        findViewById<SmartRefreshLayout>(R.id.smRefreshLayout).setOnLoadMoreListener(this)
        findViewById<TextView>(R.id.tv_find_send).setOnClickListener {
            val content = findViewById<EditText>(R.id.et_find_comment).text.toString()
            viewModel.value.commentsPublish(findId,content)
        }
    }

    override fun initData() {
        viewModel.value.getCommentList(findId)
    }

    private fun setInfoHead(data:Dynamic){
        postAvatar?.loadCircleImage(
            data.user.avatar ?: "",
            0,
            0,
            R.mipmap.ic_user_default,
            R.mipmap.ic_user_default
        )
        postName?.text = data.user.nickname
        postTime?.text = data.create_time_info
        postContent?.text = data.content
        postDate?.text = data.create
        postTalk?.text = data.comments.toString()
        postCollect?.text = data.flowers.toString()
        // Selection mirrors is_like == 1, so any other value shows as not liked.
        postCollect?.isSelected = data.is_like == 1
        postShare?.setOnClickListener {
            ShareActivity.startActivity(this)
        }
        // The click reads the is_like captured in this data snapshot: 0 likes, any other value
        // cancels. The listener is replaced only when the header is rebuilt on the next list load.
        postCollect?.setOnClickListener {
            if (data.is_like == 0) viewModel.value.dynamicLike(data.id) else viewModel.value.dynamicCancelLike(data.id)
        }
        itemAdapter.setNewInstance(data.images)
        itemAdapter.setOnItemClickListener { _, _, i ->
            PhotoActivity.startActivity(this,data.images,i,true)
        }
    }

    private fun createHeaderView():View{
        val findInfoView = layoutInflater.inflate(R.layout.item_post_list,null)
        // Turn the list divider into a thicker spacer below the header
        val line = findInfoView.findViewById<View>(R.id.view_post_line).layoutParams as LinearLayout.LayoutParams
        // The cast needs the divider's parent in item_post_list to be a LinearLayout; the line
        // becomes getDp(8) tall with a getDp(13) top margin.
        line.apply {
            height = getDp(8)
            setMargins(0,getDp(13),0,0)
        }
        findInfoView.findViewById<View>(R.id.view_post_line).layoutParams = line
        postAvatar = findInfoView.findViewById(R.id.img_post_avatar)
        postName = findInfoView.findViewById(R.id.tv_post_name)
        postTime = findInfoView.findViewById(R.id.tv_post_time)
        postContent = findInfoView.findViewById(R.id.tv_post_info)
        postDate = findInfoView.findViewById(R.id.tv_post_date)
        postShare = findInfoView.findViewById(R.id.img_post_share)
        postTalk = findInfoView.findViewById(R.id.tv_post_talk)
        postCollect = findInfoView.findViewById(R.id.tv_post_collect)
        rvStaffChild = findInfoView.findViewById<RecyclerView>(R.id.rv_post_child)
        // Images are laid out three per row; the single itemAdapter is reused across header
        // rebuilds.
        rvStaffChild?.layoutManager = GridLayoutManager(findInfoView.context,3)
        rvStaffChild?.adapter = itemAdapter
        return findInfoView
    }

    override fun onRefresh(refreshLayout: RefreshLayout) {
        // Refresh and load-more both reload the full comment list for findId. Each tells the
        // layout it is finished right after issuing the request, not when the data arrives.
        pageIndex = 1
        initData()
        findViewById<SmartRefreshLayout>(R.id.smRefreshLayout).finishRefresh()
    }

    override fun onLoadMore(refreshLayout: RefreshLayout) {
        pageIndex++
        initData()
        findViewById<SmartRefreshLayout>(R.id.smRefreshLayout).finishLoadMore()
    }
}
