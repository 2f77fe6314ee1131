/*
 * Describes a review session payload decoded with kotlinx.serialization, mapping snake_case JSON
 * keys to properties; only status, localDate and timezone lack defaults and must be present.
 */
package com.telnerex.android.data

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Unlike the other flags, accepted has no false default, so it stays null when the key is absent.
 */
@Serializable
data class ReviewSessionResponse(
    val success: Boolean = true,
    val status: ReviewStatus,
    @SerialName("session_id") val sessionId: String? = null,
    @SerialName("local_date") val localDate: String,
    val timezone: String,
    @SerialName("daily_goal") val dailyGoal: Int = 20,
    @SerialName("actual_task_count") val actualTaskCount: Int = 0,
    @SerialName("completed_count") val completedCount: Int = 0,
    @SerialName("remaining_count") val remainingCount: Int = 0,
    @SerialName("due_count") val dueCount: Int = 0,
    @SerialName("remaining_due_count") val remainingDueCount: Int = 0,
    @SerialName("reviewable_count") val reviewableCount: Int = 0,
    @SerialName("rating_counts") val ratingCounts: Map<String, Int> = emptyMap(),
    val items: List<ReviewItem> = emptyList(),
    @SerialName("checked_in_today") val checkedInToday: Boolean = false,
    @SerialName("newly_checked_in_today") val newlyCheckedInToday: Boolean = false,
    @SerialName("current_streak") val currentStreak: Int = 0,
    val accepted: Boolean? = null,
    val duplicate: Boolean = false,
) {
    /**
     * Fraction of tasks done, for example 5 of 20 gives 0.25; a zero task count returns 0 instead
     * of dividing. Values are not clamped, so more completed than actual gives over 1.
     */
    val progress: Float
        get() = if (actualTaskCount == 0) 0f else completedCount.toFloat() / actualTaskCount
}
