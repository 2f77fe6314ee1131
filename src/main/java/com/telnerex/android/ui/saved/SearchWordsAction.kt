/*
 * No-argument callback that triggers the view model's word search.
 */
package com.telnerex.android.ui.saved

import com.telnerex.android.feature.saved.SavedViewModel

private class SearchWordsAction(
    private val viewModel: SavedViewModel
) : () -> Unit {
    override fun invoke() {
        viewModel.searchWords()
    }
}
