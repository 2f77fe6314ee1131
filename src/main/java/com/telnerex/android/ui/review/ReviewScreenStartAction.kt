/*
 * Callback object that calls the view model's start and is typed as a plain () -> Unit.
 */
package com.telnerex.android.ui.review

import com.telnerex.android.feature.review.ReviewViewModel

internal class ReviewScreenStartAction(
    private val viewModel: ReviewViewModel,
) : () -> Unit {
    override fun invoke() {
        viewModel.start()
    }
}
