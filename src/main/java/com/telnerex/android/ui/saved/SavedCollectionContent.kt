/*
 * Fills a lazy list with one row per loaded item of a paged state, then one footer. The footer
 * shows loading, offers retry after a failed load, requests the next page while more exist, or
 * reports the loaded count.
 */
package com.telnerex.android.ui.saved

import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.telnerex.android.feature.saved.PageState

private class SavedCollectionContent<T : Any>(
    private val page: PageState<T>,
    private val itemKey: ((T) -> Any)?,
    private val row: @Composable (T) -> Unit,
    private val onLoadMore: () -> Unit
) : (LazyListScope) -> Unit {
    override fun invoke(lazyColumn: LazyListScope) {
        val items = page.items
        // A non-null itemKey maps each index to its item's key, while a null one leaves positional
        // keys; every row shares a null content type.
        lazyColumn.items(
            count = items.size,
            key = itemKey?.let { key -> { index: Int -> key(items[index]) } },
            contentType = { null }
        ) { index -> row(items[index]) }
        lazyColumn.item {
            // Branches are checked in order, so loading wins over a failure, and a failure
            // suppresses automatic paging even when hasMore is true.
            when {
                page.isLoading -> LoadingFooter()
                page.loadMoreFailed -> RetryFooter(onLoadMore)
                page.hasMore -> {
                    // Requests the next page once for each new cursor.
                    LaunchedEffect(page.nextCursor) { onLoadMore() }
                }
                else -> Text(
                    text = "All ${page.items.size} items loaded",
                    modifier = Modifier
                        .fillMaxWidth()
                        .padding(24.dp),
                    color = MaterialTheme.colorScheme.onSurfaceVariant
                )
            }
        }
    }
}
