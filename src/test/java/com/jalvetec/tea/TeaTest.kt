package com.jalvetec.tea

import android.app.Activity
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import java.time.Duration
import com.jalvetec.lib.utils.manager.AccountManager
import org.greenrobot.eventbus.EventBus
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import stubs.machine.TeaMachine
import stubs.server.TeaServer

/** Shared set-up of the job tests: the server stand-in on 127.0.0.1, the machine stand-in reset, helpers to drive screens. */
@RunWith(RobolectricTestRunner::class)
abstract class TeaTest {
    companion object {
        val server: TeaServer by lazy { TeaServer.start().also { System.setProperty("tea.server.url", it.url()) } }
    }

    @Before
    fun startStandIns() {
        server
        TeaMachine.reset()
        // screens of earlier tests stay subscribed to the static default bus (BLE events): each test gets a fresh one
        EventBus::class.java.getDeclaredField("defaultInstance").apply { isAccessible = true }.set(null, null)
    }

    /** Runs the main looper (its clock 100 ms a step) until [done] holds, letting the io threads of the network calls answer meanwhile. */
    fun waitUntil(timeoutMs: Long = 5000, done: () -> Boolean) {
        val end = System.currentTimeMillis() + timeoutMs
        while (true) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
            if (done()) return
            assertTrue("timed out", System.currentTimeMillis() < end)
            Thread.sleep(10)
        }
    }

    /** Logs [mobile] in on the server (creating the user) and stores the token as the app does. */
    fun loggedIn(mobile: String = "13800000001"): String {
        server.user(mobile) ?: server.addUser(mobile, "secret123", "Tester")
        return server.login(mobile).also { AccountManager.saveToken(it); AccountManager.saveIsFirst(false) }
    }

    /** The activity the app started last, created and resumed as the system would. */
    fun <T : Activity> next(type: Class<T>): T {
        val intent = shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity
        assertTrue("expected ${type.simpleName}, got ${intent?.component}", intent?.component?.className == type.name)
        return Robolectric.buildActivity(type, intent).setup().get()
    }

    /** The text of the last toast (the app's toasts show it in a view of their own). */
    fun toast(): String? = ShadowToast.getLatestToast()?.view?.let { texts(it).firstOrNull() }

    /** Every text that shows in [view]'s tree. */
    fun texts(view: View): List<String> = when {
        view.visibility != View.VISIBLE -> emptyList()
        view is TextView -> listOf(view.text.toString())
        view is ViewGroup -> (0 until view.childCount).flatMap { texts(view.getChildAt(it)) }
        else -> emptyList()
    }
}
