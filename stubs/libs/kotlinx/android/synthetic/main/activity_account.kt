// Replaces the kotlin-android-extensions generated properties for layout activity_account.
package kotlinx.android.synthetic.main.activity_account

import android.app.Activity
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import com.jalvetec.tea.R

/**
 * Each read calls findViewById afresh, whereas the kotlin-android-extensions synthetics cache the
 * views per activity.
 */
val Activity.img_account_avatar: ImageView get() = findViewById(R.id.img_account_avatar)
val Activity.tv_account_change: TextView get() = findViewById(R.id.tv_account_change)
val Activity.et_account_nick: EditText get() = findViewById(R.id.et_account_nick)
val Activity.tc_account_sex: TextView get() = findViewById(R.id.tc_account_sex)
val Activity.et_account_age: EditText get() = findViewById(R.id.et_account_age)
val Activity.tv_account_phone: TextView get() = findViewById(R.id.tv_account_phone)
val Activity.tv_account_city: TextView get() = findViewById(R.id.tv_account_city)
val Activity.tv_account_save: TextView get() = findViewById(R.id.tv_account_save)
val Activity.tv_account_logout: TextView get() = findViewById(R.id.tv_account_logout)
