/*
 * Pairs a queued answer request with an extra flag, serializable as JSON.
 */
package com.telnerex.android.feature.review

import com.telnerex.android.data.ReviewAnswerRequest
import kotlinx.serialization.Serializable

@Serializable
data class PendingAnswer(
    val request: ReviewAnswerRequest,
    val extra: Boolean,
)
