/*
 * Shows a centred popup in which the user picks a tea from a list and edits up to five rows of
 * time, water and temperature values for a saved favourite, then hands the edited result to a
 * listener. `setCollectInfo` fills the views from a `Favorites` item and, when `reSet` is 0, keeps
 * that item as the template for later confirms. The confirm handler reads all fifteen fields and
 * builds a fresh list with one entry per row of that template. The list click handler,
 * `setCollectInfo` and the confirm handler share `teaSelect`, `favorites` and the view fields.
 * Views stay null until `onViewCreated` runs, so filling the popup only takes effect after that.
 */
package com.jalvetec.tea.popup

import android.content.Context
import android.text.InputFilter
import android.text.TextUtils
import android.view.Gravity
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.jalvetec.lib.extension.toast
import com.jalvetec.tea.R
import com.jalvetec.tea.adapter.TeaAdapter
import com.jalvetec.tea.entity.device.Favorites
import com.jalvetec.tea.entity.device.FavoritesData
import com.jalvetec.tea.utils.CommonUtils
import com.jalvetec.tea.utils.TEA_RES
import com.jalvetec.tea.utils.TEA_VALUE
import com.jalvetec.tea.utils.InputFilterMinMax
import razerdp.basepopup.BasePopupWindow

/**
 * Callers get results only through `listener`: `onRecycle` when the recycle text is tapped, and
 * `onConfirm` once every field is filled.
 */
class CollectionPopup(context: Context?, listener: OnClickListener?) : BasePopupWindow(context) {

    /**
     * View references start null and are assigned in `onViewCreated`; every later access uses
     * `?.`, so calls made earlier do nothing.
     */
    private var imgSelect: ImageView? = null
    private var imgCollectTea: ImageView? = null
    private var tvCollectName: TextView? = null

    private var rlCollectTea: RelativeLayout? = null
    private var rvCollectTea: RecyclerView? = null
    private var mAdapter: TeaAdapter? = null
    /**
     * Holds the tea type, which is the list position plus 2. It is set either from a list click or
     * from `item.type` in `setCollectInfo`.
     */
    private var teaSelect = 0

    private var tvTimeA: EditText? = null
    private var tvTimeB: EditText? = null
    private var tvTimeC: EditText? = null
    private var tvTimeD: EditText? = null
    private var tvTimeE: EditText? = null

    private var tvWaterA: EditText? = null
    private var tvWaterB: EditText? = null
    private var tvWaterC: EditText? = null
    private var tvWaterD: EditText? = null
    private var tvWaterE: EditText? = null

    private var tvTemperatureA: EditText? = null
    private var tvTemperatureB: EditText? = null
    private var tvTemperatureC: EditText? = null
    private var tvTemperatureD: EditText? = null
    private var tvTemperatureE: EditText? = null

    /**
     * Template whose rows decide how many edited entries are built and which `number` each one
     * carries. It is replaced only when `setCollectInfo` is called with `reSet` 0.
     */
    private var favorites : Favorites = Favorites();
    /**
     * One instance is reused for every confirm; its list is swapped for a new `ArrayList` each
     * time, so the listener receives this same object on each call.
     */
    private var editFavorites : Favorites = Favorites();

    private var listener: OnClickListener? = null

    init {
        this.listener = listener
        setPopupGravity(Gravity.CENTER)
        setOutSideDismiss(true)
        // `context!!` throws if the popup is built with a null context, even though the
        // constructor accepts one.
        setBackgroundColor(ContextCompat.getColor(context!!, R.color.trans_half))
    }

    override fun onCreateContentView(): View {
        return createPopupById(R.layout.popup_collection)
    }

