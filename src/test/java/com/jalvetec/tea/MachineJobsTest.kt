/*
 * Exercises the machine's device, favourites, calibration, firmware and factory screens end to end
 * under Robolectric, with TeaMachine acting as the Bluetooth peer and server holding the account's
 * tables. Most job tests start from connected(), which logs in, stores the machine's address and
 * name, and launches MainActivity on a tab. It then waits for the first status exchange before the
 * test drives views through the small click, type, dialog and row helpers. Results are checked on
 * both sides: the exact hex frames TeaMachine received, and the rows the server tables now hold.
 * Activities built directly here are collected in opened, so the @After step can tear them down.
 */
package com.jalvetec.tea

import android.Manifest
import android.app.Activity
import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.clj.fastble.BleManager
import com.clj.fastble.data.BleDevice
import com.google.android.material.tabs.TabLayout
import com.jalvetec.lib.utils.manager.AccountManager
import com.jalvetec.tea.ui.device.*
import com.jalvetec.tea.ui.home.MainActivity
import com.jalvetec.tea.utils.CommonUtils
import com.jalvetec.tea.utils.InputFilterMinMax
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.After
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.android.controller.ActivityController
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import stubs.machine.TeaMachine
import java.time.Instant

class MachineJobsTest : TeaTest() {
    private val app get() = RuntimeEnvironment.getApplication()
    /**
     * Controllers of the activities built in this class; closeScreens pauses, stops and destroys
     * each one after every test.
     */
    private val opened = mutableListOf<ActivityController<*>>()

    @After
    fun closeScreens() = opened.forEach { it.pause().stop().destroy() }

    /** [mobile] on MainActivity's tab [tab], the saved machine (tea [colour] loaded) connected and its first status shown. */
    private fun connected(mobile: String, tab: Int, colour: Int = 0): View {
        loggedIn(mobile)
        // The device tab is expected to pick up this address and name, and the wait below passes
        // only once "Kitchen" is shown.
        AccountManager.saveBlueMac(TeaMachine.mac())
        AccountManager.saveDeviceName("Kitchen")
        // Set before the activity starts, so the stub holds this colour from the first exchange.
        TeaMachine.colour = colour
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().also { opened.add(it) }.get()
        main.findViewById<TabLayout>(R.id.tabHome).getTabAt(tab)!!.select()
        // The device fragment is looked up by type rather than by tab, because the readiness check
        // always reads its name field, whichever tab is selected.
        val device = main.supportFragmentManager.fragments.first { it is DeviceFragment }.requireView()
        // Ready means the saved name is displayed and some frame starting with 55AA000F has
        // reached the stub; without this wait the test would click before the connection exists.
        waitUntil(20000) { text(device, R.id.tv_device_name) == "Kitchen" && TeaMachine.frames().any { it.startsWith("55AA000F") } }
        // Returns the fragment at index tab, which assumes the fragment manager lists fragments in
        // tab order.
        return main.supportFragmentManager.fragments[tab].requireView()
    }

    private fun text(root: View, id: Int) = root.findViewById<TextView>(id).text.toString()
    private fun click(root: View, id: Int) = assertTrue(root.findViewById<View>(id).performClick())
    private fun click(a: Activity, id: Int) = click(a.window.decorView, id)
    private fun type(root: View, vararg fields: Pair<Int, String>) = fields.forEach { (id, s) -> root.findViewById<EditText>(id).setText(s) }
    private fun dialog(): View = ShadowDialog.getLatestDialog().window!!.decorView
    /**
     * Measuring and laying out on a 1000 by 5000 area makes the RecyclerView bind its rows,
     * because no real layout pass runs in a test; without it findViewHolderForAdapterPosition
     * finds nothing.
     */
    private fun rows(root: View, id: Int): RecyclerView = root.findViewById<RecyclerView>(id).apply { measure(0, 0); layout(0, 0, 1000, 5000) }
    /**
     * Throws through !! when position i has no bound view holder, for example a row that does not
     * fit in the 5000-pixel height.
     */
    private fun row(root: View, id: Int, i: Int): View = rows(root, id).findViewHolderForAdapterPosition(i)!!.itemView
    /**
     * Appends the checksum byte, which is the sum of all bytes modulo 256 written as two hex
     * digits. For 55AA00070004 the bytes add up to 0x10A, so the frame becomes 55AA000700040A.
     */
    private fun frame(hex: String) = hex + "%02X".format(hex.chunked(2).sumOf { it.toInt(16) } and 0xFF)
    /**
     * Waits until the stub has received exactly this frame. The literal frames below already end
     * in the same checksum, e.g. 55AA0001000000 sums to 0x100, giving 00.
     */
    private fun wrote(f: String) = waitUntil(10000) { TeaMachine.frames().contains(f) }
    private fun uid(mobile: String) = server.user(mobile)!!["id"] as Long
    /**
     * Reads the server again on every call, so waits see new writes.
     */
    private fun favourites(mobile: String) = server.table("favorites").filter { it["user_id"] == uid(mobile) }

