/*
 * Mutable holder for a chosen province, city and area, each kept as an id and a name.
 */
package com.jalvetec.tea.utils

class SelectProvinceEntity (
    var provinceId : Int = 0,
    var provinceName: String = "",
    var cityId: Int = 0,
    var cityName: String= "",
    var areaId :Int = 0,
    var areaName: String = ""
)
