/*
 * Callback that forwards each query string it receives to the view model's setWordsQuery.
 */
package com.telnerex.android.ui.saved

import com.telnerex.android.feature.saved.SavedViewModel

private class WordsQueryHandler(
    private val viewModel: SavedViewModel
) : (String) -> Unit {
    override fun invoke(query: String) {
        viewModel.setWordsQuery(query)
    }
}
