/*
 * Form for binding a phone number with an SMS code, using the host activity's LoginViewModel. The
 * submit button sends the phone and code, the code button requests an SMS, and the agreement text
 * toggles its selected state. startCountDown runs a two-minute timer that locks the code button
 * and shows the seconds left. onDestroyView cancels that timer so no tick reaches a view that is
 * gone.
 */
package com.jalvetec.tea.ui.login

import android.os.CountDownTimer
import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.fragment.app.activityViewModels
import com.jalvetec.lib.base.ViewModelFragment
import com.jalvetec.tea.R
import com.jalvetec.tea.vm.LoginViewModel

class BindFragment : ViewModelFragment<LoginViewModel>(R.layout.fragment_bind),
    View.OnClickListener {

    /**
     * Scoped to the host activity, so this fragment works on the same LoginViewModel instance as
     * that activity and its other fragments.
     */
    override val viewModel: Lazy<LoginViewModel> = activityViewModels()
    private var timer: CountDownTimer? = null

    override fun initViewModel() {
    }

    override fun initUI() {
        view!!.findViewById<TextView>(R.id.tv_bind_put).setOnClickListener(this)
        view!!.findViewById<TextView>(R.id.tv_bind_code).setOnClickListener(this)
        view!!.findViewById<TextView>(R.id.tv_bind_agreement).setOnClickListener(this)
    }

    override fun initData() {
    }

    override fun onClick(v: View?) {
        when(v?.id) {
            R.id.tv_bind_put -> {
                // Fields are read as raw text with no checks here, so empty inputs are passed on
                // as empty strings.
                val phone = view!!.findViewById<EditText>(R.id.et_bind_phone).text.toString()
                val code = view!!.findViewById<EditText>(R.id.et_bind_code).text.toString()
                viewModel.value.bindingMobile(phone, code)
            }
            R.id.tv_bind_code -> {
                val phone = view!!.findViewById<EditText>(R.id.et_bind_phone).text.toString()
                viewModel.value.sendSms(phone, 3)
            }
            R.id.tv_bind_agreement -> {
                // The agreement state lives only on the view itself, as its selected flag.
                v.isSelected = !v.isSelected
            }
        }
    }

    fun startCountDown() {
        // Cancel any earlier timer first, otherwise two timers would both keep rewriting the
        // button.
        timer?.let {
            it.cancel()
            timer = null
        }
        // 2 * 60 * 1000 = 120000 ms in total, ticking every 1000 ms. With 119500 ms left, integer
        // division gives 119 seconds on the label.
        timer = object : CountDownTimer(2 * 60 * 1000, 1000) {
            override fun onFinish() {
                // When the timer ends, the button becomes clickable again and shows its default
                // label.
                view!!.findViewById<TextView>(R.id.tv_bind_code).isClickable = true
                view!!.findViewById<TextView>(R.id.tv_bind_code).text =
                    getString(R.string.login_get_code)
            }

            override fun onTick(millisUntilFinished: Long) {
                view!!.findViewById<TextView>(R.id.tv_bind_code).isClickable = false
                view!!.findViewById<TextView>(R.id.tv_bind_code).text =
                    getString(R.string.login_format_code, "${millisUntilFinished / 1000}")
            }

        }
        timer?.start()
    }

    override fun onDestroyView() {
        // Cancel before the view is destroyed, since onTick and onFinish call view!! and would
        // throw once the view is null.
        timer?.let {
            it.cancel()
            timer = null
        }
        super.onDestroyView()
    }

}
