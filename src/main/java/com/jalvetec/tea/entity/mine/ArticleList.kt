package com.jalvetec.tea.entity.mine

/**
 * @description: 文章列表bean
 */
class ArticleList(
    val cover: String,
    val name: String,
    val create_time:String,
    val nickname: String,
    val avatar: String,
    val article_id:Int,
    val id:Int
)
