package com.telnerex.android.feature.review

import com.telnerex.android.data.TelneRexApi
import com.telnerex.android.data.ReviewAnswerRequest
import com.telnerex.android.data.ReviewItem
import com.telnerex.android.data.ReviewSessionResponse
import com.telnerex.android.data.ReviewSettingsResponse

/**
 * Pass-through to TelneRexApi with no caching or retry, so every call goes to the network and any
 * API exception reaches the caller.
 */
class RemoteReviewRepository(private val api: TelneRexApi) : ReviewRepository {
    override suspend fun session(): ReviewSessionResponse = api.getReviewSession()

    override suspend fun submit(
        answer: ReviewAnswerRequest,
        extra: Boolean,
    ): ReviewSessionResponse = api.submitReviewAnswer(answer, extra)

    /**
     * Only the items list of the extra-review response is kept.
     */
    override suspend fun extraItems(): List<ReviewItem> = api.getExtraReview().items

    override suspend fun settings(): ReviewSettingsResponse = api.getReviewSettings()

    override suspend fun updateDailyGoal(
        goal: Int,
        appliesNextDay: Boolean,
    ): ReviewSettingsResponse = api.updateReviewSettings(goal, appliesNextDay)
}
