/*
 * Holds one encyclopedia entry's id, name and details text.
 */
package com.jalvetec.tea.entity.home

class EncyclopediaDt(
        val id: Int,
        val details: String,
        val name: String
)
