/*
 * Zero-argument callback that starts an expressions search through the view model.
 */
package com.telnerex.android.ui.saved

import com.telnerex.android.feature.saved.SavedViewModel

private class SearchExpressionsAction(
    private val viewModel: SavedViewModel,
) : () -> Unit {
    override fun invoke() {
        viewModel.searchExpressions()
    }
}
