/*
 * Checks that the splash screen finishes within 15 seconds and then starts the login screen.
 */
package com.jalvetec.tea

import com.jalvetec.tea.ui.home.SplashActivity
import com.jalvetec.tea.ui.login.LoginActivity
import org.junit.Test
import org.robolectric.Robolectric

class StartTest : TeaTest() {
    @Test
    fun splashShowsTheAdThenLogin() {
        val splash = Robolectric.buildActivity(SplashActivity::class.java).setup().get()
        waitUntil(15000) { splash.isFinishing }
        next(LoginActivity::class.java)
    }
}