    @Test
    fun job46_cleanWritesTheNoTeaBrewFrameAndStartsIt() {
        val tab = connected("13800004601", 1)
        click(tab, R.id.img_device_clean)
        // Cleaning first asks for confirmation in a dialog.
        assertTrue(texts(dialog()).contains("Start cleaning the machine?"))
        click(dialog(), R.id.tv_common_confirm)
        // Expects the settings frame built with frame() and then the fixed start frame; the final
        // assertion reads the stub's temperature, water and time after the run.
        wrote(frame("55AA00060005640096001E"))
        wrote("55AA000400010105")
        // Passes once the stub is in state 2 and the clean button is shown as selected, i.e. the
        // app has reflected the running state in the UI.
        waitUntil { TeaMachine.state == 2 && tab.findViewById<View>(R.id.img_device_clean).isSelected }
        assertEquals(listOf(100, 150, 30), listOf(TeaMachine.temperature, TeaMachine.water, TeaMachine.time))
    }

    @Test
    fun job47_brewLogStarsAFavouriteReplacesItAfterTheConfirmAndUnstars() {
        val mobile = "13800004701"
        loggedIn(mobile)
        val logs = server.table("brew_logs")
        // New log ids continue after the highest existing id so that no existing row is reused; an
        // empty table starts at 1.
        val first = (logs.maxOfOrNull { it["id"] as Long } ?: 0L) + 1
        // Two logs that differ only in id and in duration (30 and 31); the assertions show the
        // list puts the later one, with duration 31, at row 0.
        for (d in 0L..1L) logs.add(mutableMapOf("id" to first + d, "user_id" to uid(mobile), "machine_id" to 0L, "favorites_id" to 0L, "type" to 3L, "number" to 1L,
            "water" to 150L, "temperature" to 95L, "duration" to 30L + d, "concentration" to 3L, "create_time" to Instant.now().epochSecond + server.shift))
        val tab = connected(mobile, 1, colour = 3)
        val star = { i: Int -> row(tab, R.id.rv_device_record, i).findViewById<View>(R.id.tv_device_state) }
        waitUntil { rows(tab, R.id.rv_device_record).adapter!!.itemCount == 2 }
        assertTrue(texts(row(tab, R.id.rv_device_record, 0)).contains("红茶"))

        // Starring row 1 saves a favourite copied from its log (duration 30) and also selects
        // tv_device_collect.
        star(1).performClick()
        waitUntil { star(1).isSelected && tab.findViewById<View>(R.id.tv_device_collect).isSelected }
        assertEquals(30L, favourites(mobile).single()["duration"])

        // With one favourite already saved, starring another asks to replace it; after the confirm
        // the old star clears and the single favourite now has duration 31.
        star(0).performClick()
        waitUntil { ShadowDialog.getLatestDialog()?.isShowing == true && texts(dialog()).any { it.endsWith("Replace it?") } }
        click(dialog(), R.id.tv_common_confirm)
        waitUntil { star(0).isSelected && !star(1).isSelected }
        assertEquals(31L, favourites(mobile).single()["duration"])

        // Tapping a starred row again removes the favourite, leaving none for the user.
        star(0).performClick()
        waitUntil { !star(0).isSelected }
        assertTrue(favourites(mobile).isEmpty())
    }

