/*
 * Synthesizes the PCM feedback sound for a rating as a sum of sine notes. samplesFor fetches the
 * rating's note list and sizes the buffer to the latest note end. For each sample it adds the
 * notes sounding at that instant, with edge fades. It then clips and scales the result to 16-bit.
 * The player writes this array straight into its static track.
 */
package com.telnerex.android.ui.review

import com.telnerex.android.data.ReviewRating
import kotlin.math.PI
import kotlin.math.roundToInt
import kotlin.math.sin

object ReviewFeedbackSound {
    /**
     * The default rate is the player's SAMPLE_RATE, since the player calls this without passing a
     * rate.
     */
    fun samplesFor(rating: ReviewRating, sampleRate: Int = ReviewFeedbackPlayer.SAMPLE_RATE): ShortArray {
        val notes = rating.reviewSoundNotes()
        // The length is the latest note end. For Easy that is 0.12 + 0.13 = 0.25 s, or 11025
        // samples at 44100 Hz.
        val duration = notes.maxOf { it.delaySeconds + it.durationSeconds }
        val sampleCount = (duration * sampleRate).roundToInt()
        return ShortArray(sampleCount) { index ->
            val time = index.toDouble() / sampleRate
            val sample = notes.sumOf { note ->
                val noteTime = time - note.delaySeconds
                // The window is start-inclusive and end-exclusive; outside it a note contributes
                // nothing.
                if (noteTime < 0 || noteTime >= note.durationSeconds) {
                    0.0
                } else {
                    // Short linear fade in and out to avoid clicks at note edges
                    val gate = minOf(
                        1.0,
                        noteTime / minOf(0.008, note.durationSeconds / 3),
                        (note.durationSeconds - noteTime) / minOf(0.008, note.durationSeconds / 3)
                    )
                    // At most two notes overlap in these lists, so the sum peaks at 0.16, just
                    // under the 0.18 clip.
                    sin(note.frequency * (2 * PI) * noteTime) * 0.08 * gate
                }
            }
            (sample.coerceIn(-0.18, 0.18) * Short.MAX_VALUE).roundToInt().toShort()
        }
    }

    /**
     * Again steps down in pitch, while Hard and Easy step up; Easy adds a third note.
     */
    private fun ReviewRating.reviewSoundNotes(): List<ReviewSoundNote> = when (this) {
        ReviewRating.Again -> listOf(
            ReviewSoundNote(frequency = 246.94, durationSeconds = 0.10, delaySeconds = 0.00),
            ReviewSoundNote(frequency = 196.00, durationSeconds = 0.14, delaySeconds = 0.08)
        )
        ReviewRating.Hard -> listOf(
            ReviewSoundNote(frequency = 329.63, durationSeconds = 0.09, delaySeconds = 0.00),
            ReviewSoundNote(frequency = 392.00, durationSeconds = 0.12, delaySeconds = 0.07)
        )
        ReviewRating.Easy -> listOf(
            ReviewSoundNote(frequency = 523.25, durationSeconds = 0.08, delaySeconds = 0.00),
            ReviewSoundNote(frequency = 659.25, durationSeconds = 0.10, delaySeconds = 0.06),
            ReviewSoundNote(frequency = 783.99, durationSeconds = 0.13, delaySeconds = 0.12)
        )
    }
}
