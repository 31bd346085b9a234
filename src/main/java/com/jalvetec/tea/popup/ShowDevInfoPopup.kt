/*
 * Shows a centred popup that decodes one status string from the device into readable fields:
 * temperature, water amount, brew time, working state, LED state, device number and error code.
 * The init block cuts fixed character ranges out of the string and passes each through
 * CommonUtils.hexStr2Str. It writes the results into TextViews that onViewCreated looks up from
 * popup_show_devinfo. Both buttons only dismiss the popup.
 */
package com.jalvetec.tea.popup

import android.content.Context
import android.view.Gravity
import android.view.View
import android.widget.TextView
import com.jalvetec.tea.R
import com.jalvetec.tea.utils.CommonUtils
import razerdp.basepopup.BasePopupWindow

class ShowDevInfoPopup(context: Context?, content: String?) : BasePopupWindow(context){

    private var temperature: TextView? = null
    private var devInfoWater: TextView? = null
    private var devInfoTime: TextView? = null
    private var devInfoState: TextView? = null
    private var devInfoColor: TextView? = null
    private var devInfoNum: TextView? = null
    private var devInfoError: TextView? = null

    init {
        setPopupGravity(Gravity.CENTER)
        setOutSideDismiss(true)
        // content must not be null, since the !! throws a NullPointerException then. Under 32
        // characters no field is filled in. At 32 or more, characters 12 to 30 are read in slices
        // of 2 or 4: temperature 12–14, water 14–18, time 18–22, then state, LED, number and error
        // at two characters each.
        if(content?.length!! >= 32){
            //温度
            temperature?.text = context?.getString(R.string.unit_c,CommonUtils.hexStr2Str(content.substring(12,14)))
            //出水量
            devInfoWater?.text = context?.getString(R.string.unit_ml,CommonUtils.hexStr2Str(content.substring(14,18)))
            //泡煮时间
            devInfoTime?.text = context?.getString(R.string.unit_time,CommonUtils.hexStr2Str(content.substring(18,22)))
            //工作状态
            when(CommonUtils.hexStr2Str(content.substring(22,24))?.toInt()){
                // The converted text is parsed with toInt(), which throws if it is not a decimal
                // integer. A null result from the safe call, or any number outside 0 to 6, takes
                // the else branch and shows the OTA upgrade label.
                0 -> devInfoState?.text = "待机"
                1 -> devInfoState?.text = "开机"
                2 -> devInfoState?.text = "煮茶"
                3 -> devInfoState?.text = "缺水"
                4 -> devInfoState?.text = "煮茶中打开手柄"
                5 -> devInfoState?.text = "没有合盖煮茶"
                6 -> devInfoState?.text = "机器故障"
                else -> devInfoState?.text = "OTA升级"
            }
            //LED灯状态
            when(CommonUtils.hexStr2Str(content.substring(24,26))?.toInt()){
                // Same scheme for the LED slice: 0 and 1 mean off and on, 2 to 6 are colours, and
                // anything else, null included, shows silver.
                0 -> devInfoColor?.text = "关闭"
                1 -> devInfoColor?.text = "打开"
                2 -> devInfoColor?.text = "红"
                3 -> devInfoColor?.text = "蓝"
                4 -> devInfoColor?.text = "绿"
                5 -> devInfoColor?.text = "金"
                6 -> devInfoColor?.text = "浅蓝"
                else -> devInfoColor?.text = "银"
            }
            //设备编号
            devInfoNum?.text = CommonUtils.hexStr2Str(content.substring(26,28))
            //错误代码
            when(CommonUtils.hexStr2Str(content.substring(28,30))?.toInt()){
                // Codes 0 and 1 share one label, as do 3 and 4. Any other value, null included,
                // reads as no fault.
                0,1 -> devInfoError?.text = "入水NTC异常"
                2 -> devInfoError?.text = "出水NTC异常"
                3,4 -> devInfoError?.text = "出水温度高报警"
                5 -> devInfoError?.text = "无水"
                6 -> devInfoError?.text = "加热温度异常"
                else -> devInfoError?.text = "无故障"
            }
        }
    }

    override fun onCreateContentView(): View  = createPopupById(R.layout.popup_show_devinfo)

    override fun onViewCreated(contentView: View) {
        temperature = contentView.findViewById(R.id.temperature)
        devInfoWater = contentView.findViewById(R.id.devInfoWater)
        devInfoTime = contentView.findViewById(R.id.devInfoTime)
        devInfoState = contentView.findViewById(R.id.devInfoState)
        devInfoColor = contentView.findViewById(R.id.devInfoColor)
        devInfoNum = contentView.findViewById(R.id.devInfoNum)
        devInfoError = contentView.findViewById(R.id.devInfoError)

        contentView.findViewById<View>(R.id.tvCancel)?.setOnClickListener { dismiss() }
        contentView.findViewById<View>(R.id.tvConfirm)?.setOnClickListener { dismiss() }
    }

}
