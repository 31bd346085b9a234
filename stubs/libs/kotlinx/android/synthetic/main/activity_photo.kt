// Replaces the kotlin-android-extensions generated properties for layout activity_photo.
package kotlinx.android.synthetic.main.activity_photo

import android.app.Activity
import androidx.viewpager.widget.ViewPager
import com.jalvetec.lib.widget.TitleBar
import com.jalvetec.tea.R

val Activity.titleBar: TitleBar get() = findViewById(R.id.titleBar)
val Activity.info_photo_vp: ViewPager get() = findViewById(R.id.info_photo_vp)
