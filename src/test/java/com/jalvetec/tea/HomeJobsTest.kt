/*
 * Robolectric tests that drive the Home tab, ranking, hot articles, encyclopedia, tea-garden web
 * bridge, wallet, coin records, exchanges and shop links against the base class's in-process
 * server. Each test logs in its own mobile number through user(), seeds table rows with put(),
 * starts MainActivity with main(), and then moves through the UI by visible text. find(), view(),
 * tap() and row() search the decor view tree for a visible TextView and climb to the ancestor that
 * takes clicks or to the list row. open() and next() take the next started intent and build that
 * activity. back() hands a finished child's result to its caller by hand, so a caller's
 * onActivityResult path runs.
 */
package com.jalvetec.tea

import android.app.Activity
import android.content.pm.ApplicationInfo
import android.content.pm.PackageInfo
import android.view.View
import android.view.ViewGroup
import android.webkit.WebView
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.ViewPager
import com.chad.library.adapter.base.BaseQuickAdapter
import com.google.android.exoplayer2.Player
import com.google.android.exoplayer2.SimpleExoPlayer
import com.google.android.exoplayer2.ui.SimpleExoPlayerView
import com.google.android.material.tabs.TabLayout
import com.jalvetec.lib.network.HttpClient
import com.jalvetec.tea.base.WebUrlActivity
import com.jalvetec.tea.entity.home.ExchangeRecord
import com.jalvetec.tea.entity.home.HomeRank
import com.jalvetec.tea.ui.find.ShareActivity
import com.jalvetec.tea.ui.home.CourseActivity
import com.jalvetec.tea.ui.home.EncyclopediaActivity
import com.jalvetec.tea.ui.home.ExchangeActivity
import com.jalvetec.tea.ui.home.HotsActivity
import com.jalvetec.tea.ui.home.HotsDetailActivity
import com.jalvetec.tea.ui.home.LogisticsActivity
import com.jalvetec.tea.ui.home.MainActivity
import com.jalvetec.tea.ui.home.RankActivity
import com.jalvetec.tea.ui.home.RecordActivity
import com.jalvetec.tea.ui.home.WalletActivity
import com.jalvetec.tea.ui.home.WebActivity
import com.jalvetec.tea.ui.mine.AccountActivity
import com.jalvetec.tea.ui.mine.AddressActivity
import com.jalvetec.tea.ui.mine.CommonActivity
import com.scwang.smartrefresh.layout.SmartRefreshLayout
import java.time.Instant
import okhttp3.OkHttpClient
import lecho.lib.hellocharts.model.SelectedValue
import lecho.lib.hellocharts.view.PieChartView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowDialog

/**
 * Every test uses a different mobile number and reads rows filtered by uid, so rows seeded by
 * other tests do not change what is asserted.
 */
class HomeJobsTest : TeaTest() {
    /**
     * A getter, so each use reads the current Robolectric application.
     */
    private val app get() = RuntimeEnvironment.getApplication()
    /**
     * uid and token are only meaningful after user() has run; put() calls that pass uid and
     * address() rely on that order.
     */
    private var uid = 0L
    private var token = ""

    /** A user of this test's own, logged in. */
    private fun user(mobile: String, name: String = "Tester") {
        // loggedIn returns the session token, which the tea-garden test later expects inside the
        // loaded URL.
        token = loggedIn(mobile)
        // The server's user row is edited in place so the dashboard shows the chosen nickname, and
        // its id is read through Number because the row may hold it as Int or Long.
        server.user(mobile)!!.let { it["nickname"] = name; uid = (it["id"] as Number).toLong() }
    }

    /** MainActivity started with the Home tab's dashboard loaded. */
    private fun main(): MainActivity = Robolectric.buildActivity(MainActivity::class.java).setup().get().also { m ->
        waitUntil { "Hot picks" in texts(m.window.decorView) }
    }

    /**
     * Locked on server so the id scan and the insert cannot interleave with other code that locks
     * it. The new id is the table's largest id plus one, so ids 3 and 7 give 8 and an empty table
     * gives 1. The caller's pairs come after the defaults, so a pair named id or create_time
     * overrides them. create_time is the current epoch second plus server.shift.
     */
    private fun put(table: String, vararg kv: Pair<String, Any>): MutableMap<String, Any> = synchronized(server) {
        val rows = server.table(table)
        val id = (rows.maxOfOrNull { (it["id"] as Number).toLong() } ?: 0L) + 1
        mutableMapOf<String, Any>("id" to id, "create_time" to Instant.now().epochSecond + server.shift, *kv).also { rows.add(it) }
    }

