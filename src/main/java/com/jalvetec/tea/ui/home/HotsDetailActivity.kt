/*
 * Shows one hot article in detail: the article id comes from the launching intent, HomeViewModel
 * is asked for the detail, and its LiveData fills in the author, title, body, time and favourite
 * star. When the detail's cover_type is 2 the cover is played with ExoPlayer; otherwise a cover
 * image is loaded. The player is built by initializePlayer, released in onPause or onStop
 * depending on the API level, and rebuilt in onResume or onStart from the stored videoUrl while
 * isRequest is true. ComponentListener turns playback states into the loading spinner and
 * play-icon visibility, and a favourite toggle leads to a refetch through hotArticleState.
 */
package com.jalvetec.tea.ui.home

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.text.TextUtils
import android.view.GestureDetector
import android.view.MotionEvent
import android.view.View
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView
import androidx.activity.viewModels
import androidx.lifecycle.Observer
import com.google.android.exoplayer2.C
import com.google.android.exoplayer2.ExoPlaybackException
import com.google.android.exoplayer2.ExoPlayerFactory
import com.google.android.exoplayer2.PlaybackParameters
import com.google.android.exoplayer2.Player
import com.google.android.exoplayer2.SimpleExoPlayer
import com.google.android.exoplayer2.extractor.DefaultExtractorsFactory
import com.google.android.exoplayer2.source.ExtractorMediaSource
import com.google.android.exoplayer2.source.MediaSource
import com.google.android.exoplayer2.source.TrackGroupArray
import com.google.android.exoplayer2.source.dash.DashMediaSource
import com.google.android.exoplayer2.source.dash.DefaultDashChunkSource
import com.google.android.exoplayer2.source.smoothstreaming.DefaultSsChunkSource
import com.google.android.exoplayer2.source.smoothstreaming.SsMediaSource
import com.google.android.exoplayer2.trackselection.AdaptiveTrackSelection
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector
import com.google.android.exoplayer2.trackselection.TrackSelectionArray
import com.google.android.exoplayer2.ui.DefaultTimeBar
import com.google.android.exoplayer2.ui.SimpleExoPlayerView
import com.google.android.exoplayer2.ui.TimeBar
import com.google.android.exoplayer2.upstream.BandwidthMeter
import com.google.android.exoplayer2.upstream.DataSource
import com.google.android.exoplayer2.upstream.DefaultBandwidthMeter
import com.google.android.exoplayer2.upstream.DefaultDataSourceFactory
import com.google.android.exoplayer2.upstream.DefaultHttpDataSourceFactory
import com.google.android.exoplayer2.upstream.HttpDataSource
import com.google.android.exoplayer2.upstream.TransferListener
import com.google.android.exoplayer2.util.Util
import com.jalvetec.lib.base.ViewModelActivity
import com.jalvetec.lib.extension.loadCenterImage
import com.jalvetec.lib.extension.loadCircleImage
import com.jalvetec.tea.R
import com.jalvetec.tea.entity.home.HotArticleDetail
import com.jalvetec.tea.utils.singleTop
import com.jalvetec.tea.vm.HomeViewModel

/**
 * 热门详情
 */
class HotsDetailActivity : ViewModelActivity<HomeViewModel>(R.layout.activity_hots_detail) {

    companion object {

        /**
         * 热门详情入口
         * @param hotId 热门文章ID
         */
        fun startActivity(context: Context, hotId: Int) {
            // The "common_key" extra must match the key read in initUI, or the screen falls back
            // to id 0.
            context.startActivity(
                Intent(context, HotsDetailActivity::class.java).putExtra("common_key", hotId).singleTop()
            )
        }
    }

    /**
     * 热门文章ID
     */
    private var hotId: Int = 0

    /**
     * 播放器
     */
    private var player: SimpleExoPlayer? = null
    /**
     * 默认视图
     */
    private var mPlayerView: SimpleExoPlayerView? = null
    /**
     * 轨道选择器
     */
    private var trackSelector: DefaultTrackSelector? = null
    /**
     * 是否视频播放
     */
    private var isRequest: Boolean = false
    /**
     * 播放进度条
     */
    private var mTimeSeekBar: DefaultTimeBar? = null

