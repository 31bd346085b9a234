// Replaces the kotlin-android-extensions generated properties for layout activity_device.
package kotlinx.android.synthetic.main.activity_device

import android.app.Activity
import androidx.viewpager.widget.ViewPager
import com.jalvetec.tea.R

val Activity.viewPager_device: ViewPager get() = findViewById(R.id.viewPager_device)
