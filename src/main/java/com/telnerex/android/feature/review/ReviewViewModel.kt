package com.telnerex.android.feature.review

import com.telnerex.android.data.ReviewItem
import com.telnerex.android.data.ReviewRating
import com.telnerex.android.data.ReviewSessionResponse
import com.telnerex.android.data.ReviewStatus

// Applies one answered card to the session locally, before the server confirms it.
private fun ReviewSessionResponse.optimisticallyRated(rating: ReviewRating): ReviewSessionResponse {
    // Capped so progress never passes the total, e.g. 20 of 20 stays 20.
    val completed = minOf(actualTaskCount, completedCount + 1)
    // These keys must match the server's ratingCounts names, or mergeProgress keeps both counts
    // separately.
    val ratingName = when (rating) {
        ReviewRating.Again -> "again"
        ReviewRating.Hard -> "hard"
        ReviewRating.Easy -> "easy"
    }
    return copy(
        status = if (completed >= actualTaskCount) ReviewStatus.Completed else status,
        completedCount = completed,
        remainingCount = maxOf(0, actualTaskCount - completed),
        ratingCounts = ratingCounts + (ratingName to ((ratingCounts[ratingName] ?: 0) + 1)),
    )
}

// Combines local and server progress, keeping whichever is further along.
private fun ReviewSessionResponse.mergeProgress(
    server: ReviewSessionResponse,
    currentCards: List<ReviewItem>,
): ReviewSessionResponse {
    // Taking the larger count stops a stale server reply from undoing an optimistic answer, e.g.
    // local 5, server 4 keeps 5.
    val completed = maxOf(completedCount, server.completedCount)
    // A local Completed is never reverted, and the on-screen card list stays local.
    return server.copy(
        status = if (status == ReviewStatus.Completed) ReviewStatus.Completed else server.status,
        completedCount = completed,
        remainingCount = minOf(remainingCount, server.remainingCount),
        ratingCounts = (ratingCounts.keys + server.ratingCounts.keys).associateWith { key ->
            maxOf(ratingCounts[key] ?: 0, server.ratingCounts[key] ?: 0)
        },
        cards = currentCards,
        checkedInToday = checkedInToday || server.checkedInToday,
        newlyCheckedInToday = newlyCheckedInToday || server.newlyCheckedInToday,
    )
}
