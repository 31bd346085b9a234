/*
 * Shows the signed-in user's profile and lets them edit it through MineViewModel LiveData.
 * initData asks for the area tree and the user info. The userInfoData observer keeps the response
 * in userInfo and fills the views. The sex dialog, area picker and avatar upload then write their
 * changes back into that same object. Saving copies the text fields into userInfo and sends it
 * with editUserInfo. When userData emits, the screen finishes with RESULT_OK for the caller that
 * started it for a result.
 */
package com.jalvetec.tea.ui.mine

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.view.View
import androidx.activity.viewModels
import androidx.core.content.ContextCompat
import androidx.lifecycle.Observer
import com.bigkoo.pickerview.builder.OptionsPickerBuilder
import com.bigkoo.pickerview.listener.OnOptionsSelectListener
import com.contrarywind.interfaces.IPickerViewData
import com.jalvetec.lib.base.BaseApplication
import com.jalvetec.lib.base.ViewModelActivity
import com.jalvetec.lib.extension.loadCircleImage
import com.jalvetec.lib.extension.toast
import com.jalvetec.lib.utils.MatisseUtils
import com.jalvetec.tea.R
import com.jalvetec.tea.base.CustomApplication
import com.jalvetec.tea.entity.mine.UserInfoResponse
import com.jalvetec.tea.popup.SelectDialog
import com.jalvetec.tea.ui.login.LoginActivity
import com.jalvetec.tea.utils.COMMON_INTENT
import com.jalvetec.tea.utils.IMAGE_PICKER_CODE
import com.jalvetec.tea.utils.SEX_VALUE
import com.jalvetec.tea.utils.singleTop
import com.jalvetec.tea.vm.MineViewModel
import com.zhihu.matisse.Matisse
import kotlinx.android.synthetic.main.activity_account.*
import kotlin.Lazy

