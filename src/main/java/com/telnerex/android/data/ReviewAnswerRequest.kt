/*
 * Serializable record of one rated answer in a review session; identifiers and answer time use
 * snake_case keys.
 */
package com.telnerex.android.data

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Only rating keeps its property name as its key.
 */
@Serializable
data class ReviewAnswerRequest(
    @SerialName("session_id") val sessionId: String,
    @SerialName("answer_id") val answerId: String,
    @SerialName("item_id") val itemId: String,
    @SerialName("source_type") val sourceType: String,
    val rating: ReviewRating,
    @SerialName("attempt_id") val attemptId: String,
    @SerialName("answered_at") val answeredAt: String,
)
