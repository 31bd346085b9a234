package com.jalvetec.lib.utils

/**
 * Gives each scene a fixed Int code, from 0 for Session to 3 for SpecifiedContact.
 */
enum class Scene(val type: Int) {
    Session(0),
    Timeline(1),
    Favorite(2),
    SpecifiedContact(3)
}
