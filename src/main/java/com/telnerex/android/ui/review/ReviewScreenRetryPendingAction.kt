/*
 * Callback object that forwards to the view model's retryPending and is typed as a () -> Unit.
 */
package com.telnerex.android.ui.review

import com.telnerex.android.feature.review.ReviewViewModel

internal class ReviewScreenRetryPendingAction(
    private val viewModel: ReviewViewModel,
) : () -> Unit {
    override fun invoke() {
        viewModel.retryPending()
    }
}
