/*
 * No-argument callback that asks the view model to refresh the words.
 */
package com.telnerex.android.ui.saved

import com.telnerex.android.feature.saved.SavedViewModel

private class RefreshWordsAction(
    private val viewModel: SavedViewModel
) : () -> Unit {
    override fun invoke() {
        viewModel.refreshWords()
    }
}
