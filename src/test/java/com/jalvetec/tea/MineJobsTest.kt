/*
 * Drives the Mine tab and the screens it opens (profile, addresses, favourite articles, feedback,
 * messages, service numbers, about, cache and tutorial) under Robolectric against the server
 * tables. mine() logs in, launches MainActivity on tab 4 and stores it in main, which job31's
 * return step and job38's tab switching need. Child screens are taken with next() and driven
 * through the click, type and toast helpers. back() hands their results to the caller, because
 * finishing a child in a test does not deliver its result. Checks read both the views and the
 * user's server rows.
 */
package com.jalvetec.tea

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.Switch
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.contrarywind.view.WheelView
import com.google.android.exoplayer2.Player
import com.google.android.exoplayer2.SimpleExoPlayer
import com.google.android.exoplayer2.ui.SimpleExoPlayerView
import com.google.android.material.tabs.TabLayout
import com.jalvetec.tea.ui.home.CourseActivity
import com.jalvetec.tea.ui.home.HotsDetailActivity
import com.jalvetec.tea.ui.home.MainActivity
import com.jalvetec.tea.ui.mine.*
import com.scwang.smartrefresh.layout.SmartRefreshLayout
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import java.io.File

class MineJobsTest : TeaTest() {
    private val app get() = RuntimeEnvironment.getApplication()
    /**
     * Set only by mine(); using it before mine() runs throws UninitializedPropertyAccessException.
     */
    private lateinit var main: MainActivity

    /** A logged-in user [mobile] on MainActivity's Mine tab, its header loaded. */
    private fun mine(mobile: String): View {
        loggedIn(mobile)
        main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        main.findViewById<TabLayout>(R.id.tabHome).getTabAt(4)!!.select()
        val view = main.supportFragmentManager.fragments.first { it is MineFragment }.requireView()
        // The header shows "Tester" once the profile has loaded, so later steps see loaded data.
        waitUntil { name(view) == "Tester" }
        return view
    }

    private fun name(mine: View) = mine.findViewById<TextView>(R.id.tv_mine_name).text.toString()
    private fun click(root: View, id: Int) = assertTrue(root.findViewById<View>(id).performClick())
    private fun click(a: Activity, id: Int) = click(a.window.decorView, id)
    private fun type(a: Activity, id: Int, text: String) = a.findViewById<EditText>(id).setText(text)
    private fun text(a: Activity, id: Int) = a.findViewById<TextView>(id).text.toString()
    /**
     * Clears earlier toasts first so the wait sees only the one raised by this click; without the
     * reset an older message would satisfy the wait at once and be returned.
     */
    private fun toastAfter(a: Activity, id: Int): String? { ShadowToast.reset(); click(a, id); waitUntil { toast() != null }; return toast() }
    private fun dialog(): View = ShadowDialog.getLatestDialog().window!!.decorView
    /**
     * Measures and lays out on a 1000 by 5000 area so the rows get bound, because tests run no
     * real layout pass.
     */
    private fun rows(a: Activity): RecyclerView = a.findViewById<RecyclerView>(R.id.rvCommon).apply { measure(0, 0); layout(0, 0, 1000, 5000) }
    private fun row(a: Activity, i: Int): View = rows(a).findViewHolderForAdapterPosition(i)!!.itemView
    /**
     * Collects every WheelView below v depth first, in child order; pickRegion relies on this
     * order matching the picker's first, second and third levels.
     */
    private fun wheels(v: View): List<WheelView> = if (v is WheelView) listOf(v) else if (v is ViewGroup) (0 until v.childCount).flatMap { wheels(v.getChildAt(it)) } else emptyList()
    /**
     * Clicks the first TextView, searching depth first, whose text equals text exactly, and stops
     * there; returns false when none matches or the click is not handled.
     */
    private fun tap(v: View, text: String): Boolean = if (v is TextView && v.text == text) v.performClick() else v is ViewGroup && (0 until v.childCount).any { tap(v.getChildAt(it), text) }
    private fun uid(mobile: String) = server.user(mobile)!!["id"] as Long
    private fun rowsOf(table: String, mobile: String) = server.table(table).filter { it["user_id"] == uid(mobile) }

    /** Picks the region at [indexes] in the three-level picker the tap on [id] opens. */
    private fun pickRegion(a: Activity, id: Int, vararg indexes: Int) {
        click(a, id)
        val w = wheels(dialog())
        // indexes[i] goes to the i-th wheel found; passing more indexes than there are wheels
        // throws.
        indexes.forEachIndexed { i, at -> w[i].currentItem = at }
        assertTrue(tap(dialog(), "Confirm"))
    }

