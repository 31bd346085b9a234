/*
 * Groups a mutable list of FavoritesData entries under an integer type, starting empty.
 */
package com.jalvetec.tea.entity.device

import java.util.ArrayList

data class Favorites(var type: Int = 0, var list: MutableList<FavoritesData> = ArrayList())
