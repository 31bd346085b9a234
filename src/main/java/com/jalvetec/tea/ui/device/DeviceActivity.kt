/*
 * Shows the user's machines as swipeable pages, one inflated card per machine, where each card's
 * name can be edited and sent through the view model. initData asks the view model for the machine
 * list. The list observer builds a card for each entry into images and then attaches a new adapter
 * over that list. Each card's online row appears only when CustomApplication.currentDevice is
 * non-null and the view model reports it connected.
 */
package com.jalvetec.tea.ui.device

import android.content.Context
import android.content.Intent
import android.text.TextUtils
import android.view.View
import android.view.inputmethod.EditorInfo
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.activity.viewModels
import androidx.lifecycle.Observer
import androidx.viewpager.widget.ViewPager
import com.jalvetec.lib.base.ViewModelActivity
import com.jalvetec.lib.extension.toast
import com.jalvetec.tea.R
import com.jalvetec.tea.adapter.ViewPagerAdapter
import com.jalvetec.tea.base.CustomApplication
import com.jalvetec.tea.entity.device.UserMachine
import com.jalvetec.tea.utils.CommonUtils
import com.jalvetec.tea.utils.singleTop
import com.jalvetec.tea.vm.DeviceInfoViewModel
import kotlinx.android.synthetic.main.activity_device.*

class DeviceActivity : ViewModelActivity<DeviceInfoViewModel>(R.layout.activity_device) {

    companion object {
        fun startActivity(context: Context) {
            context.startActivity(Intent(context, DeviceActivity::class.java).singleTop())
        }
    }

    private var mAdapter: ViewPagerAdapter? = null
    private var mPosition = 0
    // Page views backing the adapter, appended by addDeviceView in the order the machines arrive.
    private var images = ArrayList<View>()

    override val viewModel: Lazy<DeviceInfoViewModel> = viewModels()

    override fun initViewModel() {
        super.initViewModel()
        // Each emission appends one card per machine to images, then replaces the pager's adapter
        // with a new one over the whole list.
        viewModel.value.userMachineList.observe(this, Observer {
            it.forEach {
                addDeviceView(it)
            }
            mAdapter = ViewPagerAdapter(images)
            viewPager_device.adapter = mAdapter
        })

        // Any deviceInfoData emission only closes the keyboard; the emitted value is not read.
        viewModel.value.deviceInfoData.observe(this, Observer {
            CommonUtils.hideSoftInputView(this)
        })

    }

    override fun initUI() {
        // Keeps up to two pages on each side of the current one alive, so cards with an open edit
        // keep their state while nearby.
        viewPager_device.offscreenPageLimit = 2
        viewPager_device.addOnPageChangeListener(pageListener)
    }


    override fun initData() {
        viewModel.value.userMachineList()
    }

    private fun addDeviceView(item: UserMachine) {
        val view = View.inflate(this, R.layout.item_device_info, null)
        val config = view.findViewById<TextView>(R.id.tv_device_check)
        config.setOnClickListener {
            ConfigureActivity.startActivity(this)
        }

        val versionTv = view.findViewById<TextView>(R.id.tv_device_version)
        versionTv.text = item.version

        val macTv = view.findViewById<TextView>(R.id.tv_device_mac)
        macTv.text = item.mac

        val nameEt = view.findViewById<EditText>(R.id.et_device_name)
        nameEt.setText(item.name)

        val deviceEdit = view.findViewById<ImageView>(R.id.img_device_edit)
        // The icon's selected state is the edit mode: selecting enables the name field and opens
        // the keyboard, and tapping again disables the field.
        deviceEdit.setOnClickListener {
            it.isSelected = !it.isSelected
            nameEt.isEnabled = it.isSelected
            if (it.isSelected) {
                CommonUtils.showSoftInputFromWindow(this, nameEt)
            }
        }

        // Only IME_ACTION_GO is handled; returning false for other actions leaves them to the
        // default editor handling.
        nameEt.setOnEditorActionListener { v, actionId, event ->
            if (actionId == EditorInfo.IME_ACTION_GO) {
                val str: String = nameEt.text.toString()
                // An empty name shows a toast and keeps the field editable, so nothing is sent.
                if (TextUtils.isEmpty(str)) {
                    toast(R.string.device)
                    return@setOnEditorActionListener false
                }
                // Leaves edit mode by flipping the icon back, then sends the machine id as a
                // string together with the new name.
                deviceEdit.isSelected = !deviceEdit.isSelected
                nameEt.isEnabled = deviceEdit.isSelected
                CommonUtils.hideSoftInputView(this)
                viewModel.value.machineEdit(item.id.toString(), str)
                return@setOnEditorActionListener true
            }
            return@setOnEditorActionListener false
        }


        // Every card gets the same online state, taken from currentDevice rather than from its own
        // machine.
        if (CustomApplication.currentDevice != null) {
            val stateRoot = view.findViewById<LinearLayout>(R.id.ll_device_online)
            if (viewModel.value.getConnectState(CustomApplication.currentDevice!!)) {
                stateRoot.visibility = View.VISIBLE
                val deviceState = view.findViewById<TextView>(R.id.tv_device_state)
                deviceState.text = getString(R.string.device_online)
            } else {
                stateRoot.visibility = View.GONE
            }
        } else {
            val stateRoot = view.findViewById<LinearLayout>(R.id.ll_device_online)
            stateRoot.visibility = View.GONE
        }
        images.add(view)
    }

    private var pageListener: ViewPager.OnPageChangeListener = object : ViewPager.OnPageChangeListener {
        override fun onPageScrolled(
            position: Int,
            positionOffset: Float,
            positionOffsetPixels: Int
        ) {

        }

        override fun onPageSelected(position: Int) {
            // Stores the selected index; assigning currentItem again points at the page already
            // selected.
            mPosition = position
            viewPager_device.currentItem = position
        }

        override fun onPageScrollStateChanged(state: Int) {}
    }

}