    @Test
    fun job48_favouritesShowAndEditWithTheEmptyCheckAndResetToRecommended() {
        val mobile = "13800004801"
        val tab = connected(mobile, 1, colour = 3)
        click(tab, R.id.tv_device_collect)
        val c = next(CollectionActivity::class.java).window.decorView
        // Six cards are expected; card 1 is 红茶 with its brews listed.
        waitUntil { rows(c, R.id.rvCommon).adapter!!.itemCount == 6 }
        val card = { row(c, R.id.rvCommon, 1) }
        assertEquals("红茶", text(card(), R.id.tv_collect_name))
        assertTrue(texts(card()).containsAll(listOf("Brew 1: 150 ml, 90 °C, 30 s, strength 3", "Brew 5: 220 ml, 95 °C, 60 s, strength 4")))

        click(card(), R.id.tv_collect_edit)
        val p = dialog()
        // The edit dialog opens with the card's first brew: time 30, water 150, temperature 90.
        assertEquals(listOf("30", "150", "90"), listOf(text(p, R.id.et_time_a), text(p, R.id.et_water_a), text(p, R.id.et_temperature_a)))
        // Blanking one field of the second brew makes confirm show the fill-in toast and store
        // nothing.
        type(p, R.id.et_water_b to "")
        click(p, R.id.tv_common_confirm)
        waitUntil { toast() == "Please fill in every field" }
        assertTrue(favourites(mobile).isEmpty())
        type(p, R.id.et_time_a to "40", R.id.et_water_b to "200")
        click(p, R.id.tv_common_confirm)
        // Saving writes exactly two rows. Sorted by number they are brew 1 (40 s, 150 ml, 90 °C,
        // strength 5) and brew 2 (35 s, 200 ml, 90 °C, strength 3), so the strength follows the
        // edited values instead of keeping the 3 shown before.
        waitUntil { favourites(mobile).size == 2 && toast() == "Favourites saved" }
        assertEquals(listOf(1L, 40L, 150L, 90L, 5L, 2L, 35L, 200L, 90L, 3L),
            favourites(mobile).sortedBy { it["number"] as Long }.flatMap { f -> listOf("number", "duration", "water", "temperature", "concentration").map { f[it] } })
        waitUntil { text(tab, R.id.tv_device_time) == "40 s" && text(tab, R.id.tv_device_temperature) == "90 °C" }

        waitUntil { texts(card()).contains("Brew 1: 150 ml, 90 °C, 40 s, strength 5") }
        click(card(), R.id.tv_collect_edit)
        val again = dialog()
        assertEquals("40", text(again, R.id.et_time_a))
        // The recycle button puts back the recommended values, here 30 for time a and 160 for
        // water b, replacing the edits.
        click(again, R.id.tv_collect_recycle)
        waitUntil { text(again, R.id.et_time_a) == "30" && text(again, R.id.et_water_b) == "160" }
        // Choosing tea row 0 before confirming saves a favourite with type 2 and the reset
        // duration 30.
        row(again, R.id.rv_collect_tea, 0).performClick()
        click(again, R.id.tv_common_confirm)
        waitUntil { favourites(mobile).any { it["type"] == 2L && it["duration"] == 30L } }
    }

    @Test
    fun job49_calibrationSendsTheColourThenTheValuesAndUsesThem() {
        val mobile = "13800004901"
        val mine = connected(mobile, 4)
        // A machines row for this user with the stub's address and id; its id is 900 plus the
        // table size, so it stays unique among rows numbered this way.
        server.table("machines").add(mutableMapOf("id" to 900L + (server.table("machines").size), "user_id" to uid(mobile), "mac" to TeaMachine.mac(),
            "name" to "Kitchen", "machine_id" to TeaMachine.machineId(), "version" to "1.0.8", "create_time" to Instant.now().epochSecond))
        click(mine, R.id.tv_mine_device)
        val dev = next(DeviceActivity::class.java)
        waitUntil { dev.findViewById<View>(R.id.tv_device_check) != null }
        click(dev, R.id.tv_device_check)
        val cfg = next(ConfigureActivity::class.java).window.decorView
        click(cfg, R.id.tv_device_calibration)
        // Calibrating before a tea is chosen only shows a toast.
        waitUntil { toast() == "Please choose a tea first" }

        row(cfg, R.id.rvCommon, 1).performClick()
        click(cfg, R.id.tv_device_calibration)
        // The three colour values go out in one frame before the temperature, water and time step;
        // the first-step layout shows once that frame is written.
        type(dialog(), R.id.et_color_a to "200", R.id.et_color_b to "100", R.id.et_color_c to "50")
        click(dialog(), R.id.tv_common_confirm)
        wrote(frame("55AA0007000403C86432"))
        waitUntil { ShadowDialog.getLatestDialog().findViewById<View>(R.id.ll_calibration_first)?.visibility == View.VISIBLE }

        click(dialog(), R.id.tv_common_confirm)
        val next = dialog()
        // Fills rows a to e. The field name and the row letter make ids such as et_temperature_c,
        // which are looked up by name at run time. Row c (i = 2) gets 92, 152 and 32.
        for ((i, row) in "abcde".withIndex()) {
            val id = { f: String -> app.resources.getIdentifier("et_${f}_$row", "id", app.packageName) }
            type(next, id("temperature") to "${90 + i}", id("water") to "${150 + i}", id("time") to "${30 + i}")
        }
        click(next, R.id.tv_common_confirm)
        // Only the frame's leading bytes are compared.
        waitUntil { TeaMachine.frames().any { it.startsWith("55AA0008001E005A005B005C005D005E009600970098009900") } }
        waitUntil { texts(dialog()).contains("Calibration succeeded") }
        // Confirming the success dialog writes one more fixed frame and shows the success toast.
        click(dialog(), R.id.tv_calibration_confirm)
        wrote("55AA0009000008")
        waitUntil { toast() == "Calibration succeeded" }
    }

