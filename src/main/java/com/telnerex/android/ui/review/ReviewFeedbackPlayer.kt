/*
 * Plays a short synthesized tone for a review rating through a static AudioTrack. Each play builds
 * a new track sized to the samples and swaps it in under the lock, releasing the previous one. It
 * then arms an end marker, writes the whole buffer and starts playback. The marker callback runs
 * on the main looper and releases the finished track. Failures are logged and release the active
 * track instead of propagating.
 */
package com.telnerex.android.ui.review

import android.media.AudioAttributes
import android.media.AudioFormat
import android.media.AudioTrack
import android.os.Handler
import android.os.Looper
import android.util.Log
import com.telnerex.android.data.ReviewRating

class ReviewFeedbackPlayer : AutoCloseable {
    /**
     * Guarded by lock because play, close and the main-thread marker callback all touch it.
     */
    private var activeTrack: AudioTrack? = null
    private val lock = Any()

    fun play(rating: ReviewRating) {
        val samples = ReviewFeedbackSound.samplesFor(rating)
        runCatching {
            val track = AudioTrack.Builder()
                .setAudioAttributes(
                    AudioAttributes.Builder()
                        .setUsage(AudioAttributes.USAGE_ASSISTANCE_SONIFICATION)
                        .setContentType(AudioAttributes.CONTENT_TYPE_SONIFICATION)
                        .build()
                )
                .setAudioFormat(
                    AudioFormat.Builder()
                        .setSampleRate(SAMPLE_RATE)
                        .setEncoding(AudioFormat.ENCODING_PCM_16BIT)
                        .setChannelMask(AudioFormat.CHANNEL_OUT_MONO)
                        .build()
                )
                .setTransferMode(AudioTrack.MODE_STATIC)
                .setBufferSizeInBytes(samples.size * Short.SIZE_BYTES)
                .build()
            synchronized(lock) {
                // Releasing the previous track cuts off a sound still playing, so rapid ratings do
                // not overlap.
                release(activeTrack)
                activeTrack = track
            }
            // With one channel, the sample count equals the frame count, so the marker fires after
            // the last frame plays.
            track.notificationMarkerPosition = samples.size
            track.setPlaybackPositionUpdateListener(
                object : AudioTrack.OnPlaybackPositionUpdateListener {
                    override fun onMarkerReached(completedTrack: AudioTrack) {
                        synchronized(lock) {
                            // A newer play may already have replaced this track; clearing the
                            // field then would orphan the newer one.
                            if (activeTrack == completedTrack) activeTrack = null
                        }
                        release(completedTrack)
                    }

                    override fun onPeriodicNotification(track: AudioTrack) = Unit
                },
                Handler(Looper.getMainLooper())
            )
            // Static mode needs the data written before play(). A short write fails the check and
            // goes to onFailure.
            check(track.write(samples, 0, samples.size, AudioTrack.WRITE_BLOCKING) == samples.size)
            track.play()
        }.onFailure { error ->
            Log.w("ReviewFeedback", "Unable to play review feedback", error)
            synchronized(lock) {
                // If the failure came after the swap, this releases the half-set-up new track.
                // Otherwise it releases the previous one.
                release(activeTrack)
                activeTrack = null
            }
        }
    }

    override fun close() {
        synchronized(lock) {
            release(activeTrack)
            activeTrack = null
        }
    }

    private fun release(track: AudioTrack?) {
        // Each step gets its own runCatching so that a failing stop or flush still lets release
        // run.
        if (track == null) return
        runCatching { track.stop() }
        runCatching { track.flush() }
        runCatching { track.release() }
    }

    internal companion object {
        const val SAMPLE_RATE = 44_100
    }
}
