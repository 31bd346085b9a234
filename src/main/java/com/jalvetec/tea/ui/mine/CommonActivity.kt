/*
 * Shows a titled page whose title and HTML body come from intent extras set by one of three
 * startActivity overloads. initUI reads them: "common_key" becomes the title, "common_sum" is
 * rendered as HTML when present, and a nonzero "common_info" reveals a button. That button posts
 * PrivacyOrNot(true) on RxBus and then closes the page.
 */
package com.jalvetec.tea.ui.mine

import android.content.Context
import android.content.Intent
import android.text.Html
import android.text.TextUtils
import android.view.View
import android.widget.TextView
import androidx.activity.viewModels
import com.jalvetec.lib.base.ViewModelActivity
import com.jalvetec.lib.bus.RxBus
import com.jalvetec.lib.widget.TitleBar
import com.jalvetec.tea.R
import com.jalvetec.tea.entity.PrivacyOrNot
import com.jalvetec.tea.utils.singleTop
import com.jalvetec.tea.vm.MineViewModel

class CommonActivity : ViewModelActivity<MineViewModel>(R.layout.activity_common) {

    companion object {
        fun startActivity(context: Context, title: String, content: String) {
            context.startActivity(
                Intent(context, CommonActivity::class.java)
                    .putExtra("common_key", title)
                    .putExtra("common_sum", content)
                    .singleTop()
            )
        }

        /**
         * Without "common_sum" the content view keeps its layout text.
         */
        fun startActivity(context: Context, title: String) {
            context.startActivity(
                Intent(context, CommonActivity::class.java)
                    .putExtra("common_key", title)
                    .singleTop()
            )
        }

        /**
         * Only this overload can show the button, and only for a nonzero mPosition; passing 0
         * gives the first overload's screen.
         */
        fun startActivity(context: Context, title: String, content: String, mPosition: Int) {
            context.startActivity(
                Intent(context, CommonActivity::class.java)
                    .putExtra("common_key", title)
                    .putExtra("common_sum", content)
                    .putExtra("common_info", mPosition)
                    .singleTop()
            )
        }
    }

    override val viewModel: Lazy<MineViewModel> = viewModels()

    private var mPosition = 0

    override fun initUI() {
        // Defaults to 0 when the extra is absent, as with the first two overloads, which hides the
        // button.
        mPosition = intent.getIntExtra("common_info", 0)
        //标题栏
        findViewById<TitleBar>(R.id.titleBar).setTitleTextContent(intent.getStringExtra("common_key"))
        //按钮
        findViewById<TextView>(R.id.tv_common_put).visibility = if (mPosition == 0) View.GONE else View.VISIBLE
        // Bus subscribers get the event; no activity result is returned to the caller.
        findViewById<TextView>(R.id.tv_common_put).setOnClickListener {
            RxBus.post(PrivacyOrNot(true))
            finish()
        }
        //内容
        if (!TextUtils.isEmpty(intent.getStringExtra("common_sum"))){
            // Reached only for a non-null, non-empty string; tags in it become styled text instead
            // of showing literally.
            findViewById<TextView>(R.id.tv_common_content).text = Html.fromHtml(intent.getStringExtra("common_sum"))
        }
    }

    /**
     * Everything comes from the intent, so nothing is loaded.
     */
    override fun initData() {
    }

}
