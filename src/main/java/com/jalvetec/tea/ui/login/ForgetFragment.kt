/*
 * Forgot-password screen that reads the phone and code fields on click and hands them to the
 * LoginViewModel it shares with the host activity, either to reset the password or to request an
 * SMS code. startCountDown runs a 120-second timer that disables the code button and shows the
 * seconds left, then restores it. The timer lives in one field, and onDestroyView cancels it.
 */
package com.jalvetec.tea.ui.login

import android.os.CountDownTimer
import android.widget.EditText
import android.widget.TextView
import androidx.fragment.app.createViewModelLazy
import com.jalvetec.lib.base.ViewModelFragment
import com.jalvetec.tea.R
import com.jalvetec.tea.vm.LoginViewModel

/**
 * 描述 ：忘记密码
 */
class ForgetFragment : ViewModelFragment<LoginViewModel>(R.layout.fragment_forget) {


    /** 与宿主Activity共用同一个ViewModel */
    override val viewModel: Lazy<LoginViewModel> =
        createViewModelLazy(
            LoginViewModel::class,
            { requireActivity().viewModelStore },
            { requireActivity().defaultViewModelProviderFactory }
        )

    /**
     * Holds the running countdown, or null when none is running; startCountDown replaces it and
     * onDestroyView clears it.
     */
    private var timer : CountDownTimer? = null

    override fun initUI() {


        // Sends the phone number and code exactly as typed, with no local checks.
        requireView().findViewById<TextView>(R.id.tv_forget_put).setOnClickListener {
            val phone = requireView().findViewById<EditText>(R.id.et_forget_phone).text.toString()
            val code = requireView().findViewById<EditText>(R.id.et_forget_code).text.toString()
            viewModel.value.requestForget(phone, code)
        }

        requireView().findViewById<TextView>(R.id.tv_forget_code).setOnClickListener {
            val phone = requireView().findViewById<EditText>(R.id.et_forget_phone).text.toString()
            viewModel.value.sendSms(phone, 2)
        }

    }

    fun startCountDown() {
        // Cancels any earlier timer first, so two timers never write to the same button.
        timer?.let {
            it.cancel()
            timer = null
        }
        // Runs for 120000 ms with a tick every 1000 ms; a tick at 119500 ms shows 119, because
        // integer division drops the rest.
        timer = object : CountDownTimer(120_000, 1000) {
            override fun onTick(millisUntilFinished: Long) {
                // Disables the button on every tick, not once, so it stays unclickable for the
                // whole countdown.
                requireView().findViewById<TextView>(R.id.tv_forget_code).isClickable = false
                requireView().findViewById<TextView>(R.id.tv_forget_code).text =
                    getString(R.string.login_format_code, ("" + millisUntilFinished / 1000))
            }

            override fun onFinish() {
                requireView().findViewById<TextView>(R.id.tv_forget_code).isClickable = true
                requireView().findViewById<TextView>(R.id.tv_forget_code).text =
                    getString(R.string.login_get_code)
            }
        }
        timer?.start()
    }

    override fun initViewModel() {

    }

    override fun initData() {

    }


    /**
     * Cancels the timer before the view is released, since a later tick's requireView would throw
     * once the view is gone.
     */
    override fun onDestroyView() {
        timer?.let {
            it.cancel()
            timer = null
        }
        super.onDestroyView()
    }

}
