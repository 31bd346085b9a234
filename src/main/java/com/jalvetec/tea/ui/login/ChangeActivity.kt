/*
 * Screen for changing the password using its own LoginViewModel. Confirm sends the old password,
 * the new one and the repeated new one to requestReset, and the screen closes once changePWData
 * emits. The forget link opens LoginActivity with argument 1.
 */
package com.jalvetec.tea.ui.login

import android.content.Context
import android.content.Intent
import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.activity.viewModels
import androidx.lifecycle.Observer
import com.jalvetec.lib.base.ViewModelActivity
import com.jalvetec.tea.R
import com.jalvetec.tea.utils.singleTop
import com.jalvetec.tea.vm.LoginViewModel

class ChangeActivity : ViewModelActivity<LoginViewModel>(R.layout.activity_change),
    View.OnClickListener {

    companion object {

        fun startActivity(context: Context) {
            val intent = Intent(context, ChangeActivity::class.java).singleTop()
            context.startActivity(intent)
        }

    }


    /**
     * Scoped to this activity only, so LoginActivity opened from the forget link does not share
     * this instance.
     */
    override val viewModel: Lazy<LoginViewModel> = viewModels()

    override fun initViewModel() {
        super.initViewModel()
        // The observer follows this activity's lifecycle and finishes on any emission, whether the
        // Boolean is true, false or null.
        viewModel.value.changePWData.observe(this, object : Observer<Boolean> {
            override fun onChanged(t: Boolean?) {
                finish()
            }

        })
    }

    override fun initUI() {
        findViewById<TextView>(R.id.tv_change_sure).setOnClickListener(this)
        findViewById<TextView>(R.id.tv_change_forget).setOnClickListener(this)
    }

    override fun initData() {
    }

    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.tv_change_sure -> {
                val oldPas = findViewById<EditText>(R.id.et_change_old_pw).text.toString()
                val newPas = findViewById<EditText>(R.id.et_change_new).text.toString()
                val newAgain = findViewById<EditText>(R.id.et_change_new_again).text.toString()
                // All three strings go through unchecked; comparing the new and repeated passwords
                // is left to requestReset.
                viewModel.value.requestReset(oldPas, newPas, newAgain)
            }
            R.id.tv_change_forget -> {
                // This activity is not finished, so backing out of LoginActivity returns here.
                LoginActivity.startActivity(this, 1)
            }
        }
    }
}
