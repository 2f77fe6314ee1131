/*
 * Cleanup for a disposable effect on the review screen: it cancels the transition job, if any, and
 * closes the feedback player.
 */
package com.telnerex.android.ui.review

import androidx.compose.runtime.DisposableEffectResult
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.setValue
import kotlinx.coroutines.Job

internal class ReviewScreenOnDispose(
    private val feedbackPlayer: ReviewFeedbackPlayer,
    private val transitionJobState: MutableState<Job?>,
) : DisposableEffectResult {
    override fun dispose() {
        // The job is read through the delegate when dispose runs, so whichever job was stored last
        // is cancelled; null means there is nothing to cancel.
        transitionJob?.cancel()
        feedbackPlayer.close()
    }

    private var transitionJob by transitionJobState
}
