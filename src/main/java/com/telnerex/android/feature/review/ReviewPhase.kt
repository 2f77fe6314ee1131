/*
 * Lists the five stages the review screen's state can be in.
 */
package com.telnerex.android.feature.review

enum class ReviewPhase {
    Loading,
    Reviewing,
    Completed,
    Empty,
    Error,
}
