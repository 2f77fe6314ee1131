/*
 * Zero-argument callback that asks the view model to refresh the saved expressions.
 */
package com.telnerex.android.ui.saved

import com.telnerex.android.feature.saved.SavedViewModel

private class RefreshExpressionsAction(
    private val viewModel: SavedViewModel,
) : () -> Unit {
    override fun invoke() {
        viewModel.refreshExpressions()
    }
}
