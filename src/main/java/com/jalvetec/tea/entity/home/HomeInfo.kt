/*
 * The home screen payload: carousel slides, articles, one Recommend and a list of Today items.
 */
package com.jalvetec.tea.entity.home

class HomeInfo(
        val carousel: List<Carousel>,
        val article: MutableList<Article>,
        val recommend: Recommend,
        val today: MutableList<Today>
)
