/*
 * Shows the mall page, whose buy button opens a fixed shop link through CommonUtils.openTaoBao;
 * the HomeViewModel is scoped to the host activity.
 */
package com.jalvetec.tea.ui.mall

import android.os.Bundle
import android.widget.TextView
import androidx.fragment.app.activityViewModels
import com.jalvetec.lib.base.ViewModelFragment
import com.jalvetec.tea.R
import com.jalvetec.tea.utils.CommonUtils
import com.jalvetec.tea.vm.HomeViewModel

/**
 * 商城首页
 */
class MallFragment : ViewModelFragment<HomeViewModel>(R.layout.fragment_mall) {

    companion object {

        fun newInstance(): MallFragment {
            // The arguments bundle is set but stays empty.
            val args = Bundle()
            val fragment = MallFragment()
            fragment.arguments = args
            return fragment
        }

    }

    /**
     * Scoped to the host activity, so fragments in that activity share this instance.
     */
    override val viewModel: Lazy<HomeViewModel> = activityViewModels()

    override fun initUI() {
        // view!! throws if this runs before the fragment's view exists.
        view!!.findViewById<TextView>(R.id.tv_mall_buy).setOnClickListener {
            CommonUtils.openTaoBao(requireContext(), "https://mall-shop.example/?shop=demo&app=android")
        }
    }

    override fun initData() {
    }

}