    @Test
    fun job50_firmwareUpdateChecksTheVersionDownloadsAndSendsItInChunks() {
        val mine = connected("13800005001", 4)
        // With the stub on 1.0.9 the check reports the latest version and sends no 55AA000A frame;
        // with 1.0.8 the transfer runs.
        TeaMachine.version = "1.0.9"
        click(mine, R.id.tv_mine_update)
        waitUntil { toast() == "The firmware is already the latest version" }
        assertEquals(0, TeaMachine.frames().count { it.startsWith("55AA000A") })

        TeaMachine.version = "1.0.8"
        click(mine, R.id.tv_mine_update)
        wrote(frame("55AA000A000400000800"))
        // A long wait, because the whole image is written frame by frame.
        waitUntil(40000) { toast() == "升级成功!!升级成功!!" }
        val chunks = TeaMachine.frames().filter { it.startsWith("55AA000B") }
        // Expects 17 frames starting with 55AA000B. The last one must equal the fixed frame built
        // with frame(), and the stub must count 2048 bytes both announced and received.
        assertEquals(17, chunks.size)
        assertTrue(chunks[1].startsWith("55AA000B008400000080"))
        assertEquals(frame("55AA000B000400000800"), chunks.last())
        assertEquals(listOf(2048, 2048), listOf(TeaMachine.otaSize, TeaMachine.otaReceived))
    }