    /** Returns [child]'s result to [parent], as finishing it does. */
    private fun back(child: Activity, parent: Activity) {
        if (!child.isFinishing) child.finish()
        // Robolectric does not pass a finished activity's result to its caller, so this sends the
        // child's result code and data to parent's onActivityResult by hand; the child's intent
        // identifies the pending request. It must run after the child has set its result.
        shadowOf(parent).receiveResult(child.intent, shadowOf(child).resultCode, shadowOf(child).resultIntent)
    }

    @Test
    fun job31_editProfileWithGenderRegionAvatarAndItsChecks() {
        val mine = mine("13800003101")
        click(mine, R.id.img_mine_edit)
        val acc = next(AccountActivity::class.java)
        // Waits for the region data and the stored nickname before editing.
        waitUntil { acc.viewModel.value.provinceUIData != null && text(acc, R.id.et_account_nick) == "Tester" }
        assertEquals("13800003101", text(acc, R.id.tv_account_phone))

        // Save checks fields in a fixed order (nickname, age, city) and stops at the first missing
        // one with its toast.
        type(acc, R.id.et_account_nick, "")
        assertEquals("Please enter a nickname", toastAfter(acc, R.id.tv_account_save))
        type(acc, R.id.et_account_nick, "Tea Lover")
        assertEquals("Please enter your age", toastAfter(acc, R.id.tv_account_save))
        type(acc, R.id.et_account_age, "30")
        assertEquals("Please choose your city", toastAfter(acc, R.id.tv_account_save))

        click(acc, R.id.tc_account_sex)
        // Wheel item 2 shows 女 and is saved as gender 2.
        dialog().findViewById<WheelView>(R.id.wheel_select).currentItem = 2
        click(dialog(), R.id.tv_select_done)
        assertEquals("女", text(acc, R.id.tc_account_sex))
        // Indexes 1, 1, 0 pick Fujian, Xiamen and Siming District; the label puts a space after
        // each name, including the last.
        pickRegion(acc, R.id.tv_account_city, 1, 1, 0)
        assertEquals("Fujian Xiamen Siming District ", text(acc, R.id.tv_account_city))

        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE)
        click(acc, R.id.tv_account_change)
        // Tapping change opens a content picker for a result; the test answers with a local
        // 300-byte file.
        val pick = shadowOf(acc).nextStartedActivityForResult
        assertEquals(Intent.ACTION_GET_CONTENT, pick.intent.action)
        val photo = File(app.filesDir, "me.png").apply { writeBytes(ByteArray(300) { it.toByte() }) }
        shadowOf(acc).receiveResult(pick.intent, Activity.RESULT_OK, Intent().setData(Uri.fromFile(photo)))
        waitUntil { acc.viewModel.value.avatarLiveData.value != null }
        // The chosen image is held in the view model, and the server user's avatar stays as it was
        // until save.
        assertTrue(server.user("13800003101")!!["avatar"] == "")

