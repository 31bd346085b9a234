/*
 * One tea-coin exchange record: the item, coins spent, recipient, shipping and courier details.
 */
package com.jalvetec.tea.entity.home

/**
 * create_time and delivery_time are Int, but create is a String, so their formats differ.
 */
class ExchangeRecord(
        val address: String, //收货地址
        val create: String,
        val create_time: Int, //创建时间
        val delivery_time: Int, //发货时间
        val express_name: String, //快递公司名称
        val express_number: String, //快递单号
        val id: Int,
        val mobile: String, //电话
        val name: String,
        val score: Int, //所用茶币
        val status: Int,
        val title: String, //商品名
        val type: String,
        val user_id: Int,
        val user_name: String, //收货人名
        val user_tea_plant_id: Int
)
