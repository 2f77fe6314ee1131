/*
 * Callback writing the chosen tab into a MutableState, so its readers recompose.
 */
package com.telnerex.android.ui.saved

import androidx.compose.runtime.MutableState

private class TabSelectedHandler(
    private val selectedTab: MutableState<SavedTab>
) : (SavedTab) -> Unit {
    override fun invoke(it: SavedTab) {
        selectedTab.value = it
    }
}
