/*
 * Pairs a like_num count with a mutable list of DynamicData; it is a plain class, so it has no
 * value equality.
 */
package com.jalvetec.lib.entity

class DynamicList(val like_num: Int, val list: MutableList<DynamicData>)
