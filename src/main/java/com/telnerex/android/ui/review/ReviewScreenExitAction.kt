/*
 * Exit callback that first stops an extra review in the view model if the captured state says one
 * is running, then always calls onBack.
 */
package com.telnerex.android.ui.review

import com.telnerex.android.feature.review.ReviewUiState
import com.telnerex.android.feature.review.ReviewViewModel

internal class ReviewScreenExitAction(
    private val state: ReviewUiState,
    private val viewModel: ReviewViewModel,
    private val onBack: () -> Unit,
) : () -> Unit {
    override fun invoke() {
        if (state.isExtra) {
            viewModel.stopExtraReview()
        }
        onBack()
    }
}
