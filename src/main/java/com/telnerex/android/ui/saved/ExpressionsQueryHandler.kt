/*
 * Forwards each query string unchanged to the view model's expressions query setter.
 */
package com.telnerex.android.ui.saved

import com.telnerex.android.feature.saved.SavedViewModel

private class ExpressionsQueryHandler(
    private val viewModel: SavedViewModel,
) : (String) -> Unit {
    override fun invoke(query: String) {
        viewModel.setExpressionsQuery(query)
    }
}
