package com.jalvetec.tea.entity.home

//百科列表项Entity
data class EncyclopediaData(
        val class_id: Int,
        val id: Int,
        val image: String,
        val name: String
)
