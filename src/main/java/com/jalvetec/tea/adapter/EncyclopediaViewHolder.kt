/*
 * Holder for encyclopedia sections that carries its own inner adapter for each layout type.
 */
package com.jalvetec.tea.adapter

import android.view.View
import com.chad.library.adapter.base.viewholder.BaseViewHolder

class EncyclopediaViewHolder(view: View) : BaseViewHolder(view) {

    /**
     * These are lazy, so a holder builds only the one inner adapter its section type uses.
     */
    val mOneAdapter: EncyclopediaOneAdapter by lazy { EncyclopediaOneAdapter() }
    val mTwoAdapter: EncyclopediaTwoAdapter by lazy { EncyclopediaTwoAdapter() }
    val mThreeAdapter: EncyclopediaThreeAdapter by lazy { EncyclopediaThreeAdapter() }
}
