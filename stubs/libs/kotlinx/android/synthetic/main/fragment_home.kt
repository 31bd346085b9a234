// Replaces the kotlin-android-extensions generated properties for layout fragment_home.
package kotlinx.android.synthetic.main.fragment_home

import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.RecyclerView
import com.jalvetec.tea.R
import com.scwang.smartrefresh.layout.SmartRefreshLayout

/**
 * Throws when the fragment has no view; synthetics return null.
 */
val Fragment.rvCommon: RecyclerView get() = view!!.findViewById(R.id.rvCommon)
val Fragment.smRefreshLayout: SmartRefreshLayout get() = view!!.findViewById(R.id.smRefreshLayout)
