/*
 * Runs the registration screen: it reads the form fields, toggles password visibility and forwards
 * register and SMS-code actions to a LoginViewModel shared with the host activity. initUI
 * subscribes to RxBus PrivacyOrNot events, which set the agreement checkbox, and registers the
 * fragment as the click listener of five views. onClick then dispatches on the view id. Submitting
 * and requesting a code both stop with a toast until the agreement box is checked. startCountDown
 * locks the code button for two minutes, and onDestroyView disposes the subscription and cancels
 * the timer.
 */
package com.jalvetec.tea.ui.login

import android.os.CountDownTimer
import android.text.TextUtils
import android.text.method.HideReturnsTransformationMethod
import android.text.method.PasswordTransformationMethod
import android.util.Log
import android.view.View
import android.widget.CheckBox
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import androidx.fragment.app.createViewModelLazy
import com.jalvetec.lib.base.ViewModelFragment
import com.jalvetec.lib.bus.RxBus
import com.jalvetec.lib.extension.toast
import com.jalvetec.tea.R
import com.jalvetec.tea.entity.PrivacyOrNot
import com.jalvetec.tea.vm.LoginViewModel
import io.reactivex.rxjava3.disposables.Disposable

/**
 * 注册
 */
class RegisterFragment : ViewModelFragment<LoginViewModel>(R.layout.fragment_register),
View.OnClickListener {
    /**
     * Holds the running countdown so a restart or view destruction can cancel it; null when none
     * runs.
     */
    private var timer: CountDownTimer? = null
    /**
     * Kept from initUI so onDestroyView can end the subscription.
     */
    private var privacyDisposable: Disposable? = null
    /**
     * Uses the activity's ViewModelStore and factory, so the instance outlives this fragment's
     * view and is shared with any fragment of the same activity that asks for it this way.
     */
    override val viewModel: Lazy<LoginViewModel> = createViewModelLazy(
        LoginViewModel::class,
        { requireActivity().viewModelStore },
        { requireActivity().defaultViewModelProviderFactory })

    override fun initUI() {
        // Keeps the agreement box in sync with PrivacyOrNot events while the view exists.
        privacyDisposable = RxBus.toObservable(PrivacyOrNot::class.java).subscribe {
            Log.d("XXXXXXX", "接收")
            requireView().findViewById<CheckBox>(R.id.tv_register_agreement)?.isChecked = it.isSelect
        }
        requireView().findViewById<TextView>(R.id.tv_register_agree).setOnClickListener(this)
        requireView().findViewById<TextView>(R.id.tv_register_put).setOnClickListener(this)
        requireView().findViewById<ImageView>(R.id.img_register_password).setOnClickListener(this)
        requireView().findViewById<ImageView>(R.id.img_register_pw_again).setOnClickListener(this)
        requireView().findViewById<TextView>(R.id.tv_register_code).setOnClickListener(this)
    }

    override fun initViewModel() {

    }

    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.tv_register_agree -> {
                this.viewModel.value.getConfig(4)
            }
            R.id.tv_register_put -> {
                if (!requireView().findViewById<CheckBox>(R.id.tv_register_agreement).isChecked)
                    // toast returns Unit, so this return shows the message and exits before any
                    // field is read.
                    return toast(getString(R.string.login_agree_info))
                val nick = requireView().findViewById<EditText>(R.id.et_register_nick).text.toString()
                val phone = requireView().findViewById<EditText>(R.id.et_register_phone).text.toString()
                val code = requireView().findViewById<EditText>(R.id.et_register_code).text.toString()
                val pw = requireView().findViewById<EditText>(R.id.et_register_password).text.toString()
                val pw2 = requireView().findViewById<EditText>(R.id.et_register_pw_again).text.toString()
                // Values go over exactly as typed, including empty strings; nothing is trimmed or
                // compared here, not even the two passwords.
                this.viewModel.value.requestRegister(nick, phone, code, pw, pw2)
            }
            R.id.img_register_password -> {
                if (v.isSelected) {
                    requireView().findViewById<EditText>(R.id.et_register_password).transformationMethod =
                        PasswordTransformationMethod.getInstance()
                } else {
                    requireView().findViewById<EditText>(R.id.et_register_password).transformationMethod =
                        HideReturnsTransformationMethod.getInstance()
                }
                // Swapping the transformation method can move the cursor, so it is put back at the
                // end of the text, or at 0 when the field is empty.
                requireView().findViewById<EditText>(R.id.et_register_password).setSelection(if (TextUtils.isEmpty(requireView().findViewById<EditText>(R.id.et_register_password).text)) 0 else requireView().findViewById<EditText>(R.id.et_register_password).length())
                v.isSelected = !v.isSelected
            }
            R.id.img_register_pw_again -> {
                // Same toggle as above, applied to the confirmation field with its own icon state.
                if (v.isSelected) {
                    requireView().findViewById<EditText>(R.id.et_register_pw_again).transformationMethod =
                        PasswordTransformationMethod.getInstance()
                } else {
                    requireView().findViewById<EditText>(R.id.et_register_pw_again).transformationMethod =
                        HideReturnsTransformationMethod.getInstance()
                }
                requireView().findViewById<EditText>(R.id.et_register_pw_again).setSelection(if (TextUtils.isEmpty(requireView().findViewById<EditText>(R.id.et_register_pw_again).text)) 0 else requireView().findViewById<EditText>(R.id.et_register_pw_again).length())
                v.isSelected = !v.isSelected
            }
            R.id.tv_register_code -> {
                if (!requireView().findViewById<CheckBox>(R.id.tv_register_agreement).isChecked)
                    return toast(getString(R.string.login_agree_info))
                val phone: String = requireView().findViewById<EditText>(R.id.et_register_phone).text.toString()
                // The phone is sent unchecked with type 1, and the button is not disabled here;
                // only startCountDown disables it.
                this.viewModel.value.sendSms(phone, 1)

            }
        }
    }

    override fun initData() {

    }

    fun startCountDown() {
        val codeView: TextView = requireView().findViewById(R.id.tv_register_code)

        // Cancels any earlier timer so two countdowns never write to the same button.
        if (timer != null) {
            timer!!.cancel()
            timer = null
        }
        // Runs 120000 ms with one tick per 1000 ms, and the label shows whole seconds left; for
        // example, 119500 ms left shows "119".
        timer = object : CountDownTimer(2 * 60 * 1000, 1000) {
            // Re-enables the button and restores its normal label.
            override fun onFinish() {
                codeView.isClickable = true
                codeView.text = getString(R.string.login_get_code)
            }

            override fun onTick(millisUntilFinished: Long) {
                // Clickability is reapplied on every tick.
                codeView.isClickable = false
                codeView.text =
                    getString(R.string.login_format_code, "${millisUntilFinished / 1000}")
            }

        }.start()
    }

    override fun onDestroyView() {
        // Stops ticks after the view is gone, since the callbacks hold the old TextView and call
        // getString. The agreement events, whose handler reads the view, stop with it.
        privacyDisposable?.dispose()
        if (this.timer != null) {
            this.timer!!.cancel()
            this.timer = null
        }
        // Cleanup runs before the superclass tears down the view.
        super.onDestroyView()
    }
}
