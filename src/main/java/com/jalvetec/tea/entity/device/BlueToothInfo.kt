/*
 * Holds four read-only strings with data-class equality, hashing and copy.
 */
package com.jalvetec.tea.entity.device

data class BlueToothInfo(val b: String, val m:String, val p: String, val v:String) {
}
