/*
 * Runs the sign-in flow in one container, switching between login, register, bind, forgot-password
 * and change-password screens according to the Index posted to LoginViewModel's pageIndexLiveData.
 * Observers on the view model's results either pop back to login or post the next Index. A
 * successful password or WeChat login saves account data through AccountManager and posts HOME,
 * which opens MainActivity and finishes this activity. The "common_info" extra, read in initUI
 * into isChange, decides the first screen in initData and whether going back or finishing a
 * password change closes the activity.
 */
package com.jalvetec.tea.ui.login

import android.content.Context
import android.content.Intent
import androidx.activity.viewModels
import androidx.fragment.app.Fragment
import androidx.lifecycle.Lifecycle
import com.jalvetec.lib.base.ViewModelActivity
import com.jalvetec.lib.utils.manager.AccountManager
import com.jalvetec.lib.widget.TitleBar
import com.jalvetec.tea.R
import com.jalvetec.tea.popup.PrivacyPolicyPopup
import com.jalvetec.tea.ui.home.MainActivity
import com.jalvetec.tea.ui.mine.CommonActivity
import com.jalvetec.tea.utils.newTask
import com.jalvetec.tea.vm.LoginViewModel

/**
 * @desc 登录界面（包含微信登录）
 */
class LoginActivity : ViewModelActivity<LoginViewModel>(R.layout.activity_login) {

    companion object {
        fun startActivity(context: Context) {
            context.startActivity(
                newTask(
                    Intent(
                        context,
                        LoginActivity::class.java
                    )
                )
            )
        }

        /**
         * A nonzero isChange makes the screen open on FORGET, and makes back or a completed
         * password change finish the activity instead of popping to login.
         */
        fun startActivity(context: Context, isChange: Int) {
            val intent = Intent(context, LoginActivity::class.java).putExtra("common_info", isChange)
            context.startActivity(newTask(intent))
        }


        /**
         * Shared by all instances. It starts empty and is overwritten each time sendSmsData emits.
         */
        var ticket = "" //发送验证码返回
    }

    /**
     * Values posted to pageIndexLiveData. Each one except HOME selects a fragment; HOME leaves the
     * activity.
     */
    enum class Index {
        LOGIN, REGISTER, BIND, FORGET, CHANGE, HOME
    }

    //定义页面布局
    private val loginFragment by lazy {
        LoginFragment()
    }
    private val registerFragment by lazy {
        RegisterFragment()
    }
    private val bindFragment by lazy {
        BindFragment()
    }
    private val forgetFragment by lazy {
        ForgetFragment()
    }
    private val changeFragment by lazy {
        ChangeFragment()
    }

    //当前页签Fragment
    private var currentFragment: Fragment? = null

    //0是忘记密码，1修改密码
    private var isChange = 0

    override val viewModel: Lazy<LoginViewModel> = viewModels()


