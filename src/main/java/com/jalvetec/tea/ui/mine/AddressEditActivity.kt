/*
 * Screen for adding or editing one delivery address. It reads an AddressInfo and a mode flag from
 * the launching intent and fills the form in edit mode. On submit it copies the form and the
 * picked province, city and area into that same AddressInfo and passes it to MineViewModel to save
 * or delete. The area picker reads the view model's province tree, which initData requests. Any
 * emission of userData counts as a completed request, so the activity returns RESULT_OK and
 * closes.
 */
package com.jalvetec.tea.ui.mine

import android.app.Activity
import android.content.Intent
import android.text.TextUtils
import android.view.View
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.Switch
import android.widget.TextView

import androidx.activity.viewModels
import androidx.core.content.ContextCompat
import androidx.lifecycle.Observer

import com.bigkoo.pickerview.builder.OptionsPickerBuilder
import com.bigkoo.pickerview.view.OptionsPickerView
import com.contrarywind.interfaces.IPickerViewData
import com.jalvetec.lib.base.ViewModelActivity
import com.jalvetec.tea.R
import com.jalvetec.tea.entity.mine.AddressInfo
import com.jalvetec.tea.entity.mine.AreaAddress
import com.jalvetec.tea.utils.COMMON_INTENT
import com.jalvetec.tea.utils.CommonUtils
import com.jalvetec.tea.utils.singleTop
import com.jalvetec.tea.vm.MineViewModel

import java.util.ArrayList

class AddressEditActivity : ViewModelActivity<MineViewModel>(R.layout.activity_address_edit) {

    /**
     * Mode flag: 0 shows only the add button; any other value loads the address from the intent
     * and shows the edit block.
     */
    private var isAdd: Int = 0
    /**
     * Gender code: 1 is man, 2 is woman, and 0 leaves neither option highlighted.
     */
    private var isMan: Int = 0

    private var address: AddressInfo = AddressInfo()

    private var provinceList: List<AreaAddress> = ArrayList()
    /**
     * These four fields are filled only by the picker callback. While areaName stays empty,
     * updateAddressInfo keeps the address's existing area list and zip.
     */
    var provinceName: String = ""
    var cityName: String = ""
    var areaName: String = ""
    var areaZip: String = ""

    /**
     * The callback walks three levels: options1 indexes the province list, option2 that province's
     * children and options3 that city's children. The indices must come from the same tree handed
     * to setPicker. If provinceList is null, the selection is dropped.
     */
    private val areaOption: OptionsPickerView<IPickerViewData> by lazy {
        OptionsPickerBuilder(this
        ) { options1, option2, options3, v ->
            val provinceList = viewModel.value.provinceList
            if (provinceList != null) {
                val address = provinceList[options1]
                val city = address.children[option2]
                val area = city.children[options3]
                provinceName = address.name
                cityName = city.name
                areaName = area.name
                areaZip = area.zip
                findViewById<TextView>(R.id.tv_address_address).text =
                    "${address.name} ${city.name} ${area.name} "
            }
        }.setTitleText(getString(R.string.title_hint_address))
            .setTitleColor(ContextCompat.getColor(this, R.color.B20))
            .setSubmitColor(ContextCompat.getColor(this, R.color.BL31))
            .setCancelColor(ContextCompat.getColor(this, R.color.GC9))
            .setTitleBgColor(ContextCompat.getColor(this, R.color.white))
            .build<IPickerViewData>()
    }

    companion object {

        /**
         * Sends no extras, so common_key reads as 0 and the screen opens in add mode.
         */
        fun startActivity(context: Activity) {
            context.startActivityForResult(
                Intent(context, AddressEditActivity::class.java).singleTop(),
                COMMON_INTENT
            )
        }

        /**
         * The keys used here are read back in initUI and initData.
         */
        fun startActivity(context: Activity, address: AddressInfo, isAdd: Int) {
            context.startActivityForResult(
                Intent(
                    context,
                    AddressEditActivity::class.java
                ).putExtra("common_info", address)
                    .putExtra("common_key", isAdd).singleTop(), COMMON_INTENT
            )
        }
    }

    override val viewModel: Lazy<MineViewModel> = viewModels()

    override fun initViewModel() {
        super.initViewModel()
        // Add, save and delete all end here: any new userData value finishes the screen with
        // RESULT_OK.
        viewModel.value.userData.observe(this, Observer {
            setResult(Activity.RESULT_OK)
            finish()
        })
    }

