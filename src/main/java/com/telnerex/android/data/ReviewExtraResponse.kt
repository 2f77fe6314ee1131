/*
 * Decoded review list response; absent JSON keys fall back to the defaults, giving success with no
 * items and zero count.
 */
package com.telnerex.android.data

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class ReviewExtraResponse(
    val success: Boolean = true,
    val items: List<ReviewItem> = emptyList(),
    @SerialName("total_count") val totalCount: Int = 0
)
