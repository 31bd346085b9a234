// Replaces the kotlin-android-extensions generated properties for layout fragment_login.
package kotlinx.android.synthetic.main.fragment_login

import android.widget.CheckBox
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.fragment.app.Fragment
import com.jalvetec.tea.R

/**
 * view!! throws a NullPointerException before the fragment has a view or after it is destroyed, as
 * every property here does, where the kotlin-android-extensions synthetics return null.
 */
val Fragment.ll_login_phone: LinearLayout get() = view!!.findViewById(R.id.ll_login_phone)
val Fragment.et_login_phone: EditText get() = view!!.findViewById(R.id.et_login_phone)
val Fragment.et_login_code: EditText get() = view!!.findViewById(R.id.et_login_code)
val Fragment.tv_login_code: TextView get() = view!!.findViewById(R.id.tv_login_code)
val Fragment.ll_login_account: LinearLayout get() = view!!.findViewById(R.id.ll_login_account)
val Fragment.et_login_account: EditText get() = view!!.findViewById(R.id.et_login_account)
val Fragment.et_login_password: EditText get() = view!!.findViewById(R.id.et_login_password)
val Fragment.img_login_password: ImageView get() = view!!.findViewById(R.id.img_login_password)
val Fragment.tv_login_type: TextView get() = view!!.findViewById(R.id.tv_login_type)
val Fragment.tv_login_forget: TextView get() = view!!.findViewById(R.id.tv_login_forget)
val Fragment.tv_login_agreement: CheckBox get() = view!!.findViewById(R.id.tv_login_agreement)
val Fragment.tv_login_agree: TextView get() = view!!.findViewById(R.id.tv_login_agree)
val Fragment.tv_login_put: TextView get() = view!!.findViewById(R.id.tv_login_put)
val Fragment.tv_login_register: TextView get() = view!!.findViewById(R.id.tv_login_register)
val Fragment.tv_login_wx: TextView get() = view!!.findViewById(R.id.tv_login_wx)