    /**
     * Matches by toString on both sides, so 3 stored as Int equals 3L passed here. The result is a
     * filtered copy taken under the lock.
     */
    private fun rows(table: String, vararg kv: Pair<String, Any>) =
        synchronized(server) { server.table(table).filter { r -> kv.all { r[it.first].toString() == it.second.toString() } } }


    /**
     * On failure the message is the full list of visible texts, which shows what the screen held
     * instead.
     */
    private fun shows(a: Activity, vararg want: String) = texts(a.window.decorView).let { assertTrue("$it", it.containsAll(want.toList())) }

    /**
     * Depth-first search in child order that returns the first match. A view that is not VISIBLE
     * is dropped with its whole subtree, even when it would match.
     */
    private fun find(v: View, p: (View) -> Boolean): View? = when {
        v.visibility != View.VISIBLE -> null
        p(v) -> v
        v is ViewGroup -> (0 until v.childCount).firstNotNullOfOrNull { find(v.getChildAt(it), p) }
        else -> null
    }

    /**
     * The whole text must equal the argument exactly; a partial match is not found.
     */
    private fun view(a: Activity, text: String) = find(a.window.decorView) { it is TextView && it.text.toString() == text }
        ?: throw AssertionError("no \"$text\" in ${texts(a.window.decorView)}")

    /** Clicks the text as a user would: the view under the finger that takes clicks. */
    private fun tap(a: Activity, text: String) {
        // Precondition: some ancestor of the matched text has a click listener, or the climb
        // reaches a parent that is not a View and the cast throws.
        var v = view(a, text)
        // Climbs because list rows and buttons often set the listener on a container rather than
        // on the TextView itself.
        while (!v.hasOnClickListeners()) v = v.parent as View
        // performClick runs the listener synchronously on the test thread.
        v.performClick()
    }

    /** The list row that shows [text]. */
    private fun row(a: Activity, text: String): View {
        // The row is the direct child of the RecyclerView, so per-row buttons such as tv_wallet_go
        // can be found by id inside the right row.
        var v = view(a, text)
        while (v.parent !is RecyclerView) v = v.parent as View
        return v
    }

    /**
     * nextStartedActivity removes the intent from the queue, so each started activity can be
     * opened once.
     */
    private fun <T : Activity> open(type: Class<T>): ActivityController<T> {
        // A null intent makes the assertion below fail instead of building a blank activity.
        val intent = shadowOf(app).nextStartedActivity
        assertEquals(type.name, intent?.component?.className)
        // Built with the captured intent, so the extras the caller set reach the new activity;
        // setup() runs create, start and resume.
        return Robolectric.buildActivity(type, intent).setup()
    }

    /**
     * Uses peek, so the intent stays queued for a following next() or open().
     */
    private fun started(type: Class<*>) {
        waitUntil { shadowOf(app).peekNextStartedActivity()?.component?.className == type.name }
    }

    /** Hands [to]'s result back to [from], as the system does when [to] finishes. */
    private fun back(from: Activity, to: Activity) =
        shadowOf(from).receiveResult(to.intent, shadowOf(to).resultCode, shadowOf(to).resultIntent)

    /**
     * Seeds one default address for the current uid; the name "Sun Li" is what chooseAddress()
     * waits for and taps.
     */
    private fun address() = put("addresses", "user_id" to uid, "user_name" to "Sun Li", "mobile" to "13900000000", "gender" to 1L,
        "address" to "1 Tea Road", "area_zip" to "330106", "area" to listOf("Zhejiang", "Hangzhou", "Xihu District"), "is_default" to 1L)

    /** In AddressActivity (opened to choose), taps the address; its result goes back to [from]. */
    private fun chooseAddress(from: Activity) {
        // The picker is opened from the intent the caller just started, so a choose request must
        // be pending.
        val pick = next(AddressActivity::class.java)
        waitUntil { "Sun Li" in texts(pick.window.decorView) }
        tap(pick, "Sun Li")
        // Hands the picker's result code and intent to the screen that asked for an address.
        back(from, pick)
    }

