package com.jalvetec.tea.entity.home

//茶币商品详情
data class GoodData(
    val cover: String, //封面
    val create_time: String, //创建时间
    val id: Int,
    val name: String, //商品名
    val score: Int  //兑换所需茶币
)
