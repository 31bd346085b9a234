/*
 * Holds the settings of one entry as text fields, with numeric ids and flags beside them. Every
 * field has a default, so it can be built without arguments: number starts as "0" and the other
 * strings start empty.
 */
package com.jalvetec.tea.entity.device

data class FavoritesData(
        var id: Int = 0,
        var favorites_id: Int = 0,
        var type: Int = 0,
        var number: String = "0",
        var water: String = "",
        var concentration: String = "",
        var temperature: String = "",
        var duration: String = "",
        var is_favorites: Int = 0)
