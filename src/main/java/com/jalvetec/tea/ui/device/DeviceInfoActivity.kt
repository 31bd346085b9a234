/*
 * Shows a device status screen by cutting a string from the launching Intent into fixed-position
 * fields. The companion start method puts the string under the "common_info" extra, initUI reads
 * it into infoData, and initData then fills the views, so initUI must run before initData. Each
 * slice goes through CommonUtils.hexStr2Str, and coded fields map to fixed labels.
 */
package com.jalvetec.tea.ui.device

import android.content.Context
import android.content.Intent
import android.view.View
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.activity.viewModels
import com.jalvetec.lib.base.ViewModelActivity
import com.jalvetec.tea.R
import com.jalvetec.tea.utils.CommonUtils
import com.jalvetec.tea.vm.DeviceViewModel

/**
 * 设备信息
 */
class DeviceInfoActivity : ViewModelActivity<DeviceViewModel>(R.layout.activity_device_info) {
    companion object {
        /**
         * The extra key here must match the one read in initUI.
         */
        fun start(context: Context, infoStr: String) {
            context.startActivity(
                Intent(
                    context,
                    DeviceInfoActivity::class.java
                ).putExtra("common_info", infoStr)
            )
        }
    }

    override val viewModel = viewModels<DeviceViewModel>()
    /**
     * Holds the raw string between initUI and initData.
     */
    private var infoData: String? = ""

    override fun initUI() {
        infoData = intent.getStringExtra("common_info")
    }

    override fun initData() {
        // The whole raw string is shown as is, even when it is too short to parse.
        findViewById<TextView>(R.id.dev_info_code).setText(infoData)
        val data = infoData!!
        // Shorter strings leave every parsed view at its layout default; the slices used end at
        // index 30, inside the 32 checked.
        if (data.length >= 32) {
            //温度
            var str = CommonUtils.hexStr2Str(data.substring(12, 14))
            findViewById<TextView>(R.id.dev_info_temperature).setText(getString(R.string.unit_c, str))

            //出水量
            str = CommonUtils.hexStr2Str(data.substring(14, 18))
            findViewById<TextView>(R.id.dev_info_water).setText(getString(R.string.unit_ml, str))

            //工作时间
            str = CommonUtils.hexStr2Str(data.substring(18, 22))
            findViewById<TextView>(R.id.dev_info_time).setText(getString(R.string.unit_time, str))

            //机器状态
            str = CommonUtils.hexStr2Str(data.substring(22, 24))
            // A null result stays null and falls through to the final label; for example, "3"
            // gives 3 and the fourth label.
            val stateCode = str?.toInt()
            findViewById<TextView>(R.id.dev_info_state).setText(
                if (stateCode == 0)
                    "待机" else if (stateCode == 1) "开机" else if (stateCode == 2) "煮茶" else if (stateCode == 3) "缺水" else if (stateCode == 4) "煮茶中打开手柄" else if (stateCode == 5) "没有合盖煮茶" else if (stateCode == 6) "机器故障" else if (stateCode == 7) "OTA升级" else "预热"
            )
            // Only state code 6 shows the error row.
            val isError = stateCode == 6
            findViewById<RelativeLayout>(R.id.rl_info_error).visibility = if(isError)View.VISIBLE else View.GONE

            //机器颜色
            str = CommonUtils.hexStr2Str(data.substring(24, 26))
            // Any code above 6, or null, gets the last label.
            val colorCode = str?.toInt()
            findViewById<TextView>(R.id.dev_info_color).setText(
                if (colorCode == 0)
                    "关闭" else if (colorCode == 1) "打开" else if (colorCode == 2) "红" else if (colorCode == 3) "蓝" else if (colorCode == 4) "绿" else if (colorCode == 5) "金" else if (colorCode == 6) "浅蓝" else "银"
            )
            //数量
            str = CommonUtils.hexStr2Str(data.substring(26, 28))
            findViewById<TextView>(R.id.dev_info_num).setText(str)
            //故障状态
            str = CommonUtils.hexStr2Str(data.substring(28, 30))
            // Codes are compared one at a time against 0, 1, 2, 4, 8, 16 and 32, so a value such
            // as 3 or 12 shows the final label.
            val errorCode = str?.toInt()
            findViewById<TextView>(R.id.dev_info_error).setText(
                if (errorCode == 0)
                    "入水NTC异常" else if (errorCode == 1) "入水温度高报警" else if (errorCode == 2) "出水NTC异常" else if (errorCode == 4) "出水温度高报警" else if (errorCode == 8) "颜色传感器异常" else if (errorCode == 16) "无水" else if (errorCode == 32) "加热温度异常" else "无故障"
            )

        }
    }
}
