// Replaces the kotlin-android-extensions generated properties for layout activity_news_info.
package kotlinx.android.synthetic.main.activity_news_info

import android.app.Activity
import android.webkit.WebView
import android.widget.TextView
import com.jalvetec.tea.R

/**
 * Uncached findViewById on every read, unlike real synthetics.
 */
val Activity.tv_news_title: TextView get() = findViewById(R.id.tv_news_title)
val Activity.tv_news_time: TextView get() = findViewById(R.id.tv_news_time)
val Activity.webView: WebView get() = findViewById(R.id.webView)