    /**
     * 视频开始按钮
     */
    private var playIcon: ImageView? = null
    /**
     * 等待时视图
     */
    private var loadingProgressBar: ProgressBar? = null
    /**
     * 数据源加载器
     */
    private var mediaDataSourceFactory: DataSource.Factory? = null
    /**
     * 流量监控
     */
    private var bandwidthMeter: BandwidthMeter? = null
    /**
     * 视频地址，onStop释放播放器后回到前台时用它重建
     */
    private var videoUrl: String = ""

    /**
     * Created lazily through the activity's viewModels delegate, so it keeps its data across
     * configuration changes.
     */
    override val viewModel: Lazy<HomeViewModel> = viewModels()

    override fun initUI() {

        // A missing extra yields 0, which is still passed on to the detail request.
        hotId = intent.getIntExtra("common_key", 0)

        // Must run before any detail arrives, because initializePlayer dereferences bandwidthMeter
        // with !! and buildMediaSource dereferences mediaDataSourceFactory with !!, both set here;
        // initListener also needs mPlayerView and mTimeSeekBar from here, or its listeners are
        // silently skipped.
        initPlayerView()
        initListener()
    }

    override fun initData() {
        // Also called from the hotArticleState observer, so each state change triggers a fresh
        // detail request.
        viewModel.value.getHotArticleDetails(hotId)
    }

    override fun initViewModel() {
        super.initViewModel()
        // Each emitted detail redraws the whole screen and, for a video, builds a new player.
        viewModel.value.hotArticleDetail.observe(this, Observer {
            initDetailUI(it)
        })
        // The emitted value is ignored; any emission refetches the detail, which is how the star's
        // selected state gets refreshed after a favourite call.
        viewModel.value.hotArticleState.observe(this, Observer {
            initData()
        })
    }

    private fun initDetailUI(info: HotArticleDetail) {
        //不是视频则显示图片
        if (info.cover_type == 2) {
            // isRequest gates every lifecycle release and rebuild, so image-only details never
            // touch the player.
            isRequest = true
            findViewById<ImageView>(R.id.img_hots_bg).visibility = View.GONE
            videoUrl = info.cover_video
            initializePlayer(info.cover_video)
        } else {
            isRequest = false
            findViewById<ImageView>(R.id.img_hots_bg).visibility = View.VISIBLE
            findViewById<ImageView>(R.id.img_hots_bg).loadCenterImage(info.cover)
        }
        //详情头像
        findViewById<ImageView>(R.id.img_hots_avatar).loadCircleImage(info.user.avatar)
        //详情作者
        findViewById<TextView>(R.id.tv_hots_name).text = info.user.nickname
        //详情题目
        findViewById<TextView>(R.id.tv_hot_title).text = info.name
        //详情内容
        findViewById<TextView>(R.id.tv_hot_detail).text = info.details
        //发布时间
        findViewById<TextView>(R.id.tv_hots_time).text = info.create_time

        //收藏状态
        findViewById<ImageView>(R.id.img_hot_star).isSelected = info.is_favorites == 1
        // The click does not flip isSelected itself; the star only changes when a new detail
        // arrives and sets it from is_favorites.
        findViewById<ImageView>(R.id.img_hot_star).setOnClickListener {
            //是否收藏
            if (findViewById<ImageView>(R.id.img_hot_star).isSelected) {
                viewModel.value.articleCancelFavorites(info.id)
            } else {
                viewModel.value.articleFavorites(info.id)
            }
        }

    }

    override fun onStart() {
        super.onStart()
        // Rebuilds the player that onStop released, once a video detail has been shown.
        if (Util.SDK_INT > 23 && isRequest && player == null) {
            initializePlayer(videoUrl)
        }
    }

    override fun onResume() {
        super.onResume()
        // Counterpart of onStart for the onPause release up to API 23.
        if (Util.SDK_INT <= 23 && isRequest && player == null) {
            initializePlayer(videoUrl)
        }
    }