    /**
     * Opens the wallet from the Home tab and returns its controller, so tests can also drive its
     * lifecycle.
     */
    private fun wallet(main: MainActivity): ActivityController<WalletActivity> {
        tap(main, "Wallet")
        val http = HttpClient.retrofit.callFactory() as OkHttpClient
        // Waits for the goods list and for OkHttp to have no running calls, so assertions on the
        // wallet do not race with its pending requests.
        return open(WalletActivity::class.java).also { w -> waitUntil { "Tea cup" in texts(w.get().window.decorView) && http.dispatcher.runningCallsCount() == 0 } }
    }

    /**
     * True when the Home TabLayout has index 1 selected, which the drink and brew-task flows are
     * expected to switch to.
     */
    private fun deviceTabSelected(main: MainActivity) = main.findViewById<TabLayout>(R.id.tabHome).selectedTabPosition == 1

    @Test
    fun dashboardShowsTodaysDrinksRecommendationHotsAndRankingAndRefreshesOnPull() {
        user("13800001011", "Dash")
        // 100 logs of type 2 at water 2 add up to 200, and the single type-3 log below gives 50;
        // the test expects these as "200 ml" and "50 ml".
        repeat(100) { put("brew_logs", "user_id" to uid, "type" to 2L, "number" to 1L, "water" to 2L) }
        put("brew_logs", "user_id" to uid, "type" to 3L, "number" to 1L, "water" to 50L)
        val main = main()
        waitUntil { main.findViewById<TextView?>(R.id.tv_home_a_name)?.text == "Dash" }
        shows(main, "乌龙茶", "200 ml", "红茶", "50 ml", "How hot should the water be?")
        val advice = main.findViewById<TextView>(R.id.tv_drink_recommend).text.toString()
        // The advice line must name one of the rows in the server's recommend table.
        assertTrue(rows("recommend").any { advice == "Recommended for you: ${it["name"]}" })
        val pie = main.findViewById<PieChartView>(R.id.pie_chart)
        // The pie has one slice per tea type with the totals above, in the order 200 then 50.
        assertEquals(listOf(200f, 50f), pie.pieChartData.values.map { it.value })
        // Selecting slice index 1 puts that slice's name and volume into the chart's centre texts.
        pie.selectValue(SelectedValue(1, 0, SelectedValue.SelectedValueType.NONE))
        assertEquals("红茶", pie.pieChartData.centerText1)
        assertEquals("50ml", pie.pieChartData.centerText2)
        val list = main.findViewById<RecyclerView>(R.id.rvCommon)
        // The rank item is only bound once the list scrolls to its end, so the rank view is looked
        // up after that.
        list.scrollToPosition(list.adapter!!.itemCount - 1)
        waitUntil { main.findViewById<TextView?>(R.id.tv_rank_position) != null }
        assertEquals("4", main.findViewById<TextView>(R.id.tv_rank_position).text)
        list.scrollToPosition(0)

        // This type-4 log is added after the first load, so its tea only appears once the pull
        // refresh has refetched.
        put("brew_logs", "user_id" to uid, "type" to 4L, "number" to 1L, "water" to 30L)
        main.findViewById<SmartRefreshLayout>(R.id.smRefreshLayout).autoRefresh()
        waitUntil { "花草茶" in texts(main.window.decorView) }
    }

    @Test
    fun bannerItemOpensByItsType() {
        user("13800001012")
        val main = main()
        // The banner's first child is its ViewPager.
        val pager = main.findViewById<ViewGroup>(R.id.home_banner).getChildAt(0) as ViewPager
        fun page(p: Int): View {
            pager.setCurrentItem(p, false)
            // The page on screen is the child whose left edge equals the pager's scrollX; the wait
            // covers the layout pass after setCurrentItem.
            waitUntil { (0 until pager.childCount).any { pager.getChildAt(it).left == pager.scrollX } }
            return (0 until pager.childCount).map { pager.getChildAt(it) }.first { it.left == pager.scrollX }
        }
        page(0).performClick()
        // Waits for the intent without taking it, then next() below consumes it.
        started(CommonActivity::class.java)
        assertTrue("Oolong" in texts(next(CommonActivity::class.java).window.decorView))
        page(1).performClick()
        // The second banner opens the same common screen and only its common_key extra, 2, is
        // checked.
        assertEquals(2, shadowOf(app).nextStartedActivity.getIntExtra("common_key", 0))
        page(2).performClick()
        val web = next(WebUrlActivity::class.java)
        assertTrue("Tea shop" in texts(web.window.decorView))
        // The third banner loads the server's banner file URL in the web screen.
        assertEquals(server.url() + "files/banner/3.png", shadowOf(web.findViewById<WebView>(R.id.web_url)).lastLoadedUrl)
    }

