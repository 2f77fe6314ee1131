/*
 * Holds the state of one searchable, cursor-paged list; the defaults describe an empty list that
 * has not started loading.
 */
package com.telnerex.android.feature.saved

data class PageState<T>(
    val items: List<T> = emptyList(),
    val query: String = "",
    val appliedQuery: String = "",
    val isLoading: Boolean = false,
    val hasLoaded: Boolean = false,
    val hasMore: Boolean = false,
    val nextCursor: String? = null,
    val loadMoreFailed: Boolean = false,
    val initialLoadFailed: Boolean = false,
)
