/*
 * Works only through Compose state objects owned by the caller. A click runs in two phases: it
 * first hides parts of the card at once, then a coroutine in the given scope finishes the reveal.
 * The isTransitioning flag blocks repeat clicks between the two phases. The job is kept in shared
 * state so that a later click, or any other holder of that state, can cancel it.
 */
package com.telnerex.android.ui.review

import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.setValue
import androidx.compose.ui.hapticfeedback.HapticFeedback
import androidx.compose.ui.hapticfeedback.HapticFeedbackType
import com.telnerex.android.feature.review.ReviewPreferences
import com.telnerex.android.feature.review.ReviewUiState
import com.telnerex.android.feature.review.ReviewViewModel
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

/**
 * Reveal button: hides the context and reveal action, then after a short
 * delay reveals the answer and shows the rating actions.
 */
internal class ReviewScreenRevealButtonContent(
    private val palette: ReviewPalette,
    private val state: ReviewUiState,
    private val isTransitioningState: MutableState<Boolean>,
    private val preferences: ReviewPreferences,
    private val haptics: HapticFeedback,
    private val transitionScope: CoroutineScope,
    private val contextVisibleState: MutableState<Boolean>,
    private val revealActionVisibleState: MutableState<Boolean>,
    private val transitionJobState: MutableState<Job?>,
    private val viewModel: ReviewViewModel,
    private val answerVisibleState: MutableState<Boolean>,
    private val ratingActionsVisibleState: MutableState<Boolean>,
) {
    @Composable
    operator fun invoke() {
        // The button is disabled once the card is revealed or while a transition is running.
        RevealButton(
            palette = palette,
            enabled = !state.revealed && !isTransitioning,
        ) {
            // The flag is checked again here because the enabled value only changes after the next
            // recomposition.
            if (isTransitioning) return@RevealButton
            isTransitioning = true
            if (preferences.hapticFeedback) {
                haptics.performHapticFeedback(HapticFeedbackType.TextHandleMove)
            }
            contextVisible = false
            revealActionVisible = false
            // Any earlier job is cancelled so that two delayed reveals never overlap.
            transitionJob?.cancel()
            transitionJob = transitionScope.launch {
                // If the job is cancelled during this 220 ms wait, none of the steps below it run.
                delay(220)
                viewModel.reveal()
                answerVisible = true
                ratingActionsVisible = true
                isTransitioning = false
            }
        }
    }

    /**
     * These delegates read and write the caller's MutableState objects, so writes here cause
     * recomposition and are seen by every other holder of the same state.
     */
    private var isTransitioning by isTransitioningState
    private var contextVisible by contextVisibleState
    private var revealActionVisible by revealActionVisibleState
    private var transitionJob by transitionJobState
    private var answerVisible by answerVisibleState
    private var ratingActionsVisible by ratingActionsVisibleState
}
