package com.jalvetec.tea.ui.device

/**
 * A stateless callback that does nothing. It is kept as a single shared instance.
 */
internal object ViewModelEmptyAction : () -> Unit {
    override fun invoke() = Unit
}
