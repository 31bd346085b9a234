package com.jalvetec.tea

import android.Manifest.permission.*
import android.app.Activity
import android.bluetooth.BluetoothAdapter
import android.content.Intent
import android.os.Looper
import android.view.View
import android.view.inputmethod.EditorInfo
import android.widget.*
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.ViewPager
import com.google.android.material.tabs.TabLayout
import com.jalvetec.lib.utils.manager.AccountManager
import com.clj.fastble.BleManager
import com.clj.fastble.data.BleScanState
import com.jalvetec.tea.base.CustomApplication
import com.jalvetec.tea.ui.device.*
import com.jalvetec.tea.ui.home.MainActivity
import com.jalvetec.tea.ui.mine.MineFragment
import com.jalvetec.tea.utils.*
import com.jalvetec.tea.widget.WaveView
import org.junit.After
import org.junit.Assert.*
import org.junit.Before
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowDialog
import stubs.machine.TeaMachine
import java.time.Duration

class DeviceJobsTest : TeaTest() {
    private val app get() = RuntimeEnvironment.getApplication()
    private val perms = arrayOf(BLUETOOTH_ADMIN, ACCESS_COARSE_LOCATION, ACCESS_FINE_LOCATION, READ_PHONE_STATE, BLUETOOTH)
    private val opened = mutableListOf<ActivityController<*>>()
    private lateinit var main: MainActivity

    @Before
    fun noMachineYet() = CustomApplication.deviceList.clear().also { CustomApplication.currentDevice = null; DeviceBindActivity.aActivity = null }

    @After
    fun closeScreens() = opened.asReversed().forEach { it.pause().stop().destroy() }.also { opened.clear() }

