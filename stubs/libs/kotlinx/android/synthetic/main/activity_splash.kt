// Replaces the kotlin-android-extensions generated properties for layout activity_splash.
package kotlinx.android.synthetic.main.activity_splash

import android.app.Activity
import android.widget.ImageView
import android.widget.TextView
import com.jalvetec.tea.R

val Activity.img_splash_bg: ImageView get() = findViewById(R.id.img_splash_bg)
val Activity.tv_skip_ad: TextView get() = findViewById(R.id.tv_skip_ad)