        click(acc, R.id.tv_account_save)
        waitUntil { acc.isFinishing }
        val user = server.user("13800003101")!!
        assertEquals(listOf("Tea Lover", "30", 2L, listOf("Fujian", "Xiamen", "Siming District")),
            listOf(user["nickname"], user["age"], user["gender"], user["address"]))
        // After save, the avatar is the url of the user's first uploads row.
        assertEquals(rowsOf("uploads", "13800003101")[0]["url"], user["avatar"])
        // Handing the profile screen's result back to main is what makes the header show the new
        // nickname.
        back(acc, main)
        waitUntil { name(mine) == "Tea Lover" }
    }

    @Test
    fun profileRules_storedGenderAndRegionShowAndSaveUnchanged() {
        // A stored gender of 1 and a stored region are expected to show as 男 and as the
        // space-joined label.
        loggedIn("13800003102").also { server.user("13800003102")!!.putAll(mapOf("gender" to 1L, "age" to "41", "address" to listOf("Zhejiang", "Ningbo", "Haishu District"))) }
        click(mine("13800003102"), R.id.img_mine_edit)
        val acc = next(AccountActivity::class.java)
        waitUntil { text(acc, R.id.et_account_age) == "41" }
        assertEquals(listOf("男", "Zhejiang Ningbo Haishu District "), listOf(text(acc, R.id.tc_account_sex), text(acc, R.id.tv_account_city)))
        type(acc, R.id.et_account_age, "42")
        click(acc, R.id.tv_account_save)
        waitUntil { acc.isFinishing }
        val user = server.user("13800003102")!!
        // Changing only the age must leave the stored gender and address unchanged.
        assertEquals(listOf("42", 1L, listOf("Zhejiang", "Ningbo", "Haishu District")), listOf(user["age"], user["gender"], user["address"]))
    }

    @Test
    fun job32_addAddressesWithTheirChecksThenListThem() {
        val mine = mine("13800003201")
        click(mine, R.id.tv_mine_receive)
        val list = next(AddressActivity::class.java)
        waitUntil { list.viewModel.value.addressListData.value != null }

        click(list, R.id.tv_address_add)
        val add = next(AddressEditActivity::class.java)
        waitUntil { add.viewModel.value.provinceUIData != null }
        // The add button reports the first empty field, in this order: recipient, mobile, region,
        // street.
        assertEquals("Please enter the recipient", toastAfter(add, R.id.tv_address_add))
        type(add, R.id.et_address_addressee, "Li Na")
        assertEquals("Please enter the mobile number", toastAfter(add, R.id.tv_address_add))
        type(add, R.id.et_address_mobile, "13900000001")
        assertEquals("Please choose a region", toastAfter(add, R.id.tv_address_add))
        // Indexes 0, 0, 1 pick Shangcheng District of Hangzhou, Zhejiang, which is saved with
        // area_zip 330102.
        pickRegion(add, R.id.tv_address_address, 0, 0, 1)
        assertEquals("Please enter the street address", toastAfter(add, R.id.tv_address_add))
        type(add, R.id.et_address_address_dt, "1 Lake Road")
        // tv_address_woman is saved as gender 2, and the default switch makes this row show
        // "Default" at the top of the list.
        click(add, R.id.tv_address_woman)
        add.findViewById<Switch>(R.id.sw_address_default).isChecked = true
        click(add, R.id.tv_address_add)
        waitUntil { add.isFinishing }
        back(add, list)

        click(list, R.id.tv_address_add)
        val second = next(AddressEditActivity::class.java)
        waitUntil { second.viewModel.value.provinceUIData != null }
        type(second, R.id.et_address_addressee, "Chen Bo")
        type(second, R.id.et_address_mobile, "13900000002")
        pickRegion(second, R.id.tv_address_address, 1, 0, 0)
        type(second, R.id.et_address_address_dt, "8 Harbour Street")
        click(second, R.id.tv_address_add)
        waitUntil { second.isFinishing }
        back(second, list)

        waitUntil { rows(list).adapter!!.itemCount == 2 }
        // Here the region names are joined without spaces, unlike the profile label; the
        // non-default row has no "Default" text, so it yields three texts.
        assertEquals(listOf("Li Na", "13900000001", "Default", "ZhejiangHangzhouShangcheng District"), texts(row(list, 0)))
        assertEquals(listOf("Chen Bo", "13900000002", "FujianFuzhouGulou District"), texts(row(list, 1)))
        val li = rowsOf("addresses", "13800003201").first { it["user_name"] == "Li Na" }
        assertEquals(listOf(2L, "330102", "1 Lake Road"), listOf(li["gender"], li["area_zip"], li["address"]))
    }

    @Test
    fun job32_editDefaultDeleteAndChooseAnAddress() {
        val mobile = "13800003202"
        loggedIn(mobile)
        for ((name, zip) in listOf("Li Na" to "330106", "Chen Bo" to "350102"))
            // Ids are 900 plus the zip's last digit, i.e. 906 and 902; only Li Na starts as the
            // default.
            server.table("addresses").add(mutableMapOf("id" to 900L + zip.takeLast(1).toLong(), "user_id" to uid(mobile), "user_name" to name, "gender" to 1L,
                "mobile" to "13900000009", "address" to "1 Road", "area_zip" to zip, "area" to listOf("A", "B", "C"), "is_default" to if (name == "Li Na") 1L else 0L))
        val mine = mine(mobile)
        click(mine, R.id.tv_mine_receive)
        val list = next(AddressActivity::class.java)
        waitUntil { rows(list).adapter!!.itemCount == 2 }

        click(row(list, 1), R.id.img_address_edit)
        val edit = next(AddressEditActivity::class.java)
        assertEquals("Chen Bo", text(edit, R.id.et_address_addressee))
        // Making Chen Bo the default clears Li Na's flag and moves Chen Bo to row 0, while his
        // area_zip stays 350102.
        edit.findViewById<Switch>(R.id.sw_address_default).isChecked = true
        click(edit, R.id.tv_address_save)
        waitUntil { edit.isFinishing }
        back(edit, list)
        waitUntil { texts(row(list, 0))[0] == "Chen Bo" }
        assertEquals(mapOf("Chen Bo" to 1L, "Li Na" to 0L), rowsOf("addresses", mobile).associate { it["user_name"] to it["is_default"] })
        assertEquals("350102", rowsOf("addresses", mobile).first { it["user_name"] == "Chen Bo" }["area_zip"])

        // Row 1 is now Li Na, so deleting it leaves only Chen Bo.
        click(row(list, 1), R.id.img_address_edit)
        val del = next(AddressEditActivity::class.java)
        click(del, R.id.tv_address_delete)
        waitUntil { del.isFinishing }
        back(del, list)
        waitUntil { rows(list).adapter!!.itemCount == 1 }
        assertEquals(listOf("Chen Bo"), rowsOf("addresses", mobile).map { it["user_name"] })

        // Opened with common_key set to 1, the list acts as a chooser: tapping a row finishes the
        // screen at once and returns the row's id as a string under the same key.
        val choose = Robolectric.buildActivity(AddressActivity::class.java, Intent(app, AddressActivity::class.java).putExtra("common_key", 1)).setup().get()
        waitUntil { rows(choose).adapter!!.itemCount == 1 }
        row(choose, 0).performClick()
        assertTrue(choose.isFinishing)
        assertEquals(rowsOf("addresses", mobile)[0]["id"].toString(), shadowOf(choose).resultIntent.getStringExtra("common_key"))
    }

    @Test
    fun job33_favouriteArticlesArePagedAndOpen() {
        val mobile = "13800003301"
        loggedIn(mobile)
        // Sixteen favourite articles, one more than the first page holds.
        for (id in 1L..16L) server.table("article_favorites").add(mutableMapOf("id" to 3300L + id, "user_id" to uid(mobile), "article_id" to id))
        val mine = mine(mobile)
        click(mine, R.id.tv_mine_article)
        val fav = next(ArticleActivity::class.java)
        // The first page holds 15 items. Loading more adds the 16th, and a refresh reloads only
        // the first page, bringing the count back to 15.
        waitUntil { rows(fav).adapter!!.itemCount == 15 }
        assertEquals(listOf("A short history of oolong", "Master Chen", "2023-12-14"), texts(row(fav, 0)))
        fav.findViewById<SmartRefreshLayout>(R.id.smRefreshLayout).autoLoadMore()
        waitUntil { rows(fav).adapter!!.itemCount == 16 }
        assertEquals("How hot should the water be?", texts(row(fav, 15))[0])
        fav.findViewById<SmartRefreshLayout>(R.id.smRefreshLayout).autoRefresh()
        waitUntil { rows(fav).adapter!!.itemCount == 15 }

        row(fav, 0).performClick()
        val detail = next(HotsDetailActivity::class.java)
        waitUntil { text(detail, R.id.tv_hot_title) == "A short history of oolong" }
    }

    @Test
    fun job34_feedbackIsSentAndMayNotBeEmpty() {
        val mine = mine("13800003401")
        click(mine, R.id.tv_mine_feedback)
        val fb = next(FeedBackActivity::class.java)
        assertEquals("Please enter your feedback", toastAfter(fb, R.id.tv_feedback_put))
        // Whitespace alone counts as empty, so neither attempt stores a feedback row.
        type(fb, R.id.et_feedback_detail, "   ")
        assertEquals("Please enter your feedback", toastAfter(fb, R.id.tv_feedback_put))
        assertTrue(rowsOf("feedback", "13800003401").isEmpty())
        type(fb, R.id.et_feedback_detail, "Please add a bigger cup")
        click(fb, R.id.tv_feedback_put)
        waitUntil { ShadowDialog.getLatestDialog()?.isShowing == true && dialog().findViewById<View>(R.id.tv_common_confirm) != null }
        assertEquals("Please add a bigger cup", rowsOf("feedback", "13800003401")[0]["content"])
        click(dialog(), R.id.tv_common_confirm)
        // Confirming the success dialog closes the screen.
        assertTrue(fb.isFinishing)
    }

    @Test
    fun job35_messagesListDetailAndReadState() {
        val mine = mine("13800003501")
        // The Messages entry is found by its text inside the title bar, not by its id.
        assertTrue(tap(mine.findViewById(R.id.titleBar), "Messages"))
        val news = next(NewsActivity::class.java)
        waitUntil { rows(news).adapter!!.itemCount == 3 }
        // The unread marker of each of the three rows; visible means unread.
        val dots = { (0..2).map { row(news, it).findViewById<View>(R.id.view_news_news).visibility == View.VISIBLE } }
        assertEquals(listOf(true, true, true), dots())
        assertEquals("Keep your machine clean", texts(row(news, 0))[1])

        row(news, 1).performClick()
        val info = next(NewsInfoActivity::class.java)
        assertEquals("Spring tea is here", text(info, R.id.tv_news_title))
        // Once loaded, the detail screen sets RESULT_OK and passes the body to the WebView through
        // loadDataWithBaseURL.
        waitUntil { shadowOf(info).resultCode == Activity.RESULT_OK && shadowOf(info.findViewById<android.webkit.WebView>(R.id.webView)).lastLoadDataWithBaseURL != null }
        assertTrue(shadowOf(info.findViewById<android.webkit.WebView>(R.id.webView)).lastLoadDataWithBaseURL.data.contains("tender and sweet"))
        // Handing that result back makes the list refresh with row 1 marked read and a single
        // message_reads row for message 2.
        back(info, news)
        waitUntil { dots() == listOf(true, false, true) }
        assertEquals(listOf(2L), server.table("message_reads").filter { it["user_id"] == uid("13800003501") }.map { it["message_id"] })
    }

    @Test
    fun job36_serviceNumbersOpenTheDialer() {
        val mine = mine("13800003601")
        click(mine, R.id.tv_mine_service)
        val service = next(ServiceActivity::class.java)
        waitUntil { rows(service).adapter!!.itemCount == 2 }
        assertEquals(listOf("400-800-1234", "13900001111"), (0..1).map { texts(row(service, it))[0] })
        row(service, 1).performClick()
        // ACTION_DIAL only opens the dialer with the number filled in, so no call permission is
        // needed.
        val dial = shadowOf(app).nextStartedActivity
        assertEquals(Intent.ACTION_DIAL, dial.action)
        assertEquals("tel:13900001111", dial.dataString)
    }

    @Test
    fun job37_aboutUsShowsConfigTwo() {
        val mine = mine("13800003701")
        click(mine, R.id.tv_mine_about)
        // The wait makes sure About has been started before next() takes it.
        waitUntil { shadowOf(app).peekNextStartedActivity() != null }
        val about = next(CommonActivity::class.java)
        // Surrounding whitespace is ignored when comparing the shown texts.
        assertTrue(texts(about.window.decorView).map { it.trim() }.containsAll(listOf("About us",
            "Xiaoma Tea makes smart tea machines that brew each tea at its best water, temperature and time.")))
        click(about, R.id.tv_common_put)
        assertTrue(about.isFinishing)
    }

    @Test
    fun job38_clearTheCache() {
        // 2048 bytes are written into a cache subfolder before the tab loads, so the header figure
        // must include nested files.
        File(app.cacheDir, "img").apply { mkdirs() }.resolve("a.bin").writeBytes(ByteArray(2048))
        val mine = mine("13800003801")
        val size = { mine.findViewById<TextView>(R.id.tv_mine_cache).text.toString() }
        // The expected text uses the platform Formatter, so it follows the same formatting rules
        // as the label.
        assertEquals(android.text.format.Formatter.formatFileSize(app, 2048), size())
        click(mine, R.id.rl_mine_cache)
        waitUntil { toast() == "Cache cleared" }
        assertEquals("0 B", size())
        File(app.cacheDir, "b.bin").writeBytes(ByteArray(1000))
        // Switching tabs away and back makes the tab work out the size again, which now counts the
        // 1000-byte file written after clearing.
        main.findViewById<TabLayout>(R.id.tabHome).getTabAt(0)!!.select()
        main.findViewById<TabLayout>(R.id.tabHome).getTabAt(4)!!.select()
        waitUntil { size() == android.text.format.Formatter.formatFileSize(app, 1000) }
    }

    @Test
    fun job39_tutorialPlaysTheNoviceVideo() {
        val mine = mine("13800003901")
        click(mine, R.id.tv_mine_user)
        val course = next(CourseActivity::class.java)
        val player = { course.findViewById<SimpleExoPlayerView>(R.id.exo_course).player as SimpleExoPlayer? }
        // Waits until the player has prepared the video; after that, each tap on the play button
        // toggles playWhenReady.
        waitUntil { player()?.playbackState == Player.STATE_READY }
        click(course, R.id.img_course_play)
        assertTrue(player()!!.playWhenReady)
        click(course, R.id.img_course_play)
        assertTrue(!player()!!.playWhenReady)
    }
}
