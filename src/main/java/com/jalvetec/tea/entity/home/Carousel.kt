/*
 * One carousel slide with image, name, link url, type and nested CarouselParams.
 */
package com.jalvetec.tea.entity.home

data class Carousel(
    val image: String,
    val name: String,
    val params: CarouselParams,
    val type: Int,
    val url: String
)
