/*
 * One ranking row with a user's id, avatar, nickname and sum score.
 */
package com.jalvetec.tea.entity.home

class HomeRank(
        val avatar: String, //头像
        val nickname: String, //昵称
        val sum: Int, //分数
        val user_id: Int
)