    override fun initViewModel() {
        super.initViewModel()

        //显示页面
        viewModel.value.pageIndexLiveData.observe(this) {
            // A null value is treated as LOGIN. LOGIN hides the back arrow and replaces the
            // container without a back stack entry. The other screens show the arrow and are added
            // on the back stack.
            when (it ?: Index.LOGIN) {
                Index.LOGIN -> {
                    findViewById<TitleBar>(R.id.titleBar).showLeft(false)
                    startFragment(loginFragment, false)
                }
                Index.REGISTER -> {
                    findViewById<TitleBar>(R.id.titleBar).showLeft(true)
                    startFragment(registerFragment, true)
                }
                Index.BIND -> {
                    findViewById<TitleBar>(R.id.titleBar).showLeft(true)
                    startFragment(bindFragment, true)
                }
                Index.FORGET -> {
                    findViewById<TitleBar>(R.id.titleBar).showLeft(true)
                    startFragment(forgetFragment, true)
                }
                Index.CHANGE -> {
                    findViewById<TitleBar>(R.id.titleBar).showLeft(true)
                    startFragment(changeFragment, true)
                }
                Index.HOME -> {
                    jumpMainOrFinish()
                }
            }
        }

        //注册页面返回数据
        viewModel.value.registerData.observe(this) {
            // backFragment sets currentFragment to loginFragment, so the LOGIN posted next hits
            // the early return in startFragment and commits no new transaction.
            backFragment()
            viewModel.value.pageIndexLiveData.value = Index.LOGIN
        }

        //忘记密码页面返回数据
        viewModel.value.forgetFirstData.observe(this) {
            // Pops the forgot-password screen, then pushes the change-password screen on the back
            // stack.
            backFragment()
            viewModel.value.pageIndexLiveData.value = Index.CHANGE
        }

        //修改密码返回
        viewModel.value.changePWData.observe(this) {
            // When the activity was opened only to change the password, it closes instead of
            // returning to login.
            if (isChange == 0) {
                backFragment()
            } else {
                finish()
            }
        }

        //登录返回
        viewModel.value.loginData.observe(this) {
            // Account data is written before HOME is posted, because HOME opens MainActivity and
            // finishes this activity.
            AccountManager.saveFirstLogin(true)
            AccountManager.saveNickName(it.nickname)
            AccountManager.saveToken(it.token)
            viewModel.value.pageIndexLiveData.value = Index.HOME
        }

        //协议弹出
        viewModel.value.configData.observe(this) {
            CommonActivity.startActivity(this@LoginActivity, it.title, it.content, 1)
        }

        //隐私弹出
        viewModel.value.configData_.observe(this) {
            mPrivacyPolicyPopup.showPopupWindow()
            mPrivacyPolicyPopup.setMessage(it.content)
        }

        //发送验证码类型
        viewModel.value.sendSmsType.observe(this){
            // Codes 0 to 3 choose which fragment starts its countdown. Any other value, including
            // one for the change screen, does nothing.
            when (it) {
                0 -> loginFragment.startCountDown()
                1 -> registerFragment.startCountDown()
                2 -> forgetFragment.startCountDown()
                3 -> bindFragment.startCountDown()
                else -> null
            }
        }

        //获取验证码
        viewModel.value.sendSmsData.observe(this) {
            ticket = it.ticket
        }

        //微信登录返回
        viewModel.value.thirdLoginResultSubscribe().observe(this) {
            // Only a successful result sends its code to wxAppLogin. A failed result is ignored
            // here.
            if (it.success) {
                viewModel.value.wxAppLogin(it.code)
            }
        }

        //微信登录成功，保存用户信息
        viewModel.value.thirdLoginLiveData.observe(this) {
            AccountManager.saveFirstLogin(true)
            AccountManager.saveNickName(it.nickname)
            // Unlike the password login, this path also stores the user id, converted to a string.
            AccountManager.saveUserId(it.id.toString())
            AccountManager.saveToken(it.token)
            viewModel.value.pageIndexLiveData.value = Index.HOME
        }

        //如果微信验证失败，跳转绑定
        viewModel.value.thirdLoginFailData.observe(this) {
            viewModel.value.pageIndexLiveData.value = Index.BIND
        }

    }

    override fun initUI() {
        // Defaults to 0 when the extra is absent.
        isChange = intent.getIntExtra("common_info", 0)
    }

    override fun initData() {
        // For example, startActivity(context, 1) gives isChange 1, so the first screen is FORGET.
        if (isChange == 0) {
            viewModel.value.pageIndexLiveData.value = Index.LOGIN
        } else {
            viewModel.value.pageIndexLiveData.value = Index.FORGET
        }
    }

    /**
     * 跳转Main并关闭当前界面
     */
    private fun jumpMainOrFinish() {
        MainActivity.startActivity(this)
        finish()
    }

    /**
     * A screen opened with canGoBack hides every current fragment and is added with a back stack
     * entry. Otherwise it replaces the container. Either way, the new fragment is capped at
     * STARTED. The equality check stops the same instance from being added twice.
     */
    private fun startFragment(fragment: Fragment, canGoBack: Boolean) {
        if (currentFragment == fragment) return
        val fragmentTransaction = supportFragmentManager.beginTransaction()
        if (canGoBack) {
            supportFragmentManager.fragments.forEach {
                fragmentTransaction.hide(it)
            }
            fragmentTransaction.add(R.id.loginContainer, fragment).addToBackStack(null)
        } else {
            fragmentTransaction.replace(R.id.loginContainer, fragment)
        }
        fragmentTransaction.setMaxLifecycle(fragment, Lifecycle.State.STARTED)
        fragmentTransaction.commit()
        currentFragment = fragment
    }

    private fun setLoginTitleBar() {
        findViewById<TitleBar>(R.id.titleBar).showLeft(false).showRight(false)
    }

    /**
     * Pops one back stack entry and assumes the login screen is visible again. It also hides both
     * title bar buttons.
     */
    private fun backFragment() {
        supportFragmentManager.popBackStack()
        currentFragment = loginFragment
        setLoginTitleBar()
    }

    override fun onBackPressedSupport() {
        // While back stack entries exist, back follows the same isChange rule as a finished
        // password change. An empty stack defers to the base class.
        if (supportFragmentManager.backStackEntryCount > 0) {
            if (isChange == 0) {
                backFragment()
            } else {
                finish()
            }
        } else {
            super.onBackPressedSupport()
        }
    }

    //隐私弹窗
    val mPrivacyPolicyPopup: PrivacyPolicyPopup by lazy {
        // Created on the first configData_ emission. Confirming it calls setCheck on the login
        // fragment.
        PrivacyPolicyPopup(
            this,
            object : PrivacyPolicyPopup.OnPrivacyPolicyClickListener {
                override fun ok() {
                    loginFragment.setCheck()
                }

            })
    }

}