    /**
     * Wires every view once. The click handlers read the field references assigned further down,
     * which is fine because they run only after this method returns.
     */
    override fun onViewCreated(contentView: View) {

        contentView.findViewById<TextView>(R.id.tv_collect_recycle).setOnClickListener {
            listener?.onRecycle()
        }

        imgSelect = contentView.findViewById(R.id.img_collect_select)
        imgCollectTea = contentView.findViewById(R.id.img_collect_tea)
        tvCollectName = contentView.findViewById(R.id.tv_collect_name)

        mAdapter = TeaAdapter()
        // Picking a tea updates the icon and name, stores the type and hides the list again by
        // clearing the row's selected state.
        mAdapter?.setOnItemClickListener { _, _, position ->
            imgCollectTea?.setImageResource(TEA_RES[position])
            tvCollectName?.text = TEA_VALUE[position]
            // The offset of 2 matches `setCollectInfo`, which indexes with `type - 2`: position 0
            // gives type 2, and type 2 maps back to index 0 of `TEA_RES` and `TEA_VALUE`.
            teaSelect = position + 2
            rlCollectTea?.isSelected = false
            rvCollectTea?.visibility = View.GONE
        }

        rvCollectTea = contentView.findViewById(R.id.rv_collect_tea)
        rvCollectTea?.layoutManager = LinearLayoutManager(context)
        rvCollectTea?.adapter = mAdapter
        // The adapter's rows are the same `TEA_VALUE` entries shown in `tvCollectName`, so a row's
        // position indexes both `TEA_VALUE` and `TEA_RES`.
        mAdapter?.setNewInstance(TEA_VALUE)

        tvTimeA = contentView.findViewById(R.id.et_time_a)
        tvTimeB = contentView.findViewById(R.id.et_time_b)
        tvTimeC = contentView.findViewById(R.id.et_time_c)
        tvTimeD = contentView.findViewById(R.id.et_time_d)
        tvTimeE = contentView.findViewById(R.id.et_time_e)

        // Each time field gets its own filter instance, built with the bounds 0 and 100.
        tvTimeA?.filters = arrayOf<InputFilter>(InputFilterMinMax(0, 100))
        tvTimeB?.filters = arrayOf<InputFilter>(InputFilterMinMax(0, 100))
        tvTimeC?.filters = arrayOf<InputFilter>(InputFilterMinMax(0, 100))
        tvTimeD?.filters = arrayOf<InputFilter>(InputFilterMinMax(0, 100))
        tvTimeE?.filters = arrayOf<InputFilter>(InputFilterMinMax(0, 100))

        tvWaterA = contentView.findViewById(R.id.et_water_a)
        tvWaterB = contentView.findViewById(R.id.et_water_b)
        tvWaterC = contentView.findViewById(R.id.et_water_c)
        tvWaterD = contentView.findViewById(R.id.et_water_d)
        tvWaterE = contentView.findViewById(R.id.et_water_e)

        // Water fields are passed the bounds 80 and 300 through `CommonUtils.setRegion`.
        CommonUtils.setRegion(tvWaterA, 80, 300)
        CommonUtils.setRegion(tvWaterB, 80, 300)
        CommonUtils.setRegion(tvWaterC, 80, 300)
        CommonUtils.setRegion(tvWaterD, 80, 300)
        CommonUtils.setRegion(tvWaterE, 80, 300)


        tvTemperatureA = contentView.findViewById(R.id.et_temperature_a)
        tvTemperatureB = contentView.findViewById(R.id.et_temperature_b)
        tvTemperatureC = contentView.findViewById(R.id.et_temperature_c)
        tvTemperatureD = contentView.findViewById(R.id.et_temperature_d)
        tvTemperatureE = contentView.findViewById(R.id.et_temperature_e)

        // Temperature fields are passed the bounds 40 and 100 the same way.
        CommonUtils.setRegion(tvTemperatureA, 40, 100)
        CommonUtils.setRegion(tvTemperatureB, 40, 100)
        CommonUtils.setRegion(tvTemperatureC, 40, 100)
        CommonUtils.setRegion(tvTemperatureD, 40, 100)
        CommonUtils.setRegion(tvTemperatureE, 40, 100)

        rlCollectTea = contentView.findViewById(R.id.rl_collect_tea)


        contentView.findViewById<TextView>(R.id.tv_common_cancel).setOnClickListener { dismiss() }
        contentView.findViewById<TextView>(R.id.tv_common_confirm).setOnClickListener {
            // The checks run in order: times A–E, then water A–E, then temperatures A–E. The first
            // empty field shows the hint and stops, so nothing is sent until all fifteen are
            // filled. Only emptiness is checked here.
            if (TextUtils.isEmpty(tvTimeA?.text.toString()))
            {
                toast(R.string.collect_edit_hint)
            }else if (TextUtils.isEmpty(tvTimeB?.text.toString()))
            {
                toast(R.string.collect_edit_hint)
            }else if (TextUtils.isEmpty(tvTimeC?.text.toString()))
            {
                toast(R.string.collect_edit_hint)
            }else if (TextUtils.isEmpty(tvTimeD?.text.toString()))
            {
                toast(R.string.collect_edit_hint)
            }else if (TextUtils.isEmpty(tvTimeE?.text.toString()))
            {
                toast(R.string.collect_edit_hint)
            }else if (TextUtils.isEmpty(tvWaterA?.text.toString()))
            {
                toast(R.string.collect_edit_hint)
            }else if (TextUtils.isEmpty(tvWaterB?.text.toString()))
            {
                toast(R.string.collect_edit_hint)
            }else if (TextUtils.isEmpty(tvWaterC?.text.toString()))
            {
                toast(R.string.collect_edit_hint)
            }else if (TextUtils.isEmpty(tvWaterD?.text.toString()))
            {
                toast(R.string.collect_edit_hint)
            }else if (TextUtils.isEmpty(tvWaterE?.text.toString()))
            {
                toast(R.string.collect_edit_hint)
            }else if (TextUtils.isEmpty(tvTemperatureA?.text.toString()))
            {
                toast(R.string.collect_edit_hint)
            }else if (TextUtils.isEmpty(tvTemperatureB?.text.toString()))
            {
                toast(R.string.collect_edit_hint)
            }else if (TextUtils.isEmpty(tvTemperatureC?.text.toString()))
            {
                toast(R.string.collect_edit_hint)
            }else if (TextUtils.isEmpty(tvTemperatureD?.text.toString()))
            {
                toast(R.string.collect_edit_hint)
            }else if (TextUtils.isEmpty(tvTemperatureE?.text.toString()))
            {
                toast(R.string.collect_edit_hint)
            }else{
                // A new list is made on each confirm so that entries from an earlier confirm are
                // not carried over.
                editFavorites?.list = ArrayList()
                editFavorites?.type = teaSelect
                // The loop walks `favorites.list`, not the fields, so the result has as many
                // entries as the template, up to five. Indices above 4 add nothing, and an empty
                // template gives an empty list.
                for ((index,value) in favorites.list.withIndex()){
                    if (index == 0)
                    {
                        var data = FavoritesData();
                        data.duration = tvTimeA?.text.toString()?:"1"
                        data.water = tvWaterA?.text.toString()?:"1"
                        data.temperature = tvTemperatureA?.text.toString()?:"1"
                        // `number` comes from the template row, not from the screen, and is also
                        // passed to `getThickness` as an integer.
                        data.number = value.number;
                        // Concentration is worked out again from the edited values. The tea type
                        // passed in is the one picked in the list. toInt() throws on text that is
                        // not an integer.
                        data.concentration = (CommonUtils.getThickness(data.temperature.toInt(), data.duration.toInt(), data.water.toInt(), teaSelect, data.number.toInt())).toString()
                        editFavorites?.list?.add(data)
                    }
                    if (index == 1)
                    {
                        var data = FavoritesData();
                        data.duration = tvTimeB?.text.toString()?:"1"
                        data.water = tvWaterB?.text.toString()?:"1"
                        data.temperature = tvTemperatureB?.text.toString()?:"1"
                        data.number = value.number;
                        data.concentration = (CommonUtils.getThickness(data.temperature.toInt(), data.duration.toInt(), data.water.toInt(), teaSelect, data.number.toInt())).toString()
                        editFavorites?.list?.add(data)
                    }
                    if (index == 2)
                    {
                        var data = FavoritesData();
                        data.duration = tvTimeC?.text.toString()?:"1"
                        data.water = tvWaterC?.text.toString()?:"1"
                        data.temperature = tvTemperatureC?.text.toString()?:"1"
                        data.number = value.number;
                        data.concentration = (CommonUtils.getThickness(data.temperature.toInt(), data.duration.toInt(), data.water.toInt(), teaSelect, data.number.toInt())).toString()
                        editFavorites?.list?.add(data)
                    }
                    if (index == 3)
                    {
                        var data = FavoritesData();
                        data.duration = tvTimeD?.text.toString()?:"1"
                        data.water = tvWaterD?.text.toString()?:"1"
                        data.temperature = tvTemperatureD?.text.toString()?:"1"
                        data.number = value.number;
                        data.concentration = (CommonUtils.getThickness(data.temperature.toInt(), data.duration.toInt(), data.water.toInt(), teaSelect, data.number.toInt())).toString()
                        editFavorites?.list?.add(data)
                    }
                    if (index == 4)
                    {
                        var data = FavoritesData();
                        data.duration = tvTimeE?.text.toString()?:"1"
                        data.water = tvWaterE?.text.toString()?:"1"
                        data.temperature = tvTemperatureE?.text.toString()?:"1"
                        data.number = value.number;
                        data.concentration = (CommonUtils.getThickness(data.temperature.toInt(), data.duration.toInt(), data.water.toInt(), teaSelect, data.number.toInt())).toString()
                        editFavorites?.list?.add(data)
                    }
                }
                // The listener gets the edited copy; `favorites` itself is left unchanged.
                listener?.onConfirm(editFavorites)
                dismiss()
            }
        }
    }

