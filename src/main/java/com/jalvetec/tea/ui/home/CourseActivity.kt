/*
 * Tutorial screen that requests tutorial 0 in initData. Whenever noviceTutorial emits, it loads
 * that tutorial's graphic and builds a new ExoPlayer for its video URL. Only one player is held at
 * a time, and it is released in onDestroy.
 */
package com.jalvetec.tea.ui.home

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.widget.ImageView
import androidx.activity.viewModels
import androidx.lifecycle.Observer
import com.google.android.exoplayer2.ExoPlayerFactory
import com.google.android.exoplayer2.SimpleExoPlayer
import com.google.android.exoplayer2.extractor.DefaultExtractorsFactory
import com.google.android.exoplayer2.source.ExtractorMediaSource
import com.google.android.exoplayer2.trackselection.AdaptiveTrackSelection
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector
import com.google.android.exoplayer2.ui.SimpleExoPlayerView
import com.google.android.exoplayer2.upstream.DefaultBandwidthMeter
import com.google.android.exoplayer2.upstream.DefaultDataSourceFactory
import com.google.android.exoplayer2.util.Util
import com.jalvetec.lib.base.ViewModelActivity
import com.jalvetec.lib.extension.loadCenterImage
import com.jalvetec.tea.R
import com.jalvetec.tea.utils.singleTop
import com.jalvetec.tea.vm.HomeViewModel

/**
 * 新手教程
 */
class CourseActivity : ViewModelActivity<HomeViewModel>(R.layout.activity_course) {

    companion object {
        fun startActivity(context: Context) {
            context.startActivity(Intent(context, CourseActivity::class.java).singleTop())
        }
    }

    /**
     * 播放器
     */
    private var player: SimpleExoPlayer? = null

    override val viewModel: Lazy<HomeViewModel> = viewModels()

    override fun initUI() {
        findViewById<ImageView>(R.id.img_course_play).setOnClickListener {
            // Toggling playWhenReady pauses or resumes playback; before the first emission player
            // is null and a tap does nothing.
            player?.let { it.playWhenReady = !it.playWhenReady }
        }
    }

    override fun initData() {
        viewModel.value.getNoviceTutorial(0)
    }

    override fun initViewModel() {
        super.initViewModel()
        // The observer is bound to this activity's lifecycle, so updates stop once the activity is
        // destroyed.
        viewModel.value.noviceTutorial.observe(this, Observer {
            findViewById<ImageView>(R.id.img_course_graphic).loadCenterImage(it.graphic)
            val bandwidthMeter = DefaultBandwidthMeter()
            // The previous player is released before it is replaced, so a second emission does not
            // leave two players holding resources.
            player?.release()
            // The adaptive track selector and the data source share one bandwidth meter, so
            // download speed informs track choice.
            player = ExoPlayerFactory.newSimpleInstance(this, DefaultTrackSelector(AdaptiveTrackSelection.Factory(bandwidthMeter)))
            findViewById<SimpleExoPlayerView>(R.id.exo_course).player = player
            val dataSourceFactory = DefaultDataSourceFactory(this, Util.getUserAgent(this, "course"), bandwidthMeter)
            // The source is prepared without a handler or listener; playWhenReady stays false
            // until the play button is tapped.
            player?.prepare(ExtractorMediaSource(Uri.parse(it.video), dataSourceFactory, DefaultExtractorsFactory(), null, null))
        })
    }

    override fun onDestroy() {
        super.onDestroy()
        player?.release()
    }
}