    @Test
    fun rankingLoadsTheNextPageOnLoadMore() {
        user("13800001013")
        for (i in 1..16) {
            // User i logs 50 - i brews, so counts run from 49 for "Fan 1" down to 34 for "Tail" (i
            // = 16), the fewest of the sixteen.
            val u = server.addUser("138000020%02d".format(i), "secret123", if (i == 16) "Tail" else "Fan $i")
            repeat(50 - i) { put("brew_logs", "user_id" to u["id"]!!, "type" to 2L, "number" to 1L, "water" to 100L) }
        }
        val main = main()
        tap(main, "Full ranking")
        val rank = next(RankActivity::class.java)
        val list = (rank.findViewById<RecyclerView>(R.id.rvCommon).adapter as BaseQuickAdapter<HomeRank, *>)
        // The first page holds 12 entries, and with "Tail" ranked last it is expected to be
        // missing from that page.
        waitUntil(15000) { list.data.size == 12 }
        assertFalse(list.data.any { it.nickname == "Tail" })
        rank.findViewById<SmartRefreshLayout>(R.id.smRefreshLayout).autoLoadMore()
        // Load more fetches the next page, which is where "Tail" is expected to show.
        waitUntil(15000) { list.data.any { it.nickname == "Tail" } }
    }

    @Test
    fun hotArticlesPageAndTheDetailPlaysItsVideoCover() {
        user("13800001014")
        val main = main()
        tap(main, "More")
        val hots = next(HotsActivity::class.java)
        val grid = hots.findViewById<RecyclerView>(R.id.rvCommon)
        // The first page holds 15 articles and one load-more brings the total to 16.
        waitUntil { grid.adapter!!.itemCount == 15 }
        hots.findViewById<SmartRefreshLayout>(R.id.smRefreshLayout).autoLoadMore()
        waitUntil { grid.adapter!!.itemCount == 16 }
        tap(hots, "Spring tea arrives")
        val screen = open(HotsDetailActivity::class.java)
        val detail = screen.get()
        waitUntil { "Master Chen" in texts(detail.window.decorView) }
        assertTrue(texts(detail.window.decorView).contains("The first picking of the year is tender and sweet. Brew it light and short."))
        // The static cover image is hidden for this article, which plays a video in its place.
        assertEquals(View.GONE, detail.findViewById<View>(R.id.img_hots_bg).visibility)
        val view = detail.findViewById<SimpleExoPlayerView>(R.id.exo_play_context_id)
        val player = view.player as SimpleExoPlayer
        val play = detail.findViewById<View>(R.id.icon_video_play)
        // The play icon is expected to show only once the player has buffered to STATE_READY.
        waitUntil { player.playbackState == Player.STATE_READY && play.visibility == View.VISIBLE }
        play.performClick()
        waitUntil { play.visibility == View.GONE }

        // the star refetches the detail: its new player replaces the old one, which is released
        detail.findViewById<View>(R.id.img_hot_star).performClick()
        // Checks by identity that the star's refetch installed a new player, and that the new one
        // is ready.
        waitUntil { view.player !== player && (view.player as SimpleExoPlayer).playbackState == Player.STATE_READY }
        // The replaced player must have been released, which puts it back in STATE_IDLE.
        assertEquals(Player.STATE_IDLE, player.playbackState)
        // back from the background, the video plays again
        val before = view.player
        // A full background round trip: stop and start again are expected to build yet another
        // ready player.
        screen.pause().stop().start().resume()
        waitUntil { view.player !== before && (view.player as SimpleExoPlayer).playbackState == Player.STATE_READY }
        play.performClick()
        waitUntil { play.visibility == View.GONE }
    }

