/*
 * Holds the colors a review screen draws with and maps each review rating to one of its three
 * rating colors.
 */
package com.telnerex.android.ui.review

import androidx.compose.ui.graphics.Color
import com.telnerex.android.data.ReviewRating

data class ReviewPalette(
    val background: Color,
    val text: Color,
    val mutedText: Color,
    val phoneticText: Color,
    val progressTrack: Color,
    val primaryButtonFill: Color,
    val primaryButtonText: Color,
    val known: Color,
    val hard: Color,
    val review: Color,
    val toastBackground: Color,
    val toastBorder: Color
) {
    /**
     * The rating names and color names differ: Easy maps to known, Again to review.
     */
    fun rating(rating: ReviewRating): Color =
        when (rating) {
            ReviewRating.Easy -> known
            ReviewRating.Hard -> hard
            ReviewRating.Again -> review
        }
}
