/*
 * Pairs a Dynamic with a mutable list of its Comment records; it is not a data class, so two
 * instances are equal only by identity.
 */
package com.jalvetec.tea.entity.find

class CommentData(
    val comments: MutableList<Comment>,
    val dynamic:Dynamic
)
