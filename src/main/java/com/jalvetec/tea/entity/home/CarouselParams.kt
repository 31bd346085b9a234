/*
 * The type and id pair that each Carousel holds in params.
 */
package com.jalvetec.tea.entity.home

data class CarouselParams(
    val type: Int,
    val id: Int
)