    @Test
    fun starFavouritesAndUnfavouritesAHotArticle() {
        user("13800001015")
        val main = main()
        tap(main, "Five servings from one bag")
        val detail = next(HotsDetailActivity::class.java)
        val star = detail.findViewById<ImageView>(R.id.img_hot_star)
        waitUntil { "Tea editor" in texts(detail.window.decorView) }
        // This article has no video, so its cover image stays visible.
        assertEquals(View.VISIBLE, detail.findViewById<View>(R.id.img_hots_bg).visibility)
        assertFalse(star.isSelected)
        star.performClick()
        waitUntil { star.isSelected }
        // Starring stores one favourite row keyed by user and article 3.
        assertEquals(1, rows("article_favorites", "user_id" to uid, "article_id" to 3L).size)
        star.performClick()
        waitUntil { !star.isSelected }
        // Unstarring deletes the row rather than flagging it, so none is left for this user.
        assertTrue(rows("article_favorites", "user_id" to uid).isEmpty())
    }

    @Test
    fun encyclopediaListsItsSectionsAndAnItemOpensItsPage() {
        user("13800001016")
        val main = main()
        tap(main, "Encyclopedia")
        val wiki = next(EncyclopediaActivity::class.java)
        waitUntil { "Tea kinds" in texts(wiki.window.decorView) }
        shows(wiki, "Tea kinds", "Oolong", "Pu-erh", "White tea")
        // Position 2 is not bound at first, so the list scrolls there to show the "Caffeine"
        // section and then back to reach "Oolong".
        wiki.findViewById<RecyclerView>(R.id.rvCommon).scrollToPosition(2)
        waitUntil { "Caffeine" in texts(wiki.window.decorView) }
        wiki.findViewById<RecyclerView>(R.id.rvCommon).scrollToPosition(0)
        waitUntil { "Oolong" in texts(wiki.window.decorView) }
        tap(wiki, "Oolong")
        started(WebActivity::class.java)
        val page = next(WebActivity::class.java)
        assertTrue("Oolong" in texts(page.window.decorView))
        // The entry's page is HTML loaded with loadDataWithBaseURL, not a URL.
        assertTrue(shadowOf(page.findViewById<WebView>(R.id.webView)).lastLoadDataWithBaseURL.data.startsWith("<p>Half-fermented"))
    }

    @Test
    fun teaGardenBridgeChoosesAnAddressWatchesAndDrinks() {
        user("13800001017")
        val addressId = address()["id"]!!
        val main = main()
        tap(main, "Tea garden")
        val garden = next(WebUrlActivity::class.java)
        val web = shadowOf(garden.findViewById<WebView>(R.id.web_url))
        // The login token is passed to the web page as a query parameter.
        assertEquals("https://dev.app.example/dist/#/?token=$token", web.lastLoadedUrl)
        // The page's bridge is registered under the name "android"; calling its methods directly
        // stands in for the page's JavaScript.
        val page = web.getJavascriptInterface("android") as WebUrlActivity.JS
        page.chooseAddress("7")
        // The garden activity asked for an address for gift 7, and the chosen one comes back
        // through its result.
        chooseAddress(garden)
        // After saving, the activity calls back into the page by loading a javascript: URL.
        waitUntil { web.lastLoadedUrl == "javascript:exchangeSuc()" }
        // Exactly one gift row must exist, carrying the id of the seeded address.
        assertEquals(addressId, rows("tea_plant_gifts", "user_id" to uid, "gift_id" to 7L).single()["address_id"])
        page.watch()
        assertEquals(CourseActivity::class.java.name, shadowOf(app).nextStartedActivity.component!!.className)
        // drink finishes the garden screen, and main switches tab only once the result is handed
        // back below.
        page.drink()
        assertTrue(garden.isFinishing)
        back(main, garden)
        assertTrue(deviceTabSelected(main))
    }

    @Test
    fun walletShowsTasksAndGoodsAndSignsInOnceADay() {
        user("13800001018")
        val w = wallet(main()).get()
        val sign = w.findViewById<TextView>(R.id.tv_wallet_sign)
        waitUntil { "Not signed in today" in texts(w.window.decorView) }
        shows(w, "0 points", "Complete your profile", "Daily sign-in", "Invite a friend", "Tea tray")
        sign.performClick()
        waitUntil { sign.text == "Signed in" }
        // A sign-in is worth 5 coins, shown both in the toast and in the score.
        waitUntil { toast() == "Signed in, +5 tea coins" }
        assertEquals("5 points", w.findViewById<TextView>(R.id.tv_wallet_sign_score).text)
        // Exactly one sign row is stored for the user.
        assertEquals(1, rows("signs", "user_id" to uid).size)
    }

