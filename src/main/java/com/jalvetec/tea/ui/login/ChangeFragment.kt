/*
 * Form that takes a new password twice and submits both through requestChange on the host
 * activity's shared LoginViewModel. Checking that the two entries match is left to the view model.
 */
package com.jalvetec.tea.ui.login

import android.widget.EditText
import android.widget.TextView
import androidx.fragment.app.activityViewModels
import com.jalvetec.lib.base.ViewModelFragment
import com.jalvetec.tea.R
import com.jalvetec.tea.vm.LoginViewModel

class ChangeFragment : ViewModelFragment<LoginViewModel>(R.layout.fragment_change) {


    override val viewModel: Lazy<LoginViewModel> = activityViewModels()

    override fun initViewModel() {
    }

    override fun initUI() {
        // Fields are read inside the listener, so each click sends the text as it is at that
        // moment.
        view!!.findViewById<TextView>(R.id.tv_change_put).setOnClickListener {
            val password = view!!.findViewById<EditText>(R.id.et_change_password).text.toString()
            val passwordAgain = view!!.findViewById<EditText>(R.id.et_change_pw_again).text.toString()
            viewModel.value.requestChange(password, passwordAgain)
        }
    }

    override fun initData() {
    }
}
