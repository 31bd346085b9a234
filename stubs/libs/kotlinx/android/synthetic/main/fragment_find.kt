// Replaces the kotlin-android-extensions generated properties for layout fragment_find.
package kotlinx.android.synthetic.main.fragment_find

import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.RecyclerView
import com.jalvetec.tea.R
import com.scwang.smartrefresh.layout.SmartRefreshLayout

/**
 * view!! throws without a view, where real synthetics give null.
 */
val Fragment.tv_find_share: TextView get() = view!!.findViewById(R.id.tv_find_share)
val Fragment.rvCommon: RecyclerView get() = view!!.findViewById(R.id.rvCommon)
val Fragment.smRefreshLayout: SmartRefreshLayout get() = view!!.findViewById(R.id.smRefreshLayout)
