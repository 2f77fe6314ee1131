/*
 * Describes one tone: its pitch, its length, and its start offset in seconds.
 */
package com.telnerex.android.ui.review

internal data class ReviewSoundNote(
    val frequency: Double,
    val durationSeconds: Double,
    val delaySeconds: Double,
)
