/*
 * Turns a province→city→area tree into three position-aligned lists, the shape cascading pickers
 * use. For example, cityUIList[i] holds province i's cities and areaUIList[i][j] the areas of city
 * j in province i.
 */
package com.jalvetec.tea.utils

import com.jalvetec.tea.entity.mine.AreaAddress
import com.jalvetec.tea.entity.mine.Children
import com.jalvetec.tea.entity.mine.ChildrenX

object ProvinceListUtil {
    fun getProvinceUIList(provinceList: MutableList<AreaAddress>): ProvinceUIData {
        val cityUIList = arrayListOf<List<Children>>()
        val areaUIList = arrayListOf<List<List<ChildrenX>>>()
        provinceList.forEach{
            val areaUIChildList = arrayListOf<List<ChildrenX>>()
            cityUIList.add(it.children)
            it.children.forEach {
                areaUIChildList.add(it.children)
            }
            areaUIList.add(areaUIChildList)
        }
        return ProvinceUIData(provinceList, cityUIList, areaUIList)
    }
}
