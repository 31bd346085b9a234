/*
 * Runs the login screen, which switches between a phone-and-code mode and an account-and-password
 * mode and sends each request to a LoginViewModel shared with the host activity. A single onClick
 * dispatcher handles every button. Submit, send-code and WeChat are all blocked until the
 * agreement checkbox is ticked. The forget and register links navigate by writing the shared page
 * index LiveData. RxBus PrivacyOrNot events keep the checkbox in sync, and a 120-second countdown
 * disables the code button. onDestroyView disposes the subscription and cancels the timer.
 */
package com.jalvetec.tea.ui.login

import android.os.CountDownTimer
import android.text.TextUtils
import android.text.method.HideReturnsTransformationMethod
import android.text.method.PasswordTransformationMethod
import android.view.View

import androidx.core.view.isGone
import androidx.fragment.app.activityViewModels

import com.jalvetec.lib.base.ViewModelFragment
import com.jalvetec.lib.bus.RxBus
import com.jalvetec.lib.extension.toast
import com.jalvetec.lib.utils.manager.AccountManager
import com.jalvetec.tea.R
import com.jalvetec.tea.entity.PrivacyOrNot
import com.jalvetec.tea.vm.LoginViewModel
import com.jalvetec.tea.wxapi.WXEntryActivity
import io.reactivex.rxjava3.disposables.Disposable

import kotlinx.android.synthetic.main.fragment_login.*

class LoginFragment : ViewModelFragment<LoginViewModel>(R.layout.fragment_login), View.OnClickListener {

    // Activity scope gives this fragment the same view model instance as the host activity, so
    // writes to pageIndexLiveData reach the host activity.
    override val viewModel: Lazy<LoginViewModel> = activityViewModels()

    private var privacyDisposable: Disposable? = null

    override fun initViewModel() {
    }

    override fun initUI() {
        if (AccountManager.getIsFirst()) {
            // The config request with the extra true flag happens only when AccountManager reports
            // a first run; the agree link requests config 4 without it.
            viewModel.value.getConfig(4, true)
        }
        // Keeps the agreement checkbox in step with PrivacyOrNot events while the view exists.
        privacyDisposable = RxBus.toObservable(PrivacyOrNot::class.java).subscribe {
            tv_login_agreement.isChecked = it.isSelect
        }
        tv_login_type.setOnClickListener(this)
        tv_login_forget.setOnClickListener(this)
        tv_login_register.setOnClickListener(this)
        tv_login_put.setOnClickListener(this)
        tv_login_agree.setOnClickListener(this)
        img_login_password.setOnClickListener(this)
        tv_login_code.setOnClickListener(this)
        tv_login_wx.setOnClickListener(this)
    }

    fun setCheck() {
        tv_login_agreement.isChecked = true
    }

    // Mode 1 shows the account block and the forget link, and any other value shows the phone
    // block; INVISIBLE keeps the forget link's space in the layout.
    private fun setLoginType() {
        tv_login_forget.visibility = if (loginType == 1) View.VISIBLE else View.INVISIBLE
        tv_login_type.text = getString(if (loginType == 1) R.string.login_code else R.string.login_pw)
        ll_login_phone.isGone = loginType == 1
        ll_login_account.isGone = loginType != 1
    }


    override fun initData() {
    }

    // Starts at 2, the phone mode; setLoginType is not called until the first toggle, so the
    // layout sets the first visibility.
    private var loginType = 2

    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.tv_login_type -> {
                // Flips between 1 and 2; any value other than 1 becomes 1.
                loginType = if (loginType != 1) 1 else 2
                setLoginType()
            }
            R.id.tv_login_forget -> {
                viewModel.value.pageIndexLiveData.value = LoginActivity.Index.FORGET
            }
            R.id.tv_login_register -> {
                viewModel.value.pageIndexLiveData.value = LoginActivity.Index.REGISTER
            }
            R.id.tv_login_put -> {
                if (!tv_login_agreement.isChecked) {
                    toast(getString(R.string.login_agree_info))
                    return
                }
                val phone = et_login_phone.text.toString()
                val code = et_login_code.text.toString()
                val acc = et_login_account.text.toString()
                val pwd = et_login_password.text.toString()
                // In mode 1 the account text is sent in place of the phone number, and both code
                // and password are passed in every mode.
                viewModel.value.requestLogin(if (loginType == 1) acc else phone, code, pwd, loginType)
            }
            R.id.tv_login_agree -> {
                viewModel.value.getConfig(4)
            }
            R.id.img_login_password -> {
                // The icon's selected state means the password is shown as plain text, so tapping
                // a selected icon masks it again.
                if (v.isSelected)
                    et_login_password.transformationMethod = PasswordTransformationMethod.getInstance()
                else
                    et_login_password.transformationMethod = HideReturnsTransformationMethod.getInstance()
                // Swapping the transformation method moves the cursor, so this puts it back at the
                // end of the text, or at 0 when the field is empty.
                et_login_password.setSelection(if (!TextUtils.isEmpty(et_login_password.text)) et_login_password.length() else 0)
                v.isSelected = !v.isSelected
            }
            R.id.tv_login_code -> {
                if (!tv_login_agreement.isChecked) {
                    toast(getString(R.string.login_agree_info))
                    return
                }
                val phone = et_login_phone.text.toString()
                // Sending the code does not start the countdown; startCountDown must be called
                // separately.
                viewModel.value.sendSms(phone, 0)
            }
            R.id.tv_login_wx -> {
                if (!tv_login_agreement.isChecked) {
                    toast(getString(R.string.login_agree_info))
                    return
                }
                WXEntryActivity.wxLogin(requireContext())
            }
        }
    }

    private var timer: CountDownTimer? = null
    // Any running timer is cancelled first, so two timers never write the label at once.
    fun startCountDown() {
        timer?.let {
            it.cancel()
            timer = null
        }
        timer = object : CountDownTimer(120000, 1000) {
            override fun onTick(millisUntilFinished: Long) {
                tv_login_code.isClickable = false
                // Integer division rounds down, so 119500 ms left shows as 119.
                tv_login_code.text = getString(R.string.login_format_code, "" + millisUntilFinished / 1000)
            }

            override fun onFinish() {
                tv_login_code.isClickable = true
                tv_login_code.text = getString(R.string.login_get_code)
            }

        }
        timer?.start()
    }

    // Cancel before the view goes away so onTick, onFinish and the agreement events never touch
    // destroyed views.
    override fun onDestroyView() {
        privacyDisposable?.dispose()
        timer?.let {
            it.cancel()
            timer = null
        }
        super.onDestroyView()
    }

}
