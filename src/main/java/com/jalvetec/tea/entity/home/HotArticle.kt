package com.jalvetec.tea.entity.home

//热门文章
class HotArticle(
        val cover: String, //封面
        val name: String,
        val cover_type: Int,
        val id: Int
)