    override fun onPause() {
        super.onPause()
        // Up to API 23 the player lives from onResume to onPause; above that, from onStart to
        // onStop, so each path has exactly one release and one rebuild.
        if (Util.SDK_INT <= 23 && isRequest) {
            releasePlayer()
        }
    }

    override fun onStop() {
        super.onStop()
        if (Util.SDK_INT > 23 && isRequest) {
            releasePlayer()
        }
    }

    /**
     * Safe to call repeatedly, since it does nothing once player is null; the selector is dropped
     * because each new player gets its own.
     */
    private fun releasePlayer() {
        if (player != null) {
            player!!.release()
            player = null
            trackSelector = null
        }
    }

    private fun initPlayerView() {
        mPlayerView = findViewById(R.id.exo_play_context_id)
        // The same meter serves as the transfer listener for media data and as the bandwidth input
        // for adaptive track selection in initializePlayer.
        bandwidthMeter = DefaultBandwidthMeter()
        mediaDataSourceFactory = DefaultDataSourceFactory(
            this,
            Util.getUserAgent(this, "mediaPlayerSample"),
            bandwidthMeter as TransferListener?
        )
        loadingProgressBar = findViewById(R.id.loadingProgressBar)
        playIcon = findViewById(R.id.icon_video_play)
        mTimeSeekBar = findViewById(R.id.exo_progress)
    }

    private fun initializePlayer(playerUrl:String) {
        // A refetched detail builds a new player, so the previous one is released first.
        releasePlayer()
        mPlayerView?.requestFocus()
        //轨道选择器
        trackSelector = DefaultTrackSelector(AdaptiveTrackSelection.Factory(bandwidthMeter!!))
        // The player starts paused, so the video only plays after a tap on the icon or the view,
        // or after a scrub.
        player = ExoPlayerFactory.newSimpleInstance(this, trackSelector)
        //暂停播放
        player?.playWhenReady = false
        //绑定播放器到视图
        mPlayerView?.player = player
        playIcon?.setOnClickListener {
            //是否暂停规则
            player?.let {
                player?.playWhenReady = !player!!.playWhenReady
            }
        }
        //解析视频地址
        val uri = Uri.parse(playerUrl)
        //构建数据源
        val mediaSource = buildMediaSource(uri, null)
        player?.prepare(mediaSource)
        // A non-positive timeout keeps the controller visible instead of auto-hiding.
        mPlayerView?.controllerShowTimeoutMs = -1
        // A fresh listener is attached to each new player, because a released player's listeners
        // are not carried over.
        player?.addListener(ComponentListener())
    }

    /**
     * 设置播放监听
     */
    private fun initListener() {
        // Only a confirmed single tap toggles play and pause, so the first tap of a double tap
        // does not.
        val detector = GestureDetector(this, object : GestureDetector.SimpleOnGestureListener() {
            override fun onSingleTapConfirmed(e: MotionEvent): Boolean {
                player?.let {
                    player?.playWhenReady = !player!!.playWhenReady
                }
                return true
            }
        })
        // Returning true consumes every touch, so the player view's own touch handling never sees
        // these events.
        mPlayerView?.setOnTouchListener { v, event ->
            detector.onTouchEvent(event)
            true
        }
        mTimeSeekBar?.addListener(object : TimeBar.OnScrubListener {
            override fun onScrubStart(timeBar: TimeBar?, position: Long) {

            }

            override fun onScrubMove(timeBar: TimeBar?, position: Long) {

            }

            // Seeks and resumes playback whether or not the scrub was canceled.
            override fun onScrubStop(timeBar: TimeBar?, position: Long, canceled: Boolean) {
                player?.seekTo(position)
                player?.playWhenReady = true
            }
        })
    }