class AccountActivity : ViewModelActivity<MineViewModel>(R.layout.activity_account),
    View.OnClickListener {

    /**
     * Stays null until userInfoData first emits. Until then, the safe calls drop any sex, avatar
     * or save edits.
     */
    private var userInfo: UserInfoResponse? = null

    /**
     * The callback gets the chosen position in SEX_VALUE and stores it as gender. For example,
     * index 1 saves gender 1 and shows SEX_VALUE[1], so setDetail can read it back the same way.
     */
    private val sexDialog by lazy {
        SelectDialog(
            this@AccountActivity,
            getString(R.string.account_sex_choose),
            SEX_VALUE,
            { index ->
                userInfo?.gender = index
                tc_account_sex.text = SEX_VALUE[index]
            })
    }

    /**
     * Built on the first city tap. The picker is filled from provinceUIData, but its three indices
     * are applied to provinceList and its nested children (province, then city, then district).
     * The chosen names are kept for updateDetail.
     */
    private val areaOption by lazy {
        OptionsPickerBuilder(
            this,
            OnOptionsSelectListener { options1, option2, options3, _ ->
                viewModel.value.provinceList?.let {
                    val provinceData = it[options1]
                    val cityData = provinceData.children[option2]
                    val areaData = cityData.children[options3]
                    provinceName = provinceData.name
                    cityName = cityData.name
                    areaName = areaData.name
                    tv_account_city.text = "${provinceData.name} ${cityData.name} ${areaData.name} "
                }
            })
            .setTitleText(getString(R.string.title_hint_city))
            .setTitleColor(ContextCompat.getColor(this, R.color.B20))
            .setSubmitColor(ContextCompat.getColor(this, R.color.BL31))
            .setCancelColor(ContextCompat.getColor(this, R.color.GC9))
            .setTitleBgColor(ContextCompat.getColor(this, R.color.white))
            .build<IPickerViewData>()
    }

    /**
     * An empty provinceName means no area is known, so updateDetail leaves inPutAddress untouched.
     */
    private var provinceName: String = ""

    private var cityName: String = ""

    private var areaName: String = ""

    override val viewModel: Lazy<MineViewModel> = viewModels()

    override fun initViewModel() {
        super.initViewModel()
        viewModel.value.userInfoData.observe(this, Observer {
            userInfo = it
            setDetail(it)
        })
        // Any emission ends the screen with RESULT_OK, which reaches the caller that used request
        // code COMMON_INTENT.
        viewModel.value.userData.observe(this, Observer {
            setResult(Activity.RESULT_OK)
            finish()
        })
        // Runs in this order: exit on BaseApplication, then disconnect the current device if there
        // is one, then clear the device list and null currentDevice, then open the login screen.
        viewModel.value.logoutData.observe(this, Observer {
            BaseApplication.getInstance().exit()

            // 断开蓝牙
            CustomApplication.currentDevice?.let {
                viewModel.value.disconnect(it)
            }
            CustomApplication.deviceLiveData.value?.clear()

            CustomApplication.currentDevice = null

            LoginActivity.startActivity(this)
        })
        viewModel.value.avatarLiveData.observe(this, Observer {
            // A null URL becomes an empty string, and the default user icon is used as placeholder
            // and error image.
            userInfo?.avatar = it.url ?: ""
            img_account_avatar.loadCircleImage(
                it.url ?: "",
                0,
                0,
                R.mipmap.ic_user_default,
                R.mipmap.ic_user_default
            )
        })

    }

    override fun initUI() {
        tc_account_sex.setOnClickListener(this)
        tv_account_save.setOnClickListener(this)
        tv_account_logout.setOnClickListener(this)
        tv_account_change.setOnClickListener(this)
        tv_account_city.setOnClickListener(this)
    }

    override fun initData() {
        // The city tap does nothing until this request has filled provinceUIData's province list.
        viewModel.value.requestAreaAddress()
        viewModel.value.getUserInfo(true)
    }

    private fun setDetail(userInfo: UserInfoResponse) {
        img_account_avatar.loadCircleImage(
            userInfo.avatar ?: "",
            0,
            0,
            R.mipmap.ic_user_default,
            R.mipmap.ic_user_default
        )
        et_account_nick.setText(userInfo.nickname)
        // gender is used directly as an index into SEX_VALUE.
        tc_account_sex.text = SEX_VALUE[userInfo.gender]
        et_account_age.setText(userInfo.age)
        tv_account_phone.text = userInfo.mobile
        // A non-empty address must hold at least three entries. For example, ["A","B","C"] sets
        // the three names and shows "A B C " with a trailing space.
        userInfo.address.run {
            if (size > 0) {
                provinceName = this[0]
                cityName = this[1]
                areaName = this[2]
                var addresses = ""
                for (x in this) {
                    addresses += "$x "
                }
                tv_account_city.text = addresses
            }
        }

    }

    /**
     * Copies the edited text into userInfo before saving. The phone comes from a text view, not an
     * input field.
     */
    private fun updateDetail() {
        userInfo?.nickname = et_account_nick.text.toString()
        userInfo?.age = et_account_age.text.toString()
        userInfo?.mobile = tv_account_phone.text.toString()

        if (provinceName.isNotEmpty()) {
            // Comma-joined for the server, for example "A,B,C", while the screen shows the same
            // names separated by spaces.
            userInfo?.inPutAddress = "$provinceName,$cityName,$areaName"
        }
    }

    override fun onClick(v: View?) {
        when (v?.id) {

            R.id.tc_account_sex -> {
                sexDialog.showPopupWindow()
            }
            R.id.tv_account_save -> {
                updateDetail()
                viewModel.value.editUserInfo(userInfo)
            }
            R.id.tv_account_logout -> {
                viewModel.value.logout()
            }
            R.id.tv_account_change -> {
                // The picker opens only after READ_EXTERNAL_STORAGE is granted. Its result comes
                // back in onActivityResult under IMAGE_PICKER_CODE.
                getPermission(arrayOf(Manifest.permission.READ_EXTERNAL_STORAGE), {
                    MatisseUtils.selectPicture(this, IMAGE_PICKER_CODE, true)
                }, {
                    toast(getString(R.string.permission_fail))
                })
            }
            R.id.tv_account_city -> {
                viewModel.value.provinceUIData?.provinceUIList?.let {
                    // The lists are set again on every tap, so the picker always shows the view
                    // model's current data.
                    areaOption.setPicker(
                        viewModel.value.provinceUIData?.provinceUIList,
                        viewModel.value.provinceUIData?.cityUIList,
                        viewModel.value.provinceUIData?.areaUIList
                    )
                    areaOption.show()
                }

            }
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Only the first picked path is uploaded, and a null or empty result is ignored. The new
        // URL arrives through avatarLiveData.
        if (Activity.RESULT_OK == resultCode && IMAGE_PICKER_CODE == requestCode) {
            Matisse.obtainPathResult(data)
                ?.takeIf { it.isNotEmpty() }
                ?.let {
                    viewModel.value.uploadAvatar(it[0])
                }
        }
    }


    companion object {

        /**
         * Started for a result with COMMON_INTENT, so the caller gets the RESULT_OK set after a
         * save.
         */
        fun startActivity(context: Activity) {
            context.startActivityForResult(Intent(context, AccountActivity::class.java)
                .singleTop(), COMMON_INTENT)
        }

    }
}
