/*
 * Walks the app as a user would, from its launcher entry through login to each of five home tabs,
 * and prints what shows instead of asserting. Control passes through open, which builds an
 * activity and makes it the current `screen`. run repeats watch inside waitUntil. Each watch opens
 * any activity the app started, prints the screen's visible text when it changes, and prints new
 * toasts and popups. `shown`, `toasts` and `dialog` hold what was printed last, so each line
 * appears once. Login happens only when the system property start.mobile is set; start.password
 * chooses password login over an SMS code.
 */
package com.jalvetec.tea

import android.app.Activity
import android.app.Dialog
import android.content.Intent
import android.view.View
import android.widget.CheckBox
import android.widget.TextView
import com.google.android.material.tabs.TabLayout
import com.jalvetec.tea.ui.home.MainActivity
import com.jalvetec.tea.ui.login.LoginActivity
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast

/** The start (not a test): runs the app from its launcher activity and prints each screen, toast and popup that shows. */
class StartApp : TeaTest() {
    private val app get() = RuntimeEnvironment.getApplication()
    private lateinit var screen: Activity
    private var shown = ""
    private var dialog: Dialog? = null
    private var toasts = 0

    @Test
    fun start() {
        println("== ${app.javaClass.simpleName} created, server stand-in at ${server.url()}")
        val pm = app.packageManager
        val launcher = Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app.packageName)
        // Picks the launcher activity whose label equals the application's label; `first` throws
        // if none matches.
        val entry = pm.queryIntentActivities(launcher, 0).first { "${it.loadLabel(pm)}" == "${app.applicationInfo.loadLabel(pm)}" }
        open(launcher.setClassName(app, entry.activityInfo.name))
        // Up to 30 s for the app to reach either the login or the home screen, then 2 s more so
        // what follows gets printed.
        run(30000) { screen is LoginActivity || screen is MainActivity }
        run(2000)
        // Without start.mobile the run ends after the first screen.
        val mobile = System.getProperty("start.mobile") ?: return
        val password = System.getProperty("start.password")
        if (screen is LoginActivity) {
            // A popup still showing is confirmed first, so it does not cover the login form.
            dialog?.takeIf { it.isShowing }?.findViewById<View>(R.id.tv_common_confirm)?.let { click(it) }
            // Clicked only when unchecked, because a click on a checked box would clear it.
            screen.findViewById<CheckBox>(R.id.tv_login_agreement).takeIf { !it.isChecked }?.let { click(it) }
            if (password != null) {
                click(R.id.tv_login_type)
                type(R.id.et_login_account, mobile)
                type(R.id.et_login_password, password)
            } else {
                type(R.id.et_login_phone, mobile)
                click(R.id.tv_login_code)
                // Polls the code the server recorded for this number until the send-code request
                // has been handled.
                run(5000) { server.lastSmsCode(mobile) != null }
                type(R.id.et_login_code, server.lastSmsCode(mobile))
            }
            click(R.id.tv_login_put)
            run(10000) { screen is MainActivity }
        }
        for (i in 0 until 5) {
            println("== tab ${i + 1}")
            // Clearing `shown` makes each tab print its text again, even when it matches the
            // previous screen.
            shown = ""
            // `!!` ends the run with an error if the tab bar has fewer than five tabs.
            screen.findViewById<TabLayout>(R.id.tabHome).getTabAt(i)!!.view.performClick()
            run(2000)
        }
    }

    private fun open(intent: Intent) {
        // An intent with no component, such as one meant for the system, is only printed; println
        // returns Unit, which ends open.
        val name = intent.component?.className ?: return println("[system] asked for $intent")
        @Suppress("UNCHECKED_CAST")
        val type = Class.forName(name) as Class<Activity>
        screen = Robolectric.buildActivity(type, intent).setup().get()
        // Prints the new screen at once, and opens any activity it started while being set up.
        watch()
    }

    private fun click(id: Int) = click(screen.findViewById<View>(id))

    /**
     * The 300 ms run afterwards lets the click's effects show before the next step.
     */
    private fun click(v: View) { println("-- click ${app.resources.getResourceEntryName(v.id)}"); v.performClick(); run(300) }

    /**
     * Sets the text directly, without key events.
     */
    private fun type(id: Int, text: String) { println("-- type ${app.resources.getResourceEntryName(id)}: $text"); screen.findViewById<TextView>(id).text = text }

    /** Lets the app run for [ms] or until [done], printing what shows meanwhile. */
    private fun run(ms: Long, done: () -> Boolean = { false }) {
        // waitUntil gets 5 s more than `ms`, so the time check here normally ends the loop before
        // waitUntil's own timeout fails it; run(2000) ends after about 2 s, and the limit is 7 s.
        val end = System.currentTimeMillis() + ms
        waitUntil(ms + 5000) { watch(); done() || System.currentTimeMillis() > end }
    }

    private fun watch() {
        // nextStartedActivity removes the intent it returns, so each started activity is opened
        // once.
        shadowOf(app).nextStartedActivity?.let { open(it) }
        val line = "[${screen.javaClass.simpleName}] " + texts(screen.window.decorView).filter { it.isNotBlank() }.joinToString(" | ")
        if (line != shown) println(line.also { shown = it })
        // A rise in the toast count prints only the latest toast's text, even if several showed
        // within one step.
        if (ShadowToast.shownToastCount() > toasts) println("[toast] " + toast()).also { toasts = ShadowToast.shownToastCount() }
        val d = ShadowDialog.getLatestDialog()
        // Prints a popup only when it differs from the last one printed and is showing.
        if (d != dialog && d?.isShowing == true) println("[popup] " + texts(d.window!!.decorView).filter { it.isNotBlank() }.joinToString(" | ")).also { dialog = d }
    }
}