    private inner class ComponentListener : Player.EventListener {

        override fun onTracksChanged(trackGroups: TrackGroupArray?, trackSelections: TrackSelectionArray?) {

        }

        override fun onLoadingChanged(isLoading: Boolean) {

        }

        override fun onPlayerStateChanged(playWhenReady: Boolean, playbackState: Int) {
            // BUFFERING and IDLE show the spinner; READY hides it and shows the play icon only
            // while paused; ENDED rewinds and pauses.
            when (playbackState) {
                Player.STATE_BUFFERING -> {
                    showLoading(true)
                }
                Player.STATE_ENDED -> {
                    showLoading(false)
                    playDefault()
                }
                Player.STATE_IDLE -> {
                    showLoading(true)
                }
                Player.STATE_READY -> {
                    showLoading(false)
                    play(playWhenReady)
                }
                else -> {

                }
            }
        }

        override fun onRepeatModeChanged(repeatMode: Int) {

        }

        override fun onPlayerError(error: ExoPlaybackException?) {

        }

        override fun onPlaybackParametersChanged(playbackParameters: PlaybackParameters?) {

        }

    }

    private fun buildMediaSource(uri: Uri, overrideExtension: String?): MediaSource {
        // The only caller passes null, so the type comes from the URL's last path segment, e.g.
        // ".../clip.mpd" gives TYPE_DASH and ".../clip.mp4" gives TYPE_OTHER; a URL with no path
        // makes the !! throw.
        val type =
            if (TextUtils.isEmpty(overrideExtension)) Util.inferContentType(uri.lastPathSegment!!) else Util.inferContentType(
                ".$overrideExtension"
            )
        return when (type) {
            // The manifest is loaded through a factory built without a meter, while media chunks
            // go through mediaDataSourceFactory, which reports to bandwidthMeter.
            C.TYPE_DASH -> DashMediaSource(
                uri,
                buildDataSourceFactory(false),
                DefaultDashChunkSource.Factory(mediaDataSourceFactory!!),
                null,
                null
            )
            C.TYPE_SS -> SsMediaSource(
                uri,
                buildDataSourceFactory(false),
                DefaultSsChunkSource.Factory(mediaDataSourceFactory!!),
                null,
                null
            )
            // HLS and other types are both handled by the extractor source, reading through
            // mediaDataSourceFactory.
            C.TYPE_HLS, C.TYPE_OTHER -> ExtractorMediaSource(
                uri, mediaDataSourceFactory, DefaultExtractorsFactory(),
                null, null
            )
            else -> throw IllegalStateException("Unsupported type: $type")
        }
    }

    private fun buildDataSourceFactory(useBandwidthMeter: Boolean): DataSource.Factory {
        // false yields a null meter, so no transfer reporting happens on this path.
        return buildDataSourceFactory(if (useBandwidthMeter) DefaultBandwidthMeter() else null)
    }

    private fun buildDataSourceFactory(bandwidthMeter: DefaultBandwidthMeter?): DataSource.Factory {
        // Wraps the HTTP factory so that non-HTTP URIs, such as local files, resolve through the
        // default factory.
        return DefaultDataSourceFactory(this.applicationContext, bandwidthMeter,
            buildHttpDataSourceFactory(bandwidthMeter))
    }

    private fun buildHttpDataSourceFactory(bandwidthMeter: DefaultBandwidthMeter?): HttpDataSource.Factory {
        return DefaultHttpDataSourceFactory(Util.getUserAgent(applicationContext, "ExoVideoView"), bandwidthMeter)
    }

    //播放状态决定点击开始图片是否显示
    private fun play(isPlay: Boolean) {
        if (isPlay) {
            playIcon?.visibility = View.GONE
        } else {
            playIcon?.visibility = View.VISIBLE
        }
    }

    //加载决定是否加载
    private fun showLoading(isLoading: Boolean) {
        if (isLoading) {
            loadingProgressBar?.visibility = View.VISIBLE
        } else {
            loadingProgressBar?.visibility = View.GONE
        }
    }

    private fun playDefault() {
        playIcon?.visibility = View.VISIBLE
        // Returns to the start, so after the video ends the next tap replays it from the
        // beginning.
        player?.seekToDefaultPosition()
        player?.playWhenReady = false
    }

    override fun onDestroy() {
        super.onDestroy()
        // The player may already be null after onPause or onStop, in which case the safe call does
        // nothing.
        player?.release()
    }

}
