/*
 * Holds an immutable snapshot of the review screen, which the view model replaces through copy;
 * the head of the card queue is the card being shown.
 */
package com.telnerex.android.feature.review

import com.telnerex.android.data.ReviewItem
import com.telnerex.android.data.ReviewSessionResponse

data class ReviewUiState(
    val phase: ReviewPhase = ReviewPhase.Loading,
    val session: ReviewSessionResponse? = null,
    val cards: List<ReviewItem> = emptyList(),
    val revealed: Boolean = false,
    val isExtra: Boolean = false,
    val isSaving: Boolean = false,
    val selectedDailyGoal: Int = 20,
    val goalAppliesToday: Boolean = true,
    val isUpdatingDailyGoal: Boolean = false,
    val preferences: ReviewPreferences = ReviewPreferences(),
    val showCompletionConfetti: Boolean = false,
    val showCheckinCelebration: Boolean = false,
    val message: String? = null,
) {
    /**
     * Null when the queue is empty, which makes reveal and rate return without doing anything.
     */
    val currentItem: ReviewItem? get() = cards.firstOrNull()
}