    private fun <T : Activity> open(type: Class<T>, intent: Intent? = null): T =
        Robolectric.buildActivity(type, intent).setup().also { opened.add(it) }.get()
    private fun <T : Activity> opened(type: Class<T>): T = open(type, shadowOf(app).nextStartedActivity.also { assertEquals(type.name, it.component!!.className) })
    private fun idle(ms: Long) = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms))
    private fun click(root: View, id: Int) = assertTrue(root.findViewById<View>(id).performClick())
    private fun text(root: View, id: Int) = root.findViewById<TextView>(id).text.toString()
    private fun shown(root: View, id: Int) = root.findViewById<View>(id).visibility == View.VISIBLE
    private fun row(root: View, list: Int, i: Int): View = root.findViewById<RecyclerView>(list)
        .apply { measure(0, 0); layout(0, 0, 1000, 5000) }.findViewHolderForAdapterPosition(i)!!.itemView
    private fun dialog(): View = ShadowDialog.getLatestDialog().window!!.decorView
    private fun device(): View = fragment(DeviceFragment::class.java)
    private fun uid(mobile: String) = server.user(mobile)!!["id"] as Long
    private fun machines(mobile: String) = server.table("machines").filter { it["user_id"] == uid(mobile) }
    private fun machine(mobile: String, id: Long, mac: String, name: String) = server.table("machines").add(mutableMapOf(
        "id" to id, "user_id" to uid(mobile), "mac" to mac, "name" to name, "machine_id" to "XM$id", "version" to "1.0.$id", "create_time" to 0L))
    private fun fragment(type: Class<*>): View = main.supportFragmentManager.fragments.first { type.isInstance(it) }.requireView()
    private fun tab(i: Int) = main.findViewById<TabLayout>(R.id.tabHome).getTabAt(i)!!.select()
    private fun bar(root: View, id: Int, p: Int) = root.findViewById<SeekBar>(id).setProgress(p)
    private fun since(n: Int) = TeaMachine.frames().drop(n)

    /** [mobile] on MainActivity's Device tab; the saved machine, reporting tea [colour] and [count], reconnected at start and its status shown. */
    private fun connected(mobile: String, colour: Int = 3, count: Int = 0): View {
        loggedIn(mobile)
        TeaMachine.colour = colour; TeaMachine.count = count
        AccountManager.saveBlueMac(TeaMachine.mac())
        main = open(MainActivity::class.java)
        tab(1)
        waitUntil(20000) { text(device(), R.id.tv_device_name) == AccountManager.getDeviceName() && TeaMachine.uuid != null }
        idle(3000)
        return device()
    }

    @Test
    fun job40_bindOverBleThenReconnectAtStart() {
        val mobile = "13800004001"
        loggedIn(mobile)
        main = open(MainActivity::class.java)
        idle(16000)
        tab(1)
        click(device(), R.id.tv_device_bind)
        val asked = shadowOf(main).lastRequestedPermission
        assertEquals(perms.toList(), asked.requestedPermissions.toList())
        shadowOf(app).grantPermissions(*perms)
        main.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, IntArray(perms.size))
        assertTrue(BluetoothAdapter.getDefaultAdapter().isEnabled)
        assertTrue(generateSequence { shadowOf(app).nextStartedActivity }.none { it.component?.className == DeviceBindActivity::class.java.name })
        Thread.sleep(1100)
        click(device(), R.id.tv_device_bind)
        val bind = opened(DeviceBindActivity::class.java)
        waitUntil { bind.findViewById<RecyclerView>(R.id.rv_device_nearby).adapter!!.itemCount == 1 }
        val nearby = row(bind.window.decorView, R.id.rv_device_nearby, 0)
        assertEquals(TeaMachine.name(), text(nearby, R.id.tv_device_name))
        click(nearby, R.id.tv_device_state)
        waitUntil(20000) { bind.isFinishing && TeaMachine.uuid != null }
        val m = machines(mobile).single()
        assertEquals(listOf(TeaMachine.mac(), TeaMachine.machineId(), TeaMachine.name(), "1.0.8"), listOf(m["mac"], m["machine_id"], m["name"], m["version"]))
        assertEquals(TeaMachine.mac(), AccountManager.getBlueMac())
        assertTrue(TeaMachine.uuid!!.endsWith(":" + uid(mobile)))
        waitUntil { shown(device(), R.id.ns_device_add) }

        closeScreens()
        TeaMachine.reset()
        main = open(MainActivity::class.java)
        waitUntil(20000) { TeaMachine.uuid != null }
        assertTrue(TeaMachine.frames().contains("55AA0001000000"))
        assertEquals(1, machines(mobile).size)

        // a second machine switched on nearby while the first stays connected, with one more bound machine away
        machine(mobile, 4003, "AA:BB:CC:00:40:03", "Office")
        System.setProperty("tea.machine.mac", "C0:FF:EE:00:40:02"); System.setProperty("tea.machine.name", "XIAOMA TEA 02")
        try {
            tab(1)
            BluetoothAdapter.getDefaultAdapter().enable()
            click(device(), R.id.tv_device_change)
            val change = opened(DeviceBindActivity::class.java)
            val nearby = change.findViewById<RecyclerView>(R.id.rv_device_nearby).adapter!!
            waitUntil { change.findViewById<RecyclerView>(R.id.rv_device_bind).adapter!!.itemCount == 2 }
            click(change.window.decorView, R.id.tv_device_scan)
            waitUntil { nearby.itemCount == 1 }
            assertEquals(BleScanState.STATE_SCANNING, BleManager.getInstance().scanSate)
            assertEquals("XIAOMA TEA 02", text(row(change.window.decorView, R.id.rv_device_nearby, 0), R.id.tv_device_name))
            var most = 0
            nearby.registerAdapterDataObserver(object : RecyclerView.AdapterDataObserver() { override fun onChanged() { most = maxOf(most, nearby.itemCount) } })
            waitUntil(20000) { BleManager.getInstance().scanSate != BleScanState.STATE_SCANNING && most > 0 }
            assertEquals(listOf(1, 1), listOf(most, nearby.itemCount))
        } finally {
            System.clearProperty("tea.machine.mac"); System.clearProperty("tea.machine.name")
        }
    }

    @Test
    fun aLinkLostRightAfterConnectingShowsTheBindError() {
        connected("13800004009")
        assertTrue(CustomApplication.isConnect > 0)
        CustomApplication.isConnect = System.currentTimeMillis() / 1000
        BleManager.getInstance().disconnectAllDevice()
        waitUntil { ShadowDialog.getLatestDialog()?.isShowing == true && texts(dialog()).any { it.startsWith("The device could not be bound") } }
    }

    @Test
    fun job41_unbindTheConnectedMachineKeepsTheOther() {
        val mobile = "13800004101"
        loggedIn(mobile)
        machine(mobile, 4101, "AA:BB:CC:00:41:01", "Office")
        machine(mobile, 4102, TeaMachine.mac(), "Kitchen")
        val device = connected(mobile)
        shadowOf(app).grantPermissions(*perms)
        BluetoothAdapter.getDefaultAdapter().enable()
        CustomApplication.deviceList.clear()
        click(device, R.id.tv_device_change)
        val screen = opened(DeviceBindActivity::class.java)
        val bind = screen.window.decorView
        waitUntil { bind.findViewById<RecyclerView>(R.id.rv_device_bind).adapter!!.itemCount == 2 }
        idle(6000)
        assertFalse(screen.isFinishing)
        val kitchen = row(bind, R.id.rv_device_bind, 0)
        assertEquals(listOf("Kitchen", true, "4102"), listOf(text(kitchen, R.id.tv_device_name), shown(kitchen, R.id.tv_device_bind), AccountManager.getMachineId()))
        click(kitchen, R.id.tv_device_state)
        assertTrue(texts(dialog()).contains("Unbind this device?"))
        click(dialog(), R.id.tv_common_confirm)
        waitUntil { bind.findViewById<RecyclerView>(R.id.rv_device_bind).adapter!!.itemCount == 1 }
        assertEquals(listOf("Office"), machines(mobile).map { it["name"] })
        assertEquals("Office", text(row(bind, R.id.rv_device_bind, 0), R.id.tv_device_name))
        assertEquals(listOf("", null), listOf(AccountManager.getBlueMac(), CustomApplication.currentDevice))
        waitUntil { shown(device, R.id.ic_device_empty) }
    }

    @Test
    fun job42_myMachinesShowAndRenameWithTheEmptyNameCheck() {
        val mobile = "13800004201"
        loggedIn(mobile)
        machine(mobile, 4201, "AA:BB:CC:00:42:01", "Office")
        machine(mobile, 4202, TeaMachine.mac(), "Kitchen")
        connected(mobile)
        tab(4)
        click(fragment(MineFragment::class.java), R.id.tv_mine_device)
        val pager = opened(DeviceActivity::class.java).findViewById<ViewPager>(R.id.viewPager_device)
        waitUntil { pager.adapter?.count == 2 }
        pager.apply { measure(0, 0); layout(0, 0, 1000, 2000) }
        val (kitchen, office) = (0..1).map { i -> (0 until pager.childCount).map { pager.getChildAt(it) }.first { it.tag == i } }
        assertEquals(listOf("Kitchen", "1.0.4202", TeaMachine.mac(), "Online"),
            listOf(R.id.et_device_name, R.id.tv_device_version, R.id.tv_device_mac, R.id.tv_device_state).map { text(kitchen, it) })
        assertEquals(listOf("Office", "AA:BB:CC:00:42:01"), listOf(text(office, R.id.et_device_name), text(office, R.id.tv_device_mac)))
        val name = office.findViewById<EditText>(R.id.et_device_name)
        click(office, R.id.img_device_edit)
        assertTrue(name.isEnabled)
        name.setText("")
        name.onEditorAction(EditorInfo.IME_ACTION_GO)
        waitUntil { toast() == "Please enter a device name" }
        name.setText("Study")
        name.onEditorAction(EditorInfo.IME_ACTION_GO)
        waitUntil { toast() == "Name saved" }
        assertFalse(name.isEnabled)
        assertEquals(listOf("Study", "Kitchen"), machines(mobile).sortedBy { it["id"] as Long }.map { it["name"] })
    }

    @Test
    fun job43_liveStatusNoTeaThenTeaThenFiveServings() {
        TeaMachine.water = 240
        val device = connected("13800004301", colour = 0)
        assertEquals(listOf(true, true, true, false), listOf(R.id.rl_device_notea, R.id.rv_device_water, R.id.ll_device_clean, R.id.rl_device_record).map { shown(device, it) })
        assertEquals(5, device.findViewById<RecyclerView>(R.id.rv_device_water).adapter!!.itemCount)
        waitUntil { device.findViewById<WaveView>(R.id.wave_no_tea_progressbar).level == 80 }
        // a status reply that ends after the brew time is passed over
        TeaMachine.listeners.toList().forEach { it.onCharacteristicChanged(CommonUtils.stringToByte16("55AA010300055F0096001E1B")) }
        idle(1500)
        val before = TeaMachine.frames().size
        TeaMachine.colour = 3; TeaMachine.count = 2; TeaMachine.water = 210
        tab(0)
        tab(1)
        waitUntil { text(device, R.id.tv_device_tea_name) == "红茶" }
        assertEquals(listOf("55AA000400010206", "55AA000300010003"), since(before).filter { it.startsWith("55AA0004") || it.startsWith("55AA0003") })
        assertEquals(listOf("2 servings", false, false, true, true), listOf(text(device, R.id.tv_device_sum)) +
            listOf(R.id.rl_device_notea, R.id.rv_device_water, R.id.rl_device_record, R.id.tv_device_recommend).map { shown(device, it) })
        waitUntil { device.findViewById<WaveView>(R.id.wave_tea_progressbar).level == 70 }
        TeaMachine.count = 5
        tab(0)
        tab(1)
        waitUntil { text(device, R.id.tv_device_sum) == "5 servings" }
        assertTrue(texts(dialog()).contains("建议更换茶泡单"))
    }

    @Test
    fun job44_brewNormalToTheEndThenAdvancedAndStop() {
        val mobile = "13800004401"
        val device = connected(mobile)
        bar(device, R.id.sensor_device_water, 12)
        assertEquals("200 ml", text(device, R.id.tv_device_water))
        var before = TeaMachine.frames().size
        click(device, R.id.tv_device_start)
        waitUntil { text(device, R.id.tv_device_start) == "Stop" }
        assertEquals(listOf("55AA000600055F00C8001E4F", "55AA000400010105"), since(before))
        assertEquals(listOf("1 servings", "Tea settings saved"), listOf(text(device, R.id.tv_device_sum), toast()))
        TeaMachine.finishBrew()
        waitUntil { text(device, R.id.tv_device_start) == "Brewing" && server.table("brew_logs").any { it["user_id"] == uid(mobile) } }
        val log = server.table("brew_logs").single { it["user_id"] == uid(mobile) }
        assertEquals(listOf(1L, 3L, 200L, 95L, 33L, 4L), listOf("number", "type", "water", "temperature", "duration", "concentration").map { log[it] })
        TeaMachine.report(1, TeaMachine.error)
        waitUntil { text(device, R.id.tv_device_start) == "Start" }

        click(device, R.id.tv_device_senior)
        assertEquals(listOf(true, true, false), listOf(R.id.ll_device_temperature, R.id.ll_device_time, R.id.ll_device_consistence).map { shown(device, it) })
        bar(device, R.id.sensor_device_temperature, 9)
        bar(device, R.id.sensor_device_time, 4)
        assertEquals(listOf("160 ml", "85 °C", "30 s"), listOf(R.id.tv_device_water, R.id.tv_device_temperature, R.id.tv_device_time).map { text(device, it) })
        Thread.sleep(5100)
        before = TeaMachine.frames().size
        click(device, R.id.tv_device_start)
        waitUntil { text(device, R.id.tv_device_start) == "Stop" }
        assertEquals(listOf("55AA000600055500A0001E1D", "55AA000400010105"), since(before))
        bar(device, R.id.sensor_device_water, 9)
        waitUntil { toast() == "Brewing in progress, please wait" }
        Thread.sleep(5100)
        click(device, R.id.tv_device_start)
        waitUntil { TeaMachine.state == 1 && text(device, R.id.tv_device_start) == "Start" }
        assertEquals("55AA000400010004", TeaMachine.frames().last())
        assertEquals(1, server.table("brew_logs").count { it["user_id"] == uid(mobile) })
    }

    @Test
    fun job45_oneKeyRecommendForTheNextServing() {
        val device = connected("13800004501", colour = 4, count = 1)
        click(device, R.id.tv_device_recommend)
        waitUntil { text(device, R.id.tv_device_water) == "200 ml" }
        assertEquals(listOf("200 ml", "85 °C", "45 s"), listOf(R.id.tv_device_water, R.id.tv_device_temperature, R.id.tv_device_time).map { text(device, it) })
        assertEquals(listOf(12, 9, 12), listOf(R.id.sensor_device_water, R.id.sensor_device_temperature, R.id.sensor_device_time).map { device.findViewById<SeekBar>(it).progress })
    }

    @Test
    fun stateReportsWarnWithTheirMessage() {
        connected("13800004601")
        TeaMachine.report(6, 16)
        waitUntil { ShadowDialog.getLatestDialog()?.isShowing == true }
        assertTrue(texts(dialog()).contains("Machine fault\n无水"))
        TeaMachine.report(3, 0xFF)
        waitUntil { texts(dialog()).contains("The machine is out of water") }
        val shownBefore = ShadowDialog.getShownDialogs().size
        TeaMachine.report(9, 0xFF)
        idle(2000)
        assertEquals(shownBefore, ShadowDialog.getShownDialogs().size)
    }

    @Test
    fun frameChecksumsBrewTimeAndTeaValues() = with(CommonUtils) {
        for (f in listOf(productData, CheckBrewingData, DeviceData, TeaWakeData, TeaStarData, TeaEndData))
            assertEquals(f.dropLast(1).sum() and 0xFF, f.last().toInt() and 0xFF)
        val brew = "55aa00060005" + polish2Str(toHexString(95)) + polish4Str(toHexString(150)) + polish4Str(toHexString(30))
        assertEquals("55AA000600055F0096001E1D", byte2hexString(totalResult(stringToByte16(brew))))
        assertEquals(30, getTime(95, 150, getThicknessValue(95, 30, 150, 3, 0), 3, 0))
        assertEquals(listOf(3, 3, 4, 1), listOf(getTeaValue(3, "60"), getTeaValue(2, "75"), getTeaValue("70"), getTeaValue("")))
    }
}
