/*
 * Clears the search query before running the search, so the search runs on empty text.
 */
package com.telnerex.android.ui.saved

private class ClearSearchAction(
    private val onQueryChange: (String) -> Unit,
    private val onSearch: () -> Unit,
) : () -> Unit {
    override fun invoke() {
        onQueryChange("")
        onSearch()
    }
}
