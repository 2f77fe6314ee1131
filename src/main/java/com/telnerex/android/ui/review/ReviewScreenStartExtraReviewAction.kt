/*
 * Callback object that starts an extra review through the view model and is typed as () -> Unit.
 */
package com.telnerex.android.ui.review

import com.telnerex.android.feature.review.ReviewViewModel

internal class ReviewScreenStartExtraReviewAction(
    private val viewModel: ReviewViewModel,
) : () -> Unit {
    override fun invoke() {
        viewModel.startExtraReview()
    }
}
