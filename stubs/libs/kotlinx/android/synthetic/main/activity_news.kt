// Replaces the kotlin-android-extensions generated properties for layout activity_news.
package kotlinx.android.synthetic.main.activity_news

import android.app.Activity
import androidx.recyclerview.widget.RecyclerView
import com.jalvetec.lib.widget.TitleBar
import com.jalvetec.tea.R
import com.scwang.smartrefresh.layout.SmartRefreshLayout

/**
 * Each read calls findViewById; real synthetics cache views per activity.
 */
val Activity.titleBar: TitleBar get() = findViewById(R.id.titleBar)
val Activity.rvCommon: RecyclerView get() = findViewById(R.id.rvCommon)
val Activity.smRefreshLayout: SmartRefreshLayout get() = findViewById(R.id.smRefreshLayout)
