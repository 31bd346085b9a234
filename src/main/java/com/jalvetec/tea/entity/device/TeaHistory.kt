/*
 * Carries an is_favorites flag and a read-only list of FavoritesData records.
 */
package com.jalvetec.tea.entity.device

import java.util.ArrayList

data class TeaHistory(var is_favorites: Int = 0, var data: List<FavoritesData> = ArrayList())
