/*
 * Holds the three aligned lists; provinceUIList is the caller's list itself, not a copy.
 */
package com.jalvetec.tea.utils

import com.jalvetec.tea.entity.mine.AreaAddress
import com.jalvetec.tea.entity.mine.Children
import com.jalvetec.tea.entity.mine.ChildrenX

data class ProvinceUIData(
    val provinceUIList : MutableList<AreaAddress>,
    val cityUIList: List<List<Children>>,
    val areaUIList: List<List<List<ChildrenX>>>)
