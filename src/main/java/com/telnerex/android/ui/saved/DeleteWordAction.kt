/*
 * Zero-argument callback that asks the view model to delete the one saved word captured at
 * construction.
 */
package com.telnerex.android.ui.saved

import com.telnerex.android.data.SavedWord
import com.telnerex.android.feature.saved.SavedViewModel

internal class DeleteWordAction(
    private val viewModel: SavedViewModel,
    private val word: SavedWord,
) : () -> Unit {
    override fun invoke() {
        viewModel.deleteWord(word)
    }
}
