/*
 * Shows a splash ad with a countdown, then sends the user to login or the main screen. getOpenAd
 * in initData leads to openAdData, whose observer loads the ad image, makes it open the ad's URL,
 * and starts the countdown with the ad's seconds. Each countdown value updates the skip label
 * until a null or negative value triggers the routing. Tapping skip, or returning from a
 * COMMON_INTENT request with RESULT_OK, also routes.
 */
package com.jalvetec.tea.ui.home

import android.app.Activity
import android.content.Intent
import android.text.TextUtils
import androidx.activity.viewModels
import androidx.lifecycle.Observer
import com.jalvetec.lib.base.ViewModelActivity
import com.jalvetec.lib.extension.loadCenterImage
import com.jalvetec.lib.utils.manager.AccountManager
import com.jalvetec.tea.R
import com.jalvetec.tea.base.WebUrlActivity
import com.jalvetec.tea.ui.login.LoginActivity
import com.jalvetec.tea.utils.COMMON_INTENT
import com.jalvetec.tea.vm.HomeViewModel
import kotlinx.android.synthetic.main.activity_splash.*

class SplashActivity : ViewModelActivity<HomeViewModel>(
    R.layout.activity_splash
) {
    override val viewModel = viewModels<HomeViewModel>()

    override fun initViewModel() {
        super.initViewModel()
        //广告回调
        viewModel.value.openAdData.observe(this, Observer { ad ->
            img_splash_bg.loadCenterImage(ad.image)
            //点击背景
            img_splash_bg.setOnClickListener {
                //打开网页
                WebUrlActivity.startActivity(this, "", ad.url, true)
            }

            // The ad's second value is converted to Int, so this observer alone sets the length of
            // the normal countdown.
            viewModel.value.countdownStart(ad.second.toInt())
        })

        //倒计时回调
        viewModel.value.countdownLiveData.observe(
            this,
            Observer { countdown ->
                if (countdown == null || countdown < 0) {
                    splashIntent()
                } else {
                    // The countdown number is turned into a string and placed into the
                    // tv_skip_ad_form text.
                    tv_skip_ad.text = getString(R.string.tv_skip_ad_form, "" + countdown)
                }
            })
    }

    override fun initUI() {
        //关闭
        tv_skip_ad.setOnClickListener {
            // The countdown is restarted with -1 before routing directly, rather than waiting for
            // a tick.
            viewModel.value.countdownStart(-1)
            splashIntent()
        }
    }

    override fun initData() {
        //获取SplashAD信息
        viewModel.value.getOpenAd()
    }

    private fun splashIntent() {
        // TextUtils.isEmpty is true for both null and "", so either value sends the user to
        // LoginActivity; any other token goes to MainActivity.
        if (TextUtils.isEmpty(AccountManager.token)) {
            LoginActivity.startActivity(this)
        } else {
            MainActivity.startActivity(this)
        }

        // Finishing the activity removes the splash, so pressing back from the next screen does
        // not return here.
        finish()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (resultCode == Activity.RESULT_OK) {
            when (requestCode) {
                // Only a COMMON_INTENT result with RESULT_OK routes onward; any other result
                // leaves the splash showing.
                COMMON_INTENT -> {
                    splashIntent()
                }
            }
        }
    }
}