    override fun initUI() {
        // Read here because initData branches on this value.
        isAdd = intent.getIntExtra("common_key", 0)
        //添加
        findViewById<TextView>(R.id.tv_address_add).setOnClickListener {
            //点击提交编辑
            updateAddressInfo()
            // Fields are copied into address first, so the request carries the current form
            // contents. The save button below does the same.
            viewModel.value.editAddressInfo(address)
        }
        //修改
        findViewById<TextView>(R.id.tv_address_save).setOnClickListener {
            //点击提交编辑
            updateAddressInfo()
            viewModel.value.editAddressInfo(address)
        }
        //删除
        findViewById<TextView>(R.id.tv_address_delete).setOnClickListener {
            viewModel.value.deleteAddressInfo(address.id)
        }
        //地址选择
        findViewById<TextView>(R.id.tv_address_address).setOnClickListener {
            CommonUtils.hideSoftInputView(this)
            // The lists are null if the area data has not arrived yet.
            areaOption.setPicker(
                viewModel.value.provinceUIData?.provinceUIList,
                viewModel.value.provinceUIData?.cityUIList,
                viewModel.value.provinceUIData?.areaUIList
            )
            areaOption.show()
        }
        // 性别选择
        findViewById<TextView>(R.id.tv_address_man).setOnClickListener {
            isMan = 1
            setSex()
        }
        findViewById<TextView>(R.id.tv_address_woman).setOnClickListener {
            isMan = 2
            setSex()
        }
        // Sets the initial highlight; with isMan at 0, neither option is selected.
        setSex()
    }

    override fun initData() {
        //省市区数据选择
        viewModel.value.requestAreaAddress()
        if (isAdd == 0) {//没有加载地址
            findViewById<TextView>(R.id.tv_address_add).visibility = View.VISIBLE
        } else {//有数据加载地址信息
            // The cast throws if the extra is missing or is not an AddressInfo.
            address = intent.getSerializableExtra("common_info") as AddressInfo //地址信息
            findViewById<LinearLayout>(R.id.ll_address_edit).visibility = View.VISIBLE
            setAddressInfo()
        }
    }

    /**
     * 更新时获取编辑内容
     */
    private fun updateAddressInfo() {
        address.gender = isMan//性别
        address.user_name = findViewById<EditText>(R.id.et_address_addressee).text.toString()//收件人
        address.mobile = findViewById<EditText>(R.id.et_address_mobile).text.toString()//手机号
        address.address = findViewById<EditText>(R.id.et_address_address_dt).text.toString()//详细地址
        // The area is replaced only after a picker selection. For example, picking three entries
        // sets area to those three names plus the area's zip, while no pick leaves both untouched.
        if (!TextUtils.isEmpty(areaName)) {
            address.area.clear()
            address.area.add(provinceName)
            address.area.add(cityName)
            address.area.add(areaName)
            address.area_zip = areaZip
        }//区域选择
        // Stored as an Int flag: checked is 1, unchecked is 0.
        address.is_default = if (findViewById<Switch>(R.id.sw_address_default).isChecked) 1 else 0
        //是否默认
    }

    /**
     * 设置显示地址信息
     */
    private fun setAddressInfo() {
        areaZip = address.area_zip
        //姓名
        findViewById<EditText>(R.id.et_address_addressee).setText(address.user_name)
        //电话号码
        findViewById<EditText>(R.id.et_address_mobile).setText(address.mobile)
        //地址选择
        var addressSelect = ""
        // Parts are joined with no separator, so ["A","B","C"] shows "ABC". The picker label
        // instead puts spaces between them.
        address.area.forEach { addressSelect += it }
        findViewById<TextView>(R.id.tv_address_address).text = addressSelect
        //详细地址
        findViewById<EditText>(R.id.et_address_address_dt).setText(address.address)
        //是否默认
        findViewById<Switch>(R.id.sw_address_default).isChecked = address.is_default == 1
        //性别
        isMan = address.gender
        setSex()
    }

    private fun setSex() {
        // isSelected drives the highlight. For example, isMan = 2 selects only the woman option.
        findViewById<TextView>(R.id.tv_address_man).isSelected = isMan == 1
        findViewById<TextView>(R.id.tv_address_woman).isSelected = isMan == 2
    }
}
