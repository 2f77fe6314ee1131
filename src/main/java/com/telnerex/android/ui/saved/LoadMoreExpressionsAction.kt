/*
 * No-argument callback that asks the view model to load more expressions.
 */
package com.telnerex.android.ui.saved

import com.telnerex.android.feature.saved.SavedViewModel

private class LoadMoreExpressionsAction(
    private val viewModel: SavedViewModel
) : () -> Unit {
    override fun invoke() {
        viewModel.loadMoreExpressions()
    }
}
