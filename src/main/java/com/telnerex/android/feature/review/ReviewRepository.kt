/*
 * Declares the suspend calls for loading a review session, submitting an answer, fetching extra
 * cards, and reading or changing the daily goal. The extra flag on submit marks answers given
 * outside the counted session.
 */
package com.telnerex.android.feature.review

import com.telnerex.android.data.ReviewAnswerRequest
import com.telnerex.android.data.ReviewItem
import com.telnerex.android.data.ReviewSessionResponse
import com.telnerex.android.data.ReviewSettingsResponse

interface ReviewRepository {
    suspend fun session(): ReviewSessionResponse
    suspend fun submit(
        answer: ReviewAnswerRequest,
        extra: Boolean,
    ): ReviewSessionResponse

    suspend fun extraItems(): List<ReviewItem>
    suspend fun settings(): ReviewSettingsResponse
    suspend fun updateDailyGoal(
        goal: Int,
        appliesNextDay: Boolean,
    ): ReviewSettingsResponse
}