    @Test
    fun taskGoesToItsScreenAndADoneTaskIsClaimed() {
        user("13800001019")
        val main = main()
        val wc = wallet(main)
        val w = wc.get()
        row(w, "Invite a friend").findViewById<View>(R.id.tv_wallet_go).performClick()
        // The invite task starts the share screen; the intent is taken so the next check sees the
        // profile intent.
        assertEquals(ShareActivity::class.java.name, shadowOf(app).nextStartedActivity.component!!.className)
        row(w, "Complete your profile").findViewById<View>(R.id.tv_wallet_go).performClick()
        val profile = shadowOf(app).nextStartedActivity
        assertEquals(AccountActivity::class.java.name, profile.component!!.className)
        // Marks the profile as complete on the server, so the refetch on return offers the reward.
        server.user("13800001019")!!["datum"] = 1L
        shadowOf(w).receiveResult(profile, Activity.RESULT_OK, null)
        // Pausing and resuming makes the wallet reload, which turns the task's button into
        // "Claim".
        wc.pause().resume()
        waitUntil { "Claim" in texts(row(w, "Complete your profile")) }
        assertFalse(w.isFinishing)
        // Returning from the profile screen must not finish the wallet or show any toast.
        assertNull(toast())
        tap(w, "Claim")
        waitUntil { "Claimed" in texts(row(w, "Complete your profile")) }
        // Claiming adds 20 coins, which the score then shows as "20 points".
        waitUntil { toast() == "Reward received, +20 tea coins" }
        assertEquals("20 points", w.findViewById<TextView>(R.id.tv_wallet_sign_score).text)
        row(w, "Brew a cup today").findViewById<View>(R.id.tv_wallet_go).performClick()
        // The brew task finishes the wallet, and the handed-back result moves main to tab 1.
        assertTrue(w.isFinishing)
        back(main, w)
        assertTrue(deviceTabSelected(main))
    }