    /**
     * 设置信息
     */
    fun setCollectInfo(item: Favorites,reSet:Int){
        // The type is taken from the item whatever `reSet` is. A later confirm therefore uses this
        // type unless the user picks another tea.
        teaSelect = item.type
        // With any non-zero `reSet` the fields are refilled but the template stays as it was. For
        // example, showing a second item with `reSet` 1 keeps the first item's row count and
        // numbers for the next confirm.
        if (reSet == 0)
        {
            favorites = item;
        }
        // The index `item.type - 2` expects types starting at 2. A type below 2 or beyond the
        // arrays throws an out-of-bounds exception here.
        imgCollectTea?.setImageResource(TEA_RES[item.type-2])
        tvCollectName?.text = TEA_VALUE[item.type-2]

        // Only the first five rows are shown. Fields whose index has no row keep whatever text
        // they already had.
        for ((index, value) in item.list.withIndex()){
            if (index == 0)
            {
                tvTimeA?.setText(value.duration)
                tvWaterA?.setText(value.water)
                tvTemperatureA?.setText(value.temperature)
            }
            if (index == 1)
            {
                tvTimeB?.setText(value.duration)
                tvWaterB?.setText(value.water)
                tvTemperatureB?.setText(value.temperature)
            }
            if (index == 2)
            {
                tvTimeC?.setText(value.duration)
                tvWaterC?.setText(value.water)
                tvTemperatureC?.setText(value.temperature)
            }
            if (index == 3)
            {
                tvTimeD?.setText(value.duration)
                tvWaterD?.setText(value.water)
                tvTemperatureD?.setText(value.temperature)
            }
            if (index == 4)
            {
                tvTimeE?.setText(value.duration)
                tvWaterE?.setText(value.water)
                tvTemperatureE?.setText(value.temperature)
            }
        }


    }


    /**
     * Both methods run on the popup's click handlers. `onConfirm` is followed by `dismiss()`;
     * `onRecycle` leaves the popup open.
     */
    interface OnClickListener {
        fun onRecycle()
        fun onConfirm(value: Favorites)
    }
}
