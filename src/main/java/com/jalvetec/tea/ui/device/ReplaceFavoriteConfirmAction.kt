/*
 * When invoked, calls makingTeaCoverFavorites on the fragment's view model with favoritesId and 1.
 */
package com.jalvetec.tea.ui.device

class ReplaceFavoriteConfirmAction(val observer: ReplaceFavoriteObserver) : () -> Unit {

    override fun invoke() {
        observer.deviceFragment.viewModel.value
            .makingTeaCoverFavorites(observer.deviceFragment.favoritesId, 1)
    }
}
