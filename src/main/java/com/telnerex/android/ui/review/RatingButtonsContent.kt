/*
 * Renders the rating buttons and runs the hand-off from a rating to the next card. A tap is
 * ignored while a transition runs. Otherwise it marks the transition and plays the optional haptic
 * and sound feedback. It then hides the answer and the rating actions and cancels any earlier
 * transition job. A new job in the shared scope waits for the hide animation, then asks the view
 * model to record the rating.
 */
package com.telnerex.android.ui.review

import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.hapticfeedback.HapticFeedback
import androidx.compose.ui.hapticfeedback.HapticFeedbackType
import com.telnerex.android.feature.review.ReviewPreferences
import com.telnerex.android.feature.review.ReviewUiState
import com.telnerex.android.feature.review.ReviewViewModel
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

internal class RatingButtonsContent(
    private val palette: ReviewPalette,
    private val state: ReviewUiState,
    private val isTransitioning: MutableState<Boolean>,
    private val preferences: ReviewPreferences,
    private val haptics: HapticFeedback,
    private val feedbackPlayer: ReviewFeedbackPlayer,
    private val transitionScope: CoroutineScope,
    private val answerVisible: MutableState<Boolean>,
    private val ratingActionsVisible: MutableState<Boolean>,
    private val transitionJob: MutableState<Job?>,
    private val viewModel: ReviewViewModel,
) : @Composable () -> Unit {
    @Composable
    override fun invoke() {
        RatingButtons(
            palette = palette,
            enabled = state.revealed && !isTransitioning.value,
            onRated = { rating ->
                if (isTransitioning.value) return@RatingButtons
                isTransitioning.value = true
                if (preferences.hapticFeedback) haptics.performHapticFeedback(HapticFeedbackType.LongPress)
                if (preferences.soundFeedback) feedbackPlayer.play(rating)
                answerVisible.value = false
                ratingActionsVisible.value = false
                transitionJob.value?.cancel()
                // Let the hide animation run before the next card is loaded.
                transitionJob.value =
                    transitionScope.launch {
                        delay(220L)
                        viewModel.rate(rating)
                    }
            },
        )
    }
}
