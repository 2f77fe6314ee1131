/*
 * Holds one page of saved words as the server's JSON gives it; any field the JSON omits takes its
 * default, so {} decodes as an empty, successful page.
 */
package com.telnerex.android.data

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class SavedWordListResponse(
    val success: Boolean = true,
    val message: String = "",
    val words: List<SavedWord> = emptyList(),
    @SerialName("total_count") val totalCount: Int = 0,
    @SerialName("has_more") val hasMore: Boolean = false,
    @SerialName("next_cursor") val nextCursor: String? = null,
)