    @Test
    fun job51_factoryScreenWritesEachButtonsFrameAndShowsTheReplies() {
        // Grants the factory screen's two permissions before the activity starts.
        shadowOf(app).grantPermissions(Manifest.permission.BLUETOOTH_ADMIN, Manifest.permission.READ_PHONE_STATE)
        val fast = Robolectric.buildActivity(FastDeviceActivity::class.java).setup().also { opened.add(it) }.get()
        val v = fast.window.decorView
        // Waits for one scanned device, then appends a second entry straight to the adapter; row
        // 0, the scanned one, is the one connected.
        waitUntil(20000) { rows(v, R.id.recycler_view).adapter!!.itemCount == 1 }
        @Suppress("UNCHECKED_CAST")
        (rows(v, R.id.recycler_view).adapter as BaseQuickAdapter<BleDevice, *>).addData(BleDevice("XIAOMA TEA 09", "AA:BB:CC:00:51:09"))
        click(row(v, R.id.recycler_view, 0), R.id.tv_connect)
        // Counts as connected once the reply text contains version 1.0.8; the address must be
        // saved and 55AA0001000000 sent exactly once.
        waitUntil(10000) { text(v, R.id.tv_content).contains("\"v\":\"1.0.8\"") }
        assertEquals(listOf(TeaMachine.mac(), 1), listOf(AccountManager.getBlueMac(), TeaMachine.frames().count { it == "55AA0001000000" }))

        // Each button writes its own frame; the tea check frame is built with frame() and the
        // others are fixed strings.
        for ((id, f) in listOf(R.id.tv_write_brewing to "55AA000200010709", R.id.tv_tea_check to frame("55AA00070004"), R.id.tv_write_end to "55AA000400010004")) {
            click(v, id)
            wrote(f)
        }
        click(v, R.id.tv_write)
        wrote("55AA000400010105")
        waitUntil { ShadowDialog.getLatestDialog()?.isShowing == true && ShadowDialog.getLatestDialog().findViewById<View>(R.id.devInfoState) != null }

        click(v, R.id.tv_write_setinfo)
        type(dialog(), R.id.tv_temperature_a to "90", R.id.tv_water_a to "200", R.id.tv_time_a to "40")
        click(dialog(), R.id.tvConfirm)
        wrote(frame("55AA000600055A00C80028"))
        click(v, R.id.tv_tea_all)
        type(dialog(), R.id.tv_tea_color to "3", R.id.tv_temperature_a to "95", R.id.tv_water_a to "150", R.id.tv_time_a to "30")
        click(dialog(), R.id.tvConfirm)
        // Writing to all teas sets the stub's colour to 3, and the last frame starts with the
        // asserted prefix.
        waitUntil { TeaMachine.colour == 3 }
        assertTrue(TeaMachine.frames().last().startsWith("55AA0005001A035F0096001E"))

        click(v, R.id.tv_set_username)
        click(dialog(), R.id.tvConfirm)
        // An empty Bluetooth name is refused with a toast; an entered name is expected to end the
        // stub's uuid after a colon.
        waitUntil { toast() == "Please enter a Bluetooth name" }
        type(dialog(), R.id.tv_user_name to "Tea01")
        click(dialog(), R.id.tvConfirm)
        waitUntil { TeaMachine.uuid?.endsWith(":Tea01") == true }

        click(v, R.id.tv_update)
        wrote(frame("55AA000A00040000012C"))
        waitUntil(20000) { toast() == "升级成功!!升级成功!!" }
        assertEquals(listOf(300, 300), listOf(TeaMachine.otaSize, TeaMachine.otaReceived))
        // The frame count before the second update, so the check below looks only at the frames it
        // wrote. A repeated update ends on the same closing frame, and both sizes stay at 300.
        val sent = TeaMachine.frames().size
        click(v, R.id.tv_update)
        waitUntil(20000) { TeaMachine.frames().drop(sent).lastOrNull() == frame("55AA000B00040000012C") }
        assertEquals(listOf(300, 300), listOf(TeaMachine.otaSize, TeaMachine.otaReceived))

        // After the stub reports a new status, the info screen is expected to show the asserted
        // state and error texts and a temperature containing 90.
        TeaMachine.report(6, 16)
        click(v, R.id.tv_device_info)
        waitUntil { shadowOf(app).peekNextStartedActivity() != null }
        val info = next(DeviceInfoActivity::class.java).window.decorView
        assertEquals(listOf("机器故障", "无水"), listOf(text(info, R.id.dev_info_state), text(info, R.id.dev_info_error)))
        assertTrue(text(info, R.id.dev_info_temperature).contains("90"))

        click(v, R.id.tv_device_delete)
        // Delete is expected to leave the stub's address disconnected in BleManager.
        waitUntil { !BleManager.getInstance().isConnected(BleDevice(null, TeaMachine.mac())) }
    }

    @Test
    fun concentrationGearAndItsRangeFollowTheTeaTypesTableWithTheServingCountCapped() {
        // 95 °C, 30 s, 150 ml: (0.02·95² − 0.2·95)·30/150 = 32.3, times K of the tea type (2..7, else 1) at the serving count (capped at 6)
        val cases = listOf(3 to 0, 6 to 0, 4 to 0, 5 to 1, 2 to 5, 7 to 4, 7 to 5, 7 to 8, 0 to 0)
        // Each pair is (tea type, serving count) and lines up in order with the expected list, so
        // (7, 8) expects 1.
        assertEquals(listOf(5, 5, 4, 4, 1, 3, 2, 1, 2), cases.map { (type, n) -> CommonUtils.getThickness(95, 30, 150, type, n) })
        // The fourth argument is 3 when the count is 0 and 2 otherwise; in both cases a true max
        // flag raises the expected result by one (4 to 5, 1 to 2).
        assertEquals(listOf(4, 5, 1, 2), listOf(false to 0, true to 0, false to 5, true to 5).map { (max, n) -> CommonUtils.getGear(max, 95, 150, if (n == 0) 3 else 2, n) })
    }

    @Test
    fun valueFieldsKeepTheirNumberWithinItsRange() {
        val field = EditText(RuntimeEnvironment.getApplication()).apply { filters = arrayOf(InputFilterMinMax(0, 100)) }
        // The field is filled one digit at a time. The fourth digit would make 1005, which is
        // above the maximum of 100, so the field is expected to stay at 100. The value -1 is below
        // 0 and is expected to be refused.
        listOf("1", "0", "0", "5").forEach { field.append(it) }
        assertEquals("100", field.text.toString())
        field.setText("-1")
        assertEquals("", field.text.toString())
    }
}