    @Test
    fun exchangeIsRefusedWhenCoinsAreShortThenTakesADeliveryAddress() {
        user("13800001020")
        // 10 coins is enough for the tea cup (10 points) but not for the tray (100 points).
        server.user("13800001020")!!["score"] = 10L
        address()
        val w = wallet(main()).get()
        fun exchange(goods: String) {
            row(w, goods).findViewById<View>(R.id.tv_wallet_exchange).performClick()
            val confirm = ShadowDialog.getLatestDialog()
            // The confirm dialog states the price of the chosen goods.
            assertTrue(texts(confirm.window!!.decorView).contains("Exchange for ${if (goods == "Tea cup") 10 else 100} points?"))
            confirm.findViewById<View>(R.id.tv_common_confirm).performClick()
        }
        exchange("Tea tray")
        waitUntil { toast() == "Not enough tea coins" }
        // A refused exchange writes no order.
        assertTrue(rows("orders", "user_id" to uid).isEmpty())
        exchange("Tea cup")
        waitUntil { ShadowDialog.getLatestDialog().findViewById<View>(R.id.tv_exchange_confirm) != null }
        // The cup's 10 points are taken before the address is chosen, leaving 0.
        assertEquals(0L, server.user("13800001020")!!["score"])
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.tv_exchange_confirm).performClick()
        chooseAddress(w)
        waitUntil { w.isFinishing }
        assertEquals("Shipping address saved", toast())
        // The order keeps the name from the chosen address.
        assertEquals("Sun Li", rows("orders", "user_id" to uid).single()["user_name"])
    }

    @Test
    fun coinRecordsPageAndLinkToMyExchanges() {
        user("13800001021")
        // 16 coin rows against a page size of 15 make one load-more necessary.
        for (i in 1..16) put("coins", "user_id" to uid, "title" to "Coin $i", "score" to 1L, "create" to "2024-01-01 10:00")
        val w = wallet(main()).get()
        tap(w, "Records")
        val records = next(RecordActivity::class.java)
        val list = records.findViewById<RecyclerView>(R.id.rvCommon)
        waitUntil { list.adapter!!.itemCount == 15 }
        // The row for "Coin 16" is expected on the first page, showing the stored create text.
        assertTrue(texts(row(records, "Coin 16")).contains("2024-01-01 10:00"))
        records.findViewById<SmartRefreshLayout>(R.id.smRefreshLayout).autoLoadMore()
        waitUntil { list.adapter!!.itemCount == 16 }
        tap(records, "My exchanges")
        next(ExchangeActivity::class.java)
    }

    @Test
    fun myExchangesShowLogisticsAndConfirmReceiptOnceShipped() {
        user("13800001022")
        // Each order starts at status 1 with no carrier, no tracking number and an empty logistics
        // list.
        fun order(name: String) = put("orders", "user_id" to uid, "goods_id" to 1L, "name" to name, "title" to name, "score" to 10L,
            "status" to 1L, "cover" to "", "express_name" to "", "express_number" to "", "logistics" to ArrayList<Any>())
        order("Tea cup")
        val shipped = (order("Tea tray")["id"] as Number).toLong()
        // Only the tray is shipped, so the cup stays unshipped.
        server.ship(shipped, "SF Express", "SF123")
        tap(wallet(main()).get(), "Records")
        tap(next(RecordActivity::class.java), "My exchanges")
        val exchanges = next(ExchangeActivity::class.java)
        waitUntil { "Tea tray" in texts(exchanges.window.decorView) }
        row(exchanges, "Tea cup").findViewById<View>(R.id.tv_exchange_logistics).performClick()
        // Asking for logistics on an unshipped order shows a toast and opens no screen.
        waitUntil { toast() == "The order has not been shipped yet" }
        row(exchanges, "Tea tray").findViewById<View>(R.id.tv_exchange_logistics).performClick()
        val logistics = next(LogisticsActivity::class.java)
        waitUntil { "Carrier: SF Express" in texts(logistics.window.decorView) }
        shows(logistics, "Tracking number: SF123", "Shipped by SF Express, number SF123")
        row(exchanges, "Tea tray").findViewById<View>(R.id.tv_exchange_over).performClick()
        val list = exchanges.findViewById<RecyclerView>(R.id.rvCommon).adapter as BaseQuickAdapter<ExchangeRecord, *>
        // The first tap on tv_exchange_over marks the order received, which is status 3 in the
        // list's data.
        waitUntil { list.data.first { it.name == "Tea tray" }.status == 3 }
        row(exchanges, "Tea tray").findViewById<View>(R.id.tv_exchange_over).performClick()
        // A second tap on an already received order only shows a toast.
        waitUntil { toast() == "The order has been received" }
    }

    @Test
    fun shopLinksOpenTheShopAppOrItsMarketPage() {
        user("13800001023")
        val main = main()
        // Tab 3 is the mall page holding the shop button.
        main.findViewById<TabLayout>(R.id.tabHome).getTabAt(3)!!.view.performClick()
        main.findViewById<View>(R.id.tv_mall_buy).performClick()
        // With the shop app absent, the button opens the app's market page by package.
        assertEquals("market://details?id=com.taobao.taobao", shadowOf(app).nextStartedActivity.dataString)
        // Registering the package with the shadow package manager makes the shop app count as
        // installed.
        shadowOf(app.packageManager).installPackage(PackageInfo().apply {
            packageName = "com.taobao.taobao"
            applicationInfo = ApplicationInfo().apply { packageName = "com.taobao.taobao" }
        })
        main.findViewById<View>(R.id.tv_mall_buy).performClick()
        val shop = shadowOf(app).nextStartedActivity
        assertEquals("com.taobao.browser.BrowserActivity", shop.component!!.className)
        // With the app installed, the shop's page is opened in the app's own browser activity.
        assertEquals("https://mall-shop.example/?shop=demo&app=android", shop.dataString)
        main.findViewById<TabLayout>(R.id.tabHome).getTabAt(0)!!.view.performClick()
        wallet(main).get().findViewById<View>(R.id.tv_wallet_buy).performClick()
        // The wallet's buy button opens the tea shop URL.
        assertEquals("https://tea-shop.example/?app=android", shadowOf(app).nextStartedActivity.dataString)
    }
}
