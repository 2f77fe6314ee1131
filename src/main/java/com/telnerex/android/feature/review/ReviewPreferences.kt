/*
 * Holds theme and feedback choices; all three toggles default on and the theme defaults to Light.
 */
package com.telnerex.android.feature.review

data class ReviewPreferences(
    val theme: ReviewTheme = ReviewTheme.Light,
    val autoPronounce: Boolean = true,
    val soundFeedback: Boolean = true,
    val hapticFeedback: Boolean = true,
)
